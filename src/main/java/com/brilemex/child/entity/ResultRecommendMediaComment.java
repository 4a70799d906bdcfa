/*
 * Defines one comment on a recommended resource as RecommendMediaComment, with ids, the author's
 * avatar and nick name, the text, a long add_time and a float rank. The outer result class adds
 * only its serialVersionUID to ResultBase and declares no field of the nested type, so this class
 * by itself holds no comments.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 推荐资源的评论
 */
public class ResultRecommendMediaComment extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2937587778921559264L;

    public static class RecommendMediaComment implements Serializable {

        private static final long serialVersionUID = 4591650090851504180L;

        /**
         * comment_id and user_id are primitives, so ids that were never set read as 0.
         */
        private int comment_id;
        private int user_id;
        private String avatar;
        private String nick_name;
        private String content;
        /**
         * Stored as a raw long, with no conversion or formatting done here.
         */
        private long add_time;
        /**
         * A float, so a rank such as 4.5 keeps its fraction; if never set it reads as 0.0.
         */
        private float rank;

        public int getComment_id() {
            return comment_id;
        }

        public void setComment_id(int comment_id) {
            this.comment_id = comment_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getAdd_time() {
            return add_time;
        }

        public void setAdd_time(long add_time) {
            this.add_time = add_time;
        }

        public float getRank() {
            return rank;
        }

        public void setRank(float rank) {
            this.rank = rank;
        }
    }
}
