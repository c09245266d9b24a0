/*
 * Fills the ten view fields of a FrameAdapter.FrameHolder from its item layout and clears them
 * again on unbind. It binds everything the header holder binds, plus the card, the selection tick
 * and the split line. All of them come from the same item layout, which the adapter inflates for
 * both row types.
 */
package com.prilaren.indieb.edit.frame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;

public class FrameAdapter$FrameHolder_ViewBinding implements Unbinder {
  private FrameAdapter.FrameHolder target;

  /**
   * Each lookup searches source for the id and casts the view to the field's class. A missing id
   * or a view of another class stops construction with an error that names the quoted field.
   * Layout ids and field types must therefore stay in step with the holder's declarations.
   */
  public FrameAdapter$FrameHolder_ViewBinding(FrameAdapter.FrameHolder target, View source) {
    this.target = target;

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
    FrameAdapter.FrameHolder target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of nulling fields on a
    // holder that was already released.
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
