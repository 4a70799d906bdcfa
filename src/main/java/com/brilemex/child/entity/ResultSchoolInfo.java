/*
 * Declares a school-info result that adds only a serialVersionUID to ResultBase, plus a nested
 * SchoolInfo type that declares no fields of its own.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 学校信息
 */
public class ResultSchoolInfo extends ResultBase implements Serializable {

    private static final long serialVersionUID = -2541722921810728165L;

    public static class SchoolInfo implements Serializable {

        private static final long serialVersionUID = -1920345589072055746L;
    }
}
