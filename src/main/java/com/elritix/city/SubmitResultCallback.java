/*
 * Handles the server reply to a city change, dismissing the dialog either way. Only success with
 * result code 0 stores the code and name through UserStoreManager, returns them to the caller as
 * picked_city and cityCode with RESULT_OK, and finishes the picker. Anything else shows a failure
 * toast and leaves the picker open.
 */
package com.elritix.city;

import android.app.Activity;
import android.content.Intent;

import com.elritix.api.ApiCallback;
import com.elritix.base.AppHelper;
import com.elritix.database.UserStoreManager;
import com.elritix.util.ToastUtil;

class SubmitResultCallback extends ApiCallback {
    final SubmitCallback submitCallback;

    SubmitResultCallback(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void onResult(boolean success, int resultCode, Object obj) {
        AppHelper.dismissDialog();
        if (success && resultCode == 0) {
            UserStoreManager.updateCityInfo(submitCallback.cityCode, submitCallback.cityName);
            Intent intent = new Intent();
            intent.putExtra("picked_city", submitCallback.cityName);
            intent.putExtra("cityCode", submitCallback.cityCode);
            submitCallback.activity.setResult(Activity.RESULT_OK, intent);
            submitCallback.activity.finish();
        } else {
            ToastUtil.showToast("设置失败");
        }
    }
}
