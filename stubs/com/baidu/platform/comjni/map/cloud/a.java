// Stand-in for the Baidu map SDK's cloud search owner (no map here): keeps the answer, or the error code,
// that ResultCallback hands it, on the main thread.
package com.baidu.platform.comjni.map.cloud;

import android.os.Handler;
import android.os.Looper;

class a {
    String g;
    String result;
    int error;
    final Handler f = new Handler(Looper.getMainLooper());

    static void access$3400(a owner, int error) {
        owner.error = error;
    }

    boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    void f(String result) {
        this.result = result;
    }
}
