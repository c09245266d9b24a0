/*
 * Shows a modal progress dialog with a percentage label and a message, using the AlbumStyles
 * dialog theme and the layout and ids from LayoutRes and IdRes.
 */
package app.media.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.album.builder.AlbumStyles;
import app.album.builder.IdRes;
import app.album.builder.LayoutRes;
import com.prilaren.indieb.c.BaseDialog;

public class PercentProgressDialog extends BaseDialog {

    private LinearLayout container;
    private TextView percentText;
    private TextView messageText;
    private String message = "";
    public PercentProgressDialog(Context context) {
        super(context, AlbumStyles.dialogTheme);
    }

    /**
     * Works only after onCreate has run, since percentText is looked up there; 42 shows as "42%".
     */
    public void setProgress(int progress) {
        percentText.setText(progress + "%");
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Back still cancels the dialog, because this calls cancel directly even though onCreate turns
     * cancelable off.
     */
    @Override
    public void onBackPressed() {
        this.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.percentProgressDialog);
        container = findViewById(IdRes.progressContainer);
        percentText = findViewById(IdRes.progressPercent);
        messageText = findViewById(IdRes.progressMessage);
        // Progress starts at 0% and the message label gets the message field, which is initialized
        // to an empty string.
        setCancelable(false);
        setProgress(0);
        messageText.setText(message);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }
}
