/*
 * Shows the user's current recharge grade and a list of grades loaded by loadHome, and takes the
 * user through choosing and paying for one. Tapping a grade first requires a city, then either
 * fetches the amount and opens a bottom pay dialog, or opens the apply screen. submitPay sends
 * selectedGradeId and payType to exchangePay, then passes the returned signing data to Alipay's
 * PayTask on a worker thread or to the WeChat SDK. ApiConfig.pageSize serves as a shared
 * payment-result flag that payHandler and onResume read and reset to -1, and request codes 1 and 2
 * tie the apply and success screens back to this one.
 */
package com.elritix.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DialogUtils;
import app.executor.ThreadPool;
import app.listeners.ViewClickListener;
import app.log.DebugLog;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.alipay.sdk.app.PayTask;
import com.dbysmg.base.view.BaseActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.city.CitySelector;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.config.ApiConfig;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.dialog.DialogShow;
import com.elritix.mine.entity.ChongzhiBean;
import com.elritix.mine.entity.ChongzhiHome;
import com.elritix.mine.entity.ChongzhiMoney;
import com.elritix.shop.entity.Alizfb;
import com.elritix.shop.entity.PayResult;
import com.elritix.shop.entity.Wechat;
import com.elritix.shop.entity.ZhifuData;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;
import java.util.Map;

/**
 * 充值等级选择
 */
public class ChongzhiGradeActivity extends BaseActivity {

    private View backButton;
    /**
     * Its view tag holds the rule-explanation URL that loadHome stores and the tv_right click
     * reads.
     */
    TextViewPlus ruleButton;// 说明
    private TextView userLevelText;//用户等级
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView gradeListView;
    private BaseRecyclerAdapter<ChongzhiBean> gradeAdapter;
    private IWXAPI wxApi;
    /**
     * Backing list handed to the adapter; loadHome clears and refills this same instance so the
     * adapter keeps its reference.
     */
    private ArrayList<ChongzhiBean> gradeList = new ArrayList<>();
    /**
     * True from onCreate so the first onResume loads the page; later resumes check the payment
     * flag instead.
     */
    private boolean firstResume;
    /**
     * Comes from the stored user in onCreate and is replaced by CitySubmitCallback after a
     * successful city change; while empty, grade taps only prompt for a city.
     */
    String cityCode; // 城市编码

    /**
     * Set on a grade tap just before loadMoney and reused by both getRechargeAmount and
     * exchangePay, so both requests refer to the same grade.
     */
    private int selectedGradeId;
    /**
     * Built on the first showPayDialog call and reused afterwards, along with the price and
     * pay-button views found in it.
     */
    private DialogShow payDialog;
    private TextView payPriceText;//应付价格
    private TextView payPriceDesText;//价格备注
    private TextViewPlus wxPayButton;
    private TextViewPlus aliPayButton;

    /**
     * -1 means no method chosen and is reset each time the pay dialog opens; 2 is Alipay and 3 is
     * WeChat, as set by the click handlers and submitPay.
     */
    private int payType;
    /**
     * Built lazily by showCityPicker on first use.
     */
    private CitySelector cityPicker;

    /**
     * Receives the Alipay result on the main thread; startAlipay posts it with what = 1 and the
     * result map as obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: {
                    // msg.obj is the map returned by payV2 in startAlipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Clearing the flag in both branches means a later onResume matches none
                        // of its cases and shows nothing extra.
                        ApiConfig.pageSize = -1;
                        openSuccessPage();
                    } else {
                        // "6001"代表用户取消支付
                        boolean isCancel = TextUtils.equals(resultStatus, "6001");
                        ApiConfig.pageSize = -1;
                        ToastUtil.showToast(isCancel ? "支付取消" : "支付失败");
                    }
                    break;
                }

            }
        }

    };

    /**
     * Returns without paying when the server gave no Alipay data; payV2 waits for the payment to
     * finish, so it runs on the pool's single thread and hands its map back through payHandler.
     */
    private void startAlipay(final Alizfb payInfo) {
        if (payInfo == null) {
            return;
        }

        ThreadPool.getInstance().submitSingle(new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ChongzhiGradeActivity.this);

                Map<String, String> result = alipay.payV2(payInfo.backSign, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);

            }
        });
    }

    /**
     * True when WeChat is not installed or its supported API level is below the pay level; if the
     * checks throw, the exception is printed and the method returns false, so payment goes ahead.
     */
    private boolean isWxUnavailable() {
        try {
            if (!wxApi.isWXAppInstalled() || wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void startWechatPay(final Wechat payInfo) {
        if (TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            return;
        }

        if (payInfo == null) {
            return;
        }

        if (isWxUnavailable()) {
            // The dialog's only button has an empty callback, and the method stops here without
            // sending a request.
            DialogUtils.showResMessageNegativeDialog(this,
                    R.string.dialog_isnot_install_weixin,
                    R.string.dialog_ok, new DialogUtils.NegativeCallback() {

                        @Override
                        public void onClick() {
                        }
                    });
            return;
        }

        // prepayId, nonceStr, timeStamp and sign come from the server's exchangePay response,
        // while appId, partnerId and the fixed "Sign=WXPay" package value are set here; sendReq's
        // return value is not checked.
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = payInfo.backPrepayId;
        req.nonceStr = payInfo.backNonceStr;
        req.timeStamp = payInfo.timeStart;
        req.packageValue = "Sign=WXPay";
        req.sign = payInfo.backSign;
        req.extData = "app data";
        DebugLog.debug(tag, "appid=" + req.appId + " ,partnerId="
                + req.partnerId + " ,prepayId=" + req.prepayId
                + " ,nonceStr=" + req.nonceStr + " ,timeStramp=" + req.timeStamp
                + " ,sign=" + req.sign);
        wxApi.sendReq(req);
    }

    /**
     * Uses request code 2, so when the success page returns RESULT_OK, onActivityResult closes
     * this screen with RESULT_OK as well.
     */
    private void openSuccessPage() {
        navigateForResult(ChongzhiSuccessActivity.class, null, 2);
    }

    /**
     * Uses non-cyclic province, city and area wheels with five visible rows.
     */
    private void initCityPicker() {
        CitySelector.Builder builder = new CitySelector.Builder(this);
        builder.setCyclicProvince(false);
        builder.setCyclicCity(false);
        builder.setCyclicArea(false);
        builder.setVisibleCount(5);

        cityPicker = builder.build();

        cityPicker.setResultListener(new CitySelector.ResultListener() {
            @Override
            public void onResult(final String... citySelected) {
                // The result array is read at indexes 1 to 3 as province, city and city code, so
                // it must hold at least four entries; index 0 is not used here.
                String province = citySelected[1];
                String city = citySelected[2];
                String cityCode = citySelected[3];

                // Nothing is saved yet; the city is submitted only if the user confirms the
                // dialog.
                showCityConfirmDialog(province, city, cityCode);
            }
        });
    }

    /**
     * Must run after initViews, because it attaches listeners to the views and the adapter created
     * there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        ruleButton.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadHome();
            }
        });

        gradeAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                if (TextUtils.isEmpty(cityCode)) {
                    showAreaSettingDialog(); // 提醒设置城市
                    return;
                }

                ChongzhiBean gradeItem = gradeList.get(position);
                if (gradeItem != null) {
                    // isTerritory -1 ignores the tap, 0 fetches the amount and opens the pay
                    // dialog, and any other value leads to the apply screen, passing the item's id
                    // when it has one.
                    if (gradeItem.isTerritory == -1) {
                        // 无需处理
                    } else if (gradeItem.isTerritory == 0) {
                        // 可以充值
                        selectedGradeId = gradeItem.gradeId;
                        loadMoney();
                    } else {
                        if (!TextUtils.isEmpty(gradeItem.id)) {
                            Bundle data = new Bundle();
                            data.putString("id", gradeItem.id);
                            // Request code 1 makes onActivityResult reload the grade list when the
                            // apply screen returns RESULT_OK.
                            navigateForResult(ChongzhiApplyActivity.class, data, 1);
                        } else {
                            // Only the NegativeCallback opens a blank apply screen; the other
                            // choice has a null callback and simply closes the dialog.
                            DialogUtils.showAutoDismissCancelableDialog(ChongzhiGradeActivity.this, R.string.dialog_hint_wxts,
                                    R.string.dialog_msg_chongzhi,
                                    R.string.dialog_btn_no_giveup, R.string.dialog_btn_to_tianxie, false,
                                    null, new DialogUtils.NegativeCallback() {
                                        @Override
                                        public void onClick() {
                                            navigateForResult(ChongzhiApplyActivity.class, null, 1);
                                        }
                                    });
                        }
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        // setContentView must come before every findViewById below.
        setContentView(R.layout.mine_activity_chongzhi_grade);

        backButton = findViewById(R.id.iv_back);

        ((TextView) findViewById(R.id.tv_title)).setText("升级充值");

        ruleButton = (TextViewPlus) findViewById(R.id.tv_right);
        ruleButton.setVisibility(View.VISIBLE);//显示说明按钮
        ruleButton.setDrawableLeft(R.drawable.ic_quetion_shuoming);//充值说明图标
        
        userLevelText = (TextView) findViewById(R.id.tv_user_level);//用户等级
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner shows right away and stays until loadHome's callback turns it off.
        refreshLayout.setRefreshing(true);

        gradeListView = (RecyclerView) findViewById(R.id.rv_list);
        gradeListView.setLayoutManager(new LinearLayoutManager(this));

        gradeAdapter = new BaseRecyclerAdapter<ChongzhiBean>(this,
                R.layout.mine_item_chongzhi, gradeList) {
            @Override
            protected void convert(ViewHolder holder, ChongzhiBean gradeBean, int position) {
                if (gradeBean != null) {
                    TextView moneyText = (TextView) holder.getView(R.id.tv_money);
                    // The cast drops any fraction, so a grade of 199.9 shows "199"; a
                    // six-character amount such as "100000" gets the 18sp size, while "99999" gets
                    // 26sp.
                    String moneyStr = (int) gradeBean.gradeMoney + "";
                    moneyText.setText(moneyStr);                    
                    // 金额过长时使用较小字号
                    moneyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, moneyStr.length() > 5 ? 18 : 26);
                    holder.setText(R.id.tv_chongzhi_level, gradeBean.gradeName);
                    holder.setText(R.id.tv_chongzhi_des, gradeBean.gradeExplain);
                    View layoutOut = holder.getView(R.id.layout_out);
                    ImageView typeBg = (ImageView) holder.getView(R.id.chongzhi_type_bg);

                    // Grade ids 1 and 2 share the first artwork; ids 3, 4 and 5 each get their own
                    // image and background.
                    switch (gradeBean.gradeId) {
                        case 1:
                        case 2: {
                            typeBg.setImageResource(R.drawable.mine_chongzhi_v1);
                            layoutOut.setBackgroundResource(R.drawable.blue_shape_f0faff_r5);
                            break;
                        }
                        case 3: {
                            typeBg.setImageResource(R.drawable.mine_chongzhi_v2);
                            layoutOut.setBackgroundResource(R.drawable.blue_shape_f0faff_r5);
                            break;
                        }
                        case 4: {
                            typeBg.setImageResource(R.drawable.mine_chongzhi_v3);
                            layoutOut.setBackgroundResource(R.drawable.orange_shape_fffbf0_r5);
                            break;
                        }
                        case 5: {
                            typeBg.setImageResource(R.drawable.mine_chongzhi_v4);
                            layoutOut.setBackgroundResource(R.drawable.red_shape_fff7f7_r5);
                            break;
                        }
                    }                    
                }
            }
        };

        gradeListView.setAdapter(gradeAdapter);
    }

    /**
     * 提交支付
     */
    private void submitPay() {
        // payType is reset to -1 each time the dialog opens and changes only when a method button
        // is tapped.
        if (payType == -1) {
            ToastUtil.showToast("请选择支付方式");
            return;
        }

        if (aliPayButton.isSelected()) {
            payType = 2;
        } else if (wxPayButton.isSelected()) {
            payType = 3;
        }

        // The non-cancelable dialog is dismissed first thing in the callback, even if the activity
        // is finishing.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        MineApi.exchangePay(selectedGradeId, payType, new ApiCallback() {
            @Override
            public void onResult(boolean requestSuccess, int resultCode, Object resultData) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }

                if (requestSuccess) {
                    JsonInfo<ZhifuData> zhifuDataInfo = (JsonInfo<ZhifuData>) resultData;
                    if (resultCode == 0) {
                        ZhifuData zhifuData = zhifuDataInfo.getData();

                        if (zhifuData != null) {
                            // When the response carries both kinds of payment data, Alipay takes
                            // precedence and the WeChat data is ignored.
                            if (zhifuData.zfbPayInfoDTO != null) {
                                // 支付宝
                                startAlipay(zhifuData.zfbPayInfoDTO);
                            } else {
                                Wechat wechatInfo = zhifuData.weChatPayInfoDTO;
                                if (wechatInfo != null) {
                                    // 微信
                                    startWechatPay(wechatInfo);
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(zhifuDataInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) resultData);
                }
            }
        });
    }

    /**
     * 提示设置城市
     */
    private void showAreaSettingDialog() {
        // Only the NegativeCallback acts; it opens the city picker, while the other button has a
        // null callback.
        DialogUtils.showAutoDismissDialog(this, R.string.dialog_hint_wxts,
                R.string.dialog_msg_area_setting1, R.string.dialog_btn_not_need, R.string.dialog_btn_to_setting,
                null, new DialogUtils.NegativeCallback() {

                    @Override
                    public void onClick() {
                        showCityPicker();
                    }
                });
    }

    /**
     * 确认所选城市
     */
    private void showCityConfirmDialog(String province, String city, String cityCode) {
        // The message joins the names as "province-city", and confirming hands the city and code
        // to CitySubmitListener, which submits them to the server.
        DialogUtils.showResTitleStringMessageDialog(this,
                R.string.dialog_hint_wxts, getString(R.string.dialog_msg_area_setting3, province +
                "-" + city),
                R.string.dialog_second_confirm, R.string.dialog_btn_to_submit,
                null, new CitySubmitListener(this, city, cityCode));
    }

    /**
     * 显示城市选择器
     */
    private void showCityPicker() {
        if (cityPicker == null) {
            initCityPicker();
        }

        cityPicker.showDialog(getSupportFragmentManager(), "citySelector");
    }

    /**
     * 接收视图单击事件的回调
     */
    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View view) {
            // One listener serves both the page header and the pay dialog views, so it matches on
            // view ids from both layouts.
            switch (view.getId()) {
                case R.id.iv_back: {
                    finish();
                    break;
                }
                case R.id.tv_right: {
                    // The tag is set only after loadHome succeeds, so until then the click does
                    // nothing.
                    String url = (String) ruleButton.getTag();
                    if (!TextUtils.isEmpty(url)) {
                        Bundle data = new Bundle();
                        data.putString("name", "充值说明");
                        data.putString("web_url", url);
                        navigateWithBundle(CommonWebActivity.class, data);
                    }
                    break;
                }
                case R.id.iv_close: {
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    break;
                }
                case R.id.tv_wx: {
                    // Selecting one method always deselects the other, keeping payType in step
                    // with the selected button.
                    payType = 3;
                    wxPayButton.setSelected(true);
                    aliPayButton.setSelected(false);
                    break;
                }
                case R.id.tv_ali: {
                    payType = 2;
                    wxPayButton.setSelected(false);
                    aliPayButton.setSelected(true);
                    break;
                }
                case R.id.btn_pay: {
                    submitPay();
                    break;
                }
            }
        }
    };

    /**
     * 加载当前等级与充值规则列表
     */
    public void loadHome() {
        MineApi.getGradeRuleList(new ApiCallback() {
            @Override
            public void onResult(boolean requestSuccess, int resultCode, Object resultData) {
                // Checked before touching any view, because the response can arrive after the user
                // has left.
                if (isFinishing()) {
                    return;
                }

                refreshLayout.setRefreshing(false);

                if (requestSuccess) {
                    JsonInfo<ChongzhiHome> jsonInfo = (JsonInfo<ChongzhiHome>) resultData;
                    if (resultCode == 0) {
                        ChongzhiHome chongzhiHome = jsonInfo.getData();

                        if (chongzhiHome != null) {
                            ruleButton.setTag(chongzhiHome.ruleExplain);//充值说明链接地址

                            String topText = "当前等级: " + chongzhiHome.gradeName;
                            // An expireTime of 0 means no expiry date is appended; otherwise the
                            // date is added as yyyy-MM-dd followed by the expiry suffix.
                            if (chongzhiHome.expireTime != 0L) {
                                topText += "  " + DateUtils.formatMillis(chongzhiHome.expireTime, "yyyy-MM-dd") + "到期";
                            }

                            userLevelText.setText(topText);

                            // The list is cleared even when ruleListDTOS is null, so a response
                            // with no rules empties the list.
                            gradeList.clear();
                            if (chongzhiHome.ruleListDTOS != null) {
                                gradeList.addAll(chongzhiHome.ruleListDTOS);
                            }

                            gradeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) resultData);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error only stops the spinner and shows no message.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public void loadMoney() {
        // Uses selectedGradeId, which the item click sets right before calling this method.
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        MineApi.getRechargeAmount(selectedGradeId, new ApiCallback() {
            @Override
            public void onResult(boolean requestSuccess, int resultCode, Object resultData) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }

                if (requestSuccess) {
                    JsonInfo<ChongzhiMoney> moneyJsonInfo = (JsonInfo<ChongzhiMoney>) resultData;
                    if (resultCode == 0) {
                        ChongzhiMoney chongzhiMoney = moneyJsonInfo.getData();

                        if (chongzhiMoney != null) {
                            showPayDialog(chongzhiMoney);
                        }
                    } else {
                        ToastUtil.showToast(moneyJsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) resultData);
                }
            }
        });
    }

    /**
     * 显示支付对话框
     */
    private void showPayDialog(ChongzhiMoney chongzhiMoney) {
        // Inflated against refreshLayout only for its layout params, without being attached to it.
        if (payDialog == null) {
            View dialogView = getLayoutInflater().inflate(R.layout.mine_item_chongzhi_pay,
                    refreshLayout, false);
            ImageView closeButton = (ImageView) dialogView.findViewById(R.id.iv_close);
            Button postPayButton = (Button) dialogView.findViewById(R.id.btn_pay);
            payPriceText = (TextView) dialogView.findViewById(R.id.tv_pay_price);//应付价格
            payPriceDesText = (TextView) dialogView.findViewById(R.id.tv_pay_price_des);//价格备注
            wxPayButton = (TextViewPlus) dialogView.findViewById(R.id.tv_wx);
            aliPayButton = (TextViewPlus) dialogView.findViewById(R.id.tv_ali);

            closeButton.setOnClickListener(clickListener);
            wxPayButton.setOnClickListener(clickListener);
            aliPayButton.setOnClickListener(clickListener);

            postPayButton.setOnClickListener(clickListener);

            DialogShow.DialogShowBuilder dialogBuilder = new DialogShow.DialogShowBuilder();
            dialogBuilder.setContentView(dialogView);
            dialogBuilder.setGravity(Gravity.BOTTOM);

            payDialog = dialogBuilder.build();
        }

        // Resetting here stops a choice made in an earlier opening of the dialog from carrying
        // over to the next payment.
        payType = -1;
        wxPayButton.setSelected(false);
        aliPayButton.setSelected(false);

        if (TextUtils.isEmpty(chongzhiMoney.remark)) {
            payPriceDesText.setVisibility(View.GONE);
        } else {
            payPriceDesText.setVisibility(View.VISIBLE);
            payPriceDesText.setText(chongzhiMoney.remark);
        }

        payPriceText.setText(NumberFormatUtils.formatPrice(
                chongzhiMoney.payableFee));

        payDialog.show(getSupportFragmentManager(), "chongzhi");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results act: 1 comes back from the apply screen and reloads, and 2 comes
        // back from the success page and closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    loadHome();
                    break;
                }
                case 2: {
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firstResume = true;

        initViews();

        bindListeners();

        // With no stored user, cityCode stays null and grade taps ask the user to set a city.
        User mUser = UserStoreManager.getCurrentUser();
        if (mUser != null) {
            cityCode = mUser.cityCode;
        }

        // Clears any leftover payment flag so that onResume starts from the "nothing pending"
        // state.
        ApiConfig.pageSize = -1;

        // Created after the views so it exists before any payment; isWxUnavailable and
        // startWechatPay depend on it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            loadHome();
        } else {
            // A value of 1 opens the success page, 2 reports a cancel and 3 a failure; each case
            // resets the flag so the message appears only once.
            switch (ApiConfig.pageSize) {
                case 1:
                    ApiConfig.pageSize = -1;
                    openSuccessPage();
                    break;
                case 2:
                    ApiConfig.pageSize = -1;
                    ToastUtil.showToast("支付取消");
                    break;
                case 3:
                    ApiConfig.pageSize = -1;
                    ToastUtil.showToast("支付失败");
                    break;
            }
        }
    }

}
