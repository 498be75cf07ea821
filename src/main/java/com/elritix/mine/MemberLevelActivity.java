/*
 * Shows the user's membership level: a level image, the level name, and a web page loaded from a
 * URL the server returns. The request runs once, on the first onResume after creation, behind a
 * blocking loading dialog. On status 0 the returned MemberLevel fills the three views; any other
 * status or a failed call shows a toast.
 */
package com.elritix.mine;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.MemberLevel;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;

public class MemberLevelActivity extends BaseActivity {

    private View backView;
    private ImageView levelImage;
    private TextView levelName;
    private WebView contentWeb;

    private boolean pendingLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        bindListeners();
        pendingLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pendingLoad limits the fetch to the first resume, so returning from another screen does
        // not reload.
        if (pendingLoad) {
            pendingLoad = false;

            loadLevel();
        }
    }

    private void loadLevel() {
        AppHelper.showDialog(MemberLevelActivity.this, R.string.dialog_loading, false);
        MineApi.getUserMemberDetails(new ApiCallback() {
            @Override
            public void onResult(boolean isOk, int status, Object result) {
                // The dialog is dismissed before the isFinishing check so it is closed even when
                // the result is otherwise ignored.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (isOk) {
                    JsonInfo resultInfo = (JsonInfo)result;
                    if (status == 0) {
                        MemberLevel levelInfo = (MemberLevel)resultInfo.getData();
                        if (levelInfo != null) {
                            ImageLoader.loadImage(levelInfo.memberLevelImg, levelImage);
                            levelName.setText(levelInfo.leaguerName);
                            // The page address is built by AppHelper.getImageUrl from the returned
                            // memberImgUrl rather than loaded as given.
                            contentWeb.loadUrl(AppHelper.getImageUrl(levelInfo.memberImgUrl));
                        }
                    } else {
                        ToastUtil.showToast(resultInfo.getMessage());
                    }
                } else {
                    ToastUtil.showToast((String)result);
                }
            }
        });
    }

    private void bindListeners() {
        backView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                MemberLevelActivity.this.finish();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_member_level);
        backView = findViewById(R.id.iv_back);
        ((TextView)findViewById(R.id.tv_title)).setText("会员等级");
        levelImage = (ImageView) findViewById(R.id.iv_member_level);
        levelName = (TextView) findViewById(R.id.tv_member_level);
        contentWeb = (WebView) findViewById(R.id.wv_content);
        WebSettings webSettings = contentWeb.getSettings();
        // Single column layout fits the page content into one column the width of the WebView.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置如何采取混合模式
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }
}
