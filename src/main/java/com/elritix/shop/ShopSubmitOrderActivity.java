/*
 * Runs the order confirmation screen. onCreate reads either cart ids or a "productId,skuId" pair
 * from the extras, and the first onResume calls loadOrderData. That call runs prepareOrder and
 * then applyOrderData, which fills the goods list, the totals, the store and receiver addresses,
 * the coupon count and the delivery fees. showDeliveryMode and showStoreMode turn those shared
 * totals into the payable amount, show it, and store it as totalText's tag. submitOrder reads that
 * tag, calls createOrder, and on success opens ShopPayActivity, posts the new cart count and
 * finishes. Address and coupon are picked in other activities and come back through
 * onActivityResult with request codes 2 and 1.
 */
package com.elritix.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.address.AddressSelectActivity;
import com.elritix.address.entity.AddressBean;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.base.AppHelper;
import com.elritix.cart.entity.EventCart;
import com.elritix.common.entity.JsonInfo;
import com.elritix.shop.entity.GoodItem;
import com.elritix.shop.entity.JsonOrderBean;
import com.elritix.shop.entity.OrderSubmitData;
import com.elritix.shop.entity.OrderSubmitResult;
import com.elritix.shop.entity.ShopAddress;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * @Description: 提交订单
 */
public class ShopSubmitOrderActivity extends BaseActivity {
    private TextView titleText;
    private TextView deliveryTab;
    private TextView storeTab;
    private TextViewPlus addAddressView;
    private ImageView arrowImage;
    private View addressLayout;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView deliveryAdviceText;
    private RecyclerView goodsRecycler;
    private BaseRecyclerAdapter<GoodItem> goodsAdapter;
    private ArrayList<GoodItem> goods = new ArrayList<>();
    public TextView deliveryFeeText;
    public View deliveryLayout;
    private View discountLayout;
    private TextView discountText;
    private TextView couponText;
    private TextView totalDiscountText;
    private TextView totalText;
    private TextView submitButton;
    private View backView;
    /**
     * Pickup store from the last prepareOrder response; store mode shows it and submits it.
     */
    private ShopAddress storeAddress;
    /**
     * Receiver for delivery, taken from prepareOrder or from the address picker (request code 2).
     */
    private AddressBean address;
    /**
     * Savings from item prices, summed in applyOrderData as (productPrice - productSystemPrice) ×
     * productNum.
     */
    private double discountTotal;
    /**
     * Sum of productSystemPrice × productNum over the goods, that is the price actually charged
     * before coupon and delivery fee.
     */
    private double goodsTotal;
    /**
     * Amount from the selected coupon; applyOrderData resets it to 0 and onActivityResult sets it.
     */
    private double couponDiscount;
    private double sendFee;
    /**
     * Delivery minimum; showDeliveryMode disables submit while the goods' original-price total is
     * below it.
     */
    private double minSendFee;
    private String productId;
    private String skuId;
    private String couponId;
    private String cartIds;
    /**
     * Set in onCreate so only the first onResume loads the order; coming back from the address or
     * coupon picker does not reload it and keep the choice made there.
     */
    private boolean needLoad;
    private LoadingView loadingView;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_delivery:
                    // Only acts when the tab is not already selected, so tapping the active tab
                    // does nothing.
                    if (!deliveryTab.isSelected()) {
                        deliveryTab.setSelected(true);
                        storeTab.setSelected(false);
                        deliveryAdviceText.setVisibility(View.VISIBLE);
                        showDeliveryMode();
                    }
                    break;
                case R.id.tv_to_store:
                    if (!storeTab.isSelected()) {
                        deliveryTab.setSelected(false);
                        storeTab.setSelected(true);
                        deliveryAdviceText.setVisibility(View.GONE);
                        showStoreMode();
                    }
                    break;
                case R.id.tv_add_address:
                    // Shares request code 2 with the address row; both results are handled by case
                    // 2 of onActivityResult.
                    navigateForResult(AddressSelectActivity.class, null, 2);
                    break;
                case R.id.layout_adress:
                    // In store mode the address row shows the store and cannot be tapped to edit.
                    if (storeTab.isSelected())
                        return;
                    Bundle addBundle = new Bundle();
                    if (address != null) {
                        addBundle.putParcelable("entity", address);
                    }
                    navigateForResult(AddressSelectActivity.class, addBundle, 2);
                    break;
                case R.id.tv_coupon:
                    Bundle couponBundle = new Bundle();
                    // "-1" is sent when no coupon has been chosen yet.
                    couponBundle.putString("id", couponId == null ? "-1" : couponId);
                    couponBundle.putInt("type", 1);
                    // Each item is sent with its id, quantity and system price, serialised by Gson
                    // into a JSON string under "entity".
                    ArrayList<JsonOrderBean> beans = new ArrayList<>();
                    for (int i = 0; i < goods.size(); i++) {
                        GoodItem item = goods.get(i);
                        beans.add(new JsonOrderBean(item.productId, item.productNum, item.productSystemPrice));
                    }
                    couponBundle.putString("entity", new Gson().toJson(beans));
                    navigateForResult(ShopCouponListActivity.class, couponBundle, 1);
                    break;
                case R.id.tv_submit:
                    submitOrder();
                    break;
            }
        }
    };


    private void initViews() {
        setContentView(R.layout.shop_activity_submit_order);
        backView = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        titleText.setText("提交订单");
        deliveryTab = findViewById(R.id.tv_delivery);
        // Delivery is selected at start, so the first applyOrderData renders delivery mode.
        deliveryTab.setSelected(true);
        storeTab = findViewById(R.id.tv_to_store);
        addAddressView = findViewById(R.id.tv_add_address);
        arrowImage = findViewById(R.id.iv_arrow_right);
        addressLayout = findViewById(R.id.layout_adress);
        nameText = findViewById(R.id.tv_name);
        phoneText = findViewById(R.id.tv_phone);
        addressText = findViewById(R.id.tv_address);
        deliveryAdviceText = findViewById(R.id.tv_delivery_advice);
        goodsRecycler = findViewById(R.id.rv_goods);
        // Shares the goods list with applyOrderData, which refills it and notifies this adapter.
        goodsAdapter = new BaseRecyclerAdapter<GoodItem>(this, R.layout.shop_item_submit_order, goods) {
            @Override
            protected void convert(ViewHolder holder, GoodItem goodItem, int position) {
                if (goodItem == null) return;
                RoundedImageView goodImage = (RoundedImageView) holder.getView(R.id.iv_good_image);
                ImageLoader.loadImage(goodItem.productCoverImg, goodImage);
                holder.setText(R.id.tv_good_name, goodItem.productName);
                String guige = goodItem.productPackage;
                holder.setText(R.id.tv_guige, guige);
                holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(goodItem.productSystemPrice));
                TextView tvPrice = (TextView) holder.getView(R.id.tv_origin_price);
                // As in search results: when the two prices differ, the original price is shown
                // struck through beside the system price.
                if (goodItem.productSystemPrice != goodItem.productPrice) {
                    tvPrice.setVisibility(View.VISIBLE);
                    tvPrice.setText("￥" + NumberFormatUtils.formatPrice(goodItem.productPrice));
                    tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    tvPrice.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_good_num, "x" + goodItem.productNum);
            }
        };
        goodsRecycler.setAdapter(goodsAdapter);
        deliveryFeeText = findViewById(R.id.tv_peisong);
        deliveryLayout = findViewById(R.id.layout_peisong);
        discountLayout = findViewById(R.id.layout_discount);
        discountText = findViewById(R.id.tv_discount);
        couponText = findViewById(R.id.tv_coupon);
        totalDiscountText = findViewById(R.id.tv_total_discount);
        totalText = findViewById(R.id.tv_total);
        submitButton = findViewById(R.id.tv_submit);
    }

    private void submitOrder() {
        String name;
        String phone;
        String detailAddress;
        // Coordinates stay 0 for store pickup and are set only from the delivery address.
        double log = 0;
        double lat = 0;
        int type;
        if (deliveryTab.isSelected()) {
            // 配送
            if (address == null) {
                ToastUtil.showToast("请填写收货人信息");
                return;
            }
            // The delivery tab sends order type 2 and the store tab sends type 1.
            type = 2;
            name = address.receiverName;
            phone = address.receiverPhone;
            // District and street are joined with no separator, as in showDeliveryMode.
            detailAddress = address.receiverDistrict + address.receiverAddress;
            log = address.longitude;
            lat = address.latitude;
        } else {
            type = 1;
            if (storeAddress == null) {
                ToastUtil.showToast("门店地址信息有误");
                return;
            }
            name = storeAddress.storeName;
            phone = storeAddress.storePhone;
            detailAddress = storeAddress.storeAddr;
        }
        // The tag is set only by showDeliveryMode or showStoreMode, so it stays null until order
        // data has been applied; this blocks submitting before loading.
        if (totalText.getTag() == null) {
            ToastUtil.showToast("合计金额有误");
            return;
        }
        // The tag was boxed from a double in the show*Mode methods, so this cast unboxes the
        // amount shown on screen.
        double amount = (double) totalText.getTag();
        AppHelper.showDialog(this, R.string.dialog_submiting,false);
        ShopApi.createOrder(productId, skuId, cartIds, type, name, phone, detailAddress, couponId, amount, log, lat, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                // Closes the submitting dialog before the finishing check, so it does not stay
                // open when the response comes late.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    if (code== 0) {
                        OrderSubmitResult data = (OrderSubmitResult) jsonInfo.getData();
                        if (data != null) {
                            // An empty orderNo means no order was created; the returned message is
                            // shown, and when data.code is 1 prepareOrder runs again, which also
                            // clears the chosen coupon through applyOrderData.
                            if (TextUtils.isEmpty(data.orderNo)) {
                                ToastUtil.showToast(data.msg);
                                if (data.code == 1) {
                                    // 重新加载页面
                                    AppHelper.showDialog(ShopSubmitOrderActivity.this,R.string.dialog_loading,false);
                                    loadOrderData();
                                }
                            } else {
                                // 跳转到支付页面
                                Bundle bundle = new Bundle();
                                bundle.putString("id", data.orderNo);
                                // The same amount that was submitted is passed on to the pay
                                // screen.
                                bundle.putDouble("entity", amount);
                                bundle.putInt("type", 1);
                                navigateWithBundle(ShopPayActivity.class, bundle);
                                // Publishes the cart count returned with the order on EventBus
                                // before this screen closes.
                                EventBus.getDefault().post(new EventCart(data.shopCartNum));
                                // 结束当前页面
                                finish();
                            }
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    private void loadOrderData() {
        // Only one of the two forms is filled, cartIds for a cart checkout or productId with skuId
        // for a single product, as set in onCreate.
        ShopApi.prepareOrder(cartIds, productId, skuId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // The error view's retry listener, set in onCreate, calls this method again.
                loadingView.showError();
            }

            @Override
            public void onResult(boolean success, int code, Object result) {
                // Closes the loading dialog that the data.code 1 path of submitOrder opens before
                // reloading.
                AppHelper.dismissDialog();
                if (isFinishing())
                    return;
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    if (code == 0) {
                        OrderSubmitData data = (OrderSubmitData) jsonInfo.getData();
                        if (data != null) {
                            // 数据绑定
                            loadingView.dismiss();
                            applyOrderData(data);
                        } else {
                            loadingView.showError();
                        }
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    private void showDeliveryMode() {
        arrowImage.setVisibility(View.VISIBLE);
        if (address != null) {
            addAddressView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            nameText.setText(address.receiverName);
            phoneText.setText(address.receiverPhone);
            addressText.setText(address.receiverDistrict + address.receiverAddress);
        } else {
            addressLayout.setVisibility(View.GONE);
            addAddressView.setVisibility(View.VISIBLE);
        }
        deliveryLayout.setVisibility(View.VISIBLE);
        deliveryFeeText.setText("￥" + NumberFormatUtils.formatPrice(sendFee));
        // Example: goodsTotal 50, couponDiscount 5 and sendFee 6 give a payable total of 51, shown
        // and stored as the tag that submitOrder sends.
        totalText.setText("￥" + NumberFormatUtils.formatPrice(goodsTotal - couponDiscount + sendFee));
        totalText.setTag(goodsTotal - couponDiscount + sendFee);
        // Savings shown are item discounts plus the coupon, with the delivery fee left out.
        totalDiscountText.setText("已优惠" + NumberFormatUtils.formatPrice(discountTotal + couponDiscount));
        // goodsTotal + discountTotal equals the sum of productPrice × productNum, so the minimum
        // is checked against original prices without the fee; for two items at 12 sold at 10, 20 +
        // 4 = 24, and with minSendFee 25 submit is disabled.
        if (goodsTotal + discountTotal >= minSendFee) {
            submitButton.setEnabled(true);
            submitButton.setText("提交订单");
        } else {
            submitButton.setEnabled(false);
            submitButton.setText("满" + NumberFormatUtils.formatPrice(minSendFee) + "起送\n(不含配送费)");
        }
    }

    private void applyOrderData(OrderSubmitData data) {
        // A response without store or receiver info keeps the earlier value, and a response that
        // has one replaces any address picked before.
        if (data.storeInfo != null) {
            storeAddress = data.storeInfo;
        }
        if (data.receiverInfo != null) {
            address = data.receiverInfo;
        }
        deliveryAdviceText.setText(data.tip);
        // Cleared before refilling, so a reload replaces the goods instead of appending to them.
        goods.clear();
        if (data.productInfoList != null) {
            goods.addAll(data.productInfoList);
        }
        goodsAdapter.notifyDataSetChanged();
        // Both totals are rebuilt from scratch on each load; null items are skipped.
        discountTotal = 0;
        goodsTotal = 0;
        for (int i = 0; i < goods.size(); i++) {
            GoodItem item = goods.get(i);
            if (item != null) {
                discountTotal += (item.productPrice - item.productSystemPrice) * item.productNum;
                goodsTotal += item.productSystemPrice * item.productNum;
            }
        }
        // Exact comparison with 0: the item discount row is shown only when some item's two prices
        // differ.
        if (discountTotal != 0) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("-￥" + NumberFormatUtils.formatPrice(discountTotal));
        } else {
            discountLayout.setVisibility(View.GONE);
        }
        if (data.couponNum == 0) {
            // With no usable coupon the coupon row is disabled, so its click listener cannot open
            // the picker.
            couponText.setEnabled(false);
            couponText.setText("");
            couponText.setHint("无可用优惠券");
        } else {
            couponText.setEnabled(true);
            couponText.setText(data.couponNum + "张可用");
        }
        // Any earlier coupon is dropped on each load, so the coupon id and amount sent always go
        // with totals from the latest response.
        couponId = null;
        couponDiscount = 0;
        sendFee = data.sendGoodsFee;
        minSendFee = data.minStartSendFee;
        // Renders the active tab again so the fee, the total, its tag and the submit button state
        // come from the new data.
        if (deliveryTab.isSelected()) {
            showDeliveryMode();
        } else {
            showStoreMode();
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        deliveryTab.setOnClickListener(clickListener);
        storeTab.setOnClickListener(clickListener);
        addAddressView.setOnClickListener(clickListener);
        addressLayout.setOnClickListener(clickListener);
        couponText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void showStoreMode() {
        arrowImage.setVisibility(View.GONE);
        addAddressView.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        if (storeAddress != null) {
            nameText.setText(storeAddress.storeName);
            phoneText.setText(storeAddress.storePhone);
            addressText.setText(storeAddress.storeAddr);
        } else {
            nameText.setText("");
            phoneText.setText("");
            addressText.setText("");
        }
        deliveryLayout.setVisibility(View.GONE);
        totalText.setText("￥" + NumberFormatUtils.formatPrice(goodsTotal - couponDiscount));
        totalText.setTag(goodsTotal - couponDiscount);
        totalDiscountText.setText("已优惠" + NumberFormatUtils.formatPrice(discountTotal + couponDiscount));
        // Store pickup has no minimum, so submit is always enabled here.
        submitButton.setEnabled(true);
        submitButton.setText("提交订单");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, or results with no data, leave the current choices as they are.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: {
                    double discount = data.getDoubleExtra("entity", 0);
                    String id = data.getStringExtra("id");
                    // An empty id or a zero discount leaves the current coupon unchanged instead
                    // of clearing it.
                    if (TextUtils.isEmpty(id)) {
                        return;
                    }
                    if (discount == 0) {
                        return;
                    }
                    couponDiscount = discount;
                    couponId = id;
                    couponText.setText("-￥" + NumberFormatUtils.formatPrice(couponDiscount));
                    // Renders again so the total and its tag include the new coupon amount.
                    if (deliveryTab.isSelected()) {
                        showDeliveryMode();
                    } else {
                        showStoreMode();
                    }
                }
                break;
                case 2:
                    // Only reachable from delivery mode, because in store mode the add-address
                    // button is hidden and the address row returns early; an empty extra sets
                    // address to null, and the add-address button shows again.
                    address = data.getParcelableExtra("entity");
                    showDeliveryMode();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A type of 0, or no type, means the extra holds cart ids; any other type expects
                // "productId,skuId", so "12,34" gives productId "12" and skuId "34".
                int type = bundle.getInt("type", 0);
                String id = bundle.getString("entity");
                if (type == 0) {
                    cartIds = id;
                } else {
                    if (!TextUtils.isEmpty(id)) {
                        String[] ids = id.split(",");
                        productId = ids[0];
                        skuId = ids[1];
                    }
                }
            }
        }
        initViews();
        bindListeners();
        // The error view's retry reloads the order data.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadOrderData();
            }
        });
        // Covers the screen until loadOrderData either dismisses it or switches it to the error
        // state.
        loadingView.show();
        // The first load is left to onResume, which clears this flag before it loads.
        needLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed on destroy so the loading view does not outlive the activity.
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            loadOrderData();
        }
    }
}
