/*
 * Runs the filter and effect picker on the edit screen. It fills horizontal category and item
 * lists from ConfigManager and tracks the chosen filter and shader effect. Each tapped Effect is
 * routed by its type to one or more PreviewDrawer calls, and the adjustment sliders are built from
 * a per-effect AdjustCache. Static fields such as isFilterMode, currentCategory,
 * filterScrollPositions and resetPending outlive one panel instance, so a new panel can reopen the
 * same category and position. renderer is a public field that is never assigned in this class, and
 * applyEffect and applyAdjustProgress do nothing while it is null. Overlay views made by the apply
 * methods sit in overLayerPanel, and updatePreviewTime, updateExportTime and onPreviewSizeChanged
 * keep them in step.
 */
package com.prilaren.indieb.edit.view;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.album.model.MediaItem;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.adapter.CategoryAdapter;
import com.prilaren.indieb.adapter.FilterAdapter;
import com.prilaren.indieb.adapter.SelectableAdapter;
import com.prilaren.indieb.adapter.ShaderEffectAdapter;
import com.prilaren.indieb.bean.Category;
import com.prilaren.indieb.bean.LayerShader;
import com.prilaren.indieb.bean.adjust.AdjustTypeEnum;
import com.prilaren.indieb.bean.filter.AdjustCache;
import com.prilaren.indieb.bean.filter.BlendImage;
import com.prilaren.indieb.bean.filter.DreamEffect;
import com.prilaren.indieb.bean.filter.Effect;
import com.prilaren.indieb.bean.filter.KiraEffect;
import com.prilaren.indieb.bean.filter.MixEffect;
import com.prilaren.indieb.bean.filter.PrequelEffect;
import com.prilaren.indieb.bean.filter.StarEffect;
import com.prilaren.indieb.bean.filter.StellarEffect;
import com.prilaren.indieb.bean.filter.StickerEffect;
import com.prilaren.indieb.bean.filter.VideoEffect;
import com.prilaren.indieb.bean.filter.ViewEffect;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.cache.ConfigManager;
import com.prilaren.indieb.chain.PrequelFilter;
import com.prilaren.indieb.edit.EditActivity;
import com.prilaren.indieb.effect.effectview.EffectLayerView;
import com.prilaren.indieb.effect.effectview.EffectViewFactory;
import com.prilaren.indieb.filter.gpu.FilterPresets;
import com.prilaren.indieb.gl.drawer.PreviewDrawer;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.indieb.util.AspectRatioTracker;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.util.ViewAnimator;
import com.prilaren.indieb.view.BaseSeekBar;
import com.prilaren.indieb.view.ColorSeekBar;
import com.prilaren.indieb.view.FrameProgressBar;
import com.prilaren.indieb.view.SeekBarScrollView;
import com.prilaren.indieb.view.SeekBarWithText;
import com.prilaren.indieb.view.SmartRecyclerView;
import com.prilaren.album.view.SmoothLinearLayoutManager;
import com.prilaren.indieb.view.fxsticker.FxStickerParams;
import com.prilaren.indieb.view.fxsticker.FxStickerView;

import lib.common.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterAndEffectPanel {
    //当前使用滤镜页面
    private static boolean isFilterMode = true;
    //滤镜UI数据集合
    public static Category<Effect> filterCategory;
    /**
     * Category in which the user last tapped a filter item. The filter click listener sets it and
     * clears it when the selection is removed. The category listener compares it with the category
     * being opened to decide whether to re-select the remembered item or only scroll to it.
     */
    private static Category<Effect> lastSelectedCategory;
    public static Category<Effect> effectCategory;
    /**
     * Category shown in whichever list is active. It is static, so scrollToSelectedCategory can
     * match it by displayName and reopen the same category in a new panel. Both tab handlers and
     * both category listeners overwrite it.
     */
    private static Category<Effect> currentCategory;

    private EditActivity activity;
    /**
     * Filter whose rendering is currently applied. clearSelectedEffect does nothing while this is
     * null, which is why callers clear the renderer before they null this field.
     */
    private Effect selectedFilter;
    public MediaItem editMode;
    /**
     * Adapter position of the last applied filter, or -1 before any filter has been chosen. It is
     * static and set only in the filter item listener.
     */
    public static int selectedFilterIndex = -1;
    /**
     * Shader effect chosen through the single-selection effect list, used outside video and image
     * modes. The long-press path in video and image modes never assigns it.
     */
    private Effect selectedEffect;
    public static int selectedEffectIndex = -1;

    /**
     * Maps a category displayName to the filter position to restore when that category is opened
     * again. It is created lazily by the filter click listener or the filter scroll listener, so
     * it is null until the first one runs. scrollToSelectedCategory clears it when a reset is
     * pending.
     */
    private static Map<String, Integer> filterScrollPositions;

    /**
     * When true, the next scrollToSelectedCategory falls back to category 0 in filter mode. The
     * next filter category click then selects item 0, clears that selection and sets this back to
     * false.
     */
    public static boolean resetPending = false;

    /**
     * Preview renderer that all apply methods and slider handlers write to. Most paths check it
     * for null, but several, such as hasNoEffect, the effect touch listener and the shader apply,
     * dereference it directly.
     */
    public PreviewDrawer renderer;

    @BindView(R.id.rv_filter_categories)
    SmartRecyclerView filterCategoriesRv;
    @BindView(R.id.rv_filter_list)
    SmartRecyclerView filterListRv;
    @BindView(R.id.rv_effect_categories)
    SmartRecyclerView effectCategoriesRv;
    @BindView(R.id.rv_effect_list)
    SmartRecyclerView effectListRv;

    /**
     * Scroll view around the slider column. It is looked up only when the adjust stub is first
     * inflated, and setupAdjustBars reads it in a posted layout step.
     */
    private SeekBarScrollView seekBarScrollView;
    /**
     * Column that holds the slider bars. It is looked up in applyEffectAdjustments only once
     * effectAdjustStub is non-null, and it is emptied each time the adjust panel opens without a
     * reset.
     */
    private LinearLayout seekBarContainer;

    /**
     * Stub for the list layout. initViews inflates it, and it is then hidden and shown opposite
     * the adjust panel.
     */
    private ViewStub effectEditStub;

    /**
     * Null until showAdjustPanel runs for the first time. Its being non-null is the check that
     * tells the panel the adjust layout and its button listeners already exist.
     */
    public ViewStub effectAdjustStub;

    /**
     * Group name passed into the constructor. scrollToSelectedCategory uses it to choose a
     * starting category, and the first filter category click consumes it and sets it to null.
     */
    private String pendingGroup = null;
    /**
     * Index of pendingGroup inside the groups list of the matching filter category. The category
     * click listener uses it as an item position.
     */
    private int groupIndex;
    /**
     * Category hint from the constructor. A value of -1 makes the panel open on the effect tab. It
     * is also added to groupIndex when the pending group is selected.
     */
    private int categoryIndex;

    @BindView(R.id.cl_list)
    ConstraintLayout listPanel;

    @BindView(R.id.rl_overlayer)
    RelativeLayout overLayerPanel;

    /**
     * Overlay view added by the last view, video or kira effect. clearSelectedEffect drops it, and
     * the time update methods drive its animation.
     */
    private EffectLayerView effectLayerView;
    /**
     * Sticker overlay. addStickerEffect assigns it only in a posted runnable, so until that runs
     * the time updates still see the previous value.
     */
    private FxStickerView fxStickerView;

    public ImageView previewRotateButton;
    public ImageView previewPlayButton;
    public TextView pressAndHoldHint;
    public ImageView previewSoundButton;
    public FrameProgressBar progressBar;
    public FrameLayout mainToolsLayer;
    public ImageView rightToolsLayer;


    private FilterAdapter filterAdapter;
    private ShaderEffectAdapter effectAdapter;
    private CategoryAdapter<Effect> filterCategoryAdapter;
    private CategoryAdapter<Effect> effectCategoryAdapter;

    @BindView(R.id.btn_cancel_filter)
    ImageView btnCancelFilter;
    @BindView(R.id.btn_cancel_effect)
    ImageView btnCancelEffect;

    /**
     * One slider per adjustment type, kept across panel openings. A LinkedHashMap keeps them in
     * first-creation order. A bar detached by removeAllViews stays here and is re-added on its
     * next use.
     */
    private Map<AdjustTypeEnum, BaseSeekBar> seekBarMap;
    /**
     * Slider values per effect, keyed by fileName, so a filter reopened later starts from what the
     * user last set. Effects that share a fileName share one entry.
     */
    private Map<String, AdjustCache> adjustCacheMap;
    /**
     * Cache the live sliders write into, which is the cache of the effect whose adjust panel is
     * open. resetCache is a copy taken when the panel opened, and Cancel restores the sliders from
     * it.
     */
    private AdjustCache currentCache;
    private AdjustCache resetCache;

    /**
     * Default slider values shown by Reset. The apply methods fill its fields from each effect's
     * own defaults as they apply that effect.
     */
    private AdjustCache effectAdjustCache;

    public RelativeLayout filterButton;
    public RelativeLayout effectButton;
    public RelativeLayout canvasButton;
    public RelativeLayout adjustButton;
    /**
     * Set when a long press starts recording an effect. While it is true, further long presses are
     * ignored and a release pauses the renderer. It is public, and nothing in this class sets it
     * back to false.
     */
    public boolean isRenderingLocked = false;

    /**
     * Cancel button for filters, acting on press and release rather than on click. A press only
     * highlights the button, and the release removes the filter. Returning false when nothing is
     * selected hands the event to the view's own touch handling.
     */
    private View.OnTouchListener filterTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // applyEffectAdjustments disables the cancel buttons while the adjust panel is open,
            // and Done and Cancel enable them again, so a disabled button ignores touches here.
            if (!v.isEnabled()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (selectedFilter == null) {
                        return false;
                    }
                    btnCancelFilter.setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:
                    if (selectedFilter == null) {
                        return false;
                    }
                    btnCancelFilter.setSelected(false);
                    // This must run before selectedFilter is set to null, because
                    // clearSelectedEffect returns early on a null filter. Reversing the two lines
                    // would leave the renderer state and the overlay views in place.
                    clearSelectedEffect();
                    filterAdapter.clearSelection();
                    selectedFilter = null;
                    break;
            }
            return true;
        }
    };

    /**
     * Cancel button for shader effects. On release it removes the renderer's last segment and the
     * list selection. bindEvents attaches it only outside video mode.
     */
    private View.OnTouchListener effectTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!v.isEnabled()) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (selectedEffect == null) {
                        return false;
                    }
                    btnCancelEffect.setSelected(true);
                    break;

                case MotionEvent.ACTION_UP:
                    if (selectedEffect == null) {
                        return false;
                    }
                    btnCancelEffect.setSelected(false);
                    renderer.deleteLastSegment();
                    effectAdapter.clearSelection();
                    selectedEffect = null;
                    break;
            }
            return true;
        }
    };

    /**
     * Visible window last seen by either list's scroll listener, shared by both lists. The
     * starting values -1 and 100 mean the first scroll tracks an item only if it moves past them.
     * The filter click listener and both refresh methods reset them.
     */
    int lastFirstVisible = -1;
    int lastLastVisible = 100;

    /**
     * If the media item is null, the activity is finished and the constructor returns before any
     * view is bound, so no other method of this object can work. The tool buttons are copied from
     * the activity before initViews and bindEvents, because both select these buttons and attach
     * listeners to them.
     */
    public FilterAndEffectPanel(EditActivity activity, String group, int categoryIndex, MediaItem mi) {
        this.activity = activity;
        this.editMode = mi;
        this.pendingGroup = group;
        this.categoryIndex = categoryIndex;
        if (mi == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        this.filterButton = activity.btnFilter;
        this.effectButton = activity.btnEffect;
        this.canvasButton = activity.btnCanvas;
        this.adjustButton = activity.btnAdjust;

        initViews();
        bindEvents();

        this.effectAdjustCache = AdjustCache.getEffectAdjustCache();
    }

    /**
     * Builds a new FxStickerView over the preview for a sticker effect. In video and image modes
     * the view is reset; in other modes it is started. It then applies the first LUT blend image
     * from the sticker. Nothing happens without a renderer.
     */
    private void addStickerEffect(Effect effect) {
        StickerEffect stickerEffect = effect.stickerEffect;
        if (stickerEffect == null) {
            return;
        }
        if (renderer != null) {
            AdjustCache adjustCache = getAdjustCache(effect);
            FxStickerParams fxStickerParams = stickerEffect.generateFxSticker(effect.id);
            FxStickerView fxStickerView = new FxStickerView(overLayerPanel.getContext());

            if (editMode.isVideo() || editMode.isImage()) {
                fxStickerView.reset(fxStickerParams,
                        overLayerPanel.getWidth(), overLayerPanel.getHeight());
            } else {
                fxStickerView.start(fxStickerParams,
                        overLayerPanel.getWidth(), overLayerPanel.getHeight());
            }
            RelativeLayout.LayoutParams fullLp = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overLayerPanel.addView(fxStickerView, fullLp);

            // Registers the overlay panel with the renderer at its current size.
            // onPreviewSizeChanged repeats this step when the preview size changes.
            renderer.setOverlayView(overLayerPanel, overLayerPanel.getWidth(), overLayerPanel.getHeight());
            fxStickerView.post(() -> FilterAndEffectPanel.this.fxStickerView = fxStickerView);
            List<BlendImage> filterLut = stickerEffect.getLutBlendImages();

            if (filterLut != null && filterLut.size() > 0) {
                renderer.setLutPath(filterLut.get(0).getImagePath());
                renderer.setLutStrength(filterLut.get(0).opacity);

                // LUT opacity comes from the slider percentage, so an effectLutProgress of 80
                // gives 0.8.
                renderer.setLutOpacity(adjustCache.effectLutProgress / 100f);
            }
        }
    }

    /**
     * Applies a video effect in a fixed order. It sets the effect, its scale, the LUT and the
     * blend images, then one mask from the parameter chain, then the hazy and grain extras, then
     * an overlay view, then the view effect's shader and finally the video effect's own shader. It
     * stops early if the effect has no video part or isExist() is false.
     */
    private void applyVideoEffect(Effect effect) {
        if (effect == null) {
            return;
        }
        VideoEffect videoEffect = effect.videoEffect;
        if (videoEffect == null) {
            return;
        }
        if (!videoEffect.isExist()) {
            return;
        }

        AdjustCache adjustCache = getAdjustCache(effect);
        VideoEffect currentVideoEffect = effect.videoEffect;
        if (editMode.isVideo() || editMode.isImage()) {
            renderer.setVideoEffect(currentVideoEffect);
        } else {
            // The sentinel -1 is passed through unchanged. Any other value is multiplied by
            // 1,000,000 and truncated, so 1.5 becomes 1,500,000.
            long staticFrameTime = currentVideoEffect.staticFrameTime == -1 ?
                    -1 : (long) (currentVideoEffect.staticFrameTime * 1000000);
            renderer.setShootVideoEffect(currentVideoEffect,staticFrameTime);
        }
        // Texture opacity also drives the effect scale here. For example, a progress of 100 gives
        // a scale of 1.0.
        renderer.setEffectScale(adjustCache.textureOpacityProgress / 100f);

        List<BlendImage> blendImages = currentVideoEffect.getLutBlendImages();
        if (blendImages != null && blendImages.size() > 0) {
            renderer.setLutPath(blendImages.get(0).getImagePath());
            renderer.setLutStrength(blendImages.get(0).opacity);
            renderer.setLutOpacity(adjustCache.effectLutProgress / 100f);
        }

        List<BlendImage> blendImages1 = currentVideoEffect.getEffectBlendImages();
        if (blendImages1 != null && blendImages1.size() > 0) {
            renderer.setBlendImages(blendImages1);
            renderer.setBlendOpacity(adjustCache.textureOpacityProgress / 100f);
        }

        if (currentVideoEffect.hasEffectParam()) {

            // Only the first non-null parameter set in this chain is applied. An effect that
            // carries both VHS and film parameters gets only the VHS mask.
            if (currentVideoEffect.effectParams.VHSParams != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.VHS,
                        currentVideoEffect.effectParams.getVHSParams());
            } else if (currentVideoEffect.effectParams.VHS2Params != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.VHS2,
                        currentVideoEffect.effectParams.getVHS2Params());
            } else if (currentVideoEffect.effectParams.radialBlurParams != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.RADIAL_BLUR,
                        currentVideoEffect.effectParams.getRadialBlurParams());
            } else if (currentVideoEffect.effectParams.aroundBlurParams != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.AROUND_BLUR,
                        currentVideoEffect.effectParams.getAroundBlurParams());
            } else if (currentVideoEffect.effectParams.filmParams != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.FILM,
                        currentVideoEffect.effectParams.getFilmParams());
            } else if (currentVideoEffect.effectParams.softFocusParams != null) {
                renderer.setColorCurve(currentVideoEffect.effectParams.getSoftFocusParams(1.0f));
            }

           // Hazy and grain are checked outside the else-if chain, so either can apply together
           // with whichever mask was chosen above.
           if (currentVideoEffect.effectParams.hazyParams != null) {
               renderer.setTemplateFilter(currentVideoEffect.effectParams.getHazyParams(1.0f));
            }

            if (currentVideoEffect.effectParams.grainParams != null) {
                renderer.setSmoothMask(currentVideoEffect.effectParams.getGrainParams(),
                        editMode.isVideo() || editMode.isImage());
            }
        }

        ViewEffect viewEffect = currentVideoEffect.viewEffect;
        if (viewEffect != null) {
            if (viewEffect.haveEffectView()) {
                EffectLayerView effectLayerView = EffectViewFactory.create(activity,
                        currentVideoEffect.viewEffect);
                if (effectLayerView != null) {
                    effectLayerView.addDecorViews(currentVideoEffect.viewEffect,
                            overLayerPanel.getWidth(),
                            overLayerPanel.getHeight());
                    overLayerPanel.addView(effectLayerView, effectLayerView.getMatchParentParams());
                    renderer.setOverlayView(overLayerPanel, overLayerPanel.getWidth(), overLayerPanel.getHeight());
                    renderer.setViewOverlayEnabled(currentVideoEffect.viewEffect.beAffected);
                    this.effectLayerView = effectLayerView;
                }
            }

            // The view effect's shader treats type 3 as a lookup table and any other type as a
            // sticker. The video effect's own layerShader below is handled after it, and there
            // only types 3, 0 and 8 do anything.
            LayerShader layerShader = currentVideoEffect.viewEffect.layerShader;
            if (layerShader != null) {
                if (layerShader.type == 3) {
                    renderer.setLookupTable(layerShader.shaderName);
                } else {
                    renderer.setSticker(layerShader.shaderName, false, 0);
                }
            }
        }

        LayerShader layerShader = currentVideoEffect.layerShader;
        if (layerShader != null) {
            if (layerShader.type == 3) {
                renderer.setLookupTable(layerShader.shaderName);
            } else if (layerShader.type == 0) {
                renderer.setSticker(layerShader.shaderName, false, 0);
            } else if (layerShader.type == 8) {
                // Type 8 needs at least two multi-LUT images; with fewer, no color LUT is set.
                List<BlendImage> blendImages2 = currentVideoEffect.getMultiLutBlendImages();
                if (blendImages2 != null && blendImages2.size() >= 2) {
                    renderer.setColorLutPaths(layerShader.shaderName,
                            blendImages2.get(0).getImagePath(), blendImages2.get(1).getImagePath());
                }
            }
        }
    }

    /**
     * Applies a screen or view effect. It sets the blend textures, the first LUT, a layer shader,
     * an optional overlay view, and then the adjustable parameters. It returns early with no
     * effect, no view effect or no renderer.
     */
    private void applyViewEffect(Effect effect) {
        if (effect == null) {
            return;
        }
        ViewEffect viewEffect = effect.viewEffect;
        if (viewEffect == null) {
            return;
        }

        if (renderer == null) {
            return;
        }

        AdjustCache adjustCache = getAdjustCache(effect);

        List<BlendImage> blendImages1 = viewEffect.getEffectBlendImages();
        // Only null is checked here, so an empty list is still passed to the renderer, whereas the
        // LUT branch below needs at least one image.
        if (blendImages1 != null) {
            renderer.setBlendImages(blendImages1);
            renderer.setBlendOpacity(adjustCache.textureOpacityProgress / 100f);
        }

        List<BlendImage> blendImages = viewEffect.getLutBlendImages();
        if (blendImages != null && blendImages.size() > 0) {
            renderer.setLutPath(blendImages.get(0).getImagePath());
            renderer.setLutStrength(blendImages.get(0).opacity);
            // A LUT marked as not adjustable always renders at full opacity, whatever the cached
            // slider value.
            if (blendImages.get(0).canAdjust) {
                renderer.setLutOpacity(adjustCache.effectLutProgress / 100f);
            } else {
                renderer.setLutOpacity(1.0f);
            }
        }
        LayerShader shader = viewEffect.layerShader;
        if (shader != null) {
            if (shader.type == 3) {
                renderer.setLookupTable(shader.shaderName);
            } else if (shader.type == 0) {
                renderer.setSticker(shader.shaderName, false, 0.5f);
            } else if (shader.type == 8) {
                List<BlendImage> blendImages2 = viewEffect.getMultiLutBlendImages();
                if (blendImages2 != null && blendImages2.size() >= 2) {
                    renderer.setColorLutPaths(shader.shaderName,
                            blendImages2.get(0).getImagePath(), blendImages2.get(1).getImagePath());
                }
            }
        }

        if (viewEffect.haveEffectView()) {
            EffectLayerView effectLayerView = EffectViewFactory.create(activity, viewEffect);

            if (effectLayerView != null) {
                effectLayerView.addDecorViews(viewEffect, overLayerPanel.getWidth(),
                        overLayerPanel.getHeight());
                overLayerPanel.addView(effectLayerView, effectLayerView.getMatchParentParams());
                renderer.setOverlayView(overLayerPanel, overLayerPanel.getWidth(), overLayerPanel.getHeight());
                renderer.setViewOverlayEnabled(viewEffect.beAffected);
                this.effectLayerView = effectLayerView;
            }
        }

        // options:包括一些可调的屏幕特效参数
        if (viewEffect.hasEffectParam()) {
            if (viewEffect.effectParams.VHSParams != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.VHS,
                        viewEffect.effectParams.getVHSParams());
            } else if (viewEffect.effectParams.VHS2Params != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.VHS2,
                        viewEffect.effectParams.getVHS2Params());
            } else if (viewEffect.effectParams.radialBlurParams != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.RADIAL_BLUR,
                        viewEffect.effectParams.getRadialBlurParams());
            } else if (viewEffect.effectParams.aroundBlurParams != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.AROUND_BLUR,
                        viewEffect.effectParams.getAroundBlurParams());
            } else if (viewEffect.effectParams.filmParams != null) {
                renderer.setBezierMask(PrequelFilter.EffectType.FILM,
                        viewEffect.effectParams.getFilmParams());
            }


        // Despite the indentation, the fisheye, hazy and grain checks are still inside the
        // hasEffectParam block. They run alongside the mask chain, not as part of it.
        if (viewEffect.effectParams.fishEyeParams != null) {
            renderer.setFisheyeParams(viewEffect.effectParams.getFishEyeParams());
           }
           if (viewEffect.effectParams.hazyParams != null) {
             renderer.setTemplateFilter(viewEffect.effectParams.getHazyParams());
          }
           if (viewEffect.effectParams.grainParams != null) {
              renderer.setSmoothMask(viewEffect.effectParams.getGrainParams(),
                     editMode.isVideo() || editMode.isImage());
         }
        }

    }

    /**
     * Opens or refreshes the slider panel for an adjustable effect, but only while the tab for its
     * kind is selected. With isReset false it shows the panel, clears the bars, takes the effect's
     * cache as currentCache and snapshots it into resetCache. With isReset true it reloads the
     * visible bars from the effectAdjustCache defaults without rebuilding them.
     */
    private void applyEffectAdjustments(Effect effect, boolean isReset) {
        if (effect == null || !effect.isCanAdjust()) {
            return;
        }
        if (effect.type == Effect.TYPE_EFFECT) {    //effect
            if (!effectButton.isSelected()) {
                return;
            }
        } else {    //filter
            if (!filterButton.isSelected()) {
                return;
            }
        }

        // Disabling both cancel buttons makes their touch listeners return false, so a filter or
        // effect cannot be removed while its sliders are open.
        btnCancelFilter.setEnabled(false);
        btnCancelEffect.setEnabled(false);

        activity.hideToolButtons();
        if (!isReset) {
            showAdjustPanel();
        }

        mainToolsLayer.setVisibility(View.GONE);
        rightToolsLayer.setVisibility(View.GONE);

        // The container lives inside the adjust layout, so it can be found only after
        // showAdjustPanel has inflated the stub. A first call with isReset true would therefore
        // still find no container.
        if (seekBarContainer == null && effectAdjustStub != null) {
            seekBarContainer = activity.findViewById(R.id.seek_bar_container);
        }

        // Removing the views detaches every bar, while seekBarMap still holds them.
        // getOrCreateSeekBar sees a null parent and re-adds only the bars this effect asks for, in
        // the order requested.
        if (seekBarContainer != null && !isReset) {
            seekBarContainer.removeAllViews();
        }

        if (isReset) {
            setupAdjustBars(effectAdjustCache, effect, true);
        } else {
            currentCache = getAdjustCache(effect);
            // The snapshot is taken before any slider moves, so Cancel in showAdjustPanel can put
            // the bars back to these values.
            resetCache = currentCache.instanceCopy();
            setupAdjustBars(currentCache, effect, true);
        }
    }

    /**
     * Returns the bar for an adjustment type, creating it on first use. The hue types get a color
     * bar and all others get a text bar. A newly made or re-added bar is attached hidden and gets
     * its listener again; setupAdjustBars decides whether to show it.
     */
    private BaseSeekBar getOrCreateSeekBar(AdjustTypeEnum key, String prefix) {
        if (seekBarMap == null) {
            seekBarMap = new LinkedHashMap<>();
        }
        BaseSeekBar seekBar = seekBarMap.get(key);
        if (seekBar == null) {
            if (key == AdjustTypeEnum.HUE
                    || key == AdjustTypeEnum.HUE2
                    || key == AdjustTypeEnum.STAR_FAIRYLAND) {
                seekBar = new ColorSeekBar(activity, false);
            } else {
                seekBar = new SeekBarWithText(activity);
            }
            seekBar.setBarName(prefix);

        }

        if (seekBar.getParent() == null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Screens taller than 2000 pixels get 8.5dp margins above and below each bar, and
            // other screens get 5dp. The bar height is fixed at 20dp.
            if (DisplayUtils.getScreenHeight() > 2000) {
                lp.bottomMargin = DisplayUtils.dpToPx(8.5f);
                lp.topMargin = DisplayUtils.dpToPx(8.5f);
            } else {
                lp.bottomMargin = DisplayUtils.dpToPx(5f);
                lp.topMargin = DisplayUtils.dpToPx(5f);
            }
            lp.height = DisplayUtils.dpToPx(20f);
            // Without a container the bar is still stored and bound but is not shown anywhere. It
            // will be attached on a later call once its parent is still null.
            if (seekBarContainer != null) {
                seekBarContainer.addView(seekBar, lp);
            }
            seekBar.setVisibility(View.GONE);
            seekBarMap.put(key, seekBar);
            bindSeekBarListener(seekBar, key);
        }
        return seekBar;
    }

    /**
     * Runs on a ThreadManager worker, started from setupRecyclerViews. It reads both category
     * lists and picks the starting category index, then posts the adapter updates to the UI
     * thread. The order of priority is a pending reset, then a pending group, then the remembered
     * currentCategory, and otherwise category 0.
     */
    private void scrollToSelectedCategory() {
        int categoryIndex = 0;
        List<Category<Effect>> effectCategories = ConfigManager.getInstance().getFilterCategories();
        List<Category<Effect>> shaderCategories = ConfigManager.getInstance()
                .getShaderCategories(editMode.isVideo() || editMode.isImage());
        // On reset the local index stays 0. The field is set to 0 as well, so the UI step below
        // chooses the filter tab.
        if (resetPending) {
            this.categoryIndex = 0;
            isFilterMode = true;
            lastSelectedCategory = null;
            currentCategory = null;
            if (filterScrollPositions != null) {
                filterScrollPositions.clear();
            }

        } else if (pendingGroup != null) {
            // A categoryIndex of -1 means the panel was opened for effects, so the group is looked
            // up in the shader categories instead of the filter categories.
            if (this.categoryIndex == -1) {
                //is effect mode
                for (int i = 0; i < shaderCategories.size(); i++) {
                    if (shaderCategories.get(i).groups.contains(pendingGroup)) {
                        categoryIndex = i;
                        break;
                    }
                }
            } else {
                //is filter mode; a match in the first category keeps looking for a later one
                for (int i = 0; i < effectCategories.size(); i++) {
                    if (effectCategories.get(i).groups.contains(pendingGroup)) {
                        categoryIndex = i;

                        // Records the group's position inside the matching category. For groups
                        // [a, b, c] and pendingGroup c this is 2, which the category listener
                        // later uses as the item to select.
                        groupIndex = effectCategories.get(i).groups.indexOf(pendingGroup);
                        if (i != 0) {
                            break;
                        }
                    }
                }
            }

        } else if (currentCategory != null) {
            // The filter search starts at index 1, so category 0 is never matched by name. It is
            // still the result when nothing else matches, because the local index starts at 0.
            if (isFilterMode) {
                for (int i = 1; i < effectCategories.size(); i++) {
                    if (TextUtils.equals(effectCategories.get(i).displayName, currentCategory.displayName)) {
                        categoryIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < shaderCategories.size(); i++) {
                    if (TextUtils.equals(shaderCategories.get(i).displayName, currentCategory.displayName)) {
                        categoryIndex = i;
                        break;
                    }
                }
            }
        }
        // This check happens on the worker thread, which may finish after the screen closes. The
        // index is copied to a final local so the UI lambda can capture it.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            int finalCategoryIndex = categoryIndex;
            activity.runOnUiThread(() -> {
                effectCategoryAdapter.setCategories(shaderCategories);
                filterCategoryAdapter.setCategories(effectCategories);

                // In effect mode the effect tab button is clicked programmatically first. Filter
                // category 0 is still selected, so the filter list is filled for a later switch
                // back.
                if (this.categoryIndex == -1) {
                    //effect icon
                    effectButton.callOnClick();
                    //effect
                    effectCategoryAdapter.selectCategory(finalCategoryIndex);
                    //filter
                    filterCategoryAdapter.selectCategory(0);
                } else {
                    //filter icon
                    effectCategoryAdapter.selectCategory(0);
                    filterCategoryAdapter.selectCategory(finalCategoryIndex);
                }
            });
        }
    }

    /**
     * The first call inflates the adjust layout and wires its Cancel, Done and Reset buttons.
     * Later calls only swap which stub is visible. Calling setVisibility on a ViewStub after
     * inflation is forwarded to the inflated layout, which lets these stub fields keep working as
     * show and hide toggles.
     */
    private void showAdjustPanel() {
        if (effectAdjustStub == null) {
            effectAdjustStub = activity.findViewById(R.id.effect_adjust_stub);
            effectEditStub.setVisibility(View.GONE);
            effectAdjustStub.inflate();
            activity.findViewById(R.id.btn_cancel_adjust).setOnClickListener(v -> {
                mainToolsLayer.setVisibility(View.VISIBLE);
                rightToolsLayer.setVisibility(View.VISIBLE);

                activity.showToolButtons();

                effectAdjustStub.setVisibility(View.GONE);
                effectEditStub.setVisibility(View.VISIBLE);
                btnCancelFilter.setEnabled(true);
                btnCancelEffect.setEnabled(true);

                // Cancel, unlike Done, also puts the bars back to the snapshot taken when the
                // panel opened.
                restoreAdjustments();
            });
            activity.findViewById(R.id.btn_done).setOnClickListener(v -> {
                btnCancelFilter.setEnabled(true);
                btnCancelEffect.setEnabled(true);
                mainToolsLayer.setVisibility(View.VISIBLE);
                rightToolsLayer.setVisibility(View.VISIBLE);

                activity.showToolButtons();
                effectAdjustStub.setVisibility(View.GONE);
                effectEditStub.setVisibility(View.VISIBLE);
            });
            // Reset acts on the filter or on the effect according to which tab is selected, and
            // loads the defaults that the apply methods stored in effectAdjustCache.
            activity.findViewById(R.id.btn_reset).setOnClickListener(v -> {
                if (filterButton.isSelected()) {
                    applyEffectAdjustments(selectedFilter, true);
                } else {
                    applyEffectAdjustments(selectedEffect, true);
                }
            });
            seekBarScrollView = activity.findViewById(R.id.seek_bar_scroll);
        } else {
            effectEditStub.setVisibility(View.GONE);
            effectAdjustStub.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        effectEditStub = activity.findViewById(R.id.effect_edit_stub);
        effectEditStub.inflate();

        ButterKnife.bind(this, activity);

        setupRecyclerViews();

        if (editMode.isVideo() || editMode.isImage()) {
            btnCancelEffect.setVisibility(View.GONE);
        }

        // The filter tab starts selected, so the filter button's own guard ignores the first tap
        // on it.
        filterButton.setSelected(true);
    }

    private void bindEvents() {
        btnCancelFilter.setOnTouchListener(filterTouchListener);
        if (!editMode.isVideo()) {
            btnCancelEffect.setOnTouchListener(effectTouchListener);
        }

        // Switches to the effect tab. It shows the effect lists and hides the filter lists and
        // their cancel button. The static isFilterMode and currentCategory are updated here, so a
        // later panel reopens this tab. A tap while the tab is already selected does nothing.
        effectButton.setOnClickListener(v -> {
            if (effectButton.isSelected()) {
                return;
            }

            if (activity != null) {
                activity.hideFunctionMenu();

                effectButton.setSelected(true);
                progressBar.setMaskVisibility(View.VISIBLE);

                activity.effectListView.setVisibility(View.VISIBLE);
                isFilterMode = false;
                currentCategory = effectCategory;

                if (editMode.isVideo() || editMode.isImage()) {
                    ViewAnimator.fadeIn(previewRotateButton, 250, null);
                    ViewAnimator.fadeIn(previewSoundButton, 250, null);
                }

                effectListRv.setVisibility(View.VISIBLE);
                effectCategoriesRv.setVisibility(View.VISIBLE);
                // The effect cancel button is shown only outside video and image modes, which
                // matches where initViews hid it.
                if (!editMode.isImage() && !editMode.isVideo()) {
                    btnCancelEffect.setVisibility(View.VISIBLE);
                }

                filterCategoriesRv.setVisibility(View.GONE);
                filterListRv.setVisibility(View.GONE);
                btnCancelFilter.setVisibility(View.GONE);
            }
        });

        // Switches back to the filter tab. It mirrors the effect handler, except that it does not
        // touch the preview rotate or sound buttons.
        filterButton.setOnClickListener(v -> {
            if (filterButton.isSelected()) {
                return;
            }

            if (activity != null) {
                activity.hideFunctionMenu();

                filterButton.setSelected(true);

                activity.effectListView.setVisibility(View.VISIBLE);
                isFilterMode = true;
                currentCategory = filterCategory;

                effectListRv.setVisibility(View.GONE);
                effectCategoriesRv.setVisibility(View.GONE);
                btnCancelEffect.setVisibility(View.GONE);

                filterCategoriesRv.setVisibility(View.VISIBLE);
                filterListRv.setVisibility(View.VISIBLE);
                btnCancelFilter.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Creates all four lists and their adapters, starts the category lookup and installs the
     * callbacks. Change animations are turned off on both category lists and on the effect list,
     * but not on the filter list.
     */
    private void setupRecyclerViews() {
        filterListRv.setLayoutManager(new SmoothLinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        filterListRv.setHasFixedSize(true);

        filterCategoriesRv.setLayoutManager(new SmoothLinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        filterCategoriesRv.setHasFixedSize(true);
        ((SimpleItemAnimator) filterCategoriesRv.getItemAnimator()).setSupportsChangeAnimations(false);

        filterCategoryAdapter = new CategoryAdapter<>();
        filterCategoriesRv.setAdapter(filterCategoryAdapter);

        filterAdapter = new FilterAdapter();
        filterListRv.setAdapter(filterAdapter);

        effectListRv.setLayoutManager(new SmoothLinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        effectListRv.setHasFixedSize(true);
        ((SimpleItemAnimator) effectListRv.getItemAnimator()).setSupportsChangeAnimations(false);

        effectCategoriesRv.setLayoutManager(new SmoothLinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        effectCategoriesRv.setHasFixedSize(true);
        ((SimpleItemAnimator) effectCategoriesRv.getItemAnimator()).setSupportsChangeAnimations(false);

        effectCategoryAdapter = new CategoryAdapter<>();
        effectCategoriesRv.setAdapter(effectCategoryAdapter);

        effectAdapter = new ShaderEffectAdapter(editMode.isVideo() || editMode.isImage());
        effectListRv.setAdapter(effectAdapter);

        // The worker posts its adapter updates through runOnUiThread. That UI work runs only after
        // the current main-thread work, including the callback setup below and bindEvents, has
        // finished, so the listeners are in place when categories are first selected.
        ThreadManager.getInstance().execute(this::scrollToSelectedCategory);


        setCategoryCallbacks();
        setEffectCallbacks();

    }

    /**
     * Routes slider changes by type. FILTER goes to applyFilterProgress, and every other type goes
     * to applyAdjustProgress along with the bar itself.
     */
    private void bindSeekBarListener(BaseSeekBar seekBar, AdjustTypeEnum adjustType) {
        seekBar.setSeekBarChangeListener(new BaseSeekBar.SeekBarChangeListener() {
            @Override
            public void onProgressChanged(BaseSeekBar seekBar, int progress) {
                switch (adjustType) {
                    case FILTER:
                        applyFilterProgress(progress);
                        break;
                    default:
                        applyAdjustProgress(seekBar, adjustType, progress);
                }
            }
        });
    }

    /**
     * Pushes one slider value, 0 to 100, to the renderer. Most cases divide it by 100 and call the
     * matching renderer setter for the selected effect's kind. The value is also stored in
     * currentCache so the bar shows the same position next time. It does nothing without a
     * renderer, a current cache, or any selected filter or effect, and it ends by requesting a
     * frame.
     */
    private void applyAdjustProgress(BaseSeekBar seekBar, AdjustTypeEnum adjustType, int progress) {
        if (renderer == null) {
            return;
        }

        if (currentCache == null) {
            return;
        }

        if (selectedFilter == null && selectedEffect == null) {
            return;
        }

        switch (adjustType) {
            case EFFECT_LUT:
                renderer.setLutOpacity(progress / 100f);
                currentCache.effectLutProgress = progress;
                break;

            case TEXTURE_OPACITY:
                if (selectedFilter != null && selectedFilter.type == Effect.TYPE_STAR) {
                    // The particle size is inverted and ranges from 1 to 8. A progress of 100
                    // gives 1, 0 gives 8, and 50 gives 1 + 50 × 7 / 100 = 4.5.
                    renderer.setParticleSize(1+(float)(100-progress)*7/100);

                } else if (selectedFilter != null && selectedFilter.type == Effect.TYPE_IMG) {
                    renderer.setBlendOpacity(progress / 100f);
                } else if (selectedFilter != null && (selectedFilter.type == Effect.TYPE_VIDEO
                        || selectedFilter.type == Effect.TYPE_MIX_S_V)) {     //9 is sticker type
                    renderer.setEffectScale(progress / 100f);
                } else if (selectedFilter != null && selectedFilter.type == Effect.TYPE_PRISM) {
                    renderer.setPreviewScale(progress / 100f);
                }

                currentCache.textureOpacityProgress = progress;
                break;

            case STAR_SIZE:
                renderer.setProgress(progress);
                currentCache.sizeProgress = progress;
                break;

            case STAR_QUANTITY:
                if (selectedFilter != null && selectedFilter.type == Effect.TYPE_STAR) {
                    // Star quantity is sent as the raw percentage here, not divided by 100 as in
                    // the kira branch below.
                    renderer.setFilterStrengthPercent(progress);
                } else if (selectedFilter != null && selectedFilter.type == Effect.TYPE_KIRA) {
                    renderer.setBlurAmount(progress / 100f);
                }
                currentCache.starQuantityProgress = progress;
                break;

            case HAZY:
                renderer.setTemplateFilter(selectedFilter.getHazyHazyParams(progress / 100f));
                currentCache.hazyProgress = progress;
                break;

            case STAR_FAIRYLAND:
                if (selectedFilter.kiraEffect != null
                        && selectedFilter.kiraEffect.canAdjustFairylandHue()) {
                    selectedFilter.kiraEffect.resetFairylandParam(-1, progress / 100f);
                    renderer.setFairylandParams(selectedFilter.kiraEffect.getFairylandParams());
                }
                currentCache.starFairylandProgress = progress;
                break;

            case STAR_TYPE:
                if (selectedFilter.kiraEffect != null && selectedFilter.kiraEffect.canAdjustType) {
                    // Snaps the slider to one of the eight star types, 0..7, on the scale
                    // applyKiraEffect uses. For example progress 50 gives round(0.5 * 7) = 4, and
                    // the label shown comes from FilterPresets for that type.
                    int type = Math.round(progress / 100f * 7);
                    seekBar.setProgressText(FilterPresets.getLabel(type));
                    selectedFilter.kiraEffect.kiraType = type;
                    renderer.setFrameFilterMode(type);
                }
                currentCache.starTypeProgress = progress;
                break;

            case BLUR:
                if (selectedFilter.kiraEffect != null
                        && selectedFilter.kiraEffect.canAdjustBlur()) {

                    selectedFilter.kiraEffect.resetFairylandParam(progress / 100f, -1);
                    renderer.setFairylandParams(selectedFilter.kiraEffect.getFairylandParams());

                } else if (selectedFilter != null && selectedFilter.starEffect != null) {
                    // For star filters the blur slider sets curve value 0, instead of changing
                    // fairyland parameters.
                    renderer.setCurveValue(progress / 100f, 0);
                }
                currentCache.blurProgress = progress;
                break;

            case HUE:
                if (selectedFilter != null && selectedFilter.stellarEffect != null) {
                    selectedFilter.stellarEffect.resetStellarParams(-1,
                            -1, -1, progress / 100f);
                    renderer.setStellarParams(selectedFilter.stellarEffect.adjustedParams);
                } else if (selectedFilter != null && selectedFilter.mixEffect != null
                        && selectedFilter.mixEffect.dreamEffect != null) {
                    selectedFilter.mixEffect.dreamEffect.resetDreamParams(-1, -1, -1, progress / 100f);
                    renderer.setMaskMatrix(selectedFilter.mixEffect.dreamEffect.dreamParams);
                } else if (selectedFilter.kiraEffect != null
                        && selectedFilter.kiraEffect.canAdjustHsv) {
                    selectedFilter.kiraEffect.resetKiraHSV(progress / 100f, -1);
                    renderer.setMaskOverlay(selectedFilter.kiraEffect.getHSVNotNull(),
                            selectedFilter.kiraEffect.isColour());
                }
                currentCache.hueProgress = progress;
                break;

            case HUE2:
                if (selectedFilter.mixEffect != null
                        && selectedFilter.mixEffect.dreamEffect != null) {
                    selectedFilter.mixEffect.dreamEffect
                            .resetDreamParams(-1, -1, -1,
                                    -1, progress / 100f);
                    renderer.setMaskMatrix(selectedFilter.mixEffect.dreamEffect.dreamParams);
                }
                currentCache.hue2Progress = progress;
                break;

            case ANGLE:
                if (selectedFilter != null && selectedFilter.mixEffect != null
                        && selectedFilter.mixEffect.dreamEffect != null) {
                    selectedFilter.mixEffect.dreamEffect
                            .resetDreamParams(-1, -1, progress / 100f, -1);
                    renderer.setMaskMatrix(selectedFilter.mixEffect.dreamEffect.dreamParams);
                }
                currentCache.angleProgress = progress;
                break;

            case SCALE:
                if (selectedFilter != null && selectedFilter.stellarEffect != null) {
                    selectedFilter.stellarEffect.resetStellarParams(-1,
                            -1, progress / 100f, -1);
                    renderer.setStellarParams(selectedFilter.stellarEffect.adjustedParams);
                } else if (selectedFilter != null && selectedFilter.mixEffect != null
                        && selectedFilter.mixEffect.dreamEffect != null) {
                    selectedFilter.mixEffect.dreamEffect.resetDreamParams(-1, progress / 100f, -1, -1);
                    renderer.setMaskMatrix(selectedFilter.mixEffect.dreamEffect.dreamParams);
                }
                currentCache.scaleProgress = progress;
                break;

            case INTENSITY:
                if (selectedFilter != null && selectedFilter.stellarEffect != null) {
                    selectedFilter.stellarEffect.resetStellarParams(-1,
                            progress / 100f, -1, -1);
                    renderer.setStellarParams(selectedFilter.stellarEffect.adjustedParams);
                } else if (selectedFilter != null && selectedFilter.mixEffect != null
                        && selectedFilter.mixEffect.dreamEffect != null) {
                    selectedFilter.mixEffect.dreamEffect.resetDreamParams(progress / 100f, -1, -1, -1);
                    renderer.setMaskMatrix(selectedFilter.mixEffect.dreamEffect.dreamParams);
                } else if (selectedFilter != null && selectedFilter.starEffect != null) {
                    // Intensity is written to filter value 0 and to filter slot 7. Slot 7 is the
                    // same place applyStarEffect fills with intensity when it builds the
                    // setFilterParams array.
                    renderer.setFilterValue(progress / 100f, 0);
                    renderer.setFilterAt(progress / 100f, 7);
                }
                currentCache.intensityProgress = progress;
                break;

            case DENSITY:
                if (selectedFilter != null && selectedFilter.stellarEffect != null) {
                    selectedFilter.stellarEffect.resetStellarParams(progress / 100f,
                            -1, -1, -1);
                    renderer.setStellarParams(selectedFilter.stellarEffect.adjustedParams);
                }

                currentCache.densityProgress = progress;
                break;

            case SHADER:
                // The shader value is always stored, but it reaches the renderer only when the
                // effect allows shader opacity to be adjusted.
                if (selectedEffect.canAdjustShaderOpacity()) {
                    renderer.setBlendStrength(progress / 100f);
                }
                currentCache.shaderProgress = progress;
                break;
        }

        renderer.requestFrame();
    }

    /**
     * Stores the filter slider value and passes it to the renderer's reservedHook as a 0 to 1
     * fraction.
     */
    private void applyFilterProgress(int progress) {
        if (currentCache != null) {
            currentCache.filterProgress = progress;
        }
        if (renderer != null) {
            renderer.reservedHook(progress / 100f);
            renderer.requestFrame();
        }
    }

    /**
     * Reloads the bars of the effect on the active tab from resetCache, the copy taken when the
     * adjust panel opened.
     */
    private void restoreAdjustments() {
        if (filterButton.isSelected()) {
            setupAdjustBars(resetCache, selectedFilter, true);
        } else {
            setupAdjustBars(resetCache, selectedEffect, true);
        }
    }

    /**
     * Filter category taps fill the item list and then take one of three paths. With a pending
     * reset, item 0 is selected and then cleared. With a pending group, the group's item is
     * selected once. Otherwise a remembered position is restored. Effect category taps fill the
     * list and then track the items that become visible.
     */
    private void setCategoryCallbacks() {
        filterCategoryAdapter.setListener(new SelectableAdapter.OnItemSelectListener<Category<Effect>>() {
            @Override
            public void onSelectionChanged(int selected) {

            }

            @Override
            public void onItemClicked(int position, Category<Effect> item) {
                filterCategoriesRv.centerItem(position);
                currentCategory = item;
                filterAdapter.setEffects(item.getNotNullItems());
                filterCategory = item;
                if (resetPending) {
                    // Clicking item 0 and then clearing leaves the list showing with no filter
                    // applied. The clear runs only if that click produced a selection, and it
                    // clears the renderer before nulling selectedFilter.
                    filterAdapter.onItemClick(0);
                    if (selectedFilter != null) {
                        clearSelectedEffect();
                        filterAdapter.clearSelection();
                        selectedFilter = null;
                    }
                    resetPending = false;
                } else if (pendingGroup != null) {
                    // For example, with groupIndex 2 and categoryIndex 3, this clicks item 2 and
                    // then item 5. pendingGroup is set to null in between, so this happens only on
                    // the first filter category click.
                    filterAdapter.onItemClick(groupIndex);
                    pendingGroup = null;
                    filterAdapter.onItemClick(groupIndex + categoryIndex);
                } else {
                    // Returning to the category of the last selection re-selects the remembered
                    // item through the adapter, while any other category only scrolls to its
                    // remembered position.
                    if (filterScrollPositions != null && filterScrollPositions.get(currentCategory.displayName) != null) {
                        if (lastSelectedCategory != null) {
                            if (TextUtils.equals(currentCategory.displayName, lastSelectedCategory.displayName)) {
                                filterAdapter.onItemClick(filterScrollPositions.get(currentCategory.displayName));
                            } else {
                                filterListRv.centerItem(filterScrollPositions.get(currentCategory.displayName));
                            }
                        } else {
                            filterListRv.centerItem(filterScrollPositions.get(currentCategory.displayName));
                        }
                    }
                }
                // A category visited for the first time is seeded with position 0, but only once
                // the map exists, which is after the first filter click or scroll.
                if (filterScrollPositions != null && filterScrollPositions.get(item.displayName) == null) {
                    filterScrollPositions.put(item.displayName, 0);
                }
            }
        });

        effectCategoryAdapter.setListener(new SelectableAdapter.OnItemSelectListener<Category<Effect>>() {
            @Override
            public void onSelectionChanged(int selected) {

            }

            @Override
            public void onItemClicked(int position, Category<Effect> item) {
                effectCategoriesRv.centerItem(position);
                effectAdapter.setEffects(item.getNotNullItems(), position);
                currentCategory = item;
                effectCategory = item;
                // Centering waits for the new items to lay out. Usage tracking waits 200 ms, so
                // that the visible range it reads is the one after the list changed.
                effectListRv.post(() -> effectListRv.centerItem(0));
                effectListRv.postDelayed(() -> refreshEffectVisibleItems(), 200);
            }
        });
    }

    private void setEffectCallbacks() {
        filterAdapter.setListener(new SelectableAdapter.OnItemSelectListener<Effect>() {
            @Override
            public void onSelectionChanged(int selected) {
                filterListRv.centerItem(selected);
            }

            @Override
            public void onItemClicked(int position, Effect item) {
                filterListRv.centerItem(position);

                // A locked filter starts the purchase flow and is not applied. This stops if the
                // activity is going away.
                if (item != null && !item.isUnLocked()) {

                    if (activity == null || activity.isDestroyed()
                            || activity.isFinishing()) {
                        return;
                    }

                    AspectRatioTracker.ResourceCenterTracker.enterPurchaseFromEditDetailed("滤镜",
                            currentCategory.displayName, item.tag, item.fileName, item.free ? 0 : 1);
                    Analytics.logEvent("内购_编辑_滤镜_进入", "1.1");

                    // bill内购
                    List<String> labels = new ArrayList<>();
                    labels.add("滤镜_" + currentCategory.displayName + "_" + item.tag + "_" + item.fileName);
                    labels.add("efikoa&编辑&滤镜&" + currentCategory.displayName + "&" + item.tag + "&" + item.fileName + "&" + (item.free ? 0 : 1));
                    BillingHelper.launchPurchase(activity, "内购_编辑_滤镜_进入", labels, 928);
                    return;
                }

                if (item != null) {
                    item.category = currentCategory;
                    // Tapping the filter that is already applied opens its adjust panel instead of
                    // applying it again.
                    if (selectedFilter == item) {
                        applyEffectAdjustments(item, false);
                        return;
                    }
                    selectedFilterIndex = position;
                    selectedFilter = item;
                    // selectedFilter is assigned before this call, so clearSelectedEffect always
                    // resets the renderer and removes overlays, even when no filter was selected
                    // before, and the new filter starts from a clean state.
                    clearSelectedEffect();

                    AspectRatioTracker.ResourceCenterTracker.clickEditDetailed("滤镜", currentCategory.displayName,
                            item.tag, item.fileName, item.free ? 0 : 1);
                    // 资源统计
                    Analytics.logCategoryEvent("资源统计", currentCategory.displayName + "_" + item.tag + "_" + item.fileName + "_点击", "1.0");

                    applyEffect(item);
                } else {
                    clearSelectedEffect();
                    selectedFilter = null;
                }
            }
        });

        // In video and image modes an effect is recorded by holding an item. A long press starts
        // the effect at the current playback position, and the release pauses.
        if (editMode.isVideo() || editMode.isImage()) {
            effectAdapter.setListener2(new ShaderEffectAdapter.OnEffectActionListener() {
                @Override
                public void onEffectLongPressed(int index, Effect effect) {
                    if (effect == null) {
                        return;
                    }
                    if (renderer == null) {
                        return;
                    }

                    effect.category = currentCategory;
                    if (!effect.isUnLocked()) {
                        return;
                    }
                    if (isRenderingLocked) {
                        return;
                    }

                    // The check runs before any state changes, so a refused press leaves list
                    // scrolling and the progress bar enabled.
                    if (renderer.getDuration() - renderer.getCurrentPosition() < 2000000) {  //小于2s
                        if (activity.vibrator.hasVibrator()) {
                            activity.vibrator.vibrate(100);
                        }
                        return;
                    }

                    // Scrolling and seeking stay locked until onEffectReleased, so the recorded
                    // stretch starts where the press began.
                    effectListRv.setCanScroll(false);
                    isRenderingLocked = true;
                    progressBar.setEnabled(false);
                    applyEffect(effect);

                    //进度条处添加mask
                    Rect rect = new Rect();
                    // The mask starts at the current fraction of the bar width and is 1 pixel
                    // wide. For example, position 3,000,000 of 10,000,000 on a 500-pixel bar gives
                    // left 150 and right 151.
                    rect.left = (int) (renderer.getCurrentPosition() * 1.0f / renderer.getDuration() * progressBar.getWidth());
                    rect.top = 0;
                    rect.bottom = progressBar.getHeight();
                    rect.right = rect.left + 1;
                    progressBar.addMask(rect);

                    // Playback resumes only when the decoder is idle, and the play button is shown
                    // as not selected to match.
                    if (!renderer.isDecoderBusy()) {
                        renderer.resume();
                        previewPlayButton.setSelected(false);
                    }

                    renderer.clearUndoSegments();

                    previewSoundButton.setSelected(false);

                    if (activity.vibrator.hasVibrator()) {
                        activity.vibrator.vibrate(100);
                    }

                    AspectRatioTracker.ResourceCenterTracker.clickEdit("特效", effect.tag, effect.displayName,
                            effect.free ? 0 : 1);
                    Analytics.logCategoryEvent("资源统计", effect.tag + "_" + effect.displayName + "_点击", "1.0");

                }

                @Override
                public void onEffectClicked(Effect selectedEffect) {
                    if (selectedEffect != null && !selectedEffect.isUnLocked() && activity != null
                            && !activity.isFinishing() && !activity.isDestroyed()) {
                        // 资源统计
                        Analytics.logCategoryEvent("资源统计", "特效_" + selectedEffect.tag + "_" + selectedEffect.displayName + "_进入内购", "1.1");
                        Analytics.logEvent("内购_编辑_特效_进入", "1.1");
                        AspectRatioTracker.ResourceCenterTracker.enterPurchaseFromEdit("特效",
                                selectedEffect.tag, selectedEffect.displayName, selectedEffect.free ? 0 : 1);

                        // bill内购
                        List<String> labels = new ArrayList<>();
                        labels.add("特效_" + selectedEffect.tag + "_" + selectedEffect.displayName);
                        labels.add("efikoa&编辑&特效&" + selectedEffect.tag + "&" + selectedEffect.displayName + "&" + (selectedEffect.free ? 0 : 1));
                        BillingHelper.launchPurchase(activity, "内购_编辑_特效_进入", labels, 928);
                        return;
                    }

                    pressAndHoldHint.setTextSize(14.0f);
                    pressAndHoldHint.setText("Press and Hold");
                    ViewAnimator.fadeIn(pressAndHoldHint, 500, null);
                    // After 2.5 s the hint fades out only if it is still visible and has no
                    // running animation, so a fade-in started by a newer tap is not cut short.
                    ThreadManager.getInstance().postToMainDelayed(() -> {
                        if (pressAndHoldHint.getVisibility() == View.VISIBLE && pressAndHoldHint.getAnimation() == null) {
                            ViewAnimator.fadeOut(pressAndHoldHint, 500, null);
                        }
                    }, 2500);
                }

                // Releasing always lets the list scroll again. The progress bar and pausing depend
                // on isRenderingLocked, which is not reset here.
                @Override
                public void onEffectReleased() {
                    effectListRv.setCanScroll(true);
                    if (isRenderingLocked) {
                        progressBar.setEnabled(true);
                        renderer.pauseAll();
                    }
                }
            });
        } else {
            // Outside video and image modes, effects behave like filters. There is one selection,
            // the same item opens its adjust panel, and the choice replaces the previous shader
            // segment.
            effectAdapter.setListener(new SelectableAdapter.OnItemSelectListener<Effect>() {
                @Override
                public void onSelectionChanged(int selected) {

                }

                @Override
                public void onItemClicked(int position, Effect item) {
                    effectListRv.centerItem(position);

                    if (item != null && !item.isUnLocked()) {
                        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                        // 资源统计
                        Analytics.logCategoryEvent("资源统计", "特效_" + item.tag + "_" + item.displayName + "_进入内购", "1.1");
                        Analytics.logEvent("内购_编辑_特效_进入", "1.1");

                        AspectRatioTracker.ResourceCenterTracker.enterPurchaseFromEdit("特效", item.tag, item.displayName, item.free ? 0 : 1);

                        // bill内购
                        List<String> labels = new ArrayList<>();
                        labels.add("特效_" + item.tag + "_" + item.displayName);
                        labels.add("efikoa&编辑&特效&" + item.tag + "&" + item.displayName + "&" + (item.free ? 0 : 1));
                        BillingHelper.launchPurchase(activity, "内购_编辑_特效_进入", labels, 928);
                        return;
                    }

                    if (item != null) {
                        item.category = currentCategory;
                        if (selectedEffect == item) {
                            applyEffectAdjustments(item, false);
                            return;
                        }
                        selectedEffectIndex = position;
                        selectedEffect = item;
                        // Removing the last segment first keeps a single shader segment when the
                        // user switches effects. applyShaderEffect then adds the new segment with
                        // start -1.
                        renderer.deleteLastSegment();
                        applyEffect(item);

                        AspectRatioTracker.ResourceCenterTracker.clickEdit("特效", item.tag, item.displayName, item.free ? 0 : 1);
                        Analytics.logCategoryEvent("资源统计", item.tag + "_" + item.displayName + "_点击", "1.0");

                    } else {
                        renderer.deleteLastSegment();
                        selectedEffect = null;
                    }
                }
            });
        }

        // Resets the tracked window, so that 200 ms later refreshFilterVisibleItems counts every
        // visible filter again. It also records the tapped position under the current category, or
        // forgets it when the selection is cleared.
        filterAdapter.setClickListener((position, filter) -> {
            if (filterScrollPositions == null) {
                filterScrollPositions = new HashMap<>();
            }

            lastFirstVisible = -1;
            lastLastVisible = 100;
            filterListRv.postDelayed(() -> {
                refreshFilterVisibleItems();
            }, 200);

            if (filter != null) {
                filterListRv.smoothScrollToPosition(position);
                // When the category is not known yet, the filter's own category is used, so the
                // position has a key to be stored under.
                if (currentCategory == null) {
                    currentCategory = filter.category;
                }
                filterScrollPositions.put(currentCategory.displayName, position);
                lastSelectedCategory = currentCategory;
            } else {
                if (currentCategory == null) {
                    return;
                }
                filterScrollPositions.remove(currentCategory.displayName);
                lastSelectedCategory = null;
            }
        });

        // Tracks only newly revealed edge items. Moving back tracks the new first item, and moving
        // forward tracks the new last one. For example, a window going from 3 to 7 into 4 to 8
        // tracks item 8.
        effectListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (SmoothLinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (firstVisible < lastFirstVisible) {
                    effectAdapter.trackUsage(firstVisible);
                } else if (lastVisible > lastLastVisible) {
                    effectAdapter.trackUsage(lastVisible);
                }
                FilterAndEffectPanel.this.lastFirstVisible = firstVisible;
                FilterAndEffectPanel.this.lastLastVisible = lastVisible;
            }
        });

        // Same edge tracking for filters, keyed by the current category name. In addition, while
        // the last selection belongs to another category, the center of the window is remembered
        // as this category's position. For example, first 4 and last 9 store (4 + 9) / 2 = 6.
        filterListRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (SmoothLinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                if (filterScrollPositions == null) {
                    filterScrollPositions = new HashMap<>();
                }
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                if (firstVisible < lastFirstVisible) {
                    filterAdapter.trackFilterUse(currentCategory.displayName, firstVisible);
                } else if (lastVisible > lastLastVisible) {
                    filterAdapter.trackFilterUse(currentCategory.displayName, lastVisible);
                }
                FilterAndEffectPanel.this.lastFirstVisible = firstVisible;
                FilterAndEffectPanel.this.lastLastVisible = lastVisible;

                if (lastSelectedCategory != null) {
                    if (!lastSelectedCategory.displayName.equals(filterCategory.displayName)) {
                        int centerChild = (firstVisible + lastVisible) / 2;
                        filterScrollPositions.put(currentCategory.displayName, centerChild);
                    }
                }
            }
        });
    }

    /**
     * Seeds every unset (negative) dream slider from the effect's parameters, and sets the reset
     * defaults to the same values at the same time, so those defaults are updated only on the
     * first apply. It then sends intensity, scale, angle and hue to the renderer. hue2 is seeded
     * but changes the mask only through the HUE2 slider.
     */
    private void applyDreamEffect(Effect effect) {
        if (effect == null) {
            return;
        }
        MixEffect effect1 = effect.mixEffect;
        if (effect1 == null) {
            return;
        }

        AdjustCache adjustCache = getAdjustCache(effect);
        DreamEffect stellarEffect = effect1.dreamEffect;
        if (stellarEffect != null && stellarEffect.dreamParams != null) {
            if (adjustCache.scaleProgress < 0) {
                // Values are stored as whole percentages, so a scale parameter of 0.35 is stored
                // as 35.
                adjustCache.scaleProgress = (int) (100 * stellarEffect.getScaleParam());
                effectAdjustCache.scaleProgress = (int) (100 * effect1.dreamEffect.getScaleParam());
            }
            if (adjustCache.intensityProgress < 0) {
                adjustCache.intensityProgress = (int) (100 * effect1.dreamEffect.getIntensityParam());
                effectAdjustCache.intensityProgress = (int) (100 * effect1.dreamEffect.getIntensityParam());
            }
            if (adjustCache.angleProgress < 0) {
                adjustCache.angleProgress = (int) (100 * effect1.dreamEffect.getAngleParam());
                effectAdjustCache.angleProgress = (int) (100 * effect1.dreamEffect.getAngleParam());
            }
            if (adjustCache.hueProgress < 0) {
                adjustCache.hueProgress = (int) (100 * effect1.dreamEffect.getHueParam());
                effectAdjustCache.hueProgress = (int) (100 * effect1.dreamEffect.getHueParam());
            }
            if (adjustCache.hue2Progress < 0) {
                adjustCache.hue2Progress = (int) (100 * effect1.dreamEffect.getHue2Param());
                effectAdjustCache.hue2Progress = (int) (100 * effect1.dreamEffect.getHue2Param());
            }

            effect1.dreamEffect.resetDreamParams(
                    adjustCache.intensityProgress / 100f,
                    adjustCache.scaleProgress / 100f,
                    adjustCache.angleProgress / 100f,
                    adjustCache.hueProgress / 100f);
            renderer.setMaskFilter(effect1.dreamEffect.dreamParams,
                    editMode.isVideo() || editMode.isImage());
        }
    }

    /**
     * Applies the first LUT, and a second one when there is one, followed by a hazy template at
     * the cached hazy level.
     */
    private void applyPrequelEffect(Effect effect) {
        if (effect == null) {
            return;
        }
        PrequelEffect effect1 = effect.prequelEffect;
        if (effect1 == null) {
            return;
        }

        AdjustCache adjustCache = getAdjustCache(effect);
        List<BlendImage> blendImages = effect1.getLutBlendImages();
        if (blendImages != null && blendImages.size() > 0) {
            renderer.setLutPath(blendImages.get(0).getImagePath());
            renderer.setLutStrength(blendImages.get(0).opacity);
            renderer.setLutOpacity(adjustCache.effectLutProgress / 100f);
            if (blendImages.size() > 1) {
                renderer.setSecondaryLutPath(blendImages.get(1).getImagePath());
            }
        }

        if (effect1.hasHazyParam()) {
            renderer.setTemplateFilter(effect1.effectParams.getHazyParams(adjustCache.hazyProgress / 100f));
        }
    }

    /**
     * A TYPE_IEFFECT effect only swaps the lookup table. Other shader effects are added as a
     * renderer segment. In video and image modes the segment starts at the current playback
     * position, and elsewhere its start is -1.
     */
    private void applyShaderEffect(Effect effect) {
        if (effect.type == Effect.TYPE_IEFFECT) {
            renderer.setLookupTable(effect.fileName);
        } else {
            if (!editMode.isVideo() && !editMode.isImage()) {
                AdjustCache adjustCache = getAdjustCache(effect);
                // Outside video and image modes the shader slider is seeded from the effect's
                // iTime, so an iTime of 0.6 becomes 60.
                adjustCache.shaderProgress = (int) (effect.iTime * 100);
                if (effectAdjustCache != null) {
                    effectAdjustCache.shaderProgress = adjustCache.shaderProgress;
                }
            }

            if (editMode.isVideo() || editMode.isImage()) {
                renderer.addSegment(effect.fileName, effect.displayName,
                        currentCategory.displayName, effect.free ? 0 : 1, renderer.getCurrentPosition(),
                        effect.iTime);
            } else {
                renderer.addSegment(effect.fileName, effect.displayName,
                        currentCategory.displayName, effect.free ? 0 : 1, -1, effect.iTime);
            }
        }
    }

    /**
     * Backs up the stellar parameters, then seeds any unset sliders from adjustedParams, whose
     * slots are scale, density, intensity and hue. resetStellarParams takes density, intensity,
     * scale and hue in that order, which matches the argument positions the DENSITY, INTENSITY,
     * SCALE and HUE slider cases use.
     */
    private void applyStellarEffect(Effect effect) {
        if (effect == null) {
            return;
        }
        StellarEffect stellarEffect = effect.stellarEffect;
        if (stellarEffect == null) {
            return;
        }

        if (stellarEffect.effectParams != null) {
            stellarEffect.backupParams();

            AdjustCache adjustCache = getAdjustCache(effect);
            if (adjustCache.scaleProgress < 0) {
                adjustCache.scaleProgress = (int) (100 * stellarEffect.adjustedParams[0]);
            }

            if (adjustCache.densityProgress < 0) {
                adjustCache.densityProgress = (int) (100 * stellarEffect.adjustedParams[1]);
            }

            if (adjustCache.intensityProgress < 0) {
                adjustCache.intensityProgress = (int) (100 * stellarEffect.adjustedParams[2]);
            }

            if (adjustCache.hueProgress < 0) {
                adjustCache.hueProgress = (int) (100 * stellarEffect.adjustedParams[3]);
            }

            // Always overwritten, unlike the sentinel checks above, so Reset shows the effect's
            // defaults rather than the user's values. They come from stellarParams, since
            // adjustedParams keeps the user's values when the effect is chosen again.
            effectAdjustCache.scaleProgress = (int) (100 * stellarEffect.effectParams.stellarParams.get(0));
            effectAdjustCache.densityProgress = (int) (100 * stellarEffect.effectParams.stellarParams.get(1));
            effectAdjustCache.intensityProgress = (int) (100 * stellarEffect.effectParams.stellarParams.get(2));
            effectAdjustCache.hueProgress = (int) (100 * stellarEffect.effectParams.stellarParams.get(3));

            List<BlendImage> blendImages = stellarEffect.getLutBlendImages();
            if (blendImages != null && blendImages.size() > 0) {
                renderer.setLutPath(blendImages.get(0).getImagePath());
                renderer.setLutStrength(blendImages.get(0).opacity);
                renderer.setLutOpacity(adjustCache.effectLutProgress / 100f);
            }


            if (stellarEffect.effectParams != null) {
                stellarEffect.resetStellarParams(adjustCache.densityProgress / 100f,
                        adjustCache.intensityProgress / 100f,
                        adjustCache.scaleProgress / 100f,
                        adjustCache.hueProgress / 100f);
                renderer.setStellarFilter(stellarEffect.adjustedParams);
            }
        }
    }

    /**
     * Returns the applied filter, selectedFilter, not the shader effect. hasNoEffect relies on
     * this.
     */
    public Effect getSelectedEffect() {
        return selectedFilter;
    }

    public Category<Effect> getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Returns the slider cache for an effect, creating it once per fileName and storing it for
     * reuse. A null effect gets a cache from AdjustCache.getEffectAdjustCache() that is not
     * stored.
     */
    public AdjustCache getAdjustCache(Effect effect) {
        if (effect == null) {
            return AdjustCache.getEffectAdjustCache();
        }
        if (adjustCacheMap == null) {
            adjustCacheMap = new LinkedHashMap<>();
        }
        AdjustCache cache = adjustCacheMap.get(effect.fileName);
        if (cache == null) {
            cache = AdjustCache.getEffectAdjustCache();
        }
        adjustCacheMap.put(effect.fileName, cache);
        return cache;
    }

    /**
     * True when no filter is applied and the renderer holds no segments; a null segment list
     * counts as empty. It needs a non-null renderer.
     */
    public boolean hasNoEffect() {
        if (getSelectedEffect() == null && (renderer.getSegments() == null ||
                renderer.getSegments().size() == 0)) {
            return true;
        }

        return false;
    }

    /**
     * Redraws both item lists. It does nothing before setupRecyclerViews has created the adapters.
     */
    public void refreshAdapters() {
        if (filterAdapter == null || effectAdapter == null) {
            return;
        }

        filterAdapter.notifyDataSetChanged();
        effectAdapter.notifyDataSetChanged();
    }

    /**
     * Drives the overlay animations from preview time on the main thread. The sticker time loops
     * over its own duration. For example, currentUs 7,500,000 with base 500,000 and a sticker
     * lasting 3,000,000 gives 7,000,000 % 3,000,000 = 1,000,000.
     */
    public void updatePreviewTime(long currentUs, long duration, long mediaTimeStampBase,
                                  long overlayCycleDurationUs) {
        if (effectLayerView == null && fxStickerView == null) {
            return;
        }

        ThreadManager.getInstance().postToMain(() -> {
            if (editMode.isVideo() || editMode.isImage()) {
                if (fxStickerView != null) {
                    long absoluteTime = currentUs - mediaTimeStampBase;
                    //每次从头开始
                    fxStickerView.setCurrentTime(absoluteTime % fxStickerView
                            .getDurationUs());
                }
            }

            if (effectLayerView != null) {
                effectLayerView.updateTime();
            }
        });
    }

    /**
     * Same overlay timing as the preview path, called with export timestamps.
     */
    public void updateExportTime(long currentUs, long duration, long mediaTimeStampBase,
                                 long overlayCycleDurationUs) {
        if (effectLayerView == null && fxStickerView == null) {
            return;
        }

        ThreadManager.getInstance().postToMain(() -> {
            if (editMode.isVideo() || editMode.isImage()) {
                if (fxStickerView != null) {
                    long absoluteTime = currentUs - mediaTimeStampBase;
                    //每次从头开始
                    fxStickerView.setCurrentTime(absoluteTime % fxStickerView
                            .getDurationUs());
                }
            }

            if (effectLayerView != null) {
                effectLayerView.updateTime();
            }
        });
    }

    public void resetFilterScroll() {
        if (filterCategoryAdapter != null) {
            filterCategoryAdapter.selectCategory(0);
        }
    }

    /**
     * Drops both overlay references, resets the renderer, removes every overlay view and requests
     * a frame unless the decoder is busy. It does nothing when no filter is selected, and it
     * leaves selectedFilter set; callers null it themselves.
     */
    public void clearSelectedEffect() {
        if (selectedFilter == null) {
            return;
        }

        fxStickerView = null;
        effectLayerView = null;
        if (renderer != null) {
            renderer.reset();
        }

        if (overLayerPanel != null) {
            overLayerPanel.removeAllViews();
        }

        if (renderer != null && !renderer.isDecoderBusy()) {
            renderer.requestFrame();
        }
    }

    /**
     * Rebuilds the current filter from scratch and keeps it selected. With no filter, the clear
     * returns early and applyEffect ignores null.
     */
    public void reapplySelectedEffect() {
        Effect effect = selectedFilter;
        clearSelectedEffect();
        applyEffect(effect);
    }

    /**
     * The resize removes every view from the panel, and only the tracked overlays are added back.
     * The effect layer is registered at the new width and height, while the sticker uses the
     * panel's size as it is at this moment.
     */
    public void onPreviewSizeChanged(int width, int height) {
        if (overLayerPanel == null) {
            return;
        }
        overLayerPanel.removeAllViews();
        if (effectLayerView != null) {
            overLayerPanel.addView(effectLayerView, effectLayerView.getMatchParentParams());
            renderer.setOverlayView(overLayerPanel, width, height);
        }

        if (fxStickerView != null) {
            RelativeLayout.LayoutParams fullLp = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overLayerPanel.addView(fxStickerView, fullLp);
            renderer.setOverlayView(overLayerPanel, overLayerPanel.getWidth(),
                    overLayerPanel.getHeight());
        }
    }

    /**
     * Tracks every visible effect item and records the window for the scroll listener. With no
     * items laid out, both positions are RecyclerView.NO_POSITION (-1), so the loop runs once with
     * -1.
     */
    public void refreshEffectVisibleItems() {
        LinearLayoutManager layoutManager = (SmoothLinearLayoutManager) effectListRv.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisible; i <= lastVisible; i++) {
            effectAdapter.trackUsage(i);
        }
        lastFirstVisible = firstVisible;
        lastLastVisible = lastVisible;
    }

    /**
     * Filter version of the refresh. It records each visible position under currentCategory's
     * displayName.
     */
    public void refreshFilterVisibleItems() {
        LinearLayoutManager layoutManager = (SmoothLinearLayoutManager) filterListRv.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisible; i <= lastVisible; i++) {
            filterAdapter.trackFilterUse(currentCategory.displayName, i);
        }
        lastFirstVisible = firstVisible;
        lastLastVisible = lastVisible;
    }

    /**
     * Shows one bar per adjustment the effect supports, in a fixed order, each loaded from the
     * cache. A null cache falls back to the effect's own cache. With isVisible false the bars keep
     * their current visibility, and bars that were just attached stay hidden. Despite its name,
     * the second parameter may be a filter or a shader effect.
     */
    public void setupAdjustBars(AdjustCache cache, Effect selectedFilter, boolean isVisible) {
        if (selectedFilter == null) {
            return;
        }
        if (cache == null) {
            cache = getAdjustCache(selectedFilter);
        }

        if (selectedFilter.canAdjustLut()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.EFFECT_LUT, "Filter");
            seekBar.setProgress(cache.effectLutProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustBlur()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.BLUR, "Blur");
            seekBar.setProgress(cache.blurProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustTexture()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.TEXTURE_OPACITY, "Opacity");
            seekBar.setProgress(cache.textureOpacityProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustHazy()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.HAZY, "Hazy");
            seekBar.setProgress(cache.hazyProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustStarSize()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.STAR_SIZE, "Size");
            seekBar.setProgress(cache.sizeProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustStarType()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.STAR_TYPE, "Star type");
            seekBar.setProgress(cache.starTypeProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustStarQuantity()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.STAR_QUANTITY, "Quantity");
            seekBar.setProgress(cache.starQuantityProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustStarFilter()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.STAR_FAIRYLAND, "Filter");
            seekBar.setProgress(cache.starFairylandProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustDensity()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.DENSITY, "Density");
            seekBar.setProgress(cache.densityProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }
        if (selectedFilter.canAdjustIntensity()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.INTENSITY, "Intensity");
            seekBar.setProgress(cache.intensityProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustScale()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.SCALE, "Scale");
            seekBar.setProgress(cache.scaleProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustAngle()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.ANGLE, "Angle");
            seekBar.setProgress(cache.angleProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustHue()) {
            String title;
            if (selectedFilter.kiraEffect != null) {
                title = "Star Color";
            } else {
                title = "Color";
            }
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.HUE, title);
            seekBar.setProgress(cache.hueProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustHue2()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.HUE2, "Color2");
            seekBar.setProgress(cache.hue2Progress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        if (selectedFilter.canAdjustShaderOpacity()) {
            BaseSeekBar seekBar = getOrCreateSeekBar(AdjustTypeEnum.SHADER, "Adjust");
            seekBar.setProgress(cache.shaderProgress);
            if (isVisible) {
                seekBar.setVisibility(View.VISIBLE);
            }
        }

        // Runs after layout so heights are known. With three bars or fewer that are shorter than
        // the scroll view, the column is centered: a 300-pixel view and a 120-pixel column give
        // 150 - 60 = 90. More than three bars reset the offset to 0.
        seekBarScrollView.post(() -> {
            if (seekBarScrollView != null && seekBarContainer != null) {
                if (seekBarContainer.getChildCount() <= 3) {
                    if (seekBarContainer.getHeight() < seekBarScrollView.getHeight()) {
                        seekBarContainer.setTranslationY(seekBarScrollView.getHeight() / 2 - seekBarContainer.getHeight() / 2);
                    }
                } else {
                    seekBarContainer.setTranslationY(0);
                }
            }
        });
    }

    /**
     * Dispatches an effect to its apply method by type and then asks for a redraw. TYPE_MIX_S_V
     * applies the sticker before the video part. Types not listed only trigger the redraw, and
     * nothing happens without a renderer.
     */
    public void applyEffect(Effect effect) {
        if (effect == null || renderer == null) {
            return;
        }

        if (effect.type == Effect.TYPE_IMG) {
            applyViewEffect(effect);
        } else if (effect.type == Effect.TYPE_EFFECT || effect.type == Effect.TYPE_IEFFECT) {
            applyShaderEffect(effect);
        } else if (effect.type == Effect.TYPE_KIRA) {
            applyKiraEffect(effect);
        } else if (effect.type == Effect.TYPE_PREQUEL) {
            applyPrequelEffect(effect);
        } else if (effect.type == Effect.TYPE_MIX_S_V) {
            addStickerEffect(effect);
            applyVideoEffect(effect);
        } else if (effect.type == Effect.TYPE_VIDEO) {
            applyVideoEffect(effect);
        } else if (effect.type == Effect.TYPE_STELLAR) {
            applyStellarEffect(effect);
        } else if (effect.type == Effect.TYPE_MIX) {
            applyDreamEffect(effect);
        } else if (effect.type == Effect.TYPE_STAR) {
            applyStarEffect(effect);
        }
        renderer.requestRedraw();
    }

    /**
     * Seeds unset kira sliders: size 20, quantity 70 and type from kiraType, plus hue and
     * saturation when the HSV values are valid. It then applies HSV, animation, blur, star type,
     * LUTs, fairyland parameters and an optional overlay. The star type round-trips: kiraType 4
     * stores (int)(400 / 7f) = 57, and round(0.57 × 7) = round(3.99) gives 4 back.
     */
    public void applyKiraEffect(Effect effect) {
        if (effect == null) {
            return;
        }
        if (effect.kiraEffect == null) {
            return;
        }

        AdjustCache adjustCache = getAdjustCache(effect);
        KiraEffect currentKiraEffect = effect.kiraEffect;
        if (adjustCache.sizeProgress == -1) {
            adjustCache.sizeProgress = 20;
        }
        if (adjustCache.starQuantityProgress == -1) {
            adjustCache.starQuantityProgress = 70;
        }
        effectAdjustCache.starQuantityProgress = 70;
        if (adjustCache.starTypeProgress == -1) {
            adjustCache.starTypeProgress = (int) (100 * currentKiraEffect.kiraType / 7f);
        }

        if (adjustCache.hueProgress == -1 && currentKiraEffect.hsvValid()) {
            adjustCache.hueProgress = (int) (100 * currentKiraEffect.hsv[0]);
            effectAdjustCache.hueProgress = (int) (100 * currentKiraEffect.hsv[0]);
        }
        if (adjustCache.saturationProgress == -1 && currentKiraEffect.hsvValid()) {
            adjustCache.saturationProgress = (int) (100 * currentKiraEffect.hsv[1]);
            effectAdjustCache.saturationProgress = (int) (100 * currentKiraEffect.hsv[1]);
        }

        effectAdjustCache.starTypeProgress = (int) (100 * currentKiraEffect.kiraType / 7f);

        currentKiraEffect.resetKiraHSV(adjustCache.hueProgress / 100f, adjustCache.saturationProgress / 100f);
        // Animation is turned on only outside video and image modes.
        renderer.setKiraAnimated(!editMode.isVideo() && !editMode.isImage());
        renderer.setMaskOverlay(currentKiraEffect.getHSVNotNull(), currentKiraEffect.isColour());
        renderer.setBlurAmount(adjustCache.starQuantityProgress / 100f);
        renderer.setFrameFilterMode(Math.round(adjustCache.starTypeProgress / 100f * 7));


        List<BlendImage> blendImages = effect.kiraEffect.getLutBlendImages();
        if (blendImages != null && blendImages.size() > 0) {
            renderer.setLutPath(blendImages.get(0).getImagePath());
            renderer.setLutStrength(blendImages.get(0).opacity);
            renderer.setLutOpacity(adjustCache.effectLutProgress / 100f);
            if (blendImages.size() > 1) {
                renderer.setSecondaryLutPath(blendImages.get(1).getImagePath());
            }
        }

        // Entries 1 and 8 of fairylandParams seed the blur and fairyland sliders. They are passed
        // to resetFairylandParam in that order, as the BLUR and STAR_FAIRYLAND slider cases do.
        if (currentKiraEffect.hasEffectParam() && currentKiraEffect.fairylandValid()) {
            if (adjustCache.blurProgress == -1) {
                adjustCache.blurProgress = (int) (100 * currentKiraEffect.fairylandParams[1]);
            }
            if (adjustCache.starFairylandProgress == -1) {
                adjustCache.starFairylandProgress = (int) (100 * currentKiraEffect.fairylandParams[8]);
            }

            effectAdjustCache.blurProgress = (int) (100 * currentKiraEffect.fairylandParams[1]);
            effectAdjustCache.starFairylandProgress = (int) (100 * currentKiraEffect.fairylandParams[8]);
            currentKiraEffect.resetFairylandParam(adjustCache.blurProgress / 100f, adjustCache.starFairylandProgress / 100f);

            renderer.setFairylandParams(currentKiraEffect.getFairylandParams());
        }

        ViewEffect viewEffect = currentKiraEffect.viewEffect;
        if (viewEffect != null && viewEffect.haveEffectView()) {
            EffectLayerView effectLayerView = EffectViewFactory.create(activity,
                    currentKiraEffect.viewEffect);

            if (effectLayerView != null) {
                effectLayerView.addDecorViews(effect.kiraEffect.viewEffect,
                        overLayerPanel.getWidth(),
                        overLayerPanel.getHeight());
                overLayerPanel.addView(effectLayerView, effectLayerView.getMatchParentParams());
                renderer.setOverlayView(overLayerPanel, overLayerPanel.getWidth(),
                        overLayerPanel.getHeight());
                this.effectLayerView = effectLayerView;
            }

        }
    }

    /**
     * Applies the LUTs and soft focus, then a disco star layer and/or a multi-particle layer. Each
     * layer seeds unset sliders and refreshes the reset defaults. Intensity and quantity are
     * shared, so when both layers are present the disco values seeded first are also used by the
     * multi layer.
     */
    public void applyStarEffect(Effect effect) {
        if (effect == null || effect.starEffect == null) {
            return;
        }

        AdjustCache adjustCache = getAdjustCache(effect);
        StarEffect currentStarEffect = effect.starEffect;
        List<BlendImage> blendImages = currentStarEffect.getLutBlendImages();
        if (blendImages != null && blendImages.size() > 0) {
            renderer.setLutPath(blendImages.get(0).getImagePath());
            renderer.setLutStrength(blendImages.get(0).opacity);
            renderer.setLutOpacity(adjustCache.effectLutProgress / 100f);
            if (blendImages.size() > 1) {
                renderer.setSecondaryLutPath(blendImages.get(1).getImagePath());
            }
        }

        if (currentStarEffect.hasSoftFocusParam()) {
            renderer.setColorCurve(currentStarEffect.effectParams.getSoftFocusParams(1.0f));
        }

        if (!TextUtils.isEmpty(currentStarEffect.starImage) &&
                currentStarEffect.hasDiscoStarParam()) {
            renderer.setBackgroundPath(ConfigManager.resourceDir + "/" + currentStarEffect.starImage);
            List<Float> discoParams = currentStarEffect.effectParams.discoStarParams;
            if (discoParams != null) {
                if (adjustCache.intensityProgress == -1) {
                    adjustCache.intensityProgress = (int) (100 * discoParams.get(0));
                }
                effectAdjustCache.intensityProgress = (int) (100 * currentStarEffect.effectParams.discoStarParams.get(0));

                if (adjustCache.starQuantityProgress == -1) {
                    adjustCache.starQuantityProgress = (int) (100 * discoParams.get(1));
                }
                effectAdjustCache.starQuantityProgress = (int) (100 * currentStarEffect.effectParams.discoStarParams.get(1));

                if (adjustCache.sizeProgress == -1) {
                    adjustCache.sizeProgress = (int) (100 * discoParams.get(2));
                }
                effectAdjustCache.sizeProgress = (int) (100 * currentStarEffect.effectParams.discoStarParams.get(2));

                // Slots 0 to 2 come from the intensity, quantity and size sliders, while slot 3
                // always keeps the effect's fourth disco value.
                renderer.setAdjustParams(new float[]{adjustCache.intensityProgress / 100f,
                        adjustCache.starQuantityProgress / 100f, adjustCache.sizeProgress / 100f,
                        currentStarEffect.effectParams.discoStarParams.get(3)});
            }

            List<Float> softFocusParams = currentStarEffect.effectParams.softFocusParams;
            if (softFocusParams != null) {
                if (adjustCache.blurProgress == -1) {
                    adjustCache.blurProgress = (int) (100 * softFocusParams.get(0));
                }
                effectAdjustCache.blurProgress = (int) (100 * currentStarEffect.effectParams.softFocusParams.get(0));
            }
            if (!editMode.isVideo() && !editMode.isImage()) {
                renderer.setFlipEnabled(true);
            } else {
                renderer.setFlipEnabled(false);
            }
        }

        if (currentStarEffect.starImages != null
                && currentStarEffect.hasMultiStarParam()) {
            List<String> filterPaths = new ArrayList<>();
            for (String image : currentStarEffect.starImages) {
                filterPaths.add(ConfigManager.resourceDir + "/" + image);
            }
            renderer.setParticlePaths(filterPaths);
            List<Float> multiStarParams = currentStarEffect.effectParams.multiStarParams;
            if (multiStarParams != null) {
                if (adjustCache.starQuantityProgress == -1) {
                    adjustCache.starQuantityProgress = (int) (100 * multiStarParams.get(1));
                }
                effectAdjustCache.starQuantityProgress = (int) (100 * currentStarEffect.effectParams.multiStarParams.get(1));

                if (adjustCache.intensityProgress == -1) {
                    adjustCache.intensityProgress = (int) (100 * multiStarParams.get(7));
                }
                effectAdjustCache.intensityProgress = (int) (100 * currentStarEffect.effectParams.multiStarParams.get(7));

                // Only slot 1 (quantity) and slot 7 (intensity) come from the sliders. The other
                // six slots are copied from multiStarParams unchanged.
                renderer.setFilterParams(new float[]{currentStarEffect.effectParams.multiStarParams.get(0),
                        adjustCache.starQuantityProgress / 100f, currentStarEffect.effectParams.multiStarParams.get(2),
                        currentStarEffect.effectParams.multiStarParams.get(3), currentStarEffect.effectParams.multiStarParams.get(4),
                        currentStarEffect.effectParams.multiStarParams.get(5), currentStarEffect.effectParams.multiStarParams.get(6),
                        adjustCache.intensityProgress / 100f});
            }
            if (!editMode.isVideo() && !editMode.isImage()) {
                renderer.setFlipEnabled(true);
            } else {
                renderer.setFlipEnabled(false);
            }
        }
    }
}
