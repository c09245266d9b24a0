/*
 * A dialog for starting a trial, built through the nested Builder. build inflates dialog_pro_trial
 * and connects btn_start to the start listener, passing BUTTON_POSITIVE.
 */
package com.prilaren.indieb.c;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.changpeng.instafilter.R;

public class ProTrialDialog extends Dialog {

    public ProTrialDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public ProTrialDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener startListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStartListener(DialogInterface.OnClickListener listener) {
            this.startListener = listener;
            return this;
        }

        public ProTrialDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ProTrialDialog dialog = new ProTrialDialog(context);
            View contentView = inflater.inflate(R.layout.dialog_pro_trial, null);

            // The listener is captured when build runs, so setStartListener must be called first;
            // with none set, tapping btn_start does nothing.
            if (startListener != null) {
                TextView btnStart = contentView.findViewById(R.id.btn_start);
                btnStart.setOnClickListener(v -> startListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }

            // The dialog is returned unshown; the caller must call show.
            dialog.setContentView(contentView);
            return dialog;
        }

    }
}
