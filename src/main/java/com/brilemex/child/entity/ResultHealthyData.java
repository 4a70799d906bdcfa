/*
 * Wraps a single HealthyData payload holding one url string, both classes serializable with their
 * own fixed serial versions.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

public class ResultHealthyData extends ResultBase implements Serializable {
    private static final long serialVersionUID = 8070373066807261110L;


    private HealthyData data;

    public HealthyData getData() {
        return data;
    }

    public void setData(HealthyData data) {
        this.data = data;
    }


    /**
     * Only the url string is held; it is returned exactly as stored, and is null when never set.
     */
    public static class HealthyData implements Serializable {
        private static final long serialVersionUID = -843502810263180127L;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

}
