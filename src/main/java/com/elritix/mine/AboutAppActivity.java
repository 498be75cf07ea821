/*
 * Screen that shows an about text fetched from the server and opens the agreement page in a web
 * activity. onCreate builds the views and listeners and sets a flag, so the first onResume loads
 * the about text once and later resumes do not reload it. Tapping the agreement text opens
 * CommonWebActivity with a cached URL, or first fetches that URL through UserApi and caches it on
 * success. Each callback dismisses the shared loading dialog, then returns early if the activity
 * is finishing before it touches any view.
 */
package com.elritix.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.api.UserApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ToastUtil;
import com.elritix.login.entity.LoginData;

public class AboutAppActivity extends BaseActivity {

    private View backButton;
    private TextView titleText, agreementText, aboutUsText;
    private TextView versionText;
    /**
     * Set in onCreate and cleared on the first onResume, so the about text loads once per
     * instance.
     */
    private boolean needsLoad;
    /**
     * Starts null; the first successful agreement fetch fills it, so later taps open the page
     * without another request.
     */
    private String agreementUrl;

    private void loadAboutUs() {
        AppHelper.showLoadingDialog(this, R.string.dialog_loading);
        MineApi.aboutUs(new ApiCallback() {

            @Override
            public void onResult(boolean isSuccess, int errcode, Object result) {

                // Dismissed before the finishing check so the dialog closes even when the screen
                // is already going away.
                AppHelper.dismissDialog();

                if (isFinishing()) {
                    return;
                }

                // On failure the result is the error text itself; on success it is a JsonInfo
                // whose data is read only when errcode is 0.
                if (isSuccess) {
                    JsonInfo ret = (JsonInfo) result;
                    if (errcode == 0) {
                        String aboutUs = (String) ret.getData();

                        aboutUsText.setText(aboutUs);
                    } else {
                        ToastUtil.showToast(ret.getMessage());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAgreement();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_about_app);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("关于我们");
        backButton = findViewById(R.id.iv_back);
        aboutUsText = (TextView) findViewById(R.id.tv_about_us);
        versionText = (TextView) findViewById(R.id.tv_version);
        // The version label is a fixed string here, not read from the package.
        versionText.setText("V3.1.0");
        agreementText = (TextView) findViewById(R.id.tv_xieyi);
    }

    public void openAgreement() {
        // A null or empty URL means it has not been fetched yet, so the else branch requests it
        // first.
        if (!TextUtils.isEmpty(agreementUrl)) {
            Bundle bd = new Bundle();

            bd.putString("name", "服务协议|隐私政策");
            bd.putString("web_url", agreementUrl);
            navigateWithBundle(CommonWebActivity.class, bd);
        } else {
            AppHelper.showDialog(AboutAppActivity.this, R.string.dialog_loading, false);
            UserApi.getRegistrationAgreement(1, new ApiCallback() {

                @Override
                public void onResult(boolean isSuccess, int errcode, Object result) {
                    AppHelper.dismissDialog();

                    if (isFinishing()) {
                        return;
                    }

                    if (isSuccess) {
                        JsonInfo ret = (JsonInfo) result;
                        if (errcode == 0) {
                            LoginData ad = (LoginData) ret.getData();

                            // A null payload or a null URL ends the callback silently, with no
                            // toast and no navigation.
                            if (ad == null) {
                                return;
                            }

                            String agreementContent = ad.agreementUrl;

                            if (agreementContent == null) {
                                return;
                            }

                            // Cached before navigating so a second tap takes the first branch.
                            agreementUrl = agreementContent;

                            Bundle bd = new Bundle();

                            bd.putString("name", "服务协议|隐私政策");
                            bd.putString("web_url", agreementUrl);
                            navigateWithBundle(CommonWebActivity.class, bd);
                        } else {
                            ToastUtil.showToast(ret.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) result);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindListeners();

        needsLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before loading so later resumes, such as returning from the agreement page, do
        // not fetch again.
        if (needsLoad) {
            needsLoad = false;
            loadAboutUs();
        }
    }
}
