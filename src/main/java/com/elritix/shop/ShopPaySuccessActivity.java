/*
 * Shows the details of a paid shop order: the order number, the pay method, the amount and the
 * time. The order id is read from the intent and the server is queried once, on the first resume.
 * Both the back key and the close icon open the main screen with type 1.
 */
package com.elritix.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.main.UserMainActivity;
import com.elritix.shop.entity.OrderPaySuccess;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import app.listeners.ViewClickListener;

public class ShopPaySuccessActivity extends BaseActivity {
	private ImageView backButton;
	private TextView titleView;
	private TextView orderIdView;
	private TextView payWayView;
	private TextView payAmountView;
	private TextView payTimeView;

	private boolean needLoadOrder;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing id falls back to "-1", and that value is still sent to the server.
				orderId = bundle.getString("id", "-1");
			}
		}

		initViews();
		bindListeners();
		needLoadOrder = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag makes the query run only on the first resume; the loading dialog is closed in
		// the callback.
		if (needLoadOrder) {
			needLoadOrder = false;
			AppHelper.showDialog(this, R.string.dialog_loading, false);
			loadOrder();
		}
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		navigateWithBundle(UserMainActivity.class, bundle);
		finish();
	}

	/**
	 * When the server call fails or returns a non-zero result, a toast appears and the fields keep
	 * their layout defaults. When the data is null, nothing changes.
	 */
	private void loadOrder() {
		ShopApi.getDealResult(orderId, new ApiCallback() {

			@Override
			public void onResult(boolean success, int result, Object data) {
				AppHelper.dismissDialog();
				if (ShopPaySuccessActivity.this.isFinishing()) {
					return;
				}
				if (success) {
					JsonInfo json = (JsonInfo) data;
					if (result == 0) {
						OrderPaySuccess entity = (OrderPaySuccess) json.getData();
						if (entity != null) {
							orderIdView.setText(entity.orderNo);
							payWayView.setText(entity.payType);

							String payAmount = "";
							// A wallet part, when non-zero, is written before the total as a note
							// in brackets, followed by the formatted total, so a wallet part of 3
							// and a total of 20 give the note with 3 and then 20.
							if (entity.walletFee != 0) {
								payAmount += "(含" + NumberFormatUtils.formatPrice(entity.walletFee) + "个社区币)";
							}
							payAmount += "￥" + NumberFormatUtils.formatPrice(entity.totalFee);
							payAmountView.setText(payAmount);
							// The creation time is treated as milliseconds and shown down to the
							// minute.
							payTimeView.setText(DateUtils.formatMillis(entity.createTime, "yyyy-MM-dd HH:mm"));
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

	private void initViews() {
		setContentView(R.layout.shop_activity_pay_success);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setImageResource(R.drawable.ic_page_close);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("支付成功");

		orderIdView = (TextView) findViewById(R.id.tv_order_id);
		payWayView = (TextView) findViewById(R.id.tv_pay_way);
		payAmountView = (TextView) findViewById(R.id.tv_pay_amount);
		payTimeView = (TextView) findViewById(R.id.tv_pay_time);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View view) {
				onBackPressed();
			}
		});
	}
}
