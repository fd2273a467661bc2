package com.velvitix.mzkk.bean;

import java.util.Objects;

/**
 * One entry of a find section or a category list: a tag, a model/star or a street. Advert rows
 * are CategoryInfo(true) placeholders.
 */
public class CategoryInfo {
    private String category_tag_id;
    private String mote_id;
    private String street_id;
    private String name;
    private String info;
    private String albumNum;
    private ImageInfo image;
    /** Local drawable shown when there is no image; 0 for none. */
    private int resId;
    /** Advert placeholder; set on the client only, never from JSON. */
    private transient boolean advert;

    public CategoryInfo() {
    }

    public CategoryInfo(boolean advert) {
        this.advert = advert;
    }

    public String getCategory_tag_id() {
        return category_tag_id;
    }

    public String getMote_id() {
        return mote_id;
    }

    public String getStreet_id() {
        return street_id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getAlbumNum() {
        return albumNum;
    }

    public ImageInfo getImage() {
        return image;
    }

    public int getResId() {
        return resId;
    }

    public boolean isAdvert() {
        return advert;
    }

    /**
     * Entries are the same when they point at the same tag, model or street under the same name,
     * so setting a list already shown changes nothing. Each advert placeholder equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CategoryInfo)) {
            return false;
        }
        CategoryInfo other = (CategoryInfo) o;
        if (advert || other.advert) {
            return false;
        }
        return Objects.equals(category_tag_id, other.category_tag_id)
                && Objects.equals(mote_id, other.mote_id)
                && Objects.equals(street_id, other.street_id)
                && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return advert ? System.identityHashCode(this) : Objects.hash(category_tag_id, mote_id, street_id, name);
    }
}
