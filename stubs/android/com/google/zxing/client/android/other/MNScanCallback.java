// Stand-in for MNZXing's MNScanCallback (the scanner library is not served): hears how a scan ended.
package com.google.zxing.client.android.other;

import android.content.Intent;

public interface MNScanCallback {
    /**
     * resultCode is MNScanManager.RESULT_SUCCESS (text in INTENT_KEY_RESULT_SUCCESS),
     * RESULT_FAIL (message in INTENT_KEY_RESULT_ERROR) or RESULT_CANCLE.
     */
    void onActivityResult(int resultCode, Intent data);
}
