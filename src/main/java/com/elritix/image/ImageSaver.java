/*
 * Downloads a list of image paths one at a time with Glide and saves each bitmap as a PNG to the
 * device's pictures storage, then reports the resulting URIs. saveImages resets the state and
 * starts saveNext. Each loaded bitmap is written on a pool thread, and the writer then posts
 * message 1 (saved) or 2 (failed) to the handler. On message 1 the handler advances index and
 * calls saveNext again. When index passes the end of the list, the dialog is dismissed and the
 * callback receives savedUris. The paths, index and savedUris fields are shared across a run, so
 * calling saveImages again during a run resets them partway through.
 */
package com.elritix.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.util.NetworkUtil;
import com.elritix.util.ToastUtil;

import app.executor.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSaver {
    private Activity activity;
    private ArrayList<String> paths = new ArrayList<>(); //图片的地址列表
    private int index;
    private ArrayList<Uri> savedUris = new ArrayList<>(); //图片保存后的地址
    private SaveCallback callback;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, so messages
     * posted from the pool thread are handled there. If the activity is finishing, the handler
     * only dismisses the dialog, which ends the run.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.isFinishing()) {
                AppHelper.dismissDialog();
                return;
            }
            switch (msg.what) {
                // Message 1 means the current image was written. Advancing index here keeps every
                // index change on the handler's thread.
                case 1:
                    index++;
                    saveNext();
                    break;
                // Message 2 ends the run without calling the callback, so images saved before the
                // failure are not reported.
                case 2:
                    AppHelper.dismissDialog();
                    ToastUtil.showToast("图片保存失败");
                    break;
            }
        }
    };

    public ImageSaver(Activity activity) {
        this.activity = activity;
    }


    /**
     * Loads paths[index] through Glide as a Bitmap and hands it to saveBitmap on a pool thread.
     * The write then posts the message that drives the next step. For example, with 3 paths,
     * indexes 0, 1 and 2 each load an image, and at index 3 the else branch finishes the run.
     */
    private void saveNext() {
        if (index < paths.size()) {
            String path = paths.get(index);
            RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap();
            requestBuilder.load(AppHelper.getAbsoluteUrl(path));
            requestBuilder.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    // Compressing to PNG and writing to storage happen off the Glide callback
                    // thread.
                    ThreadPool.getInstance().submitPool(new Runnable() {
                        @Override
                        public void run() {
                            saveBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                // A failed load stops the run here. No message is sent, so index does not advance
                // and the callback is never called.
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    AppHelper.dismissDialog();
                    ToastUtil.showToast("图片保存失败");
                }
            });
        } else {
            // All paths are done, so this clears queued messages, dismisses the dialog and hands
            // over savedUris. With an empty list this happens on the first call.
            handler.removeCallbacksAndMessages(null);
            AppHelper.dismissDialog();
            if (callback != null) {
                callback.onImagesSaved(savedUris);
            }
        }
    }

    /**
     * Android 10 (Q) and later insert the image through MediaStore; older versions write directly
     * into the public Pictures directory.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToGallery(bitmap);
        } else {
            saveToFile(bitmap);
        }
    }

    /**
     * Creates a MediaStore entry under Pictures/images, named after the current time in
     * milliseconds, and writes PNG bytes to it. Success records the URI, posts message 1 and
     * returns early. A null insert URI or an IOException falls through to message 2. The stream is
     * closed in finally on both paths. Because PNG is lossless, the quality value of 100 has no
     * effect.
     */
    public void saveToGallery(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DESCRIPTION, "This is an image");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/images");
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = activity.getContentResolver();
        Uri insertUri = resolver.insert(external, values);
        if (insertUri != null) {
            OutputStream os = null;
            try {
                os = resolver.openOutputStream(insertUri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                savedUris.add(insertUri);
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Message message = Message.obtain();
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * Writes the bitmap as <millis>.png in the public Pictures directory, records a URI and posts
     * message 1; any exception posts message 2 instead. On Android N and later, the URI comes from
     * a MediaStore insert whose DATA column holds the absolute path, and ContentResolver.insert
     * may return null. Before N, the URI is a file URI.
     */
    public void saveToFile(Bitmap bitmap) {
        try {
            File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!pictureFolder.exists()) {
                pictureFolder.mkdirs();
            }
            File dir = new File(pictureFolder, System.currentTimeMillis() + ".png");
            if (!dir.exists()) {
                dir.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(dir);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            Uri insertUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, dir.getAbsolutePath());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, dir.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                insertUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                insertUri = Uri.fromFile(dir);
            }
            savedUris.add(insertUri);
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
            // The media scan is requested after message 1 is sent, so the next image may start
            // loading before the scan completes.
            MediaScannerConnection.scanFile(activity, new String[]{dir.toString()}, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * Entry point for a run. Without a network it only shows a toast. Otherwise it copies the
     * paths, clears earlier results, shows the saving dialog and starts at index 0.
     */
    public void saveImages(List<String> paths) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showResToast(R.string.network_is_not_work);
            return;
        }
        this.paths.clear();
        this.paths.addAll(paths);
        savedUris.clear();
        AppHelper.showDialog(activity, R.string.dialog_saving, false);
        index = 0;
        saveNext();
    }

    /**
     * With no callback set when the run ends, the saved URIs are simply not reported.
     */
    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the URIs of the images saved in the run, in the same order as the paths.
     */
    public interface SaveCallback {
        void onImagesSaved(ArrayList<Uri> uris);
    }
}
