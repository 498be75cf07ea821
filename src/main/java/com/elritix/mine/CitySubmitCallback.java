/*
 * Handles the city-change response. It dismisses the submitting dialog, and on success saves the
 * city to the user store and updates the grade screen's cityCode so grade taps can proceed;
 * otherwise it shows a failure toast.
 */
package com.elritix.mine;

import com.elritix.api.ApiCallback;
import com.elritix.base.AppHelper;
import com.elritix.database.UserStoreManager;
import com.elritix.util.ToastUtil;

class CitySubmitCallback extends ApiCallback {
    final CitySubmitListener listener;

    CitySubmitCallback(CitySubmitListener citySubmitListener) {
        this.listener = citySubmitListener;
    }

    @Override
    public void onResult(boolean requestSuccess, int resultCode, Object resultData) {
        AppHelper.dismissDialog();

        if (requestSuccess && resultCode == 0) {
            UserStoreManager.updateCityInfo(listener.cityCode,listener.city);
            listener.activity.cityCode = listener.cityCode;
        } else {
            ToastUtil.showToast("设置失败");
        }
    }
}
