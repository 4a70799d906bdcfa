/*
 * Paged list of comments on a dubbing: ResultBase status, the comments, the page number and a
 * continuation flag. Each comment carries the id of the dubbing it belongs to, the commenter's
 * avatar and nickname, the text and an add time. The list is null until set, so callers check it
 * before iterating or reading its size.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本配音的评论, 分页
 */
public class ResultDrawBooksDubbingComment extends ResultBase implements Serializable {

    private static final long serialVersionUID = 1141643692078404520L;

    private List<DrawBooksDubbingComment> data;
    private int page;
    private int is_continue;

    public List<DrawBooksDubbingComment> getData() {
        return data;
    }

    public void setData(List<DrawBooksDubbingComment> data) {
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

    public static class DrawBooksDubbingComment implements Serializable {

        private static final long serialVersionUID = -3165153672773527918L;

        /**
         * An int, while DrawVideoFinishCount and DrawVideoHotList hold dubbing_id as a String.
         * Comparing them needs conversion, e.g. String.valueOf(42) equals "42".
         */
        private int dubbing_id;
        private String avatar;
        private String nick_name;
        private String content;
        /**
         * A long, matching add_time in the video detail types.
         */
        private long add_time;

        public int getDubbing_id() {
            return dubbing_id;
        }

        public void setDubbing_id(int dubbing_id) {
            this.dubbing_id = dubbing_id;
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
    }
}
