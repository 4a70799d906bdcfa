/*
 * A JSONObject with an extra public svc string, null until assigned.
 */
package com.brilemex.child.model;

import org.json.JSONObject;

public class CommonJson extends JSONObject {

    public String svc = null;

}
