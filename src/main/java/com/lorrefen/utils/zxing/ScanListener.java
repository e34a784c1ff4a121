/*
 * Callback for scan outcomes: a decoded ZXing Result with a Bundle, or the failure's exception.
 */
package com.lorrefen.utils.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

public interface ScanListener {
    public void scanResult(Result result, Bundle bundle);

    public void scanError(Exception e);
}
