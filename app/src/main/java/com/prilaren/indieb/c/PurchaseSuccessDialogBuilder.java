/*
 * Builds a OneButtonDialog from dialog_purchase_successful. The button text and message come from
 * the setters, and the title is used only when it is non-empty. setMessage and setButtonText
 * return void, so they cannot be chained like setConfirmListener. Every value is read once, in
 * build.
 */
package com.prilaren.indieb.c;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.changpeng.instafilter.R;

public class PurchaseSuccessDialogBuilder {

    private Context context;
    private String message;
    private String title;
    private String buttonText;
    private DialogInterface.OnClickListener confirmListener;

    public PurchaseSuccessDialogBuilder(Context context) {
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public PurchaseSuccessDialogBuilder setConfirmListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public OneButtonDialog build() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        OneButtonDialog dialog = new OneButtonDialog(context);
        View contentView = inflater.inflate(R.layout.dialog_purchase_successful, null);

        // btn_start is looked up whether or not a listener is set, because its text is always
        // assigned.
        TextView btnStart = contentView.findViewById(R.id.btn_start);
        btnStart.setText(buttonText);
        TextView congratulationText = contentView.findViewById(R.id.congratulation_text);
        congratulationText.setText(message);
        // An empty or null title keeps whatever title the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            TextView titleText = contentView.findViewById(R.id.title);
            titleText.setText(title);
        }

        // Without a listener the button shows its text but does nothing when tapped.
        if (confirmListener != null) {
            btnStart.setOnClickListener(v -> confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
        }

        dialog.setContentView(contentView);
        return dialog;
    }
}
