package com.velvitix.mzkk.bean;

import java.util.List;
import java.util.Objects;

/**
 * One row of the verify choice list: up to three goods, built on the client.
 */
public class ChoiceGoods {
    private boolean advert;
    private List<Goods> goodsList;

    public boolean isAdvert() {
        return advert;
    }

    public void setAdvert(boolean advert) {
        this.advert = advert;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Rows are the same when they hold the same goods (by Goods.equals) in the same order, so a
     * page already shown is recognised.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChoiceGoods)) {
            return false;
        }
        ChoiceGoods other = (ChoiceGoods) o;
        return advert == other.advert && Objects.equals(goodsList, other.goodsList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(advert, goodsList);
    }
}
