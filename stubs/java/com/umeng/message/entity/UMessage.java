// Stand-in for Umeng push's UMessage, written for this project: the fields of a push message the
// code reads. No messages arrive, since the push service is not rebuilt.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public int builder_id;
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public Map<String, String> extra;
}
