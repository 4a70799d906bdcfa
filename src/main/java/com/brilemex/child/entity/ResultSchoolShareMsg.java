/*
 * Defines the shapes for class share messages. SchoolShareMessage carries a string msg_id, text
 * content, a video cover and link, and a separate long uniqueId. CommentItem and PraiseItem
 * declare nothing beyond their serialVersionUID. The outer result class declares no field of any
 * nested type and adds only its own serialVersionUID to ResultBase.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 班级分享消息
 */
public class ResultSchoolShareMsg extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2898244786612761760L;

    public static class SchoolShareMessage implements Serializable {

        private static final long serialVersionUID = -426473909991263106L;

        /**
         * msg_id is a string, while uniqueId is a separate long that nothing here derives from it.
         * Each must be set on its own and compared with the matching type, using equals for
         * msg_id.
         */
        private String msg_id;
        private String content;
        private String video_cover;
        private String video_link;
        private long uniqueId;

        public String getMsg_id() {
            return msg_id;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }

        public String getVideo_link() {
            return video_link;
        }

        public void setVideo_link(String video_link) {
            this.video_link = video_link;
        }

        public long getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(long uniqueId) {
            this.uniqueId = uniqueId;
        }
    }

    public static class CommentItem implements Serializable {

        private static final long serialVersionUID = -3821776227747479215L;
    }

    public static class PraiseItem implements Serializable {

        private static final long serialVersionUID = 973806383089268998L;
    }
}
