/*
 * Holds one copy image's id, image reference, type and source, and carries it between activities
 * as a Parcelable. writeToParcel writes the four strings in a fixed order. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.bradavik.transport.getset_package;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One policy or RC copy image of a vehicle. image is a URL when image_from is the server string
 * and a file path when it is the local string.
 */
public class PcRcImageGetSet implements Parcelable {

    private String pcrc_id;
    private String image;
    private String image_type;
    private String image_from;

    public PcRcImageGetSet(String pcrc_id, String image, String image_type, String image_from) {
        this.pcrc_id = pcrc_id;
        this.image = image;
        this.image_type = image_type;
        this.image_from = image_from;
    }

    /**
     * Reads must follow writeToParcel's order: id, image, type, source. Since all four are
     * strings, swapping two reads would not fail; it would silently put each value in the other
     * field.
     */
    protected PcRcImageGetSet(Parcel in) {
        pcrc_id = in.readString();
        image = in.readString();
        image_type = in.readString();
        image_from = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild copies from a parcel, including the typed lists that
     * VehicleListGetSet reads back.
     */
    public static final Creator<PcRcImageGetSet> CREATOR = new Creator<PcRcImageGetSet>() {
        @Override
        public PcRcImageGetSet createFromParcel(Parcel in) {
            return new PcRcImageGetSet(in);
        }

        @Override
        public PcRcImageGetSet[] newArray(int size) {
            return new PcRcImageGetSet[size];
        }
    };

    public String getPcrc_id() {
        return pcrc_id;
    }

    public String getImage() {
        return image;
    }

    public String getImage_type() {
        return image_type;
    }

    public String getImage_from() {
        return image_from;
    }

    /**
     * image_from has the only setter, so it is the one field a holder can change after
     * construction.
     */
    public void setImage_from(String image_from) {
        this.image_from = image_from;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pcrc_id);
        dest.writeString(image);
        dest.writeString(image_type);
        dest.writeString(image_from);
    }
}
