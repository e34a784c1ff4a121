// Stand-in for WeChat pay (a billing service, not rebuilt): WeChat is not installed unless a test's own call
// says so, and it never pays; a request handed to it is only kept, where a test can read it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** Only a test sets this. */
    public static boolean wxAppInstalled = false;
    /** The last request handed to WeChat. */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean isWXAppInstalled() {
                return wxAppInstalled;
            }

            public boolean isWXAppSupportAPI() {
                return wxAppInstalled;
            }

            public boolean registerApp(String appId) {
                return wxAppInstalled;
            }

            public boolean sendReq(BaseReq req) {
                if (!wxAppInstalled) {
                    return false;
                }
                lastReq = req;
                return true;
            }
        };
    }
}
