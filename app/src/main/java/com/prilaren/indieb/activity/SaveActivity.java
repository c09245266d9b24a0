package com.prilaren.indieb.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.SavedMedia;

/**
 * The result of an export from the edit screen: extra "savedMedia" names the written file, shown
 * here with its path (stills also as a picture).
 */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        SavedMedia savedMedia = getIntent().getParcelableExtra("savedMedia");
        if (savedMedia == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_saved_path)).setText(savedMedia.hasWatermarkMedia);
        if (!savedMedia.isVideo()) {
            ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(BitmapFactory.decodeFile(savedMedia.hasWatermarkMedia));
        }
        findViewById(R.id.btn_save_back).setOnClickListener(v -> finish());
    }
}
