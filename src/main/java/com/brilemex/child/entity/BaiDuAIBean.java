/*
 * Pairs a styled SpannableString with a float value, exposed through plain accessors that make no
 * checks.
 */
package com.brilemex.child.entity;

import android.text.SpannableString;

import java.io.Serializable;

public class BaiDuAIBean implements Serializable {

    private static final long serialVersionUID = -2280056154328330282L;

    private SpannableString str;

    /**
     * Defaults to 0.0 until set, so an unset value cannot be told apart from a real zero.
     */
    private float negativePoints;

    public SpannableString getStr() {
        return str;
    }

    public void setStr(SpannableString str) {
        this.str = str;
    }

    public float getNegativePoints() {
        return negativePoints;
    }

    public void setNegativePoints(float negativePoints) {
        this.negativePoints = negativePoints;
    }

}
