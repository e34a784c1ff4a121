// Stand-in for Alipay's PayTask (a billing service, not rebuilt): every payment ends unpaid (6001) unless a
// test's own call sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Only a test sets this. */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};result={};memo={" + ("6001".equals(resultStatus) ? "支付未完成" : "") + "}";
    }
}
