/*
 * Builds a OneButtonDialog from dialog_no_water_mark. When the btn_save_now button is tapped, the
 * listener from setConfirmListener is called with the dialog and BUTTON_POSITIVE. Without a
 * listener the button has no handler.
 */
package com.prilaren.indieb.c;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.changpeng.instafilter.R;

public class NoWatermarkDialogBuilder {

    private Context context;
    private DialogInterface.OnClickListener confirmListener;

    public NoWatermarkDialogBuilder(Context context) {
        this.context = context;
    }

    public NoWatermarkDialogBuilder setConfirmListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public OneButtonDialog build() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        OneButtonDialog dialog = new OneButtonDialog(context);
        View contentView = inflater.inflate(R.layout.dialog_no_water_mark, null);

        // A tap only calls the listener and does not dismiss the dialog itself, so the listener
        // decides whether to close it.
        if (confirmListener != null) {
            TextView btnStart = contentView.findViewById(R.id.btn_save_now);
            btnStart.setOnClickListener(v -> confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        }

        dialog.setContentView(contentView);
        return dialog;
    }
}
