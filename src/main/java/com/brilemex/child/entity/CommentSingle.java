/*
 * Result envelope that adds a data payload to ResultBase; the payload wraps a single
 * ResultSchoolShareMsg.CommentItem one level down, through the nested CommentItem1.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class CommentSingle extends ResultBase implements Serializable {

    private static final long serialVersionUID = 8084326032075161709L;

    private CommentItem1 data;

    public CommentItem1 getData() {
        return data;
    }

    public void setData(CommentItem1 data) {
        this.data = data;
    }

    /**
     * Static nested, so it holds no reference to an outer CommentSingle and serializes on its own.
     */
    public static class CommentItem1 implements Serializable {

        private static final long serialVersionUID = 8653790006007563473L;

        private ResultSchoolShareMsg.CommentItem comment;

        public ResultSchoolShareMsg.CommentItem getComment() {
            return comment;
        }

        public void setComment(ResultSchoolShareMsg.CommentItem comment) {
            this.comment = comment;
        }

    }
}
