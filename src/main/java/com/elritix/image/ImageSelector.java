/*
 * Keeps a list of chosen images, lets the user pick more through Matisse, and uploads them one by
 * one when submitted, storing each returned URL in its ImgBean. submit starts uploadNext at index
 * 0. Each step runs on a pool thread and either reuses an existing uploadUrl or decodes the image
 * and hands it to ImageUploader. The reply reaches the handler as message 3 (a URL, which is
 * stored before message 1 advances the step) or message 2 (failure, which stops the run). When
 * index reaches the end, onUploadFinished is called. Picking, removing and clearing reset index to
 * 0, and callers must forward activity results for request code 152.
 */
package com.elritix.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.util.FileUtil;
import com.elritix.util.NetworkUtil;
import com.elritix.util.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import app.executor.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择与上传
 */
public class ImageSelector {
    /**
     * Chosen images in order. During an upload, index points into this list, and callbacks receive
     * this same list object.
     */
    private ArrayList<ImgBean> items = new ArrayList<>();
    /**
     * Total number of images the multi-picker allows; pickImages subtracts the current count from
     * it.
     */
    private int maxCount = 8;
    private SelectCallback callback;
    private Activity activity;
    private int index;

    /**
     * Bound to the looper of the constructing thread; while the activity is finishing, messages
     * only dismiss the dialog.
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
                case 1:
                    index++;
                    uploadNext();
                    break;
                case 2:
                    AppHelper.dismissDialog();
                    ToastUtil.showToast("图片上传失败");
                    break;
                // Message 3 carries the uploaded URL for items[index]. The URL is stored on that
                // item before the step advances, so getUploadUrls can see it later.
                case 3:
                    String url = (String) msg.obj;
                    ImgBean imgBean = items.get(index);
                    imgBean.uploadUrl = url;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessage(1);
                    }
                    break;
            }
        }
    };

    public ImageSelector(Activity activity) {
        this.activity = activity;
    }

    public ImageSelector(Activity activity, int count) {
        this.activity = activity;
        this.maxCount = count;
    }

    /**
     * Linear scan comparing URI strings, used to skip duplicates when new picks are added.
     */
    private boolean containsUri(String str) {
        for (int i = 0; i < items.size(); i++) {
            if (str.equals(items.get(i).uriString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends non-null, not-yet-present URIs as items of type 1. A null list still notifies the
     * callback with the unchanged items.
     */
    private void onMultiImagesPicked(List<Uri> list) {
        index = 0;
        if (list == null) {
            if (callback != null) {
                callback.onItemsChanged(items);
            }
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Uri uri = list.get(i);
            if (uri != null && !containsUri(uri.toString())) {
                ImgBean imgBean = new ImgBean();
                imgBean.filetype = 1;
                imgBean.uriString = uri.toString();
                items.add(imgBean);
            }
        }
        if (callback != null) {
            callback.onItemsChanged(items);
        }
    }

    /**
     * Replaces the whole list with the first picked URI. A null or empty result leaves both the
     * items and the callback untouched.
     */
    private void onSingleImagePicked(List<Uri> list) {
        if (null != list && list.size() > 0) {
            index = 0;
            Uri uri = list.get(0);
            ImgBean imgBean = new ImgBean();
            imgBean.filetype = 1;
            imgBean.uriString = uri.toString();
            items.clear();
            items.add(imgBean);
            if (callback != null) {
                callback.onItemsChanged(items);
            }
        }
    }

    /**
     * Reads items[index] on a pool thread. An item that already has an uploadUrl short-circuits by
     * posting message 3 with that URL, so submitting again after a partial failure uploads only
     * the remaining items. Otherwise it resolves a file name and decodes the full bitmap from the
     * URI, then passes both to ImageUploader. A decoding error posts message 2.
     */
    private void uploadNext() {
        if (index < items.size()) {
            ThreadPool.getInstance().submitPool(new Runnable() {
                @Override
                public void run() {
                    ImgBean imgBean = items.get(index);
                    if (!TextUtils.isEmpty(imgBean.uploadUrl)) {
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.obj = imgBean.uploadUrl;
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                        return;
                    }
                    Bitmap thumbnail = null;
                    String filePath = null;
                    try {
                        Uri uri = Uri.parse(imgBean.uriString);
                        // Only the resolved file's name is kept, for use as the upload file name.
                        // If no path resolves, ImageUploader substitutes a timestamp name.
                        String path = FileUtil.getFilePath(activity, uri);
                        if (!TextUtils.isEmpty(path)) {
                            File f1 = new File(path);
                            filePath = f1.getName();
                        }
                        thumbnail = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                        return;
                    }
                    ImageUploader.uploadBitmap(handler, thumbnail, filePath);
                }
            });
        } else {
            if (callback != null) {
                callback.onUploadFinished();
            }
        }
    }

    public void clear() {
        index = 0;
        items.clear();
    }

    /**
     * Joins every item's uploadUrl with commas in list order, so the URLs a, b and c become
     * "a,b,c". An empty list yields an empty string.
     */
    public String getUploadUrls() {
        int size = items.size();
        String result = "";
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ImgBean imgBean = items.get(i);
                result += imgBean.uploadUrl;
                if (i != size - 1) {
                    result += ",";
                }
            }
        }
        return result;
    }

    /**
     * Returns the field itself rather than a copy, so changes made by the caller affect later
     * uploads.
     */
    public ArrayList<ImgBean> getItems() {
        return items;
    }

    /**
     * Opens the Matisse picker with camera capture through the app's file provider, limited to the
     * remaining slots. For example, with maxCount 8 and 3 items, up to 5 more can be picked.
     */
    public void pickImages() {
        int size = items.size();
        //选择本地图片
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.elritix.fileprovider"))
                .maxSelectable(maxCount - size)
                .imageEngine(new GlideEngine())
                .forResult(152);
    }

    /**
     * Uses the same request code 152 as pickImages, so the caller decides which result method
     * receives the result. onSingleActivityResult replaces the list.
     */
    public void pickSingleImage() {
        //选择本地图片
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.elritix.fileprovider"))
                .maxSelectable(1)
                .imageEngine(new GlideEngine())
                .forResult(152);
    }

    /**
     * resultCode is not checked. Any result with request code 152 is parsed, and other request
     * codes are ignored.
     */
    public void onMultiActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 152:
                onMultiImagesPicked(Matisse.obtainResult(data));
                break;
        }
    }

    public void onSingleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 152:
                onSingleImagePicked(Matisse.obtainResult(data));
                break;
        }
    }

    /**
     * Removes only the messages already queued. Pool threads or network replies still in progress
     * can post new ones afterwards.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * ArrayList.remove throws for an out-of-range pos; index is reset before the removal.
     */
    public void removeItem(int pos) {
        index = 0;
        items.remove(pos);
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Copies the references rather than the beans, so URLs written during an upload are visible
     * through the caller's objects.
     */
    public void setItems(ArrayList<ImgBean> items) {
        clear();
        this.items.addAll(items);
    }

    /**
     * Without a network it only shows a toast. Neither this method nor uploadNext dismisses the
     * submitting dialog before calling onUploadFinished, so the dialog is still showing when that
     * callback runs, including for an empty list.
     */
    public void submit() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showResToast(R.string.network_is_not_work);
            return;
        }
        AppHelper.showDialog(activity, R.string.dialog_submiting, false);
        if (items.size() == 0) {
            if (callback != null) {
                callback.onUploadFinished();
            }
            return;
        }
        index = 0;
        uploadNext();
    }

    /**
     * onItemsChanged receives the live items list after a pick. onUploadFinished runs after the
     * last item has been handled, or at once for an empty list.
     */
    public interface SelectCallback {
        void onItemsChanged(ArrayList<ImgBean> list);

        void onUploadFinished();
    }
}
