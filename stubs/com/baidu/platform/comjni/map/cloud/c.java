// Stand-in for the Baidu map SDK's runnable that hands an answer to its owner on the main thread.
package com.baidu.platform.comjni.map.cloud;

class c implements Runnable {
    private final ResultCallback callback;
    private final String result;

    c(ResultCallback callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    public void run() {
        callback.owner.f(result);
    }
}
