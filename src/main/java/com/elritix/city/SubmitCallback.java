/*
 * Dialog callback that remembers a chosen city. When invoked, it shows a submitting dialog and
 * sends the name and code through ExchangeApi.changeCity. It passes itself to
 * SubmitResultCallback, which reads the activity, name and code back from its fields.
 */
package com.elritix.city;

import com.elritix.R;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;

import app.dialog.DialogUtils;

class SubmitCallback implements DialogUtils.NegativeCallback {
    final CityPickerActivity activity;
    final String cityName;
    final String cityCode;

    SubmitCallback(CityPickerActivity activity, String cityName, String cityCode) {
        this.activity = activity;
        this.cityName = cityName;
        this.cityCode = cityCode;
    }

    @Override
    public void onClick() {
        AppHelper.showDialog(activity, R.string.dialog_submiting, false);
        ExchangeApi.changeCity(cityName, cityCode, new SubmitResultCallback(this));
    }
}
