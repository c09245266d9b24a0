/*
 * Shows one category of effects as cards and supports two interaction styles, chosen at
 * construction. Without touch mode, taps go through selectEffect, which tracks selectedEffect,
 * refreshes the old and new cards and reports through the inherited OnItemSelectListener. In touch
 * mode, each card gets a LongPressTouchListener that reports taps, long-press previews and
 * releases through OnEffectActionListener and leaves the selection unchanged. setEffects supplies
 * the list and picks the category's highlight color, which bind applies to the name strip and the
 * selection mask.
 */
package com.prilaren.indieb.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.filter.Effect;
import com.prilaren.indieb.util.AspectRatioTracker;
import com.prilaren.indieb.util.ViewAnimator;
import com.prilaren.indieb.download.ImageLoader;
import com.prilaren.indieb.thread.ThreadManager;

import java.util.List;

public class ShaderEffectAdapter extends SelectableAdapter<Effect> {

    private List<Effect> effects;

    /**
     * setEffects cycles through these eight colors by category index.
     */
    private String[] highlightColors = {
            "#ff7f6e",
            "#46bfa3",
            "#6e81cd",
            "#f9cd57",
            "#ff7481",
            "#4892c6",
            "#8b5cd1",
            "#e258a3",
    };
    private String highlightColor;
    private Effect selectedEffect;
    private Effect previousEffect;
    /**
     * Fixed for the adapter's life; bind reads it to choose between the touch handler and the
     * click handler.
     */
    private boolean touchMode;

    public ShaderEffectAdapter(boolean touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * Matches by reference, so null or an effect not in the current list yields -1.
     */
    private int indexOf(Effect effect) {
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i) == effect) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Unlike indexOf, matches by fileName and tag, so an equal effect from a reloaded list still
     * shows as selected. selectedEffect's fileName and tag must be non-null.
     */
    private boolean isSelected(Effect effect) {
        return effect != null && selectedEffect != null
                && selectedEffect.fileName.equals(effect.fileName)
                && selectedEffect.tag.equals(effect.tag);
    }

    private void selectEffect(int position, Effect effect) {
        // With a listener set, a locked effect is only reported and does not become selected.
        if (!effect.isUnLocked()) {
            if (listener != null) {
                listener.onItemClicked(position, effect);
                return;
            }
        }

        // Tapping the selected effect again reports it without touching the highlight.
        if (selectedEffect == effect) {
            if (listener != null) {
                listener.onItemClicked(position, effect);
            }
            return;
        }
        previousEffect = selectedEffect;
        selectedEffect = effect;
        // indexOf returns -1 when nothing was selected before, or when the previous effect is not
        // in the current list.
        notifyItemChanged(indexOf(previousEffect));
        notifyItemChanged(indexOf(effect));
        if (listener != null) {
            listener.onItemClicked(position, effect);
        }
    }


    @Override
    public int getItemCount() {
        return effects == null ? 0 : effects.size();
    }

    public void clearSelection() {
        // Refreshes the one card that showed the selection.
        int preIndex = indexOf(selectedEffect);
        selectedEffect = null;
        notifyItemChanged(preIndex);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NormalItemHolder itemHolder = (NormalItemHolder) holder;
        itemHolder.bind(position, effects.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shader_effect, parent, false);
        return new NormalItemHolder(view);
    }

    public void setEffects(List<Effect> effects, int index) {
        this.effects = effects;
        // Example: index 10 gives 10 % 8 = 2, so the third color, #6e81cd, is used.
        this.highlightColor = highlightColors[index % highlightColors.length];
        notifyDataSetChanged();
    }

    public interface OnEffectActionListener {
        void onEffectClicked(Effect effect);

        void onEffectLongPressed(int position, Effect effect);

        void onEffectReleased();
    }

    /**
     * Shared by every card's touch listener and cleared by any up or cancel. A pending preview
     * runs only if both this flag and the card's own pressing flag are still set.
     */
    boolean longPressing = false;
    /**
     * Used only in touch mode and called without a null check, so it must be set before any card
     * is touched.
     */
    OnEffectActionListener listener2;

    public void setListener2(OnEffectActionListener listener2) {
        this.listener2 = listener2;
    }

    public void trackUsage(int position) {
        // effects must already be set; positions outside the list are ignored.
        if (position < 0 || position >= effects.size()) {
            return;
        }
        Effect effect = effects.get(position);
        // Effects without a file name are not reported.
        if (TextUtils.isEmpty(effect.fileName)) {
            return;
        }
        String category = "特效";
        // The last argument is 0 for free effects and 1 otherwise.
        AspectRatioTracker.ResourceCenterTracker.showEditEvent(category, effect.tag, effect.fileName, effect.free ? 0 : 1);
    }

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

        @BindView(R.id.bottom_banner)
        FrameLayout bottomBanner;

        public NormalItemHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position, Effect effect) {
            // Uses the cover on local storage when it exists, and otherwise the remote cover URL.
            String path = effect.isCoverExistSD() ? effect.getSDCoverPath() : effect.getCoverUrl();
            ImageLoader loader = ImageLoader.with(itemView);
            loader.placeholder(R.drawable.edit_icon_resources_loading);
            loader.load(path).into(showIv);
            // Falls back to white when setEffects has not yet set a highlight color.
            int color = Color.parseColor(highlightColor != null ? highlightColor : "#ffffff");
            nameTv.setBackgroundColor(color);
            bottomBanner.setVisibility(View.VISIBLE);
            nameTv.setText(effect.getDisplayName());

            boolean selected = isSelected(effect);
            // The mask and the check icon share one visibility; GONE removes them from the layout
            // on unselected cards.
            int visibility = selected ? View.VISIBLE : View.GONE;
            maskView.setBackgroundColor(color);
            maskView.setVisibility(visibility);
            selectedIv.setVisibility(visibility);
            // The adjust icon shows only on a selected effect that allows adjusting; every other
            // case gets the done icon.
            selectedIv.setImageResource(selected && effect.isCanAdjust() ? R.drawable.edit_btn_adjust : R.drawable.edit_btn_adjust_w_done);
            newIv.setVisibility(effect.newPublish ? View.VISIBLE : View.GONE);
            vipIv.setVisibility(effect.isUnLocked() ? View.GONE : View.VISIBLE);
            // On each bind, the download bar is reset to hidden and unselected.
            downloadPb.setVisibility(View.GONE);
            downloadPb.setSelected(false);
            if (touchMode) {
                // A new listener is created on each bind, capturing that bind's effect and
                // position.
                itemView.setOnTouchListener(new LongPressTouchListener(this, effect, position));
            } else {
                itemView.setOnClickListener(v -> {
                    selectEffect(position, effect);
                });
            }
        }

        // Holding an unlocked item for more than 120 ms previews it; a short tap reports a click.
        private class LongPressTouchListener implements View.OnTouchListener {
            final NormalItemHolder holder;
            final Effect effect;
            final int position;
            long downTime;
            boolean triggered;
            boolean pressing;

            LongPressTouchListener(NormalItemHolder holder, Effect effect, int position) {
                this.holder = holder;
                this.effect = effect;
                this.position = position;
                this.triggered = false;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down records the time, sets both pressing flags and schedules the
                        // long-press check 150 ms later.
                        downTime = System.currentTimeMillis();
                        ShaderEffectAdapter.this.longPressing = true;
                        pressing = true;
                        ThreadManager.getInstance().postToMainDelayed(new LongPressRunnable(this), 150L);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ShaderEffectAdapter.this.longPressing = false;
                        pressing = false;
                        // Cancel undoes a preview that has started. Unlike up, it reports no click
                        // when no preview was triggered.
                        if (triggered) {
                            ViewAnimator.animateScale(holder.itemView, 200, 1.1f, 1f);
                            ShaderEffectAdapter.this.listener2.onEffectReleased();
                            triggered = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ShaderEffectAdapter.this.longPressing = false;
                        pressing = false;
                        if (triggered) {
                            ViewAnimator.animateScale(holder.itemView, 200, 1.1f, 1f);
                            ShaderEffectAdapter.this.listener2.onEffectReleased();
                            triggered = false;
                        } else {
                            // A release before the preview fired counts as a click. This includes
                            // any release on a locked effect, which never triggers a preview.
                            ShaderEffectAdapter.this.listener2.onEffectClicked(effect);
                        }
                        break;
                }
                // Returning true consumes every event, so the view's own click handling never
                // runs. Moves fall through the switch and change nothing.
                return true;
            }

            private class LongPressRunnable implements Runnable {
                final LongPressTouchListener touchListener;

                LongPressRunnable(LongPressTouchListener touchListener) {
                    this.touchListener = touchListener;
                }

                @Override
                public void run() {
                    // When the delayed post runs, all of these must still hold: the touch is not
                    // released, the effect is unlocked and no preview has already started.
                    if (ShaderEffectAdapter.this.longPressing && touchListener.pressing && touchListener.effect.isUnLocked() && !touchListener.triggered) {
                        long duration = System.currentTimeMillis() - touchListener.downTime;
                        // Example: down at time t and the check at t + 150 give a duration of 150,
                        // which is above 120, so the card scales to 1.1 and the preview starts.
                        if (duration > 120L) {
                            touchListener.triggered = true;
                            ViewAnimator.animateScale(touchListener.holder.itemView, 200, 1f, 1.1f);
                            ShaderEffectAdapter.this.listener2.onEffectLongPressed(touchListener.position, touchListener.effect);
                        }
                    }
                }
            }
        }
    }
}
