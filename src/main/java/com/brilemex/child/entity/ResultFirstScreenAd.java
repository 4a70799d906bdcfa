/*
 * Holds a launch-screen ad response. On top of ResultBase it carries a list of FirstScreenAd
 * entries, and each entry holds only one image string.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 启动页广告
 */
public class ResultFirstScreenAd extends ResultBase implements Serializable {

    private static final long serialVersionUID = -3951248341036008863L;

    private List<FirstScreenAd> data;

    public List<FirstScreenAd> getData() {
        return data;
    }

    public void setData(List<FirstScreenAd> data) {
        this.data = data;
    }

    public static class FirstScreenAd implements Serializable {

        private static final long serialVersionUID = 2665467666505890943L;

        /**
         * Returned exactly as stored, with nothing here checking or completing it; it stays null
         * until setImg is called.
         */
        private String img;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
