/*
 * Waits for a frame download started from an item row to finish or fail, then redraws that row on
 * the main thread. The row is addressed by the position it had when tapped. Progress reports in
 * between are ignored.
 */
package com.prilaren.indieb.edit.frame;

import com.prilaren.indieb.download.DownloadManager;
import com.prilaren.indieb.download.DownloadState;
import com.prilaren.indieb.thread.ThreadManager;

class FrameDownloadListener implements DownloadManager.ProgressListener {

    final FrameAdapter.FrameHolder holder;
    final int position;

    FrameDownloadListener(FrameAdapter.FrameHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onProgress(String path, long downloadedBytes, long totalBytes,
        DownloadState state) {
        if (state == DownloadState.SUCCESS || state == DownloadState.FAIL) {
            ThreadManager.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    // Rebinding re-reads the download state, so both the bar and the next tap
                    // follow the result.
                    holder.getOwnerAdapter().notifyItemChanged(position);
                }
            });
        }
    }
}
