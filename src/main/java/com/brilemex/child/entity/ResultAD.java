/*
 * Ad response: it adds to the common ResultBase fields a list of per-slot contents, each holding a
 * list of single ads with a source string and a link. Reaching one ad takes two indexes:
 * data.get(slot).getResult().get(n), and each level can be null until set. Every level implements
 * Serializable, so the whole tree can go through Java serialization.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告, data 按请求的广告位顺序排列
 */
public class ResultAD extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2409704602359247773L;

    private List<ContentAD> data;

    public List<ContentAD> getData() {
        return data;
    }

    public void setData(List<ContentAD> data) {
        this.data = data;
    }

    /**
     * Nested types must be Serializable as well, or writing a ResultAD that holds them throws
     * NotSerializableException.
     */
    public static class ContentAD implements Serializable {

        private static final long serialVersionUID = -778575955137065420L;

        private List<SingleAD> result;

        public List<SingleAD> getResult() {
            return result;
        }

        public void setResult(List<SingleAD> result) {
            this.result = result;
        }

        public static class SingleAD implements Serializable {

            private static final long serialVersionUID = 975810583682788343L;

            private String source;
            private String link;

            public String getSource() {
                return source;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }
        }
    }
}
