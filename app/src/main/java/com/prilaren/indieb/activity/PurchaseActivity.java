/*
 * Shows a paywall with three plans (yearly, monthly and a one-time unlock), fills in their prices
 * from the billing service, and starts a purchase for whichever plan is selected. onCreate binds
 * the views and then runs initViews, which starts the price queries, sets the texts and listeners,
 * starts the looping background video, watches for network loss and finally selects the yearly
 * plan. The selected state of the three plan icons is the shared state: the plan buttons set it
 * and the purchase button reads it to pick the product and the unlockText label. After a
 * successful purchase, PurchaseResultHandler reads intent extras, sends analytics events and shows
 * one of two dialogs.
 */
package com.prilaren.indieb.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.changpeng.instafilter.R;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.indieb.c.NoWatermarkDialogBuilder;
import com.prilaren.indieb.c.PurchaseSuccessDialogBuilder;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.edit.EditActivity;
import com.prilaren.indieb.network.NetworkLostCallback;
import com.prilaren.indieb.view.AssetsVideoView;
import lib.common.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends AppCompatActivity {

    /**
     * Fallback prices shown when a store query fails. Because they are static, a successful query
     * overwrites them for every later instance, so a later failed query shows the last fetched
     * price instead of these literals.
     */
    private static String yearlyPriceText = "US$11.99";
    private static String monthlyPriceText = "US$2.99";
    private static String foreverPriceText = "US$11.99";

    /**
     * All fields below are filled by ButterKnife.bind in onCreate and are null before it, so every
     * setup method must run after that call.
     */
    @BindView(R.id.purchase_video)
    AssetsVideoView purchaseVideo;
    @BindView(R.id.btn_close)
    ImageView btnClose;
    @BindView(R.id.icon_yearly)
    ImageView iconYearly;
    @BindView(R.id.yearly)
    TextView yearly;
    @BindView(R.id.yearly_price)
    TextView yearlyPrice;
    @BindView(R.id.btn_yearly)
    RelativeLayout btnYearly;
    @BindView(R.id.forever_price)
    TextView foreverPrice;
    @BindView(R.id.btn_purchase)
    RelativeLayout btnPurchase;
    @BindView(R.id.about_subscription)
    TextView aboutSubscription;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.about_subscription_long)
    TextView aboutSubscriptionForLong;
    @BindView(R.id.tv_continue)
    TextView tvContinue;
    @BindView(R.id.icon_monthly)
    ImageView iconMonthly;
    @BindView(R.id.btn_monthly)
    RelativeLayout btnMonthly;
    @BindView(R.id.icon_f)
    ImageView iconForever;
    @BindView(R.id.btn_forever)
    RelativeLayout btnForever;
    @BindView(R.id.monthly_price)
    TextView monthlyPrice;
    @BindView(R.id.monthly_discount)
    TextView monthlyDiscount;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.yearly_discount)
    TextView yearlyDiscount;
    /**
     * Label appended to the analytics event names after a purchase. The purchase button sets it to
     * match the chosen plan, and PurchaseResultHandler reads it. The default equals the yearly
     * label.
     */
    private String unlockText = "解锁年订阅";

    /**
     * Gates both store queries in loadPrices; when false, loadPrices sets no price text at all.
     */
    private boolean shouldLoadPrices = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_purchase);
        // Binding must come before initViews, because every setup step touches bound views.
        ButterKnife.bind(this);
        initViews();
        // Sent each time onCreate runs, which includes re-creation after a configuration change.
        Analytics.sendEventWithVersion("内购_进入", "1.1");
    }

    /**
     * Builds the subscription notice with a tappable, tinted span that opens feedback, and colours
     * the title. In the title, characters 0 to 4 are white, the character at index 5 is left
     * unstyled and the rest from index 6 are gold.
     */
    private void setupSubscriptionText() {
        String subscription = "Subscription automatically renews unless auto-renew is turned off at least 24 hours before the end of the current period." +
                "If a user cancels a subscription purchased on Google Play, the user will not receive a refund for the current billing period but will continue to receive their subscription content for the remainder of the current billing period." +
                " If the user who purchases a subscription with a free trial does not cancel the subscription after the trial period ends, the subscription fee will be automatically charged, and the payment will be deducted through Google Play." +
                " According to the rules of different platforms, VIP cannot be shared between iOS and Android.\nFor any additional questions, please click Feedback." +
                " Send us your question, we will read your feedback carefully and contact you as soon as possible.\n" +
                "";
        SpannableString spannableString = new SpannableString(subscription);
        // Characters 714..722 are the word "Feedback"
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Analytics.sendEventWithVersion("内购_反馈", "1.1");
                FeedbackManager.getInstance().openFeedback(PurchaseActivity.this);
            }
        }, 714, 722, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xff1bb3d7), 714, 722, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutSubscription.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // feedback link would do nothing.
        aboutSubscription.setMovementMethod(LinkMovementMethod.getInstance());
        aboutSubscriptionForLong.setVisibility(View.GONE);
        SpannableString purchaseTitle = new SpannableString("Efiko PRO");
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(0xffffffff);
        ForegroundColorSpan goldSpan = new ForegroundColorSpan(0xffffb701);
        purchaseTitle.setSpan(whiteSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        purchaseTitle.setSpan(goldSpan, 6, purchaseTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(purchaseTitle);
    }

    /**
     * The prepared listener is set before the path so that playback starts as soon as the player
     * is ready. Setting the path inside post defers it to a later pass of the UI thread's message
     * queue.
     */
    private void setupVideo() {
        purchaseVideo.setOnPreparedListener(mp -> {
            purchaseVideo.start();
        });
        purchaseVideo.post(() -> {
            purchaseVideo.setVideoAssetsPath("cover/" + "purchase" + ".mp4");
        });
    }

    private void initViews() {
        // The price queries start before the listeners are wired; their callbacks only write to
        // views that are already bound.
        loadPrices();
        setupSubscriptionText();
        setupCloseButton();
        setupPlanButtons();
        setupPurchaseButton();
        setupVideo();
        ConnectivityManager connectivityManager;
        NetworkRequest build = new NetworkRequest.Builder()
                .build();
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // The callback unregisters itself after the first loss, so the toast appears at most
            // once. Below API level M the branch is skipped, so no toast is shown and the callback
            // stays registered.
            connectivityManager.registerNetworkCallback(build, new NetworkLostCallback() {
                @Override
                public void onLost(Network network) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getBaseContext(), "Can't connect to the internet", Toast.LENGTH_SHORT).show();
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                }
            });
        }
        // Must follow setupPlanButtons. No icon is selected yet, so the early return does not
        // fire: yearly becomes selected and highlighted and the button reads the free-trial text.
        btnYearly.callOnClick();
    }

    private void setupCloseButton() {
        // The video is released before finish; onBackPressed follows the same order.
        btnClose.setOnClickListener((v) -> {
            purchaseVideo.release();
            finish();
        });
    }

    /**
     * The product is chosen from the icons' selected state. If neither yearly nor monthly is
     * selected, the one-time in-app product is bought. unlockText records the matching label for
     * the events PurchaseResultHandler sends.
     */
    private void setupPurchaseButton() {
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconYearly.isSelected()) {
                    BillingHelper.purchaseSubscription(PurchaseActivity.this,
                            "com.changpeng.instafilter.yearly",
                            new PurchaseResultHandler());
                    unlockText = "解锁年订阅";
                } else if (iconMonthly.isSelected()) {
                    BillingHelper.purchaseSubscription(PurchaseActivity.this,
                            "com.changpeng.instafilter.monthly",
                            new PurchaseResultHandler());
                    unlockText = "解锁月订阅";
                } else {
                    BillingHelper.purchaseInApp(PurchaseActivity.this,
                            "com.changpeng.instafilter.onetime",
                            new PurchaseResultHandler());
                    unlockText = "解锁永久订阅";
                }
            }
        });
    }

    /**
     * The three listeners keep a radio-style rule: exactly one icon is selected and only its row
     * has the highlight background. Tapping the row that is already selected returns early and
     * changes nothing. Only the yearly plan shows the free-trial label.
     */
    private void setupPlanButtons() {
        btnYearly.setOnClickListener((v) -> {
            if (iconYearly.isSelected()) return;
            iconYearly.setSelected(true);
            iconMonthly.setSelected(false);
            iconForever.setSelected(false);
            btnYearly.setBackgroundResource(R.drawable.shape_purchase_bg);
            btnMonthly.setBackground(null);
            btnForever.setBackground(null);
            tvContinue.setText("Get 7-Day Free Trial");
        });
        btnMonthly.setOnClickListener((v) -> {
            if (iconMonthly.isSelected()) return;
            iconMonthly.setSelected(true);
            iconYearly.setSelected(false);
            iconForever.setSelected(false);
            btnMonthly.setBackgroundResource(R.drawable.shape_purchase_bg);
            btnYearly.setBackground(null);
            btnForever.setBackground(null);
            tvContinue.setText("Continue");
        });
        btnForever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconForever.isSelected()) return;
                iconForever.setSelected(true);
                iconMonthly.setSelected(false);
                iconYearly.setSelected(false);
                btnForever.setBackgroundResource(R.drawable.shape_purchase_bg);
                btnYearly.setBackground(null);
                btnMonthly.setBackground(null);
                tvContinue.setText("Continue");
            }
        });
    }

    /**
     * Runs two queries: the yearly and monthly products as "subs", then the one-time product as
     * "inapp". The same list is cleared and refilled for the second query after the first call is
     * made.
     */
    private void loadPrices() {
        List<String> subscriptions = new ArrayList<>();
        subscriptions.add("com.changpeng.instafilter.yearly");
        subscriptions.add("com.changpeng.instafilter.monthly");
        if (shouldLoadPrices) {
            BillingHelper.querySkuDetails((BillingResult billingResult, List<SkuDetails> skuDetailsList) -> {
                // When the response code is nonzero, the cached static texts are shown. The method
                // does not return here, so a null or short list also leads to the toast below.
                if (billingResult.getResponseCode() != 0) {
                    yearlyPrice.setText(yearlyPriceText);
                    monthlyPrice.setText(monthlyPriceText);
                    yearlyDiscount.setText("7-Day Trial then " + yearlyPriceText + "/year");
                }
                // The order of the two results is not assumed. If the first entry is the monthly
                // SKU, the entries are swapped before the prices are assigned.
                if (skuDetailsList != null && skuDetailsList.size() == 2) {

                    if (TextUtils.equals(skuDetailsList.get(0).getSku(), "com.changpeng.instafilter.monthly")) {
                        // Example: a result of [monthly at US$2.99, yearly at US$11.99] matches
                        // the first branch, so yearlyPriceText takes get(1) and becomes US$11.99.
                        yearlyPriceText = skuDetailsList.get(1).getPrice();
                        monthlyPriceText = skuDetailsList.get(0).getPrice();
                    } else {
                        yearlyPriceText = skuDetailsList.get(0).getPrice();
                        monthlyPriceText = skuDetailsList.get(1).getPrice();
                    }
                    // Builds the trial line from the fetched price, for example "7-Day Trial then
                    // US$11.99/year".
                    yearlyDiscount.setText("7-Day Trial then " + yearlyPriceText + "/year");
                    yearlyPrice.setText(yearlyPriceText);
                    monthlyPrice.setText(monthlyPriceText);
                } else {
                    // Reached for a null list or any size other than two, even after the fallback
                    // texts were set above. Inside the lambda, this is the activity, which serves
                    // as the toast's context.
                    Toast.makeText(this, "Can't connect Google service", Toast.LENGTH_LONG).show();
                }
            }, subscriptions, "subs");
            subscriptions.clear();
            subscriptions.add("com.changpeng.instafilter.onetime");
            BillingHelper.querySkuDetails(new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Unlike the subscription callback, this one returns after restoring the
                    // fallback text. A list whose size is not one leaves the one-time price
                    // unchanged and shows no toast.
                    if (billingResult.getResponseCode() != 0) {
                        foreverPrice.setText(foreverPriceText);
                        return;
                    }
                    if (list != null && list.size() == 1) {
                        foreverPriceText = list.get(0).getPrice();
                        foreverPrice.setText(foreverPriceText);
                    }
                }
            }, subscriptions, "inapp");
        }
    }

    /**
     * Does the same as the close button and does not call super, so the activity is closed only
     * through finish.
     */
    @Override
    public void onBackPressed() {
        purchaseVideo.release();
        finish();
    }

    /**
     * Receives the billing result. On failure nothing happens. On success it sends the analytics
     * events and then shows one dialog, chosen by the SaveNoWM extra.
     */
    private class PurchaseResultHandler implements BillingHelper.BillingCallback {
        @Override
        public void onPurchaseResult(boolean success, String purchaseToken) {
            if (success) {
                // True sends the user to EditActivity through the watermark dialog. False shows
                // the success dialog, which returns RESULT_OK to the caller.
                boolean saveNoWM = getIntent().getBooleanExtra("SaveNoWM", false);

                List<String> tagList = getIntent().getStringArrayListExtra("tag");
                if (tagList != null) {
                    for (String s : tagList) {
                        if (!TextUtils.isEmpty(s)) {
                            // Empty or null tags are skipped. Tags with the prefix get a fixed
                            // suffix, and the others get the plan label, for example tag "home"
                            // after a monthly purchase sends "home_" followed by the monthly
                            // label.
                            if (s.startsWith("efikoa")) {
                                Analytics.sendEvent(s + "&内购解锁");
                            } else {
                                Analytics.sendEvent(s + "_" + unlockText);
                            }
                        }
                    }
                }

                String enter = getIntent().getStringExtra("enter");
                if (enter != null) {
                    Analytics.sendEventWithVersion(enter + "_" + unlockText, "1.1");
                }
                Analytics.sendEventWithVersion("内购_" + unlockText, "1.1");


                if (saveNoWM) {
                    NoWatermarkDialogBuilder dialogBuilder = new NoWatermarkDialogBuilder(PurchaseActivity.this);
                    dialogBuilder.setConfirmListener((dialog, which) -> {
                        dialog.dismiss();
                        // Starts the editor as a new activity and then finishes this one; this
                        // path sets no result.
                        Intent it = new Intent(PurchaseActivity.this, EditActivity.class);
                        startActivity(it);
                        finish();
                    });
                    // A dialog cannot be shown once the activity is finishing or destroyed, since
                    // its window would have no live activity and showing it can throw.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    dialogBuilder.build().show();
                } else {
                    String startItem = getIntent().getStringExtra("startItem");
                    PurchaseSuccessDialogBuilder builder = new PurchaseSuccessDialogBuilder(PurchaseActivity.this);
                    // An absent or empty startItem gives the general welcome text; any other value
                    // gives the message about the unlocked items.
                    if (TextUtils.isEmpty(startItem)) {
                        builder.setButtonText("Start My PRO Editing");
                        builder.setMessage("You are now a distinguished Efiko PRO user. \n Enjoy your editing time!");
                    } else {
                        builder.setButtonText("I got it");
                        builder.setMessage("You can use all the Filters, Effects, Frames and Adjust items now!");
                    }
                    builder.setConfirmListener((dialog, which) -> {
                        // RESULT_OK is set before finish so the caller's activity result reports
                        // success; only this branch sets a result.
                        setResult(RESULT_OK);
                        dialog.dismiss();
                        finish();
                    });
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    builder.build().show();
                }
            }
        }
    }
}
