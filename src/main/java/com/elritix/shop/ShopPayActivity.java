/*
 * Runs the checkout screen for one order: it loads the payment options, takes the user's choice of
 * wallet, Alipay or WeChat, submits the payment and opens the success page that matches the order
 * type. onCreate reads the amount and order id from the intent, and the first onResume calls
 * loadPayInfo, which fills preData. preData then drives the wallet toggles and submitPay. Payment
 * results arrive in two ways: an Alipay result comes through resultHandler, and a WeChat result is
 * read back from the static ApiConfig.payState when the screen resumes. goToSuccess always ends
 * this screen.
 */
package com.elritix.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dbysmg.base.view.BaseActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.PaymentApi;
import com.elritix.base.MultiApp;
import com.elritix.common.WxPayWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.config.ApiConfig;
import com.elritix.diancan.DiancanPaySuccessActivity;
import com.elritix.main.UserMainActivity;
import com.elritix.point.PointExchangeSuccessActivity;
import com.elritix.shop.entity.Alizfb;
import com.elritix.shop.entity.H5PayInfo;
import com.elritix.shop.entity.PayResult;
import com.elritix.shop.entity.Wechat;
import com.elritix.shop.entity.ZhifuData;
import com.elritix.shop.entity.ZhifuPreData;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.TextViewPlus;
import com.elritix.groupbuy.GroupbuyPaySuccessActivity;
import com.elritix.base.AppHelper;
import app.dialog.DialogUtils;
import app.executor.ThreadPool;
import app.listeners.ViewClickListener;
import app.log.DebugLog;

import java.util.List;
import java.util.Map;

/**
 * preData stays null until loadPayInfo succeeds, and the wallet handlers check it for null before
 * reading accountPrice.
 */
public class ShopPayActivity extends BaseActivity {
	private View backButton;
	private TextView titleView;

	private CountDownTimerView countDownView;
	private TextView payPriceView;

	private View walletLayout;
	private TextView walletNumView;
	private TextView walletMoneyView;
	private ImageView walletSelectIcon;
	private View needPayLabel;
	private TextView needPayView;

	private TextViewPlus wxPayOption;
	private TextViewPlus aliPayOption;
	private Button payButton;

	private double payAmount;
	private String orderId;
	private boolean needLoadPayInfo;
	private ZhifuPreData preData;
	private int aliPayType;
	private int wxPayType;

	private int orderType;
	private int entryType;

	/**
	 * Scans every installed package for the WeChat package name and returns true on the first
	 * match. Only the H5 path uses this check; the native WeChat path asks the SDK through
	 * isWxUnavailable.
	 */
	public static boolean isWeChatInstalled() {
		PackageManager pm = MultiApp.getAppContext().getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The amount arrives under the key "entity" and defaults to 0.0. The order id and
				// the entry type come from "id" and "type".
				payAmount = bundle.getDouble("entity", 0.0);
				orderId = bundle.getString("id");
				entryType = bundle.getInt("type");
			}
		}

		initViews();
		bindListeners();
		// Resets the shared payment state so that a result left over from an earlier payment can't
		// send this screen to success in onResume.
		ApiConfig.payState = -1;
		if (!TextUtils.isEmpty("YOUR_WX_APP_ID")) {
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		}

		// Defers the server load to onResume; onResume clears the flag so the load runs only once.
		needLoadPayInfo = true;
	}

	@Override
	public void onBackPressed() {
		// A non-zero entry type also opens the main screen with type 1 before this screen
		// finishes.
		if (entryType != 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			navigateWithBundle(UserMainActivity.class, bundle);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownView != null) {
			countDownView.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume loads the pay page. Later resumes happen after returning from a payment
		// app or the WeChat web page, and they act on payState. State 1 is left set while
		// goToSuccess finishes this screen. States 2 and 3 are reset to -1 so that the toast shows
		// only once.
		if (needLoadPayInfo) {
			needLoadPayInfo = false;
			loadPayInfo();
		} else {
			// payment state written by the Alipay handler or the WeChat pay result page
			int pageSize = ApiConfig.payState;
			if (pageSize == 1) {
				goToSuccess();
			} else if (pageSize == 2) {
				ApiConfig.payState = -1;
				ToastUtil.showToast("支付取消");
			} else if (pageSize == 3) {
				ApiConfig.payState = -1;
				ToastUtil.showToast("支付失败");
			}
		}

	}

	private void initViews() {
		setContentView(R.layout.shop_activity_pay_layout);
		backButton = findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("提交订单");

		countDownView = (CountDownTimerView) findViewById(R.id.tv_time);

		payPriceView = (TextView) findViewById(R.id.tv_pay_price);
		// Shows the full order amount. The amount still to pay after the wallet is shown
		// separately in needPayView.
		payPriceView.setText("￥" + NumberFormatUtils.formatPrice(payAmount));

		walletLayout = findViewById(R.id.layout_my_qianbao);
		walletNumView = (TextView) findViewById(R.id.tv_qianbao_num);
		walletMoneyView = (TextView) findViewById(R.id.tv_qianbao_money);
		walletSelectIcon = (ImageView) findViewById(R.id.iv_qianbao_select);

		needPayLabel = findViewById(R.id.tv_need_pay_label);
		needPayView = (TextView) findViewById(R.id.tv_need_pay);

		wxPayOption = (TextViewPlus) findViewById(R.id.tv_wx);
		aliPayOption = (TextViewPlus) findViewById(R.id.tv_ali);
		payButton = (Button) findViewById(R.id.btn_pay);
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		walletLayout.setOnClickListener(clickListener);
		wxPayOption.setOnClickListener(clickListener);
		aliPayOption.setOnClickListener(clickListener);
		payButton.setOnClickListener(clickListener);
		// Only minutes and seconds are shown, and the days and hours values are ignored. At 0
		// minutes 0 seconds the order counts as closed: the screen opens the main screen with type
		// 1 and finishes.
		countDownView.setCallback(new CountDownTimerView.OnTickListener() {
			@Override
			public void onTick(int d, int h, int m, int s) {
				String time = "剩" + m + "分" + s + "秒自动关闭";
				countDownView.setText(time);
				if (m == 0 && s == 0) {
					ToastUtil.showToast("订单已关闭");
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					navigateWithBundle(UserMainActivity.class, bundle);
					finish();
				}
			}
		});
	}

	private ViewClickListener clickListener = new ViewClickListener() {
		@Override
		public void onViewClicked(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;

			// Toggles wallet use. Selecting the wallet when its value covers the whole amount
			// clears both external options and shows zero to pay. Otherwise it shows the
			// remainder: for an amount of 50 and a wallet value of 30, needPayView shows 20.
			case R.id.layout_my_qianbao:
				if (preData == null) {
					return;
				}
				if (walletSelectIcon.isSelected()) {
					walletSelectIcon.setSelected(false);
					needPayView.setText("￥" + NumberFormatUtils.formatPrice(payAmount));
				} else {
					walletSelectIcon.setSelected(true);
					if (preData.accountPrice >= payAmount) {
						aliPayOption.setSelected(false);
						wxPayOption.setSelected(false);
						needPayView.setText("￥0");
					} else {
						double leftPay = payAmount - preData.accountPrice;
						needPayView.setText("￥" + NumberFormatUtils.formatPrice(leftPay));
					}
				}
				break;

			case R.id.tv_ali:
				if (aliPayOption.isSelected()) {
					return;
				}
				aliPayOption.setSelected(true);
				wxPayOption.setSelected(false);
				// The wallet is deselected when its value alone covers the amount, because
				// submitPay would otherwise send wallet-only type 5 and ignore the option just
				// picked.
				if (walletSelectIcon.isSelected() && preData != null && preData.accountPrice >= payAmount) {
					walletSelectIcon.setSelected(false);
					needPayView.setText("￥" + NumberFormatUtils.formatPrice(payAmount));
				}
				break;

			case R.id.tv_wx:
				if (wxPayOption.isSelected()) {
					return;
				}
				wxPayOption.setSelected(true);
				aliPayOption.setSelected(false);
				if (walletSelectIcon.isSelected() && preData != null && preData.accountPrice >= payAmount) {
					walletSelectIcon.setSelected(false);
					needPayView.setText("￥" + NumberFormatUtils.formatPrice(payAmount));
				}
				break;

			case R.id.btn_pay:
				submitPay();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fetches the wallet balance, the allowed pay types, the order type and the expiry time for
	 * this order. The wallet row is disabled first and is re-enabled only when the wallet is
	 * allowed and its value is above zero; in that case the wallet is also preselected.
	 */
	private void loadPayInfo() {
		AppHelper.showDialog(this, R.string.dialog_submiting, false);
		PaymentApi.payPage(orderId, new ApiCallback() {

			@Override
			public void onResult(boolean success, int result, Object data) {
				AppHelper.dismissDialog();
				if (ShopPayActivity.this.isFinishing()) {
					return;
				}
				walletLayout.setEnabled(false);
				if (success) {
					JsonInfo json = (JsonInfo) data;
					if (result == 0) {
						ZhifuPreData entity = (ZhifuPreData) json.getData();
						if (entity != null) {
							preData = entity;
							if (preData.isAllowWallet == 1) {
								walletLayout.setVisibility(View.VISIBLE);
								needPayLabel.setVisibility(View.VISIBLE);
								needPayView.setVisibility(View.VISIBLE);
								walletNumView.setText("可用社区币" + NumberFormatUtils.formatPrice(preData.accountMoney));
								walletMoneyView.setText("(￥" + NumberFormatUtils.formatPrice(preData.accountPrice) + ")");

								if (preData.accountPrice > 0) {
									walletLayout.setEnabled(true);
									walletSelectIcon.setSelected(true);
								} else {
									walletLayout.setEnabled(false);
									walletSelectIcon.setSelected(false);
								}

								if (preData.accountPrice < payAmount) {
									needPayView.setText("￥" + NumberFormatUtils.formatPrice(payAmount - preData.accountPrice));
								} else {
									needPayView.setText("￥0");
								}
							} else {
								walletLayout.setVisibility(View.GONE);
								needPayLabel.setVisibility(View.GONE);
								needPayView.setVisibility(View.GONE);
							}

							// A pay type of 0 keeps that option in its layout-defined visibility
							// and keeps the stored type at 0.
							if (preData.aliPayType != 0) {
								aliPayType = preData.aliPayType;
								aliPayOption.setVisibility(View.VISIBLE);
							}
							if (preData.wxPayType != 0) {
								wxPayType = preData.wxPayType;
								wxPayOption.setVisibility(View.VISIBLE);
							}

							// Stops any running countdown before restarting it, because this
							// callback can set the timer again.
							countDownView.stop();
							orderType = preData.orderType;
							if (orderType == 6) {
								countDownView.setVisibility(View.GONE);
							} else {
								countDownView.setVisibility(View.VISIBLE);
								// Remaining seconds come from the server's end time and server
								// time, not from the device clock: 900000 ms between them gives
								// 900 seconds. Order type 6 has no countdown.
								int count = (int) ((preData.endTime - preData.systemTime) / 1000L);
								countDownView.setLeaveTime(count);
								countDownView.start();
							}

							payButton.setEnabled(true);
						}
					} else {
						ToastUtil.showToast(json.getMsg());
					}
				} else {
					ToastUtil.showToast((String) data);
				}
			}
		});
	}

	/**
	 * Picks the pay type sent to the server. Without the wallet, the selected external option's
	 * type is used. With the wallet and a shortfall, an external option is also required. With the
	 * wallet covering the whole amount, type 5 is sent: for an amount of 20 and a wallet value of
	 * 30 the type is 5. preData is read only when the wallet is selected, and the click handler
	 * and loadPayInfo select the wallet only after preData is set.
	 */
	private void submitPay() {
		boolean useWallet = walletSelectIcon.isSelected();
		int isUserQian = useWallet ? 1 : 0;
		int payType = 0;
		if (isUserQian == 0) {
			if (aliPayOption.isSelected()) {
				payType = aliPayType;
			} else if (wxPayOption.isSelected()) {
				payType = wxPayType;
			} else {
				ToastUtil.showToast("请选择支付方式");
				return;
			}
		} else {
			if (preData.accountPrice < payAmount) {
				if (aliPayOption.isSelected()) {
					payType = aliPayType;
				} else if (wxPayOption.isSelected()) {
					payType = wxPayType;
				} else {
					ToastUtil.showToast("荷包余额不足，请追加选择剩余金额的支付方式");
					return;
				}
			} else {
				payType = 5;
			}
		}

		AppHelper.showDialog(this, R.string.dialog_submiting, false);
		PaymentApi.orderPay(isUserQian, payType, orderId, payAmount, new ApiCallback() {

			@Override
			public void onResult(boolean success, int result, Object data) {
				AppHelper.dismissDialog();
				if (ShopPayActivity.this.isFinishing()) {
					return;
				}
				if (success) {
					JsonInfo json = (JsonInfo) data;
					if (result == 0) {
						ZhifuData entity = (ZhifuData) json.getData();
						if (entity != null) {
							// The response is checked in a fixed order: Alipay data first, then
							// native WeChat data. With neither, a non-empty order number means the
							// payment is already complete, for example a wallet-only payment. H5
							// data is tried last.
							if (entity.zfbPayInfoDTO != null) {
								startAliPay(entity.zfbPayInfoDTO);
							} else if (entity.weChatPayInfoDTO != null) {
								startWeChatPay(entity.weChatPayInfoDTO);
							} else {
								if (!TextUtils.isEmpty(entity.orderNo)) {
									goToSuccess();
								} else if (entity.h5PayInfoDTO != null) {
									// 微信wap支付
									openH5Pay(entity.h5PayInfoDTO);
								}
							}
						} else {
							// A successful call with no data shows a dialog, and the screen
							// finishes when that dialog is dismissed.
							DialogUtils.showResTitledMessageNegativeDialog(ShopPayActivity.this, R.string.dialog_hint_wxts,
									R.string.dialog_hint_overtime, R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {

										@Override
										public void onClick() {
											finish();
										}
									});
						}

					} else {
						ToastUtil.showToast(json.getMsg());
					}
				} else {
					ToastUtil.showToast((String) data);
				}
			}
		});
	}

	/**
	 * Chooses the success screen by the orderType from the pay page: 5 for group buy, 6 for
	 * ordering, 8 for points, and any other value for the shop screen. Each one gets the current
	 * orderId, or an empty string when it is null, and then this screen finishes.
	 */
	private void goToSuccess() {
		Class<?> cls;
		Bundle bundle;
		switch (orderType) {
		case 5:
			cls = GroupbuyPaySuccessActivity.class;
			bundle = new Bundle();
			bundle.putString("id", orderId != null ? orderId : "");
			break;
		case 6:
			cls = DiancanPaySuccessActivity.class;
			bundle = new Bundle();
			bundle.putString("id", orderId != null ? orderId : "");
			break;
		case 8:
			cls = PointExchangeSuccessActivity.class;
			bundle = new Bundle();
			bundle.putString("id", orderId != null ? orderId : "");
			break;
		default:
			cls = ShopPaySuccessActivity.class;
			bundle = new Bundle();
			bundle.putString("id", orderId != null ? orderId : "");
			break;
		}
		navigateWithBundle(cls, bundle);
		finish();
	}

	/**
	 * Opens the WeChat web payment page, passing the page URL, the order number and the referer
	 * value. When WeChat isn't installed, only an informational dialog is shown.
	 */
	private void openH5Pay(H5PayInfo entity) {
		if (!isWeChatInstalled()) {
			DialogUtils.showResMessageNegativeDialog(this, R.string.dialog_isnot_install_weixin, R.string.dialog_ok, new DialogUtils.NegativeCallback() {
				@Override
				public void onClick() {

				}
			});
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("name", "微信支付");
		bundle.putString("web_url", entity.h5Url);
		bundle.putString("orderNo", entity.orderNo);
		bundle.putString("Referer", entity.h5PaySkipUrl);
		navigateWithBundle(WxPayWebActivity.class, bundle);
	}

	private IWXAPI wxApi;

	/**
	 * Replaces orderId with the server's order number so that goToSuccess passes it on later. Then
	 * it builds the SDK pay request from the server's prepay id, nonce, timestamp and signature
	 * and sends it. The result comes back through payState in onResume.
	 */
	private void startWeChatPay(Wechat entity) {
		if (TextUtils.isEmpty("YOUR_WX_APP_ID")) {
			return;
		}

		if (entity == null) {
			return;
		}

		if (this.isWxUnavailable()) {
			DialogUtils.showResMessageNegativeDialog(ShopPayActivity.this, R.string.dialog_isnot_install_weixin, R.string.dialog_ok, new DialogUtils.NegativeCallback() {

				@Override
				public void onClick() {

				}
			});
			return;
		}
		orderId = entity.orderNo;
		PayReq request = new PayReq();
		request.appId = "YOUR_WX_APP_ID";
		request.partnerId = "YOUR_WX_PARTNER_ID";
		request.prepayId = entity.backPrepayId;
		request.nonceStr = entity.backNonceStr;
		request.timeStamp = entity.timeStart;
		request.packageValue = "Sign=WXPay";
		request.sign = entity.backSign;
		request.extData = "app data";
		DebugLog.debug(tag, "appid=" + request.appId + " ,partnerId=" + request.partnerId + " ,prepayId=" + request.prepayId + " ,nonceStr="
				+ request.nonceStr + " ,timeStramp=" + request.timeStamp + " ,sign=" + request.sign);
		wxApi.sendReq(request);
	}

	private boolean isWxUnavailable() {
		try {
			// Returns true when WeChat is missing or its supported API level is below the pay
			// threshold; any exception thrown by the SDK gives false.
			return !wxApi.isWXAppInstalled() || wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * payV2 blocks, so it runs on a pool thread. The result map goes back to the main thread
	 * through resultHandler with what = 1.
	 */
	private void startAliPay(final Alizfb entity) {
		if (entity == null) {
			return;
		}
		orderId = entity.orderNo;
		ThreadPool.getInstance().submitSingle(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(ShopPayActivity.this);
				Map<String, String> result = alipay.payV2(entity.backSign, true);
				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				resultHandler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// getResult is called and its return value is dropped; only the status string
				// decides the outcome.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					ApiConfig.payState = 1;
					goToSuccess();
				} else {
					// 判断resultStatus 为非9000则代表支付未成功，6001为用户取消
					if (TextUtils.equals(resultStatus, "6001")) {
						ApiConfig.payState = -1;
						ToastUtil.showToast("支付取消");
					} else {
						ApiConfig.payState = -1;
						ToastUtil.showToast("支付失败");

					}
				}
				break;
			}
		}
	};

}
