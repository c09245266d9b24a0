/*
 * Drives a horizontal list of frame thumbnails grouped under category header rows. Tapping a
 * header splices that category's frames in right after it, and a second tap removes them.
 * setFrames keeps only the headers in displayFrames and gives every entry the color of the header
 * it follows. Item rows show download state and selection; a tap selects a downloaded frame or
 * retries a failed download, and results are reported through SelectionListener. Every callback
 * indexes displayFrames, so it must change only together with the matching notify call.
 */
package com.prilaren.indieb.edit.frame;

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

import com.changpeng.instafilter.R;
import com.prilaren.indieb.bean.frame.Frame;
import com.prilaren.indieb.cache.BillingHelper;
import com.prilaren.indieb.cache.EffectResourceManager;
import com.prilaren.indieb.download.DownloadState;
import com.prilaren.indieb.download.ImageLoader;
import com.prilaren.indieb.util.AspectRatioTracker;
import com.prilaren.indieb.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Eight ARGB ints cycled over the category headers: the nth header, counting from zero, takes
     * colors[n % 8], so a ninth header reuses the first value.
     */
    private int[] colors = {-9535027, -12140637, -32914, -406185, -35711, -12021050, -7643951, -1943389};

    /**
     * frames is the full list given to setFrames. displayFrames is what the RecyclerView shows:
     * the headers plus at most one expanded category. categoryFrames is the subset that is
     * currently spliced in.
     */
    public List<Frame> frames;
    public List<Frame> displayFrames = new ArrayList<>();
    public List<Frame> categoryFrames = new ArrayList();
    public String categoryName;
    /**
     * selectedPosition is the adapter position captured at the last successful tap. selectedFrame
     * is compared by identity in bind to draw the mask and tick.
     */
    public int selectedPosition;
    public Frame selectedFrame;
    /**
     * Last frame of the expanded category; it is the only row whose split line is shown.
     */
    public Frame lastCategoryFrame;
    /**
     * Category now expanded, or null when all are collapsed; a header tap equal to it collapses
     * instead of expanding.
     */
    public String currentCategory;
    public SelectionListener listener;

    public void selectCategory(String category) {
        // Any previous expansion is always removed first. Its start index is read before
        // removeAll, because afterwards the frames can no longer be found. Example: header A at 0
        // with its three frames at 1..3 gives startPos 1 and a removed range of 3.
        if (categoryFrames.size() > 0) {
            int startPos = displayFrames.indexOf(categoryFrames.get(0));
            displayFrames.removeAll(categoryFrames);
            notifyItemRangeRemoved(startPos, categoryFrames.size());
            categoryFrames.clear();
        }
        // Tapping the header of the category already open only collapses it and leaves nothing
        // open.
        if (TextUtils.equals(category, currentCategory)) {
            currentCategory = null;
            return;
        }
        currentCategory = category;
        // Header entries carry their category too, so they are filtered out by name; the frames
        // keep the order they have in frames.
        for (Frame frame : frames) {
            if (frame.category.equals(category) && !frame.name.startsWith("头")) {
                categoryFrames.add(frame);
            }
        }
        // The insertion point is just after the first display row of the category, which is its
        // header now that the old expansion is gone. With no match it stays 0. Example: header B
        // at index 1 gives targetPos 2.
        int targetPos = 0;
        for (int i = 0; i < displayFrames.size(); i++) {
            if (displayFrames.get(i).category.equals(category)) {
                targetPos = i + 1;
                break;
            }
        }
        // A category with no frames is still recorded as open, so the next tap on its header takes
        // the collapse path.
        if (categoryFrames.isEmpty()) {
            return;
        }
        lastCategoryFrame = categoryFrames.get(categoryFrames.size() - 1);
        displayFrames.addAll(targetPos, categoryFrames);
        notifyItemRangeInserted(targetPos, categoryFrames.size());
    }

    public void clearSelection() {
        if (selectedFrame == null) {
            return;
        }
        // The index is taken before selectedFrame is cleared, so the row that showed the mask is
        // rebound without it.
        int last = displayFrames.indexOf(selectedFrame);
        selectedFrame = null;
        notifyItemChanged(last);
    }

    /**
     * Out-of-range positions are ignored and header rows are never reported; the last argument is
     * 1 for a paid frame and 0 for a free one.
     */
    public void trackFrameExposure(String parentClass, int pos) {
        if (pos >= 0 && pos < displayFrames.size()) {
            Frame frame = displayFrames.get(pos);
            if (frame.name.startsWith("头")) {
                return;
            }
            AspectRatioTracker.ResourceCenterTracker.showEditEventDetailed(
                "边框", parentClass, frame.category, frame.name,
                !frame.free ? 1 : 0);
        }
    }

    public void setFrames(List<Frame> frames) {
        // Any expansion is reset, so after a new list only the header rows are displayed until a
        // header is tapped.
        this.displayFrames.clear();
        this.categoryFrames.clear();
        this.currentCategory = null;
        this.frames = frames;
        // Starting at -1 lets the first header raise the count to 0; entries before any header are
        // clamped to 0. Trace: [H, a, H, b] gives a colors[0] and b colors[1].
        int categoryCount = -1;
        // Entries whose name starts with "头" are category headers; every frame takes its header's color.
        for (Frame frame : frames) {
            if (frame.name.startsWith("头")) {
                categoryCount++;
                frame.color = colors[categoryCount % colors.length];
                // Only headers are added here; other frames enter displayFrames only through
                // selectCategory.
                displayFrames.add(frame);
            }
            categoryCount = Math.max(0, categoryCount);
            frame.color = colors[categoryCount % colors.length];
        }
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return displayFrames == null ? 0 : displayFrames.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks header rows and 2 item rows; onCreateViewHolder tests only for 1, so any
        // other value yields an item holder.
        Frame frame = displayFrames.get(position);
        if (frame.name.startsWith("头")) {
            return 1;
        }
        return 2;
    }

    public void setCategoryName(String name) {
        this.categoryName = name;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bind path is chosen by holder class, which matches the row because
        // onCreateViewHolder built each holder from that position's view type.
        if (holder instanceof FrameHolder) {
            ((FrameHolder) holder).bind(displayFrames.get(position), position);
        } else {
            ((FrameHeadHolder) holder).bind(displayFrames.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Both row kinds inflate the same item layout: the header holder hides its bottom banner,
        // and the item holder shrinks its card.
        View itemView = inflater.inflate(R.layout.item_card, parent, false);
        if (viewType == 1) {
            return new FrameHeadHolder(itemView);
        }
        return new FrameHolder(itemView);
    }

    class FrameHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_show)
        ImageView showIv;
        @BindView(R.id.tv_name)
        TextView nameTv;
        @BindView(R.id.view_mask)
        View maskView;
        @BindView(R.id.iv_select)
        ImageView selectedIv;
        @BindView(R.id.pb_download)
        ProgressBar downloadPb;
        @BindView(R.id.split_line)
        TextView splitLine;
        @BindView(R.id.iv_menu_vip)
        ImageView vipIv;
        @BindView(R.id.bottom_banner)
        FrameLayout bottomBanner;
        @BindView(R.id.iv_new)
        ImageView newIv;
        @BindView(R.id.card)
        CardView cardView;

        public FrameHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Card and split line are drawn at 84% scale, and the row width is set to the same
            // share of 83 dp. If dpToPx(83) returns 166, the width is (int) 139.44 = 139 px.
            cardView.setScaleX(0.84f);
            cardView.setScaleY(0.84f);
            splitLine.setScaleX(0.84f);
            splitLine.setScaleY(0.84f);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.width = (int) (DisplayUtils.dpToPx(83.0f) * 0.84f);
            itemView.setLayoutParams(lp);
        }

        /**
         * Lets FrameDownloadListener reach the adapter from a holder, so it can refresh the row
         * when a download ends.
         */
        FrameAdapter getOwnerAdapter() {
            return FrameAdapter.this;
        }

        public void bind(Frame frame, int position) {
            ImageLoader loader = ImageLoader.with(itemView.getContext());
            loader.placeholder(R.drawable.edit_icon_resources_loading);
            loader.load(frame.getThumbPath()).into(showIv);
            // The state is read once per bind and captured by the click handler below, so a tap
            // acts on this state until the row is rebound.
            DownloadState state = EffectResourceManager.getInstance().checkFrame(frame);
            // SUCCESS hides the progress bar; ING shows it in the selected look, and any other
            // state shows it unselected.
            if (state == DownloadState.SUCCESS) {
                downloadPb.setVisibility(View.GONE);
            } else if (state == DownloadState.ING) {
                downloadPb.setVisibility(View.VISIBLE);
                downloadPb.setSelected(true);
            } else {
                downloadPb.setVisibility(View.VISIBLE);
                downloadPb.setSelected(false);
            }
            nameTv.setText(frame.displayName);
            nameTv.setBackgroundColor(frame.color);
            // An identity match with selectedFrame shows the mask and tick; the mask takes the
            // category color.
            maskView.setVisibility(frame == selectedFrame ? View.VISIBLE : View.INVISIBLE);
            maskView.setBackgroundColor(frame.color);
            selectedIv.setVisibility(frame == selectedFrame ? View.VISIBLE : View.INVISIBLE);
            selectedIv.setImageResource(frame == selectedFrame ? R.drawable.edit_btn_adjust_w_done : R.drawable.edit_btn_adjust_w_done);
            // The paid badge appears only when the user is not VIP and the frame is not free.
            vipIv.setVisibility(BillingHelper.isVip() || frame.free ? View.INVISIBLE : View.VISIBLE);
            newIv.setVisibility(View.INVISIBLE);
            splitLine.setVisibility(frame == lastCategoryFrame ? View.VISIBLE : View.INVISIBLE);
            itemView.setOnClickListener(v -> {
                // A tap on the frame already selected does nothing, not even tracking.
                if (selectedFrame == frame) {
                    return;
                }
                AspectRatioTracker.ResourceCenterTracker
                    .clickEditDetailed("边框", categoryName, frame.category, frame.name, !frame.free ? 1 : 0);
                // Only a downloaded frame becomes the selection. Both the previous and the new
                // positions are rebound, so the old mask disappears and the new one shows.
                if (state == DownloadState.SUCCESS) {
                    int last = selectedPosition;
                    selectedPosition = position;
                    selectedFrame = frame;
                    if (listener != null) {
                        listener.onFrameSelected(frame, position);
                    }
                    notifyItemChanged(last);
                    notifyItemChanged(selectedPosition);
                } else if (state == DownloadState.FAIL) {
                    EffectResourceManager.getInstance()
                        .downloadFrame(frame, new FrameDownloadListener(this, position));
                    downloadPb.setVisibility(View.VISIBLE);
                    downloadPb.setSelected(true);
                }
            });
        }
    }

    class FrameHeadHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_show)
        ImageView showIv;
        @BindView(R.id.iv_menu_vip)
        ImageView vipIv;
        @BindView(R.id.iv_new)
        ImageView newIv;
        @BindView(R.id.view_mask)
        View maskView;
        @BindView(R.id.pb_download)
        ProgressBar downloadPb;
        @BindView(R.id.tv_name)
        TextView nameTv;
        @BindView(R.id.bottom_banner)
        FrameLayout bottomBanner;

        public FrameHeadHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The bottom banner is hidden once, at creation, and bind never shows it again.
            bottomBanner.setVisibility(View.GONE);
        }

        /**
         * Headers can show the new-publish badge, but never the paid badge, mask or progress bar.
         */
        public void bind(Frame frame, int position) {
            newIv.setVisibility(frame.newPublish ? View.VISIBLE : View.INVISIBLE);
            vipIv.setVisibility(View.INVISIBLE);
            ImageLoader loader = ImageLoader.with(itemView.getContext());
            loader.placeholder(R.drawable.edit_icon_resources_loading);
            loader.load(frame.getThumbPath()).into(showIv);
            maskView.setVisibility(View.GONE);
            downloadPb.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category is toggled first, so the index given to onHeadClicked is the
                    // header's position in the updated list.
                    selectCategory(frame.category);
                    listener.onHeadClicked(frame, displayFrames.indexOf(frame));
                }
            });
        }
    }

    /**
     * Callbacks to the hosting screen: onFrameSelected after a downloaded frame is tapped, and
     * onHeadClicked after a header toggles its category.
     */
    public interface SelectionListener {
        void onFrameSelected(Frame frame, int position);
        void onHeadClicked(Frame frame, int position);
    }
}
