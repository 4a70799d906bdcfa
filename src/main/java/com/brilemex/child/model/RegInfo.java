/*
 * Holds a user's token, uid and profile fields. The constructor sets isNull to true and leaves
 * every other field null.
 */
package com.brilemex.child.model;

public class RegInfo {
    public String token;
    public String uid;
    public boolean isNull;
    public String nickname;
    public String avatarUrl;
    public String gender;
    public String username;
    public String birthdate;
    public String city;
    public String teacherMajor;

    public RegInfo() {
        this.isNull = true;
    }
}
