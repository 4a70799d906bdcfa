// Stand-in for the old Umeng social SDK's SocializeException, written for this project: the error
// an authorization listener hears.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
