/*
 * Shows export progress. Callers feed percentages through updateProgress, and the ProgressView
 * reports back through its CompleteListener. On each progress callback the tip text animates and
 * the percent label updates. On completion the dialog switches to a done state and calls the
 * ExportDoneListener. updateProgress(0) returns the views to the running state, so one instance
 * can be reused for another export.
 */
package com.prilaren.indieb.c;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.media.MediaType;
import com.prilaren.indieb.view.ProgressView;

public class ProgressDialog extends BaseDialog {

    private ConstraintLayout rootLayout;
    private TextView progressText;
    private TextView tipText;
    private ProgressView progressView;
    private TextView cancelView;
    private TextView exportDoneText;
    private TextView doneTipText;

    /**
     * Read only in onCreate, so setShowTip has no effect once the dialog has been created.
     */
    private boolean showTip = false;
    private boolean showCancel = true;
    private ExportDoneListener doneListener;

    /**
     * Chooses the video or photo wording in the tip and done texts; any value other than VIDEO
     * uses the photo wording.
     */
    private MediaType exportType;

    /**
     * Suffixes that onProgress cycles through to animate the "Exporting" tip.
     */
    private String[] dots = new String[]{"", ".", "..", "..."};
    private int dotIndex;
    /**
     * Counts onProgress calls since the last dot change.
     */
    private int frameCounter;

    public ProgressDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public void dismiss() {
        // A dismiss that throws IllegalArgumentException, for example after the host window is
        // gone, is logged instead of crashing.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public interface ExportDoneListener {
        void onExportDone();
    }

    public void setDoneListener(ExportDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public void setExportType(MediaType exportType) {
        this.exportType = exportType;
    }

    /**
     * Handles back directly instead of relying on the default, which setCancelable(false) turns
     * off, so back still cancels.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);

        ButterKnife.bind(this);

        rootLayout = findViewById(R.id.rl_progress);
        progressText = findViewById(R.id.tv_progress);
        tipText = findViewById(R.id.tv_tip);
        progressView = findViewById(R.id.view_progress);
        cancelView = findViewById(R.id.tv_cancel);
        exportDoneText = findViewById(R.id.tv_export_done);
        doneTipText = findViewById(R.id.tv_done_tip);

        // Stops outside touches and the default back handling from cancelling; back and the cancel
        // view still call cancel explicitly.
        setCancelable(false);

        // The views exist now, so this resets them to the running state and sends 0 to the
        // ProgressView.
        updateProgress(0);

        tipText.setVisibility(showTip ? View.VISIBLE : View.GONE);

        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        progressView.setCompleteListener(new ProgressView.CompleteListener() {
            @Override
            public void onComplete() {
                progressText.setText("");

                // Chooses the done message from exportType at the moment of completion, not at
                // creation.
                if (exportType == MediaType.VIDEO) {
                    doneTipText.setText("Video saved to gallery");
                } else {
                    doneTipText.setText("Photo saved to gallery");
                }

                doneTipText.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
                exportDoneText.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);

                doneListener.onExportDone();
            }

            @Override
            public void onProgress(int progress) {
                // Counter starts at 0, so the first dot change comes on the 22nd call, then every
                // 21 calls; dotIndex % 4 cycles "", ".", "..", "...".
                if (frameCounter > 20) {
                    if (exportType == MediaType.VIDEO) {
                        tipText.setText("Exporting Video" + dots[dotIndex++ % 4]);
                    } else {
                        tipText.setText("Exporting Photo" + dots[dotIndex++ % 4]);
                    }
                    frameCounter = 0;
                }
                frameCounter++;
                // The percent label changes on every call, unlike the throttled tip.
                progressText.setText(progress + "%");
            }
        });

        cancelView.setOnClickListener(v -> cancel());
    }

    /**
     * 更新进度
     *
     * @param percentage 进度百分比
     */
    public void updateProgress(int percentage) {
        // Runs only after onCreate has found the views and only for 0, which puts the done-state
        // views back to the running state. For video the tip text is left to onProgress.
        if (progressText != null && percentage == 0) {
            exportDoneText.setVisibility(View.GONE);
            doneTipText.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            if (exportType != MediaType.VIDEO) {
                tipText.setText("Exporting Photo...");
            }
            cancelView.setVisibility(View.VISIBLE);
        }

        // Before onCreate progressView is null, so values sent earlier are dropped, apart from the
        // reset that onCreate performs.
        if (progressView != null) {
            progressView.setProgress(percentage);
        }
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }
}
