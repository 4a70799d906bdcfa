/*
 * Serializable response whose inf is a nested VCode. Callers compare VCode's error_code with
 * ERROR_CODE_CERTAIN to choose the next step, and vcode_url and vcode_name travel with it. Both
 * classes implement Serializable, so the whole answer can be stored or passed between screens as
 * one object.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 发送短信验证码的返回
 */
public class ResultVCode extends ResultBase implements Serializable {

    private static final long serialVersionUID = 4221009780157738418L;

    private VCode inf;

    public VCode getInf() {
        return inf;
    }

    public void setInf(VCode inf) {
        this.inf = inf;
    }

    /**
     * error_code 为 ERROR_CODE_CERTAIN 时要先输入图片验证码
     */
    public static class VCode implements Serializable {

        private static final long serialVersionUID = 2788572443041653337L;

        public static final int ERROR_CODE_CERTAIN = 1;

        /**
         * Compared against ERROR_CODE_CERTAIN. Being an int, it reads 0 when never set, which does
         * not equal that constant, so an unset code never calls for the picture step.
         */
        private int error_code;
        private String vcode_url;
        private String vcode_name;

        public int getError_code() {
            return error_code;
        }

        public void setError_code(int error_code) {
            this.error_code = error_code;
        }

        public String getVcode_url() {
            return vcode_url;
        }

        public void setVcode_url(String vcode_url) {
            this.vcode_url = vcode_url;
        }

        public String getVcode_name() {
            return vcode_name;
        }

        public void setVcode_name(String vcode_name) {
            this.vcode_name = vcode_name;
        }
    }
}
