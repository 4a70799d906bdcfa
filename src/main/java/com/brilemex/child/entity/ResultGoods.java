/*
 * Holds a goods search result: data points to one GoodsData, which shares a single baseUrl across
 * its list of Goods entries. Each Goods keeps its name, price, thumbnail and link as plain
 * strings. No method here joins them with baseUrl, so callers must read baseUrl from the enclosing
 * GoodsData and combine it with goods_thumb or url themselves.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品搜索结果, 图片和链接要加上 baseUrl
 */
public class ResultGoods extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2944099945775823813L;

    private GoodsData data;

    public GoodsData getData() {
        return data;
    }

    public void setData(GoodsData data) {
        this.data = data;
    }

    public static class GoodsData implements Serializable {

        private static final long serialVersionUID = -2099604516618471148L;

        /**
         * Shared by every entry in goods; a Goods entry on its own cannot build a full address,
         * because it holds no reference back to this object.
         */
        private String baseUrl;
        private List<Goods> goods;

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public List<Goods> getGoods() {
            return goods;
        }

        public void setGoods(List<Goods> goods) {
            this.goods = goods;
        }

        public static class Goods implements Serializable {

            private static final long serialVersionUID = -4232635960954312820L;

            private String name;
            /**
             * Kept as a string, so any arithmetic or comparison on prices needs the caller to
             * parse it first.
             */
            private String shop_price;
            private String goods_thumb;
            private String url;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getShop_price() {
                return shop_price;
            }

            public void setShop_price(String shop_price) {
                this.shop_price = shop_price;
            }

            public String getGoods_thumb() {
                return goods_thumb;
            }

            public void setGoods_thumb(String goods_thumb) {
                this.goods_thumb = goods_thumb;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
