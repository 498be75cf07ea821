package com.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

import app.res.ViewIds;
import lib.scan.camera.CameraManager;

/**
 * The scan loop of a QRBaseActivity whose camera is open: starts the preview, decodes one preview
 * frame at a time on its own thread, asks for the next frame until one holds a code, then hands
 * the result to handleDecode. Auto focus repeats while scanning. Null formats or charset let zxing
 * try every format and its default charset.
 */
public final class CaptureActivityHandler extends Handler {

    private final QRBaseActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean scanning = true;

    public CaptureActivityHandler(QRBaseActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == ViewIds.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeHandler, ViewIds.decode);
        CameraManager.getInstance().requestAutoFocus(this, ViewIds.auto_focus);
        activity.drawViewfinder();
    }

    /**
     * Runs on the decode thread; the whole frame is searched.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            obtainMessage(ViewIds.decode_succeeded, result).sendToTarget();
        } else {
            sendEmptyMessage(ViewIds.decode_failed);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!scanning) {
            return;
        }
        if (message.what == ViewIds.auto_focus) {
            CameraManager.getInstance().requestAutoFocus(this, ViewIds.auto_focus);
        } else if (message.what == ViewIds.decode_failed) {
            CameraManager.getInstance().requestPreviewFrame(decodeHandler, ViewIds.decode);
        } else if (message.what == ViewIds.decode_succeeded) {
            scanning = false;
            activity.handleDecode((Result) message.obj, null);
        }
    }

    /**
     * Ends the loop and waits for the decode thread to stop; the caller then stops the camera.
     */
    public void quitSynchronously() {
        scanning = false;
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue quitting
        }
        removeMessages(ViewIds.decode_succeeded);
        removeMessages(ViewIds.decode_failed);
    }
}
