/*
 * Groups media items into one folder-like album. addItem appends each item to the full list and to
 * either the video or the image sublist according to its MIME type, and the lazy getters hand out
 * those live lists. Albums travel as parcels that carry only the scalar fields and the full item
 * list, so the image and video sublists start empty after unparceling.
 */
package app.album.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaAlbum implements Parcelable {

    private int id;

    private String name;

    private String path;

    private int count;

    private String cover;

    /**
     * Full list in insertion order; getItems returns this same list object, so callers see and
     * change the album's own data.
     */
    private List<MediaItem> items = new ArrayList<>();

    private List<MediaItem> videos = new ArrayList<>();

    private List<MediaItem> images = new ArrayList<>();

    /**
     * 添加文件到相册中
     */
    public void addItem(MediaItem item) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (images == null) {
            images = new ArrayList<>();
        }

        // Every item lands in items and in exactly one sublist; anything whose MIME type does not
        // start with video/, including a null type, goes to images.
        items.add(item);
        if (item.isVideo()) {
            videos.add(item);
        } else {
            images.add(item);
        }
    }

    public int getId() {
        return id;
    }

    public List<MediaItem> getItems() {
        if (items == null) {
            items = new ArrayList<>(1);
        }
        return items;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public MediaAlbum() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; a mismatch in either method would
     * shift every later value.
     */
    protected MediaAlbum(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.path = in.readString();
        this.cover = in.readString();
        this.count = in.readInt();
        this.items = in.createTypedArrayList(MediaItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.cover);
        dest.writeInt(this.count);
        dest.writeTypedList(this.items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<MediaItem> getImages() {
        if (images == null) {
            images = new ArrayList<>(1);
        }
        return images;
    }

    public List<MediaItem> getVideos() {
        if (videos == null) {
            videos = new ArrayList<>(1);
        }
        return videos;
    }

    public void setCover(String mCover) {
        this.cover = mCover;
    }

    public void setId(int mId) {
        this.id = mId;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public void setPath(String mPath) {
        this.path = mPath;
    }

    public static final Creator<MediaAlbum> CREATOR = new Creator<MediaAlbum>() {

        @Override
        public MediaAlbum createFromParcel(Parcel source) {
            return new MediaAlbum(source);
        }

        @Override
        public MediaAlbum[] newArray(int size) {
            return new MediaAlbum[size];
        }
    };
}
