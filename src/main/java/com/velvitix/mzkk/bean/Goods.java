/*
 * Models one album or short video from a goods list and carries it between screens as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the twelve fields in the same
 * order: seven strings, then the model, the street, the picture list and the two flags. The advert
 * and favor flags are transient, yet they still travel through a Parcel. Equality looks at advert
 * and goods_id only, so other fields may differ between equal goods.
 */
package com.velvitix.mzkk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

/**
 * One goods (an album or a short video) as the server lists it. Adverts travel in the same lists
 * as Goods(true) placeholders.
 */
public class Goods implements Parcelable {
    private String goods_id;
    private String goods_name;
    private String goods_image;
    private String goods_video;
    private String image_count;
    private String create_time;
    private String mote_id;
    private Model mote;
    private Street street;
    private List<Image> image;
    /** Advert placeholder; set on the client only, never from JSON. */
    private transient boolean advert;
    /** Favoured on the shorts page; kept on the client only. */
    private transient boolean favor;

    public Goods() {
    }

    public Goods(boolean advert) {
        this.advert = advert;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side must be added to
     * the other at the same place, or every later field is read shifted.
     */
    protected Goods(Parcel in) {
        goods_id = in.readString();
        goods_name = in.readString();
        goods_image = in.readString();
        goods_video = in.readString();
        image_count = in.readString();
        create_time = in.readString();
        mote_id = in.readString();
        // Each nested Parcelable is read with its own class loader. A null written by
        // writeParcelable comes back as null.
        mote = in.readParcelable(Model.class.getClassLoader());
        street = in.readParcelable(Street.class.getClassLoader());
        // Pairs with writeTypedList below; a null picture list written there reads back as null.
        image = in.createTypedArrayList(Image.CREATOR);
        // Each boolean travels as one byte: 1 for true, 0 for false.
        advert = in.readByte() != 0;
        favor = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild a Goods from a Parcel, for example one passed in an Intent or
     * Bundle.
     */
    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getGoods_video() {
        return goods_video;
    }

    public String getImage_count() {
        return image_count;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getMote_id() {
        return mote_id;
    }

    public Model getMote() {
        return mote;
    }

    /**
     * Lets a caller attach the Model whose mote_id matches this goods' mote_id.
     */
    public void setMote(Model mote) {
        this.mote = mote;
    }

    public Street getStreet() {
        return street;
    }

    public List<Image> getImage() {
        return image;
    }

    public boolean isAdvert() {
        return advert;
    }

    public boolean isFavor() {
        return favor;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }

    /**
     * Goods are the same when their goods_id is, so a page that is already shown changes
     * nothing. Advert placeholders equal each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Goods)) {
            return false;
        }
        Goods other = (Goods) o;
        // Example: two goods with goods_id "42" and advert false are equal even if their names
        // differ. A placeholder never equals a real goods, since their advert flags differ.
        return advert == other.advert && Objects.equals(goods_id, other.goods_id);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal goods give equal hash codes.
        return Objects.hash(advert, goods_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goods_id);
        dest.writeString(goods_name);
        dest.writeString(goods_image);
        dest.writeString(goods_video);
        dest.writeString(image_count);
        dest.writeString(create_time);
        dest.writeString(mote_id);
        // Nested objects and the list follow the strings, matching the order of the Parcel
        // constructor above.
        dest.writeParcelable(mote, flags);
        dest.writeParcelable(street, flags);
        dest.writeTypedList(image);
        dest.writeByte((byte) (advert ? 1 : 0));
        dest.writeByte((byte) (favor ? 1 : 0));
    }
}
