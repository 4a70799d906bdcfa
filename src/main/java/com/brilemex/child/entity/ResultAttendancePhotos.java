/*
 * Response for attendance photos: ResultBase status plus one data object. That object holds the
 * child's avatar and a FamilyAvatar with six numbered avatar slots and a sync flag. Each slot is a
 * separate field, so code that walks all six calls getAvatar1 through getAvatar6 in turn.
 * isNeedSync turns the integer flag into a boolean, and all nested levels are Serializable so the
 * response can be written as a whole.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 考勤照片: 孩子和六个家人的头像
 */
public class ResultAttendancePhotos extends ResultBase implements Serializable {

    private static final long serialVersionUID = 2032765710246836259L;

    private AttendancePhotos data;

    public AttendancePhotos getData() {
        return data;
    }

    public void setData(AttendancePhotos data) {
        this.data = data;
    }

    public static class AttendancePhotos implements Serializable {

        private static final long serialVersionUID = -855411230081974901L;

        private String child_avatar;
        /**
         * Null until set; check it before calling its getters.
         */
        private FamilyAvatar family_avatar;

        public String getChild_avatar() {
            return child_avatar;
        }

        public void setChild_avatar(String child_avatar) {
            this.child_avatar = child_avatar;
        }

        public FamilyAvatar getFamily_avatar() {
            return family_avatar;
        }

        public void setFamily_avatar(FamilyAvatar family_avatar) {
            this.family_avatar = family_avatar;
        }

        /**
         * The six slots are fixed fields, and any slot may be null when not set. Iterate with a
         * null check rather than assuming all six are present.
         */
        public static class FamilyAvatar implements Serializable {

            private static final long serialVersionUID = 4387113724436947391L;

            private String avatar1;
            private String avatar2;
            private String avatar3;
            private String avatar4;
            private String avatar5;
            private String avatar6;
            /**
             * Integer flag as sent; read it through isNeedSync rather than testing for non-zero.
             */
            private int need_sync;

            public String getAvatar1() {
                return avatar1;
            }

            public void setAvatar1(String avatar1) {
                this.avatar1 = avatar1;
            }

            public String getAvatar2() {
                return avatar2;
            }

            public void setAvatar2(String avatar2) {
                this.avatar2 = avatar2;
            }

            public String getAvatar3() {
                return avatar3;
            }

            public void setAvatar3(String avatar3) {
                this.avatar3 = avatar3;
            }

            public String getAvatar4() {
                return avatar4;
            }

            public void setAvatar4(String avatar4) {
                this.avatar4 = avatar4;
            }

            public String getAvatar5() {
                return avatar5;
            }

            public void setAvatar5(String avatar5) {
                this.avatar5 = avatar5;
            }

            public String getAvatar6() {
                return avatar6;
            }

            public void setAvatar6(String avatar6) {
                this.avatar6 = avatar6;
            }

            public int getNeed_sync() {
                return need_sync;
            }

            public void setNeed_sync(int need_sync) {
                this.need_sync = need_sync;
            }

            /**
             * True only for exactly 1: need_sync 1 gives true, while 0, 2 or -1 give false. A
             * non-zero test elsewhere would disagree on values such as 2.
             */
            public boolean isNeedSync() {
                return need_sync == 1;
            }
        }
    }
}
