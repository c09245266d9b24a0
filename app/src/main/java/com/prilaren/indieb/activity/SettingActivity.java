/*
 * Runs the settings page: after ButterKnife binding, refreshWaterMarkState sets the watermark
 * switch and the purchase-related rows from BillingHelper. One click handler turns taps into
 * analytics events plus the purchase flow, the subscription page, rating, feedback or sharing.
 * Both purchase entry points use request code 85, so their return goes through onActivityResult
 * back into refreshWaterMarkState. A touch listener on the root view closes the page on a long
 * rightward drag, and onStart and onStop bracket the page for PageTracker.
 */
package com.prilaren.indieb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.changpeng.instafilter.R;
import com.prilaren.ad.admob.banner.BannerAdActivity;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.util.ViewAnimator;
import lib.common.analytics.Analytics;
import lib.common.rate.AppRater;
import lib.common.share.ShareHelper;
import lib.common.tracker.PageTracker;

public class SettingActivity extends BannerAdActivity {

    @BindView(R.id.root_view)
    ConstraintLayout rootView;

    @BindView(R.id.btn_back)
    ImageView btnBack;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.btn_pro)
    TextView btnPro;

    @BindView(R.id.btn_about_sub)
    TextView btnAboutSub;

    @BindView(R.id.turn_water_mark)
    FrameLayout turnWaterMark;

    @BindView(R.id.water_mark)
    LinearLayout waterMark;

    @BindView(R.id.split_line)
    TextView splitLine;

    @BindView(R.id.btn_rate)
    TextView btnRate;

    @BindView(R.id.btn_feedback)
    TextView btnFeedback;

    @BindView(R.id.btn_share)
    TextView btnShare;

    @BindView(R.id.banner)
    RelativeLayout banner;


    @BindView(R.id.water_text)
    TextView waterState;

    @BindView(R.id.icon_circle)
    ImageView iconWaterMark;

    @BindView(R.id.version_info)
    TextView versionInfo;


    // Closes the page when the finger moves right by more than half the screen width.
    private View.OnTouchListener swipeBackListener = new View.OnTouchListener() {
        // X of the ACTION_DOWN in the root view's coordinates; each later move is measured against
        // it.
        float downX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!view.isEnabled()) {
                return false;
            }

            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    // Consuming the down event is what keeps the following MOVE events coming to
                    // this listener; returning false here would mean the swipe is never seen.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // With a screen width of 1080 the limit is 540: a drag that starts at x=100
                    // closes the page once it passes x=640, and a leftward drag makes the
                    // difference negative, so it never does.
                    if (event.getX() - downX > DisplayUtils.getScreenWidth() / 2f) {
                        finish();
                        overridePendingTransition(0, R.anim.right_slide_out);
                        return true;
                    }
                    break;
            }
            return false;
        }
    };


    @OnClick({R.id.btn_back, R.id.title, R.id.btn_pro, R.id.btn_about_sub, R.id.turn_water_mark,
            R.id.water_mark, R.id.split_line, R.id.btn_rate, R.id.btn_feedback, R.id.btn_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.title:
                break;

            case R.id.btn_pro:
                Analytics.sendEvent("设置_点击内购", "1.1");
                Analytics.sendEvent("内购_设置页选项_进入", "1.1");
                // The 85 passed here is the request code onActivityResult checks, so the watermark
                // state is refreshed when the purchase screen returns.
                BillingHelper.startPurchase(this, "内购_设置页选项_进入", "", 85);
                break;

            case R.id.btn_about_sub:
                Analytics.sendEvent("设置_点击订阅说明", "1.1");
                startActivity(new Intent(this, SubscriptionActivity.class));
                break;

            case R.id.turn_water_mark:
                // The switch is selected only while it shows ON, which refreshWaterMarkState sets
                // for non-purchasers. Once resetWaterMarkState has cleared it, further taps return
                // here until a refresh selects it again, so rapid taps start one purchase.
                if (!turnWaterMark.isSelected()) return;
                Analytics.sendEvent("设置_点击水印", "1.1");
                Analytics.sendEvent("内购_设置页水印_进入", "1.1");
                resetWaterMarkState();

                // Open the purchase page once the switch animation has played.
                ThreadManager.getInstance().postToMainDelayed(() -> {
                    // The activity may have been finished within the 500 ms, for example by the
                    // swipe or the back button, so the purchase is only started on a live
                    // activity.
                    if (!isDestroyed() && !isFinishing()) {
                        BillingHelper.startPurchase(this, "内购_设置页水印_进入", "", 85);
                    }
                }, 500L);
                break;

            case R.id.water_mark:
                break;

            case R.id.split_line:
                break;

            case R.id.btn_rate:
                Analytics.sendEvent("设置_点击评星", "1.0");
                try {
                    Analytics.sendEvent("普通评星_ratenow", "1.0");
                    new AppRater(this.getApplicationContext()).openMarketPage(getPackageName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_feedback:
                Analytics.sendEvent("设置_点击反馈", "1.0");
                FeedbackManager.getInstance().openFeedback(this);
                break;

            case R.id.btn_share:
                Analytics.sendEvent("设置_点击分享", "1.0");
                new ShareHelper(this).share();
                break;
        }
    }

    /**
     * Shows the switch as OFF: clears its selected state, offsets the label 22 dp to the right and
     * animates the knob icon from 0 to -26 dp with a duration argument of 300, shorter than the
     * 500 ms wait before the purchase page opens.
     */
    public void resetWaterMarkState() {
        turnWaterMark.setSelected(false);
        waterState.setText("OFF");
        waterState.setTranslationX(DisplayUtils.dpToPx(22.0f));

        ViewAnimator.animateTranslationX(iconWaterMark, 300, 0f, DisplayUtils.dpToPx(-26.0f), null, 0);
    }

    /**
     * A purchaser loses the watermark row, its split line and the banner ad, and loses the pro
     * button only when hasPurchasedAll is true, so a partial purchaser still sees it. A
     * non-purchaser gets the ON look with both translations back at 0, which undoes
     * resetWaterMarkState; a purchase flow that returns with nothing bought therefore puts the
     * switch back to ON.
     */
    public void refreshWaterMarkState() {
        if (BillingHelper.hasPurchased()) {
            if (BillingHelper.hasPurchasedAll()) {
                btnPro.setVisibility(View.GONE);
            }
            waterMark.setVisibility(View.GONE);
            // With the watermark row hidden, the rate button sits right below the subscription info.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnRate.getLayoutParams();
            layoutParams.topToBottom = R.id.btn_about_sub;
            btnRate.setLayoutParams(layoutParams);
            splitLine.setVisibility(View.GONE);
            setBannerAdEnabled(false);
        } else {
            turnWaterMark.setSelected(true);
            waterState.setText("ON");
            waterState.setTranslationX(0);
            iconWaterMark.setTranslationX(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 85) {
            refreshWaterMarkState();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Binding must come before anything below, since the listener, the version text and the
        // refresh all use bound fields.
        ButterKnife.bind(this);

        rootView.setOnTouchListener(swipeBackListener);
        versionInfo.setText("Efiko\nVersion 1.6.2");

        refreshWaterMarkState();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.sendEvent("设置_进入设置页面", "1.0");
        // Paired with onPageStop in onStop; the title view is passed as the page argument.
        PageTracker.onPageStart(title);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageTracker.onPageStop();
    }
}
