/*
 * Binds ProTrialActivity's view fields to a layout. The constructor finds each required view in
 * source by id, checks it against the field's type and stores it on target, and unbind sets those
 * fields back to null. No click listeners are installed here; ProTrialActivity sets its own
 * handlers after binding. unbind may run only once per instance.
 */
package com.prilaren.indieb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;

public class ProTrialActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and a null here is what makes a second unbind throw.
   */
  private ProTrialActivity target;

  /**
   * Every lookup is required. A missing id fails with the quoted description, and a view of
   * another class fails the type check. Both happen during construction, so the fields bound
   * before the failing one may already be set.
   */
  public ProTrialActivity_ViewBinding(ProTrialActivity target, View source) {
    this.target = target;

    target.purchaseImage = Utils.findRequiredViewAsType(source, R.id.purchase_image, "field 'purchaseImage'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.btnReview = Utils.findRequiredViewAsType(source, R.id.btn_review, "field 'btnReview'", TextView.class);
    target.iconYearly = Utils.findRequiredViewAsType(source, R.id.icon_yearly, "field 'iconYearly'", ImageView.class);
    target.yearly = Utils.findRequiredViewAsType(source, R.id.yearly, "field 'yearly'", TextView.class);
    target.yearlyPrice = Utils.findRequiredViewAsType(source, R.id.yearly_price, "field 'yearlyPrice'", TextView.class);
    target.yearlyDiscount = Utils.findRequiredViewAsType(source, R.id.yearly_discount, "field 'yearlyDiscount'", TextView.class);
    target.discountTip = Utils.findRequiredViewAsType(source, R.id.discount_tip, "field 'discountTip'", TextView.class);
    target.btnYearly = Utils.findRequiredViewAsType(source, R.id.btn_yearly, "field 'btnYearly'", RelativeLayout.class);
    target.iconMonthly = Utils.findRequiredViewAsType(source, R.id.icon_monthly, "field 'iconMonthly'", ImageView.class);
    target.monthly = Utils.findRequiredViewAsType(source, R.id.monthly, "field 'monthly'", TextView.class);
    target.monthlyPrice = Utils.findRequiredViewAsType(source, R.id.monthly_price, "field 'monthlyPrice'", TextView.class);
    target.btnMonthly = Utils.findRequiredViewAsType(source, R.id.btn_monthly, "field 'btnMonthly'", RelativeLayout.class);
    // The id icon_f feeds the field iconForever, so renaming either one means keeping the other in
    // step.
    target.iconForever = Utils.findRequiredViewAsType(source, R.id.icon_f, "field 'iconForever'", ImageView.class);
    target.forever = Utils.findRequiredViewAsType(source, R.id.forever, "field 'forever'", TextView.class);
    target.foreverPrice = Utils.findRequiredViewAsType(source, R.id.forever_price, "field 'foreverPrice'", TextView.class);
    target.foreverDiscount = Utils.findRequiredViewAsType(source, R.id.forever_discount, "field 'foreverDiscount'", TextView.class);
    // deleteLine is the image that ProTrialActivity resizes to the width of foreverDiscount.
    target.deleteLine = Utils.findRequiredViewAsType(source, R.id.delete_line, "field 'deleteLine'", ImageView.class);
    target.btnForever = Utils.findRequiredViewAsType(source, R.id.btn_forever, "field 'btnForever'", RelativeLayout.class);
    target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tv_continue, "field 'tvContinue'", TextView.class);
    target.btnPurchase = Utils.findRequiredViewAsType(source, R.id.btn_purchase, "field 'btnPurchase'", RelativeLayout.class);
    target.aboutSubscription = Utils.findRequiredViewAsType(source, R.id.about_subscription, "field 'aboutSubscription'", TextView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", ImageView.class);
    target.aboutSubscriptionLong = Utils.findRequiredViewAsType(source, R.id.about_subscription_long, "field 'aboutSubscriptionLong'", TextView.class);
  }

  @Override
  public void unbind() {
    ProTrialActivity target = this.target;
    // Reading this.target and then nulling it makes unbind a one-shot: a repeat call finds null
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its references to the views. The views themselves
    // are not touched, so any listeners ProTrialActivity set on them stay attached.
    target.purchaseImage = null;
    target.description = null;
    target.title = null;
    target.btnReview = null;
    target.iconYearly = null;
    target.yearly = null;
    target.yearlyPrice = null;
    target.yearlyDiscount = null;
    target.discountTip = null;
    target.btnYearly = null;
    target.iconMonthly = null;
    target.monthly = null;
    target.monthlyPrice = null;
    target.btnMonthly = null;
    target.iconForever = null;
    target.forever = null;
    target.foreverPrice = null;
    target.foreverDiscount = null;
    target.deleteLine = null;
    target.btnForever = null;
    target.tvContinue = null;
    target.btnPurchase = null;
    target.aboutSubscription = null;
    target.btnClose = null;
    target.aboutSubscriptionLong = null;
  }
}
