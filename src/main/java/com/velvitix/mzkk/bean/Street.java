/*
 * Holds street data passed between Android components through a Parcel. The Parcel constructor
 * reads fields in the same order that writeToParcel writes them, and CREATOR rebuilds instances
 * from that stream.
 */
package com.velvitix.mzkk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A street-snap source a goods comes from.
 */
public class Street implements Parcelable {
    private String street_id;
    private String name;
    private Image image;

    public Street() {
    }

    /**
     * Reads street_id, then name, then image; changing this order without changing writeToParcel
     * would put values into the wrong fields.
     */
    protected Street(Parcel in) {
        street_id = in.readString();
        name = in.readString();
        // Image's own class loader is needed to rebuild the nested Parcelable.
        image = in.readParcelable(Image.class.getClassLoader());
    }

    public static final Creator<Street> CREATOR = new Creator<Street>() {
        @Override
        public Street createFromParcel(Parcel in) {
            return new Street(in);
        }

        @Override
        public Street[] newArray(int size) {
            return new Street[size];
        }
    };

    public String getStreet_id() {
        return street_id;
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(street_id);
        dest.writeString(name);
        dest.writeParcelable(image, flags);
    }
}
