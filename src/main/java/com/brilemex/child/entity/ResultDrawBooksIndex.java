/*
 * Paged picture-book index response: ResultBase status, page and continuation ints, and a data
 * block. The data block holds the book list plus a header object with a banner image. Each
 * DrawBooks entry mixes book content, dubbing references, image size, child info, many counters
 * and two int flags, all kept as sent. Counters and flags are primitive ints, so missing values
 * read as 0 rather than null. Nested types implement Serializable, so the whole response can be
 * written with Java serialization.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本首页: 绘本列表和头部信息, 分页
 */
public class ResultDrawBooksIndex extends ResultBase implements Serializable {

    private static final long serialVersionUID = 567804546956766539L;

    private DrawBooksData data;
    /**
     * Defaults to 0 when unset, the same as in the other paged results.
     */
    private int page;
    private int is_continue;

    public DrawBooksData getData() {
        return data;
    }

    public void setData(DrawBooksData data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getIs_continue() {
        return is_continue;
    }

    public void setIs_continue(int is_continue) {
        this.is_continue = is_continue;
    }

    /**
     * Serializable because ResultDrawBooksIndex holds it in a field, and Java serialization writes
     * the type of every non-transient field.
     */
    public static class DrawBooksData implements Serializable {

        private static final long serialVersionUID = -2702336958887641514L;

        /**
         * Null until set; check it before iterating. The header sits beside it in picbook_info,
         * not inside any list item.
         */
        private List<DrawBooks> list;
        /**
         * Held as the nested Type class, which carries only banner_img.
         */
        private Type picbook_info;

        public List<DrawBooks> getList() {
            return list;
        }

        public void setList(List<DrawBooks> list) {
            this.list = list;
        }

        public Type getPicbook_info() {
            return picbook_info;
        }

        public void setPicbook_info(Type picbook_info) {
            this.picbook_info = picbook_info;
        }

        public static class DrawBooks implements Serializable {

            private static final long serialVersionUID = -2182641181833971779L;

            /**
             * An int id, unlike the String msg_id of DrawVideoData; convert it before comparing,
             * e.g. String.valueOf(5).equals("5").
             */
            private int msg_id;
            private int dubbing_id;
            /**
             * A second dubbing id kept beside dubbing_id. Both are ints and default to 0 when
             * absent, so a 0 cannot be told apart from a missing value.
             */
            private int original_dubbing_id;
            private String title;
            private String content;
            private String book_name;
            private String book_cover;
            private String image_url;
            private String page_text;
            /**
             * Width and height are ints, so an aspect ratio needs a cast to avoid integer
             * division, e.g. 800 / 600 gives 1 but 800 / (float) 600 gives about 1.33. A height of
             * 0, the default, makes the int division throw ArithmeticException and the float
             * division yield infinity.
             */
            private int width;
            private int height;
            private String avatar;
            private String child_name;
            /**
             * Counters are ints that default to 0; adding one to 2147483647 wraps to -2147483648,
             * so widen to long before summing large values.
             */
            private int comment_count;
            private int dub_comment_count;
            /**
             * dubbing_count and dub_comment_count are kept apart from comment_count; each is set
             * on its own, and none is derived from another here.
             */
            private int dubbing_count;
            private int play_count;
            private int zan_count;
            /**
             * An int flag with no boolean helper, unlike VipInfo.isVip. DrawVideoData keeps
             * is_praised as a String, so the two must be read differently.
             */
            private int is_praised;
            /**
             * Another raw int flag; compare it explicitly, since no helper converts it.
             */
            private int is_video_dubbing;
            private String short_desc;
            /**
             * A long, like send_time in ClassContentMsg.
             */
            private long send_time;

            public int getMsg_id() {
                return msg_id;
            }

            public void setMsg_id(int msg_id) {
                this.msg_id = msg_id;
            }

            public int getDubbing_id() {
                return dubbing_id;
            }

            public void setDubbing_id(int dubbing_id) {
                this.dubbing_id = dubbing_id;
            }

            public int getOriginal_dubbing_id() {
                return original_dubbing_id;
            }

            public void setOriginal_dubbing_id(int original_dubbing_id) {
                this.original_dubbing_id = original_dubbing_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getBook_name() {
                return book_name;
            }

            public void setBook_name(String book_name) {
                this.book_name = book_name;
            }

            public String getBook_cover() {
                return book_cover;
            }

            public void setBook_cover(String book_cover) {
                this.book_cover = book_cover;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getPage_text() {
                return page_text;
            }

            public void setPage_text(String page_text) {
                this.page_text = page_text;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getChild_name() {
                return child_name;
            }

            public void setChild_name(String child_name) {
                this.child_name = child_name;
            }

            public int getComment_count() {
                return comment_count;
            }

            public void setComment_count(int comment_count) {
                this.comment_count = comment_count;
            }

            public int getDub_comment_count() {
                return dub_comment_count;
            }

            public void setDub_comment_count(int dub_comment_count) {
                this.dub_comment_count = dub_comment_count;
            }

            public int getDubbing_count() {
                return dubbing_count;
            }

            public void setDubbing_count(int dubbing_count) {
                this.dubbing_count = dubbing_count;
            }

            public int getPlay_count() {
                return play_count;
            }

            public void setPlay_count(int play_count) {
                this.play_count = play_count;
            }

            public int getZan_count() {
                return zan_count;
            }

            public void setZan_count(int zan_count) {
                this.zan_count = zan_count;
            }

            public int getIs_praised() {
                return is_praised;
            }

            public void setIs_praised(int is_praised) {
                this.is_praised = is_praised;
            }

            public int getIs_video_dubbing() {
                return is_video_dubbing;
            }

            public void setIs_video_dubbing(int is_video_dubbing) {
                this.is_video_dubbing = is_video_dubbing;
            }

            public String getShort_desc() {
                return short_desc;
            }

            public void setShort_desc(String short_desc) {
                this.short_desc = short_desc;
            }

            public long getSend_time() {
                return send_time;
            }

            public void setSend_time(long send_time) {
                this.send_time = send_time;
            }
        }

        /**
         * Header data for the index; it sits once on DrawBooksData rather than on each book.
         */
        public static class Type implements Serializable {

            private static final long serialVersionUID = -2885637945586816117L;

            /**
             * Null until set; check it before loading.
             */
            private String banner_img;

            public String getBanner_img() {
                return banner_img;
            }

            public void setBanner_img(String banner_img) {
                this.banner_img = banner_img;
            }
        }
    }
}
