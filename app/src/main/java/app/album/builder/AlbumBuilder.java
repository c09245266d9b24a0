/*
 * Collects picker options into a PickerOptions object through chained setters. It then starts a
 * PhotoListActivity, or a subclass of it, with those options. startWithIntent adds the config, tag
 * and position to the intent as extras under "albumConfig", "tag" and "pos".
 */
package app.album.builder;

import android.app.Activity;
import android.content.Intent;

import com.prilaren.album.activity.PhotoListActivity;

import app.album.model.MediaType;
import app.album.model.PickerOptions;

public class AlbumBuilder {

    /**
     * Each builder starts from PickerOptions.createDefault, and the setters change that one
     * object.
     */
    private PickerOptions config = PickerOptions.createDefault();
    private int position;
    private String tag;


    private AlbumBuilder() {
    }

    public static AlbumBuilder create() {
        return new AlbumBuilder();
    }

    public AlbumBuilder setVideoEnabled(boolean enabled) {
        // Sets the showGif field of the config.
        config.showGif = enabled;
        return this;
    }

    public AlbumBuilder setCameraEnabled(boolean enabled) {
        config.showCamera = enabled;
        return this;
    }


    private AlbumBuilder setShowPreview(boolean flag) {
        config.showPreview = flag;
        return this;
    }

    public AlbumBuilder setPosition(int pos){
        this.position = pos;
        return this;
    }

    public AlbumBuilder setTag(String tag){
        this.tag = tag;
        return this;
    }

    public AlbumBuilder setMediaType(MediaType type) {
        config.mediaType = type;
        return this;
    }


    public void start(Activity activity, Class<? extends PhotoListActivity> activityClass) {
        startWithIntent(activity, activityClass, null);
    }

    /**
     * Does nothing when activity is null. Preview is always turned off before launch. A null class
     * falls back to PhotoListActivity, and a null intent is created fresh. A given intent still
     * has its target class replaced.
     */
    public void startWithIntent(Activity activity, Class<? extends PhotoListActivity> activityClass, Intent intent) {
        if (activity == null) return;
        setShowPreview(false);
        if (activityClass == null) activityClass = PhotoListActivity.class;
        if (intent == null) {
            intent = new Intent(activity, activityClass);
        }
        intent.setClass(activity, activityClass);
        intent.putExtra("albumConfig", config);
        intent.putExtra("tag", tag);
        intent.putExtra("pos", position);
        activity.startActivity(intent);
    }
}
