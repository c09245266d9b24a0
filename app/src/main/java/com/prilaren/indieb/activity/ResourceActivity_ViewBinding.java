/*
 * Binds the five view fields of ResourceActivity by id from the given root view, failing if a
 * required view is missing or has the wrong type. unbind clears those fields and the stored
 * target, so a second call throws instead of clearing again.
 */
package com.prilaren.indieb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.view.EfikoScrollView;

public class ResourceActivity_ViewBinding implements Unbinder {
    private ResourceActivity target;

    /**
     * Each field is cast to the declared widget type; the description string names the field in
     * the error raised when the view is missing.
     */
    public ResourceActivity_ViewBinding(ResourceActivity target, View source) {
        this.target = target;

        target.touchView = Utils.findRequiredViewAsType(source, R.id.touch_view, "field 'touchView'", TextView.class);
        target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", ImageView.class);
        target.btnJoinPro = Utils.findRequiredViewAsType(source, R.id.btn_join_pro, "field 'btnJoinPro'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", EfikoScrollView.class);
    }

    @Override
    public void unbind() {
        ResourceActivity target = this.target;
        // A cleared target marks the bindings as already released, so calling unbind twice throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.touchView = null;
        target.btnClose = null;
        target.btnJoinPro = null;
        target.container = null;
        target.scrollView = null;
    }
}
