/*
 * Holds one media file's path, MIME type, size, dimensions, duration and orientation, with helpers
 * that classify it by MIME prefix and a Parcelable form for passing it between components. Fields
 * are public and mutable, and the parcel constructor and writeToParcel must keep the same field
 * order.
 */
package app.album.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaItem implements Parcelable {

    public String path;

    public String name;

    public long duration;

    public int id;

    public int size;

    public String mimeType;

    public int width;

    public int height;

    public int orientation;

    public MediaItem() {
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Used by the loader; name, id and size stay at their defaults, null and 0.
     */
    public MediaItem(String path, long duration, String mimeType, int width, int height, int orientation) {
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public String getPath() {
        return path;
    }

    /**
     * True only for a non-null MIME type starting with video/, for example video/mp4; a null type
     * counts as neither video nor image.
     */
    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/") && (duration != 0L);
    }

    /**
     * Reads the nine fields in writeToParcel's order; a new field must be added at the same
     * position in both methods.
     */
    protected MediaItem(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.duration = in.readLong();
        this.id = in.readInt();
        this.size = in.readInt();
        this.mimeType = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.orientation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.duration);
        dest.writeInt(this.id);
        dest.writeInt(this.size);
        dest.writeString(this.mimeType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.orientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
