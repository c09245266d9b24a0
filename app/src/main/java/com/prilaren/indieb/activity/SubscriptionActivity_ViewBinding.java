/*
 * Connects SubscriptionActivity to its layout. Each id is looked up in the source view, and the
 * five image buttons and four about texts are cast into the activity's fields. Nine ids get a
 * debouncing click listener that forwards the clicked view to onViewClicked. The four heading
 * texts get listeners only and no activity field, so they are reachable only through this object.
 * unbind clears the activity's fields, then detaches and drops every listener it installed, and
 * can run once.
 */
package com.prilaren.indieb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;

public class SubscriptionActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null here marks the binding as already released.
   */
  private SubscriptionActivity target;

  private View btnBackView;

  private View btnCppServiceView;

  private View btnCppPriceView;

  private View btnCppRestoreView;

  private View btnCppCancelView;

  /**
   * The heading text views are held only here, since the activity has no fields for them.
   */
  private View serviceTextView;

  private View priceTextView;

  private View restoreTextView;

  private View cancelTextView;

  /**
   * Lookups fail at bind time with an error quoting the description string when an id is absent or
   * of another view type.
   */
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onViewClicked'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // Passing the clicked view lets onViewClicked share one case between an arrow and its heading.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cpp_service, "field 'btnCppService' and method 'onViewClicked'");
    target.btnCppService = Utils.castView(view, R.id.btn_cpp_service, "field 'btnCppService'", ImageView.class);
    btnCppServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cpp_price, "field 'btnCppPrice' and method 'onViewClicked'");
    target.btnCppPrice = Utils.castView(view, R.id.btn_cpp_price, "field 'btnCppPrice'", ImageView.class);
    btnCppPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cpp_restore, "field 'btnCppRestore' and method 'onViewClicked'");
    target.btnCppRestore = Utils.castView(view, R.id.btn_cpp_restore, "field 'btnCppRestore'", ImageView.class);
    btnCppRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cpp_cancel, "field 'btnCppCancel' and method 'onViewClicked'");
    target.btnCppCancel = Utils.castView(view, R.id.btn_cpp_cancel, "field 'btnCppCancel'", ImageView.class);
    btnCppCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Section bodies are bound for visibility changes only and take no clicks.
    target.aboutService = Utils.findRequiredViewAsType(source, R.id.about_service, "field 'aboutService'", TextView.class);
    target.aboutPrice = Utils.findRequiredViewAsType(source, R.id.about_price, "field 'aboutPrice'", TextView.class);
    target.aboutRestore = Utils.findRequiredViewAsType(source, R.id.about_restore, "field 'aboutRestore'", TextView.class);
    target.aboutCancel = Utils.findRequiredViewAsType(source, R.id.about_cancel, "field 'aboutCancel'", TextView.class);
    // The description names only the method, since this view has no field in the activity.
    view = Utils.findRequiredView(source, R.id.service_text, "method 'onViewClicked'");
    serviceTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.price_text, "method 'onViewClicked'");
    priceTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restore_text, "method 'onViewClicked'");
    restoreTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Last listener; with it, taps on either the arrow or the heading of each of the four sections
    // reach onViewClicked.
    view = Utils.findRequiredView(source, R.id.cancel_text, "method 'onViewClicked'");
    cancelTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SubscriptionActivity target = this.target;
    // Guards against a second call, which would otherwise fail on the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nine fields this object set are cleared; the heading texts never had activity
    // fields.
    target.btnBack = null;
    target.btnCppService = null;
    target.btnCppPrice = null;
    target.btnCppRestore = null;
    target.btnCppCancel = null;
    target.aboutService = null;
    target.aboutPrice = null;
    target.aboutRestore = null;
    target.aboutCancel = null;

    // Detaching listeners stops the views from calling into an activity this object has released.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnCppServiceView.setOnClickListener(null);
    btnCppServiceView = null;
    btnCppPriceView.setOnClickListener(null);
    btnCppPriceView = null;
    btnCppRestoreView.setOnClickListener(null);
    btnCppRestoreView = null;
    btnCppCancelView.setOnClickListener(null);
    btnCppCancelView = null;
    serviceTextView.setOnClickListener(null);
    serviceTextView = null;
    priceTextView.setOnClickListener(null);
    priceTextView = null;
    restoreTextView.setOnClickListener(null);
    restoreTextView = null;
    // The last clickable view; afterwards no view references remain here.
    cancelTextView.setOnClickListener(null);
    cancelTextView = null;
  }
}
