/*
 * Provides the form for creating a delivery address or editing an existing one. The mode is set
 * once in onCreate: a Parcelable "entity" extra gives edit mode, and no extra gives create mode.
 * The views must be found before the click listeners and field values are bound to them. The area
 * text comes from the lazily built city picker or from a location result handled in
 * onActivityResult. A successful save returns result type 101 (create) or 102 (edit), and a
 * successful delete returns 103; edit and delete also return the address.
 */
package com.elritix.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.services.core.PoiItem;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.address.entity.AddressBean;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.city.CitySelector;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.CommonUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;

/**
 * 添加收货地址
 */

public class AddressAddActivity extends BaseActivity {

    private View backButton;
    private TextView titleView, rightButton;
    private EditText receiverInput, phoneInput, houseNumInput;
    private TextView areaView;
    private View locationView;
    private TextViewPlus defaultAddressView;
    private Button saveButton;

    /**
     * The address being edited. It is null in create mode, and that null is what drives the title,
     * the delete button, the request id and the result type.
     */
    private AddressBean address;

    /**
     * Built on the first tap of the area field, then reused.
     */
    private CitySelector cityPicker;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_area:
                    showCityPicker();
                    break;
                case R.id.tv_default_address:
                    // Only toggles the view's selected state; saveAddress later reads it as status
                    // 1 or 0.
                    defaultAddressView.setSelected(!defaultAddressView.isSelected());
                    break;
                case R.id.tv_right:
                    // The right button is only made visible in edit mode, so this path exists only
                    // when an address was passed in.
                    confirmDelete();
                    break;
                case R.id.tv_location:
                    //定位
                    navigateForResult(AddressPoiActivity.class, null, 0);
                    break;
                case R.id.btn_save:
                    //保存地址
                    saveAddress();
                    break;
            }
        }
    };

    /**
     * Checks the fields in order: receiver, phone, phone format, area, house number. The first
     * failure shows a toast and returns, so no request is sent.
     */
    private void saveAddress() {
        String receiver = receiverInput.getText().toString().trim();
        if (TextUtils.isEmpty(receiver)) {
            ToastUtil.showToast("请输入收货联系人");
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return;
        }
        if (!CommonUtils.isMobileNumber(phone)) {
            ToastUtil.showToast("请输入正确的手机号码");
            return;
        }
        // The area is the text of a TextView filled by the city picker or a location result, not
        // typed directly.
        String district = areaView.getText().toString().trim();
        if (TextUtils.isEmpty(district)) {
            ToastUtil.showToast("请输入收货地址");
            return;
        }
        String houseNum = houseNumInput.getText().toString().trim();
        if (TextUtils.isEmpty(houseNum)) {
            ToastUtil.showToast("请输入门牌号");
            return;
        }
        boolean selected = defaultAddressView.isSelected();
        int status = selected ? 1 : 0;
        String addressId = null;
        // In edit mode the bean is updated before the request is sent. If the request fails, the
        // in-memory bean still holds the new values.
        if (address != null) {
            addressId = address.receiverAddressId;
            address.receiverName = receiver;
            address.receiverPhone = phone;
            address.receiverDistrict = district;
            address.receiverAddress = houseNum;
            address.receiverStatus = status;
        }
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        MineApi.addReceiverAddress(addressId, receiver, phone, district, houseNum,
                status, new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object obj) {
                        // The dialog is dismissed before the isFinishing check, so it is closed
                        // even when the result arrives after the screen has started finishing.
                        AppHelper.dismissDialog();
                        if (isFinishing())
                            return;
                        // success reports whether the call went through; obj is then a JsonInfo,
                        // and code 0 means the server accepted it. When success is false, obj is a
                        // String message.
                        if (success) {
                            JsonInfo jsonInfo = (JsonInfo) obj;
                            if (code == 0) {
                                Intent data = new Intent();
                                // A create returns only type 101. An edit returns type 102 plus
                                // the updated bean, under the same "entity" key that was read in
                                // onCreate.
                                if (address == null) {
                                    ToastUtil.showToast("创建成功！");
                                    data.putExtra("type", 101);//创建
                                } else {
                                    ToastUtil.showToast("修改成功！");
                                    data.putExtra("type", 102);//修改
                                    data.putExtra("entity", address);
                                }
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                ToastUtil.showToast(jsonInfo.getMsg());
                            }
                        } else {
                            ToastUtil.showToast((String) obj);
                        }
                    }
                });
    }

    /**
     * 删除地址
     */
    private void deleteAddress() {
        // This runs only from confirmDelete, after the null check and after the loading dialog is
        // shown; the callback below dismisses that dialog.
        MineApi.deleteAddressById(address.receiverAddressId,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object obj) {
                        AppHelper.dismissDialog();
                        if (isFinishing()) {
                            return;
                        }
                        if (success) {
                            JsonInfo jsonInfo = (JsonInfo) obj;
                            if (code == 0) {
                                ToastUtil.showToast("删除成功！");
                                Intent data = new Intent();
                                // Type 103 carries the deleted address so the caller can tell
                                // which entry went away.
                                data.putExtra("type", 103);//删除
                                data.putExtra("entity", address);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                ToastUtil.showToast(jsonInfo.getMsg());
                            }
                        } else {
                            ToastUtil.showToast((String) obj);
                        }
                    }
                });
    }

    private void initCityPicker() {
        //省市区
        CitySelector.Builder builder = new CitySelector.Builder(this);
        // All three wheels are configured the same way, with five visible rows.
        builder.setCyclicProvince(false);
        builder.setCyclicCity(false);
        builder.setCyclicArea(false);
        builder.setVisibleCount(5);
        cityPicker = builder.build();
        cityPicker.setResultListener(new CitySelector.ResultListener() {
            @Override
            public void onResult(String... params) {
                // Joins the three parts with no separator. For example, "广东省", "深圳市" and "南山区"
                // become "广东省深圳市南山区". The listener expects at least three values.
                areaView.setText(params[0] + params[1] + params[2]);
            }
        });
    }

    private void bindClicks() {
        backButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        areaView.setOnClickListener(clickListener);
        locationView.setOnClickListener(clickListener);
        defaultAddressView.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
    }

    /**
     * Sets the title and the visibility of the delete button from the mode, then copies the bean's
     * fields into the inputs in edit mode.
     */
    private void fillForm() {
        if (address == null) {
            titleView.setText("添加地址");
            rightButton.setVisibility(View.GONE);
        } else {
            titleView.setText("编辑地址");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("删除");
            //填充数据
            if (address != null) {
                receiverInput.setText(address.receiverName);
                phoneInput.setText(address.receiverPhone);
                areaView.setText(address.receiverDistrict);
                houseNumInput.setText(address.receiverAddress);
                // A status of 1 marks the address as default; any other value leaves the view
                // unselected.
                defaultAddressView.setSelected(address.receiverStatus == 1);
            }
        }
    }

    /**
     * This must run first in onCreate, because bindClicks and fillForm use every view field
     * assigned here.
     */
    private void initViews() {
        setContentView(R.layout.address_activity_add_layout);
        backButton = findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (TextView) findViewById(R.id.tv_right);
        receiverInput = (EditText) findViewById(R.id.et_receiver);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        areaView = (TextView) findViewById(R.id.tv_area);
        locationView = findViewById(R.id.tv_location);
        houseNumInput = (EditText) findViewById(R.id.et_house_num);
        defaultAddressView = (TextViewPlus) findViewById(R.id.tv_default_address);
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The key "entity" matches the one AddressManageActivity uses when it opens an
                // address for editing.
                address = bundle.getParcelable("entity");
            }
        }
        initViews();
        bindClicks();
        fillForm();
    }

    private void showCityPicker() {
        if (cityPicker == null) {
            initCityPicker();
        }
        cityPicker.showDialog(getSupportFragmentManager(), "citySelector");
    }

    private void confirmDelete() {
        // The callback passed here is the one that performs the delete.
        DialogUtils.showMessageDialog(this, "确定删除该地址", R.string.dialog_ok,
                R.string.dialog_cancel, true, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        // A guard for create mode, where there is no id to delete.
                        if (address == null) {
                            return;
                        }
                        AppHelper.showLoadingDialog(AddressAddActivity.this,
                                R.string.dialog_submiting);
                        deleteAddress();
                    }
                }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. The location screen is the only screen this activity
        // starts for a result, so any OK result with data is read as a POI.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        PoiItem poiItem = data.getParcelableExtra("entity");
        // A POI without a coordinate point is ignored and leaves the form unchanged.
        if (poiItem != null && poiItem.getLatLonPoint() != null) {
            areaView.setText(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName());
            // Overwrites whatever the user typed in the house-number field with the POI's snippet
            // followed by its title.
            houseNumInput.setText(poiItem.getSnippet() + poiItem.getTitle());
        }
    }
}
