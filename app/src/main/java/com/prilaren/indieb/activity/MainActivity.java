/*
 * Builds the launcher screen once, in onCreate: after binding the views it asks ConfigManager to
 * show feedback, loads the resource summaries and inflates one card per summary into the
 * container, in list order. Each card keeps its list index, which ResourceActivity receives as
 * "loc". onStart hides the pro offers whenever BillingHelper reports pro access, and one click
 * handler sends the bound buttons to settings, the purchase flow or the album picker.
 */
package com.prilaren.indieb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.album.builder.AlbumBuilder;
import app.album.model.MediaType;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.cache.EffectResourceManager;
import com.prilaren.indieb.cache.ResConfigManager;
import com.prilaren.indieb.resource.ResSummary;
import com.prilaren.indieb.view.EfikoScrollView;
import com.prilaren.indieb.view.ResVideoPlayer;

import java.util.List;

/**
 * The launcher screen: settings, pro and import buttons over a scrolling list of resource cards.
 */
public class MainActivity extends AppCompatActivity {

    @BindView(R.id.btn_setting)
    ImageView btnSetting;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.btn_pro)
    ImageView btnPro;

    @BindView(R.id.btn_import)
    ImageView btnImport;

    @BindView(R.id.banner_pro)
    TextView bannerPro;

    @BindView(R.id.container)
    LinearLayout container;

    @BindView(R.id.scroll_view)
    EfikoScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, since the bound fields are looked up in the inflated layout
        // and would stay null before it.
        ButterKnife.bind(this);
        ConfigManager.getInstance().showFeedback(this);
        // Loaded here, before the cards are built, not by ResConfigManager's background preload.
        List<ResSummary> summaries = ResConfigManager.loadResSummaries();
        // A null list and an empty list both leave the screen with no cards.
        if (summaries != null) {
            for (int i = 0; i < summaries.size(); i++) {
                // The index is the card's place in the list, so the third summary opens with loc
                // 2.
                addResourceCard(summaries.get(i), i);
            }
        }
    }

    /**
     * A card with the summary's cover and texts; a tap opens the resource screen at that summary.
     */
    private void addResourceCard(ResSummary summary, int loc) {
        // Inflated with the container as parent for its layout params but not attached; addView at
        // the end attaches it.
        View card = LayoutInflater.from(this).inflate(R.layout.item_summary_video, container, false);
        ResVideoPlayer player = card.findViewById(R.id.video_view);
        // The cover name is the video name with ".mp4" replaced by ".jpg", so "a.mp4" becomes
        // "a.jpg"; a name without ".mp4" passes unchanged.
        player.setHomepage(EffectResourceManager.getInstance().getCoverUrl(summary.video.replace(".mp4", ".jpg")));
        ((TextView) card.findViewById(R.id.main_title)).setText(summary.mainText);
        ((TextView) card.findViewById(R.id.sub_title)).setText(summary.subText);
        ((TextView) card.findViewById(R.id.description)).setText(summary.firstdsp);
        card.setOnClickListener(v -> {
            Intent intent = new Intent(this, ResourceActivity.class);
            intent.putExtra("loc", loc);
            startActivity(intent);
        });
        container.addView(card);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A user who has become pro, here or elsewhere, is offered nothing more.
        if (BillingHelper.isVip()) {
            btnPro.setVisibility(View.GONE);
            bannerPro.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_setting, R.id.title, R.id.btn_pro, R.id.btn_import, R.id.banner_pro})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;

            case R.id.btn_pro:
            case R.id.banner_pro:
                // The pro button and the banner share one entry name and pass an empty tag list.
                BillingHelper.startPurchase(this, "内购_首页_进入", new ArrayList<>());
                break;

            case R.id.btn_import:
                // Opens the album picker for images and videos with the camera on; AlbumActivity
                // carries the pick on to the edit screen.
                AlbumBuilder
                        .create()
                        .setCameraEnabled(true)
                        .setVideoEnabled(true)
                        .setMediaType(MediaType.IMAGE_AND_VIDEO)
                        .start(this, AlbumActivity.class);
                break;
        }
    }
}
