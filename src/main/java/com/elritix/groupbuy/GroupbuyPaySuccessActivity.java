/*
 * Shows the result page after paying for a group-buy, identified by the "id" extra, with the
 * group's status, countdown, member progress and invite-sharing buttons. onCreate reads the id and
 * sets pendingLoad, and the first onResume shows a loading dialog and calls loadData. The response
 * fills the views and records storeId, productId and tgId for the share-word request. Share clicks
 * fetch the invite text once, cache it in shareCode and send it to WeChat or the clipboard.
 * Leaving by the back key or the close icon always opens UserMainActivity with type 1 and finishes
 * this page.
 */
package com.elritix.groupbuy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.GroupbuyApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.groupbuy.entity.GroupbuyResult;
import com.elritix.main.UserMainActivity;
import com.elritix.util.ToastUtil;
import com.elritix.util.WeChatShare;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.TextViewPlus;
import app.listeners.ViewClickListener;

public class GroupbuyPaySuccessActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;

    private TextView statusView;

    private CountDownTimerView countDownView;
    private ProgressBar progressBar;
    private TextView peopleView;
    private TextViewPlus wxFriendView;
    private TextViewPlus wxPyqView;
    private TextViewPlus copyView;
    private View inviteView;
    private View inviteLayout;

    /**
     * Taken from the "id" extra, defaulting to "-1" when the key is missing; it stays null if the
     * intent has no extras.
     */
    private String groupId;
    /**
     * These three ids start null and are filled from the pay-success response; shareTo sends them
     * to getShareWord.
     */
    private String storeId;
    private String productId;
    private String tgId;

    /**
     * Lets the first onResume run the load once; later resumes do not reload.
     */
    private boolean pendingLoad;

    private IWXAPI wxApi;
    private String shareCode;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // The close icon takes the same route as the system back key.
                    onBackPressed();
                    break;
                case R.id.tv_wx_friend:
                case R.id.tv_wx_pyq:
                case R.id.tv_copy:
                    shareTo(v.getId());
                    break;
            }
        }
    };

    private void setListeners() {
        backButton.setOnClickListener(clickListener);
        wxFriendView.setOnClickListener(clickListener);
        copyView.setOnClickListener(clickListener);
        wxPyqView.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.groupbuy_activity_pay_success_layout);

        backButton = (ImageView) findViewById(R.id.iv_back);
        // The back icon is swapped for a close icon; both paths end in onBackPressed.
        backButton.setImageResource(R.drawable.ic_page_close);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("支付成功");

        statusView = (TextView) findViewById(R.id.tv_status);

        countDownView = (CountDownTimerView) findViewById(R.id.tv_countdown);
        progressBar = (ProgressBar) findViewById(R.id.pb_groupbuy_progress);
        peopleView = (TextView) findViewById(R.id.tv_people);

        inviteView = findViewById(R.id.tv_yaoqing);
        inviteLayout = findViewById(R.id.layout_yaoqing);

        wxFriendView = (TextViewPlus) findViewById(R.id.tv_wx_friend);
        copyView = (TextViewPlus) findViewById(R.id.tv_copy);
        wxPyqView = (TextViewPlus) findViewById(R.id.tv_wx_pyq);

        if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            wxFriendView.setVisibility(View.VISIBLE);
            wxPyqView.setVisibility(View.VISIBLE);
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        } else {
            wxFriendView.setVisibility(View.GONE);
            wxPyqView.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // There is no retry path here. A failed or empty response leaves the views as the layout
        // set them, with a toast only for errors.
        GroupbuyApi.getPaySuccessPage(groupId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int errCode, Object resp) {
                // Closes the dialog opened in onResume before the isFinishing check, so it is
                // dismissed on every result.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) resp;
                    if (errCode == 0) {
                        GroupbuyResult result = (GroupbuyResult) info.getData();
                        if (result != null) {
                            // Stays 0 for a completed group-buy, so the countdown starts from 0.
                            int leaveTime = 0;
                            // A needNumber at or below 0 means no more members are needed, so the
                            // invite panel is hidden.
                            if (result.needNumber <= 0) {
                                statusView.setText("团购已完成");
                                inviteView.setVisibility(View.GONE);
                                inviteLayout.setVisibility(View.GONE);
                            } else {
                                statusView.setText("团购进行中");
                                inviteView.setVisibility(View.VISIBLE);
                                inviteLayout.setVisibility(View.VISIBLE);

                                // Times are divided by 1000 into seconds; for example, endTime
                                // 1,200,000 and systemTime 1,080,000 give 120.
                                leaveTime = (int) ((result.endTime - result
                                        .systemTime) / 1000);
                            }


                            // Saved for shareTo; a share click before this point sends null ids.
                            storeId = result.storeId;
                            productId = result.productId;
                            tgId = result.tgId;

                            countDownView.stop();
                            countDownView.setLeaveTime(leaveTime);
                            countDownView.start();
                            String content = getString(R.string.groupbuy_pay_success_need,
                                                       result.tgPartakeNumber
                                                               + "",
                                                       result.needNumber
                                                               + "");
                            peopleView.setText(Html.fromHtml(content));
                            // The max is the joined count plus the still-needed count, not
                            // tgNumber: 3 joined and 2 needed give max 5 and progress 3.
                            progressBar.setMax(result.tgPartakeNumber + result
                                    .needNumber);
                            progressBar.setProgress(result.tgPartakeNumber);

                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) resp);
                }
            }
        });
    }

    /**
     * Lazy fetch: shareCode is requested only while empty and reused afterwards. A null payload
     * leaves it empty for the next click.
     */
    private void shareTo(final int resId) {
        if (TextUtils.isEmpty(shareCode)) {
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            GroupbuyApi.getShareWord(getString(R.string.app_name), storeId, tgId,
                          productId, new ApiCallback() {
                        @Override
                        public void onResult(boolean success, int errCode, Object resp) {
                            AppHelper.dismissDialog();
                            if (isFinishing()) {
                                return;
                            }
                            if (success) {
                                final JsonInfo info = (JsonInfo) resp;
                                if (errCode == 0) {
                                    shareCode = (String) info.getData();
                                    if (shareCode != null) {
                                        doShare(resId);
                                    }
                                } else {
                                    ToastUtil.showToast(info.getMsg());
                                }
                            } else {
                                ToastUtil.showToast((String) resp);
                            }
                        }
                    });
        } else {
            doShare(resId);
        }
    }

    /**
     * Session posts to a WeChat chat, Timeline posts to Moments, and copy puts the text on the
     * clipboard with a confirming toast.
     */
    private void doShare(int resId) {
        switch (resId) {
            case R.id.tv_wx_friend:
                WeChatShare.shareText(wxApi, shareCode, SendMessageToWX.Req
                        .WXSceneSession);
                break;
            case R.id.tv_wx_pyq:
                WeChatShare.shareText(wxApi, shareCode, SendMessageToWX.Req
                        .WXSceneTimeline);
                break;
            case R.id.tv_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("share", shareCode));
                ToastUtil.showToast("复制口令成功");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Passes "type" = 1 to UserMainActivity and then finishes, so this page is not left behind
        // it.
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        navigateWithBundle(UserMainActivity.class, bundle);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                groupId = b.getString("id", "-1");
            }
        }

        initViews();

        setListeners();

        pendingLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            // The loadData callback closes the dialog shown here.
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            loadData();
        }
    }
}
