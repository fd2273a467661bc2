/*
 * Holds one model or star and carries it between screens as a Parcelable, including inside a
 * Goods. The Parcel constructor reads mote_id, name, type and image in the order writeToParcel
 * writes them. Changing one side alone shifts every later field.
 */
package com.velvitix.mzkk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A model or star ("mote"). type "0" is a model, anything else a star.
 */
public class Model implements Parcelable {
    private String mote_id;
    private String name;
    private String type;
    private Image image;

    public Model() {
    }

    protected Model(Parcel in) {
        mote_id = in.readString();
        name = in.readString();
        type = in.readString();
        // The cover is read with Image's class loader; a null image written by writeParcelable
        // reads back as null.
        image = in.readParcelable(Image.class.getClassLoader());
    }

    public static final Creator<Model> CREATOR = new Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel in) {
            return new Model(in);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };

    public String getMote_id() {
        return mote_id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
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
        // The strings go first, then the image, in the order the Parcel constructor expects.
        dest.writeString(mote_id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeParcelable(image, flags);
    }
}
