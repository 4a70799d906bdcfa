/*
 * Records which DataResponseCallBack method a business call reached, and the JSON or message it
 * passed, so tests can assert on the path taken. Callbacks are delivered on the main looper, so
 * await idles it until a path is set. inf() and signIn build on await for the common successful
 * case.
 */
package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a business call answered: which callback ran (success, api, server, network), with its
 * JSON or message. await() runs the main looper until the answer is in.
 */
class Answer extends DataResponseCallBack {

    /**
     * Null until a callback runs; await polls it.
     */
    String path;
    JSONObject json;
    String msg;

    @Override
    public void onSuccess(JSONObject json) {
        this.json = json;
        path = "success";
    }

    @Override
    public void onNetworkError(Context context) {
        path = "network";
    }

    @Override
    public void onServerError(Context context, JSONObject json) {
        this.json = json;
        path = "server";
    }

    @Override
    public void onApiFailure(Context context) {
        path = "api";
    }

    @Override
    public void onApiFailure(Context context, String msg) {
        this.msg = msg;
        path = "api";
    }

    Answer await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Idles the main looper every 20 ms for at most 20 seconds, then fails with "no answer" if
        // no callback ran.
        while (path == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no answer", path);
        return this;
    }

    /**
     * The answer's inf, after checking the call succeeded.
     */
    JSONObject inf() throws InterruptedException {
        await();
        assertEquals("success", path);
        // optJSONObject yields null when the answer has no inf object.
        return json.optJSONObject("inf");
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Signs in through the forum API and keeps the account, as the sign-in screen does.
     */
    static void signIn(Activity activity, String account, String password) throws InterruptedException {
        Answer answer = new Answer();
        // Signs in through RegBusiness.doLogin, and inf() fails the test unless the login
        // succeeded.
        new RegBusiness(activity).doLogin(account, password, answer);
        answer.inf();
        // The whole answer is stored as the account, which later calls read for their credentials.
        Utilities.saveAccountInfo(activity, answer.json);
    }
}
