/*
 * Runnable that, when run, calls the stored activity's loadFrameThumbs with the stored video path
 * and false.
 */
package com.prilaren.indieb.edit;

class DelayedLoadTask implements Runnable {
    final EditActivity activity;
    final String path;

    DelayedLoadTask(EditActivity activity, String videoPath) {
        this.activity = activity;
        this.path = videoPath;
    }

    @Override
    public void run() {
        activity.loadFrameThumbs(path, false);
    }
}
