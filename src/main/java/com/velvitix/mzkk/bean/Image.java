package com.velvitix.mzkk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a goods, a model or a street. file_path holds the Base64-encoded address.
 */
public class Image implements Parcelable {
    private String file_path;
    /** Advert placeholder in an image list; set on the client only, never from JSON. */
    private transient boolean advert;

    public Image() {
    }

    public Image(boolean advert) {
        this.advert = advert;
    }

    protected Image(Parcel in) {
        file_path = in.readString();
        advert = in.readByte() != 0;
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public boolean isAdvert() {
        return advert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(file_path);
        dest.writeByte((byte) (advert ? 1 : 0));
    }
}
