/*
 * Confirms a shared order before payment. On the first resume it fetches submit-page data for
 * orderId and quantity, then caches the store and receiver addresses, the goods total, the
 * delivery fee and the minimum start fee in fields. It renders delivery mode through refreshView
 * or store pickup through showStorePickup, whichever tab is selected. Tab taps, picker results and
 * reloads re-render from those shared fields. Submitting sends the chosen mode and contact
 * details, opens ShopPayActivity with the returned pay id and the locally computed amount, then
 * closes this screen.
 */
package com.elritix.share;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.address.AddressSelectActivity;
import com.elritix.address.entity.AddressBean;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShareApi;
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

public class ShareSubmitActivity extends BaseActivity {

  /**
   * Read from the "id" extra and sent with both the page request and the submit request.
   */
  public String orderId;
  /**
   * Defaults to 0 when the "number" extra is absent.
   */
  public int quantity;

  /**
   * Sent only with the submit request, not with the page load.
   */
  public String userId;
  private LoadingView pageState;
  /**
   * Set in onCreate and cleared on the first onResume, so loadOrder runs once per instance.
   * Without this, returning from the address picker would reload and replace the picked address
   * with the server's receiverInfo.
   */
  private boolean needReload;

  private View backButton;
  private TextView titleText;

  private TextView deliveryTab;
  private TextView storeTab;
  private TextViewPlus addAddressText;
  private ImageView arrowRight;
  private View addressLayout;
  /**
   * Delivery address, filled from the server's receiverInfo or from the picker result. Null shows
   * the "add address" prompt and blocks a delivery-mode submit.
   */
  private AddressBean selectedAddress;
  /**
   * Pickup store, replaced only when the server returns a non-null storeInfo.
   */
  private ShopAddress storeAddress;
  private TextView receiverNameText;
  private TextView receiverPhoneText;
  private TextView receiverAddressText;
  private TextView deliveryTipText;

  private RoundedImageView goodImage;
  private TextView goodSpecText;
  private TextView goodNameText;
  private TextView goodNumText;
  private TextView discountPriceText;
  private TextView originPriceText;

  public TextView deliveryFeeText;
  private TextView totalPriceText;
  private TextView submitButton;

  public View deliveryFeeLayout;

  /**
   * Rebuilt on each load from price × count. Compared alone against minStartFee, so the delivery
   * fee never counts toward the minimum.
   */
  private double goodsTotal;
  private double deliveryFee;
  private double minStartFee;

  /**
   * Each tab case does nothing when its tab is already selected, so repeated taps don't re-render.
   */
  private ViewClickListener clickListener = new ViewClickListener() {
    @Override
    public void onViewClicked(View v) {
      switch (v.getId()) {
        case R.id.iv_back:
          finish();
          break;
        case R.id.tv_delivery:
          if (!deliveryTab.isSelected()) {
            deliveryTab.setSelected(true);
            storeTab.setSelected(false);
            deliveryTipText.setVisibility(View.VISIBLE);

            refreshView();
          }
          break;
        case R.id.tv_to_store:
          if (!storeTab.isSelected()) {
            deliveryTab.setSelected(false);
            storeTab.setSelected(true);
            deliveryTipText.setVisibility(View.GONE);

            showStorePickup();
          }
          break;
        case R.id.tv_add_address:
          // Request code 100 must match the check in onActivityResult.
          navigateForResult(AddressSelectActivity.class, null, 100);
          break;
        case R.id.layout_adress:
          // the address cannot be changed while store pickup is selected
          if (storeTab.isSelected()) {
            return;
          }

          // The current address, if any, goes under "entity"; with none, an empty bundle is sent.
          Bundle bundle = new Bundle();
          if (selectedAddress != null) {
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

  /**
   * Missing extras leave orderId and userId null and quantity 0. The LoadingView retry simply
   * calls loadOrder again.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {

        orderId = extras.getString("id");
        quantity = extras.getInt("number",0);
        userId = extras.getString("user_id");
      }
    }

    initView();
    bindClickListeners();

    pageState = new LoadingView(this, new LoadingView.RetryListener() {
      @Override
      public void onRetry() {
        loadOrder();
      }
    });
    pageState.show();

    // The first load is deferred to onResume instead of running here.
    needReload = true;
  }

  @Override protected void onResume() {
    super.onResume();

    if (needReload) {
      needReload = false;

      loadOrder();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    if (pageState != null) {
      pageState.dismiss();
    }
  }

  /**
   * Only reachable from delivery mode, because pickup hides the add-address text and ignores taps
   * on the address layout. So it re-renders with refreshView rather than showStorePickup.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (RESULT_OK == resultCode && 100 == requestCode) {
      selectedAddress = data.getParcelableExtra("entity");
      refreshView();
    }
  }

  /**
   * setContentView must run before any findViewById. The delivery tab starts selected, so the
   * first load renders delivery mode.
   */
  private void initView() {
    setContentView(R.layout.share_activity_submit_layout);
    backButton = findViewById(R.id.iv_back);
    titleText = findViewById(R.id.tv_title);
    titleText.setText("提交订单");

    deliveryTab = findViewById(R.id.tv_delivery);
    deliveryTab.setSelected(true);
    storeTab = findViewById(R.id.tv_to_store);
    addAddressText = findViewById(R.id.tv_add_address);
    arrowRight = findViewById(R.id.iv_arrow_right);
    addressLayout = findViewById(R.id.layout_adress);
    receiverNameText = findViewById(R.id.tv_name);
    receiverPhoneText = findViewById(R.id.tv_phone);
    receiverAddressText = findViewById(R.id.tv_address);
    deliveryTipText = findViewById(R.id.tv_delivery_advice);

    goodImage = findViewById(R.id.iv_good_image);
    goodSpecText = findViewById(R.id.tv_guige);
    goodNameText = findViewById(R.id.tv_good_name);
    goodNumText = findViewById(R.id.tv_good_num);
    discountPriceText = findViewById(R.id.tv_discount_price);
    originPriceText = findViewById(R.id.tv_origin_price);

    deliveryFeeText = findViewById(R.id.tv_peisong);
    deliveryFeeLayout = findViewById(R.id.layout_peisong);
    totalPriceText = findViewById(R.id.tv_total);
    submitButton = findViewById(R.id.tv_submit);
  }

  /**
   * Delivery-mode render. Example: goods 30, fee 5, minimum 40 gives a total of 35 and a disabled
   * button, because 30 < 40. The button label then states the minimum and excludes the fee.
   */
  private void refreshView() {
    arrowRight.setVisibility(View.VISIBLE);

    if (selectedAddress != null) {
      addAddressText.setVisibility(View.GONE);
      addressLayout.setVisibility(View.VISIBLE);

      receiverNameText.setText(selectedAddress.receiverName);
      receiverPhoneText.setText(selectedAddress.receiverPhone);
      // District and street are joined with no separator; submitOrder sends the same joined
      // string.
      receiverAddressText.setText(selectedAddress.receiverDistrict + selectedAddress.receiverAddress);
    } else {
      addressLayout.setVisibility(View.GONE);
      addAddressText.setVisibility(View.VISIBLE);
    }

    deliveryFeeLayout.setVisibility(View.VISIBLE);
    deliveryFeeText.setText("￥" + NumberFormatUtils.formatPrice(deliveryFee));
    totalPriceText.setText("￥" + NumberFormatUtils.formatPrice(goodsTotal + deliveryFee));
    if (goodsTotal >= minStartFee) {
      submitButton.setEnabled(true);
      submitButton.setText("提交订单");
    } else {
      submitButton.setEnabled(false);
      submitButton.setText("满" + NumberFormatUtils.formatPrice(minStartFee) + "起送\n(不含配送费)");
    }
  }

  /**
   * Must run after initView, which assigns every view bound here.
   */
  private void bindClickListeners() {
    backButton.setOnClickListener(clickListener);
    deliveryTab.setOnClickListener(clickListener);
    storeTab.setOnClickListener(clickListener);
    addAddressText.setOnClickListener(clickListener);
    addressLayout.setOnClickListener(clickListener);
    submitButton.setOnClickListener(clickListener);
  }

  /**
   * The isFinishing guard stops the callback from touching views after the screen has closed. A
   * non-zero code toasts the JsonInfo message. A failed result treats data as the message string.
   * A null payload or a network error only switches to the error state.
   */
  private void loadOrder() {

    ShareApi.getShareSubmitPage(orderId, quantity,  		new ApiCallback() {
      @Override
      public void onResult(boolean success, int code, Object data) {
        AppHelper.dismissDialog();

        if (isFinishing()) {
          return;
        }

        if (success) {
          JsonInfo jsonInfo = (JsonInfo) data;
          if (0 == code) {
            OrderSubmitData orderSubmitData = (OrderSubmitData) jsonInfo.getData();
            if (null != orderSubmitData) {
              pageState.dismiss();


              ShopAddress storeInfo = orderSubmitData.storeInfo;
              if (storeInfo != null) {
                storeAddress = storeInfo;
              }

              AddressBean receiverInfo = orderSubmitData.receiverInfo;
              if (receiverInfo != null) {
                selectedAddress = receiverInfo;
              }

              deliveryTipText.setText(orderSubmitData.tip);

              // Reset before summing so a retry or reload doesn't add the product twice.
              goodsTotal = 0;

              GoodItem productInfoDTO2 = orderSubmitData.passCheckProductInfoDTO;
              if (productInfoDTO2 != null) {
                ImageLoader.loadImage(productInfoDTO2.productCoverImg, goodImage);
                goodNameText.setText(orderSubmitData.passCheckProductInfoDTO.productName);
                goodSpecText.setText(orderSubmitData.passCheckProductInfoDTO.productPackage);

                discountPriceText.setText("￥" + NumberFormatUtils.formatPrice(orderSubmitData.passCheckProductInfoDTO.productSystemPrice));

                GoodItem equityProductInfoDTO = orderSubmitData.passCheckProductInfoDTO;
                // When the two prices differ, the other price is shown struck through. Example:
                // system price 8 and price 10 show ¥8 as the price and ¥10 crossed out.
                if (equityProductInfoDTO.productSystemPrice != equityProductInfoDTO.productPrice) {
                  originPriceText.setVisibility(View.VISIBLE);
                  originPriceText.setText("￥" + NumberFormatUtils.formatPrice(orderSubmitData.passCheckProductInfoDTO.productPrice));
                  originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
                } else {
                  originPriceText.setVisibility(View.GONE);
                }

                goodNumText.setText("x" + orderSubmitData.passCheckProductInfoDTO.productNum);
                // The system price is what gets charged. Example: 8 × 3 adds 24.
                goodsTotal +=
                    orderSubmitData.passCheckProductInfoDTO.productSystemPrice * orderSubmitData.passCheckProductInfoDTO.productNum;
              }

              deliveryFee = orderSubmitData.sendGoodsFee;
              minStartFee = orderSubmitData.minStartSendFee;

              // Re-renders in whichever mode the user has already chosen, keeping a pickup
              // selection made before the data arrived.
              if (deliveryTab.isSelected()) {
                refreshView();
              } else {
                showStorePickup();
              }
            } else {
              pageState.showError();
            }
          } else {
            pageState.showError();
            ToastUtil.showToast(jsonInfo.getMsg());
          }
        } else {
          pageState.showError();
          ToastUtil.showToast((String) data);
        }
      }

      @Override
      public void onNetworkError() {
        pageState.showError();
      }
    });
  }

  /**
   * Pickup-mode render. There is no fee and no minimum, so submit is always enabled here. The
   * arrow is hidden because the address layout ignores taps in this mode. With no store data, the
   * fields are blanked.
   */
  private void showStorePickup() {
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

    deliveryFeeLayout.setVisibility(View.GONE);
    totalPriceText.setText("￥" + NumberFormatUtils.formatPrice(goodsTotal));
    submitButton.setEnabled(true);
    submitButton.setText("提交订单");
  }

  /**
   * Longitude and latitude stay 0.0 for pickup and come from selectedAddress only for delivery.
   */
  private void submitOrder() {
    double longitude = 0.0;
    double latitude = 0.0;
    String receiverName;
    String receiverPhone;
    String receiverAddress;
    // 2 = home delivery, 1 = store pickup
    int deliveryWay;
    if (deliveryTab.isSelected()) {
      deliveryWay = 2;

      if (selectedAddress == null) {
        ToastUtil.showToast("请填写收货人信息");
        return;
      }
      receiverName = selectedAddress.receiverName;
      receiverPhone = selectedAddress.receiverPhone;
      receiverAddress = selectedAddress.receiverDistrict + selectedAddress.receiverAddress;
      longitude = selectedAddress.longitude;
      latitude = selectedAddress.latitude;
    } else {
      deliveryWay = 1;

      if (storeAddress == null) {
        ToastUtil.showToast("门店地址信息有误");
        return;
      }
      receiverName = storeAddress.storeName;
      receiverPhone = storeAddress.storePhone;
      receiverAddress = storeAddress.storeAddr;
    }

    AppHelper.showDialog(this, R.string.dialog_submiting, false);

    // Computed from the cached values, not taken from the server reply. Example: goods 24 and fee
    // 5 give 29 for delivery and 24 for pickup. It is passed to the pay screen under "entity".
    double payAmount = deliveryWay == 2 ? (goodsTotal + deliveryFee) : goodsTotal;
    ShareApi.submitShareOrder(orderId, quantity, deliveryWay, 						receiverName, receiverPhone, receiverAddress, longitude, latitude,  userId,new ApiCallback() {
      @Override
      public void onResult(boolean success, int code, Object data) {
        AppHelper.dismissDialog();

        if (isFinishing()) {
          return;
        }

        if (success) {
          JsonInfo jsonInfo = (JsonInfo) data;
          if (0 == code) {
            // Navigation happens only when a pay id comes back; a null id leaves the user on this
            // screen with no message.
            String payId = (String) jsonInfo.getData();
            if (payId != null) {
              Bundle bundle = new Bundle();
              bundle.putString("id", payId);
              bundle.putDouble("entity", payAmount);
              bundle.putInt("type",1);
              navigateWithBundle(ShopPayActivity.class, bundle);
              // Finishing here means pressing back from payment doesn't return to this form.
              finish();
            }
          } else {
            ToastUtil.showToast(jsonInfo.getMsg());
          }
        } else {
          ToastUtil.showToast((String) data);
        }
      }
    });
  }
}
