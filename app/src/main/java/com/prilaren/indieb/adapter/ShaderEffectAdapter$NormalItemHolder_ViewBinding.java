/*
 * Fills a ShaderEffectAdapter.NormalItemHolder's view fields from its item view and clears them
 * again on unbind. The constructor looks up each of the nine fields by id in source. The
 * findRequired calls throw when a view is missing, or for the typed ones when it is not of the
 * given class, and they name the field in the message. unbind can run only once: it drops the
 * holder reference first, so a second call throws IllegalStateException.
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

public class ShaderEffectAdapter$NormalItemHolder_ViewBinding implements Unbinder {
  private ShaderEffectAdapter.NormalItemHolder target;

  public ShaderEffectAdapter$NormalItemHolder_ViewBinding(ShaderEffectAdapter.NormalItemHolder target,
      View source) {
    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.card, "field 'cardView'", CardView.class);
    target.showIv = Utils.findRequiredViewAsType(source, R.id.iv_show, "field 'showIv'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", TextView.class);
    target.downloadPb = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'downloadPb'", ProgressBar.class);
    // maskView is fetched as a plain View, so no type check is made for it.
    target.maskView = Utils.findRequiredView(source, R.id.view_mask, "field 'maskView'");
    target.selectedIv = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'selectedIv'", ImageView.class);
    target.vipIv = Utils.findRequiredViewAsType(source, R.id.iv_menu_vip, "field 'vipIv'", ImageView.class);
    target.newIv = Utils.findRequiredViewAsType(source, R.id.iv_new, "field 'newIv'", ImageView.class);
    target.bottomBanner = Utils.findRequiredViewAsType(source, R.id.bottom_banner, "field 'bottomBanner'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ShaderEffectAdapter.NormalItemHolder target = this.target;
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
    target.bottomBanner = null;
  }
}
