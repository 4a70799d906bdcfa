/*
 * Holds the tab list for media shows: data is an ArrayList of TabMediaShow entries. Each entry has
 * an int code, a name, a banner image, a parent_id and three int flags. isAllowUpload and
 * isGetNewestData turn two of those flags into booleans by matching exactly 1, while
 * is_video_dubbing is left as a raw int.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 媒体展播的分类标签
 */
public class ResultShowTab extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2850242308250796242L;

    /**
     * Typed as ArrayList rather than List, so setData accepts only an ArrayList, and callers
     * holding another List implementation must copy it first.
     */
    private ArrayList<TabMediaShow> data;

    public ArrayList<TabMediaShow> getData() {
        return data;
    }

    public void setData(ArrayList<TabMediaShow> data) {
        this.data = data;
    }

    public static class TabMediaShow implements Serializable {

        private static final long serialVersionUID = 1570464271997599112L;

        private int code;
        private String name;
        private String banner_img;
        private int parent_id;
        private int is_video_dubbing;
        private int allow_upload;
        private int get_newest_data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBanner_img() {
            return banner_img;
        }

        public void setBanner_img(String banner_img) {
            this.banner_img = banner_img;
        }

        public int getParent_id() {
            return parent_id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public int getIs_video_dubbing() {
            return is_video_dubbing;
        }

        public void setIs_video_dubbing(int is_video_dubbing) {
            this.is_video_dubbing = is_video_dubbing;
        }

        public int getAllow_upload() {
            return allow_upload;
        }

        public void setAllow_upload(int allow_upload) {
            this.allow_upload = allow_upload;
        }

        public int getGet_newest_data() {
            return get_newest_data;
        }

        public void setGet_newest_data(int get_newest_data) {
            this.get_newest_data = get_newest_data;
        }

        /**
         * True only for exactly 1; a tab whose allow_upload is 0, unset, or any other value such
         * as 2 reports false.
         */
        public boolean isAllowUpload() {
            return allow_upload == 1;
        }

        /**
         * Same rule as isAllowUpload: get_newest_data 1 gives true, and anything else gives false.
         */
        public boolean isGetNewestData() {
            return get_newest_data == 1;
        }
    }
}
