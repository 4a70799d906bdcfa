/*
 * Holds a list of home-page entries, each a ResultSchoolLinksType.Data that also carries its own
 * list of child link entries in sub_types.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultHomePageData extends ResultBase implements Serializable {
    private static final long serialVersionUID = -2055467053148691104L;
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data extends ResultSchoolLinksType.Data implements Serializable {
        private static final long serialVersionUID = 5850077123225843486L;
        private List<ResultSchoolLinksType.Data> sub_types;

        /**
         * Replaces the inherited check: only link_type 1 yields true, so 0, 2 or any other value
         * yields false.
         */
        @Override
        public boolean isUrl() {
            return link_type == 1;
        }

        public List<ResultSchoolLinksType.Data> getSub_types() {
            return sub_types;
        }

        public void setSub_types(List<ResultSchoolLinksType.Data> sub_types) {
            this.sub_types = sub_types;
        }
    }

}
