/*
 * Holds a list of column entries in data. Each entry extends ResultSchoolMediaInfo.Data, so it
 * carries every media field and helper (isAudio, isShareLocked, isPayLocked). It can therefore be
 * placed wherever a media Data is expected, such as the medias list of
 * ResultSchoolTypeInfoWithMedias. On top of that it adds link, image, display and type fields, and
 * isUrl tells entries apart by link_type.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 栏目列表; 每个栏目也可以当作一条媒资来播放
 */
public class ResultSchoolLinksType extends ResultBase implements Serializable {

    private static final long serialVersionUID = 530090301217134626L;

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Has its own serialVersionUID, separate from the parent's; both must stay fixed for instances
     * serialized earlier to read back.
     */
    public static class Data extends ResultSchoolMediaInfo.Data implements Serializable {

        private static final long serialVersionUID = -1580380734883674757L;

        /**
         * Protected rather than private, so subclasses may read it directly instead of going
         * through getLink_type or isUrl.
         */
        protected int link_type;
        private String link;
        private String banner_img;
        private String icon_img;
        private int show_type;
        private String type_name;
        private String media_types;
        private String ext1;
        private String ext2;
        private int child_id;

        public int getLink_type() {
            return link_type;
        }

        public void setLink_type(int link_type) {
            this.link_type = link_type;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getBanner_img() {
            return banner_img;
        }

        public void setBanner_img(String banner_img) {
            this.banner_img = banner_img;
        }

        public String getIcon_img() {
            return icon_img;
        }

        public void setIcon_img(String icon_img) {
            this.icon_img = icon_img;
        }

        public int getShow_type() {
            return show_type;
        }

        public void setShow_type(int show_type) {
            this.show_type = show_type;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getMedia_types() {
            return media_types;
        }

        public void setMedia_types(String media_types) {
            this.media_types = media_types;
        }

        public String getExt1() {
            return ext1;
        }

        public void setExt1(String ext1) {
            this.ext1 = ext1;
        }

        public String getExt2() {
            return ext2;
        }

        public void setExt2(String ext2) {
            this.ext2 = ext2;
        }

        public int getChild_id() {
            return child_id;
        }

        public void setChild_id(int child_id) {
            this.child_id = child_id;
        }

        /**
         * True only when link_type is exactly 1. An entry with link_type 0 (the default if it was
         * never set) or 2 returns false, and link itself is never inspected.
         */
        public boolean isUrl() {
            return link_type == 1;
        }
    }
}
