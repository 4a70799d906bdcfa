/*
 * Base type for responses: it holds two optional result blocks, Res and Status, and every Result
 * class here extends it to inherit them. Whichever block is not filled stays null, so check for
 * null before reading its code. Both nested types implement Serializable, so a subclass instance
 * can be serialized together with them.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 接口返回的公共部分: 学校接口带 res, 论坛接口带 status.
 */
public class ResultBase implements Serializable {

    private static final long serialVersionUID = 2876151290417785063L;

    private Res res;
    private Status status;

    public Res getRes() {
        return res;
    }

    public void setRes(Res res) {
        this.res = res;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * code 为 1 表示成功, 其它为错误码.
     */
    public static class Res implements Serializable {
        private static final long serialVersionUID = -2373934373367187562L;

        /**
         * A primitive int defaults to 0 when unset, which is not the success value 1, so a missing
         * code reads as failure.
         */
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * success 为 1 表示成功, 否则 error 为错误码.
     */
    public static class Status implements Serializable {
        private static final long serialVersionUID = 4431717542366106286L;

        /**
         * Defaults to 0 like Res.code, so an unset status reads as not successful.
         */
        private int success;
        private int error;
        private String msg;

        public int getSuccess() {
            return success;
        }

        public void setSuccess(int success) {
            this.success = success;
        }

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
