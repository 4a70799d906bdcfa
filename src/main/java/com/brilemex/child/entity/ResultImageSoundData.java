/*
 * Wraps one ImageSoundData payload that combines a dubbing record, a share URL and an ordered list
 * of ImageAndSound entries. Each entry pairs an image URL with a dubbing link and its page text,
 * and the list keeps the order in which it was supplied.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 *  描述：绘本配音的图片与声音的数据
 */
public class ResultImageSoundData extends ResultBase implements Serializable{

    private static final long serialVersionUID = 4263566354373838065L;
    private ImageSoundData data;

    public void setData(ImageSoundData data) {
        this.data = data;
    }

    public ImageSoundData getData() {
        return data;
    }

    public static class ImageSoundData implements Serializable{

        private static final long serialVersionUID = -5060221468578567969L;
        /**
         * Typed as the nested DrawBooksDubbing of ResultDrawBooksDetail, so serializing this
         * object also requires that type to be serializable.
         */
        private ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing dubbing_info;

        private String share_url ;

        public ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing getDubbing_info() {
            return dubbing_info;
        }

        public void setDubbing_info(ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing dubbing_info) {
            this.dubbing_info = dubbing_info;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        /**
         * Returns the list field declared below its accessors, which is legal in Java. The list is
         * null until setList is called and is shared by reference.
         */
        public List<ImageAndSound> getList() {
            return list;
        }

        public void setList(List<ImageAndSound> list) {
            this.list = list;
        }

        private List<ImageAndSound> list;

        /**
         * All three strings are null when not set; nothing checks that an entry has both an image
         * and a dubbing link.
         */
        public static class ImageAndSound implements Serializable {
            private static final long serialVersionUID = -6235184449437782042L;
            private String image_url;
            private String dubbing_link;
            private String page_text;

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getDubbing_link() {
                return dubbing_link;
            }

            public void setDubbing_link(String dubbing_link) {
                this.dubbing_link = dubbing_link;
            }

            public String getPage_text() {
                return page_text;
            }

            public void setPage_text(String page_text) {
                this.page_text = page_text;
            }
        }
    }
}
