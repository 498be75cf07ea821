/*
 * Action for the area confirmation dialog: it shows a non-cancelable submitting dialog and sends
 * the chosen city and area to the server, passing itself so the callback can read them back.
 */
package com.elritix.huanhuo;

import app.dialog.DialogUtils;

import com.elritix.R;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;

/**
 * 提交地址监听器
 * 
 */
class AreaSubmitListener implements DialogUtils.NegativeCallback {
	final HuanhuoHomeActivity activity;
	final String city;
	final String area;

	AreaSubmitListener(HuanhuoHomeActivity activity, String city, String area) {
		this.activity = activity;
		this.city = city;
		this.area = area;
	}

	@Override
	public void onClick() {
		AppHelper.showDialog(activity, R.string.dialog_submiting, false);
		ExchangeApi.changeCity(city, area, new AreaSubmitCallback(this));
	}
}
