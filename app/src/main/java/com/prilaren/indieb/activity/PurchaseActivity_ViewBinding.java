/*
 * Connects each view field of PurchaseActivity to the view with the matching id in a layout, and
 * later releases those references. The constructor looks up every id in the given source view and
 * assigns the result to the activity's field. It therefore has to run after the layout is inflated
 * and before any code reads the fields. unbind reverses this by dropping the activity reference
 * and nulling every field, and it can succeed only once per binding.
 */
package com.prilaren.indieb.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.view.AssetsVideoView;

public class PurchaseActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity between construction and unbind. Null afterward marks the binding as
   * already cleared.
   */
  private PurchaseActivity target;

  /**
   * Every id below must be present in source, so source has to be the inflated purchase layout or
   * a view containing it.
   */
  public PurchaseActivity_ViewBinding(PurchaseActivity target, View source) {
    this.target = target;

    // A required lookup fails instead of leaving a null field when the id is missing or the view
    // has another type. The quoted text names the field in that error.
    target.purchaseVideo = Utils.findRequiredViewAsType(source, R.id.purchase_video, "field 'purchaseVideo'", AssetsVideoView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", ImageView.class);
    target.iconYearly = Utils.findRequiredViewAsType(source, R.id.icon_yearly, "field 'iconYearly'", ImageView.class);
    target.yearly = Utils.findRequiredViewAsType(source, R.id.yearly, "field 'yearly'", TextView.class);
    target.yearlyPrice = Utils.findRequiredViewAsType(source, R.id.yearly_price, "field 'yearlyPrice'", TextView.class);
    target.btnYearly = Utils.findRequiredViewAsType(source, R.id.btn_yearly, "field 'btnYearly'", RelativeLayout.class);
    target.foreverPrice = Utils.findRequiredViewAsType(source, R.id.forever_price, "field 'foreverPrice'", TextView.class);
    target.btnPurchase = Utils.findRequiredViewAsType(source, R.id.btn_purchase, "field 'btnPurchase'", RelativeLayout.class);
    target.aboutSubscription = Utils.findRequiredViewAsType(source, R.id.about_subscription, "field 'aboutSubscription'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.aboutSubscriptionForLong = Utils.findRequiredViewAsType(source, R.id.about_subscription_long, "field 'aboutSubscriptionForLong'", TextView.class);
    target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tv_continue, "field 'tvContinue'", TextView.class);
    target.iconMonthly = Utils.findRequiredViewAsType(source, R.id.icon_monthly, "field 'iconMonthly'", ImageView.class);
    target.btnMonthly = Utils.findRequiredViewAsType(source, R.id.btn_monthly, "field 'btnMonthly'", RelativeLayout.class);
    // The id icon_f fills iconForever, so renaming either the id or the field must keep this
    // pairing.
    target.iconForever = Utils.findRequiredViewAsType(source, R.id.icon_f, "field 'iconForever'", ImageView.class);
    target.btnForever = Utils.findRequiredViewAsType(source, R.id.btn_forever, "field 'btnForever'", RelativeLayout.class);
    target.monthlyPrice = Utils.findRequiredViewAsType(source, R.id.monthly_price, "field 'monthlyPrice'", TextView.class);
    target.monthlyDiscount = Utils.findRequiredViewAsType(source, R.id.monthly_discount, "field 'monthlyDiscount'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.yearlyDiscount = Utils.findRequiredViewAsType(source, R.id.yearly_discount, "field 'yearlyDiscount'", TextView.class);
  }

  @Override
  public void unbind() {
    // A local copy keeps the activity reachable for the nulling below after the field itself is
    // cleared.
    PurchaseActivity target = this.target;
    // Calling unbind a second time throws, because the target reference is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All views are set to null so the activity no longer holds them after unbinding. Touching a
    // field after this point sees null.
    target.purchaseVideo = null;
    target.btnClose = null;
    target.iconYearly = null;
    target.yearly = null;
    target.yearlyPrice = null;
    target.btnYearly = null;
    target.foreverPrice = null;
    target.btnPurchase = null;
    target.aboutSubscription = null;
    target.title = null;
    target.aboutSubscriptionForLong = null;
    target.tvContinue = null;
    target.iconMonthly = null;
    target.btnMonthly = null;
    target.iconForever = null;
    target.btnForever = null;
    target.monthlyPrice = null;
    target.monthlyDiscount = null;
    target.description = null;
    target.yearlyDiscount = null;
  }
}
