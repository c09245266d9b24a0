/*
 * Binds a FrameAdapter.FrameHeadHolder to the child views of its item layout, and releases them
 * again on unbind. The constructor looks up each view by resource id inside the given root and
 * writes it straight into the holder's fields.
 */
package com.prilaren.indieb.edit.frame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;

public class FrameAdapter$FrameHeadHolder_ViewBinding implements Unbinder {
  private FrameAdapter.FrameHeadHolder target;

  /**
   * Every lookup is required: if an id is absent from source, or its view is not of the requested
   * class, construction stops with an error naming the quoted field. maskView uses the untyped
   * lookup because its field is a plain View.
   */
  public FrameAdapter$FrameHeadHolder_ViewBinding(FrameAdapter.FrameHeadHolder target, View source) {
    this.target = target;

    target.showIv = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'showIv'", ImageView.class);
    target.vipIv = Utils.findRequiredViewAsType(source, R.id.iv_menu_vip, "field 'vipIv'", ImageView.class);
    target.newIv = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'newIv'", ImageView.class);
    target.maskView = Utils.findRequiredView(source, R.id.view_mask, "field 'maskView'");
    target.bottomBanner = Utils.findRequiredViewAsType(source, R.id.bottom_banner, "field 'bottomBanner'", FrameLayout.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", TextView.class);
    target.downloadPb = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'downloadPb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FrameAdapter.FrameHeadHolder target = this.target;
    // The target is dropped before the fields are nulled, so a second unbind throws here instead
    // of touching a holder whose views are gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showIv = null;
    target.vipIv = null;
    target.newIv = null;
    target.maskView = null;
    target.bottomBanner = null;
    target.nameTv = null;
    target.downloadPb = null;
  }
}
