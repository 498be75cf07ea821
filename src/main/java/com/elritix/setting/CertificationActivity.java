/*
 * Runs a two-step identity certification screen: the user picks or photographs the front and the
 * back of an ID card, each image is compressed and uploaded, and the fields the server extracts
 * fill name, paperId and endTime. Work moves between threads: compressAndSend runs on the pool,
 * uploadPapers runs an OkHttp call, and both report back to the main thread only through
 * resultHandler. The message codes are 1 for failure, 2 for compressed bytes ready to upload and 3
 * for an accepted upload with a preview bitmap. The confirm button first checks that both sides
 * have been read and shows a review, then on its second press submits the certification through
 * MineApi.
 */
package com.elritix.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.DialogUtils;
import app.executor.ThreadPool;
import app.listeners.ViewClickListener;
import app.log.DebugLog;

import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.UserStoreManager;
import com.elritix.mine.entity.AuthBean;
import com.elritix.util.DateUtils;
import com.elritix.util.NetworkUtil;
import com.elritix.util.ToastUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CertificationActivity extends BaseActivity {

    /**
     * Static and built lazily on the first upload, so every instance of this activity shares one
     * client and its timeouts.
     */
    private static OkHttpClient httpClient;

    private View backButton;
    private View cameraLayout;
    private ImageView frontImage;
    private ImageView backImage;

    private View nextLayout;
    private TextView nameValue;
    private TextView cardNumberValue;
    private TextView validUntilValue;
    private Button nextButton;

    /**
     * Which card side the current pick is for, 0 for front and 1 for back; it is read later by
     * uploadPapers and by message 3, so it must be set before the picker opens.
     */
    private int cameraIndex;

    private String name;
    private String paperId;
    /**
     * Stays 0 until an upload returns a non-zero end time; the confirm step treats 0 as the back
     * side still missing and -1 as an unlimited validity.
     */
    private long endTime;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates it, which is the
     * main thread, because field initialisers run while the activity is constructed.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message ends the current progress dialog; message 2 then opens a new one for
            // the upload.
            AppHelper.dismissDialog();
            // Messages that arrive while the activity is closing are dropped before any view is
            // touched.
            if (isFinishing()) {
                return;
            }
            String toast = null;
            Bitmap obj;
            byte[] compressImage;
            switch (msg.what) {
                case 1:
                    toast = "识别失败";
                    break;
                case 3:
                    obj = (Bitmap) msg.obj;
                    if (obj == null) {
                        return;
                    }
                    // The preview goes into the slot of the side that was picked.
                    ImageView imageView = cameraIndex == 0? frontImage: backImage;
                    imageView.setImageBitmap(obj);
                    toast = "识别成功";
                    break;
                // Compressed bytes from compressAndSend are uploaded, with no toast at this stage;
                // the case falls through into default, which does nothing.
                case 2:
                    compressImage = (byte[]) msg.obj;
                    if (compressImage != null) {
                        AppHelper.showDialog(CertificationActivity.this, R.string.dialog_saomiao, false);
                        uploadPapers(compressImage);
                    }
                default:
                    break;
            }
            if (toast != null) {
                ToastUtil.showToast(toast);
            }
            return;
        }
    };

    /**
     * Must run after initViews, which assigns these views.
     */
    private void setListeners() {
        backButton.setOnClickListener(clickListener);
        frontImage.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    CertificationActivity.this.finish();
                    break;
                case R.id.iv_camera_0:
                    openImagePicker(0);
                    break;
                case R.id.iv_camera_1:
                    openImagePicker(1);
                    break;
                case R.id.btn_confirm:
                    final String title = nextButton.getText().toString().trim();
                    if (title.equals("下一步")) {
                        // Name and card number come only from a front-side upload, and a non-zero
                        // endTime only from a back-side upload, so each check points to the
                        // missing side.
                        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(paperId)) {
                            ToastUtil.showToast("请上传身份证正面照");
                            return;
                        } else if(endTime == 0) {
                            ToastUtil.showToast("请上传身份证背面照");
                            return;
                        }
                        nextButton.setText("确定提交");
                        cameraLayout.setVisibility(View.GONE);
                        nextLayout.setVisibility(View.VISIBLE);

                        nameValue.setText(name);
                        cardNumberValue.setText(paperId);
                        // An end time of -1 is shown as a permanent validity; any other value is
                        // formatted as a year-month-day date.
                        if(endTime == -1) {
                            validUntilValue.setText("永久");
                        } else {
                            validUntilValue.setText(DateUtils.formatMillis(endTime, "yyyy-MM-dd"));
                        }
                    } else if (title.equals("确定提交")) {
                        // The submission runs only after the user confirms in this dialog.
                        DialogUtils.showMessageDialog(CertificationActivity.this, "确定提交认证？",
                                R.string.dialog_ok, R.string.dialog_cancel, false,
                                new DialogUtils.NegativeCallback() {
                                    @Override
                                    public void onClick() {
                                        submitCertification();
                                    }
                                }, null);
                    }
                    break;
            }
        }
    };

    /**
     * Inflates the layout and looks up every view used later; the first button label starts the
     * flow in its review stage.
     */
    private void initViews() {
        setContentView(R.layout.setting_activity_certification);
        backButton = findViewById(R.id.iv_back);
        TextView title = findViewById(R.id.tv_title);
        title.setText("实名认证");

        cameraLayout = findViewById(R.id.layout_camera);
        frontImage = findViewById(R.id.iv_camera_0);
        backImage = findViewById(R.id.iv_camera_1);

        nextLayout = findViewById(R.id.layout_next);
        nameValue = findViewById(R.id.tv_user_name_value);
        cardNumberValue = findViewById(R.id.tv_card_value);
        validUntilValue = findViewById(R.id.tv_time_value);
        nextButton = findViewById(R.id.btn_confirm);
        nextButton.setText("下一步");
    }

    private void openImagePicker(final int index) {
        // Recorded before the picker opens, because the result callback does not say which side
        // was chosen.
        cameraIndex = index;
        Matisse.from(CertificationActivity.this)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true,
                        "com.elritix.fileprovider"))
                .maxSelectable(1)
                .imageEngine(new GlideEngine())
                .forResult(152);
    }

    @Override
    protected void onCreate(Bundle arg) {
        super.onCreate(arg);
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Drops any queued messages so that none are handled after the activity is gone.
        super.onDestroy();
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
    }

    private void submitCertification() {
        // The dialog blocks input until the API callback dismisses it.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        MineApi.submitPapersInfo(new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object obj) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    final JsonInfo<?> jsonInfo = (JsonInfo<?>) obj;
                    // Success needs both a successful call and code 0; otherwise the server
                    // message or, on failure, the error string is shown.
                    if (code == 0) {
                        ToastUtil.showToast("提交成功");
                        // Marks the user's certification status as 2 locally and returns RESULT_OK
                        // to the caller.
                        UserStoreManager.updateAuthenticationStatus(2);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) obj);
                }
            }
        });
    }

    /**
     * Uploads one side's image as a multipart form with a side-specific field name, then stores
     * the recognised fields and posts a preview or a failure message.
     */
    private void uploadPapers(final byte[] bytes) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        String fileName;
        RequestBody fileBody;
        String fileTag;
        if (cameraIndex == 0) {
            fileName = System.currentTimeMillis() + ".jpg";
            // Created with no media type, so the part carries no Content-Type header.
            fileBody = RequestBody.create(null, bytes);
            fileTag = "papersFrontImg";
        } else {
            fileName = System.currentTimeMillis() + ".jpg";
            fileBody = RequestBody.create(null, bytes);
            fileTag = "papersBehindImg";
        }
        // The part name tells the server which card side the image is; the file name is the
        // current time in milliseconds plus ".jpg".
        builder.addFormDataPart(fileTag, fileName, fileBody);
        RequestBody requestBody = builder.build();

        final String token = UserStoreManager.getToken();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(com.elritix.config.ApiConfig.url("https://server.example/api/authentication/submitPapers", "authentication/submitPapers"));
        // A missing token is sent as an empty Authorization header instead of leaving the header
        // out.
        requestBuilder.addHeader("Authorization", token != null? token: "");
        requestBuilder.post(requestBody);
        okhttp3.Request request = requestBuilder.build();

        // Timeouts are 20 seconds to connect and 40 seconds for reading and writing.
        if (httpClient == null) {
            final OkHttpClient.Builder builder1 = new OkHttpClient.Builder();
            builder1.connectTimeout(20L, TimeUnit.SECONDS);
            builder1.readTimeout(40L, TimeUnit.SECONDS);
            builder1.writeTimeout(40L, TimeUnit.SECONDS);
            httpClient = builder1.build();
        }

        // OkHttp runs the callbacks on its own thread, so they write the shared fields directly
        // and reach the UI only through resultHandler.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    // Any failure in reading or parsing the body, or a null body, is caught below
                    // and reported as message 1.
                    final String string = response.body().string();
                    DebugLog.debug("HttpManager",
                            "upload resource response : " + string);
                    final Gson gson = new Gson();
                    final JsonInfo<AuthBean> jsonInfo = gson.fromJson(string,
                            new TypeToken<JsonInfo<AuthBean>>() {}.getType());
                    // Only flag 0 with a data object counts as recognised; anything else reports
                    // failure.
                    if (jsonInfo.getFlag() == 0 && jsonInfo.getData() != null) {
                        AuthBean authBean = jsonInfo.getData();
                        // Only non-empty values overwrite, so a back-side upload keeps the name
                        // and card number set by the front side, and the reverse.
                        if(!TextUtils.isEmpty(authBean.name)) {
                            name = authBean.name;
                        }
                        if(!TextUtils.isEmpty(authBean.paperId)) {
                            paperId = authBean.paperId;
                        }
                        if(authBean.endTime != 0) {
                            endTime = authBean.endTime;
                        }
                        if (resultHandler != null) {
                            // Decodes the uploaded bytes again to show what was sent.
                            Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 3;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        if (resultHandler != null) {
                            resultHandler.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e) {
                    if (resultHandler != null) {
                        resultHandler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onFailure(final Call call, final IOException e) {
                if (resultHandler != null) {
                    resultHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Runs on a pool thread; it shrinks the picked image, compresses it to JPEG under a size cap
     * and hands the bytes to resultHandler as message 2.
     */
    private void compressAndSend(final Uri sourceUri) {
        Bitmap bitmap = decodeSampledBitmap(sourceUri);
        if (bitmap == null) {
            if (resultHandler != null) {
                resultHandler.sendEmptyMessage(1);
            }
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        int quality = 100;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        bitmap.compress(format, quality, out);

        // Limit in KB
        int maxAllowedSize = 1536;
        // Quality drops 100, 90, …, 10, 0 while the output is over 1536 KB by integer kilobytes;
        // at quality 0 the condition quality > 5 fails, so 0 is the lowest quality tried.
        while (out.toByteArray().length / 1024 > maxAllowedSize && quality > 5) {
            out.reset();
            format = Bitmap.CompressFormat.JPEG;
            quality = quality - 10;
            if (quality < 0) {
                quality = 5;
            }
            bitmap.compress(format, quality, out);
        }
        final byte[] bytes = out.toByteArray();
        // The bytes are handed to the main thread, which uploads them after showing a new dialog.
        if (resultHandler != null) {
            Message msg = Message.obtain();
            msg.obj = bytes;
            msg.what = 2;
            resultHandler.sendMessage(msg);
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Decodes the image at a reduced size, aiming at about 480 pixels on the long side for
     * landscape and about 800 for portrait, and returns null on any failure.
     */
    private Bitmap decodeSampledBitmap(final Uri sourceUri) {
        try {
            int targetWidth = 480;
            int targetHeight = 800;
            int scale = 1;
            InputStream stream = getContentResolver().openInputStream(sourceUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            // A bounds-only decode that cannot read the image leaves the dimensions at -1.
            if (width == -1 || height == -1) {
                return null;
            }
            // A 1920 by 1080 image gives 1920 / 480 = 4, and a 3000 by 4000 one gives 4000 / 800 =
            // 5; a square image matches neither branch and keeps scale 1.
            if (width > height && width > targetWidth) {
                scale = (int) ((float) width / targetWidth);
            } else if (width < height && height > targetHeight) {
                scale = (int) ((float) height / targetHeight);
            }
            if (scale <= 0) {
                scale = 1;
            }
            // Fresh options clear inJustDecodeBounds, and the stream is reopened because the first
            // decode consumed it.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            stream = getContentResolver().openInputStream(sourceUri);
            Bitmap bmp = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 152:
                    // Matisse returns content Uris here, which decodeSampledBitmap opens through
                    // the content resolver.
                    List<Uri> uriList = Matisse.obtainResult(data);
                    if (uriList != null && uriList.size() > 0) {
                        final Uri uri = uriList.get(0);
                        // The network is checked before compressing, because the compressed image
                        // is uploaded straight away.
                        if (!NetworkUtil.isNetworkAvailable(this)) {
                            ToastUtil.showResToast(R.string.network_is_not_work);
                            return;
                        }

                        if (uri != null) {
                            AppHelper.showDialog(this, R.string.dialog_compressing, false);
                            // Decoding and compressing run off the main thread; the dialog shown
                            // here is dismissed by the first message handled by resultHandler.
                            ThreadPool.getInstance().submitPool(new Runnable() {
                                @Override
                                public void run() {
                                    compressAndSend(uri);
                                }
                            });
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
