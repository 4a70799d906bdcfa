/*
 * Defines SeriesInfo, an image URL with a numeric type_id and a type_name. The outer result class
 * adds only its serialVersionUID to ResultBase and declares no field holding a SeriesInfo.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 系列
 */
public class ResultSeriesInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4426689337200214135L;

    public static class SeriesInfo implements Serializable {

        private static final long serialVersionUID = 1480379980037654916L;

        private String img_url;
        /**
         * A primitive int, so an unset id reads as 0.
         */
        private int type_id;
        private String type_name;

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }
    }
}
