/*
 * Holds one page of media items: data is the list for that page, page is the page number, and
 * is_continue is kept as a raw int beside them. The nested Data type describes one audio or video
 * item with descriptive fields, play statistics, series membership and several int flags. It turns
 * the is_audio and locked codes into booleans through isAudio, isShareLocked and isPayLocked.
 * Other result classes reuse Data: ResultSchoolLinksType.Data extends it,
 * ResultSchoolTypeInfoWithMedias lists it, and DataPlus extends it with a last-play timestamp.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 媒资列表 (音视频), 分页
 */
public class ResultSchoolMediaInfo extends ResultBase implements Serializable {

    /**
     * Java serialization compares this value when reading an instance back, so it must stay fixed
     * for stored objects of this class to load; the nested classes carry their own values.
     */
    private static final long serialVersionUID = 1508533465050836572L;

    /**
     * Holds only the items of the current page; no merging across pages happens in this class.
     */
    private List<Data> data;
    private int page;
    /**
     * No boolean helper exists for this flag, so callers compare the int themselves; an instance
     * where it was never set reads 0.
     */
    private int is_continue;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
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
     * 一条媒资.
     * locked: 0 未锁, 1 分享解锁, 2 付费解锁.
     */
    public static class Data implements Serializable {

        private static final long serialVersionUID = -2756893342754204578L;

        /**
         * A primitive int, so an item without an id set reads as 0, and this class alone cannot
         * tell that apart from a real id of 0.
         */
        private int media_id;
        private String name;
        private String short_desc;
        private String thumb_img;
        private String img_url;
        private String path;
        /**
         * seconds and milliseconds are two separate int fields, and nothing here keeps them
         * consistent; a caller reading one must not assume the other was set.
         */
        private int seconds;
        private int milliseconds;
        private int play_count;
        private int type_id;
        private int resource_type;
        private int series_id;
        private String series_name;
        /**
         * A string, like the shop price in ResultGoods, so it must be parsed before any
         * arithmetic.
         */
        private String series_price;
        private int video_count;
        private int flag;
        /**
         * Protected so subclasses such as ResultSchoolLinksType.Data can read it directly; isAudio
         * is the only place here that interprets it.
         */
        protected int is_audio;
        /**
         * The is_* fields from is_favorite through is_already_pay_single are stored as raw ints
         * with no boolean helpers, unlike is_audio and locked, so callers pick the value they test
         * for.
         */
        private int is_favorite;
        private int is_from_media_show;
        private int is_need_pay_extra;
        private int is_vip_member;
        private int is_vip_res;
        private int is_already_pay_single;
        /**
         * Only 1 and 2 are given meaning by the helpers below. 0, which is the default for an
         * unset field, and any other value make both lock checks return false.
         */
        private int locked;

        public int getMedia_id() {
            return media_id;
        }

        public void setMedia_id(int media_id) {
            this.media_id = media_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public int getMilliseconds() {
            return milliseconds;
        }

        public void setMilliseconds(int milliseconds) {
            this.milliseconds = milliseconds;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public int getResource_type() {
            return resource_type;
        }

        public void setResource_type(int resource_type) {
            this.resource_type = resource_type;
        }

        public int getSeries_id() {
            return series_id;
        }

        public void setSeries_id(int series_id) {
            this.series_id = series_id;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public String getSeries_price() {
            return series_price;
        }

        public void setSeries_price(String series_price) {
            this.series_price = series_price;
        }

        public int getVideo_count() {
            return video_count;
        }

        public void setVideo_count(int video_count) {
            this.video_count = video_count;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getIs_audio() {
            return is_audio;
        }

        public void setIs_audio(int is_audio) {
            this.is_audio = is_audio;
        }

        public int getIs_favorite() {
            return is_favorite;
        }

        public void setIs_favorite(int is_favorite) {
            this.is_favorite = is_favorite;
        }

        public int getIs_from_media_show() {
            return is_from_media_show;
        }

        public void setIs_from_media_show(int is_from_media_show) {
            this.is_from_media_show = is_from_media_show;
        }

        public int getIs_need_pay_extra() {
            return is_need_pay_extra;
        }

        public void setIs_need_pay_extra(int is_need_pay_extra) {
            this.is_need_pay_extra = is_need_pay_extra;
        }

        public int getIs_vip_member() {
            return is_vip_member;
        }

        public void setIs_vip_member(int is_vip_member) {
            this.is_vip_member = is_vip_member;
        }

        public int getIs_vip_res() {
            return is_vip_res;
        }

        public void setIs_vip_res(int is_vip_res) {
            this.is_vip_res = is_vip_res;
        }

        public int getIs_already_pay_single() {
            return is_already_pay_single;
        }

        public void setIs_already_pay_single(int is_already_pay_single) {
            this.is_already_pay_single = is_already_pay_single;
        }

        public int getLocked() {
            return locked;
        }

        public void setLocked(int locked) {
            this.locked = locked;
        }

        /**
         * True only for exactly 1; 0 or any other code counts as not audio, including an item
         * whose is_audio was never set.
         */
        public boolean isAudio() {
            return is_audio == 1;
        }

        /**
         * Exact match on 1. Because locked holds a single value, isShareLocked and isPayLocked can
         * never both be true.
         */
        public boolean isShareLocked() {
            return locked == 1;
        }

        /**
         * Exact match on 2. For example, locked 2 gives isPayLocked true and isShareLocked false,
         * while locked 3 makes both false.
         */
        public boolean isPayLocked() {
            return locked == 2;
        }
    }

    /**
     * 本地播放记录, 多一个最后播放时间
     */
    public static class DataPlus extends Data implements Serializable {

        /**
         * Its own identifier, separate from Data's; both must stay unchanged for stored DataPlus
         * instances to deserialize.
         */
        private static final long serialVersionUID = 1352540376699942311L;

        /**
         * Set only through setLastPlayTime. A DataPlus kept in a List<Data> exposes this field
         * only after a cast back to DataPlus, and instances built as plain Data have no such value
         * at all.
         */
        private long lastPlayTime;

        public long getLastPlayTime() {
            return lastPlayTime;
        }

        public void setLastPlayTime(long lastPlayTime) {
            this.lastPlayTime = lastPlayTime;
        }
    }
}
