/*
 * Carries two media strings, one for a copy with a watermark and one without, plus video flags and
 * a size, between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order, because Parcel data has no field names. CREATOR rebuilds
 * instances through that constructor.
 */
package com.prilaren.indieb.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedMedia implements Parcelable {
    public boolean isVideo;
    /**
     * isVideoImage has no getter or setter and is used as a public field, but it is still
     * parceled.
     */
    public boolean isVideoImage;
    public String noWatermarkMedia;
    public String hasWatermarkMedia;
    public int width;
    public int height;

    public SavedMedia() {
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getNoWatermarkMedia() {
        return noWatermarkMedia;
    }

    public void setNoWatermarkMedia(String noWatermarkMedia) {
        this.noWatermarkMedia = noWatermarkMedia;
    }

    public String getHasWatermarkMedia() {
        return hasWatermarkMedia;
    }

    public void setHasWatermarkMedia(String hasWatermarkMedia) {
        this.hasWatermarkMedia = hasWatermarkMedia;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 or 0, and a nonzero byte reads back as true.
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVideoImage ? (byte) 1 : (byte) 0);
        // Strings may be null; Parcel.writeString and readString carry a null value through.
        dest.writeString(this.noWatermarkMedia);
        dest.writeString(this.hasWatermarkMedia);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    protected SavedMedia(Parcel in) {
        this.isVideo = in.readByte() != 0;
        this.isVideoImage = in.readByte() != 0;
        this.noWatermarkMedia = in.readString();
        this.hasWatermarkMedia = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public static final Creator<SavedMedia> CREATOR = new Creator<SavedMedia>() {
        @Override
        public SavedMedia createFromParcel(Parcel source) {
            return new SavedMedia(source);
        }

        @Override
        public SavedMedia[] newArray(int size) {
            return new SavedMedia[size];
        }
    };
}
