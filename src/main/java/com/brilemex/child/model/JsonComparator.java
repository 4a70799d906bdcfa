/*
 * Sorts JSONArrays by an integer taken, through Util.getInt, from the dateName field of each
 * array's first object. Larger values come first.
 */
package com.brilemex.child.model;

import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonComparator implements Comparator<JSONArray> {
    private final static String TAG = "childedu.JsonComparator";

    String dateName = "";

    public JsonComparator(String dateName) {
        this.dateName = dateName;
    }

    /**
     * Returns -1 when json1's value is larger, so 20 against 10 gives -1 and 20 sorts ahead. A
     * null json1 always compares equal. If a first object cannot be read, the stack trace is
     * printed and that side's time stays the empty string when passed to Util.getInt.
     */
    public int compare(JSONArray json1, JSONArray json2) {
        int flag = 0;
        if (json1 != null) {
            String json1_time = "";
            String json2_time = "";
            try {
                JSONObject jsonObject1 = json1.getJSONObject(0);
                json1_time = jsonObject1.optString(dateName);
                JSONObject jsonObject2 = json2.getJSONObject(0);
                json2_time = jsonObject2.optString(dateName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG, "dateName：" + dateName + ",json1:" + json1_time + "," + json2_time);
            int datenum1 = Util.getInt(json1_time);
            int datenum2 = Util.getInt(json2_time);
            if (datenum1 > datenum2) {
                flag = -1;
            } else if (datenum1 < datenum2) {
                flag = 1;
            }
        }

        return flag;

    }
}
