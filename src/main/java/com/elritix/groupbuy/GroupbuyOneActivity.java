/*
 * Displays one group-buy, loaded with the product id and store id passed in the "id" and "id_one"
 * extras, and switches the page between joining, in-progress, success, failure and ended layouts.
 * onCreate reads the extras and shows a LoadingView. The first onResume calls loadData, and a
 * successful response is stored in result and drawn by bindData. The join button's label, written
 * by bindData, decides in the click listener whether it opens the product detail page or the
 * submit page. Sharing fetches an invite text through the share-word API on first use, caches it
 * in shareCode and hands it to WeChat or the clipboard.
 */
package com.elritix.groupbuy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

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
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.util.WeChatShare;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

/**
 * Shows one group-buy, found by its tgId ("id") or an order number ("id_one"), and lets the user
 * join it or share an invite code. All content comes from loadData, and result stays null until
 * the first successful response.
 */
public class GroupbuyOneActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;

    private RoundedImageView goodImage;
    private TextView goodNameView;
    private TextView labelView;
    private TextView priceView;
    private TextView originPriceView;

    private View processingLayout;
    private TextView groupMsgView;
    private TextView groupMsgResultView;

    private CountDownTimerView countDownView;
    private ProgressBar progressBar;
    private TextView peopleView;
    private Button joinButton;

    private View desLayout;

    private TextView inviteView;
    private View inviteLayout;

    private TextViewPlus wxFriendView;
    private TextViewPlus wxPyqView;
    private TextViewPlus copyView;

    /**
     * Read from the "id" and "id_one" extras in onCreate and passed unchanged to getOrderInfo;
     * both stay null if the intent carries no extras.
     */
    private String productId;
    private String storeId;

    private LoadingView loadingView;

    /**
     * Set in onCreate and cleared on the first onResume, so the initial request runs once per
     * activity instance rather than on every resume.
     */
    private boolean pendingLoad;

    /**
     * Null until loadData gets a non-null payload; the share and join handlers read its ids, so
     * they depend on a successful load.
     */
    private GroupbuyResult result;
    /**
     * Created only in the initViews branch that also shows the two WeChat share buttons.
     */
    private IWXAPI wxApi;
    /**
     * Invite text returned by getShareWord; cached after the first successful fetch so later share
     * clicks skip the request.
     */
    private String shareCode;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            // setListeners attaches this listener only to back, the three share targets and the
            // join button.
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_wx_friend:
                case R.id.tv_wx_pyq:
                case R.id.tv_copy:
                    shareTo(v.getId());
                    break;
                case R.id.btn_join:
                    // The action is chosen by the label bindData wrote: "查看宝贝" on an ended
                    // group-buy and "立即参团" on one still open. Any other text does nothing, and the
                    // button is hidden for users who already take part.
                    String msg = joinButton.getText().toString().trim();
                    if ("查看宝贝".equals(msg)) {
                        Bundle bundle = new Bundle();
                        // The detail page receives the same "id"/"id_one" keys this activity was
                        // opened with, taken from the loaded result.
                        bundle.putString("id", result.productId);
                        bundle.putString("id_one", result.storeId);
                        navigateWithBundle(GroupbuyDetailActivity.class, bundle);
                    } else if ("立即参团".equals(msg)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", result.productId);
                        bundle.putString("id_one", result.storeId);
                        // The submit page also receives this group's tgId under the "entity" key.
                        bundle.putString("entity", result.tgId);
                        navigateWithBundle(GroupbuySubmitActivity.class, bundle);
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the share text only while shareCode is empty. A null payload leaves it empty, so the
     * next click asks the server again, and errors show the server message or the failure text as
     * a toast.
     */
    private void shareTo(final int resId) {
        if (TextUtils.isEmpty(shareCode)) {
            // Shows a loading dialog while the share text is fetched; the callback closes it
            // first.
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            GroupbuyApi.getShareWord(getString(R.string.app_name), result.storeId, result
                                  .tgId, result.productId, new ApiCallback() {
                @Override
                public void onResult(boolean success, int errCode, Object resp) {
                    // The dialog is dismissed before the isFinishing check, so it is closed even
                    // when the activity is finishing.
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
     * Sends the cached text to a WeChat chat (WXSceneSession) or to Moments (WXSceneTimeline), or
     * copies it to the clipboard under the label "share" and confirms with a toast; other ids are
     * ignored.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing intent or missing extras leave productId and storeId null, and the request is
        // still made with them.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                productId = bundle.getString("id");
                storeId = bundle.getString("id_one");
            }
        }

        initViews();
        setListeners();

        // Retry calls loadData directly and bypasses pendingLoad, so the user can repeat a failed
        // request as often as needed.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        // The LoadingView stays up until loadData either dismisses it on success or switches it to
        // its error state.
        loadingView.show();
        // loadData is deferred to onResume instead of being called here.
        pendingLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadData();
        }
    }

    /**
     * Every failure path ends in loadingView.showError, so the retry hook stays reachable. A
     * non-zero errCode also toasts the server message, a transport failure toasts the response
     * string, and a success with null data shows only the error state.
     */
    private void loadData() {
        GroupbuyApi.getOrderInfo(productId, storeId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int errCode, Object resp) {
                // Responses that arrive after finish() are dropped, so the views of a closing
                // activity are not touched.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) resp;
                    if (errCode == 0) {
                        GroupbuyResult data = (GroupbuyResult) info.getData();
                        if (data != null) {
                            // result is assigned before bindData because bindData reads every
                            // field from it.
                            loadingView.dismiss();
                            result = data;
                            bindData();
                        } else {
                            loadingView.showError();
                        }
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) resp);
                }
            }

            @Override
            public void onNetworkError() {
                loadingView.showError();
            }
        });
    }

    private void setListeners() {
        backButton.setOnClickListener(clickListener);
        joinButton.setOnClickListener(clickListener);

        wxFriendView.setOnClickListener(clickListener);
        copyView.setOnClickListener(clickListener);
        wxPyqView.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.groupbuy_activity_share_detail_layout);

        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);

        goodImage = (RoundedImageView) findViewById(R.id.iv_good_image);
        goodNameView = (TextView) findViewById(R.id.tv_good_name);
        labelView = (TextView) findViewById(R.id.tv_groupbuy_label);

        priceView = (TextView) findViewById(R.id.tv_price);
        originPriceView = (TextView) findViewById(R.id.tv_origin_price);
        // setFlags replaces the paint's existing flags, so anti-aliasing is set again together
        // with the strike-through that marks the original price.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint
                .ANTI_ALIAS_FLAG);

        processingLayout = findViewById(R.id.layout_group_processing);
        groupMsgView = (TextView) findViewById(R.id.tv_group_msg);
        groupMsgResultView = (TextView) findViewById(R.id.tv_group_msg_result);

        countDownView = (CountDownTimerView) findViewById(R.id.tv_countdown);

        progressBar = (ProgressBar) findViewById(R.id.pb_groupbuy_progress);
        peopleView = (TextView) findViewById(R.id.tv_people);

        joinButton = (Button) findViewById(R.id.btn_join);

        desLayout = findViewById(R.id.layout_des);

        // The four how-it-works steps only get their top icons here; none of them has a listener.
        TextViewPlus tv = (TextViewPlus) findViewById(R.id.tv_group_start);
        tv.setDrawableTop(R.drawable.groupbuy_play_one);

        tv = (TextViewPlus) findViewById(R.id.tv_invite_friend);
        tv.setDrawableTop(R.drawable.groupbuy_play_two);

        tv = (TextViewPlus) findViewById(R.id.tv_group_success);
        tv.setDrawableTop(R.drawable.groupbuy_play_three);

        tv = (TextViewPlus) findViewById(R.id.tv_ship);
        tv.setDrawableTop(R.drawable.groupbuy_play_four);

        inviteView = (TextView) findViewById(R.id.tv_yaoqing);
        inviteLayout = findViewById(R.id.layout_yaoqing);

        wxFriendView = (TextViewPlus) findViewById(R.id.tv_wx_friend);
        copyView = (TextViewPlus) findViewById(R.id.tv_copy);
        wxPyqView = (TextViewPlus) findViewById(R.id.tv_wx_pyq);

        // The WeChat buttons and wxApi are handled together: the same branch shows the buttons and
        // creates the API object, and the other branch hides them. A WeChat share click can
        // therefore only happen after wxApi was created.
        if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            wxFriendView.setVisibility(View.VISIBLE);
            wxPyqView.setVisibility(View.VISIBLE);
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        } else {
            wxFriendView.setVisibility(View.GONE);
            wxPyqView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws result in one of five states. A participant (isPartake == 1) sees success when
     * needNumber is 0, failure when endTime is at or before systemTime, and otherwise the
     * in-progress view with the invite panel. Anyone else sees the ended view with a "查看宝贝" button
     * when needNumber is 0 or time has run out, and otherwise the running view with a "立即参团"
     * button.
     */
    private void bindData() {
        ImageLoader.loadImage(result.productCoverImg, goodImage);

        goodNameView.setText(result.productName);
        // Plain concatenation, so a tgNumber of 3 gives "3人团".
        labelView.setText(result.tgNumber + "人团");

        priceView.setText("￥" + NumberFormatUtils.formatPrice(result
                .productSystemPrice));

        originPriceView.setText("￥" + NumberFormatUtils.formatPrice(result
                .productPrice));

        // Participants never see the join button or the rules panel; only the three sub-cases
        // below differ.
        if (result.isPartake == 1) {
            desLayout.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);

            if (result.needNumber == 0) {
                processingLayout.setVisibility(View.GONE);
                groupMsgView.setVisibility(View.VISIBLE);
                groupMsgView.setText("恭喜您，组团成功啦");
                groupMsgView.setTextColor(ContextCompat.getColor(this, R.color
                        .red_ff4c4c));

                groupMsgResultView.setVisibility(View.VISIBLE);
                groupMsgResultView.setText("商家紧急备货中，请耐心等待...");
                groupMsgResultView.setTextColor(ContextCompat.getColor(this, R.color.gray_666666));

                // Both times come from the response, so the device clock plays no part. Dividing
                // by 1000 gives seconds; for example, endTime 1,000,000 and systemTime 940,000
                // give 60.
                int leaveTime = (int) ((result.endTime - result.systemTime) /
                        1000);
                // Stopping first resets any countdown already running on this view before the new
                // time is set.
                countDownView.stop();
                countDownView.setLeaveTime(leaveTime);
                countDownView.start();

                // The bar's max is the team size and its progress the number who joined, for
                // example 2 of 3.
                progressBar.setMax(result.tgNumber);
                progressBar.setProgress(result.tgPartakeNumber);

                inviteView.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);

                titleView.setText("团购结果");

                // The string resource takes the joined count and then the needed count as text,
                // and the result is parsed as HTML so its markup can style the numbers.
                String content = getString(R.string.groupbuy_pay_success_need,
                                           result.tgPartakeNumber + "",
                                           result.needNumber + "");
                peopleView.setText(Html.fromHtml(content));
            } else {
                // needNumber is not 0 here, so time running out means the team was never filled.
                if (result.endTime <= result.systemTime) {
                    processingLayout.setVisibility(View.GONE);
                    groupMsgView.setVisibility(View.VISIBLE);
                    groupMsgView.setText("很遗憾，组团失败了");
                    groupMsgView.setTextColor(ContextCompat.getColor(this, R
                            .color.black_333333));

                    groupMsgResultView.setVisibility(View.VISIBLE);
                    groupMsgResultView.setText("退款金额原路退回中，请耐心等待...");
                    groupMsgResultView.setTextColor(ContextCompat.getColor
                            (this, R.color.red_ff4c4c));

                    // Because endTime is at or before systemTime, this value is zero or negative;
                    // for example, 5,000 and 8,000 give -3.
                    int leaveTime = (int) ((result.endTime - result
                            .systemTime) / 1000);
                    countDownView.stop();
                    countDownView.setLeaveTime(leaveTime);
                    countDownView.start();

                    progressBar.setMax(result.tgNumber);
                    // Progress is 0 and the joined count goes to the secondary progress, so the
                    // bar shows who joined without a primary fill.
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(result.tgPartakeNumber);

                    inviteView.setVisibility(View.GONE);
                    inviteLayout.setVisibility(View.GONE);

                    titleView.setText("团购结果");

                    // The failed and ended states use the _gray variant of the people string.
                    String content = getString(R.string
                                                       .groupbuy_pay_success_need_gray,
                                               result.tgPartakeNumber + "",
                                               result.needNumber + "");
                    peopleView.setText(Html.fromHtml(content));
                } else {
                    // Still running with members missing; this is the only participant state that
                    // shows the invite panel for sharing.
                    processingLayout.setVisibility(View.VISIBLE);
                    groupMsgView.setVisibility(View.GONE);
                    groupMsgResultView.setVisibility(View.GONE);

                    int leaveTime = (int) ((result.endTime - result
                            .systemTime) / 1000);
                    countDownView.stop();
                    countDownView.setLeaveTime(leaveTime);
                    countDownView.start();

                    progressBar.setMax(result.tgNumber);
                    progressBar.setProgress(result.tgPartakeNumber);

                    inviteView.setVisibility(View.VISIBLE);
                    inviteLayout.setVisibility(View.VISIBLE);

                    titleView.setText("团购进度");

                    String content = getString(R.string.groupbuy_pay_success_need,
                                               result.tgPartakeNumber + "",
                                               result.needNumber + "");
                    peopleView.setText(Html.fromHtml(content));
                }
            }


        } else {
            joinButton.setVisibility(View.VISIBLE);
            desLayout.setVisibility(View.VISIBLE);

            // Either the team is full or its time is over; a non-participant sees both cases the
            // same way.
            if (result.needNumber == 0 || result.endTime <= result
                    .systemTime) {

                processingLayout.setVisibility(View.GONE);
                groupMsgView.setVisibility(View.VISIBLE);
                groupMsgView.setText("啊！你来迟了，团购已结束");
                groupMsgView.setTextColor(ContextCompat.getColor(this, R.color
                        .red_ff4c4c));

                groupMsgResultView.setVisibility(View.GONE);
                // The timer is stopped and set to 0 but not restarted, so no countdown runs for an
                // ended group-buy.
                countDownView.stop();
                countDownView.setLeaveTime(0);
                progressBar.setMax(result.tgNumber);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(result.tgPartakeNumber);

                inviteView.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);

                titleView.setText("团购结束");

                // The click listener matches this label to open the detail page.
                joinButton.setText("查看宝贝");

                String content = getString(R.string.groupbuy_pay_success_need_gray,
                                           result.tgPartakeNumber + "",
                                           result.needNumber + "");
                peopleView.setText(Html.fromHtml(content));
            } else {
                processingLayout.setVisibility(View.VISIBLE);
                groupMsgView.setVisibility(View.GONE);
                groupMsgResultView.setVisibility(View.GONE);

                int leaveTime = (int) ((result.endTime - result.systemTime) /
                        1000);
                countDownView.stop();
                countDownView.setLeaveTime(leaveTime);
                countDownView.start();

                progressBar.setMax(result.tgNumber);
                progressBar.setProgress(result.tgPartakeNumber);

                inviteView.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);

                titleView.setText("团购进行中");

                // The click listener matches this label to open the submit page.
                joinButton.setText("立即参团");

                String content = getString(R.string.groupbuy_pay_success_need,
                                           result.tgPartakeNumber + "",
                                           result.needNumber + "");
                peopleView.setText(Html.fromHtml(content));
            }



        }
    }
}
