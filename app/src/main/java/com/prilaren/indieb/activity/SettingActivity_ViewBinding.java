/*
 * Connects SettingActivity to its layout. The constructor finds each view by id in the given
 * source view, casts it to the field's type and stores it in the activity. For the ten clickable
 * ids it also installs a debouncing click listener that forwards the clicked view to
 * onViewClicked. Those views are kept in this object's own fields because unbind, which may run
 * once, needs them to detach the listeners after clearing the activity's view fields.
 */
package com.prilaren.indieb.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;

/**
 * One instance serves one activity; after unbind it holds no references to the activity or its
 * views.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; its being null is how a second unbind is
   * detected.
   */
  private SettingActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View btnBackView;

  private View titleView;

  private View btnProView;

  private View btnAboutSubView;

  private View turnWaterMarkView;

  private View waterMarkView;

  private View splitLineView;

  private View btnRateView;

  private View btnFeedbackView;

  private View btnShareView;

  /**
   * Each lookup fails with an error quoting the description string if the layout lacks the id or
   * holds a different view type, so a layout change shows up at bind time rather than at first
   * use.
   */
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // The root view is bound without a click listener; SettingActivity attaches its swipe touch
    // listener to it in onCreate.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
    View view;
    // Find, cast, keep the view for unbind, then attach the listener; the same four steps repeat
    // for every clickable id below.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // The listener passes the clicked view itself, so onViewClicked tells the ids apart with
    // getId.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'onViewClicked'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pro, "field 'btnPro' and method 'onViewClicked'");
    target.btnPro = Utils.castView(view, R.id.btn_pro, "field 'btnPro'", TextView.class);
    btnProView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_about_sub, "field 'btnAboutSub' and method 'onViewClicked'");
    target.btnAboutSub = Utils.castView(view, R.id.btn_about_sub, "field 'btnAboutSub'", TextView.class);
    btnAboutSubView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // turnWaterMark is a FrameLayout; its clicks go through the selected-state check in
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.turn_water_mark, "field 'turnWaterMark' and method 'onViewClicked'");
    target.turnWaterMark = Utils.castView(view, R.id.turn_water_mark, "field 'turnWaterMark'", FrameLayout.class);
    turnWaterMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.water_mark, "field 'waterMark' and method 'onViewClicked'");
    target.waterMark = Utils.castView(view, R.id.water_mark, "field 'waterMark'", LinearLayout.class);
    waterMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.split_line, "field 'splitLine' and method 'onViewClicked'");
    target.splitLine = Utils.castView(view, R.id.split_line, "field 'splitLine'", TextView.class);
    splitLineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rate, "field 'btnRate' and method 'onViewClicked'");
    target.btnRate = Utils.castView(view, R.id.btn_rate, "field 'btnRate'", TextView.class);
    btnRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_feedback, "field 'btnFeedback' and method 'onViewClicked'");
    target.btnFeedback = Utils.castView(view, R.id.btn_feedback, "field 'btnFeedback'", TextView.class);
    btnFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'onViewClicked'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", TextView.class);
    btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These four views get fields but no listeners, matching the ids absent from the @OnClick
    // list.
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", RelativeLayout.class);
    target.waterState = Utils.findRequiredViewAsType(source, R.id.water_text, "field 'waterState'", TextView.class);
    target.iconWaterMark = Utils.findRequiredViewAsType(source, R.id.icon_circle, "field 'iconWaterMark'", ImageView.class);
    target.versionInfo = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'versionInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A second call throws instead of dereferencing the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the activity's fields, so the check above stops any repeat call.
    this.target = null;

    // Every bound field is nulled so the activity no longer holds the views after unbinding.
    target.rootView = null;
    target.btnBack = null;
    target.title = null;
    target.btnPro = null;
    target.btnAboutSub = null;
    target.turnWaterMark = null;
    target.waterMark = null;
    target.splitLine = null;
    target.btnRate = null;
    target.btnFeedback = null;
    target.btnShare = null;
    target.banner = null;
    target.waterState = null;
    target.iconWaterMark = null;
    target.versionInfo = null;

    // Listeners are detached so the views stop forwarding clicks to an activity this object has
    // let go of.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    btnProView.setOnClickListener(null);
    btnProView = null;
    btnAboutSubView.setOnClickListener(null);
    btnAboutSubView = null;
    turnWaterMarkView.setOnClickListener(null);
    turnWaterMarkView = null;
    waterMarkView.setOnClickListener(null);
    waterMarkView = null;
    splitLineView.setOnClickListener(null);
    splitLineView = null;
    btnRateView.setOnClickListener(null);
    btnRateView = null;
    btnFeedbackView.setOnClickListener(null);
    btnFeedbackView = null;
    // The last clickable view; after this the object keeps no view references.
    btnShareView.setOnClickListener(null);
    btnShareView = null;
  }
}
