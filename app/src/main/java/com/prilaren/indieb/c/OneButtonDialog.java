/*
 * A dialog with the Dialog theme by default. Its constructors set no content, so other builders
 * reuse this class with their own layouts. The nested Builder inflates dialog_permisson and
 * connects the single btn_permission button to the listener, passing BUTTON_POSITIVE.
 */
package com.prilaren.indieb.c;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.changpeng.instafilter.R;

public class OneButtonDialog extends Dialog {

    public OneButtonDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public OneButtonDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfirmListener(DialogInterface.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * Call the setter before build; the listener is read only here, so a later change does not
         * reach an already built dialog.
         */
        public OneButtonDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            OneButtonDialog dialog = new OneButtonDialog(context);
            View contentView = inflater.inflate(R.layout.dialog_permisson, null);

            // With no listener the button stays inert and the dialog has no other dismiss path set
            // up here.
            if (confirmListener != null) {
                TextView btnConfirm = contentView.findViewById(R.id.btn_permission);
                btnConfirm.setOnClickListener(v -> confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            }

            dialog.setContentView(contentView);
            return dialog;
        }

    }
}
