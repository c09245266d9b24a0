/*
 * A Dialog that can only be built with an explicit theme resource.
 */
package com.prilaren.indieb.c;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeId) {
        super(context, themeId);
    }

}
