// Stand-in for Umeng's UmengRegistrar: the registration id that PushAgent.enable() made ("" before it).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
