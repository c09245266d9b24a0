/*
 * Lists media albums in a RecyclerView, one FolderViewHolder row per album. Each row has a cover,
 * a name and a count. The current mediaType decides whether images or videos drive the cover and
 * count. One album is selected at a time. The selection is set from code by selectByKey or by a
 * row tap, and each path redraws the old and new rows. An OnItemSelectListener hears about each
 * change, with fromUser telling the two paths apart.
 */
package app.album.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.album.builder.AlbumDrawables;
import app.album.builder.IdRes;
import app.album.builder.LayoutRes;
import app.album.model.MediaAlbum;
import app.album.model.MediaType;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter {
    private List<MediaAlbum> items;
    private MediaType mediaType;
    private OnItemSelectListener listener;
    /**
     * Row binding reads this album's name to decide which row shows the selected mark.
     */
    private MediaAlbum selectedItem;
    private int selectedIndex = -1;
    private boolean hasHeader;


    /**
     * Finds the previous row through selectedItem, using list equality, before the caller replaces
     * it. If that item is not in the list, indexOf gives -1.
     */
    private void selectIndex(int index) {
        if (items == null) return;
        int lastIndex = items.indexOf(selectedItem);
        selectedIndex = index;
        notifyItemChanged(lastIndex);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Selects by album name and falls back to index 0 when the key is null or matches nothing.
     * Example: names ["All", "Camera"] with key "Camera" pick 1, and key "X" picks 0. Empty or
     * null lists are ignored.
     */
    public void selectByKey(String key) {
        if (items != null && items.size() > 0) {
            int index = 0;
            if (key != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (key.equals(items.get(i).getName())) {
                        index = i;
                        break;
                    }
                }
            }
            int lastIndex = selectedIndex;
            selectedIndex = index;

            if (listener != null) {
                // The listener is told with fromUser false, before selectedItem is updated.
                listener.onItemSelected(index, items.get(index), false);
            }
            selectedItem = items.get(selectedIndex);
            notifyItemChanged(lastIndex);
            notifyItemChanged(selectedIndex);
        }
    }

    public boolean isSameAsFirst(@Nullable MediaAlbum item) {
        // Only the first album's id is compared, and a null item or an empty list gives false.
        return item != null && items != null && items.size() > 0 && items.get(0).getId() == item.getId();
    }

    public void setItems(List<MediaAlbum> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        // A full rebind is needed because covers and counts switch between image and video lists.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.folderItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // hasHeader is never assigned here, so it stays false and the list index equals the
        // position.
        int index = hasHeader ? position - 1 : position;
        ((FolderViewHolder) holder).bind(position, items.get(index));
    }

    public interface OnItemSelectListener {
        void onItemSelected(int pos, MediaAlbum item, boolean fromUser);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView nameText;
        private TextView countText;
        private View selectedMark;

        public FolderViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(IdRes.folderCover);
            nameText = itemView.findViewById(IdRes.folderName);
            countText = itemView.findViewById(IdRes.folderCount);
            selectedMark = itemView.findViewById(IdRes.folderSelectedMark);
        }

        /**
         * Any mediaType other than IMAGE uses the video list for both cover and count.
         */
        public void bind(int pos, MediaAlbum item) {

            if (mediaType == MediaType.IMAGE) {
                // An album with no media of the current type gets a grey background and a centred
                // placeholder instead of a cropped cover.
                if (item.getImages().size() > 0) {
                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(itemView.getContext())
                            .load(item.getImages().get(0).getPath())
                            .into(cover);
                } else {
                    cover.setBackgroundColor(0xffbdbdbd);
                    cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Glide.with(itemView.getContext()).load(AlbumDrawables.placeholder).into(cover);
                }
            } else {
                if (item.getVideos().size() > 0) {
                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(itemView.getContext())
                            .load(item.getVideos().get(0).getPath())
                            .into(cover);
                } else {
                    cover.setBackgroundColor(0xffbdbdbd);
                    cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Glide.with(itemView.getContext()).load(AlbumDrawables.placeholder).into(cover);
                }
            }

            // Names are compared with TextUtils.equals, so two albums with the same name would
            // both show the mark.
            selectedMark.setVisibility(!TextUtils.equals(item.getName(), selectedItem.getName()) ? View.GONE : View.VISIBLE);

            nameText.setText(item.getName());
            if (mediaType == MediaType.IMAGE)
                countText.setText(String.valueOf(item.getImages().size()));
            else
                countText.setText(String.valueOf(item.getVideos().size()));

            itemView.setOnClickListener(v -> {
                // selectIndex runs before selectedItem is replaced, so it can still find and
                // redraw the previous row.
                selectIndex(pos);
                if (listener != null) {
                    selectedItem = item;
                    listener.onItemSelected(pos, item, true);
                }
            });
        }
    }

}
