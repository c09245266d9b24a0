/*
 * An Android screen for browsing the device's media by folder, with a swipeable pager whose first
 * page shows videos and whose second shows images. onCreate reads the picker options, binds views
 * and then builds the adapters, listeners and fragments before starting the first load. Album
 * lists are fetched and sorted on worker threads and handed back to the UI thread, where a sliding
 * folder list picks which album fills the two grids. Long-pressing an item reads its size on a
 * worker thread and opens a preview, and the camera cell launches the system camera. The shared
 * fields mediaType, pendingItem and navigating tie the tab state, the current choice and the guard
 * against double navigation across these callbacks.
 */
package com.prilaren.album.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import app.album.builder.IdRes;
import app.album.builder.LayoutRes;
import app.album.builder.StringRes;
import app.album.adapter.AlbumPagerAdapter;
import app.album.adapter.MediaGridAdapter;
import app.album.adapter.PhotoGridAdapter;
import app.album.model.MediaAlbum;
import app.album.model.MediaItem;
import app.album.model.MediaType;
import app.album.model.PickerOptions;
import app.media.ui.PercentProgressDialog;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.cache.MediaFileUtils;
import app.album.util.MediaInfoUtils;
import app.album.util.MediaLoader;
import app.album.util.SlideAnimator;

import com.prilaren.album.view.SmartRecyclerView;
import com.prilaren.album.view.photogrid.PhotoGridFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends AppCompatActivity {

    /**
     * Never null after onCreate, because a missing "albumConfig" extra falls back to the defaults;
     * its showCamera, showGif, allowCrop and mediaType flags shape the grids and the load.
     */
    private PickerOptions config;

    protected ImageView folderArrow;
    private TextView folderTitle;
    private LinearLayout folderPanel;

    /**
     * The folder list inside folderPanel, slid vertically by its own height to open and close.
     */
    private SmartRecyclerView mediaRecycler;

    private RelativeLayout captureBar;
    private ImageView previewImage;
    private TextView hintText;

    private RelativeLayout actionPanel;

    /**
     * Grid adapter for pager page 0, filled with the selected album's videos.
     */
    public MediaGridAdapter videoPanel;
    private PhotoGridAdapter mediaAdapter;
    /**
     * Grid adapter for pager page 1, filled with the selected album's images.
     */
    public MediaGridAdapter imagePanel;
    private AlbumPagerAdapter pagerAdapter;
    /**
     * Index 0 holds the video page and index 1 the image page, and that order must match the pager
     * positions used by the tab clicks and onPageSelected.
     */
    private List<PhotoGridFragment> tabItems = new ArrayList<>();
    private FragmentManager fragmentManager;
    private ViewPager mediaPager;
    private TextView videoTab;
    private TextView imageTab;
    private RelativeLayout titleBar;

    /**
     * Written on a worker thread in loadMedia and read again on the UI thread whenever the tab
     * changes and the albums are re-sorted.
     */
    List<MediaAlbum> mediaList;
    /**
     * Name of the album last picked; each reload passes it to selectByKey so the same folder stays
     * selected, and it is null before the first pick.
     */
    private String currentFolder;
    private MediaLoader mediaLoader;
    /**
     * Destination file of the last camera launch, read back in onActivityResult to scan the new
     * file.
     */
    private String capturePath;

    private PercentProgressDialog loadingDialog;

    /**
     * Item chosen in a grid, kept so the delayed action-panel handlers and clickSelected can act
     * on it later.
     */
    private MediaItem pendingItem;
    /**
     * Set in onStop so that the next onResume reloads the media, while the first resume after
     * onCreate does not repeat the load initVews already started.
     */
    private boolean wasStopped = false;
    private boolean reloadDisabled = false;
    /**
     * True from the moment a preview or dismissal starts until onResume clears it, so repeated
     * taps during a pending transition are ignored.
     */
    private boolean navigating = false;
    /**
     * Starts as VIDEO to match pager page 0.
     */
    private MediaType mediaType = MediaType.VIDEO;


    /**
     * When an album is picked, closes the folder panel, shows the album name, refills both grids
     * from the album and tells every page fragment the chosen index.
     */
    private void bindSelectionListener() {
        mediaAdapter.setListener((index, album, animate) -> {
            toggleFolderPanel(animate);
            currentFolder = album.getName();


            folderTitle.setText(album.getName());


            // The camera cell shows only when the options allow it and the album matches the
            // adapter's first entry; the second argument is true for the video grid and false for
            // the image grid.
            videoPanel.setOptions(config.showCamera && mediaAdapter.isSameAsFirst(album), true);
            imagePanel.setOptions(config.showCamera && mediaAdapter.isSameAsFirst(album), false);


            videoPanel.setItems(album.getVideos());
            imagePanel.setItems(album.getImages());
            for (PhotoGridFragment tabItem : tabItems) {
                tabItem.updateEmptyState(index);
            }


            folderArrow.setVisibility(View.VISIBLE);
        });
    }


    /**
     * Image grid callbacks: a long press opens the preview, the camera cell starts a capture of
     * the current tab's type, and a selection shows the action panel.
     */
    private void setupImagePanel() {
        imagePanel.setListener(new MediaGridAdapter.OnMediaClickListener() {
            @Override
            public void onItemLongClick(int position, MediaItem item, View sharedView) {
                if (navigating) return;
                navigating = true;
                openPreview(item, sharedView);
            }

            @Override
            public void onCameraClick() {
                requestCapture(mediaType);
            }

            @Override
            public void onItemSelected(int position, MediaItem item) {
                // Ignored when the options disable this choice or a navigation is pending; a null
                // item hides the panel instead.
                if (!config.showGif || navigating) return;
                pendingItem = item;
                if (pendingItem != null) {
                    showActionPanel();
                } else {
                    hideActionPanel();
                }
            }
        });
    }


    /**
     * Video grid callbacks; unlike the image grid, a selection goes straight to dismissPanels
     * without showing the action panel.
     */
    private void setupVideoPanel() {
        videoPanel.setListener(new MediaGridAdapter.OnMediaClickListener() {
            @Override
            public void onItemLongClick(int position, MediaItem item, View sharedView) {
                if (navigating) return;
                navigating = true;

                openPreview(item, sharedView);
            }

            @Override
            public void onCameraClick() {
                requestCapture(mediaType);
            }

            @Override
            public void onItemSelected(int position, MediaItem item) {
                if (!config.showGif || navigating) return;
                pendingItem = item;
                navigating = true;
                dismissPanels(item);
            }
        });
    }


    /**
     * Binds both action buttons anew on each show, since hideActionPanel detaches them, and slides
     * the panel from 130 dp down to 0 over 200 ms unless it is already showing.
     */
    private void showActionPanel() {
        findViewById(IdRes.action_full_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tap if a navigation already started or nothing is chosen.
                if (navigating || pendingItem == null) {
                    return;
                }
                hideActionPanel();
                navigating = true;

                // Waits 150 ms so the 100 ms hide animation can finish first; pendingItem is read
                // when the delayed task runs, not when it is posted.
                actionPanel.postDelayed(() -> dismissPanels(pendingItem), 150);
            }
        });

        findViewById(IdRes.action_limit_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigating || pendingItem == null) {
                    return;
                }
                hideActionPanel();
                navigating = true;

                actionPanel.postDelayed(() -> {
                    // Overwrites the shared item's duration with this fixed value before it is
                    // passed on.
                    pendingItem.duration = 6000000L;
                    dismissPanels(pendingItem);
                }, 150);
            }
        });

        if (actionPanel.getTranslationY() != 0) {
            SlideAnimator.slideWithDuration(actionPanel, DisplayUtils.dpToPx(130), 0, 200, null);
        }
    }


    private void releaseResources() {

    }


    /**
     * Fills in the item's size on a worker thread, then starts PreviewActivity on the UI thread
     * with the item as the "media" extra and a shared-element transition on the tapped view.
     */
    private void openPreview(MediaItem item, View sharedView) {
        if (item == null) return;

        prepareMedia(item, new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread after the metadata read, so the screen may have closed
                // in the meantime.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(() -> {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PhotoListActivity.this, sharedView,
                            getString(StringRes.transition_name));
                    Intent intent = new Intent(PhotoListActivity.this, PreviewActivity.class);
                    intent.putExtra("media", item);
                    try {
                        ContextCompat.startActivity(PhotoListActivity.this, intent, options.toBundle());
                    } catch (IllegalArgumentException e) {
                        // If the scene transition options are rejected, the preview still opens,
                        // only without the animation.
                        startActivity(intent);
                    }
                });
            }
        });
    }


    /**
     * The selected state of folderTitle records whether the panel is open. Closing with animation
     * slides the list up by its height and only then hides the panel (GONE); closing without
     * animation just makes it INVISIBLE. Opening shows the panel first, then slides the list from
     * -height down to 0.
     */
    private void toggleFolderPanel(boolean animate) {
        if (folderTitle.isSelected()) {

            folderTitle.setSelected(false);
            if (animate) {
                ViewGroup panel = mediaRecycler;
                SlideAnimator.slideWithCallback(panel, 0, -panel.getHeight(), new SlideAnimator.SlideEndListener() {
                    @Override
                    public void onEnd() {
                        mediaRecycler.clearAnimation();
                        folderPanel.setVisibility(View.GONE);
                    }
                });
            } else {
                folderPanel.setVisibility(View.INVISIBLE);
            }
        } else {

            folderTitle.setSelected(true);
            folderPanel.setVisibility(View.VISIBLE);
            if (animate) {
                ViewGroup panel = mediaRecycler;
                SlideAnimator.slide(panel, -panel.getHeight(), 0);
            }
        }
    }


    /**
     * Called on a worker thread; fills width, height and orientation from the file at the item's
     * path.
     */
    private void readImageInfo(MediaItem item) {
        Size size = MediaInfoUtils.getSize(item.getPath());
        item.width = size.getWidth();
        item.height = size.getHeight();

        item.orientation = MediaInfoUtils.getOrientation(item.getPath());
    }


    /**
     * nextAction runs on the same worker thread right after the metadata read, so any UI work
     * inside it must be posted to the UI thread.
     */
    private void prepareMedia(MediaItem item, Runnable nextAction) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (item.isVideo()) {
                    readVideoInfo(item);
                } else {
                    readImageInfo(item);
                }
                if (nextAction != null) {
                    nextAction.run();
                }
            }
        });
    }


    /**
     * Reads the frame size with MediaMetadataRetriever; if a value is missing, parseInt throws,
     * the exception is caught and logged, and the fields keep whatever was set before it.
     */
    private void readVideoInfo(MediaItem item) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(item.getPath());
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            item.width = Integer.parseInt(width);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            item.height = Integer.parseInt(height);
            // 视频有时候有旋转，将width与height互换
            String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int degree = r != null ? Integer.parseInt(r) : 0;
            // For example 1920x1080 with rotation 90 becomes width 1080 and height 1920, while
            // rotation 180 keeps 1920x1080.
            if (degree % 180 != 0) {
                int tmp = item.width;
                item.width = item.height;
                item.height = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released in every case, including after a parse failure.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns the first activity resolving the capture action whose app carries FLAG_SYSTEM, or
     * null when there is none, which launchCapture reports with a toast.
     */
    private ComponentName findCameraComponent(String action) {
        Intent captureIntent = new Intent(action);
        List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(captureIntent, 0);
        if (cameras != null && cameras.size() > 0) {
            for (ResolveInfo camera : cameras) {
                ActivityInfo activityInfo = camera.activityInfo;
                // only system camera
                if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    String packageName = activityInfo.packageName;
                    String activityName = activityInfo.name;

                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    return new ComponentName(packageName, activityName);
                }
            }
        }
        return null;
    }


    /**
     * Must run before initViews, which uses each of these fields.
     */
    private void bindViews() {
        titleBar = findViewById(IdRes.title_bar);
        folderTitle = findViewById(IdRes.folder_title);

        folderPanel = findViewById(IdRes.folder_panel);
        mediaRecycler = findViewById(IdRes.media_recycler);

        videoTab = findViewById(IdRes.video_tab);
        imageTab = findViewById(IdRes.image_tab);

        captureBar = findViewById(IdRes.capture_bar);
        previewImage = findViewById(IdRes.preview_image);
        hintText = findViewById(IdRes.hint_text);

        folderArrow = findViewById(IdRes.folder_arrow);
        actionPanel = findViewById(IdRes.action_panel);

        mediaPager = findViewById(IdRes.media_pager);
    }


    /**
     * The panel counts as shown when its translationY is 0, which is why callers test that before
     * calling here. This clears the image selection, detaches both button handlers and slides the
     * panel down 130 dp over 100 ms.
     */
    private void hideActionPanel() {
        if (this.actionPanel == null) return;
        if (imagePanel != null) {
            imagePanel.clearSelection();
        }
        findViewById(IdRes.action_limit_duration).setOnClickListener(null);
        findViewById(IdRes.action_full_duration).setOnClickListener(null);

        SlideAnimator.slideWithDuration(actionPanel, 0,
                DisplayUtils.dpToPx(130), 100, null);
    }


    /**
     * Builds the folder list and both grid adapters before the listeners that reference them are
     * attached, and starts the first load last.
     */
    private void initViews() {
        mediaAdapter = new PhotoGridAdapter();
        mediaAdapter.setMediaType(mediaType);
        mediaRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mediaRecycler.setHasFixedSize(true);
        ((SimpleItemAnimator) mediaRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mediaRecycler.setAdapter(mediaAdapter);

        videoPanel = new MediaGridAdapter();
        videoPanel.setOptions(config.showCamera, true);
        videoPanel.setStableIds(config.allowCrop);

        imagePanel = new MediaGridAdapter();
        imagePanel.setOptions(config.showCamera, false);
        imagePanel.setStableIds(config.allowCrop);

        // The video fragment is added first and the image fragment second, which fixes them at
        // pager positions 0 and 1.
        PhotoGridFragment fragment = PhotoGridFragment.newInstance(2);
        PhotoGridFragment imageFragment = PhotoGridFragment.newInstance(1);
        tabItems.add(fragment);
        tabItems.add(imageFragment);
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new AlbumPagerAdapter(fragmentManager, 1);
        pagerAdapter.setFragments(tabItems);
        mediaPager.setAdapter(pagerAdapter);

        setupPagerListener();

        setupFolderToggle();

        bindSelectionListener();

        setupImagePanel();

        setupVideoPanel();

        setupFolderClick();

        setupVideoTabClick();

        setupImageTabClick();

        loadMedia();

    }


    /**
     * A title tap hides a showing action panel, toggles the folder list with animation and flips
     * the arrow between visible and gone.
     */
    private void setupFolderToggle() {
        folderTitle.setOnClickListener(view -> {
            if (actionPanel.getTranslationY() == 0) {
                hideActionPanel();
            }
            toggleFolderPanel(true);
            if (folderArrow.getVisibility() == View.GONE) {
                folderArrow.setVisibility(View.VISIBLE);
            } else {
                folderArrow.setVisibility(View.GONE);
            }
        });

    }


    /**
     * The panel is visible only while open, so a tap on it closes the list.
     */
    private void setupFolderClick() {
        folderPanel.setOnClickListener(view -> toggleFolderPanel(true));
    }


    /**
     * Switches to the image page and re-sorts the albums for images; when the page actually
     * changes, onPageSelected repeats the same color and sort updates. The tab being selected gets
     * the first color value and the other tab gets the second.
     */
    private void setupImageTabClick() {
        imageTab.setOnClickListener(view -> {
            imageTab.setTextColor(-13355980);
            videoTab.setTextColor(-4934476);
            mediaType = MediaType.IMAGE;
            mediaPager.setCurrentItem(1);

            if (actionPanel.getTranslationY() == 0) {
                hideActionPanel();
            }
            if (mediaAdapter != null) {
                mediaLoader.sortAlbums(mediaList, mediaType);
                mediaAdapter.setMediaType(mediaType);
            }
        });
    }


    /**
     * Mirror of the image tab for the video page at position 0.
     */
    private void setupVideoTabClick() {
        videoTab.setOnClickListener(view -> {
            imageTab.setTextColor(-4934476);
            videoTab.setTextColor(-13355980);

            mediaType = MediaType.VIDEO;

            mediaPager.setCurrentItem(0);

            if (actionPanel.getTranslationY() == 0) {
                hideActionPanel();
            }
            if (mediaAdapter != null && mediaLoader != null) {
                mediaLoader.sortAlbums(mediaList, mediaType);
                mediaAdapter.setMediaType(mediaType);
            }
        });
    }


    /**
     * Keeps swipes in step with tab taps: any change in scroll state hides a showing action panel,
     * and a page selection sets the tab colors, mediaType and album sort for that page.
     */
    private void setupPagerListener() {
        mediaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (actionPanel.getTranslationY() == 0) {
                    hideActionPanel();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    imageTab.setTextColor(-4934476);
                    videoTab.setTextColor(-13355980);
                    mediaType = MediaType.VIDEO;
                    if (mediaAdapter != null && mediaLoader != null) {
                        mediaLoader.sortAlbums(mediaList, mediaType);
                        mediaAdapter.setMediaType(mediaType);
                    }
                } else {
                    imageTab.setTextColor(-13355980);
                    videoTab.setTextColor(-4934476);
                    mediaType = MediaType.IMAGE;
                    if (mediaAdapter != null) {
                        mediaLoader.sortAlbums(mediaList, mediaType);
                        mediaAdapter.setMediaType(mediaType);
                    }
                }
            }
        });
    }

    /**
     * Called from onResume so taps work again after returning from a preview or the camera.
     */
    protected void resetNavigation() {
        navigating = false;
    }

    /**
     * Clears only the image grid's selection; it is called after a video is chosen, after an
     * action-panel choice, and after a capture.
     */
    protected void dismissPanels(MediaItem item) {
        if (imagePanel != null) {
            imagePanel.clearSelection();
        }
    }


    /**
     * Picks the image or video capture action, finds a system camera for it and creates a new
     * destination file. It passes the file's Uri as EXTRA_OUTPUT and starts the camera with
     * request code 1, which onActivityResult checks. capturePath is set after the launch; the
     * result only arrives later on the UI thread, so it is in place by then.
     */
    public void launchCapture(MediaType type) {
        final String action;
        if (type == MediaType.IMAGE) {
            action = MediaStore.ACTION_IMAGE_CAPTURE;
        } else {
            action = MediaStore.ACTION_VIDEO_CAPTURE;
        }
        ComponentName cameraComponent = findCameraComponent(action);
        if (cameraComponent == null) {
            Toast.makeText(this, getString(StringRes.no_camera_app), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = null;
        if (type == MediaType.IMAGE) {
            file = new File(MediaFileUtils.newImagePath());
        } else if (type == MediaType.VIDEO) {
            file = new File(MediaFileUtils.newVideoPath());
        }
        Uri uri = MediaFileUtils.getUri(this, file);
        // MediaFileUtils.getUri is given a null file when the type is neither IMAGE nor VIDEO. A null
        // uri, for whatever reason, ends here with a toast.
        if (uri == null) {
            Toast.makeText(this, getString(StringRes.create_file_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(action);
        intent.setComponent(cameraComponent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, 1);
        capturePath = file.getPath();
    }


    /**
     * Clears the folder selection and, when the chosen item is an image, switches to the video tab
     * through its click handler.
     */
    public void clickSelected() {
        mediaAdapter.selectByKey(null);
        if (pendingItem != null && pendingItem.isImage()) {
            videoTab.callOnClick();
        }
    }

    /**
     * Creates the dialog once and reuses it for every later load.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new PercentProgressDialog(this);
        }
        loadingDialog.show();
    }


    /**
     * Hides a showing action panel first. Without the camera permission it asks for it with
     * request code 2 and returns; onRequestPermissionsResult then calls back here with the current
     * mediaType. A null type does nothing.
     */
    public void requestCapture(MediaType type) {
        if (actionPanel.getTranslationY() == 0) {
            hideActionPanel();
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
            return;
        }
        if (type == null) return;
        switch (type) {
            case IMAGE:
                launchCapture(MediaType.IMAGE);
                break;
            case VIDEO:
                launchCapture(MediaType.VIDEO);
                break;
        }
    }

    /**
     * Does nothing if the dialog was never created or is already closed.
     */
    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Any scroll state change on the RecyclerView this is attached to hides the action panel while
     * it is showing.
     */
    public RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (actionPanel.getTranslationY() == 0) {
                    hideActionPanel();
                }
            }
        };
    }


    /**
     * Handles only request code 1 with RESULT_OK: the new file is scanned, the matching item is
     * queried, and the UI work is posted to the UI thread. A found item is handed to
     * onMediaCaptured, while a failed query falls back to a full reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            MediaFileUtils.scanMediaFile(this, capturePath, () -> {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                MediaItem item = MediaLoader.queryLatestItem(this, capturePath);
                runOnUiThread(() -> {
                    if (item != null) {
                        dismissPanels(item);
                        onMediaCaptured(item);
                    } else {
                        loadMedia();
                    }
                });
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_photo_list);
        // Removes the window background drawable.
        getWindow().setBackgroundDrawable(null);

        config = getIntent().getParcelableExtra("albumConfig");
        if (config == null) {
            config = PickerOptions.createDefault();
        }

        bindViews();

        initViews();

    }


    /**
     * Closes the loading dialog before the activity's window goes away.
     */
    @Override
    protected void onDestroy() {
        hideLoading();
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            releaseResources();
        }
    }


    /**
     * An empty result, as on a cancelled request, returns before anything else; code 2 matches the
     * camera request made in requestCapture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) return;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestCapture(mediaType);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        resetNavigation();

        // Reloads only after the screen was stopped, so media added while away shows up and the
        // first resume does not load twice.
        if (wasStopped && !reloadDisabled) {
            loadMedia();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
        reloadDisabled = false;
    }


    /**
     * Creates the loader once, naming its all-media bucket, then gets the albums limited to the
     * configured media type on a worker thread and sorts them for the current tab. On the UI
     * thread it marks the folder title selected, fills the folder list, re-selects currentFolder
     * and closes the dialog.
     */
    void loadMedia() {
        showLoading();

        if (mediaLoader == null) {
            mediaLoader = new MediaLoader();
            mediaLoader.setBucketName(getString(StringRes.album_all));
        }
        runInBackground(() -> {
            mediaList = mediaLoader.getAlbums(this, config.mediaType);
            mediaLoader.sortAlbums(mediaList, mediaType);

            // If the screen closed during the load, the result is dropped and the dialog is left
            // to onDestroy.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            runOnUiThread(() -> {
                if (mediaAdapter != null) {
                    folderTitle.setSelected(true);
                    mediaAdapter.setItems(mediaList);
                    mediaAdapter.selectByKey(currentFolder);
                }
                hideLoading();
            });
        });
    }

    /**
     * Called on the UI thread with the item found after a capture; its body is empty here, so
     * nothing further happens with the item.
     */
    public void onMediaCaptured(MediaItem item) {

    }

    /**
     * Runs the task on a new worker thread. Callers wrap UI work in runOnUiThread, which posts it
     * back to the UI thread.
     */
    protected void runInBackground(Runnable task) {
        // A null task is ignored; each call starts its own thread, with no ordering between tasks.
        if (task != null) {
            new Thread(task).start();
        }
    }
}
