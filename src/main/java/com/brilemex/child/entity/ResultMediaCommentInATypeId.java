/*
 * Wraps one page of media comments: page and is_continue sit on the outer result, while the nested
 * payload holds a favorable_rate and the comment list. Both ints default to 0 when not set, and
 * the comment list is null until setComments is called.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

public class ResultMediaCommentInATypeId extends ResultBase implements Serializable{


    private static final long serialVersionUID = -4627876904321526422L;

    private int page;
    private int is_continue;
    private MediaCommentInATypeId data;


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

    public MediaCommentInATypeId getData() {
        return data;
    }

    public void setData(MediaCommentInATypeId data) {
        this.data = data;
    }


    public static class MediaCommentInATypeId implements Serializable {
        private static final long serialVersionUID = -7569245330224516331L;

        /**
         * Kept as a plain int with no range check; whatever scale the source uses is returned
         * unchanged.
         */
        private int favorable_rate;
        /**
         * Elements are ResultRecommendMediaComment.RecommendMediaComment, which must also be
         * serializable for this payload to serialize.
         */
        private List<ResultRecommendMediaComment.RecommendMediaComment> comments;

        public int getFavorable_rate() {
            return favorable_rate;
        }

        public void setFavorable_rate(int favorable_rate) {
            this.favorable_rate = favorable_rate;
        }

        public List<ResultRecommendMediaComment.RecommendMediaComment> getComments() {
            return comments;
        }

        public void setComments(List<ResultRecommendMediaComment.RecommendMediaComment> comments) {
            this.comments = comments;
        }

    }

}
