/*
 * Paged daily-reading response: ResultBase status, a page number, a continuation flag and a data
 * block holding two lists of messages, the latest and the history. Each message carries an id,
 * text, image and jump links, a purchase string, a read count, a send time and an optional list of
 * extra entries. Each extra entry has its own title, image and link. page and is_continue are
 * plain ints with no helper to read them as booleans, unlike isNeedSync in the attendance photos.
 * All levels implement Serializable, so the whole response can be written with Java serialization.
 */
package com.brilemex.child.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 每日阅读的文章, 分页
 */
public class ResultDailyMsg extends ResultBase implements Serializable {

    private static final long serialVersionUID = 2324404347008435366L;

    private DailyContentMsg data;
    /**
     * Primitive ints default to 0 when absent, so a missing page reads as 0 and a missing flag as
     * 0.
     */
    private int page;
    /**
     * Kept as a raw int; compare it to a value explicitly, since no boolean helper wraps it here.
     */
    private int is_continue;

    public DailyContentMsg getData() {
        return data;
    }

    public void setData(DailyContentMsg data) {
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getIs_continue() {
        return is_continue;
    }

    public void setIs_continue(int is_continue) {
        this.is_continue = is_continue;
    }

    public static class DailyContentMsg implements Serializable {

        private static final long serialVersionUID = -2608980968682947010L;

        /**
         * Either list may be null when not set; combine them only after null checks, e.g. 3 latest
         * plus 10 history gives 13 rows.
         */
        private List<ClassContentMsg> last_msg_list;
        private List<ClassContentMsg> history_msg_list;

        public List<ClassContentMsg> getLast_msg_list() {
            return last_msg_list;
        }

        public void setLast_msg_list(List<ClassContentMsg> last_msg_list) {
            this.last_msg_list = last_msg_list;
        }

        public List<ClassContentMsg> getHistory_msg_list() {
            return history_msg_list;
        }

        public void setHistory_msg_list(List<ClassContentMsg> history_msg_list) {
            this.history_msg_list = history_msg_list;
        }

        public static class ClassContentMsg implements Serializable {

            private static final long serialVersionUID = -598021691543327625L;

            /**
             * An int here but a String in ResultDrawVideoDetails, so matching ids across the two
             * needs Integer.parseInt or String.valueOf.
             */
            private int msg_id;
            private String title;
            private String content;
            private String image_url;
            private String jump_url;
            private String purchase;
            /**
             * An int count; adding one to 2147483647 wraps to -2147483648, so widen to long before
             * summing large totals.
             */
            private int read_num;
            /**
             * A long, so values past Integer.MAX_VALUE (2147483647) fit without overflow.
             */
            private long send_time;
            /**
             * Null when no extra entries are set; iterate only after a null check.
             */
            private List<ExtData> ext_data;

            public int getMsg_id() {
                return msg_id;
            }

            public void setMsg_id(int msg_id) {
                this.msg_id = msg_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }

            public String getJump_url() {
                return jump_url;
            }

            public void setJump_url(String jump_url) {
                this.jump_url = jump_url;
            }

            public String getPurchase() {
                return purchase;
            }

            public void setPurchase(String purchase) {
                this.purchase = purchase;
            }

            public int getRead_num() {
                return read_num;
            }

            public void setRead_num(int read_num) {
                this.read_num = read_num;
            }

            public long getSend_time() {
                return send_time;
            }

            public void setSend_time(long send_time) {
                this.send_time = send_time;
            }

            public List<ExtData> getExt_data() {
                return ext_data;
            }

            public void setExt_data(List<ExtData> ext_data) {
                this.ext_data = ext_data;
            }

            /**
             * Serializable like its parents, since writing a ClassContentMsg also writes each
             * ExtData in its list.
             */
            public static class ExtData implements Serializable {

                private static final long serialVersionUID = -4417760815574989358L;

                private String title;
                private String image;
                private String jump_url;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getImage() {
                    return image;
                }

                public void setImage(String image) {
                    this.image = image;
                }

                public String getJump_url() {
                    return jump_url;
                }

                public void setJump_url(String jump_url) {
                    this.jump_url = jump_url;
                }
            }
        }
    }
}
