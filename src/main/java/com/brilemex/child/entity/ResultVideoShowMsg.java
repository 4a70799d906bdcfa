/*
 * Paged response for a feed of video posts. data holds this page's items, and page and is_continue
 * carry the paging state. Each VideoShowMsg extends the school share message and adds the sender's
 * avatar, names and send_time. isVideo reads the inherited video link to tell video posts from the
 * others.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 视频秀, 分页
 */
public class ResultVideoShowMsg extends ResultBase implements Serializable {

    private static final long serialVersionUID = 3738848645901725592L;

    private List<VideoShowMsg> data;
    /**
     * Both paging fields are ints, so a response that leaves them out reads as 0 rather than null.
     */
    private int page;
    private int is_continue;

    public List<VideoShowMsg> getData() {
        return data;
    }

    public void setData(List<VideoShowMsg> data) {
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
     * Inherits the share message's fields, including the video link that isVideo checks, so an
     * item can be passed wherever a SchoolShareMessage is expected.
     */
    public static class VideoShowMsg extends ResultSchoolShareMsg.SchoolShareMessage implements Serializable {

        private static final long serialVersionUID = -2911820642329108998L;

        private String avatar;
        private String nick_name;
        private String user_name;
        private long send_time;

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

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public long getSend_time() {
            return send_time;
        }

        public void setSend_time(long send_time) {
            this.send_time = send_time;
        }

        /**
         * A null link and a zero-length link both mean no video. A post whose link is "" is
         * therefore handled as a plain share.
         */
        public boolean isVideo() {
            return getVideo_link() != null && getVideo_link().length() > 0;
        }
    }
}
