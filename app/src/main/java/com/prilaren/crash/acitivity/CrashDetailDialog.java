/*
 * Shows a crash entry's stack trace in a dialog as selectable text, with a back button that
 * dismisses it. The caller sets the entry with setCrashLog and then shows the dialog. The text is
 * filled in onStart, so each show displays the entry set last.
 */
package com.prilaren.crash.acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lib.modules.feedback.FeedbackIds;
import lib.modules.feedback.FeedbackLayouts;
import lib.modules.feedback.FeedbackStyles;

import com.prilaren.crash.bean.CrashLog;

public class CrashDetailDialog extends Dialog {

    private CrashLog crashLog;

    private TextView contentText;

    public CrashDetailDialog(Context context) {
        // Delegates to the two-argument constructor; the dialog style always comes from
        // FeedbackStyles.crash_dialog.
        this(context, 0);
    }

    public CrashDetailDialog(Context context, int themeResId) {
        super(context, FeedbackStyles.crash_dialog);
    }

    private void showStackTrace() {
        // With no entry set, the text view keeps its previous content.
        if (crashLog != null) {
            contentText.setText(crashLog.getStackTraceContent());
        }
    }

    /**
     * Returns this so the call can be chained before show.
     */
    public CrashDetailDialog setCrashLog(CrashLog crashLog) {
        this.crashLog = crashLog;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FeedbackLayouts.dialog_crash_detail);

        contentText = findViewById(FeedbackIds.stack_trace_text);
        contentText.setTextIsSelectable(true);

        findViewById(FeedbackIds.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each show, after onCreate has bound contentText, which is why the text is set
        // here rather than in setCrashLog.
        showStackTrace();
    }
}
