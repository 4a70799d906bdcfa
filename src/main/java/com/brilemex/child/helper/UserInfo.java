/*
 * Reads a member's nickname, gender, birth date and city from a sign-in answer's profile object,
 * and tells whether all four are filled in.
 */
package com.brilemex.child.helper;

import com.brilemex.child.sdk.Util;

import org.json.JSONObject;

/**
 * The member's profile from the "inf" object of the sign-in answer.
 */
public class UserInfo {

    private String nickname;
    private String gender;
    private String birthdate;
    private String city;

    public UserInfo(JSONObject inf) {
        if (inf == null) {
            return;
        }
        // Each missing key stays null through optString's null fallback, rather than becoming an
        // empty string.
        nickname = inf.optString("nickname", null);
        gender = inf.optString("gender", null);
        birthdate = inf.optString("birthdate", null);
        city = inf.optString("city", null);
    }

    /**
     * 资料是否已完善: nickname, gender, birth date and city are all filled in ("0" is an unset
     * gender).
     */
    public boolean isFull() {
        return !Util.isNullOrNil(nickname)
                && !Util.isNullOrNil(gender) && !"0".equals(gender)
                && !Util.isNullOrNil(birthdate)
                && !Util.isNullOrNil(city);
    }
}
