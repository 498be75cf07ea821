/*
 * Downloads an APK from the URL passed in the "entity" extra into the app's external Downloads
 * folder, then hands it to the system package installer. onCreate prepares the target file and
 * views, then starts DownloadTask on a new thread. downloadFile streams the response to disk and
 * updates the shared totalSize and downloadedSize fields. The worker thread never touches views
 * itself: it posts what-codes 0 to 3 to handler, which resets, advances or completes the progress
 * display, or reports failure, on the main thread. On Android 8.0 and later, installing first
 * checks the install-unknown-apps permission and asks for it when it is missing.
 */
package com.elritix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk
 */
public class DownLoadDialogActivity extends BaseActivity {
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Content length reported by the server, written by the download thread. It is -1 when the
     * server sends no length, and then the percentage stays at 0.
     */
    private int totalSize = 0;
    /**
     * Bytes written so far. The download thread increases it and handler reads it to compute the
     * percentage.
     */
    private int downloadedSize = 0;
    // 要下载后的文件名
    private File apkFile;
    private String downloadUrl;

    /**
     * Becomes visible once the download completes. Its visibility also decides whether back may
     * close the screen.
     */
    private View installButton;

    /**
     * Created on the main thread along with the activity, so handleMessage runs on the UI thread
     * even for messages sent from the download thread. Codes: 0 start, 1 progress, 2 finished, 3
     * failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressText.setText("下载中... (0%)");
                    progressBar.setProgress(0);
                    break;

                case 1:
                    // Multiplying by 100L keeps the product in long, so files above about 21 MB do
                    // not overflow int. For example, 1,500,000 of 3,000,000 bytes gives
                    // 150,000,000 / 3,000,000 = 50%.
                    int progress = totalSize > 0 ? (int) (downloadedSize * 100L / totalSize) : 0;
                    progressText.setText("下载中... (" + progress + "%)");
                    progressBar.setProgress(progress);
                    break;

                case 2:
                    // The button lets the user start the install again when the permission request
                    // below does not lead straight to installApk.
                    installButton.setVisibility(View.VISIBLE);
                    progressText.setText("下载中... (100%)");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                        if (!hasInstallPermission) {
                            // Request code 20 is matched in onRequestPermissionsResult, which
                            // installs on grant and otherwise opens the unknown-sources settings
                            // page.
                            ActivityCompat.requestPermissions(DownLoadDialogActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 20);
                        } else {
                            installApk();
                        }
                    } else {
                        installApk();
                    }
                    break;

                // Failure reported by DownloadTask: the user sees a toast and the dialog closes.
                case 3:
                    ToastUtil.showToast("下载失败");
                    finish();
                    break;
            }
        }
    };

    /**
     * Builds an ACTION_VIEW intent for the downloaded APK and closes this screen after starting
     * it.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(this, "com.elritix.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }


    @Override
    public int getStatusBarMode() {
        return 2;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while downloading and only closes the screen after the download has
        // finished.
        if (installButton.getVisibility() == View.VISIBLE) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            downloadUrl = intent.getStringExtra("entity");
        }
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.dialog_activity_download);

        // App-specific external directory. apkFile always has the same name, so each download
        // replaces the previous one.
        File apkDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        apkFile = new File(apkDir, "com.elritix.apk");

        // Touches outside the dialog-styled window do not dismiss it.
        setFinishOnTouchOutside(false);

        progressText = (TextView) findViewById(R.id.tv_content_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_content_progress);

        installButton = findViewById(R.id.tv_install);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (!hasInstallPermission) {
                        ActivityCompat.requestPermissions(DownLoadDialogActivity.this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 20);
                    } else {
                        installApk();
                    }
                } else {
                    installApk();
                }
            }
        });
        // Started last, so the views and apkFile that the task and handler use are already set.
        new Thread(new DownloadTask()).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued progress messages so handleMessage does not update views of a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk();
            } else {
                // On denial, opens the system page where the user can allow this package to
                // install unknown apps.
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Runs the download off the main thread and reports the outcome with a single Message.
     */
    class DownloadTask implements Runnable {
        /**
         * Obtained when the task is built on the main thread. A message can be sent only once, so
         * run sends it either as code 2 or as code 3, never both.
         */
        Message message = handler.obtainMessage();


        @Override
        public void run() {
            message.what = 2;
            try {
                // Starts from an empty file instead of writing over a leftover one.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                apkFile.createNewFile();
                long fileSize = downloadFile(downloadUrl, apkFile);
                // downloadFile returns the reported content length, so an unknown length (-1)
                // still counts as finished, while a length of 0 sends nothing.
                if (fileSize != 0) {
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 3;
                handler.sendMessage(message);
            }

        }
    }


    /**
     * Streams updateUrl into file and returns the server's content length, not the number of bytes
     * written. It sends code 0 before reading and code 1 progress updates while reading. It throws
     * on a 404 or on any connection, read or write error, and the caller turns that into code 3.
     */
    public long downloadFile(String updateUrl, File file) throws Exception {
        URL url = null;
        HttpURLConnection connection = null;
        InputStream dataIs = null;
        FileOutputStream fos = null;
        try {
            url = new URL(updateUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "PacificHttpClient");
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(20 * 1000);
            // getContentLength opens the connection and returns -1 when the length is unknown.
            // downloadedSize is reset right after, so progress starts from zero.
            totalSize = connection.getContentLength();
            downloadedSize = 0;

            Message message = handler.obtainMessage();
            message.what = 0;
            handler.sendMessage(message);
            if (connection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }
            dataIs = connection.getInputStream();
            fos = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];
            int len;
            int num = 0;

            while ((len = dataIs.read(buffer)) > 0) {
                fos.write(buffer, 0, len);

                downloadedSize += len;
                // Posts one progress update per 21 reads, since num counts 0 to 20. With the
                // 4096-byte buffer that is at most 86,016 bytes between updates, which keeps the
                // main thread from being flooded with messages.
                if (num >= 20) {
                    num = 0;
                    Message message1 = handler.obtainMessage();
                    message1.what = 1;
                    handler.sendMessage(message1);
                } else {
                    num++;
                }
            }
            return totalSize;
        } finally {
            // Runs on success and on failure alike, releasing the connection and closing both
            // streams.
            if (connection != null) {
                connection.disconnect();
            }
            if (dataIs != null) {
                dataIs.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }
}
