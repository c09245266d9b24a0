/*
 * Shows the paid-plan screen: onCreate binds views, then setupPurchaseUi fills in prices, wires
 * the plan, purchase, review and close buttons, and watches for network loss. Prices come from two
 * BillingHelper queries, one for subscriptions and one for the one-time item, with the static
 * price strings as fallbacks. The selected state of the three plan icons is the only record of the
 * chosen plan. The purchase button reads it to pick a SKU and sets purchaseLabel, which
 * PurchaseResultHandler uses for analytics before showing a success dialog. The review button
 * grants a trial and sets showSuccessOnResume, which onStart turns into a dialog that ends the
 * activity with RESULT_OK.
 */
package com.prilaren.indieb.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.c.NoWatermarkDialogBuilder;
import com.prilaren.indieb.c.ProTrialDialog;
import com.prilaren.indieb.c.PurchaseSuccessDialogBuilder;
import com.prilaren.indieb.edit.EditActivity;
import com.prilaren.indieb.network.NetworkLostCallback;
import com.prilaren.indieb.util.DisplayUtils;

import lib.common.analytics.Analytics;
import lib.common.rate.AppRater;

import java.util.ArrayList;
import java.util.List;

public class ProTrialActivity extends AppCompatActivity {

    /**
     * Filled by ProTrialActivity_ViewBinding when ButterKnife.bind runs in onCreate; every field
     * is null before that.
     */
    @BindView(R.id.purchase_image)
    ImageView purchaseImage;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btn_review)
    TextView btnReview;
    @BindView(R.id.icon_yearly)
    ImageView iconYearly;
    @BindView(R.id.yearly)
    TextView yearly;
    @BindView(R.id.yearly_price)
    TextView yearlyPrice;
    @BindView(R.id.yearly_discount)
    TextView yearlyDiscount;
    @BindView(R.id.discount_tip)
    TextView discountTip;
    @BindView(R.id.btn_yearly)
    RelativeLayout btnYearly;
    @BindView(R.id.icon_monthly)
    ImageView iconMonthly;
    @BindView(R.id.monthly)
    TextView monthly;
    @BindView(R.id.monthly_price)
    TextView monthlyPrice;
    @BindView(R.id.btn_monthly)
    RelativeLayout btnMonthly;
    /**
     * Bound from the icon_f id; its selected state marks the one-time plan.
     */
    @BindView(R.id.icon_f)
    ImageView iconForever;
    @BindView(R.id.forever)
    TextView forever;
    @BindView(R.id.forever_price)
    TextView foreverPrice;
    @BindView(R.id.forever_discount)
    TextView foreverDiscount;
    /**
     * Image laid over foreverDiscount; updateDeleteLineWidth sets its width to match that text.
     */
    @BindView(R.id.delete_line)
    ImageView deleteLine;
    @BindView(R.id.btn_forever)
    RelativeLayout btnForever;
    @BindView(R.id.tv_continue)
    TextView tvContinue;
    @BindView(R.id.btn_purchase)
    RelativeLayout btnPurchase;
    @BindView(R.id.about_subscription)
    TextView aboutSubscription;
    @BindView(R.id.btn_close)
    ImageView btnClose;
    @BindView(R.id.about_subscription_long)
    TextView aboutSubscriptionLong;

    /**
     * Analytics suffix for the chosen plan. It is reassigned on each purchase click and read by
     * PurchaseResultHandler, and it starts as the yearly label to match the default selection.
     */
    private String purchaseLabel = "解锁年订阅";

    /**
     * loadProductPrices queries billing only while this is true.
     */
    private boolean shouldLoadProducts = true;
    /**
     * Set by the review button and consumed in onStart, so the trial dialog appears once the
     * activity becomes visible again.
     */
    private boolean showSuccessOnResume = false;
    /**
     * Static, so a price fetched by one instance is also shown by later instances when a query
     * fails; until a query succeeds these initial values are the fallbacks.
     */
    private static String yearlyPriceText = "US$7.99";
    private static String monthlyPriceText = "US$2.99";
    private static String foreverPriceText = "US$14.99";

    private void updateDeleteLineWidth(){
        // Posted so it runs after layout, when foreverDiscount has been measured for its new text;
        // reading getWidth straight away in a price callback could return the old width or 0.
        foreverDiscount.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteLine.getLayoutParams();
                params.width = foreverDiscount.getWidth();
                deleteLine.setLayoutParams(params);
            }
        });
    }

    private void setupAboutSubscription() {

        String aboutSubText = "If a user cancels a subscription on Google Play, the user will not receive a refund for the current billing period but will continue to receive your subscription content for the remainder of the current billing period. The user’s cancellation goes into effect after the current billing period has passed.\n" +
                "For any additional questions, please click Feedback. Send us your question, we will read your feedback carefully and contact you as soon as possible.\n";

        SpannableString feedBack = new SpannableString(aboutSubText);
        // The span offsets are fixed character positions in aboutSubText, so editing the text
        // before or inside that range moves the link and colour onto other characters. Offsets
        // past the end of the text would make setSpan throw.
        feedBack.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Analytics.logEvent("内购_反馈","1.1");
                FeedbackManager.getInstance().openFeedback(ProTrialActivity.this);
            }
        }, 348, 356, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = 0xFF1BB3D7;
        feedBack.setSpan(new ForegroundColorSpan(color), 348, 356, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A screen taller than twice its width uses the long text view, for example 1080x2400
        // (2160 < 2400); 1080x1920 (2160 >= 1920) uses the short one. Whichever view is unused is
        // hidden.
        if (DisplayUtils.getScreenWidth() * 2 < DisplayUtils.getScreenHeight()) {
            aboutSubscriptionLong.setText(feedBack);
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            aboutSubscriptionLong.setMovementMethod(LinkMovementMethod.getInstance());
            aboutSubscription.setVisibility(View.GONE);
        } else {
            aboutSubscription.setText(feedBack);
            aboutSubscription.setMovementMethod(LinkMovementMethod.getInstance());
            aboutSubscriptionLong.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_trial);
        // Binding must come before setupPurchaseUi, which uses the bound views right away.
        ButterKnife.bind(this);

        // setup UI
        setupPurchaseUi();

        Analytics.logEvent("内购_进入", "1.1");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The flag is cleared only when the dialog is actually shown, so a finishing activity
        // leaves it set.
        if (this.showSuccessOnResume) {
            ProTrialDialog.Builder builder = new ProTrialDialog.Builder(this);

            // Confirming the trial dialog reports RESULT_OK to the caller and closes the screen.
            builder.setStartListener((dialog, which) -> {
                setResult(RESULT_OK);
                dialog.dismiss();
                finish();
            });

            if (!this.isDestroyed() && !this.isFinishing()) {
                builder.build().show();
                this.showSuccessOnResume = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives the default canceled result.
        finish();
    }

    // Setup the UI.

    private void setupPurchaseUi() {
        // Yearly is the default plan.
        this.iconYearly.setSelected(true);
        this.foreverDiscount.getPaint().setColor(Color.RED);
        this.loadProductPrices();
        this.setupAboutSubscription();
        this.setupCloseButton();
        this.setupPlanSelectors();
        this.setupPurchaseButton();
        this.setupReviewButton();

        NetworkRequest request = new NetworkRequest.Builder().build();
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager!=null) {
            connectivityManager.registerNetworkCallback(request, new NetworkLostCallback(){
                @Override
                public void onLost(Network network) {
                    // The toast and the unregister happen only on API 23 and above. There the
                    // callback removes itself after the first loss, so each registration shows at
                    // most one toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getBaseContext(), "Can't connect to the internet", Toast.LENGTH_SHORT).show();
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                }
            });
        }
    }

    private void setupCloseButton() {
        this.btnClose.setOnClickListener(v -> finish());
    }

    private void setupPurchaseButton() {
        this.btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plan is read from the icons' selected state at click time. The else branch
                // covers the one-time item and also any state where no icon is selected.
                if (iconYearly.isSelected()) {
                    // purchase year
                    BillingHelper.purchaseSubscription(ProTrialActivity.this, "com.changpeng.instafilter.yearly", new PurchaseResultHandler());
                    // Assigned after the purchase call; PurchaseResultHandler reads the field when
                    // the result arrives.
                    purchaseLabel = "解锁年订阅";
                } else if (iconMonthly.isSelected()) {
                    // purchase month
                    BillingHelper.purchaseSubscription(ProTrialActivity.this, "com.changpeng.instafilter.monthly", new PurchaseResultHandler());
                    purchaseLabel = "解锁月订阅";
                } else {
                    // purchase forever
                    BillingHelper.purchaseInApp(ProTrialActivity.this, "com.changpeng.instafilter.onetime", new PurchaseResultHandler());
                    purchaseLabel = "解锁永久订阅";
                }
            }
        });
        iconYearly.setSelected(true);
    }

    private void setupReviewButton() {
        this.btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("设置_点击评星","1.0");
                try {
                    Analytics.logEvent("普通评星_ratenow","1.0");
                    // A failure to open the store page is only printed, so the trial below is
                    // granted either way.
                    AppRater appRater = new AppRater(getApplicationContext());
                    appRater.openMarketPage(getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Because showSuccessOnResume is set here, onStart shows the trial dialog the next
                // time the activity starts.
                BillingHelper.grantFreeTrial(7);
                showSuccessOnResume = true;
            }
        });
    }

    private void setupPlanSelectors() {
        this.btnYearly.setOnClickListener(v -> {
            // Reselecting the current plan is ignored. Otherwise exactly one icon is left
            // selected, and only its row gets the highlighted background.
            if (iconYearly.isSelected()) {
                return;
            }

            iconYearly.setSelected(true);
            iconMonthly.setSelected(false);
            iconForever.setSelected(false);
            btnYearly.setBackgroundResource(R.drawable.shape_purchase_bg);
            btnMonthly.setBackground(null);
            btnForever.setBackground(null);

        });
        this.btnMonthly.setOnClickListener(v -> {
            if (iconMonthly.isSelected()) {
                return;
            }
            iconMonthly.setSelected(true);
            iconYearly.setSelected(false);
            iconForever.setSelected(false);
            btnMonthly.setBackgroundResource(R.drawable.shape_purchase_bg);
            btnYearly.setBackground(null);
            btnForever.setBackground(null);
        });
        // Same exclusive selection as the two lambdas above, written as an anonymous class.
        this.btnForever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if (iconForever.isSelected()) {
                    return;
                }
                iconForever.setSelected(true);
                iconMonthly.setSelected(false);
                iconYearly.setSelected(false);
                btnForever.setBackgroundResource(R.drawable.shape_purchase_bg);
                btnYearly.setBackground(null);
                btnMonthly.setBackground(null);
            }
        });
    }

    private void loadProductPrices() {
        // Only the two subscription SKUs go into the first query; the list is then reused for the
        // one-time item.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("com.changpeng.instafilter.yearly");
        skuList.add("com.changpeng.instafilter.monthly");

        if (this.shouldLoadProducts) {
            BillingHelper.querySkuDetails((billingResult, skuDetailsList) -> {
                // A nonzero response code (not OK) shows the stored fallback prices. Execution
                // continues, so the list check below still runs.
                if (billingResult.getResponseCode() != 0) {
                    yearlyPrice.setText(yearlyPriceText);
                    monthlyPrice.setText(monthlyPriceText);
                }

                // Exactly two results are expected. Any other count shows a toast and leaves the
                // price views as they were, apart from the fallback set just above.
                if (skuDetailsList == null || skuDetailsList.size() != 2) {
                    Toast.makeText(this, "Can't connect Google service", Toast.LENGTH_LONG).show();
                } else {

                    long yearSkuDetailsPrice;

                    // The code does not rely on result order: if the first entry is the monthly
                    // SKU, the yearly data comes from index 1; otherwise index 0 is treated as
                    // yearly.
                    if (TextUtils.equals(skuDetailsList.get(0).getSku(), "com.changpeng.instafilter.monthly")) {
                        yearlyPriceText = skuDetailsList.get(1).getPrice();
                        monthlyPriceText = skuDetailsList.get(0).getPrice();
                        yearSkuDetailsPrice = skuDetailsList.get(1).getPriceAmountMicros();
                    } else {
                        yearlyPriceText = skuDetailsList.get(0).getPrice();
                        monthlyPriceText = skuDetailsList.get(1).getPrice();
                        yearSkuDetailsPrice = skuDetailsList.get(0).getPriceAmountMicros();
                    }


                    // Converts micros to units, then to a per-month figure: 7990000 micros gives
                    // 7.99, and 7.99 / 12 formats as 0.67. String.format uses the default locale,
                    // so the decimal separator may be a comma.
                    float price = yearSkuDetailsPrice * 1.0f / 1E6f;
                    String expensiveString = "";
                    try {
                        expensiveString = String.format("%.2f", price / 12f);
                    } catch (Exception ignored) {
                    }

                    // The currency prefix is everything before the first digit or dot. For US$7.99
                    // the loop records U, S and $, stops at 7, and the prefix is US$. If the text
                    // starts with a digit, the prefix stays a single space. The loop never
                    // examines the last character.
                    String dollar = " ";
                    int indexOfNumRightBound = -1;
                    int index = 0;
                    while (index < yearlyPriceText.length() - 1) {
                        if (yearlyPriceText.charAt(index) >= '0' && yearlyPriceText.charAt(index) <= '9' || yearlyPriceText.charAt(index) == '.')
                            break;
                        indexOfNumRightBound = index;
                        index += 1;
                    }
                    if (indexOfNumRightBound >= 0)
                        dollar = yearlyPriceText.substring(0, indexOfNumRightBound + 1);

                    // For example, a yearly price of US$7.99 gives US$0.67 per month.
                    yearlyDiscount.setText(dollar + expensiveString + " per month");


                    yearlyPrice.setText(yearlyPriceText);
                    monthlyPrice.setText(monthlyPriceText);
                }
            }, skuList, "subs");

            // The second query asks for the one-time item with the inapp type.
            skuList.clear();
            skuList.add("com.changpeng.instafilter.onetime");
            BillingHelper.querySkuDetails(new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // On error, the fallback one-time price is shown and the strike line resized.
                    // A wrong result count returns without touching the views.
                    if (billingResult.getResponseCode() != 0) {
                        foreverPrice.setText(foreverPriceText);
                        updateDeleteLineWidth();
                        return;
                    }

                    if (skuDetailsList == null || skuDetailsList.size() != 1) {
                        return;
                    }

                    foreverPriceText = skuDetailsList.get(0).getPrice();
                    foreverPrice.setText(foreverPriceText);

                    // Same currency-prefix scan as for the yearly price.
                    String dollar = " ";
                    int indexOfNumRightBound = -1;
                    int index = 0;
                    while (index < foreverPriceText.length() - 1) {
                        if (foreverPriceText.charAt(index) >= '0' && foreverPriceText.charAt(index) <= '9' || foreverPriceText.charAt(index) == '.')
                            break;
                        indexOfNumRightBound = index;
                        index += 1;
                    }

                    float p = skuDetailsList.get(0).getPriceAmountMicros() * 1.0f / 1E6f;
                    // The crossed-out price scales the fetched price by 34.99 / 14.99. A price of
                    // 14.99 shows 34.99, and 9.99 shows 23.32 (9.99 / 14.99 * 34.99 ≈ 23.318).
                    float overPrice = p / 14.99f * 34.99f;
                    String overPriceText = "";
                    try {
                        overPriceText = String.format("%.2f", overPrice);
                    } catch (Exception ignored) {
                    }

                    if (indexOfNumRightBound >= 0)
                        dollar = foreverPriceText.substring(0, indexOfNumRightBound + 1);

                    foreverDiscount.setText(dollar + overPriceText);
                    // Resized after setText, so the strike line matches the width of the new text.
                    updateDeleteLineWidth();

                }
            }, skuList, "inapp");
        }
    }

    /**
     * Receives purchase outcomes. A false result does nothing, so the screen stays open for
     * another try.
     */
    private class PurchaseResultHandler implements BillingHelper.BillingCallback {

        @Override
        public void onPurchaseResult(boolean result, String msg) {
            if (result) {

                // Launch extras decide what follows: SaveNoWM picks the watermark dialog, tag and
                // enter only add analytics events, and startItem picks the success wording.
                boolean saveNoWM = getIntent().getBooleanExtra("SaveNoWM", false);

                List<String> tags = getIntent().getStringArrayListExtra("tag");
                if (tags != null) {
                    for (String t : tags) {
                        if (TextUtils.isEmpty(t)) {
                            continue;
                        }
                        // Tags with this prefix join the label with & instead of _; null or empty
                        // tags are skipped.
                        if (t.startsWith("efikoa")) {
                            Analytics.logRawEvent(t + "&" + purchaseLabel);
                        } else {
                            Analytics.logRawEvent(t + "_" + purchaseLabel);
                        }
                    }
                }

                String start = getIntent().getStringExtra("enter");
                if (start != null) {
                    Analytics.logEvent(start + "_" + purchaseLabel, "1.1");
                }

                Analytics.logEvent("内购_" + purchaseLabel, "1.1");

                // This path starts EditActivity and finishes without setResult, while the other
                // path returns RESULT_OK.
                if (saveNoWM) {
                    NoWatermarkDialogBuilder noWatermarkBuilder = new NoWatermarkDialogBuilder(ProTrialActivity.this);

                    noWatermarkBuilder.setConfirmListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(ProTrialActivity.this, EditActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // Showing a dialog for a finishing or destroyed activity can throw, so in that
                    // case the dialog is skipped.
                    if (!isFinishing() && !isDestroyed())
                        noWatermarkBuilder.build().show();
                } else {
                    String startItem = getIntent().getStringExtra("startItem");
                    PurchaseSuccessDialogBuilder builder = new PurchaseSuccessDialogBuilder(ProTrialActivity.this);

                    // With no startItem the general PRO message is shown; any non-empty value
                    // switches to the wording about unlocked items.
                    if (TextUtils.isEmpty(startItem)) {
                        builder.setButtonText("Start My PRO Editing");
                        builder.setMessage("You are now a distinguished Efiko PRO user. \n Enjoy your editing time!");
                    } else {
                        builder.setButtonText("I got it");
                        builder.setMessage("You can use all the Adjust items, Filters and Effects!");
                    }

                    builder.setConfirmListener((dialog, which) -> {
                        setResult(RESULT_OK);
                        dialog.dismiss();
                        finish();
                    });
                    if (!isDestroyed() && !isFinishing()) {
                        builder.build().show();
                    }
                }
            }
        }
    }

}
