package com.prilaren.indieb.activity;

import android.content.Intent;

import com.prilaren.album.activity.PhotoListActivity;
import com.prilaren.indieb.edit.EditActivity;

import app.album.model.MediaItem;

/**
 * The picker the app starts: the chosen item, picked from the grids or just captured, opens the
 * edit screen with the "tag" and "pos" this picker was started with.
 */
public class AlbumActivity extends PhotoListActivity {

    /**
     * Every pick ends here, a capture too (onActivityResult calls this before onMediaCaptured),
     * so the capture hook adds nothing of its own.
     */
    @Override
    protected void dismissPanels(MediaItem item) {
        super.dismissPanels(item);
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("media", item);
        intent.putExtra("tag", getIntent().getStringExtra("tag"));
        intent.putExtra("pos", getIntent().getIntExtra("pos", 1));
        startActivity(intent);
    }
}
