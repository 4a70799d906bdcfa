/*
 * Wraps one page of Medias records, with page and is_continue paging values on the outer result.
 * Each Medias is a flat bag of values covering a dubbing, its book and page, voice and video links
 * with lengths, sender and school details, and counts for votes, comments, dubbings and plays. The
 * accessors store and return values unchanged, except isAudio, which turns the is_audio int into a
 * boolean. Ints and longs default to 0 and strings to null, so an omitted count reads as 0.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMediaShow extends ResultBase implements Serializable{


    /**
     * Fixed serial version; changing it stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = -739051740297334069L;

    /**
     * Paging values stay 0 until set; nothing here checks their range or how they relate to each
     * other.
     */
    private int page;
    private int is_continue;
    /**
     * Null until setData is called; the list is shared by reference, so edits made through getData
     * change this result.
     */
    private List<Medias> data;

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

    public List<Medias> getData() {
        return data;
    }

    public void setData(List<Medias> data) {
        this.data = data;
    }

    /**
     * A static nested class, so each Medias serializes on its own without an outer ResultMediaShow
     * instance; its serial version is separate from the outer one.
     */
    public static class Medias implements Serializable{
        private static final long serialVersionUID = 1163072656553369186L;

        private int dubbing_id;
        private int user_id;
        private int msg_id;
        private int media_id;
        private int comment_id;
        /**
         * add_time and send_time are longs, while the duration and count fields are ints, so
         * values stored in the latter must fit in the int range.
         */
        private long add_time;
        private long send_time;
        private String page_text;
        private String image_url;
        private int vote_count;
        private String teacher;
        private String book_cover;
        private int dubbing_count;
        private String book_name;
        /**
         * width and height are separate ints with no ratio or bound enforced; both read 0 when not
         * supplied.
         */
        private int width;
        private int height;
        private String avatar;
        private String video_link;
        private String video_cover;
        private int video_length;
        /**
         * original_dubbing_id is kept next to dubbing_id, but nothing here checks any link between
         * them; it reads 0 when not set.
         */
        private int original_dubbing_id;
        private int is_video_dubbing;
        /**
         * is_audio is exposed twice: getIs_audio returns the raw int and isAudio reduces it to a
         * boolean.
         */
        private int is_audio;
        private String title;
        /**
         * Each _bg link pairs with the matching _bg length, and voice_link with voice_length; the
         * values of each pair are stored independently.
         */
        private String voice_link_bg;
        private String voice_link;
        private int voice_length;
        private int voice_length_bg;
        private String content;
        private int sender;
        private String child_name;
        /**
         * upvote_user is a single String field; no splitting or parsing happens here.
         */
        private String upvote_user;
        private int total_time;

        /**
         * The comment_count accessors appear before its declaration below; Java allows members in
         * any order, so this has no effect.
         */
        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        /**
         * comment_count and play_count read 0 when not supplied, the same as a real count of zero.
         */
        private int comment_count;
        private int play_count;

        public int getVote_count() {
            return vote_count;
        }

        public void setVote_count(int vote_count) {
            this.vote_count = vote_count;
        }

        /**
         * school_name and sender_name are declared among the accessors; like the other strings,
         * they are null until set.
         */
        private String school_name;
        private String sender_name;

        public int getIs_video_dubbing() {
            return is_video_dubbing;
        }

        public void setIs_video_dubbing(int is_video_dubbing) {
            this.is_video_dubbing = is_video_dubbing;
        }

        public String getChild_name() {
            return child_name;
        }

        public void setChild_name(String child_name) {
            this.child_name = child_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * Returns true only when is_audio is exactly 1; for example, is_audio 2 gives false here
         * while getIs_audio still returns 2. The ternary is equivalent to the comparison alone.
         */
        public boolean isAudio() {
            return is_audio == 1 ? true : false;
        }

        public int getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(int msg_id) {
            this.msg_id = msg_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public int getSender() {
            return sender;
        }

        public void setSender(int sender) {
            this.sender = sender;
        }

        public long getSend_time() {
            return send_time;
        }

        public void setSend_time(long send_time) {
            this.send_time = send_time;
        }

        /**
         * Returns the raw is_audio value, unlike isAudio; setting it changes what isAudio returns
         * on the next call.
         */
        public int getIs_audio() {
            return is_audio;
        }

        public void setIs_audio(int is_audio) {
            this.is_audio = is_audio;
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

        public String getVideo_link() {
            return video_link;
        }

        public void setVideo_link(String video_link) {
            this.video_link = video_link;
        }

        public int getVideo_length() {
            return video_length;
        }

        public void setVideo_length(int video_length) {
            this.video_length = video_length;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }

        public String getUpvote_user() {
            return upvote_user;
        }

        public void setUpvote_user(String upvote_user) {
            this.upvote_user = upvote_user;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }

        public String getSchool_name() {
            return school_name;
        }

        public void setSchool_name(String school_name) {
            this.school_name = school_name;
        }

        public String getSender_name() {
            return sender_name;
        }

        public void setSender_name(String sender_name) {
            this.sender_name = sender_name;
        }

        /**
         * dubbing_id, user_id, msg_id and sender are all ints, and a missing value and an explicit
         * 0 both read as 0.
         */
        public int getDubbing_id() {
            return dubbing_id;
        }

        public void setDubbing_id(int dubbing_id) {
            this.dubbing_id = dubbing_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public long getAdd_time() {
            return add_time;
        }

        public void setAdd_time(long add_time) {
            this.add_time = add_time;
        }

        /**
         * total_time is stored as an int with no unit applied here.
         */
        public int getTotal_time() {
            return total_time;
        }

        public void setTotal_time(int total_time) {
            this.total_time = total_time;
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

        public int getOriginal_dubbing_id() {
            return original_dubbing_id;
        }

        public void setOriginal_dubbing_id(int original_dubbing_id) {
            this.original_dubbing_id = original_dubbing_id;
        }

        public String getPage_text() {
            return page_text;
        }

        public void setPage_text(String page_text) {
            this.page_text = page_text;
        }

        public int getDubbing_count() {
            return dubbing_count;
        }

        public void setDubbing_count(int dubbing_count) {
            this.dubbing_count = dubbing_count;
        }

        /**
         * media_id and comment_id are plain ints that read 0 when not set; nothing here checks
         * that they refer to existing items.
         */
        public int getMedia_id() {
            return media_id;
        }

        public void setMedia_id(int media_id) {
            this.media_id = media_id;
        }

        public int getComment_id() {
            return comment_id;
        }

        public void setComment_id(int comment_id) {
            this.comment_id = comment_id;
        }

    }
}
