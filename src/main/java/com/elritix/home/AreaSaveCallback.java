/*
 * Handles the reply to the city change sent by AreaConfirmListener. Each result first dismisses
 * the progress dialog. Only when success is true and statusCode is 0 does it store the listener's
 * area and city through UserStoreManager.updateCityInfo, in that argument order; otherwise it
 * shows a toast.
 */
package com.elritix.home;

import com.elritix.api.ApiCallback;
import com.elritix.base.AppHelper;
import com.elritix.database.UserStoreManager;
import com.elritix.util.ToastUtil;

class AreaSaveCallback extends ApiCallback {

    final AreaConfirmListener confirmListener;

    AreaSaveCallback(AreaConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
    
    @Override
    public void onResult(boolean success, int statusCode, Object responseMessage) {
        AppHelper.dismissDialog();
        if (success && statusCode == 0) {
            UserStoreManager.updateCityInfo(confirmListener.area, confirmListener.city);
        } else {
            ToastUtil.showToast("设置失败");
        }
    }
}
