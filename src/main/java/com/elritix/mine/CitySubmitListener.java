/*
 * Confirm callback for the city dialog that holds the chosen city and code. On click it shows a
 * non-cancelable submitting dialog and calls changeCity, whose callback reads these fields back.
 */
package com.elritix.mine;

import app.dialog.DialogUtils;

import com.elritix.R;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;

/**
 * 城市选择提交监听
 */
class CitySubmitListener implements DialogUtils.NegativeCallback {
    final ChongzhiGradeActivity activity;
    final String city;
    final String cityCode;

    CitySubmitListener(ChongzhiGradeActivity activity, String city, String cityCode) {
        this.activity = activity;
        this.city = city;
        this.cityCode = cityCode;
    }

    @Override
    public void onClick() {
        AppHelper.showDialog(activity, R.string.dialog_submiting, false);
        ExchangeApi.changeCity(city, cityCode, new CitySubmitCallback(this));
    }
}
