/*
 * Abstract result listener for the API calls: checkNetwork runs before a request is sent, and when
 * there is no connection it shows a toast, closes the dialog, calls onNetworkError and returns
 * true so that the request is skipped.
 */
package com.elritix.api;

import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.base.MultiApp;
import com.elritix.util.NetworkUtil;
import com.elritix.util.ToastUtil;

/**
 * 接口请求回调
 */
public abstract class ApiCallback {

    public abstract void onResult(boolean success, int code, Object object);

    boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(MultiApp.getAppContext())) {
            ToastUtil.showResToast(R.string.network_is_not_work);

            AppHelper.dismissDialog();
            onNetworkError();

            return true;
        }

        return false;
    }

    /**
     * Empty by default; when a request is skipped for lack of network this hook is called and
     * onResult is not.
     */
    public void onNetworkError() {

    }
}
