// Stand-in for the Baidu map SDK's HttpClient (no map here): the callback types ResultCallback builds on.
package com.baidu.mapapi.http;

public class HttpClient {
    public enum HttpStateError {
        NO_ERROR, NETWORK_ERROR, INNER_ERROR
    }

    public static abstract class ProtoResultCallback {
        public abstract void onFailed(HttpStateError error);

        public abstract void onSuccess(String result);
    }
}
