// Stand-in for zxingscanner's scan result listener (com.mylhyl:zxingscanner), not served by Maven Central.
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {

    /** rawResult is null when nothing could be read. */
    void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
