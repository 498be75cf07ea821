/*
 * Handles the server reply to a city change: it closes the progress dialog, then on a response
 * with status 0 saves the listener's area and city locally, and otherwise shows a failure toast.
 */
package com.elritix.huanhuo;

import com.elritix.api.ApiCallback;
import com.elritix.base.AppHelper;
import com.elritix.database.UserStoreManager;
import com.elritix.util.ToastUtil;

/**
 * 提交地址回调
 * 
 */
class AreaSubmitCallback extends ApiCallback {
	final AreaSubmitListener listener;

	AreaSubmitCallback(AreaSubmitListener areaSubmitListener) {
		listener = areaSubmitListener;
	}

	@Override
	public void onResult(boolean withResponse, int statusCode, Object obj) {
		AppHelper.dismissDialog();
		if (withResponse && statusCode == 0) {
			UserStoreManager.updateCityInfo(listener.area, listener.city);
		} else {
			ToastUtil.showToast("设置失败");
		}
	}
}
