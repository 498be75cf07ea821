/*
 * When its dialog callback fires, shows a submitting dialog and sends the chosen city and area to
 * ExchangeApi.changeCity. The reply goes to an AreaSaveCallback, which reads city and area back
 * from this listener's fields.
 */
package com.elritix.home;

import app.dialog.DialogUtils;

import com.elritix.R;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;

class AreaConfirmListener implements DialogUtils.NegativeCallback {

    final HomeFirstFragment fragment;

    final String city;
    final String area;

    AreaConfirmListener(HomeFirstFragment fragment, String city, String area) {
        this.fragment = fragment;
        this.city = city;
        this.area = area;
    }

    @Override
    public void onClick() {
        AppHelper.showDialog(fragment.getActivity(), R.string.dialog_submiting, false);
        ExchangeApi.changeCity(city, area, new AreaSaveCallback(this));
    }
}
