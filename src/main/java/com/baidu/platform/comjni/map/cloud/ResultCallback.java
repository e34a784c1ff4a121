/*
 * Passes the outcome of an HTTP request to its owner. A failure becomes a numeric status code, and
 * a success result is stored on the owner and then either handed over directly or posted as a
 * task.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class ResultCallback extends HttpClient.ProtoResultCallback {

    final a owner;

    ResultCallback(a owner) {
        this.owner = owner;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError error) {
        // A network error reports -3, and every other failure state reports 1.
        if(error == HttpClient.HttpStateError.NETWORK_ERROR) {
            a.access$3400(owner, -3);
        } else {
            a.access$3400(owner, 1);
        }

    }

    @Override
    public void onSuccess(String result) {
        owner.g = result;
        if(owner.a()) {
            owner.f(result);
        } else {
            owner.f.post(new c(this, result));
        }

    }
}
