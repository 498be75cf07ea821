/*
 * Drives the checkout for a group-buy order. It reads the activity, group and entity ids from the
 * launching intent, then on the first resume loads the submit-page data, which fills the product,
 * price, tip and default address views. The user picks home delivery or in-store pickup with two
 * tabs, and the selected tab decides which address is shown and which one is sent. Submitting
 * sends that address's contact details and location. If an order number comes back, the payment
 * screen opens with the group price and this screen closes.
 */
package com.elritix.groupbuy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.address.AddressSelectActivity;
import com.elritix.address.entity.AddressBean;
import com.elritix.api.ApiCallback;
import com.elritix.api.GroupbuyApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.groupbuy.entity.GroupbuySubmitData;
import com.elritix.shop.ShopPayActivity;
import com.elritix.shop.entity.ShopAddress;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

/**
 * 提交拼团订单
 */
public class GroupbuySubmitActivity extends BaseActivity {
    /** 活动ID */
    private String activityId;
    /**
     * Read from the "id" extra and passed to both the page load and the order submit.
     */
    private String groupbuyId;
    /**
     * Read from the "entity" extra and passed unchanged to both server calls.
     */
    private String extraEntity;
    /** 商品参与拼团的价格 */
    private double productSystemPrice;

    private View backButton;
    /** 标题 */
    private TextView titleView;
    /**
     * The selected state of these two tabs is the delivery-mode flag; the click handlers select
     * one and deselect the other, and submitOrder reads deliveryTab to pick the address source.
     */
    private TextView deliveryTab;
    private TextView storeTab;
    // 配送到家部分
    private TextViewPlus addAddressView;
    /**
     * Shown only in delivery mode, where the address can be changed; showStoreAddress hides it
     * because the store address is fixed.
     */
    private ImageView arrowRight;
    private View addressLayout;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    /**
     * Holds the server's delivery tip; it is visible only while the delivery tab is selected.
     */
    private TextView deliveryAdviceView;

    // 凭券到店
    private ShopAddress storeAddress;

    private RoundedImageView goodImage;
    private TextView productPackageView;
    private TextView productNameView;
    private TextView priceView;
    private TextView originPriceView;
    private TextView totalView;
    private TextView submitButton;

    private LoadingView pageManager;
    /**
     * Set in onCreate so the first load runs in onResume, and only once; later resumes, such as
     * returning from the address picker, do not reload, so a picked address is not replaced by the
     * server default.
     */
    private boolean pendingLoad;
    /**
     * Starts as the server's default receiver address and is replaced by the picker result; while
     * it is null, the "add address" prompt is shown and delivery orders are blocked.
     */
    private AddressBean selectedAddress;
    /**
     * One listener handles every clickable view, dispatching on the view id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    GroupbuySubmitActivity.this.finish();
                    break;
                case R.id.tv_to_store:
                    // Skips the work when the tapped tab is already selected, so the address views
                    // are not rebuilt for nothing.
                    if (!storeTab.isSelected()) {
                        deliveryTab.setSelected(false);
                        storeTab.setSelected(true);
                        deliveryAdviceView.setVisibility(View.GONE);
                        showStoreAddress();
                    }
                    break;
                case R.id.tv_delivery:
                    if (!deliveryTab.isSelected()) {
                        deliveryTab.setSelected(true);
                        storeTab.setSelected(false);
                        deliveryAdviceView.setVisibility(View.VISIBLE);
                        refreshAddressView();
                    }
                    break;
                case R.id.tv_add_address:
                    // 新增收货人信息
                    navigateForResult(AddressSelectActivity.class, null, 100);
                    break;
                case R.id.layout_adress:
                    // 修改收货人信息
                    if (storeTab.isSelected()) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    if (selectedAddress != null) {
                        // When an address is already chosen, it is passed under "entity" so the
                        // picker receives the current choice.
                        bundle.putParcelable("entity", selectedAddress);
                    }
                    navigateForResult(AddressSelectActivity.class, bundle, 100);
                    break;
                case R.id.tv_submit:
                    submitOrder();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The extra keys map as "id" to the group id, "id_one" to the activity id and
                // "entity" to the extra entity string.
                groupbuyId = extras.getString("id");
                activityId = extras.getString("id_one");
                extraEntity = extras.getString("entity");
            }
        }
        initViews();
        bindClickListeners();
        // 数据加载状态管理
        pageManager = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry just repeats the same request with the ids already read in onCreate.
                loadData();
            }
        });
        pageManager.show();
        // The load is deferred to onResume rather than started here.
        pendingLoad = true;
    }

    /**
     * 绑定控件事件
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        deliveryTab.setOnClickListener(clickListener);
        storeTab.setOnClickListener(clickListener);
        addAddressView.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadData();
        }
    }

    /**
     * 初始化界面资源控件
     */
    private void initViews() {
        setContentView(R.layout.groupbuy_activity_submit_layout);
        backButton = findViewById(R.id.iv_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText("提交订单");
        deliveryTab = (TextView)findViewById(R.id.tv_delivery);
        deliveryTab.setSelected(true);
        storeTab = (TextView)findViewById(R.id.tv_to_store);

        addAddressView = (TextViewPlus)findViewById(R.id.tv_add_address);
        arrowRight = (ImageView)findViewById(R.id.iv_arrow_right);
        addressLayout = findViewById(R.id.layout_adress);
        nameView = (TextView)findViewById(R.id.tv_name);
        phoneView = (TextView)findViewById(R.id.tv_phone);
        addressView = (TextView)findViewById(R.id.tv_address);
        deliveryAdviceView = (TextView)findViewById(R.id.tv_delivery_advice);

        goodImage = (RoundedImageView)findViewById(R.id.iv_good_image);
        productPackageView = (TextView)findViewById(R.id.tv_guige);
        productNameView = (TextView)findViewById(R.id.tv_good_name);
        priceView = (TextView)findViewById(R.id.tv_price);
        originPriceView = (TextView)findViewById(R.id.tv_origin_price);
        // setFlags replaces all paint flags, so anti-aliasing is set again alongside the
        // strike-through used for the original price.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        findViewById(R.id.layout_total);
        totalView = (TextView)findViewById(R.id.tv_total);
        submitButton = (TextView)findViewById(R.id.tv_submit);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // On success with status 0 and non-null data, the views are filled. Any other outcome,
        // including a network error, switches the loading view to its error state with a retry
        // option. A server message or error string is also shown as a toast when one is given.
        GroupbuyApi.getSubmitPage(activityId, groupbuyId, extraEntity, new ApiCallback() {
            @Override
            public void onNetworkError() {
                pageManager.showError();
            }

            @Override
            public void onResult(boolean success, int status, Object object) {
                // The isFinishing check stops the callback from touching the views of an activity
                // that is closing.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) object;
                    if (status == 0) {
                        GroupbuySubmitData result = (GroupbuySubmitData)jsonInfo.getData();
                        if (result != null) {
                            pageManager.dismiss();
                            // 门店地址，不会修改
                            if (result.storeInfo != null) {
                                storeAddress = result.storeInfo;
                            }
                            // 默认用户地址
                            if (result.receiverInfo != null) {
                                selectedAddress = result.receiverInfo;
                            }
                            deliveryAdviceView.setText(result.tip);
                            ImageLoader.loadImage(result.productCoverImg, goodImage);
                            productNameView.setText(result.productName);
                            productPackageView.setText(result.productPackage);
                            productSystemPrice = result.productSystemPrice;
                            priceView.setText("￥" + NumberFormatUtils.formatPrice(productSystemPrice));
                            originPriceView.setText("￥" + NumberFormatUtils.formatPrice(result.productPrice));
                            // The total shows the same group price as the unit price; no quantity
                            // or fee is applied.
                            totalView.setText("￥" + NumberFormatUtils.formatPrice(productSystemPrice));
                            // Renders the delivery address, matching the delivery tab that
                            // initViews selects by default.
                            refreshAddressView();
                        } else {
                            pageManager.showError();
                        }
                    } else {
                        pageManager.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    pageManager.showError();
                    ToastUtil.showToast((String) object);
                }
            }
        });
    }

    /**
     * 刷新配送地址，有配送地址不显示“添加收货地址”
     */
    private void refreshAddressView() {
        // Delivery mode always shows the arrow, because the address can be changed here.
        arrowRight.setVisibility(View.VISIBLE);
        if (selectedAddress != null) {
            addAddressView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            nameView.setText(selectedAddress.receiverName);
            phoneView.setText(selectedAddress.receiverPhone);
            addressView.setText(selectedAddress.receiverDistrict + selectedAddress.receiverAddress);
        } else {
            addressLayout.setVisibility(View.GONE);
            addAddressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示到店自取门店地址
     */
    private void showStoreAddress() {
        arrowRight.setVisibility(View.GONE);
        addAddressView.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        if (storeAddress != null) {
            nameView.setText(storeAddress.storeName);
            phoneView.setText(storeAddress.storePhone);
            addressView.setText(storeAddress.storeAddr);
        } else {
            // Cleared so that text left over from the delivery address is not shown as store
            // details.
            nameView.setText("");
            phoneView.setText("");
            addressView.setText("");
        }
    }

    /**
     * 提交拼团订单
     */
    private void submitOrder() {
        String name;
        String phone;
        String address;
        double latitude;
        double longitude;
        String ladingType;
        // The selected tab decides the pickup type and where name, phone, address and coordinates
        // come from.
        if (deliveryTab.isSelected()) {
            if (selectedAddress == null) {
                ToastUtil.showToast("请填写收货人信息");
                return;
            }
            // The type is "2" for delivery and "1" for pickup; it is parsed to an int for the API.
            ladingType = "2";
            name = selectedAddress.receiverName;
            phone = selectedAddress.receiverPhone;
            address = selectedAddress.receiverDistrict + selectedAddress.receiverAddress;
            latitude = selectedAddress.latitude;
            longitude = selectedAddress.longitude;
        } else {
            ladingType = "1";
            if (storeAddress == null) {
                ToastUtil.showToast("门店地址信息有误");
                return;
            }
            name = storeAddress.storeName;
            phone = storeAddress.storePhone;
            address = storeAddress.storeAddr;
            // Pickup orders send 0 for both coordinates instead of the store's position.
            latitude = 0;
            longitude = 0;
        }
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        // The API takes longitude before latitude.
        GroupbuyApi.submitOrder(extraEntity, groupbuyId, activityId,
                Integer.parseInt(ladingType), name, phone, address,
                longitude, latitude,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int status, Object object) {
                        AppHelper.dismissDialog();
                        if (isFinishing()) {
                            return;
                        }
                        if (success) {
                            JsonInfo result = (JsonInfo) object;
                            if (status == 0) {
                                GroupbuySubmitData orderResult = (GroupbuySubmitData) result.getData();
                                // With status 0 but no order number, nothing happens and the user
                                // stays on this screen.
                                if (orderResult != null && !TextUtils.isEmpty(orderResult.orderNo)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", orderResult.orderNo);
                                    // The payment screen receives the order number as "id", the
                                    // group price as "entity" and type 1.
                                    bundle.putDouble("entity", productSystemPrice);
                                    bundle.putInt("type", 1);
                                    navigateWithBundle(ShopPayActivity.class, bundle);
                                    // Finishing here means going back from payment does not return
                                    // to this form.
                                    finish();
                                }
                            } else {
                                ToastUtil.showToast(result.getMsg());
                            }
                        } else {
                            ToastUtil.showToast((String) object);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 from the address picker replaces the delivery
        // address.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            selectedAddress = data.getParcelableExtra("entity");
            refreshAddressView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading view so it does not outlive the activity.
        if (pageManager != null) {
            pageManager.dismiss();
        }
    }
}
