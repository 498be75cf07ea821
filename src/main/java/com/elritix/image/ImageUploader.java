/*
 * Uploads a bitmap as JPEG in a multipart form to a fixed image endpoint, using one shared OkHttp
 * client, and reports the outcome to a Handler. uploadBitmap builds the request and enqueue sends
 * it asynchronously. The response is parsed as JsonInfo<FileResult>: a flag of 1 with data posts
 * message 3 carrying the returned path, and every other outcome posts message 2. These codes are
 * the ones ImageSelector's handler acts on.
 */
package com.elritix.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.config.ApiConfig;
import com.elritix.upload.entity.FileResult;

import app.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageUploader {
    /**
     * Created on first use and reused for every upload after that.
     */
    private static OkHttpClient client;

    private static void enqueue(final Handler replyHandler, Request request) {
        OkHttpClient httpClient = getClient();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any exception here, including a null body, unparsable JSON or a null parse
                    // result, is caught and reported as message 2.
                    String str = response.body().string();
                    DebugLog.debug("HttpManager", "upload resource response : " + str);
                    Gson gson = new Gson();
                    JsonInfo<FileResult> info = gson.fromJson(str, new TypeToken<JsonInfo<FileResult>>() {
                    }.getType());
                    // Success requires flag 1 and non-null data. The path field of the data
                    // becomes the message object.
                    if (info.getFlag() == 1 && info.getData() != null) {
                        FileResult fileResult = info.getData();
                        String bookmark = fileResult.path;
                        if (replyHandler != null) {
                            Message message = Message.obtain();
                            message.obj = bookmark;
                            message.what = 3;
                            replyHandler.sendMessage(message);
                        }
                    } else {
                        if (replyHandler != null) {
                            replyHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (Exception e) {
                    if (replyHandler != null) {
                        replyHandler.sendEmptyMessage(2);
                    }
                }
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                if (replyHandler != null) {
                    replyHandler.sendEmptyMessage(2);
                }
            }
        });

    }

    /**
     * Builds the client on the first call with a 20 s connect timeout and 40 s read and write
     * timeouts.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20L, TimeUnit.SECONDS);
            builder.readTimeout(40L, TimeUnit.SECONDS);
            builder.writeTimeout(40L, TimeUnit.SECONDS);
            client = builder.build();
        }
        return client;
    }

    /**
     * A null bitmap fails at once with message 2. Otherwise the bitmap is compressed to JPEG at
     * quality 100 in memory, and an empty file name is replaced by the current milliseconds plus
     * .jpg.
     */
    public static void uploadBitmap(final Handler handler, Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
            return;
        }
        MultipartBody.Builder build = new MultipartBody.Builder();
        build.setType(MultipartBody.FORM);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bytes = bos.toByteArray();
        //文件名part
        if (TextUtils.isEmpty(filePath)) {
            filePath = System.currentTimeMillis() + ".jpg";
        }
        // The part body has a null media type, so the request carries only the form field "file"
        // and its file name.
        RequestBody fileBody = RequestBody.create(null, bytes);
        build.addFormDataPart("file", filePath, fileBody);
        MultipartBody multipartBody = build.build();
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(ApiConfig.url("http://203.0.113.10:8090/jc_up/img/up.do", "jc_up/img/up.do"));
        reqBuilder.post(multipartBody);
        //执行请求
        enqueue(handler, reqBuilder.build());
    }
}
