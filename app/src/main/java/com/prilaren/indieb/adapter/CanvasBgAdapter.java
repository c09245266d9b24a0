/*
 * Lists canvas background choices and reports the chosen one through OnCanvasBgSelectListener.
 * Rows 0-2 are blur entries whose images arrive later through setBlurBitmaps, and row 3 is the
 * color-picker entry. The remaining rows are fixed colors, and addCustomColor puts a single custom
 * color at row 4. getItemViewType returns the position, so onCreateViewHolder picks a layout by
 * position alone. Every selection goes through select, which records selectedBg and the indexes,
 * refreshes the old and new rows and calls the listener; each holder highlights the row whose item
 * is selectedBg.
 */
package com.prilaren.indieb.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.canvas.CanvasBg;
import com.prilaren.indieb.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasBgAdapter extends SelectableAdapter {

    private List<CanvasBg> bgList;
    /**
     * selectedIndex starts at 0, and previousIndex holds the index replaced by the last select.
     * Both are used only to choose which rows to refresh.
     */
    private int selectedIndex;
    private int previousIndex;
    // 前三项是模糊背景选项，第四项是自定义颜色，后面的是预设颜色
    private boolean hasCustomColor = false;
    /**
     * Gates only taps on rows; selectIndex and addCustomColor still select when it is false.
     */
    private boolean clickEnabled = true;
    /**
     * Compared by reference in every holder's bind, so only the exact object passed to select is
     * highlighted.
     */
    private CanvasBg selectedBg;

    /**
     * Expects at least three bitmaps and fills rows 0-2 in order; extra entries are ignored. Each
     * row is refreshed so BlurHolder loads its new bitmap with Glide.
     */
    public void setBlurBitmaps(List<Bitmap> bitmaps) {
        for (int i = 0; i < 3; i++) {
            bgList.get(i).bitmap = bitmaps.get(i);
            notifyItemChanged(i);
        }
    }

    public CanvasBgAdapter() {
        bgList = new ArrayList<>();
        initDefaults();
    }

    /**
     * Highlighting compares each bound item with selectedBg by reference. selectListener is called
     * without a null check, so it must be set before any selection.
     */
    private void select(int position, CanvasBg bg) {
        selectedBg = bg;
        previousIndex = selectedIndex;
        selectedIndex = position;
        // Both the old and new rows are rebound so the highlight moves; when they are the same
        // row, it is simply refreshed twice.
        notifyItemChanged(previousIndex);
        notifyItemChanged(selectedIndex);
        selectListener.onBgSelected(position, bg);
    }

    @Override
    public int getItemCount() {
        return bgList == null ? 0 : bgList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never reused at a position that
        // needs another layout. After addCustomColor, the custom color at position 4 still gets a
        // ColorHolder because 4 is above 3.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CanvasBgHolder bgViewHolder = (CanvasBgHolder) holder;
        bgViewHolder.bind(position, bgList.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 0-2 match the three blur entries, and type 3 matches the picker entry that
        // initDefaults places at those positions.
        if (viewType < 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blur_bg, parent, false);
            return new BlurHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_picker, parent, false);
            return new ColorPickerHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_bg, parent, false);
            return new ColorHolder(view);
        }
    }

    /**
     * 初始化预设的背景项
     */
    public void initDefaults() {
        // Appends to bgList. The constructor calls it once on an empty list, giving 65 rows: three
        // float blur entries at 0-2, the picker at 3 and 61 opaque ARGB colors (alpha byte 0xFF)
        // from row 4 on.
        bgList.add(new CanvasBg(30f / 100));
        bgList.add(new CanvasBg(60f / 100));
        bgList.add(new CanvasBg(100f / 100));
        // The short type picks a different constructor overload from the int colors below. This
        // entry sits at row 3, the picker row.
        bgList.add(new CanvasBg(CanvasBg.TYPE_COLOR_PICKER));
        bgList.add(new CanvasBg(0xFF000000));
        bgList.add(new CanvasBg(0xFFFFFFFF));
        bgList.add(new CanvasBg(0xFFCCCCCC));
        bgList.add(new CanvasBg(0xFF666666));
        bgList.add(new CanvasBg(0xFFFFCDD2));
        bgList.add(new CanvasBg(0xFFFE8A80));
        bgList.add(new CanvasBg(0xFFFE5252));
        bgList.add(new CanvasBg(0xFFFF1837));
        bgList.add(new CanvasBg(0xFFB71C1C));
        bgList.add(new CanvasBg(0xFFFFE0B2));
        bgList.add(new CanvasBg(0xFFFED17F));
        bgList.add(new CanvasBg(0xFFFF8B40));
        bgList.add(new CanvasBg(0xFFFF3D00));
        bgList.add(new CanvasBg(0xFFBF290C));
        bgList.add(new CanvasBg(0xFFFFF9C4));
        bgList.add(new CanvasBg(0xFFFEFE8D));
        bgList.add(new CanvasBg(0xFFFFEA01));
        bgList.add(new CanvasBg(0xFFFFBB01));
        bgList.add(new CanvasBg(0xFFF56B00));
        bgList.add(new CanvasBg(0xFFF8BBD0));
        bgList.add(new CanvasBg(0xFFFEB0AB));
        bgList.add(new CanvasBg(0xFFFF4081));
        bgList.add(new CanvasBg(0xFFF50057));
        bgList.add(new CanvasBg(0xFFE1BEE7));
        bgList.add(new CanvasBg(0xFFEA80FC));
        bgList.add(new CanvasBg(0xFFE040FB));
        bgList.add(new CanvasBg(0xFFC000F9));
        bgList.add(new CanvasBg(0xFF5D19B1));
        bgList.add(new CanvasBg(0xFFD1C4E9));
        bgList.add(new CanvasBg(0xFFB487FE));
        bgList.add(new CanvasBg(0xFF875DFF));
        bgList.add(new CanvasBg(0xFF6520FF));
        bgList.add(new CanvasBg(0xFF3E22B8));
        bgList.add(new CanvasBg(0xFFBBDEFB));
        bgList.add(new CanvasBg(0xFF82B1FF));
        bgList.add(new CanvasBg(0xFF448AFF));
        bgList.add(new CanvasBg(0xFF1070FF));
        bgList.add(new CanvasBg(0xFF84FFFE));
        bgList.add(new CanvasBg(0xFF00FFFF));
        bgList.add(new CanvasBg(0xFF01E5FF));
        bgList.add(new CanvasBg(0xFF04777C));
        bgList.add(new CanvasBg(0xFFB2DEDB));
        bgList.add(new CanvasBg(0xFFA7FEEB));
        bgList.add(new CanvasBg(0xFF64FFDA));
        bgList.add(new CanvasBg(0xFF1DE9B6));
        bgList.add(new CanvasBg(0xFF007964));
        bgList.add(new CanvasBg(0xFFC8E6C9));
        bgList.add(new CanvasBg(0xFFB9F5CA));
        bgList.add(new CanvasBg(0xFF69F0AE));
        bgList.add(new CanvasBg(0xFF00E676));
        bgList.add(new CanvasBg(0xFF18893E));
        bgList.add(new CanvasBg(0xFFF0F4C3));
        bgList.add(new CanvasBg(0xFFF4FE81));
        bgList.add(new CanvasBg(0xFFEEFF41));
        bgList.add(new CanvasBg(0xFFC6FF00));
        bgList.add(new CanvasBg(0xFF6E8E00));
        bgList.add(new CanvasBg(0xFFD7CCC8));
        bgList.add(new CanvasBg(0xFFA1887F));
        bgList.add(new CanvasBg(0xFF795548));
        bgList.add(new CanvasBg(0xFF5D4037));
        bgList.add(new CanvasBg(0xFF3E2723));
    }

    private OnCanvasBgSelectListener selectListener;

    /**
     * No bounds check: position must be below getItemCount(), for example 0-64 before any custom
     * color is added.
     */
    public void selectIndex(int position) {
        select(position, bgList.get(position));
    }

    /**
     * The first call inserts at row 4, growing the list from 65 to 66 rows and pushing 0xFF000000
     * to row 5. Later calls remove the earlier custom color from row 4 before inserting, so the
     * list stays at 66 rows with one custom entry.
     */
    public void addCustomColor(CanvasBg customCanvasColor) {
        if (hasCustomColor) {
            bgList.remove(4);
        }
        hasCustomColor = true;
        int position = 4;
        bgList.add(position, customCanvasColor);
        // Every position after row 4 has shifted, so all rows are rebound. Without this, holders
        // would keep click handlers that capture old positions.
        notifyDataSetChanged();
        // The new entry becomes selectedBg, so the old selection loses its highlight on rebind and
        // the listener receives position 4.
        select(position, bgList.get(position));
    }

    public class CanvasBgHolder extends RecyclerView.ViewHolder {

        public CanvasBgHolder(View itemView) {
            super(itemView);
        }

        /**
         * The base does nothing; each subclass sets its own look and click handling.
         */
        protected void bind(int position, CanvasBg bg) {
        }
    }

    class BlurHolder extends CanvasBgHolder {

        private ImageView blurIv;
        private LinearLayout frameLl;

        public BlurHolder(View itemView) {
            super(itemView);
            blurIv = itemView.findViewById(R.id.iv_blur);
            frameLl = itemView.findViewById(R.id.frame_bg);
        }

        @Override
        public void bind(int position, CanvasBg bg) {
            // With no bitmap yet, the ImageView is left as it was. setBlurBitmaps rebinds the row
            // once a bitmap is set.
            if (bg.bitmap != null) {
                Glide.with(blurIv.getContext())
                                    .load(bg.bitmap)
                                    .into(blurIv);
            }
            // The selected blur row gets an amber frame; the others get a white one.
            if (bg == selectedBg) {
                frameLl.setBackgroundColor(0xFFFFB701);
            } else {
                frameLl.setBackgroundColor(0xFFFFFFFF);
            }
            itemView.setOnClickListener(v -> {
                if (clickEnabled) {
                    select(position, bg);
                }
            });
        }
    }

    class ColorHolder extends CanvasBgHolder {

        private ImageView colorIv;

        public ColorHolder(View itemView) {
            super(itemView);
            colorIv = itemView.findViewById(R.id.iv_color);
        }

        @Override
        public void bind(int position, CanvasBg bg) {
            colorIv.setBackgroundColor(bg.color);
            if (bg == selectedBg) {
                // The cast requires colorIv's parent in item_color_bg to be a RelativeLayout. The
                // selected swatch grows from 50 dp to 60 dp.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorIv.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(60.0F);
                colorIv.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) colorIv.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(50.0F);
                colorIv.setLayoutParams(layoutParams);
            }
            // The handler is replaced on each bind and uses the position from that bind.
            itemView.setOnClickListener(v -> {
                if (clickEnabled) {
                    select(position, bg);
                }
            });
        }
    }

    class ColorPickerHolder extends CanvasBgHolder {

        private ImageView pickerIv;

        public ColorPickerHolder(View itemView) {
            super(itemView);
            pickerIv = itemView.findViewById(R.id.iv_picker);
        }

        @Override
        public void bind(int position, CanvasBg bg) {
            // Uses the same 60 dp versus 50 dp sizing as ColorHolder. A tap passes the
            // TYPE_COLOR_PICKER entry to select like any other row.
            if (bg == selectedBg) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pickerIv.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(60.0F);
                pickerIv.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pickerIv.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(50.0F);
                pickerIv.setLayoutParams(layoutParams);
            }
            itemView.setOnClickListener(v -> {
                if (clickEnabled) {
                    select(position, bg);
                }
            });
        }
    }

    /**
     * Read at click time, so toggling it needs no rebind.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }


    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setSelectListener(OnCanvasBgSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnCanvasBgSelectListener {
        void onBgSelected(int position, CanvasBg bg);
    }

}
