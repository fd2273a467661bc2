package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * Response of the goods lists (choose, news, hots, streets, video, lists). code "1" is success.
 */
public class GoodsData extends Response<GoodsData.Data> {
    public static class Data {
        private GoodsInfo list;
        /** The models the page's goods refer to by mote_id. */
        private List<Model> motes;

        public GoodsInfo getList() {
            return list;
        }

        public List<Model> getMotes() {
            return motes;
        }
    }
}
