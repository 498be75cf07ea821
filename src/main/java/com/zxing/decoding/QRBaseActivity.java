/*
 * Supplies empty default decode hooks for a barcode-scanning activity: getHandler and
 * getViewfinderView return null, and handleDecode and drawViewfinder do nothing unless overridden.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import com.dbysmg.base.view.BaseActivity;
import com.google.zxing.Result;
import com.zxing.view.ViewfinderView;

public class QRBaseActivity extends BaseActivity {

    public void handleDecode(Result rawResult, Bitmap barcode) {

    }

    public Handler getHandler() {
        return null;
    }

    public void drawViewfinder() {

    }

    public ViewfinderView getViewfinderView() {
        return null;
    }

}
