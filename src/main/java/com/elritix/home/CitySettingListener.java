/*
 * Confirms a city change: it shows a progress dialog that cannot be cancelled and sends the chosen
 * name and code to the server. It passes itself to CitySettingCallback, so the reply can update
 * the same fragment.
 */
package com.elritix.home;

import app.dialog.DialogUtils;

import com.elritix.R;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;

class CitySettingListener implements DialogUtils.NegativeCallback {
    String cityCode;
    String cityName;
    final HomeMineFragment fragment;
    CitySettingListener(HomeMineFragment fragment, String cityName, String cityCode) {
        this.fragment = fragment;
        this.cityName = cityName;
        this.cityCode = cityCode;
    }
    @Override
    public void onClick() {
        AppHelper.showDialog(fragment.getActivity(), R.string.dialog_submiting, false);
        ExchangeApi.changeCity(cityName, cityCode, new CitySettingCallback(this));
    }
}
