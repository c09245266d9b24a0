/*
 * Connects a FilterAdapter.NormalItemHolder to the views of its row layout, then detaches them on
 * request. The constructor looks up each required child of the source view by id and stores it in
 * the matching holder field. unbind later nulls those same fields and drops the holder reference,
 * so it can succeed once only.
 */
package com.prilaren.indieb.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;

public class FilterAdapter$NormalItemHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; set to null by unbind, which is how a second unbind call is detected.
   */
  private FilterAdapter.NormalItemHolder target;

  public FilterAdapter$NormalItemHolder_ViewBinding(FilterAdapter.NormalItemHolder target,
      View source) {
    this.target = target;

    // Each lookup is a required one, so a layout without one of these ids fails here at
    // construction.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.card, "field 'cardView'", CardView.class);
    target.showIv = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'showIv'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", TextView.class);
    target.downloadPb = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'downloadPb'", ProgressBar.class);
    target.maskView = Utils.findRequiredView(source, R.id.view_mask, "field 'maskView'");
    target.selectedIv = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'selectedIv'", ImageView.class);
    target.vipIv = Utils.findRequiredViewAsType(source, R.id.iv_menu_vip, "field 'vipIv'", ImageView.class);
    target.newIv = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'newIv'", ImageView.class);
    target.splitLine = Utils.findRequiredViewAsType(source, R.id.split_line, "field 'splitLine'", TextView.class);
    target.bottomBanner = Utils.findRequiredViewAsType(source, R.id.bottom_banner, "field 'bottomBanner'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    FilterAdapter.NormalItemHolder target = this.target;
    // Copying to a local and clearing the field first means a repeated unbind throws instead of
    // nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.showIv = null;
    target.nameTv = null;
    target.downloadPb = null;
    target.maskView = null;
    target.selectedIv = null;
    target.vipIv = null;
    target.newIv = null;
    target.splitLine = null;
    target.bottomBanner = null;
  }
}
