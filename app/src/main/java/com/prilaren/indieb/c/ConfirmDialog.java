/*
 * A two-button confirmation dialog built through the nested Builder. The caller sets the listeners
 * and then calls build, which inflates dialog_confirm, attaches each listener that was set to its
 * button, and installs the view. A button whose listener was never set gets no click handler, so
 * tapping it does nothing. build does not show the dialog and does not dismiss it on a tap; the
 * caller's listener must call dismiss.
 */
package com.prilaren.indieb.c;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.changpeng.instafilter.R;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context) {
        // Applies the shared Dialog theme by default.
        this(context, R.style.Dialog);
    }

    public ConfirmDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener exitListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setExitListener(DialogInterface.OnClickListener listener) {
            this.exitListener = listener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public ConfirmDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ConfirmDialog dialog = new ConfirmDialog(context);
            View contentView = inflater.inflate(R.layout.dialog_confirm, null);

            // The lambda captures the dialog created above, so the listener receives the same
            // instance that build returns.
            if (cancelListener != null) {
                TextView inputFeedbackCancelView = contentView.findViewById(R.id.btn_cancel);
                inputFeedbackCancelView.setOnClickListener(v -> cancelListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }

            if (exitListener != null) {
                TextView inputFeedbackExitView = contentView.findViewById(R.id.btn_exit);
                inputFeedbackExitView.setOnClickListener(v -> exitListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            }

            // The layout is inflated with no parent and set as the whole content, so the dialog's
            // own constructor adds no views.
            dialog.setContentView(contentView);
            return dialog;
        }

    }

}
