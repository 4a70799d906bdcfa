/*
 * Callback contract: prepare before a request, then success or failure, then end.
 */
package com.brilemex.child.api.callback;

import com.brilemex.child.AppException;

import net.tsz.afinal.http.AjaxParams;

public interface ICallBack<T> {
    
    public void prepare(String url, AjaxParams params);

    public void success(T t);

    public void failure(int errorNo, AppException e);

    public void end();
}
