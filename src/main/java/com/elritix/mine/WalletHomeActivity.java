/*
 * Shows the user's coin wallet. It loads the balance, recharge tiers and offered pay methods from
 * MineApi, and lets the user pick a tier, accept the terms and choose WeChat or Alipay. It then
 * asks PaymentApi for an order and launches Alipay, the WeChat SDK or a WeChat H5 page, depending
 * on which payment block the response carries. The chosen tier lives in selectedBean and the
 * balance is kept as a double in the tag of coinNumView; showPaySuccess reads both. Alipay results
 * return through payHandler, and onResume also reacts to ApiConfig.pageSize, treating 1, 2 and 3
 * as success, cancel and failure and resetting it to -1.
 */
package com.elritix.mine;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;
import app.executor.ThreadPool;
import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;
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
import com.elritix.api.PaymentApi;
import com.elritix.base.AppHelper;
import com.elritix.base.MultiApp;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.WxPayWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.config.ApiConfig;
import com.elritix.mine.entity.AddCoinBean;
import com.elritix.mine.entity.WalletData;
import com.elritix.shop.entity.Alizfb;
import com.elritix.shop.entity.H5PayInfo;
import com.elritix.shop.entity.PayResult;
import com.elritix.shop.entity.Wechat;
import com.elritix.shop.entity.ZhifuData;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的钱包页面
 */
public class WalletHomeActivity extends BaseActivity {

    private View backView;
    private TextView coinNumView;
    private TextView checkDetailView;
    private RecyclerView addRecyclerView;
    private TextView agreeView;
    private TextView termsView;
    private View wxView;
    private View aliView;
    private Button addButton;

    private BaseRecyclerAdapter<AddCoinBean> rechargeAdapter;
    /**
     * Backing list of the adapter; each wallet load refills it in place, so the adapter keeps the
     * same list instance.
     */
    private ArrayList<AddCoinBean> rechargeList = new ArrayList<>();

    /**
     * Tier chosen in the grid, null until the user taps one; rows compare against it by reference
     * to draw the highlight.
     */
    private AddCoinBean selectedBean;
    private LoadingView loadingHelper;
    /**
     * True only from onCreate until the first onResume, so that resume loads the wallet once;
     * later resumes check the pay result flag instead.
     */
    private boolean initialized;

    /**
     * Pay type codes passed to PaymentApi.walletPay; 0 means that method was not offered, and
     * submitRecharge treats 0 as nothing selected.
     */
    private int aliPayType;
    private int wxPayType;

    /**
     * Created in onCreate only when the app id string is non-empty.
     */
    private IWXAPI wxApi;


    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        checkDetailView.setOnClickListener(clickListener);
        agreeView.setOnClickListener(clickListener);
        termsView.setOnClickListener(clickListener);
        wxView.setOnClickListener(clickListener);
        aliView.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        rechargeAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
                return false;
            }


            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, final int itemPosition) {
                // Tapping the tier that is already selected does nothing; a new tier triggers a
                // full rebind so the old highlight is cleared and the new one drawn.
                AddCoinBean bean = rechargeList.get(itemPosition);

                if (bean != null && bean != selectedBean) {
                    selectedBean = bean;
                    rechargeAdapter.notifyDataSetChanged();
                }

            }

        });
    }

    private void initViews() {
        setContentView(R.layout.mine_activity_wallet_home);
        backView = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("我的荷包");

        coinNumView = (TextView) findViewById(R.id.tv_coin_num);

        checkDetailView = (TextView) findViewById(R.id.tv_check_detail);
        addRecyclerView = (RecyclerView) findViewById(R.id.rv_add);
        // Recharge tiers are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        addRecyclerView.setLayoutManager(layoutManager);
        rechargeAdapter = new BaseRecyclerAdapter<AddCoinBean>(this,
                R.layout.mine_item_wallet_layout, rechargeList) {
            @Override
            protected void convert(ViewHolder helper, AddCoinBean obj, int position) {

                if (obj != null) {
                    helper.setText(R.id.tv_add_coin, obj.rechargeMoney + "");
                    helper.setText(R.id.tv_need_money, "￥" + NumberFormatUtils.formatPrice(obj.payMoney));
                    TextView gift = (TextView) helper.getView(R.id.tv_gift);
                    // The bonus line appears only for a non-zero largessMoney, e.g. 20 shows 赠送20,
                    // while 0 hides the view.
                    if (obj.largessMoney != 0) {
                        gift.setVisibility(View.VISIBLE);
                        gift.setText("赠送" + obj.largessMoney);
                    } else {
                        gift.setVisibility(View.GONE);
                    }
                    ViewGroup outFrame = (ViewGroup) helper.getView(R.id.out_frame);
                    ImageView coinState = (ImageView) helper.getView(R.id.iv_coin_state);

                    // Both states are set explicitly because recycled holders keep the look of the
                    // row they showed before.
                    if (obj == selectedBean) {
                        outFrame.setSelected(true);
                        coinState.setVisibility(View.VISIBLE);
                    } else {
                        outFrame.setSelected(false);
                        coinState.setVisibility(View.GONE);
                    }
                }

            }
        };
        addRecyclerView.setAdapter(rechargeAdapter);


        agreeView = (TextView) findViewById(R.id.tv_agree);
        termsView = (TextView) findViewById(R.id.tv_terms_of_service);
        wxView = findViewById(R.id.tv_wx);
        aliView = findViewById(R.id.tv_ali);
        addButton = (Button) findViewById(R.id.btn_add);
    }

    private void showPaySuccess() {

        // The message shows the coins added including the bonus, e.g. rechargeMoney 100 plus
        // largessMoney 20 gives 120.
        DialogUtils.showTitledMessageNegativeDialog(this, "充值成功",
                getString(R.string.dialog_msg_pay_success, (selectedBean.rechargeMoney + selectedBean.largessMoney) + ""),
                R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {

                        // The balance only changes when the button is tapped: the tag holds the
                        // last known balance as a double, so with 50 stored and the tier above,
                        // tag and text become 170.
                        double originAmount = (double) coinNumView.getTag();
                        double totalAmount = originAmount + selectedBean.rechargeMoney + selectedBean.largessMoney;

                        coinNumView.setTag(totalAmount);

                        coinNumView.setText(NumberFormatUtils.formatPrice(totalAmount));

                    }
                });
    }

    private void submitRecharge() {


        // Checks run in the order tier, terms, pay method; the first that fails shows a toast and
        // stops the submit.
        if (selectedBean == null) {
            ToastUtil.showToast("请选择充值的档位");
            return;
        }

        if (!agreeView.isSelected()) {
            ToastUtil.showToast("需要先同意相关条款才能继续充值！");
            return;
        }

        // WeChat is checked first, though the click handler keeps the two views exclusive; payType
        // stays 0 when neither is selected or the chosen method's code was never loaded.
        int payType = 0;
        if (wxView.isSelected()) {
            payType = wxPayType;
        } else if (aliView.isSelected()) {
            payType = aliPayType;
        }

        if (payType == 0) {
            ToastUtil.showToast("请选择支付方式");
            return;
        }


        // Blocking dialog; the callback dismisses it first, whatever the result.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        PaymentApi.walletPay(payType, selectedBean.rechargeId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int errCode, Object obj) {
                AppHelper.dismissDialog();

                // The response can arrive after the page has started closing; nothing else is
                // touched then.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    String errMsg;
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (errCode == 0) {
                        ZhifuData bean = (ZhifuData) jsonInfo.getData();
                        if (bean == null) {
                            errMsg = "数据有误";
                        } else {

                            // Payment blocks are tried in the order Alipay, WeChat SDK, H5, and
                            // the first non-null one is launched; if all three are null the
                            // callback returns without a message.
                            Alizfb alizfb = bean.zfbPayInfoDTO;

                            if (alizfb != null) {
                                startAliPay(alizfb);
                                return;
                            }

                            Wechat weChat = bean.weChatPayInfoDTO;

                            if (weChat != null) {

                                startWechatPay(weChat);


                                return;
                            }


                            H5PayInfo h5PayInfo = bean.h5PayInfoDTO;
                            if (h5PayInfo != null) {
                                startH5Pay(h5PayInfo);
                            }

                            return;
                        }
                    } else {
                        // Non-zero errCode: the toast shows the message from the response.
                        errMsg = jsonInfo.getMsg();
                    }

                    ToastUtil.showToast(errMsg);
                } else {
                    // On transport failure obj carries the error text.
                    ToastUtil.showToast((String) obj);
                }
            }
        });
    }

    /**
     * Runs on the first onResume and on retry from the loading view, refreshing balance, terms
     * link, tiers and pay methods.
     */
    private void loadWalletData() {
        MineApi.getAccountWallet(new ApiCallback() {
            @Override
            public void onResult(boolean success, int errCode, Object obj) {
                AppHelper.dismissDialog();

                if (isFinishing()) {
                    return;
                }

                if (success) {
                    String errMsg;
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (errCode == 0) {
                        WalletData walletData = (WalletData) jsonInfo.getData();
                        // A successful response without data is treated as an error so the loading
                        // view offers retry.
                        if (walletData == null) {
                            loadingHelper.showError();
                            return;
                        }
                        loadingHelper.dismiss();
                        // The raw balance is stored in the tag as well as shown, because
                        // showPaySuccess adds to that number rather than parsing the formatted
                        // text.
                        coinNumView.setTag(walletData.accountMoney);
                        coinNumView.setText(NumberFormatUtils.formatPrice(walletData.accountMoney));

                        // The terms URL is read back from this tag when tv_terms_of_service is
                        // tapped.
                        termsView.setTag(walletData.walletPurchaseExplain);
                        // A null tier list leaves the grid empty.
                        rechargeList.clear();
                        if (walletData.walletRecharges != null) {
                            rechargeList.addAll(walletData.walletRecharges);
                        }

                        rechargeAdapter.notifyDataSetChanged();

                        int aliPayType = walletData.aliPayType;
                        // Pay method views are made visible here only for non-zero codes; a zero
                        // code leaves the field and view as they were.
                        if (aliPayType != 0) {
                            WalletHomeActivity.this.aliPayType = aliPayType;
                            aliView.setVisibility(View.VISIBLE);
                        }

                        int wxPayType = walletData.wxPayType;

                        if (wxPayType != 0) {
                            WalletHomeActivity.this.wxPayType = wxPayType;
                            wxView.setVisibility(View.VISIBLE);
                        }

                        return;
                    } else {
                        errMsg = jsonInfo.getMsg();
                    }
                    loadingHelper.showError();
                    ToastUtil.showToast(errMsg);

                } else {
                    loadingHelper.showError();
                    ToastUtil.showToast((String) obj);
                }
            }

            @Override
            public void onNetworkError() {
                // Only the loading view changes on a network error; no toast is shown.
                loadingHelper.showError();
            }
        });
    }

    //----------------------------------Pay Code Start ------------------------

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {

        // Created during activity construction, so messages are handled on the main thread;
        // startAliPay posts the Alipay result map here with what set to 1.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                // The flag is cleared so a later onResume does not act on an older result.
                ApiConfig.pageSize = -1;

                // "9000" 表示支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // The payment may finish after the page is closed; no dialog is shown then.
                    if (!isFinishing()) {
                        showPaySuccess();
                    }
                } else {
                    String errMsg;

                    // 6001 gets the cancel text; any other status that is not success is reported
                    // as a failure.
                    if (TextUtils.equals(resultStatus, "6001")) {
                        errMsg = "支付取消";
                    } else {
                        errMsg = "支付失败";
                    }
                    ToastUtil.showToast(errMsg);

                }
            }


        }

    };


    /**
     * Runs Alipay's payV2 with the order string from backSign, passing true so the SDK shows its
     * loading view.
     */
    private void startAliPay(final Alizfb alizfb) {

        if (alizfb == null) {
            return;
        }

        // payV2 blocks until the user finishes, so it runs on the pool and the result goes to
        // payHandler for the UI work.
        ThreadPool.getInstance().submitSingle(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WalletHomeActivity.this);
                Map<String, String> result = alipay.payV2(alizfb.backSign, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Used when the response carries an H5 block: WeChat must be installed, checked by package
     * scan, before WxPayWebActivity opens with the pay URL, order number and Referer value.
     */
    private void startH5Pay(H5PayInfo h5Pay) {
        if (!isWeixinInstalled()) {
            DialogUtils.showResMessageNegativeDialog(this, R.string.dialog_isnot_install_weixin, R.string.dialog_ok, new DialogUtils.NegativeCallback() {
                @Override
                public void onClick() {

                }
            });

            return;

        }

        Bundle bundle = new Bundle();
        bundle.putString("name", "微信支付");
        bundle.putString("web_url", h5Pay.h5Url);
        bundle.putString("orderNo",h5Pay.orderNo);
        bundle.putString("Referer", h5Pay.h5PaySkipUrl);

        navigateWithBundle(WxPayWebActivity.class, bundle);

    }

    /**
     * Scans the installed packages for the WeChat package name; returns false when the list is
     * null or has no match.
     */
    public static boolean isWeixinInstalled() {
        final PackageManager packageManager = MultiApp.getAppContext().getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }


    private void startWechatPay(Wechat weChat) {

        // Both guards return silently, with no message to the user.
        if (TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            return;
        }

        if (weChat == null) {
            return;
        }

        // Unlike startH5Pay, this also requires the installed WeChat to support the pay API level.
        if (isWxPayUnavailable()) {
            DialogUtils.showResMessageNegativeDialog(this, R.string.dialog_isnot_install_weixin, R.string.dialog_ok, new DialogUtils.NegativeCallback() {
                @Override
                public void onClick() {

                }
            });

            return;
        }


        // Prepay id, nonce, timestamp and sign come from the response; the other fields are fixed,
        // and Sign=WXPay is the package value the WeChat app pay API expects.
        PayReq req = new PayReq();

        req.appId = "YOUR_WECHAT_APP_ID";

        req.partnerId = "YOUR_WECHAT_PARTNER_ID";

        req.prepayId = weChat.backPrepayId;

        req.nonceStr = weChat.backNonceStr;

        req.timeStamp = weChat.timeStart;

        req.packageValue = "Sign=WXPay";

        req.sign = weChat.backSign;

        req.extData = "app data";

        DebugLog.debug(tag, "appid=" + req.appId + " ," + "partnerId=" + req.partnerId + " ," +
                "prepayId=" + req.prepayId + " ," + "nonceStr=" + req.nonceStr + " ," +
                "timeStramp=" + req.timeStamp);

        // Hands the request to the WeChat app; this method does not wait for the outcome.
        wxApi.sendReq(req);


    }

    private boolean isWxPayUnavailable() {
        try {
            // Reports unavailable when WeChat is missing or its supported API level is below the
            // SDK's pay minimum; any exception is only printed, and the method then reports pay as
            // available.
            if (!wxApi.isWXAppInstalled() || wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                return true; //没有安装微信或者微信不支持api
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_check_detail:
                    navigateTo(WalletDetailListActivity.class);
                    break;


                case R.id.tv_agree:
                    // The terms agreement is a selected-state toggle that submitRecharge reads.
                    agreeView.setSelected(!agreeView.isSelected());
                    break;

                case R.id.tv_terms_of_service: {
                    // The URL comes from the tag set in loadWalletData; before that load, or when
                    // the URL is empty, the tap does nothing.
                    String web = (String) v.getTag();
                    if (!TextUtils.isEmpty(web)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("web_url", web);
                        bundle.putString("name", "购买须知");
                        navigateWithBundle(CommonWebActivity.class, bundle);
                    }
                }
                break;

                case R.id.tv_wx:
                    // WeChat and Alipay act as a radio pair: selecting one clears the other, and
                    // tapping the selected one returns early.
                    if (wxView.isSelected()) {
                        return;
                    }
                    wxView.setSelected(true);
                    aliView.setSelected(false);
                    break;
                case R.id.tv_ali:
                    if (aliView.isSelected()) {
                        return;
                    }
                    aliView.setSelected(true);
                    wxView.setSelected(false);
                    break;
                case R.id.btn_add:
                    submitRecharge();
                    break;

            }
        }
    };

    //----------------------------------Pay Code End ------------------------


    //-----------------------------------Activity Life Start ---------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and adapter must exist before bindListeners attaches to them.
        initViews();
        bindListeners();

        // Retry from the error state reloads the wallet.
        loadingHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadWalletData();
            }
        });

        loadingHelper.show();

        // Clears any pay result flag left over, so a later onResume does not show a stale outcome.
        ApiConfig.pageSize = -1;

        if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }

        initialized = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume after onCreate loads the wallet and skips the result check.
        if (initialized) {
            initialized = false;
            loadWalletData();
            return;
        }

        // Later resumes consume the result flag: 1 shows the success dialog, 2 a cancel toast and
        // 3 a failure toast, each resetting it to -1; other values are ignored.
        switch (ApiConfig.pageSize) {
            case 1:
                ApiConfig.pageSize = -1;
                showPaySuccess();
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

    //-----------------------------------Activity Life End ------------------------
}
