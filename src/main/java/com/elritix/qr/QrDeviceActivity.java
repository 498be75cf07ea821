/*
 * Runs a QR scanner that reads codes either from the live camera preview or from a picture the
 * user picks with Matisse, then routes the decoded text. The camera path runs through the activity
 * lifecycle: onResume calls startPreview, which opens the camera through initCamera right away or
 * after surfaceCreated, and initCamera creates the CaptureActivityHandler that reports results
 * back through handleDecode. The picture path runs decodeFromPath, which decodes the file off the
 * main thread with ZXing's QRCodeReader. Both paths end in handleScanResult, which either returns
 * a typed result Intent or opens QRcodeContentActivity, and then finishes.
 */
package com.elritix.qr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import lib.scan.camera.CameraManager;

import app.executor.ThreadPool;
import app.listeners.ViewClickListener;
import app.log.DebugLog;
import app.log.Logger;
import app.util.StatusBarUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.util.PermissionHelper;
import com.elritix.util.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.decoding.QRBaseActivity;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Acts as the SurfaceHolder callback for its own preview view so that the camera is opened only
 * once a drawing surface exists.
 */
public class QrDeviceActivity extends QRBaseActivity implements SurfaceHolder.Callback {

    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Created by initCamera once the camera driver opens and cleared in onPause; getHandler
     * exposes it, so it is null whenever no camera decoding is running.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface currently exists, so that startPreview knows whether it
     * can open the camera at once or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Reset to null in startPreview together with characterSet, and never assigned anything else
     * here, so the handler is always built with null for both.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;

    private PermissionHelper permissionManager;

    private View backButton;
    private View pickImageButton;

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(final MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Handles the back button and the pick-from-picture button; any other view id is ignored.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(final View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    QrDeviceActivity.this.finish();
                    break;
                case R.id.layout_from_pic:
                    int maxSelectable = 1;
                    // Opens the Matisse picker for a single image, with in-picker camera capture
                    // stored through the FileProvider authority; its result comes back to
                    // onActivityResult under request code 152.
                    Matisse.from(QrDeviceActivity.this)
                            .choose(MimeType.ofImage())
                            .showSingleMediaType(true)
                            .countable(false)
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true,
                                    "com.elritix.fileprovider"))
                            .maxSelectable(maxSelectable)
                            .imageEngine(new GlideEngine())
                            .forResult(152);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_activity_qr);

        // CameraManager must be initialised before initCamera, onPause or startPreview call
        // CameraManager.getInstance().
        CameraManager.init(getApplication());

        viewfinderView = findViewById(R.id.viewfinder_view);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(clickListener);
        pickImageButton = findViewById(R.id.layout_from_pic);
        pickImageButton.setOnClickListener(clickListener);

        // Starts false so that the first onResume registers the surface callback instead of
        // opening the camera on a surface that does not exist yet.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        permissionManager = new PermissionHelper(this);
        // Runtime permission prompts exist only from API 23; the grant result is forwarded to
        // permissionManager in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!permissionManager.hasPermission(Manifest.permission.CAMERA)) {
                permissionManager.requestPermissionsArray(new String[]{
                        Manifest.permission.CAMERA
                });
            }
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarColor(this);
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void handleDecode(final Result result, final Bitmap barcode) {
        // Marks user activity on the inactivity timer for every decode callback; a null result
        // marks it a second time and still plays the beep and vibration below.
        inactivityTimer.onActivity();
        if (result != null) {
            String resultString = result.getText();
            handleScanResult(resultString);
        } else {
            inactivityTimer.onActivity();
        }
        playBeepAndVibrate();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and only request code 152, the image picker, is
        // acted on.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 152:
                    // Only the first picked path is decoded, since the picker allows a single
                    // selection.
                    List<String> pathList = Matisse.obtainPathResult(data);
                    if (pathList != null && pathList.size() > 0) {
                        final String path = pathList.get(0);
                        decodeFromPath(path);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Shuts down the inactivity timer and frees the beep player; mediaPlayer is set to null so
        // that no later call uses a released player.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without camera permission onResume never started the camera, so there is no handler or
        // preview to stop.
        if (!permissionManager.hasPermission(Manifest.permission.CAMERA)) {
            return;
        }
        DebugLog.verbose("CaptureActivity", "onPause...");
        if (handler != null) {
            // Stops the decoding handler before the preview stops; setting it to null makes the
            // next initCamera build a fresh handler.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.getInstance().stopPreview();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results on to the helper that made the request in onCreate.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is started only while permission is held.
        if (!permissionManager.hasPermission(Manifest.permission.CAMERA)) {
            return;
        }
        DebugLog.verbose("CaptureActivity", "onResume...");
        startPreview();
    }

    /**
     * Left empty because the camera is configured once in initCamera, not on size or format
     * changes.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder,
                               final int format,
                               final int width,
                               final int height) {

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The flag guards against opening the camera twice if the surface is reported created
        // again while it still exists.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
        DebugLog.verbose("CaptureActivity", "surfaceCreated...");
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Clearing the flag makes the next startPreview wait for a new surface instead of using
        // the destroyed one.
        hasSurface = false;
        DebugLog.verbose("CaptureActivity", "surfaceDestroyed...");
    }

    private void decodeFromPath(final String path) {
        // An empty path would give no bitmap, so nothing is shown and nothing is decoded.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The modal loading dialog stays up until the background decode posts back below.
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        // Decoding a full image can be slow, so it runs on the shared pool and only the UI work
        // returns to the main thread.
        ThreadPool.getInstance().submitPool(new Runnable() {
            @Override
            public void run() {
                final Result result = decodeBitmap(path);
                // Dismissing the dialog and routing the result touch views, so they must run on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.dismissDialog();
                        if (result != null) {
                            handleScanResult(result.getText());
                        } else {
                            ToastUtil.showToast("未检索到信息");
                        }
                    }
                });
            }
        });
    }

    private void initBeepSound() {
        // Builds the player at most once and only when the beep is wanted; a later startPreview
        // leaves an existing player alone.
        if (playBeep && mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // Reads the beep from a raw resource as an offset and length within the app package
            // file.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(),
                        file.getLength());
                file.close();
                // Plays at one tenth of full volume on each channel.
                mediaPlayer.setVolume(0.1f, 0.1f);
                // Prepared synchronously here, so playBeepAndVibrate can start it at once.
                mediaPlayer.prepare();
            } catch (IOException ioe) {
                // On failure the player is dropped, so playBeepAndVibrate skips the sound and a
                // later startPreview tries again.
                mediaPlayer = null;
            }
        }
    }

    private void initCamera(final SurfaceHolder surfaceHolder) {
        try {
            // Opening the driver can fail with an IOException or a RuntimeException, for example
            // when the camera is unavailable; either way the method returns with no handler, so no
            // live decoding takes place.
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        DebugLog.verbose("CaptureActivity", "initCamera....");
        // Only one handler is kept; an existing one is reused when the camera is opened again.
        if (handler == null) {
            handler = new CaptureActivityHandler(this,
                    decodeFormats,
                    characterSet);
        }
    }

    private void playBeepAndVibrate() {
        // The beep needs both the ringer-mode flag and a prepared player; vibration depends only
        // on its own flag.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200L);
        }
    }

    private void startPreview() {
        // Looks up the preview view on each resume.
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            surfaceView.setVisibility(View.VISIBLE);
            // The surface already exists, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated()
            // to init the camera.
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.requestFocus();
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces are required by older Android versions for camera preview and
            // are ignored by newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        // The beep is wanted by default and is switched off below in silent or vibrate mode.
        playBeep = true;

        // Only play the beep sound in normal ringer mode
        final AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Must run after playBeep is settled, because initBeepSound creates the player only when
        // playBeep is true.
        initBeepSound();
        vibrate = true;
    }

    /**
     * Decodes a QR code from an image file and returns null when the file cannot be decoded as an
     * image or holds no readable QR code.
     */
    protected Result decodeBitmap(final String path) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只读边,不读内容
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Scales by height to about 200 pixels: a 1000-pixel-tall image gives 1000 / 200 = 5. A
        // 150-pixel image gives 0, and a file whose bounds could not be read reports -1, which
        // also truncates to 0; both are raised to 1 below.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
        if (scanBitmap == null) {
            return null;
        }
        // Copies the bitmap's ARGB pixels row by row into one array, which RGBLuminanceSource
        // turns into luminance values.
        int[] pixels = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
        scanBitmap.getPixels(pixels, 0, scanBitmap.getWidth(),
                0,
                0,
                scanBitmap.getWidth(),
                scanBitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(),
                scanBitmap.getHeight(),
                pixels);
        // HybridBinarizer converts luminance into black and white using local thresholds, which
        // copes with uneven lighting in photos.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        Result result = null;
        try {
            // Not finding a code, a checksum failure and a format error are all reduced to a null
            // result.
            result = reader.decode(bitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Routes a decoded string by its prefix; every path except empty input returns or navigates
     * and then finishes the activity.
     */
    private void handleScanResult(final String result) {
        Logger.warn("CaptureActivity", "start to bind address = " + result);

        // Empty content shows a toast and closes the scanner with no result.
        if (TextUtils.isEmpty(result)) {
            ToastUtil.showToast("数据为空!");
            finish();
            return;
        }

        // Each prefix maps to a numeric type, and the text after the prefix becomes the entity
        // extra: "merIndex:42" gives type 8 and entity "42". The length checks match the prefix
        // lengths of 11, 9 and 21 characters, so a bare prefix sets no result, yet the activity
        // still finishes.
        if (result.startsWith("orderType6:")) {
            if (result.length() > 11) {
                final Intent it = new Intent();
                it.putExtra("type", 7);
                it.putExtra("entity", result.substring(11));
                setResult(RESULT_OK, it);
            }
        } else if (result.startsWith("merIndex:")) {
            if (result.length() > 9) {
                final Intent it = new Intent();
                it.putExtra("type", 8);
                it.putExtra("entity", result.substring(9));
                setResult(RESULT_OK, it);
            }
        } else if (result.startsWith("sysAppUserInvitation:")) {
            if (result.length() > 21) {
                final Intent it = new Intent();
                it.putExtra("type", 11);
                it.putExtra("entity", result.substring(21));
                setResult(RESULT_OK, it);
            }
        } else {
            // Any other content is shown in QRcodeContentActivity
            final Bundle bundle = new Bundle();
            bundle.putString("entity", result);
            // Passes the whole unparsed text on under the "entity" key.
            navigateWithBundle(QRcodeContentActivity.class, bundle);
        }
        // Reached for every non-empty result, so one scan closes the scanner.
        finish();
    }

}
