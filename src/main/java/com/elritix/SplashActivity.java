/*
 * Drives app start-up from first-launch consent to the first real screen. Until the is_first
 * preference is set, it shows the agreement dialog. After that it checks runtime permissions,
 * waits 500 ms and asks the server for the newest version, possibly passing through
 * DownLoadDialogActivity. After a further 1 s delay, loadHomeInit calls the init API and picks the
 * next screen: guide banners, login, a forced re-login, a server splash ad shown for result, or
 * home or login by stored user id. The fields resumeFromSettings, mandatoryUpdate and sysAd carry
 * state across those returns from other screens.
 */
package com.elritix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.common.entity.Verson;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.home.entity.HomeInit;
import com.elritix.home.entity.HomeInitAd;
import com.elritix.login.LoginActivity;
import com.elritix.login.entity.LoginData;
import com.elritix.main.UserMainActivity;
import com.elritix.util.CommonUtils;
import com.elritix.util.PermissionHelper;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;

import app.dialog.DialogUtils;
import app.log.DebugLog;
import app.util.StatusBarUtil;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

    /**
     * Created in checkPermissions. The result callbacks below use it, so they rely on that method
     * having run.
     */
    private PermissionHelper permissionHelper;
    /**
     * Force-update flag from the version check. A value of 1 makes onResume finish this activity
     * after the download dialog.
     */
    private int mandatoryUpdate;
    @Override
    public int getStatusBarMode() {
        return 2;
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBar(this);
    }

    /**
     * Set just before DownLoadDialogActivity opens, so the next onResume knows it is returning
     * from it and continues start-up only once.
     */
    private boolean resumeFromSettings;
    /**
     * Splash ad from the init response, kept so openAdTarget can read its jump target after
     * BannerActivity returns.
     */
    private HomeInitAd sysAd;
    private Dialog privacyDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-runs the whole permission check when control comes back from request 12345.
        if (requestCode == 12345) {
            // 重新检查权限
            permissionHelper.checkAndRequest();
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Code 1 is BannerActivity, opened from loadHomeInit. Its type extra, 0 when
                // missing, decides whether the ad target is opened.
                if (requestCode == 1) {
                    // 服务器开屏广告
                    int type = 0;
                    if (data != null) {
                        type = data.getIntExtra("type", 0);
                    }
                    openAdTarget(type);
                } else if (requestCode == 2) {
                    // Code 2 is the ad's web page opened by openAdTarget. Home follows once it
                    // returns OK.
                    navigateTo(HomeActivity.class);
                    finish();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back is only logged, so the user cannot leave the splash flow with it.
        DebugLog.verbose(tag, "SplashActivity onBackPressed");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // is_first is stored by the agreement dialog's negative callback. Once it is set, later
        // launches go straight to permissions.
        if (PrefsHelper.getInstance().getBoolean("is_first", false)) {
            checkPermissions();
        } else {
            showPrivacyDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionHelper can call onAllGranted, onRetry or onDenied.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so later resumes do nothing.
        if (resumeFromSettings) {
            resumeFromSettings = false;
            // A forced update (1) closes the splash instead of continuing to the init call.
            if(mandatoryUpdate == 1){
                finish();
            }else{
                delayToHomeInit();
            }
        }
    }


    /**
     * Opens the download dialog only when the installed version code is known (above 0), is lower
     * than the server's, and a link exists. For example, installed 5 with server 6 downloads,
     * while installed 6 with server 6 goes straight to delayToHomeInit. Returning from the dialog
     * is handled in onResume.
     */
    public void handleVersionUpdate(final int newVerCode, final String downloadUrl, int forceUpdate) {
        mandatoryUpdate = forceUpdate;
        int curVerCode = CommonUtils.getAppVersionCode();
        if (curVerCode > 0 && curVerCode < newVerCode) {
            if (!TextUtils.isEmpty(downloadUrl)) {
                resumeFromSettings = true;
                Bundle bundle = new Bundle();
                bundle.putString("entity", downloadUrl);
                navigateWithBundle(DownLoadDialogActivity.class, bundle);
                return;
            }
        }
        delayToHomeInit();
    }

    private void delayToPermissionCheck() {
        // The Handler is created on the main thread, so checkUpdate runs there 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, 500);
    }

    private void checkPermissions() {
        // Checked together. PermissionHelper reports back through the callback set below.
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION};
        permissionHelper = new PermissionHelper(this, permissions);
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onAllGranted() {
                Log.i(tag, "All of requested permissions has been granted, so run app logic.");
                delayToPermissionCheck();
            }

            @Override
            public void onRetry() {
                permissionHelper.checkAndRequest();
            }

            @Override
            public void onDenied(String deniedPerm) {
                // Any denied permission ends start-up.
                finish();
            }
        });
        // Below API 23 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(tag, "The api level of system is lower than 23, so run app logic directly.");
            delayToPermissionCheck();
        } else {
            // A non-zero count triggers the system request, and its answer arrives through
            // onRequestPermissionsResult.
            int deniedCount = permissionHelper.filterDeniedPermissions();
            if (deniedCount > 0) {
                Log.i(tag, "Some of requested permissions hasn't been granted, so apply permissions first.");
                permissionHelper.requestPermissions();
            } else {
                Log.d(tag, "All of requested permissions has been granted, so run app logic directly.");
                delayToPermissionCheck();
            }
        }
    }

    private void loadHomeInit() {
        String token = UserStoreManager.getToken();
        // A stored ad id older than 12 hours (43,200,000 ms) is reset to 0 before it is sent to
        // the server.
        long lastBannerTime = PrefsHelper.getInstance().getLongWithDefault("bannerTime", 0);
        if(System.currentTimeMillis()-lastBannerTime>12*60*60*1000){
            PrefsHelper.getInstance().putLong("adId", 0);
        }
        long adId = PrefsHelper.getInstance().getLongWithDefault("adId", 0);
        long localGuideTime = PrefsHelper.getInstance().getLongWithDefault("guideTime", 0);
        // Seven days is 604,800,000 ms, which still fits in int. flag becomes 1 when no guide time
        // was recorded within the last 7 days.
        if(System.currentTimeMillis()-localGuideTime>=7*24*60*60*1000){
            PrefsHelper.getInstance().putLong("guideTime", 0);
            localGuideTime = 0;
        }
        int flag = 0;
        if (localGuideTime == 0) {
            flag = 1;
        }
        // Network errors skip every check below and go to login or home.
        StoreApi.intoInit(token, adId, flag, new ApiCallback() {
            @Override
            public void onNetworkError() {
                goToLoginOrHome();
            }

            @Override
            public void onResult(boolean succeed, int resultCode, Object result) {
                if (succeed && resultCode == 0) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    if (jsonInfo != null) {
                        HomeInit info = (HomeInit) jsonInfo.getData();
                        if (info != null) {
                            // Guide ads take priority over everything else, even for a logged-out
                            // user. Their time is stored, so flag stays 0 for the next 7 days.
                            if (info.guideAds != null&&info.guideAds.size()>0) {
                                PrefsHelper.getInstance().putLong("guideTime", System.currentTimeMillis());
                                ArrayList<String> urls = new ArrayList<>();
                                for (int i = 0; i < info.guideAds.size(); i++) {
                                    urls.add(info.guideAds.get(i).adImg);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("entity",urls);
                                navigateWithBundle(Banner2Activity.class,bundle);
                                finish();
                                return;
                            }
                            // Without a token the user must log in, and no splash ad is shown.
                            if (TextUtils.isEmpty(token)) {
                                navigateTo(LoginActivity.class);
                                finish();
                                return;
                            }
                            // Status 2 clears the stored user id before sending the user to login.
                            if (info.status == 2) {
                                // 需要进行登陆操作
                                PrefsHelper.getInstance().putString("user_id", "");
                                ToastUtil.showToast("您的帐号在别处登录，如非本人操作，请及时登录修改密码");
                                navigateTo(LoginActivity.class);
                                finish();
                                return;
                            }
                            // 更新token
                            UserStoreManager.updateToken(info.token);
                            sysAd = info.sysAd;
                            // An ad with an image is recorded in adId and bannerTime, which feed
                            // the 12-hour check above. It is shown for result code 1, so
                            // navigation resumes in onActivityResult.
                            if (sysAd != null && sysAd.adImg != null) {
                                PrefsHelper.getInstance().putLong("adId", sysAd.adId);
                                PrefsHelper.getInstance().putLong("bannerTime", System.currentTimeMillis());
                                Bundle bundle = new Bundle();
                                bundle.putString("entity", sysAd.adImg);
                                bundle.putInt("type", sysAd.jumpType);
                                navigateForResult(BannerActivity.class, bundle, 1);
                                return;
                            }
                        }
                    }
                }
                // Failures, missing data and the no-ads case all end here.
                goToLoginOrHome();
            }
        });

    }

    /**
     * Reached from several paths: a failed check, no update, or a return from the download dialog.
     * Each path leads to one init call after 1 s.
     */
    private void delayToHomeInit() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHomeInit();
            }
        }, 1000);
    }

    /**
     * Chooses by stored user id, not by token: a non-empty id goes home, otherwise the user goes
     * to login.
     */
    public void goToLoginOrHome() {
        String uid = UserStoreManager.getUserId();
        Class newActivityClass = LoginActivity.class;
        if (!TextUtils.isEmpty(uid)) {
            newActivityClass = HomeActivity.class;
        }
        navigateTo(newActivityClass);
        finish();
    }


    private void openAdTarget(int type) {
        Class newActivityClass = HomeActivity.class;
        // The returned type only acts as a yes/no switch, and the destination comes from
        // sysAd.jumpType. For example, type 1 with jumpType 2 stores merId and shop_id and opens
        // UserMainActivity.
        if (type != 0 && sysAd != null) {
            switch (sysAd.jumpType) {
                case 1:
                    PrefsHelper.getInstance().putString("merId", sysAd.merId);
                    PrefsHelper.getInstance().putString("shop_id", sysAd.storeId);
                    PrefsHelper.getInstance().putString("preferences_good_id", sysAd.productId);
                    newActivityClass = UserMainActivity.class;
                    break;
                case 2:
                    PrefsHelper.getInstance().putString("merId", sysAd.merId);
                    PrefsHelper.getInstance().putString("shop_id", sysAd.storeId);
                    newActivityClass = UserMainActivity.class;
                    break;
                case 3:
                    Bundle bundle = new Bundle();
                    bundle.putString("name", "详情");
                    bundle.putString("web_url", sysAd.htmlAddress);
                    bundle.putInt("type", 1);
                    // The web page opens for result 2 and this screen stays open, so
                    // onActivityResult sends the user home afterwards.
                    navigateForResult(CommonWebActivity.class, bundle, 2);
                    return;
            }
        }
        // Reached for type 0, a missing ad, or a jumpType other than 1 to 3, and all of these land
        // on HomeActivity.
        navigateTo(newActivityClass);
        finish();
    }

    /**
     * Cached after the first successful fetch, so later taps open the page without a network call.
     */
    private String agreementUrl;
    public void openAgreement() {
        if (!TextUtils.isEmpty(agreementUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", "服务协议|隐私政策");
            bundle.putString("web_url", agreementUrl);
            navigateWithBundle(CommonWebActivity.class, bundle);
        } else {
            // The loading dialog is dismissed first in the callback, even when the activity is
            // already finishing.
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            UserApi.getRegistrationAgreement(1, new ApiCallback() {
                @Override
                public void onResult(boolean succeed, int resultCode, Object result) {
                    AppHelper.dismissDialog();
                    if (isFinishing()) {
                        return;
                    }
                    if (succeed) {
                        JsonInfo jsonInfo = (JsonInfo) result;
                        if (resultCode == 0) {
                            LoginData data = (LoginData) jsonInfo.getData();
                            if (data != null) {
                                String url = data.agreementUrl;
                                if (url != null) {
                                    agreementUrl = url;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", "服务协议|隐私政策");
                                    bundle.putString("web_url", agreementUrl);
                                    navigateWithBundle(CommonWebActivity.class, bundle);
                                }
                            }
                        } else {
                            // A non-zero result code shows the server's message, and a failed
                            // request shows the result as text.
                            ToastUtil.showToast(jsonInfo.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) result);
                    }
                }
            });
        }
    }

    private void showPrivacyDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_user_priv_layout, null);
        TextView content = (TextView) contentView.findViewById(R.id.tv_content);
        SpannableStringBuilder spannableInfo = new SpannableStringBuilder("请您务必审慎阅读、充分理解“服务协议”和“隐私策略”各条款。你可以阅读《服务协议和隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
        // LinkMovementMethod is needed for the span's onClick to receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // The clickable range 35 to 46, end exclusive, covers the bracketed 《服务协议和隐私政策》 in the
        // text above. Changing that text means moving these indexes.
        spannableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openAgreement();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        }, 35, 46, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannableInfo);
        privacyDialog = DialogUtils.showTitledCustomDialog(this, "服务协议和隐私政策", contentView,
                R.string.dialog_btn_reject, R.string.dialog_btn_agree, false,
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        if (privacyDialog != null) {
                            privacyDialog.dismiss();
                        }
                        // The negative callback records the choice and starts the permission
                        // check.
                        PrefsHelper.getInstance().putBoolean("is_first", true);
                        checkPermissions();
                    }
                }, new DialogUtils.PositiveCallback() {
                    @Override
                    public void onClick() {
                        if (privacyDialog != null) {
                            privacyDialog.dismiss();
                        }
                        // The positive callback closes the splash without storing anything, so the
                        // dialog appears again on the next launch.
                        finish();
                    }
                });
    }

    /**
     * Any outcome other than a usable Android download link falls through to delayToHomeInit, so a
     * failed check never stops start-up.
     */
    private void checkUpdate() {
        StoreApi.getNewVersion(new ApiCallback() {
            @Override
            public void onNetworkError() {
                delayToHomeInit();
            }

            @Override
            public void onResult(boolean succeed, int resultCode, Object result) {
                if (succeed && resultCode == 0) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    if (jsonInfo != null) {
                        Verson info = (Verson) jsonInfo.getData();
                        if (info != null && ! TextUtils.isEmpty(info.androidDownloadLink)) {
                            // androidMandatoryUpdate is kept as mandatoryUpdate for onResume.
                            handleVersionUpdate(info.androidVersionsNumber, info.androidDownloadLink, info.androidMandatoryUpdate);
                            return;
                        }
                    }
                }
                delayToHomeInit();
            }
        });
    }
}
