/*
 * Wires MainActivity's view fields and clicks to a layout. The constructor finds each required
 * view in source by id, casts it to the field's type and stores it on target. For five of those
 * views it also installs a listener that forwards clicks to target.onViewClicked. Those five views
 * are kept here as well, so unbind can detach their listeners after clearing every field on
 * target; unbind may run only once per binding.
 */
package com.prilaren.indieb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.view.EfikoScrollView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes a second unbind call throw.
   */
  private MainActivity target;

  /**
   * The same View stored in target.btnSetting, held here so unbind can still remove its listener
   * after the target field is cleared.
   */
  private View btnSettingView;

  private View titleView;

  private View btnProView;

  private View btnImportView;

  private View bannerProView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description text when the layout has no view with the id,
    // so a missing view shows up at bind time rather than as a later null.
    view = Utils.findRequiredView(source, R.id.btn_setting, "field 'btnSetting' and method 'onViewClicked'");
    target.btnSetting = Utils.castView(view, R.id.btn_setting, "field 'btnSetting'", ImageView.class);
    btnSettingView = view;
    // DebouncingOnClickListener drops clicks that come too soon after another. All five listeners
    // call the same onViewClicked and pass the clicked view, which is how the handlers tell them
    // apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'onViewClicked'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pro, "field 'btnPro' and method 'onViewClicked'");
    target.btnPro = Utils.castView(view, R.id.btn_pro, "field 'btnPro'", ImageView.class);
    btnProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_import, "field 'btnImport' and method 'onViewClicked'");
    target.btnImport = Utils.castView(view, R.id.btn_import, "field 'btnImport'", ImageView.class);
    btnImportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner_pro, "field 'bannerPro' and method 'onViewClicked'");
    target.bannerPro = Utils.castView(view, R.id.banner_pro, "field 'bannerPro'", TextView.class);
    bannerProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // These two views get no click handling, so only their fields are set.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", EfikoScrollView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target is read and nulled before anything else, so a repeated call fails here instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSetting = null;
    target.title = null;
    target.btnPro = null;
    target.btnImport = null;
    target.bannerPro = null;
    target.container = null;
    target.scrollView = null;

    // Each anonymous listener captures target, so removing the listeners keeps the views from
    // holding the activity after unbinding.
    btnSettingView.setOnClickListener(null);
    btnSettingView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    btnProView.setOnClickListener(null);
    btnProView = null;
    btnImportView.setOnClickListener(null);
    btnImportView = null;
    bannerProView.setOnClickListener(null);
    bannerProView = null;
  }
}
