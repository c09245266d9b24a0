/*
 * Carries the picker's settings as a Parcelable: the media type, the camera, crop, GIF and preview
 * switches, and the lower and upper selection counts.
 */
package app.album.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PickerOptions implements Parcelable {

    /**
     * 指定多媒体类型
     */
    public MediaType mediaType = MediaType.IMAGE;

    /**
     * 是否显示Camera
     */
    public boolean showCamera;

    /**
     * 是否支持裁剪
     */
    public boolean allowCrop;

    /**
     * 是否显示Gif
     */
    public boolean showGif;

    public int maxCount;

    public int minCount;

    public boolean showPreview;

    /**
     * A bare instance keeps mediaType IMAGE, every switch false and both counts 0; createDefault
     * instead allows images and videos, turns GIFs and preview on, and limits selection to exactly
     * one item.
     */
    public PickerOptions() {
    }

    public static PickerOptions createDefault() {
        PickerOptions options = new PickerOptions();
        options.mediaType = MediaType.IMAGE_AND_VIDEO;
        options.showGif = true;
        options.showCamera = false;
        options.allowCrop = false;
        options.maxCount = 1;
        options.minCount = 1;
        options.showPreview = true;
        return options;
    }

    protected PickerOptions(Parcel in) {
        int tmpMediaType = in.readInt();
        // The enum travels as its ordinal, with -1 standing for null, so reordering MediaType's
        // constants would change what an already written value decodes to.
        this.mediaType = tmpMediaType == -1 ? null : MediaType.values()[tmpMediaType];
        // Booleans take one byte each, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        this.showCamera = in.readByte() != 0;
        this.allowCrop = in.readByte() != 0;
        this.showGif = in.readByte() != 0;
        this.maxCount = in.readInt();
        this.minCount = in.readInt();
        this.showPreview = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mediaType == null ? -1 : this.mediaType.ordinal());
        dest.writeByte(this.showCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowCrop ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showGif ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxCount);
        dest.writeInt(this.minCount);
        dest.writeByte(this.showPreview ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickerOptions> CREATOR = new Creator<PickerOptions>() {
        @Override
        public PickerOptions createFromParcel(Parcel source) {
            return new PickerOptions(source);
        }

        @Override
        public PickerOptions[] newArray(int size) {
            return new PickerOptions[size];
        }
    };
}
