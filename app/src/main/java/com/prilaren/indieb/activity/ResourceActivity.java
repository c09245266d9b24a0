/*
 * Shows a scrolling showcase for one resource summary: a header with a summary video, then one
 * card per resource package or per effect. Each card has a looping preview and either a use button
 * that opens the album or a pro button that starts a purchase. initContent picks the summary from
 * the "loc" intent extra. More than one package name builds package cards; exactly one scans the
 * filter categories on a worker thread, starts downloads of missing effect files, then builds
 * effect cards on the main thread. The players list is filled in the same order as the container's
 * children, and the scroll listener relies on that to move one shared video view to the card at
 * the viewport centre. onStart and onStop pair the network watch with resuming and pausing both
 * video views.
 */
package com.prilaren.indieb.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.album.builder.AlbumBuilder;
import app.album.model.MediaType;
import lib.common.analytics.Analytics;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.Category;
import com.prilaren.indieb.bean.filter.Effect;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.cache.EffectResourceManager;
import com.prilaren.indieb.cache.ResConfigManager;
import com.prilaren.indieb.edit.view.FilterAndEffectPanel;
import com.prilaren.indieb.network.NetworkLostCallback;
import com.prilaren.indieb.resource.ResPackage;
import com.prilaren.indieb.resource.ResSummary;
import com.prilaren.indieb.util.AspectRatioTracker;
import com.prilaren.indieb.download.DownloadState;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.indieb.view.EfikoScrollView;
import com.prilaren.indieb.view.ResVideoPlayer;
import com.prilaren.indieb.view.SilentVideoView;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.prilaren.indieb.MyApplication;

/**
 * Holds the header and card players, the two shared video views and the package names for the
 * lifetime of one showcase.
 */
public class ResourceActivity extends AppCompatActivity {

    @BindView(R.id.touch_view)
    TextView touchView;
    @BindView(R.id.btn_close)
    ImageView btnClose;
    @BindView(R.id.btn_join_pro)
    TextView btnJoinPro;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.scroll_view)
    EfikoScrollView scrollView;

    /**
     * A single video view that is detached and reattached between card players, so at most one
     * card plays its preview at a time.
     */
    private SilentVideoView silentVideoView;
    /**
     * Used only by the header player; the scroll listener starts at child 1, so this view never
     * moves.
     */
    private SilentVideoView summaryVideoView;
    /**
     * The card player that currently holds silentVideoView; it stays null until the cards are
     * built, and then only if at least one card exists.
     */
    private ResVideoPlayer currentPlayer;
    /**
     * Index-aligned with the container's children: index 0 is the header player and index i is the
     * player of child i.
     */
    private List<ResVideoPlayer> players = new ArrayList<>();

    /**
     * Set in initContent from the summary's package list; it stays null when initContent finishes
     * early, which is why onStart and the close button check it.
     */
    private List<String> packageNames;

    /**
     * position is the card's child index, so positions start at 1. It is used in the event names
     * and passed to the album as the position.
     */
    private void loadEffectCard(CardView card, Effect effect, int position) {
        TextView btnUse = card.findViewById(R.id.btn_use);
        TextView btnJoinPro = card.findViewById(R.id.btn_pro);
        TextView mainText = card.findViewById(R.id.main_text);
        ResVideoPlayer videoPlayer = card.findViewById(R.id.res_video_player);
        // Appending here, in the same order the cards are inflated, keeps players.get(i) matched
        // to container child i.
        players.add(videoPlayer);

        // Unlocked effects show the use button; the rest show the pro button. onStart later turns
        // every card into a use card for VIP users via resetProButtons.
        if (effect.isUnLocked()) {
            btnJoinPro.setVisibility(View.GONE);
            btnUse.setVisibility(View.VISIBLE);
        } else {
            btnJoinPro.setVisibility(View.VISIBLE);
            btnUse.setVisibility(View.GONE);
        }

        mainText.setText(effect.tag + " " + effect.displayName);
        videoPlayer.setVideo(effect.showVideo);
        videoPlayer.setHomepage("file:///android_asset/cover/" + effect.showVideo.replace(".mp4", ".jpg"));
        btnUse.setOnClickListener((v) -> {
            // The event name repeats the tag and then appends the position, e.g. tag "X" at
            // position 2 gives "..._X_X2_...".
            Analytics.sendEvent("资源展示_" + effect.tag + "_" + effect.tag + position + "_点击", "1.0");
            // Clears the panel's static selection to -1 before the album opens.
            FilterAndEffectPanel.selectedFilterIndex = -1;
            // Opens the album for images and video with the camera on, carrying the effect tag and
            // this card's position.
            AlbumBuilder
                    .create()
                    .setCameraEnabled(true)
                    .setVideoEnabled(true)
                    .setMediaType(MediaType.IMAGE_AND_VIDEO)
                    .setTag(effect.tag)
                    .setPosition(position)
                    .start(ResourceActivity.this, AlbumActivity.class);
        });
        btnJoinPro.setOnClickListener((v) -> {
            Analytics.sendEvent("资源展示_" + effect.tag + "_" + effect.tag + position + "_进入内购", "1.1");
            // Purchase tracking uses the tag as the group and tag plus position as the item, e.g.
            // "X" and "X2".
            AspectRatioTracker.ResourceCenterTracker.enterPurchaseFromShow(effect.tag, effect.tag + position, 1);

            // These two tracking strings go to BillingHelper.startPurchase together with the entry
            // name.
            List<String> list = new ArrayList<>();
            list.add("资源展示_" + effect.tag + "_" + effect.tag + position + "_进入内购");
            list.add("efikoa&展示&" + effect.tag + "&" + effect.tag + position + "&1");

            Analytics.sendEvent("内购_资源展示_" + effect.tag + "_进入", "1.1");
            BillingHelper.startPurchase(this, "内购_资源展示_" + effect.tag + position + "_进入", list);
        });
    }

    /**
     * Same layout and button logic as an effect card, but events always use the group "Effect",
     * and the album gets position -1 because a package card has no effect index.
     */
    private void loadPackageCard(CardView card, ResPackage resPackage) {
        TextView btnUse = card.findViewById(R.id.btn_use);
        TextView btnJoinPro = card.findViewById(R.id.btn_pro);
        TextView mainText = card.findViewById(R.id.main_text);
        ResVideoPlayer videoPlayer = card.findViewById(R.id.res_video_player);
        players.add(videoPlayer);

        if (resPackage.isUnlocked()) {
            btnJoinPro.setVisibility(View.GONE);
            btnUse.setVisibility(View.VISIBLE);
        } else {
            btnJoinPro.setVisibility(View.VISIBLE);
            btnUse.setVisibility(View.GONE);
        }

        mainText.setText(resPackage.tag);
        videoPlayer.setVideo(resPackage.video);
        videoPlayer.setHomepage("file:///android_asset/cover/" + resPackage.video.replace(".mp4", ".jpg"));
        btnUse.setOnClickListener((v) -> {

            // Reports whether the package is pro as 1 or 0.
            AspectRatioTracker.ResourceCenterTracker.clickShow("Effect", resPackage.tag, resPackage.isPro ? 1 : 0);

            Analytics.sendEvent("资源展示_Effect_" + resPackage.tag + "_点击", "1.1");
            FilterAndEffectPanel.selectedFilterIndex = -1;
            AlbumBuilder
                    .create()
                    .setCameraEnabled(true)
                    .setVideoEnabled(true)
                    .setMediaType(MediaType.IMAGE_AND_VIDEO)
                    .setTag(resPackage.tag)
                    .setPosition(-1)
                    .start(this, AlbumActivity.class);
        });
        btnJoinPro.setOnClickListener((v) -> {
            Analytics.sendEvent("资源展示_Effect_" + resPackage.tag + "_进入内购", "1.1");
            AspectRatioTracker.ResourceCenterTracker.enterPurchaseFromShow("Effect", resPackage.tag, 1);

            List<String> list = new ArrayList<>();
            list.add("资源展示_Effect_" + resPackage.tag + "_进入内购");
            list.add("efikoa&展示&Effect&" + resPackage.tag + "&1");
            Analytics.sendEvent("内购_资源展示_Effect_进入", "1.1");
            BillingHelper.startPurchase(this, "内购_资源展示_" + resPackage.tag + "_进入", list);
        });
    }

    /**
     * Fills the header layout; the parameter shadows the container field and is the inflated
     * header, not the scroll container.
     */
    private void loadSummaryCard(LinearLayout container, ResSummary resSummary, int position) {
        ResVideoPlayer videoPlayer = container.findViewById(R.id.video_view);
        TextView mainTitle = container.findViewById(R.id.main_title);
        TextView subTitle = container.findViewById(R.id.sub_title);
        TextView description = container.findViewById(R.id.description);

        // The header keeps its own summaryVideoView, so scrolling never takes its video away.
        videoPlayer.attachVideoView(summaryVideoView);
        videoPlayer.setVideo(resSummary.video);
        // Added before any card, so the header player is always players index 0.
        players.add(videoPlayer);

        mainTitle.setText(resSummary.mainText);
        subTitle.setText(resSummary.subText);
        description.setText(resSummary.firstdsp);
    }

    /**
     * Makes sure every file an effect needs is local: each type runs its own check, and a download
     * starts only when the check returns FAIL. Other states are left alone, and a type not listed
     * does nothing.
     */
    private void preloadEffectFiles(Effect effect) {
        if (effect == null) {
            return;
        }

        switch (effect.type) {
            case Effect.TYPE_STAR:
                if (EffectResourceManager.getInstance().checkStarEffect(effect) == DownloadState.FAIL) {
                    EffectResourceManager.getInstance().downloadStarEffect(effect, null);
                }
                break;
            case Effect.TYPE_STICKER:
                if (EffectResourceManager.getInstance().checkStickerEffect(effect.stickerEffect) == DownloadState.FAIL) {
                    EffectResourceManager.getInstance().downloadStickerEffect(effect.stickerEffect, null);
                }
                break;
            case Effect.TYPE_IMG:
                // Image effects are only checked when they carry a view effect; without one
                // nothing is downloaded.
                if (effect.viewEffect != null
                        && EffectResourceManager.getInstance().checkViewEffect(effect.viewEffect) == DownloadState.FAIL) {
                    EffectResourceManager.getInstance().downloadViewEffect(effect.viewEffect, null);
                }
                break;
            case Effect.TYPE_VIDEO:
                if (EffectResourceManager.getInstance().checkVideoEffect(effect) == DownloadState.FAIL) {
                    // Progress updates (ING) are ignored. When an .mp4 finishes, it is decrypted
                    // in place, and a file that fails to decrypt is deleted rather than left
                    // undecrypted.
                    EffectResourceManager.getInstance().downloadVideoEffect(effect, (name, loaded, total, s) -> {
                        if (s == DownloadState.ING) {
                            return;
                        } else if (s == DownloadState.SUCCESS) {
                            if (!TextUtils.isEmpty(name) && name.endsWith(".mp4")) {
                                File video = EffectResourceManager.getInstance().getVideoFile(name);
                                if (!EncryptShaderUtil.instance.decryptFile(video.getPath())) {
                                    FileUtil.deleteFile(video);
                                }
                            }
                        }
                    });
                }
                break;
            // The mixed type needs both parts, so the sticker and the video are checked and
            // downloaded independently of each other.
            case Effect.TYPE_MIX_S_V:
                if (EffectResourceManager.getInstance().checkStickerEffect(effect.stickerEffect) == DownloadState.FAIL) {
                    EffectResourceManager.getInstance().downloadStickerEffect(effect.stickerEffect, null);
                }
                if (EffectResourceManager.getInstance().checkVideoEffect(effect) == DownloadState.FAIL) {
                    EffectResourceManager.getInstance().downloadVideoEffect(effect, (name, loaded, total, s) -> {
                        if (s == DownloadState.SUCCESS) {
                            if (!TextUtils.isEmpty(name) && name.endsWith(".mp4")) {
                                File video = EffectResourceManager.getInstance().getVideoFile(name);
                                if (!EncryptShaderUtil.instance.decryptFile(video.getPath())) {
                                    FileUtil.deleteFile(video);
                                }
                            }
                        }
                    });
                }
                break;
            case Effect.TYPE_PRISM:
                if (EffectResourceManager.getInstance().checkPrismEffect(effect.prismEffect) == DownloadState.FAIL) {
                    // A finished .mp4 from a prism download is resolved through getVideoFile and
                    // gets the same decrypt-or-delete step as video effects.
                    EffectResourceManager.getInstance().downloadPrismEffect(effect.prismEffect, (name, loaded, total, s) -> {
                        if (s == DownloadState.SUCCESS) {
                            if (!TextUtils.isEmpty(name) && name.endsWith(".mp4")) {
                                File video = EffectResourceManager.getInstance().getVideoFile(name);
                                if (!EncryptShaderUtil.instance.decryptFile(video.getPath())) {
                                    FileUtil.deleteFile(video);
                                }
                            }
                        }
                    });
                }
                break;
            case Effect.TYPE_KIRA:
                // This type reuses the star check and download.
                if (EffectResourceManager.getInstance().checkStarEffect(effect) == DownloadState.FAIL) {
                    EffectResourceManager.getInstance().downloadStarEffect(effect, null);
                }
                break;
            case Effect.TYPE_PREQUEL:
                if (EffectResourceManager.getInstance().checkPrequelEffect(effect.prequelEffect) == DownloadState.FAIL) {
                    EffectResourceManager.getInstance().downloadPrequelImages(effect.prequelEffect, null);
                }
                break;
            case Effect.TYPE_STELLAR:
                if (EffectResourceManager.getInstance().checkStellarEffect(effect) == DownloadState.FAIL) {
                    EffectResourceManager.getInstance().downloadStellarImages(effect, null);
                }
                break;
            case Effect.TYPE_MIX:
                if (EffectResourceManager.getInstance().checkMixEffect(effect) == DownloadState.FAIL) {
                    // For mixed effects only the placeholder is fetched when the check fails.
                    EffectResourceManager.getInstance().downloadPlaceholder(effect, null);
                }
                break;
        }
    }

    private void initContent() {
        // Missing "loc" defaults to summary 0.
        int loc = getIntent().getIntExtra("loc", 0);
        ResSummary resSummary = ResConfigManager.getInstance().getResSummary(loc);
        // Without a summary or package list there is nothing to show, so the screen closes before
        // any listener is set.
        if (resSummary == null || resSummary.packages == null) {
            finish();
            return;
        }
        packageNames = resSummary.packages;
        // More than one name builds package cards; otherwise the first name is treated as an
        // effect tag.
        if (packageNames.size() > 1) {
            // 构建多包内容。
            List<ResPackage> resPackages = new ArrayList<>();
            if (packageNames != null) {
                for (String pn : packageNames) {
                    // Names with no package config are skipped, so there can be fewer cards than
                    // names.
                    if (ResConfigManager.getResPackage(pn) != null) {
                        resPackages.add(ResConfigManager.getResPackage(pn));
                    }
                }
            }
            // The views are built inside a task posted with postToMain.
            ThreadManager.getInstance().postToMain(() -> {
                LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_summary_video, container);
                // Child 0 is the header just inflated, so card views start at child 1.
                loadSummaryCard((LinearLayout) container.getChildAt(0), resSummary, 0);

                for (int i = 0; i < resPackages.size(); i++) {
                    LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_resource_displayer, container);
                    // Offset by one because child 0 is the header; e.g. the first package (i = 0)
                    // fills child 1.
                    int childIndex = i + 1;
                    if (childIndex < container.getChildCount()) {
                        loadPackageCard((CardView) container.getChildAt(childIndex), resPackages.get(i));
                    }
                }

                // More than one player means at least one card, so the first card (players index
                // 1) starts with the shared silent view.
                if (players.size() > 1) {
                    currentPlayer = players.get(1);
                    currentPlayer.attachVideoView(silentVideoView);
                }
            });
        } else {
            // 构建单包内容。
            ThreadManager.getInstance().execute(() -> {
                List<Effect> effects = new ArrayList<>();
                List<Category<Effect>> categories = ConfigManager.getInstance().getFilterCategories();
                for (Category category : categories) {
                    // Only the first category whose groups contain the tag is used; the break
                    // below ends the search there.
                    if (category.groups.contains(packageNames.get(0))) {
                        List<Effect> items = category.getNotNullItems();
                        for (Effect item : items) {
                            // Effects need a preview video because each card plays it and derives
                            // its cover from it.
                            if (item.tag.equals(packageNames.get(0)) && !TextUtils.isEmpty(item.showVideo)) {
                                effects.add(item);
                                preloadEffectFiles(item);
                            }
                        }
                        break;
                    }
                }

                ThreadManager.getInstance().postToMain(() -> {
                    LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_summary_video, container);
                    loadSummaryCard((LinearLayout) container.getChildAt(0), resSummary, 0);

                    for (int i = 0; i < effects.size(); i++) {
                        LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_resource_displayer, container);
                        int childIndex = i + 1;
                        if (childIndex < container.getChildCount()) {
                            // The child index is passed as the position, so the first effect
                            // card is 1.
                            loadEffectCard((CardView) container.getChildAt(childIndex), effects.get(i), childIndex);
                        }
                    }

                    if (players.size() > 1) {
                        currentPlayer = players.get(1);
                        currentPlayer.attachVideoView(silentVideoView);
                    }
                });
            });
        }

        // Picks the card crossing the viewport centre, e.g. scrollY 1000 and height 1600 give
        // centreY 1800, matched by a child spanning y 1500 to 2100.
        scrollView.setOnScrollListener(new EfikoScrollView.ScrollListener() {
            @Override
            public void onScrolled(int scrollY, int oldScrollY) {
                int scrollDistance = Math.abs(scrollY - oldScrollY);
                for (int i = 1; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    int centreY = (int) (scrollY + scrollView.getHeight() / 2.0f);
                    if (child.getY() < centreY && child.getY() + child.getHeight() > centreY) {
                        // The video moves only when the scroll step is under 20 px, or for the
                        // first or last card, so fast scrolling does not reattach every card it
                        // passes.
                        if (scrollDistance < 20 || i == 1 || i == container.getChildCount() - 1) {
                            // Stops when the centred card already plays, so the video view is not
                            // reattached.
                            if (currentPlayer == players.get(i)) {
                                break;
                            }
                            // Detaching first frees the shared silent view before the next player
                            // takes it.
                            if (currentPlayer != null) {
                                currentPlayer.detachVideoView();
                            }
                            // Relies on players index i matching child i.
                            currentPlayer = players.get(i);
                            currentPlayer.attachVideoView(silentVideoView);
                        }
                    }
                }
            }
        });
        // A horizontal swipe closes the screen with a right slide-out exit animation and no enter
        // animation.
        scrollView.setHorizontalScrollListener(new EfikoScrollView.SwipeListener() {
            @Override
            public void onSwipe() {
                finish();
                overridePendingTransition(0, R.anim.right_slide_out);
            }
        });
    }

    private void initClickListeners() {
        // Logs the close event under the first package name only when there is one, then closes.
        btnClose.setOnClickListener(v -> {
            if (packageNames != null && packageNames.size() > 0) {
                Analytics.sendEvent("资源展示_" + packageNames.get(0) + "_关闭", "1.0");
            }
            finish();
        });
        btnJoinPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-package screen tags the bottom purchase events with that package name;
                // a multi-package screen uses "Effect".
                String ptag = "Effect";
                if (packageNames.size() == 1) {
                    ptag = packageNames.get(0);
                }
                Analytics.sendEvent("资源展示_" + ptag + "_底部按键_进入内购", "1.3");

                // The purchase screen receives a one-item "tag" list and an "enter" name built
                // from the same tag.
                Intent i = new Intent(ResourceActivity.this, PurchaseActivity.class);
                i.putStringArrayListExtra("tag", new ArrayList<>(Collections.singletonList("资源展示_" + ptag + "_底部按键_进入内购")));
                i.putExtra("enter", "内购_资源展示_" + ptag + "_进入");
                startActivity(i);
            }
        });
    }

    /**
     * Switches every card to its use button. The header is a LinearLayout, not a CardView, so it
     * is skipped, and cards without both buttons are left as they are.
     */
    private void resetProButtons() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof CardView) {
                TextView proButton = child.findViewById(R.id.btn_pro);
                TextView useButton = child.findViewById(R.id.btn_use);
                if (proButton != null && useButton != null) {
                    proButton.setVisibility(View.GONE);
                    useButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reacts to connectivity changes by retrying previews that failed to load.
     */
    private NetworkLostCallback networkCallback = new NetworkLostCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // The player list and the views are used inside a task posted with postToMain.
            ThreadManager.getInstance().postToMain(() -> {
                if (players != null) {
                    for (int i = 0; i < players.size(); i++) {
                        ResVideoPlayer player = players.get(i);
                        if (player.isLoadFailed()) {
                            // Setting the same video again makes the player retry the load.
                            player.setVideo(player.getVideo());
                        }
                    }
                }
            });
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
        }
    };

    /**
     * Registered in onStart and removed in stopNetworkWatch from onStop, so the callback is only
     * active while the screen is visible.
     */
    private void startNetworkWatch() {
        NetworkRequest request = new NetworkRequest.Builder().build();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Skips registering when no ConnectivityManager is available.
        if (connectivityManager != null)
            connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    private void stopNetworkWatch() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
            connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        ButterKnife.bind(this);

        silentVideoView = new SilentVideoView(MyApplication.appContext);
        summaryVideoView = new SilentVideoView(MyApplication.appContext);
        initContent();
        initClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Pauses playback on both shared views as the screen is destroyed.
        super.onDestroy();
        silentVideoView.pausePlayback();
        summaryVideoView.pausePlayback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (packageNames != null) {
            if (packageNames.size() == 1) {
                Analytics.sendEvent("资源展示_" + packageNames.get(0) + "_进入", "1.0");
            } else {
                Analytics.sendEvent("资源展示_Effect_进入", "1.1");
            }
        }

        startNetworkWatch();
        // This is checked on every start, so returning from a purchase hides the pro buttons. It
        // only ever switches cards to use buttons, never back.
        if (BillingHelper.isVip()) {
            btnJoinPro.setVisibility(View.GONE);
            resetProButtons();
        }
        // Playback resumes here and pauses in onStop, matching the screen's visibility.
        silentVideoView.resumePlayback();
        summaryVideoView.resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopNetworkWatch();
        silentVideoView.pausePlayback();
        summaryVideoView.pausePlayback();
    }

}
