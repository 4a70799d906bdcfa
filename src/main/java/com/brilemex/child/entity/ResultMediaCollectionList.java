/*
 * Holds a list of MediaCollectionInfo items, each extending ResultSchoolMediaInfo.Data with a
 * favorite id, name, image, dubbing value, data_type code and fav_time. The DATA_TYPE constants
 * name the data_type codes for comparison, but setData_type accepts any int, so values outside 1
 * to 6 pass through unchecked.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Description:
 * java bean for ResultMediaCollectionList.
 */
public class ResultMediaCollectionList extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2678036211566946542L;
    private List<MediaCollectionInfo> data ;

    public List<MediaCollectionInfo> getData() {
        return data;
    }

    public void setData(List<MediaCollectionInfo> data) {
        this.data = data;
    }

    /**
     * Extends ResultSchoolMediaInfo.Data, so it inherits that type's fields, such as is_audio,
     * which isAudio below reads.
     */
    public static class MediaCollectionInfo extends ResultSchoolMediaInfo.Data implements Serializable{

        /** 媒资 - 多媒体 */
        public final static int DATA_TYPE_MEDIA = 1;
        /** 媒资 - 图片 */
        public final static int DATA_TYPE_PIC = 2;
        /** 媒资 - 文章 */
        public final static int DATA_TYPE_ARTICLE = 3;
        /** 媒资 - 文档 */
        public final static int DATA_TYPE_DOCUMENT = 4;
        /** 媒资 - 多媒体展播 */
        public final static int DATA_TYPE_MEDIA_SHOW = 5;
        /** 媒资 - 系列 */
        public final static int DATA_TYPE_SERIES = 6;

        /** 是否配音 */
        private int is_video_dubbing;

        /**
         * Fixed serial version for this subclass; changing it makes previously serialized
         * instances unreadable.
         */
        private static final long serialVersionUID = -6139054815113026582L;

        private String path;
        private String image_url;
        private int favorite_id;

        private String media_name;
        private int data_type;  //1多媒体,2图片,3文章,4文档,5媒体展播,6系列
        /**
         * fav_time is an int, unlike the long times in other results, so values past 2147483647
         * cannot be held.
         */
        private int fav_time;


        public int getIs_video_dubbing() {
            return is_video_dubbing;
        }

        public void setIs_video_dubbing(int is_video_dubbing) {
            this.is_video_dubbing = is_video_dubbing;
        }

        /**
         * getPath and setPath are overridden to use this class's own path field, so on a
         * MediaCollectionInfo they read and write that field rather than any path state the parent
         * keeps.
         */
        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void setPath(String path) {
            this.path = path;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public int getFavorite_id() {
            return favorite_id;
        }

        public void setFavorite_id(int favorite_id) {
            this.favorite_id = favorite_id;
        }

        public String getMedia_name() {
            return media_name;
        }

        public void setMedia_name(String media_name) {
            this.media_name = media_name;
        }

        /**
         * Reads the inherited is_audio field: only 1 gives true, so 0 or 2 give false.
         */
        @Override
        public boolean isAudio() {
            return is_audio == 1 ? true : false;
        }

        public int getData_type() {
            return data_type;
        }

        public void setData_type(int data_type) {
            this.data_type = data_type;
        }

        public int getFav_time() {
            return fav_time;
        }

        public void setFav_time(int fav_time) {
            this.fav_time = fav_time;
        }
    }
}
