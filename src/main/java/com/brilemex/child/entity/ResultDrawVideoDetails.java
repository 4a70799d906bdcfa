/*
 * Video dubbing detail response: ResultBase status and a data block. The data block holds the
 * video's text, link, poster info, score strings, counts and three lists. detail holds timed
 * segments with text and a voice link, finish_list holds entries with an avatar and name, and
 * hot_list adds an add time and a total score. The three item types are nested in the response
 * class, not in DrawVideoData, so they are referred to as ResultDrawVideoDetails.DrawVideoTimes
 * and so on. Every type implements Serializable for Java serialization.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 趣配音视频详情: 分段, 完成的人和热门配音
 */
public class ResultDrawVideoDetails extends ResultBase implements Serializable {

    private static final long serialVersionUID = -4412428712440763462L;

    private DrawVideoData data;

    public DrawVideoData getData() {
        return data;
    }

    public void setData(DrawVideoData data) {
        this.data = data;
    }

    /**
     * Serializable because the response holds it in a field; its lists likewise need Serializable
     * element types.
     */
    public static class DrawVideoData implements Serializable {

        private static final long serialVersionUID = -3206077090761453434L;

        /**
         * A String here, while the book and daily message types hold msg_id as an int. Convert it,
         * e.g. Integer.parseInt("5") == 5, and expect NumberFormatException on non-numeric text.
         */
        private String msg_id;
        private String title;
        private String content;
        private String video_link;
        private String avatar;
        private String name;
        /**
         * A long, so values beyond 2147483647 fit.
         */
        private long add_time;
        /**
         * score, level and praise_count are strings; parse them before arithmetic, e.g.
         * Integer.parseInt("3") + 1 = 4.
         */
        private String score;
        private String level;
        private String praise_count;
        /**
         * A String flag, whereas DrawBooks.is_praised is an int. When comparing with equals, put
         * the string literal first, so that a null field gives false instead of
         * NullPointerException.
         */
        private String is_praised;
        /**
         * An int flag that defaults to 0 when absent, with no boolean helper.
         */
        private int collection_exist;
        /**
         * An int count held apart from finish_list; nothing here keeps it equal to the list's
         * size, so the two can differ.
         */
        private int finish_count;
        /**
         * The three lists are null until set; check each one before iterating.
         */
        private List<DrawVideoTimes> detail;
        private List<DrawVideoFinishCount> finish_list;
        private List<DrawVideoHotList> hot_list;

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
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

        public String getVideo_link() {
            return video_link;
        }

        public void setVideo_link(String video_link) {
            this.video_link = video_link;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getAdd_time() {
            return add_time;
        }

        public void setAdd_time(long add_time) {
            this.add_time = add_time;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getPraise_count() {
            return praise_count;
        }

        public void setPraise_count(String praise_count) {
            this.praise_count = praise_count;
        }

        public String getIs_praised() {
            return is_praised;
        }

        public void setIs_praised(String is_praised) {
            this.is_praised = is_praised;
        }

        public int getCollection_exist() {
            return collection_exist;
        }

        public void setCollection_exist(int collection_exist) {
            this.collection_exist = collection_exist;
        }

        public int getFinish_count() {
            return finish_count;
        }

        public void setFinish_count(int finish_count) {
            this.finish_count = finish_count;
        }

        public List<DrawVideoTimes> getDetail() {
            return detail;
        }

        public void setDetail(List<DrawVideoTimes> detail) {
            this.detail = detail;
        }

        public List<DrawVideoFinishCount> getFinish_list() {
            return finish_list;
        }

        public void setFinish_list(List<DrawVideoFinishCount> finish_list) {
            this.finish_list = finish_list;
        }

        public List<DrawVideoHotList> getHot_list() {
            return hot_list;
        }

        public void setHot_list(List<DrawVideoHotList> hot_list) {
            this.hot_list = hot_list;
        }
    }

    /**
     * One entry of finish_list; dubbing_id is a String here, unlike the int in DrawBooks.
     */
    public static class DrawVideoFinishCount implements Serializable {

        private static final long serialVersionUID = -839784266933071577L;

        private String dubbing_id;
        private String avatar;
        private String name;

        public String getDubbing_id() {
            return dubbing_id;
        }

        public void setDubbing_id(String dubbing_id) {
            this.dubbing_id = dubbing_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One entry of hot_list; like the finish entry but with an add time and a total score string.
     */
    public static class DrawVideoHotList implements Serializable {

        private static final long serialVersionUID = 2992564148446685929L;

        private String dubbing_id;
        private String avatar;
        private String name;
        private long add_time;
        /**
         * A string, so parse it before sorting numerically, since string order puts "10" before
         * "9".
         */
        private String total_score;

        public String getDubbing_id() {
            return dubbing_id;
        }

        public void setDubbing_id(String dubbing_id) {
            this.dubbing_id = dubbing_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getAdd_time() {
            return add_time;
        }

        public void setAdd_time(long add_time) {
            this.add_time = add_time;
        }

        public String getTotal_score() {
            return total_score;
        }

        public void setTotal_score(String total_score) {
            this.total_score = total_score;
        }
    }

    /**
     * One entry of detail: a start and an end int, the segment text and its voice link.
     */
    public static class DrawVideoTimes implements Serializable {

        private static final long serialVersionUID = -828774601379242961L;

        /**
         * Plain ints with no unit fixed here. A segment's length is end - start, e.g. 4200 - 1500
         * = 2700, and nothing checks that end is not below start.
         */
        private int start;
        private int end;
        private String text;
        private String voice_link;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getVoice_link() {
            return voice_link;
        }

        public void setVoice_link(String voice_link) {
            this.voice_link = voice_link;
        }
    }
}
