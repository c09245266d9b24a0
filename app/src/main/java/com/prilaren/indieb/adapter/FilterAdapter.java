/*
 * Shows filter effects in a RecyclerView as colored group headers, one per tag, and expands one
 * group at a time by inserting that tag's effects right after its header. setEffects stores the
 * full list and buildDisplayList reduces the shown list to headers only. Clicking a header
 * collapses the open group and expands the clicked one, or just collapses it if it was already
 * open. Clicking an effect first asks ensureDownloaded whether its resources still need fetching.
 * Only when they are ready does handleItemClick move the selection. Download callbacks refresh
 * rows through notifyItemChanged on the main thread. The fields selectedTag, selectedEffect,
 * previousEffect and lastGroupEffect are shared by the click path and bind, which reads them to
 * scale, mark and separate rows.
 */
package com.prilaren.indieb.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import core.net.server.FileUrlResolver;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.filter.Effect;
import com.prilaren.indieb.cache.EffectResourceManager;
import com.prilaren.indieb.cache.EffectTagStore;
import com.prilaren.indieb.download.DownloadState;
import com.prilaren.indieb.download.ImageLoader;
import com.prilaren.indieb.util.AspectRatioTracker;
import com.prilaren.indieb.util.DisplayUtils;
import com.prilaren.indieb.thread.ThreadManager;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAdapter extends SelectableAdapter {

    /**
     * Records each tag that has at least one free effect; replaced with an empty map by setEffects
     * and filled by buildDisplayList.
     */
    private HashMap<String, Boolean> freeTagMap;

    /**
     * Group colors, handed out in the order groups first appear and reused from the start after
     * the eighth group.
     */
    private String[] colorStrings = {
            "#6e81cd",
            "#46bfa3",
            "#ff7f6e",
            "#f9cd57",
            "#ff7481",
            "#4892c6",
            "#8b5cd1",
            "#e258a3"
    };
    /**
     * Last effect of the expanded group; bind shows the split line only on that row.
     */
    private Effect lastGroupEffect;
    private OnEffectClickListener clickListener;
    /**
     * Tag of the expanded group, or null while every group is collapsed.
     */
    private String selectedTag = null;
    private Effect selectedEffect = null;
    /**
     * Full effect list given to setEffects; expandGroup copies a tag's effects from here into
     * displayEffects.
     */
    private List<Effect> allEffects;
    /**
     * Rows actually shown: every group header plus the items of the expanded group only.
     */
    private List<Effect> displayEffects;
    /**
     * Effect whose row must be redrawn when the selection moves; expandGroup also sets it to the
     * last item it inserts.
     */
    private Effect previousEffect = null;

    /**
     * Collapses the expanded group by removing its non-header items from the shown list. The
     * removal is reported as one range starting at the first matching row, so it relies on the
     * group's items being contiguous. That holds because expandGroup inserts them as one block.
     * selectedTag is left unchanged; callers reset or replace it.
     */
    private void removeSelectedGroupItems() {
        if (selectedTag == null) {
            return;
        }
        if (displayEffects == null) {
            return;
        }
        List<Effect> removened = new ArrayList<>();
        int index = -1;
        for (int i = 0; i < displayEffects.size(); i++) {
            Effect effect = displayEffects.get(i);
            if (effect.tag.equals(selectedTag) && !effect.returnItem) {
                if (index == -1) {
                    index = i;
                }
                removened.add(effect);
            }
        }

        if (index != -1) {
            notifyItemRangeRemoved(index, removened.size());
            // Rows from the removal point to the end are also marked changed, so their bound
            // positions and scaling are refreshed.
            notifyItemRangeChanged(index, displayEffects.size() - index);
            displayEffects.removeAll(removened);
        }
    }

    /**
     * Header clicks toggle groups: a different header collapses the open group, expands the new
     * one and reports the header's index; the open group's own header collapses everything and
     * reports (0, null). Item clicks are always passed to the inherited listener. The selection
     * only moves when the effect differs from the selected one or lies outside the open group, and
     * only if it is unlocked. A locked effect is reported but never selected.
     */
    private void handleItemClick(int currPos, Effect effect) {
        if (effect.returnItem) {
            if (!TextUtils.equals(effect.tag, selectedTag)) {
                switchGroup(effect);
                if (clickListener != null) {
                    // expandGroup has already set selectedTag to the clicked tag, so this finds
                    // the clicked header's new index.
                    clickListener.onEffectClicked(findGroupHeaderIndex(), effect);
                }
                selectedTag = effect.tag;
            } else {
                switchGroup(null);
                if (clickListener != null) {
                    clickListener.onEffectClicked(0, null);
                }
                selectedTag = null;
            }
        } else if (listener != null) {
            listener.onItemClicked(currPos, effect);
            if (selectedEffect != effect || !isInSelectedGroup(effect)) {
                if (!effect.isUnLocked()) {
                    return;
                }
                // Both the old and the new selected rows are redrawn so the mask and check mark
                // move together.
                previousEffect = selectedEffect;
                selectedEffect = effect;
                notifyItemChanged(getPreviousIndex());
                notifyItemChanged(getSelectedPosition());
            }
        }
    }

    /**
     * Inserts every effect of tag from allEffects directly after that tag's header, then marks the
     * tag as expanded. A null tag matches nothing in allEffects, so expandGroup(null) adds
     * nothing. That makes switchGroup(null) a pure collapse. If no header matches, dstIndex stays
     * 0 and the items go to the top.
     */
    private void expandGroup(String tag) {
        if (tag != null && tag.equals(selectedTag)) {
            return;
        }
        if (displayEffects == null) {
            return;
        }

        List<Effect> items = new ArrayList<>();
        int dstIndex = 0;
        for (int i = 0; i < displayEffects.size(); i++) {
            if (TextUtils.equals(displayEffects.get(i).tag, tag)) {
                dstIndex = i + 1;
                break;
            }
        }

        for (int i = 0; i < allEffects.size(); i++) {
            Effect effect = allEffects.get(i);
            if (effect.tag.equals(tag)) {
                // Opening a group clears the new flag on each of its effects.
                effect.newPublish = false;
                items.add(effect);
                previousEffect = effect;
            }
        }
        // An empty group leaves selectedTag unchanged and inserts nothing.
        if (items.size() < 1) {
            return;
        }
        lastGroupEffect = items.get(items.size() - 1);
        displayEffects.addAll(dstIndex, items);
        selectedTag = tag;
        notifyItemRangeInserted(dstIndex, items.size());
        notifyItemRangeChanged(dstIndex, displayEffects.size() - dstIndex);
    }

    /**
     * Order matters: the old group must be removed before the new one is inserted, or dstIndex
     * would be computed against a list still holding the old items.
     */
    private void switchGroup(Effect effect) {
        String tag;
        removeSelectedGroupItems();
        if (effect == null) {
            tag = null;
        } else {
            tag = effect.tag;
        }
        expandGroup(tag);
    }

    /**
     * Returns true while an effect's resources are not ready, meaning they are downloading or a
     * download was just started, and false when they are present. It also returns false for a null
     * effect, an unlisted type or an image effect without a viewEffect. On FAIL each branch starts
     * the matching download and refreshes the row at once to show progress. Its callback refreshes
     * the same position on the main thread once the state leaves ING. The refreshed position is
     * the one captured at call time.
     */
    private boolean ensureDownloaded(int position, Effect effect) {
        if (effect != null) {
            DownloadState downloadState = null;
            switch (effect.type) {
                case Effect.TYPE_VIDEO:
                    downloadState = EffectResourceManager.getInstance().checkVideoEffect(effect);
                    if (downloadState == DownloadState.ING) {
                        return true;
                    } else if (downloadState == DownloadState.FAIL) {
                        // For a successful .mp4 download the file is decrypted in place and
                        // deleted if decryption fails, so only a usable file is kept. Any other
                        // final state, including a failed download, just refreshes the row.
                        EffectResourceManager.getInstance().downloadVideoEffect(effect, (absPath, loaded, total, state) -> {
                            if (state == DownloadState.ING) {
                                return;
                            }
                            if (state == DownloadState.SUCCESS) {
                                if (!TextUtils.isEmpty(absPath)) {
                                    if (absPath.endsWith(".mp4")) {
                                        File videoFile = EffectResourceManager.getInstance().getVideoFile(absPath);
                                        boolean decrypted = EncryptShaderUtil.instance.decryptFile(videoFile.getPath());
                                        if (!decrypted) {
                                            FileUtil.deleteFile(videoFile);
                                        }
                                    }
                                }
                            }
                            ThreadManager.getInstance().postToMain(() -> notifyItemChanged(position));
                        });
                        notifyItemChanged(position);
                        return true;
                    }
                    break;
                case Effect.TYPE_IMG:
                    if (effect.viewEffect != null) {
                        downloadState = EffectResourceManager.getInstance().checkViewEffect(effect.viewEffect);
                        if (downloadState == DownloadState.FAIL) {
                            EffectResourceManager.getInstance().downloadViewEffect(effect.viewEffect, (absPath, loaded, total, state) -> {
                                if (state != DownloadState.ING) {
                                    ThreadManager.getInstance().postToMain(() -> {
                                        notifyItemChanged(position);
                                    });
                                }
                            });
                            notifyItemChanged(position);
                            return true;
                        } else if (downloadState == DownloadState.ING) {
                            return true;
                        }
                    }
                    break;
                case Effect.TYPE_STAR:
                case Effect.TYPE_KIRA:
                    downloadState = EffectResourceManager.getInstance().checkStarEffect(effect);
                    if (downloadState == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadStarEffect(effect, (absPath, loaded, total, state) -> {
                            if (state != DownloadState.ING) {
                                ThreadManager.getInstance().postToMain(() -> {
                                    notifyItemChanged(position);
                                });
                            }
                        });
                        notifyItemChanged(position);
                        return true;
                    } else if (downloadState == DownloadState.ING) {
                        return true;
                    }
                    break;
                case Effect.TYPE_STICKER:
                    downloadState = EffectResourceManager.getInstance().checkStickerEffect(effect.stickerEffect);
                    if (downloadState == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadStickerEffect(effect.stickerEffect, (absPath, loaded, total, state) -> {
                            if (state != DownloadState.ING) {
                                ThreadManager.getInstance().postToMain(() -> {
                                    notifyItemChanged(position);
                                });
                            }
                        });
                        notifyItemChanged(position);
                        return true;
                    } else if (downloadState == DownloadState.ING) {
                        return true;
                    }
                    break;
                // Prism downloads get the same decrypt-or-delete step for .mp4 results before the
                // row refresh.
                case Effect.TYPE_PRISM:
                    downloadState = EffectResourceManager.getInstance().checkPrismEffect(effect.prismEffect);
                    if (downloadState == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadPrismEffect(effect.prismEffect, (absPath, loaded, total, state) -> {
                            if (state == DownloadState.SUCCESS) {
                                if (!TextUtils.isEmpty(absPath)) {
                                    if (absPath.endsWith(".mp4")) {
                                        File videoFile = EffectResourceManager.getInstance().getVideoFile(absPath);
                                        boolean decrypted = EncryptShaderUtil.instance.decryptFile(videoFile.getPath());
                                        if (!decrypted) {
                                            FileUtil.deleteFile(videoFile);
                                        }
                                    }
                                }
                            }
                            if (state != DownloadState.ING) {
                                ThreadManager.getInstance().postToMain(() -> {
                                    notifyItemChanged(position);
                                });
                            }
                        });
                        notifyItemChanged(position);
                        return true;
                    } else if (downloadState == DownloadState.ING) {
                        return true;
                    }
                    break;
                // Needs both a sticker and a video. A sticker still downloading ends the check at
                // once. Otherwise both downloads may be started in one call, and true is returned
                // if either was started or the video is still downloading.
                case Effect.TYPE_MIX_S_V:
                    boolean needUpdatePre = false;

                    downloadState = EffectResourceManager.getInstance().checkStickerEffect(effect.stickerEffect);
                    if (downloadState == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadStickerEffect(effect.stickerEffect, (absPath, loaded, total, state) -> {
                            if (state != DownloadState.ING) {
                                ThreadManager.getInstance().postToMain(() -> {
                                    notifyItemChanged(position);
                                });
                            }
                        });
                        notifyItemChanged(position);
                        needUpdatePre = true;
                    } else if (downloadState == DownloadState.ING) {
                        return true;
                    }

                    downloadState = EffectResourceManager.getInstance().checkVideoEffect(effect);
                    if (downloadState == DownloadState.ING) {
                        needUpdatePre = true;
                    } else if (downloadState == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadVideoEffect(effect, (absPath, loaded, total, state) -> {
                            if (state == DownloadState.ING) {
                                return;
                            }
                            if (state == DownloadState.SUCCESS) {
                                if (!TextUtils.isEmpty(absPath)) {
                                    if (absPath.endsWith(".mp4")) {
                                        File videoFile = EffectResourceManager.getInstance().getVideoFile(absPath);
                                        boolean decrypted = EncryptShaderUtil.instance.decryptFile(videoFile.getPath());
                                        if (!decrypted) {
                                            FileUtil.deleteFile(videoFile);
                                        }
                                    }
                                }
                            }
                            ThreadManager.getInstance().postToMain(() -> notifyItemChanged(position));
                        });
                        notifyItemChanged(position);
                        needUpdatePre = true;
                    }

                    if (needUpdatePre) {
                        return true;
                    }
                    break;
                case Effect.TYPE_PREQUEL:
                    downloadState = EffectResourceManager.getInstance().checkPrequelEffect(effect.prequelEffect);
                    if (downloadState == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadPrequelImages(effect.prequelEffect, (absPath, loaded, total, state) -> {
                            if (state != DownloadState.ING) {
                                ThreadManager.getInstance().postToMain(() -> {
                                    notifyItemChanged(position);
                                });
                            }
                        });
                        notifyItemChanged(position);
                        return true;
                    } else if (downloadState == DownloadState.ING) {
                        return true;
                    }
                    break;
                case Effect.TYPE_STELLAR:
                    downloadState = EffectResourceManager.getInstance().checkStellarEffect(effect);
                    if (downloadState == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadStellarImages(effect, (absPath, loaded, total, state) -> {
                            if (state != DownloadState.ING) {
                                ThreadManager.getInstance().postToMain(() -> {
                                    notifyItemChanged(position);
                                });
                            }
                        });
                        notifyItemChanged(position);
                        return true;
                    } else if (downloadState == DownloadState.ING) {
                        return true;
                    }

                    break;
                case Effect.TYPE_MIX:
                    downloadState = EffectResourceManager.getInstance().checkMixEffect(effect);
                    if (downloadState == DownloadState.FAIL) {
                        EffectResourceManager.getInstance().downloadPlaceholder(effect, (absPath, loaded, total, state) -> {
                            if (state != DownloadState.ING) {
                                ThreadManager.getInstance().postToMain(() -> {
                                    notifyItemChanged(position);
                                });
                            }
                        });
                        notifyItemChanged(position);
                        return true;
                    } else if (downloadState == DownloadState.ING) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Falls back to index 0 when there is no previous effect, as indexOfEffect does for null.
     */
    private int getPreviousIndex() {
        return indexOfEffect(previousEffect);
    }


    /**
     * Two effects match when fileName and tag are equal, not by identity; e1 must carry a non-null
     * tag and fileName to match.
     */
    private boolean isSameEffect(Effect e1, Effect e2) {
        return e1 != null && e2 != null && e1.tag != null && e1.fileName != null &&
                e1.fileName.equals(e2.fileName)
                && e1.tag.equals(e2.tag);
    }

    /**
     * Requires selectedEffect to have non-null fileName and tag, since both are read before the
     * comparison.
     */
    private boolean isSelectedEffect(Effect effect) {
        if (effect == null || selectedEffect == null) {
            return false;
        } else {
            return selectedEffect.fileName.equals(effect.fileName) &&
                    selectedEffect.tag.equals(effect.tag);
        }
    }

    /**
     * Sends a usage event only for an in-range row with a file name that belongs to the expanded
     * group; the last argument is 0 for free effects and 1 otherwise.
     */
    public void trackFilterUse(String pageName, int position) {
        if (position < 0 || position >= displayEffects.size()) {
            return;
        }
        Effect effect = displayEffects.get(position);
        if (TextUtils.isEmpty(effect.fileName)) {
            return;
        }
        if (isInSelectedGroup(effect)) {
            AspectRatioTracker.ResourceCenterTracker.showEditEventDetailed("滤镜",
                    pageName,
                    effect.tag,
                    effect.fileName,
                    effect.free ? 0 : 1);
        }
    }

    /**
     * Resets to the collapsed view with headers only; selectedEffect is kept, so a selection can
     * survive a reload if the same fileName and tag come back.
     */
    public void setEffects(List<Effect> effects) {
        allEffects = effects;
        selectedTag = null;
        freeTagMap = new HashMap<>();
        buildDisplayList();
        notifyDataSetChanged();
    }

    public void setClickListener(OnEffectClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both report zero rows.
        return displayEffects != null && displayEffects.size() > 0 ? displayEffects.size() : 0;
    }

    /**
     * Position-based click used from outside the row views. It updates the inherited selected
     * position before anything else. Nothing further happens without a listener. Unlike a row tap,
     * a locked item still goes through ensureDownloaded. While its resources are pending, the
     * listener gets onSelectionChanged instead of the item click.
     */
    public void onItemClick(int currPos) {
        if (currPos < 0 || currPos >= displayEffects.size()) {
            return;
        }
        Effect effect = displayEffects.get(currPos);
        setSelectedPosition(currPos);
        if (listener != null) {
            if (effect.returnItem) {
                EffectTagStore.markTagViewed(effect.tag);
                handleItemClick(currPos, effect);
            } else {
                boolean ensureDownloaded = ensureDownloaded(currPos, effect);
                if (!ensureDownloaded) {
                    handleItemClick(currPos, effect);
                } else {
                    listener.onSelectionChanged(currPos);
                }
            }
        }
    }

    public void clearSelection() {
        // The index is read before clearing, because indexOfEffect returns 0 for a null effect and
        // the wrong row would be redrawn.
        int selectedPosition = getSelectedPosition();
        selectedEffect = null;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Precondition: allEffects and freeTagMap must be set, which setEffects does before calling
     * this. One header is added per tag on first sight, in order of appearance. For tags [A, A,
     * B], displayEffects becomes [header A, header B], with A colored #6e81cd and B #46bfa3. Each
     * effect takes the color of the most recently started group.
     */
    public void buildDisplayList() {
        displayEffects = new ArrayList<>();
        Map<String, Boolean> hasGroupMap = new HashMap<>();
        int colorIndex = -1;
        for (Effect effect : allEffects) {
            if (effect.free)
                freeTagMap.put(effect.tag, true);
            if (hasGroupMap.get(effect.tag) == null) {
                colorIndex++;
                // Only the first effect of each tag has newPublish refreshed from the tag store.
                effect.newPublish = EffectTagStore.hasNewPublish(effect.tag);
                Effect group = new Effect();
                group.returnItem = true;
                group.tag = effect.tag;
                group.tagZh = effect.tag;
                group.displayName = effect.tag;
                group.displayNameZh = effect.tag;
                group.colorString = colorStrings[colorIndex % colorStrings.length];
                group.showImage = effect.showImage;
                displayEffects.add(group);
                hasGroupMap.put(group.tag, true);
            }
            effect.colorString = colorStrings[colorIndex % colorStrings.length];
        }
    }

    /**
     * Returns the expanded group's header index, or 0 when no group is expanded or the header is
     * absent.
     */
    public int findGroupHeaderIndex() {
        if (displayEffects == null) {
            return 0;
        }
        for (int i = 0; i < displayEffects.size(); i++) {
            Effect effect = displayEffects.get(i);
            if (effect.tag.equals(selectedTag) && effect.returnItem) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NormalItemHolder normalItemHolder = (NormalItemHolder) holder;
        Effect effect = displayEffects.get(position);
        normalItemHolder.bind(position, effect);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_card, parent, false);
        return new NormalItemHolder(view);
    }

    /**
     * Returns the exact row of an effect. Otherwise it returns the last row sharing its tag, or 0
     * if none. With groups collapsed to [header A, header B], an effect of B maps to 1, its
     * header. A result of 0 can therefore mean the first row or not found.
     */
    public int indexOfEffect(Effect effect) {
        if (effect == null || displayEffects == null) {
            return 0;
        }
        int cIndex = 0;
        for (int index = 0; index < displayEffects.size(); index++) {
            Effect e = displayEffects.get(index);
            if (isSameEffect(e, effect)) {
                return index;
            }
            if (e.tag.equals(effect.tag)) {
                cIndex = index;
            }
        }
        return cIndex;
    }

    public int getSelectedPosition() {
        return indexOfEffect(selectedEffect);
    }

    /**
     * A null effect counts as in the group only when nothing is expanded. A non-null effect counts
     * only when its tag equals the expanded tag, so nothing is in the group while all are
     * collapsed.
     */
    public boolean isInSelectedGroup(Effect effect) {
        if (selectedTag == null && effect == null) {
            return true;
        }
        if (selectedTag != null && effect == null) {
            return false;
        }
        if (selectedTag != null && effect != null) {
            return selectedTag.equals(effect.tag);
        }
        return false;
    }

    public interface OnEffectClickListener {
        void onEffectClicked(int headerIndex, Effect currentEffect);
    }

    /**
     * Row view for both headers and effects; bind picks the layout state from whether the effect
     * is a header and whether it lies in the expanded group.
     */
    class NormalItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.card)
        CardView cardView;
        @BindView(R.id.iv_show)
        ImageView showIv;
        @BindView(R.id.tv_name)
        TextView nameTv;
        @BindView(R.id.pb_download)
        ProgressBar downloadPb;
        @BindView(R.id.view_mask)
        View maskView;
        @BindView(R.id.iv_select)
        ImageView selectedIv;
        @BindView(R.id.iv_menu_vip)
        ImageView vipIv;
        @BindView(R.id.iv_new)
        ImageView newIv;
        @BindView(R.id.split_line)
        TextView splitLine;
        @BindView(R.id.bottom_banner)
        FrameLayout bottomBanner;

        public NormalItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * On FAIL the bar marks an item still to be downloaded but stays hidden on headers. ING
         * shows the bar in its selected state. A null state from an unlisted type hides it.
         */
        private void updateDownloadState(Effect effect, DownloadState downloadState) {
            if (downloadState == DownloadState.SUCCESS) {
                downloadPb.setVisibility(View.GONE);
                downloadPb.setSelected(false);
            } else if (downloadState == DownloadState.FAIL) {
                downloadPb.setVisibility(effect.returnItem ? View.GONE : View.VISIBLE);
                downloadPb.setSelected(false);
            } else if (downloadState == DownloadState.ING) {
                downloadPb.setVisibility(View.VISIBLE);
                downloadPb.setSelected(true);
            } else {
                downloadPb.setVisibility(View.GONE);
                downloadPb.setSelected(false);
            }
        }

        /**
         * Headers use a fixed hot cover for the Hot tag and the first cover otherwise. Items
         * prefer a cover already on storage over the remote URL.
         */
        public void bind(int position, final Effect effect) {
            String showUrl;
            if (effect.returnItem) {
                if (TextUtils.equals(effect.tag, "Hot")) {
                    showUrl = FileUrlResolver.getInstance().getUrl(true, "covers/hot.jpg");
                } else {
                    showUrl = effect.getFirstCoverUrl();
                }
            } else {
                showUrl = effect.isCoverExistSD() ? effect.getSDCoverPath() : effect.getCoverUrl();
            }

            ImageLoader showLoader = ImageLoader.with(itemView);
            showLoader.placeholder(R.drawable.edit_icon_resources_loading);
            showLoader.load(showUrl).into(showIv);

            boolean isInSelectedGroup = isInSelectedGroup(effect);
            float scale = 1F;
            // Items of the open group are drawn at 84% size so they read as children of their
            // header, which stays full size.
            if (isInSelectedGroup && !effect.returnItem) {
                scale = 0.84F;
            }
            cardView.setScaleX(scale);
            cardView.setScaleY(scale);

            splitLine.setScaleX(scale);
            splitLine.setScaleY(scale);

            RecyclerView.LayoutParams initParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Width follows the scale; if dpToPx(83) gives 249 px, an item row gets (int) 209.16 =
            // 209 px.
            initParams.width = (int) (DisplayUtils.dpToPx(83.0F) * scale);
            itemView.setLayoutParams(initParams);

            // An effect without a color falls back to white.
            int color = Color.parseColor(effect.colorString == null ? "#ffffff" : effect.colorString);
            nameTv.setBackgroundColor(color);

            // This branch covers the open group's header and items; others are headers of
            // collapsed groups.
            if (isInSelectedGroup) {
                if (effect.returnItem && TextUtils.equals(effect.tag, "Hot")) {
                    bottomBanner.setVisibility(View.GONE);
                } else {
                    bottomBanner.setVisibility(View.VISIBLE);
                }
                nameTv.setText(effect.getDisplayName());
                boolean isSelected = isSelectedEffect(effect);
                int visibility = isSelected ? View.VISIBLE : View.GONE;
                maskView.setBackgroundColor(color);
                maskView.setVisibility(visibility);
                selectedIv.setVisibility(visibility);
                int resSrc;
                // The adjust icon appears only on the selected effect when it can be adjusted;
                // every other row gets the done icon.
                if (isSelected && effect.isCanAdjust()) {
                    resSrc = R.drawable.edit_btn_adjust;
                } else {
                    resSrc = R.drawable.edit_btn_adjust_w_done;
                }

                selectedIv.setImageResource(resSrc);
                if (effect == lastGroupEffect) {
                    splitLine.setVisibility(View.VISIBLE);
                } else {
                    splitLine.setVisibility(View.GONE);
                }
            } else {
                if (TextUtils.equals(effect.tag, "Hot")) {
                    // INVISIBLE rather than GONE keeps the banner's space, so the Hot header stays
                    // the same height as the others.
                    bottomBanner.setVisibility(View.INVISIBLE);
                    String hotIconUrl = FileUrlResolver.getInstance().getUrl(true, "covers/hot.jpg");
                    ImageLoader.with(itemView.getContext())
                            .load(hotIconUrl)
                            .into(showIv);
                } else {
                    bottomBanner.setVisibility(View.VISIBLE);
                    String firstCoverUrl = effect.getFirstCoverUrl();
                    ImageLoader coverLoader = ImageLoader.with(itemView);
                    coverLoader.placeholder(R.drawable.edit_icon_resources_loading);
                    coverLoader.load(firstCoverUrl).into(showIv);
                }
                nameTv.setText(effect.getTag());
                maskView.setVisibility(View.GONE);
                selectedIv.setVisibility(View.GONE);
                splitLine.setVisibility(View.GONE);
            }

            boolean isNew = EffectTagStore.isNewTag(effect.tag) || EffectTagStore.hasNewPublish(effect.tag);
            // The new badge appears only outside the expanded group, where opening the group
            // clears the flag.
            newIv.setVisibility(isNew && !isInSelectedGroup ? View.VISIBLE : View.GONE);
            vipIv.setVisibility(effect.isUnLocked() || effect.returnItem ? View.GONE : View.VISIBLE);

            DownloadState downloadState = null;
            switch (effect.type) {
                case Effect.TYPE_VIDEO:
                    downloadState = EffectResourceManager.getInstance().checkVideoEffect(effect);
                    break;
                case Effect.TYPE_IMG:
                    downloadState = EffectResourceManager.getInstance().checkViewEffect(effect.viewEffect);
                    break;
                case Effect.TYPE_STAR:
                case Effect.TYPE_KIRA:
                    downloadState = EffectResourceManager.getInstance().checkStarEffect(effect);
                    break;
                case Effect.TYPE_STICKER:
                    downloadState = EffectResourceManager.getInstance().checkStickerEffect(effect.stickerEffect);
                    break;
                case Effect.TYPE_PRISM:
                    downloadState = EffectResourceManager.getInstance().checkPrismEffect(effect.prismEffect);
                    break;
                // The video state is shown until it succeeds; then the sticker state decides what
                // the row shows.
                case Effect.TYPE_MIX_S_V:
                    downloadState = EffectResourceManager.getInstance().checkVideoEffect(effect);
                    if (downloadState == DownloadState.SUCCESS) {
                        downloadState = EffectResourceManager.getInstance().checkStickerEffect(effect.stickerEffect);
                    }
                    break;
                case Effect.TYPE_PREQUEL:
                    downloadState = EffectResourceManager.getInstance().checkPrequelEffect(effect.prequelEffect);
                    break;
                case Effect.TYPE_STELLAR:
                    downloadState = EffectResourceManager.getInstance().checkStellarEffect(effect);
                    break;
                case Effect.TYPE_MIX:
                    downloadState = EffectResourceManager.getInstance().checkMixEffect(effect);
                    break;
            }
            updateDownloadState(effect, downloadState);

            // A tap on a locked item goes straight to handleItemClick, which reports it without
            // selecting it. An unlocked item is handled only when ensureDownloaded reports nothing
            // pending.
            itemView.setOnClickListener(view -> {
                if (effect.returnItem) {
                    EffectTagStore.markTagViewed(effect.tag);
                    handleItemClick(position, effect);
                } else {
                    if (!effect.isUnLocked()) {
                        handleItemClick(position, effect);
                        return;
                    }
                    boolean ensureDownloaded = ensureDownloaded(position, effect);
                    if (!ensureDownloaded) {
                        handleItemClick(position, effect);
                    }
                }
            });
        }
    }
}
