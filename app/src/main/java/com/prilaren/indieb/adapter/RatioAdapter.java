/*
 * Offers a fixed row of aspect-ratio choices as cards whose drawn shape follows each ratio, and
 * the first entry is the image's own ratio. The adapter handles selection itself: it writes
 * selectedPosition directly and redraws the old and new cells after a tap. Taps are dropped while
 * enabled is false. A selection changes only when a RatioSelectListener is set, and that listener
 * is told before the fields update.
 */
package com.prilaren.indieb.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.Ratio;
import com.prilaren.indieb.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RatioAdapter extends SelectableAdapter {

    private List<Ratio> ratios;

    public boolean enabled = true;
    private RatioSelectListener ratioListener;
    private int previousPosition;

    /**
     * Builds ten entries in display order. Entry 0 holds originalRatio and starts selected, and a
     * drawable of 0 marks an entry shown without an icon.
     */
    public RatioAdapter(float originalRatio) {
        ratios = new ArrayList<>(11);
        ratios.add(new Ratio(originalRatio, "Original", R.drawable.selector_org));
        ratios.add(new Ratio(1, "1:1", R.drawable.selector_ins));
        ratios.add(new Ratio(4 / 5f, "4:5", R.drawable.selector_ins));
        ratios.add(new Ratio(9 / 16f, "9:16", R.drawable.selector_tiktok));
        ratios.add(new Ratio(16 / 9f, "16:9", R.drawable.selector_youtube));
        ratios.add(new Ratio(3 / 4f, "3:4", 0));
        ratios.add(new Ratio(4 / 3f, "4:3", R.drawable.selector_facebook));
        ratios.add(new Ratio(2 / 3f, "2:3", 0));
        ratios.add(new Ratio(3 / 2f, "3:2", 0));
        ratios.add(new Ratio(2 / 1f, "2:1", R.drawable.selector_twitter));

        selectedPosition = 0;
    }

    @Override
    public int getItemCount() {
        return ratios == null ? 0 : ratios.size();
    }

    public void setRatioSelectListener(RatioSelectListener listener) {
        this.ratioListener = listener;
    }

    /**
     * Changes only the stored value of entry 0 and does not redraw. Bind always draws entry 0 as a
     * square, so this value reaches listeners but not the layout.
     */
    public void setOriginalValue(float originalRatio) {
        if (ratios != null && ratios.size() > 0) {
            ratios.get(0).value = originalRatio;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((RatioViewHolder) holder).bind(position, ratios.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_ratio, parent, false);
        return new RatioViewHolder(itemView);
    }

    class RatioViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView label;
        private CardView card;

        public RatioViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_ratio);
            label = itemView.findViewById(R.id.tv_ratio);
            card = itemView.findViewById(R.id.card);
        }

        public void bind(int position, Ratio ratio) {

            if (position != 0) {
                // inner params
                RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                // outer params
                RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

                // Wide or square ratios fix the width and derive the height. Example: "16:9" is
                // dpToPx(65) wide and dpToPx(65) / 1.777… high, about 36.5dp truncated to whole
                // pixels; "2:1" gives 72 by 36dp; other wide entries use 60dp. The special widths
                // are matched by label text, so renaming a label changes its size.
                if (ratio.value >= 1) {
                    int sizeInnerW = DisplayUtils.dpToPx(60);
                    if (TextUtils.equals(ratio.ratioName, "2:1")) {
                        sizeInnerW = DisplayUtils.dpToPx(72);
                    } else if (TextUtils.equals(ratio.ratioName, "16:9")) {
                        sizeInnerW = DisplayUtils.dpToPx(65);
                    }
                    int sizeInnerH = (int) (sizeInnerW * 1f / ratio.value);

                    cardParams.width = sizeInnerW;
                    cardParams.height = sizeInnerH;
                    // The item is made as wide as its card, so the row packs cells at their drawn
                    // widths.
                    itemParams.width = sizeInnerW;
                } else if (ratio.value < 1) {
                    int sizeInnerH = DisplayUtils.dpToPx(60);
                    int sizeInnerW = (int) (sizeInnerH * ratio.value);

                    cardParams.width = sizeInnerW;
                    cardParams.height = sizeInnerH;
                    itemParams.width = sizeInnerW;
                }

                card.setLayoutParams(cardParams);
                itemView.setLayoutParams(itemParams);
            } else {
                // inner params
                RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                // outer params
                RecyclerView.LayoutParams itemParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

                // The original entry is always a 60dp square, whatever its ratio value.
                int size = DisplayUtils.dpToPx(60);
                cardParams.width = size;
                cardParams.height = size;
                itemParams.width = size;

                card.setLayoutParams(cardParams);
                itemView.setLayoutParams(itemParams);
            }

            // Entries with no drawable hide the icon and show only the label.
            if (ratio.drawable == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(ratio.drawable);
                // The selected state lets the selector drawable show its highlighted look. The
                // card below turns dark gray when selected and light gray otherwise.
                icon.setSelected(position == selectedPosition);
            }
            label.setText(ratio.ratioName);
            label.setSelected(selectedPosition == position);
            card.setCardBackgroundColor(selectedPosition == position ? 0xFF404040 : 0xFFE4E4E4);

            itemView.setOnClickListener(v -> {
                if (!enabled) {
                    return;
                }
                if (selectedPosition != position) {
                    if (ratioListener != null) {
                        // The listener runs before selectedPosition moves, so during the call
                        // selectedPosition still holds the old choice.
                        ratioListener.onRatioSelected(position, ratio);
                        previousPosition = selectedPosition;
                        selectedPosition = position;
                        // Both the new and the previous cell are redrawn, so only one shows as
                        // selected.
                        notifyItemChanged(position);
                        notifyItemChanged(previousPosition);
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped position and its Ratio when the selection is about to change.
     */
    public interface RatioSelectListener {
        void onRatioSelected(int position, Ratio ratio);
    }
}
