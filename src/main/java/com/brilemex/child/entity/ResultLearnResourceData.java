/*
 * Holds a list of learning-resource entries, each a ResultSchoolLinksType.Data whose sub_types
 * holds ResultSchoolMediaInfo.Data media items rather than further link entries.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  描述：学习资源数据
 */
public class ResultLearnResourceData extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4695532579746274150L;
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data extends ResultSchoolLinksType.Data implements Serializable {
        private static final long serialVersionUID = -3491242024724951018L;
        /**
         * Null until set; apart from this element type, the shape matches ResultHomePageData.Data.
         */
        private List<ResultSchoolMediaInfo.Data> sub_types;

        /**
         * Overrides the parent check so only link_type 1 counts as a URL; for example, link_type 2
         * returns false.
         */
        @Override
        public boolean isUrl() {
            return link_type == 1;
        }

        public List<ResultSchoolMediaInfo.Data> getSub_types() {
            return sub_types;
        }

        public void setSub_types(List<ResultSchoolMediaInfo.Data> sub_types) {
            this.sub_types = sub_types;
        }
    }

}
