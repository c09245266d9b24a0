/*
 * Fills a RecyclerView grid with media thumbnails, with an optional camera tile in front of them.
 * Each position maps to either a CameraViewHolder or a MediaViewHolder by view type. When the
 * camera tile is on, list index is adapter position minus one. Single selection is kept in
 * selectedItem and selectedIndex. Both are changed by taps in MediaViewHolder and read back in
 * bind to show or hide the selection mask. Taps, long presses and camera taps are passed to an
 * OnMediaClickListener.
 */
package app.album.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.album.builder.AlbumDrawables;
import app.album.builder.IdRes;
import app.album.builder.LayoutRes;
import app.album.model.MediaItem;
import app.album.util.TimeUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter {
    private List<MediaItem> items;
    private boolean hasCamera;
    private OnMediaClickListener listener;
    /**
     * Holds an adapter position, so it already includes the camera offset. It starts at the int
     * default 0, so the first tap also redraws position 0.
     */
    private int selectedIndex;
    private int previousIndex;
    /**
     * Compared by reference, so only the same MediaItem instance counts as selected.
     */
    private MediaItem selectedItem;
    private boolean useLightIcon;

    public MediaGridAdapter() {

    }

    /**
     * Redraws the old row before resetting the index, so its mask is hidden on the next bind.
     */
    public void clearSelection(){
        selectedItem = null;
        notifyItemChanged(selectedIndex);
        selectedIndex = -1;
    }

    public void setStableIds(boolean stable) {
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnMediaClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh the grid, so the flags only apply to rows bound after this call.
     */
    public void setOptions(boolean hasCamera, boolean useLightIcon) {
        this.useLightIcon = useLightIcon;
        this.hasCamera = hasCamera;
    }

    @Override
    public int getItemCount() {
        // An empty or null list gives zero rows even with the camera on. Example: 5 items with the
        // camera gives 6 rows, and 5 items without it gives 5.
        return (items == null || items.size() <= 0) ? 0 : hasCamera ? (items.size() + 1) : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Layout resource ids serve as view types, so onCreateViewHolder can inflate the view type
        // directly.
        return hasCamera && position == 0 ? LayoutRes.cameraItem : LayoutRes.mediaItem;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LayoutRes.cameraItem) {
            return new CameraViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(LayoutRes.cameraItem, parent, false));
        }
        return new MediaViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.mediaItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Media rows shift back by one when the camera tile takes position 0. Example: with the
        // camera on, position 3 binds items.get(2).
        if (holder instanceof MediaViewHolder) {
            ((MediaViewHolder) holder).bind(position, items.get(hasCamera ? position - 1 : position));
        }else {
            ((CameraViewHolder) holder).bind();
        }
    }

    public interface OnMediaClickListener {
        void onItemLongClick(int pos, MediaItem item, View view);

        void onCameraClick();

        void onItemSelected(int pos, MediaItem item);
    }


    class CameraViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
            // The camera layout reuses the thumbnail id for its icon.
            icon = itemView.findViewById(IdRes.mediaThumbnail);
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCameraClick();
                }
            });
        }

        public void bind() {
            if (!useLightIcon) {
                icon.setImageResource(AlbumDrawables.cameraIcon);
            } else {
                icon.setImageResource(AlbumDrawables.cameraIconLight);
            }
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView durationText;
        private FrameLayout selectedMask;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.mediaThumbnail);
            durationText = itemView.findViewById(IdRes.mediaDuration);
            selectedMask = itemView.findViewById(IdRes.mediaSelectedMask);
        }


        /**
         * Runs on every bind, so the listeners always hold the position and item of the latest
         * bind for this holder.
         */
        private void bindListeners(int pos, MediaItem item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a new item redraws both the new and the old position, so one mask
                    // moves. Tapping the current item clears the selection instead.
                    if (item != selectedItem) {
                        previousIndex = selectedIndex;
                        selectedIndex = pos;
                        notifyItemChanged(selectedIndex);
                        notifyItemChanged(previousIndex);
                        selectedItem = item;
                    } else {
                        selectedIndex = -1;
                        selectedItem = null;
                        notifyItemChanged(pos);
                    }

                    // After a deselect, the listener gets a null item.
                    if (listener != null) {
                        listener.onItemSelected(pos, selectedItem);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(pos, item, itemView);
                    }
                    return true;
                }
            });
        }


        /**
         * Loads the thumbnail with Glide from the item path. A mime type ending in "gif", such as
         * "image/gif", takes the bitmap branch.
         */
        public void bind(int pos, MediaItem item) {
            // GIFs are loaded as a still bitmap
            if (item.mimeType != null && item.mimeType.endsWith("gif")) {
                Glide.with(itemView.getContext())
                        .asBitmap()
                        .load(item.getPath())
                        .into(thumbnail);
            } else {
                Glide.with(itemView.getContext())
                        .load(item.getPath())
                        .into(thumbnail);
            }

            if (item.isVideo()) {
                durationText.setText(TimeUtils.formatDuration(item.getDuration()));
                durationText.setVisibility(View.VISIBLE);
            } else {
                durationText.setVisibility(View.GONE);
            }

            // The mask shows only for the selected item, and never for a video, even when it is
            // selected.
            if (item != selectedItem || item.isVideo()) {
                selectedMask.setVisibility(View.GONE);
            } else {
                selectedMask.setVisibility(View.VISIBLE);
            }

            bindListeners(pos, item);
        }
    }
}
