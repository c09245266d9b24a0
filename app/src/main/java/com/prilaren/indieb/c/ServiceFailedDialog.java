/*
 * A dialog for a failed service call, built through the nested Builder. It inflates
 * dialog_service_failed and connects btn_ok (BUTTON_POSITIVE) and tv_feedback (BUTTON_NEGATIVE) to
 * their listeners. A view whose listener was not set has no click handler.
 */
package com.prilaren.indieb.c;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.changpeng.instafilter.R;

public class ServiceFailedDialog extends Dialog {
    public ServiceFailedDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public ServiceFailedDialog(Context context, int themeId) {
        super(context, themeId);
    }

    /**
     * Only forwards to Dialog.dismiss, so it behaves like the base class.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener okListener;
        private DialogInterface.OnClickListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOkListener(DialogInterface.OnClickListener listener) {
            this.okListener = listener;
            return this;
        }

        public Builder setFeedbackListener(DialogInterface.OnClickListener listener) {
            this.feedbackListener = listener;
            return this;
        }

        public ServiceFailedDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ServiceFailedDialog dialog = new ServiceFailedDialog(context);
            View contentView = inflater.inflate(R.layout.dialog_service_failed, null);

            // Tapping OK calls the listener with this dialog; closing it is up to that listener.
            if (okListener != null) {
                TextView btnStart = contentView.findViewById(R.id.btn_ok);
                btnStart.setOnClickListener(v -> okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }

            // The feedback view gets a handler only when a feedback listener was set before build.
            if (feedbackListener != null) {
                TextView tvFeedback = contentView.findViewById(R.id.tv_feedback);
                tvFeedback.setOnClickListener(v -> feedbackListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            }

            dialog.setContentView(contentView);
            return dialog;
        }

    }
}
