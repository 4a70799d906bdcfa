/*
 * Daily sync response: it inherits the ResultBase result blocks and declares the nested SyncData
 * and VipInfo types. VipInfo holds integer VIP and renewal flags, an end time and a link. isVip
 * and isShowRenewal turn the flags into booleans by testing for exactly 1.
 */
package com.brilemex.child.entity;

import java.io.Serializable;

/**
 * 每日同步的数据
 */
public class ResultDailySync extends ResultBase implements Serializable {

    private static final long serialVersionUID = -696276624413500558L;

    public static class SyncData implements Serializable {

        private static final long serialVersionUID = 3740958009003915717L;

        public static class VipInfo implements Serializable {

            private static final long serialVersionUID = 2970926335925316997L;

            private int is_vip;
            private int show_renewal;
            /**
             * A long, so values beyond 2147483647 fit.
             */
            private long vip_end_time;
            private String link;

            public int getIs_vip() {
                return is_vip;
            }

            public void setIs_vip(int is_vip) {
                this.is_vip = is_vip;
            }

            public int getShow_renewal() {
                return show_renewal;
            }

            public void setShow_renewal(int show_renewal) {
                this.show_renewal = show_renewal;
            }

            public long getVip_end_time() {
                return vip_end_time;
            }

            public void setVip_end_time(long vip_end_time) {
                this.vip_end_time = vip_end_time;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            /**
             * Exact match: is_vip 1 gives true, while 0, the default when unset, and any other
             * value give false.
             */
            public boolean isVip() {
                return is_vip == 1;
            }

            public boolean isShowRenewal() {
                return show_renewal == 1;
            }
        }
    }
}
