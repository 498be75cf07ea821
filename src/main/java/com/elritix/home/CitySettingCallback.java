/*
 * Handles the server's reply to a city change that CitySettingListener sent. A zero result code
 * saves the city to the user store and writes its code and name back into the fragment. Any other
 * outcome shows a failure toast.
 */
package com.elritix.home;

import com.elritix.api.ApiCallback;
import com.elritix.base.AppHelper;
import com.elritix.database.UserStoreManager;
import com.elritix.util.ToastUtil;

class CitySettingCallback extends ApiCallback {
    final CitySettingListener listener;

    CitySettingCallback(CitySettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success, int resultCode, Object object) {
        // Closes the progress dialog that CitySettingListener opened, whatever the outcome.
        AppHelper.dismissDialog();
        if(success) {
            if(resultCode == 0) {
                UserStoreManager.updateCityInfo(listener.cityCode, listener.cityName);
                listener.fragment.cityCode = listener.cityCode;
                listener.fragment.cityText.setText(listener.cityName);
                return;
            }
        }
        ToastUtil.showToast("设置失败");
    }
}
