/*
 * Builds an order-confirmation screen for one order id and quantity, taken from the launching
 * intent. The screen loads page data from the server, then lets the user choose delivery to an
 * address or pickup at a store, and submits the order before opening the payment screen. onCreate
 * builds the views and defers the first load to onResume. The load callback fills the shared
 * fields (store, receiver address, fees, goods total), and showDeliveryView or showStoreView draws
 * the page from those fields for the selected tab. The address picker result replaces the receiver
 * and redraws the page, and submitOrder reads the same tab state and fields to build its request.
 */
package com.elritix.daoliu;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.address.AddressSelectActivity;
import com.elritix.address.entity.AddressBean;
import com.elritix.api.ApiCallback;
import com.elritix.api.DivertApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.shop.ShopPayActivity;
import com.elritix.shop.entity.GoodItem;
import com.elritix.shop.entity.OrderSubmitData;
import com.elritix.shop.entity.ShopAddress;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

/**
 * The tab selection state of deliveryTab and storeTab is the single switch between delivery mode
 * and pickup mode for drawing, validation and the pay amount.
 */
public class DaoliuSubmitActivity extends BaseActivity
{
    /**
     * Set in onCreate and cleared by the first onResume, so the page loads once rather than on
     * every resume.
     */
    private boolean needReload;
    /**
     * Covers the page until data arrives; its retry listener calls loadOrderData again after an
     * error.
     */
    private LoadingView loadingView;
    private View backButton;
    private TextView titleText;
    private TextView deliveryTab;
    private TextView storeTab;
    private TextViewPlus addAddressText;
    private ImageView arrowRight;
    private View addressLayout;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView receiverAddressText;
    private TextView deliveryAdviceText;
    private RoundedImageView goodImage;
    private TextView goodNameText;
    private TextView goodSpecText;
    private TextView discountPriceText;
    private TextView originPriceText;
    public TextView deliveryFeeText;
    private TextView goodNumText;
    public View deliveryLayout;
    private TextView totalPriceText;
    private TextView submitButton;
    /**
     * Read from the intent extras "id" and "number" (default 0) and sent unchanged to both the
     * page request and the submit request.
     */
    public String orderId;
    public int number;
    /**
     * Pickup store sent by the server; while null, the pickup view shows empty fields and
     * submitting in pickup mode is refused.
     */
    private ShopAddress storeAddress;
    /**
     * Receiver for delivery, set from the server's receiverInfo or from the address picker result.
     */
    private AddressBean selectedAddress;
    /**
     * Delivery fee, added to the shown total and the pay amount only in delivery mode.
     */
    private double sendFee;
    /**
     * Minimum goods amount for delivery; it is compared against goodsTotal, which excludes the
     * fee.
     */
    private double minSendFee;
    /**
     * Product system price times quantity, reset to 0 on each successful load.
     */
    private double goodsTotal;
    /**
     * One listener for every clickable view, dispatched by view id.
     */
    private ViewClickListener clickListener = new ViewClickListener()
    {
        @Override
        public void onViewClicked(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_delivery:
                    // Acts only on a real switch, so tapping the tab that is already selected does
                    // not redraw.
                    if (!deliveryTab.isSelected()) {
                        deliveryTab.setSelected(true);
                        storeTab.setSelected(false);
                        deliveryAdviceText.setVisibility(View.VISIBLE);
                        showDeliveryView();
                    }
                    break;

                case R.id.tv_to_store:
                    if (!storeTab.isSelected()) {
                        deliveryTab.setSelected(false);
                        storeTab.setSelected(true);
                        deliveryAdviceText.setVisibility(View.GONE);
                        showStoreView();
                    }
                    break;

                case R.id.tv_add_address:
                {
                    // Request code 100 must match the check in onActivityResult; no bundle is
                    // passed, so the picker gets no current entry.
                    navigateForResult(AddressSelectActivity.class, null, 100);
                    break;
                }

                case R.id.layout_adress:
                {
                    // In pickup mode this layout shows the store, so tapping it does not open the
                    // address picker.
                    if (storeTab.isSelected()) {
                        return;
                    }

                    Bundle args = new Bundle();
                    if (selectedAddress != null) {
                        // Passes the current receiver under "entity" so the picker receives the
                        // existing selection.
                        args.putParcelable("entity", selectedAddress);
                    }
                    navigateForResult(AddressSelectActivity.class, args, 100);
                    break;
                }

                case R.id.tv_submit:
                    submitOrder();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                orderId = args.getString("id");
                number = args.getInt("number", 0);
            }
        }

        initViews();
        bindClickListeners();
        // A retry only repeats the page request; it does not reset needReload.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadOrderData();
            }
        });
        loadingView.show();
        // The request itself starts in onResume, which follows onCreate.
        needReload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first means later resumes, such as returning from the address picker,
        // do not refetch and overwrite the address the user just picked.
        if (needReload) {
            needReload = false;
            loadOrderData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    private void initViews()
    {
        setContentView(R.layout.daoliu_activity_submit_layout);

        backButton = findViewById(R.id.iv_back);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("提交订单");

        deliveryTab = (TextView) findViewById(R.id.tv_delivery);
        // Delivery is the default mode, so the first draw after loading uses showDeliveryView.
        deliveryTab.setSelected(true);
        storeTab = (TextView) findViewById(R.id.tv_to_store);

        addAddressText = (TextViewPlus) findViewById(R.id.tv_add_address);
        arrowRight = (ImageView) findViewById(R.id.iv_arrow_right);
        addressLayout = findViewById(R.id.layout_adress);
        receiverNameText = (TextView) findViewById(R.id.tv_name);
        receiverPhoneText = (TextView) findViewById(R.id.tv_phone);
        receiverAddressText = (TextView) findViewById(R.id.tv_address);
        deliveryAdviceText = (TextView) findViewById(R.id.tv_delivery_advice);
        goodImage = (RoundedImageView) findViewById(R.id.iv_good_image);
        goodSpecText = (TextView) findViewById(R.id.tv_guige);
        goodNameText = (TextView) findViewById(R.id.tv_good_name);
        goodNumText = (TextView) findViewById(R.id.tv_good_num);
        discountPriceText = (TextView) findViewById(R.id.tv_discount_price);
        originPriceText = (TextView) findViewById(R.id.tv_origin_price);
        deliveryFeeText = (TextView) findViewById(R.id.tv_peisong);
        deliveryLayout = findViewById(R.id.layout_peisong);
        totalPriceText = (TextView) findViewById(R.id.tv_total);
        submitButton = (TextView) findViewById(R.id.tv_submit);
    }
    private void bindClickListeners()
    {
        backButton.setOnClickListener(clickListener);
        deliveryTab.setOnClickListener(clickListener);
        storeTab.setOnClickListener(clickListener);
        addAddressText.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void loadOrderData()
    {
        // Network failures and error responses both switch the loading view to its error state,
        // from which the user can retry.
        DivertApi.getSubmitPage(orderId, number, new ApiCallback() {
            @Override
            public void onNetworkError() {
                loadingView.showError();
            }

            @Override
            public void onResult(boolean ok, int errcode, Object result) {
                AppHelper.dismissDialog();

                // Stops the callback from touching views once the activity is closing.
                if (isFinishing()) {
                    return;
                }

                if (ok) {
                    JsonInfo ri = (JsonInfo) result;
                    if (errcode == 0) {
                        OrderSubmitData data = (OrderSubmitData) ri.getData();
                        if (data != null) {
                            loadingView.dismiss();

                            // Store and receiver are replaced only when the server sends them, so
                            // a null value keeps the previous one.
                            if (data.storeInfo != null) {
                                storeAddress = data.storeInfo;
                            }

                            if (data.receiverInfo != null) {
                                selectedAddress = data.receiverInfo;
                            }

                            deliveryAdviceText.setText(data.tip);
                            // Without product info the total stays 0, which disables delivery
                            // submission whenever minSendFee is above 0.
                            goodsTotal = 0;
                            if (data.passCheckProductInfoDTO != null) {
                                ImageLoader.loadImage(data.passCheckProductInfoDTO.productCoverImg, goodImage);
                                goodNameText.setText(data.passCheckProductInfoDTO.productName);
                                goodSpecText.setText(data.passCheckProductInfoDTO.productPackage);
                                discountPriceText.setText("￥" + NumberFormatUtils.formatPrice(data.passCheckProductInfoDTO.productSystemPrice));
                                // The original price is shown struck through only when it differs
                                // from the system price; for example, a system price of 8.5 and a
                                // price of 10 show 8.5 with a struck-through 10.
                                if (data.passCheckProductInfoDTO.productSystemPrice != data.passCheckProductInfoDTO.productPrice) {
                                    originPriceText.setVisibility(View.VISIBLE);
                                    originPriceText.setText("￥" + NumberFormatUtils.formatPrice(data.passCheckProductInfoDTO.productPrice));
                                    originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                } else {
                                    originPriceText.setVisibility(View.GONE);
                                }
                                goodNumText.setText("x" + data.passCheckProductInfoDTO.productNum);

                                // For example, a system price of 12.5 and a quantity of 3 give
                                // 37.5.
                                goodsTotal = data.passCheckProductInfoDTO.productSystemPrice * data.passCheckProductInfoDTO.productNum;
                            }

                            sendFee = data.sendGoodsFee;
                            minSendFee = data.minStartSendFee;

                            // Redraws for whichever tab is selected now, so a tab chosen before
                            // the data arrived is kept.
                            if (deliveryTab.isSelected()) {
                                showDeliveryView();
                            } else {
                                showStoreView();
                            }
                        } else {
                            // A successful response without data is treated like a failure.
                            loadingView.showError();
                        }
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(ri.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    private void submitOrder()
    {
        String receiverName;
        String receiverPhone;
        String storeAddress;
        // These stay 0 in pickup mode, where no coordinates are sent.
        double receiverLat = 0;
        double receiverLng = 0;
        // 2 = delivery to the receiver, 1 = pick up at the store
        int deliveryType;

        if (deliveryTab.isSelected()) {
            if (selectedAddress == null) {
                ToastUtil.showToast("请填写收货人信息");
                return;
            }

            deliveryType = 2;
            receiverName = selectedAddress.receiverName;
            receiverPhone = selectedAddress.receiverPhone;
            // In delivery mode this local variable, which hides the field of the same name, holds
            // the receiver's district joined with the street address; the store branch reads the
            // field through this.
            storeAddress = selectedAddress.receiverDistrict + selectedAddress.receiverAddress;
            receiverLat = selectedAddress.latitude;
            receiverLng = selectedAddress.longitude;
        } else {
            if (this.storeAddress == null) {
                ToastUtil.showToast("门店地址信息有误");
                return;
            }

            deliveryType = 1;
            receiverName = this.storeAddress.storeName;
            receiverPhone = this.storeAddress.storePhone;
            storeAddress = this.storeAddress.storeAddr;
        }

        // The progress dialog cannot be cancelled, so the user waits for the submit result; both
        // outcomes dismiss it in the callback.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);

        // Computed before the request and kept final so the callback can pass it to the payment
        // screen; for example, goods of 37.5 with a fee of 5 pay 42.5 for delivery and 37.5 for
        // pickup.
        final double payAmount = (deliveryType == 2)? (goodsTotal + sendFee) : goodsTotal;
        // Longitude is passed before latitude.
        DivertApi.submitOrder(orderId, number, deliveryType, receiverName, receiverPhone, storeAddress, receiverLng, receiverLat, new ApiCallback() {
            @Override
            public void onResult(boolean ok, int errcode, Object result) {
                AppHelper.dismissDialog();

                if (isFinishing()) {
                    return;
                }

                if (ok) {
                    JsonInfo ri = (JsonInfo) result;
                    if (errcode == 0) {
                        // The server's new order id hides the field and is handed to the payment
                        // screen under "id", with the amount under "entity" and type 1. A null id
                        // leaves the user on this screen with no message.
                        String orderId = (String) ri.getData();
                        if (orderId != null) {
                            Bundle args = new Bundle();
                            args.putString("id", orderId);
                            args.putDouble("entity", payAmount);
                            args.putInt("type", 1);
                            navigateWithBundle(ShopPayActivity.class, args);
                            // Closing this screen keeps Back on the payment screen from returning
                            // to a submitted form.
                            finish();
                        }
                    } else {
                        ToastUtil.showToast(ri.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    /**
     * Reuses the receiver text views to show the store. It hides the fee row, shows goodsTotal
     * alone as the total, and always enables submit, since the minimum applies only to delivery.
     */
    private void showStoreView()
    {
        arrowRight.setVisibility(View.GONE);
        addAddressText.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);

        if (storeAddress != null) {
            receiverNameText.setText(storeAddress.storeName);
            receiverPhoneText.setText(storeAddress.storePhone);
            receiverAddressText.setText(storeAddress.storeAddr);
        } else {
            receiverNameText.setText("");
            receiverPhoneText.setText("");
            receiverAddressText.setText("");
        }

        deliveryLayout.setVisibility(View.GONE);
        totalPriceText.setText("￥" + NumberFormatUtils.formatPrice(goodsTotal));
        submitButton.setEnabled(true);
        submitButton.setText("提交订单");
    }

    /**
     * Shows either the filled address layout or the add-address prompt, depending on whether a
     * receiver is set. The total includes the delivery fee.
     */
    private void showDeliveryView()
    {
        arrowRight.setVisibility(View.VISIBLE);

        if (selectedAddress != null) {
            addAddressText.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);

            receiverNameText.setText(selectedAddress.receiverName);
            receiverPhoneText.setText(selectedAddress.receiverPhone);
            receiverAddressText.setText(selectedAddress.receiverDistrict + selectedAddress.receiverAddress);
        } else {
            addressLayout.setVisibility(View.GONE);
            addAddressText.setVisibility(View.VISIBLE);
        }

        deliveryLayout.setVisibility(View.VISIBLE);
        deliveryFeeText.setText("￥" + NumberFormatUtils.formatPrice(sendFee));
        totalPriceText.setText("￥" + NumberFormatUtils.formatPrice(goodsTotal + sendFee));

        // The minimum ignores the fee; for example, a goodsTotal of 18 with a minSendFee of 20
        // disables submit and puts 20 on the button label, while a goodsTotal of 20 enables it.
        if (goodsTotal >= minSendFee) {
            submitButton.setEnabled(true);
            submitButton.setText("提交订单");
        } else {
            submitButton.setEnabled(false);
            submitButton.setText("满" + NumberFormatUtils.formatPrice(minSendFee) + "起送\n(不含配送费)");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Accepts only successful results for request code 100, the address picker.
        if (resultCode == RESULT_OK && requestCode == 100) {
            final AddressBean newAddress = data.getParcelableExtra("entity");
            selectedAddress = newAddress;
            // The picker is opened from delivery mode, so the delivery view is redrawn with the
            // new receiver.
            showDeliveryView();
        }
    }
}
