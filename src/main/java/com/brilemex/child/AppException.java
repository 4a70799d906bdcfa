/*
 * Wraps a failure as a checked exception that carries an int code and a message to show. The
 * private constructor is reached only through the static factories, and each factory fixes the
 * message for one kind of failure, so getErrorMessage is never null. Failures that are neither
 * HTTP nor server answers get code 0, and run, json and unkonw keep the original exception as the
 * cause.
 */
package com.brilemex.child;

/**
 * The error handed to ICallBack.failure: a code and a message to show.
 */
public class AppException extends Exception {

    private static final long serialVersionUID = 1L;

    private int code;
    private String errorMessage;

    private AppException(int code, String errorMessage, Exception cause) {
        super(errorMessage, cause);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    /**
     * code is the HTTP status, or 0 when no answer came.
     */
    public static AppException http(int code) {
        return new AppException(code, "网络连接失败，请检查网络", null);
    }

    public static AppException run(Exception e) {
        return new AppException(0, "程序运行出错", e);
    }

    public static AppException json(Exception e) {
        return new AppException(0, "数据解析出错", e);
    }

    /**
     * The server's own code and message.
     */
    public static AppException server(int code, String msg) {
        // A null server message falls back to a fixed generic text, while the server's code is
        // kept as given.
        return new AppException(code, msg == null ? "服务器出错" : msg, null);
    }

    public static AppException unkonw() {
        return unkonw(null);
    }

    public static AppException unkonw(Exception e) {
        return new AppException(0, "未知错误", e);
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
