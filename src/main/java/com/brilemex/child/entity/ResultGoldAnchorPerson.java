/*
 * Wraps one GoldAnchorPerson payload as the data of a ResultBase response, bundling a page of
 * media items, one anchor record and a list of collection summaries together with paging values.
 * The nested types are static, so each can be created, stored and serialized without an outer
 * ResultGoldAnchorPerson instance. Each class here declares Serializable, but serializing the
 * whole object graph succeeds only if the objects placed in media_list, anchor and collection_list
 * are serializable too, because Java serialization walks every reachable object.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultGoldAnchorPerson extends ResultBase implements Serializable {
    /**
     * Fixed serial version, so instances written earlier still deserialize after compatible edits;
     * changing it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = -4319970319414842154L;

    /**
     * Null until setData is called; getData returns the stored reference, so callers share and can
     * mutate the same payload.
     */
    private GoldAnchorPerson data;

    public GoldAnchorPerson getData() {
        return data;
    }

    public void setData(GoldAnchorPerson data) {
        this.data = data;
    }

    public static class GoldAnchorPerson implements Serializable {
        private static final long serialVersionUID = -4052702725502406086L;
        /**
         * Primitive ints default to 0, so a value never set reads the same as an explicit 0; page
         * and is_continue are stored as given with no range check.
         */
        private int is_continue;
        private int page;
        private List<ResultSchoolMediaInfo.Data> media_list;
        private ResultGoldAnchorInfo.GoldAnchorInfo anchor;
        private List<CollectionInfo> collection_list;

        public int getIs_continue() {
            return is_continue;
        }

        public void setIs_continue(int is_continue) {
            this.is_continue = is_continue;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public List<ResultSchoolMediaInfo.Data> getMedia_list() {
            return media_list;
        }

        public void setMedia_list(List<ResultSchoolMediaInfo.Data> media_list) {
            this.media_list = media_list;
        }

        public ResultGoldAnchorInfo.GoldAnchorInfo getAnchor() {
            return anchor;
        }

        public void setAnchor(ResultGoldAnchorInfo.GoldAnchorInfo anchor) {
            this.anchor = anchor;
        }

        public List<CollectionInfo> getCollection_list() {
            return collection_list;
        }

        public void setCollection_list(List<CollectionInfo> collection_list) {
            this.collection_list = collection_list;
        }

        /**
         * Summary of one collection; collection_id and media_count read 0 and the strings read
         * null when not set.
         */
        public static class CollectionInfo implements Serializable {
            private static final long serialVersionUID = 5055287541922845945L;
            private int collection_id;
            private String collection_name;
            private int media_count;
            private String short_desc;
            private String thumb_img;

            public int getCollection_id() {
                return collection_id;
            }

            public void setCollection_id(int collection_id) {
                this.collection_id = collection_id;
            }

            public String getCollection_name() {
                return collection_name;
            }

            public void setCollection_name(String collection_name) {
                this.collection_name = collection_name;
            }

            public int getMedia_count() {
                return media_count;
            }

            public void setMedia_count(int media_count) {
                this.media_count = media_count;
            }

            public String getShort_desc() {
                return short_desc;
            }

            public void setShort_desc(String short_desc) {
                this.short_desc = short_desc;
            }

            public String getThumb_img() {
                return thumb_img;
            }

            public void setThumb_img(String thumb_img) {
                this.thumb_img = thumb_img;
            }
        }

    }
}
