/*
 * Carries a list of GoldAnchorInfo entries on top of ResultBase, each pairing a numeric anchor_id
 * with an anchor_name string; the getters hand back the stored list and values unchanged.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 金牌主播
 */
public class ResultGoldAnchorInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = -1847912191674106913L;

    private List<GoldAnchorInfo> data;

    public List<GoldAnchorInfo> getData() {
        return data;
    }

    public void setData(List<GoldAnchorInfo> data) {
        this.data = data;
    }

    public static class GoldAnchorInfo implements Serializable {

        private static final long serialVersionUID = 1650938571525881751L;

        /**
         * A primitive int, so an entry whose id was never set reads as 0 rather than null.
         */
        private int anchor_id;
        private String anchor_name;

        public int getAnchor_id() {
            return anchor_id;
        }

        public void setAnchor_id(int anchor_id) {
            this.anchor_id = anchor_id;
        }

        public String getAnchor_name() {
            return anchor_name;
        }

        public void setAnchor_name(String anchor_name) {
            this.anchor_name = anchor_name;
        }
    }
}
