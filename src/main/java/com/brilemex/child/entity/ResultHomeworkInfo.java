/*
 * Holds a list of HomeworkInfo records as the data of a ResultBase response, each carrying a
 * sender's id, nick_name and avatar, voice links with lengths, text content, an image URL, teacher
 * feedback and a publish time. Every field is a plain value with a getter and setter; nothing is
 * derived or checked, so whatever is stored is returned unchanged.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultHomeworkInfo extends ResultBase implements Serializable{

    private static final long serialVersionUID = 2576177440133242796L;
    /**
     * Null until setData is called; the list is returned by reference, not copied.
     */
    private List<HomeworkInfo> data;

    public List<HomeworkInfo> getData() {
        return data;
    }

    public void setData(List<HomeworkInfo> data) {
        this.data = data;
    }

    /**
     * Numeric fields default to 0 and strings to null when never set, so a teacher_rating of 0
     * cannot be told apart from a missing rating.
     */
    public static class HomeworkInfo implements Serializable{
        private static final long serialVersionUID = -5150845382216820289L;
        private String avatar;
        private int id;
        private int user_id;
        private String nick_name;
        private int msg_id;
        /**
         * voice_link pairs with voice_length and voice_link_bg with voice_length_bg; each length
         * is stored independently, and nothing here ties it to its link.
         */
        private String voice_link;
        private String voice_link_bg;
        private int voice_length;
        private int voice_length_bg;
        private String content;
        /**
         * bg_music is an int code, not a link; its values are not interpreted here.
         */
        private int bg_music;
        private String teacher_comments;
        private int teacher_rating;
        private String image_url;
        /**
         * Kept as a long, so values beyond the int range, such as millisecond timestamps, fit
         * without overflow; no unit conversion is applied.
         */
        private long publish_time;

        /**
         * The _bg accessors sit ahead of the others; member order has no effect on behavior or
         * serialization.
         */
        public String getVoice_link_bg() {
            return voice_link_bg;
        }

        public void setVoice_link_bg(String voice_link_bg) {
            this.voice_link_bg = voice_link_bg;
        }

        public int getVoice_length_bg() {
            return voice_length_bg;
        }

        public void setVoice_length_bg(int voice_length_bg) {
            this.voice_length_bg = voice_length_bg;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public int getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(int msg_id) {
            this.msg_id = msg_id;
        }

        public String getVoice_link() {
            return voice_link;
        }

        public void setVoice_link(String voice_link) {
            this.voice_link = voice_link;
        }

        public int getVoice_length() {
            return voice_length;
        }

        public void setVoice_length(int voice_length) {
            this.voice_length = voice_length;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getBg_music() {
            return bg_music;
        }

        public void setBg_music(int bg_music) {
            this.bg_music = bg_music;
        }

        public String getTeacher_comments() {
            return teacher_comments;
        }

        public void setTeacher_comments(String teacher_comments) {
            this.teacher_comments = teacher_comments;
        }

        public int getTeacher_rating() {
            return teacher_rating;
        }

        public void setTeacher_rating(int teacher_rating) {
            this.teacher_rating = teacher_rating;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public long getPublish_time() {
            return publish_time;
        }

        public void setPublish_time(long publish_time) {
            this.publish_time = publish_time;
        }

    }


}
