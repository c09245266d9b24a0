/*
 * Shows a fixed row of eleven adjustment tools in a RecyclerView and forwards taps to an
 * OnAdjustClickListener. The constructor builds the AdjustItem list once. onCreateViewHolder
 * inflates item_adjust, and onBindViewHolder passes each item and its position to
 * AdjustViewHolder.bind. bind sets the icon and name, wires the click and shows the vip and
 * adjusted badges from the item's flags and BillingHelper.isVip(). Callers change flags through
 * getItems and then need a notify call for the rows to redraw.
 */
package com.prilaren.indieb.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.adjust.AdjustItem;
import com.prilaren.indieb.cache.BillingHelper;

import java.util.ArrayList;
import java.util.List;

public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.AdjustViewHolder> {

    /**
     * Public, and also set by setListener. bind's click handler calls it without a null check, so
     * it must be assigned before any row can be tapped.
     */
    public OnAdjustClickListener listener;
    private List<AdjustItem> items;

    /**
     * items is always null at this point, so the block always runs. The add order is the on-screen
     * order; the int passed fourth does not follow it (Soft Focus, passed 2, sits seventh).
     */
    public AdjustAdapter() {
        if (items == null) {
            items = new ArrayList<>();
            items.add(new AdjustItem("Exposure", "曝光", R.drawable.edit_tab_icon_exposure, 0, false));
            items.add(new AdjustItem("Contrast", "对比度", R.drawable.edit_tab_icon_contrast, 1, false));
            items.add(new AdjustItem("Saturation", "饱和度", R.drawable.edit_tab_icon_saturation, 3, false));
            items.add(new AdjustItem("Sharpen", "锐化", R.drawable.edit_tab_icon_sharpen, 4, false));
            items.add(new AdjustItem("Structure", "结构", R.drawable.edit_tab_icon_structure, 6, false));
            items.add(new AdjustItem("White Balance", "白平衡", R.drawable.edit_tab_icon_wb, 7, false));
            items.add(new AdjustItem("Soft Focus", "柔焦", R.drawable.edit_tab_icon_soft_focus, 2, false));
            items.add(new AdjustItem("Split Tone", "分离色调", R.drawable.edit_tab_icon_split_tone, 8, true));
            items.add(new AdjustItem("Vignette", "暗角", R.drawable.edit_tab_icon_vignette, 9, false));
            items.add(new AdjustItem("Grain", "颗粒", R.drawable.edit_tab_icon_grain, 10, true));
            items.add(new AdjustItem("Fade", "褪色", R.drawable.edit_tab_icon_fade, 11, true));
        }
    }

    @Override
    public int getItemCount() {
        // Guards against null, though the constructor always fills the list with eleven entries.
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the adapter's own list, not a copy. Flag changes made through it, such as
     * hasAdjusted, reach bind, but they only show after a notify call.
     */
    public List<AdjustItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull AdjustViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    @NonNull
    @Override
    public AdjustViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adjust, parent, false);
        return new AdjustViewHolder(view);
    }

    public void setListener(OnAdjustClickListener listener) {
        this.listener = listener;
    }

    public interface OnAdjustClickListener {
        void onItemClick(int position, AdjustItem item);
    }

    class AdjustViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView nameTv;
        ImageView vipIv;
        ImageView adjustedIv;

        public AdjustViewHolder(@NonNull View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.iv_item);
            nameTv = itemView.findViewById(R.id.tv_item);
            adjustedIv = itemView.findViewById(R.id.iv_adjusted);
            vipIv = itemView.findViewById(R.id.icon_vip);
        }

        /**
         * The click lambda captures this bind's position; a later rebind replaces it with the
         * current one.
         */
        public void bind(int position, AdjustItem item) {
            iconIv.setImageResource(item.imgId);
            nameTv.setText(item.name);
            itemView.setOnClickListener(v -> {
                listener.onItemClick(position, item);
            });

            // The badge shows only for items flagged vip while BillingHelper.isVip() is false.
            // INVISIBLE rather than GONE keeps the row's layout the same either way.
            if (item.vip && !BillingHelper.isVip()) {
                vipIv.setVisibility(View.VISIBLE);
            } else {
                vipIv.setVisibility(View.INVISIBLE);
            }

            if (item.hasAdjusted) {
                adjustedIv.setVisibility(View.VISIBLE);
            } else {
                adjustedIv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
