/*
 * Holds one category together with its media: data points to a TypeWithMedias, which pairs a
 * MediaTypeInfo header with a list of ResultSchoolMediaInfo.Data items. The header has a banner,
 * name, description, series name and show type. Reusing the shared Data type means each listed
 * item brings the same lock and audio helpers used elsewhere. Subclasses such as
 * ResultSchoolLinksType.Data or DataPlus can also be stored in the list.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一个分类的信息和它下面的媒资
 */
public class ResultSchoolTypeInfoWithMedias extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4588929632102810701L;

    private TypeWithMedias data;

    public TypeWithMedias getData() {
        return data;
    }

    public void setData(TypeWithMedias data) {
        this.data = data;
    }

    public static class MediaTypeInfo implements Serializable {

        private static final long serialVersionUID = 2361098871556784779L;

        private String banner_img;
        private String type_name;
        private String type_desc;
        private String series_name;
        /**
         * Kept as a raw int with no helper, so callers interpret it themselves; an unset value
         * reads 0.
         */
        private int media_show_type;

        public String getBanner_img() {
            return banner_img;
        }

        public void setBanner_img(String banner_img) {
            this.banner_img = banner_img;
        }

        public String getType_name() {
            return type_name;
        }

        public void setType_name(String type_name) {
            this.type_name = type_name;
        }

        public String getType_desc() {
            return type_desc;
        }

        public void setType_desc(String type_desc) {
            this.type_desc = type_desc;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public int getMedia_show_type() {
            return media_show_type;
        }

        public void setMedia_show_type(int media_show_type) {
            this.media_show_type = media_show_type;
        }
    }

    public static class TypeWithMedias implements Serializable {

        private static final long serialVersionUID = 3978526578030442780L;

        private MediaTypeInfo type;
        /**
         * Declared with the base Data type, so reading subclass fields from an element needs an
         * instanceof check and a cast. A null list and an empty list are distinct states here.
         */
        private List<ResultSchoolMediaInfo.Data> medias;

        public MediaTypeInfo getType() {
            return type;
        }

        public void setType(MediaTypeInfo type) {
            this.type = type;
        }

        public List<ResultSchoolMediaInfo.Data> getMedias() {
            return medias;
        }

        public void setMedias(List<ResultSchoolMediaInfo.Data> medias) {
            this.medias = medias;
        }
    }
}
