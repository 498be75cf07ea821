/*
 * Shows one order, fetched by the id passed in the launching intent's extras, and offers the
 * actions its status allows. onCreate reads the id, finds the views, shows the loading overlay and
 * sets needReload, so the first resume calls loadOrder. A successful fetch stores the OrderDetail
 * in order, and bindOrder then fills every section and picks the bottom buttons. A tap on a bottom
 * button is sent by its current text to handleBottomAction, which starts the cancel, delete or
 * confirm-receipt flow, opens another screen or passes the merchant phone to a dialer helper.
 * orderChanged is set after a confirmed receipt or an OK result from a launched screen, and it
 * makes back navigation report RESULT_OK to the caller.
 */
package com.elritix.order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.OrderApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jifen.JifenListActivity;
import com.elritix.order.entity.OrderDetail;
import com.elritix.order.entity.OrderGoodBean;
import com.elritix.point.PointGoodDetailActivity;
import com.elritix.shop.ShopHomeActivity;
import com.elritix.shop.ShopPayActivity;
import com.elritix.util.CommonUtils;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Order id from the intent's "id" extra. It stays null when the intent or its extras are
     * missing. It is passed as is to every OrderApi call and to the pay and evaluate screens.
     */
    private String orderId;
    /**
     * Loading and error overlay shown from onCreate. It is dismissed once a detail arrives and
     * switched to its error state on any failed fetch, and its retry callback runs loadOrder
     * again.
     */
    private LoadingView statusHelper;

    private View cancelLayout;
    private TextView bottomLeftText, bottomMidText, bottomRightText;

    private View backButton;

    /**
     * Set at the end of onCreate and cleared on the first onResume, so the automatic fetch happens
     * once and not on every return to this screen.
     */
    private boolean needReload;
    /**
     * Becomes true after a confirmed receipt or any RESULT_OK from a launched screen;
     * onBackPressed then returns RESULT_OK to the caller.
     */
    private boolean orderChanged;
    /**
     * Last fetched detail, null until the first successful loadOrder; bindOrder and
     * handleBottomAction both read it.
     */
    private OrderDetail order;

    private TextView sendWayText, receiverNameText, receiverPhoneText, addressText, zitiAdviceText;
    private RecyclerView goodsRecycler;
    private BaseRecyclerAdapter<OrderGoodBean> goodsAdapter;
    /**
     * Backing list handed to goodsAdapter at creation. bindOrder clears and refills it in place,
     * so the adapter keeps the same list reference.
     */
    private ArrayList<OrderGoodBean> goodList = new ArrayList<>();

    private TextView goodsCostText, deliveryCostText;
    private View deliveryCostLayout, discountLayout;
    private TextView discountText;

    private View integralLayout;
    private TextViewPlus integralText;
    private TextView integralPriceText;

    private View couponLayout;
    private TextView couponText, couponPriceText;

    private TextView totalCostText, orderIdText, createTimeText;

    private View payTimeLayout;
    private TextView payTimeText;
    private View businessNumLayout;
    private TextView businessIdText;
    private View dealTimeLayout;
    private TextView dealLabelText;
    private TextView dealTimeText;

    private TextView cancelText;

    private View refundLayout;
    private TextView refundWayText, refundTimeText, refundExplainText;

    // 待支付底部
    private View countdownLayout;
    /**
     * Drives the pay-by countdown for unpaid orders. It is stopped before each rebind and in
     * onDestroy, and restarted only for status 1.
     */
    private CountDownTimerView countdownView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When extras are absent, orderId stays null and the later fetch is made with that null
        // id.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                orderId = bundle.getString("id");
            }
        }

        // initViews must run before bindClickListeners, because the listeners are attached to the
        // views it looks up.
        initViews();

        bindClickListeners();

        statusHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadOrder();
            }
        });
        statusHelper.show();

        // The first fetch is deferred to onResume, which follows onCreate, by way of this flag.
        needReload = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume loads here; later refreshes come from confirmReceipt,
        // onActivityResult or the overlay's retry.
        if (needReload) {
            needReload = false;
            loadOrder();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownView != null) {
            countdownView.stop();
        }
        if (statusHelper != null) {
            statusHelper.dismiss();
        }
    }

    private void initViews() {
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.order_activity_detail_layout);

        backButton = findViewById(R.id.iv_back);
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText("订单详情");

        sendWayText = findViewById(R.id.tv_send_way);
        receiverNameText = findViewById(R.id.tv_address_receiver);
        receiverPhoneText = findViewById(R.id.tv_address_phone);
        addressText = findViewById(R.id.tv_address);
        zitiAdviceText = findViewById(R.id.tv_ziti_advice);
        goodsRecycler = findViewById(R.id.rv_goods);

        // Binds each ordered product: cover image, name, sale price, a struck-through original
        // price when it differs, the spec and quantity, and a refund tag when one is given.
        goodsAdapter = new BaseRecyclerAdapter<OrderGoodBean>(this, R.layout.shop_item_submit_order, goodList) {
            @Override
            protected void convert(ViewHolder holder, OrderGoodBean entity, int position) {
                if (entity != null) {
                    RoundedImageView goodImage = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(entity.productCoverImg, goodImage);
                    holder.setText(R.id.tv_good_name, entity.productName);
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(entity.productPrice));
                    TextView originText = (TextView) holder.getView(R.id.tv_origin_price);
                    // The original price row appears only when it differs from the sale price;
                    // otherwise it is hidden.
                    if (entity.productOriginPrice != entity.productPrice) {
                        originText.setVisibility(View.VISIBLE);
                        originText.setText("￥" + NumberFormatUtils.formatPrice(entity.productOriginPrice));
                        // setFlags replaces the paint's previous flags with strike-through plus
                        // anti-aliasing.
                        originText.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
                    } else {
                        originText.setVisibility(View.GONE);
                    }
                    String num;
                    // saleType 1 puts productNum into the spec line after "散装" and fixes the
                    // quantity at x1. Any other type shows productPackage as the spec and
                    // productNum as the quantity, so productNum 3 gives "x3".
                    if (entity.saleType == 1) {
                        holder.setText(R.id.tv_guige, "散装 " + entity.productNum);
                        num = "x1";
                    } else {
                        holder.setText(R.id.tv_guige, entity.productPackage);
                        num = "x" + entity.productNum;
                    }
                    holder.setText(R.id.tv_good_num, num);
                    TextView tuikuanText = (TextView) holder.getView(R.id.tv_tuikuan);
                    // TextUtils.isEmpty treats null and "" alike, so either one hides the refund
                    // tag.
                    if (TextUtils.isEmpty(entity.productRefundTypeStr)) {
                        tuikuanText.setVisibility(View.GONE);
                    } else {
                        tuikuanText.setVisibility(View.VISIBLE);
                        tuikuanText.setText(entity.productRefundTypeStr);
                    }
                }
            }
        };
        goodsRecycler.setAdapter(goodsAdapter);

        goodsCostText = findViewById(R.id.tv_goods_cost);
        deliveryCostLayout = findViewById(R.id.layout_peisong_money);
        deliveryCostText = findViewById(R.id.tv_delivery_cost);
        discountLayout = findViewById(R.id.layout_dazhe);
        discountText = findViewById(R.id.tv_dazhe);

        integralLayout = findViewById(R.id.layout_jifen);
        integralText = findViewById(R.id.tv_jifen);
        integralPriceText = findViewById(R.id.tv_jifen_price);

        couponLayout = findViewById(R.id.layout_diyongquan);
        couponText = findViewById(R.id.tv_diyongquan);
        couponPriceText = findViewById(R.id.tv_coupon);

        totalCostText = findViewById(R.id.tv_total_cost);
        orderIdText = findViewById(R.id.tv_order_id);
        createTimeText = findViewById(R.id.tv_create_time);

        payTimeLayout = findViewById(R.id.layout_pay_time);
        payTimeText = findViewById(R.id.tv_pay_time);
        businessNumLayout = findViewById(R.id.layout_business_num);
        businessIdText = findViewById(R.id.tv_business_id);
        dealTimeLayout = findViewById(R.id.layout_deal_time);
        dealLabelText = findViewById(R.id.tv_deal);
        dealTimeText = findViewById(R.id.tv_deal_time);
        cancelLayout = findViewById(R.id.layout_order_cancel);
        cancelText = findViewById(R.id.tv_order_cancel);
        refundLayout = findViewById(R.id.layout_tuikuan);
        refundWayText = findViewById(R.id.tv_tuikuan_way);
        refundTimeText = findViewById(R.id.tv_tuikuan_time);
        refundExplainText = findViewById(R.id.tv_tuikuan_show);

        countdownLayout = findViewById(R.id.layout_countdown);
        countdownView = findViewById(R.id.tv_countdown);

        bottomLeftText = findViewById(R.id.tv_bottom_left);
        bottomMidText = findViewById(R.id.tv_bottom_mid);
        bottomRightText = findViewById(R.id.tv_bottom_right);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        bottomLeftText.setOnClickListener(clickListener);
        bottomMidText.setOnClickListener(clickListener);
        bottomRightText.setOnClickListener(clickListener);
    }

    /**
     * Created with the instance, so it exists before onCreate calls bindClickListeners. Bottom
     * buttons are told apart by their text, not their id, because bindOrder relabels them per
     * status; the middle button, for example, can read "取消订单", "联系商家", "查看物流" or "删除订单".
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.iv_back:
                    onBackPressed();
                    break;

                case R.id.tv_bottom_left:
                case R.id.tv_bottom_mid:
                case R.id.tv_bottom_right:
                    // The cast holds because only these three TextViews reach this case. The
                    // trimmed text must exactly match a case label in handleBottomAction.
                    TextView textView = (TextView) v;
                    String text = textView.getText().toString().trim();
                    handleBottomAction(text);
                    break;
            }
        }
    };

    /**
     * Fetches the detail for orderId. Code 0 with a non-null payload hides the overlay, stores the
     * detail and rebinds. A null payload, a non-zero code, a failed call or a network error each
     * show the error state, and the non-zero code and failed call also toast a message.
     */
    private void loadOrder() {
        OrderApi.getOrderDetails(orderId, new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                // Closes any loading dialog opened by onActivityResult. This runs before the
                // finishing check, so the dialog is closed even when the rest of the result is
                // ignored.
                AppHelper.dismissDialog();

                // A result that arrives after the activity started finishing is dropped, so no
                // views are touched.
                if (isFinishing()) {
                    return;
                }

                if (isSuccess) {
                    // data is cast to JsonInfo when isSuccess is true and to a String message when
                    // it is false; ApiCallback must keep to that contract.
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        OrderDetail orderDetail = (OrderDetail) jsonInfo.getData();
                        if (orderDetail != null) {
                            statusHelper.dismiss();
                            order = orderDetail;
                            bindOrder();
                        }
                        else {
                            statusHelper.showError();
                        }
                    }
                    else {
                        statusHelper.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                }
                else {
                    statusHelper.showError();
                    ToastUtil.showToast((String) data);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error shows only the error state, with no toast.
                statusHelper.showError();
            }
        });
    }

    /**
     * Rewrites every section from order and sets each optional row and each bottom button to
     * visible or gone explicitly, so a rebind after a status change leaves no stale rows.
     */
    private void bindOrder() {
        // 配送方式
        sendWayText.setText(order.deliveryType == 2 ? "外送地址" : "门店自提");
        // Receiver name, phone and address are shown as sent. The heading above is the
        // delivery-address label for deliveryType 2 and the store pickup label for any other
        // value.
        receiverNameText.setText(order.receiverUserName);
        receiverPhoneText.setText(order.recerverPhone);
        addressText.setText(order.receiverAddress);

        // 商品
        goodList.clear();
        // A null product list leaves goodList empty; notifyDataSetChanged then redraws all rows.
        if (order.productInfoList != null) {
            goodList.addAll(order.productInfoList);
        }
        goodsAdapter.notifyDataSetChanged();

        // 商品总价
        goodsCostText.setText("￥" + NumberFormatUtils.formatPrice(order.productTotalFee));
        // 配送费用
        if ((order.orderType == 1 || order.orderType == 7 || order.orderType == 8 || order.orderType == 9) && order.deliveryType == 2) {
            // The delivery fee row shows only for orderType 1, 7, 8 or 9 with deliveryType 2. For
            // example, orderType 3 with deliveryType 2 hides it.
            deliveryCostLayout.setVisibility(View.VISIBLE);
            deliveryCostText.setText("￥" + NumberFormatUtils.formatPrice(order.distributionFee));
        }
        else {
            deliveryCostLayout.setVisibility(View.GONE);
        }
        // 折扣
        if (order.productDiscountFee != 0) {
            // The discount, points and coupon rows each appear only for a non-zero amount; zero
            // hides the row.
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText("-￥" + NumberFormatUtils.formatPrice(order.productDiscountFee));
        }
        else {
            discountLayout.setVisibility(View.GONE);
        }
        // 积分
        if (order.integralNumPay != 0) {
            integralLayout.setVisibility(View.VISIBLE);
            // orderType 3 labels the deduction in 积分 with its own icon, and every other type uses
            // 乐享值. For example, integralNumPay 200 on type 3 shows "-200积分".
            if (order.orderType == 3) {
                integralText.setText("积分换购");
                integralText.setDrawableLeft(R.drawable.jifen_submit_dikou);
                integralPriceText.setText("-" + order.integralNumPay + "积分");
            }
            else {
                integralText.setText("乐享值换购");
                integralText.setDrawableLeft(R.drawable.point_submit_dikou);
                integralPriceText.setText("-" + order.integralNumPay + "乐享值");
            }
        }
        else {
            integralLayout.setVisibility(View.GONE);
        }
        // 优惠券
        if (order.faceValue != 0) {
            // The coupon text joins couponName with the formatted limitValue threshold, and the
            // amount is faceValue shown as a negative price.
            couponLayout.setVisibility(View.VISIBLE);
            couponText.setText(order.couponName + "(满" + NumberFormatUtils.formatPrice(order.limitValue) + "元可用)");
            couponPriceText.setText("-￥" + NumberFormatUtils.formatPrice(order.faceValue));
        }
        else {
            couponLayout.setVisibility(View.GONE);
        }
        // 订单金额
        totalCostText.setText("￥" + NumberFormatUtils.formatPrice(order.totalFee));
        // 订单编号
        orderIdText.setText(order.orderNo);
        // 创建时间
        createTimeText.setText(DateUtils.formatMillis(order.createTime, "yyyy-MM-dd HH:mm"));
        // 支付时间
        if (order.payTime != 0) {
            // A payTime of 0 is treated as no payment and hides the row; tgSuccessTime,
            // receivedGoodsTime and refundTime below follow the same zero rule.
            payTimeLayout.setVisibility(View.VISIBLE);
            payTimeText.setText(DateUtils.formatMillis(order.payTime, "yyyy-MM-dd HH:mm"));
        }
        else {
            payTimeLayout.setVisibility(View.GONE);
        }
        // 商户流水号
        if (TextUtils.isEmpty(order.payTransNo)) {
            // The transaction number row is hidden when payTransNo is null or empty.
            businessNumLayout.setVisibility(View.GONE);
        }
        else {
            businessNumLayout.setVisibility(View.VISIBLE);
            businessIdText.setText(order.payTransNo);
        }
        // 成团时间 or 成交时间
        if (order.orderType == 5) {
            // orderType 5 shows tgSuccessTime under "成团时间", and other types show receivedGoodsTime
            // under "成交时间". The label is rewritten on each bind because both share one row.
            if (order.tgSuccessTime == 0) {
                dealTimeLayout.setVisibility(View.GONE);
            }
            else {
                dealLabelText.setText("成团时间");
                dealTimeLayout.setVisibility(View.VISIBLE);
                dealTimeText.setText(DateUtils.formatMillis(order.tgSuccessTime, "yyyy-MM-dd HH:mm"));
            }
        }
        else {
            if (order.receivedGoodsTime == 0) {
                dealTimeLayout.setVisibility(View.GONE);
            }
            else {
                dealLabelText.setText("成交时间");
                dealTimeLayout.setVisibility(View.VISIBLE);
                dealTimeText.setText(DateUtils.formatMillis(order.receivedGoodsTime, "yyyy-MM-dd HH:mm"));
            }
        }
        // 退款信息
        if (order.refundTime != 0) {
            // The refund row depends only on refundTime; refundType and refundExplain are shown as
            // sent, even if empty.
            refundLayout.setVisibility(View.VISIBLE);
            refundWayText.setText(order.refundType);
            refundTimeText.setText(DateUtils.formatMillis(order.refundTime, "yyyy-MM-dd HH:mm"));
            refundExplainText.setText(order.refundExplain);
        }
        else {
            refundLayout.setVisibility(View.GONE);
        }
        // 关闭类型
        if (TextUtils.isEmpty(order.cancelType)) {
            // The close reason row shows only when cancelType has text.
            cancelLayout.setVisibility(View.GONE);
        }
        else {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelText.setText(order.cancelType);
        }

        // 自提提示的显示
        zitiAdviceText.setVisibility(View.GONE);
        // 倒计时的显示
        countdownLayout.setVisibility(View.GONE);
        // Any running countdown is stopped before the status switch, so a rebind does not leave an
        // old timer running; status 1 below starts a new one.
        countdownView.stop();
        // 底部按钮的显示
        switch (order.orderConductStatus) {
            // Status 1 shows all three buttons (contact, cancel, pay) and the countdown row.
            case 1: // 待支付
                bottomLeftText.setVisibility(View.VISIBLE);
                bottomMidText.setVisibility(View.VISIBLE);
                bottomRightText.setVisibility(View.VISIBLE);

                bottomLeftText.setText("联系商家");
                bottomMidText.setText("取消订单");
                bottomRightText.setText("立即支付");

                // 显示支付倒计时
                countdownLayout.setVisibility(View.VISIBLE);
                // The message uses only the min and second values passed to each tick.
                countdownView.setCallback(new CountDownTimerView.OnTickListener() {
                    @Override
                    public void onTick(int day, int hour, int min, int second) {
                        countdownView.setText("订单将在" + min + "分" + second + "秒后自动关闭，请尽快完成支付");
                    }
                });
                // Remaining seconds are endTime minus systemTime, both from the server, divided by
                // 1000 with integer truncation; a gap of 900000 gives 900. The device clock plays
                // no part in this.
                int leaveTime = (int) ((order.endTime - order.systemTime) / 1000);
                countdownView.setLeaveTime(leaveTime);
                countdownView.start();
                break;

            // Statuses 2 and 3 keep only the right button, as contact.
            case 2:
            case 3:
                bottomLeftText.setVisibility(View.GONE);
                bottomMidText.setVisibility(View.GONE);
                bottomRightText.setVisibility(View.VISIBLE);
                bottomRightText.setText("联系商家");
                break;

            // The logistics button appears only when expressNo has text; contact and
            // confirm-receipt always show.
            case 4: // 待收货
                // 物流查看
                if (!TextUtils.isEmpty(order.expressNo)) {
                    bottomLeftText.setVisibility(View.VISIBLE);
                    bottomLeftText.setText("查看物流");
                }
                else {
                    bottomLeftText.setVisibility(View.GONE);
                }
                bottomMidText.setVisibility(View.VISIBLE);
                bottomRightText.setVisibility(View.VISIBLE);
                bottomMidText.setText("联系商家");
                bottomRightText.setText("确认收货");
                break;

            // The pickup status also shows the pickup advice that was hidden above.
            case 5: // 待自提
                bottomLeftText.setVisibility(View.GONE);
                bottomMidText.setVisibility(View.GONE);
                bottomRightText.setVisibility(View.VISIBLE);
                bottomRightText.setText("联系商家");

                // 显示自提提示
                zitiAdviceText.setVisibility(View.VISIBLE);

                break;

            // Status 6 puts logistics in the middle slot, with buy-again on the left and evaluate
            // on the right.
            case 6: // 待评价
                // 物流查看
                if (!TextUtils.isEmpty(order.expressNo)) {
                    bottomMidText.setVisibility(View.VISIBLE);
                    bottomMidText.setText("查看物流");
                }
                else {
                    bottomMidText.setVisibility(View.GONE);
                }

                bottomLeftText.setVisibility(View.VISIBLE);
                bottomRightText.setVisibility(View.VISIBLE);
                bottomLeftText.setText("再次购买");
                bottomRightText.setText("立即评价");
                break;

            // Status 7 shows logistics in the middle when expressNo has text, and buy-again on the
            // right.
            case 7:
                // 物流查看
                if (!TextUtils.isEmpty(order.expressNo)) {
                    bottomMidText.setVisibility(View.VISIBLE);
                    bottomMidText.setText("查看物流");
                }
                else {
                    bottomMidText.setVisibility(View.GONE);
                }

                bottomLeftText.setVisibility(View.GONE);
                bottomRightText.setVisibility(View.VISIBLE);
                bottomRightText.setText("再次购买");
                break;

            // Statuses 8 and 9 offer only delete, in the middle slot.
            case 8:
            case 9:
                bottomLeftText.setVisibility(View.GONE);
                bottomRightText.setVisibility(View.GONE);
                bottomMidText.setVisibility(View.VISIBLE);
                bottomMidText.setText("删除订单");
                break;

            // Any other status hides all three buttons.
            default:
                bottomLeftText.setVisibility(View.GONE);
                bottomRightText.setVisibility(View.GONE);
                bottomMidText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps a button label to its action; text that matches no case does nothing. Each case reads
     * order, which is set only after a successful load.
     */
    private void handleBottomAction(String actionName) {
        switch (actionName) {
            case "删除订单":
                deleteOrder();
                break;

            case "取消订单":
                cancelOrder();
                break;

            case "联系商家":
                // merPhone is passed to the dialer helper as sent by the server.
                CommonUtils.dialPhone(this, order.merPhone);
                break;

            case "立即支付": {
                // The pay screen gets the order id under "id" and totalFee under "entity".
                Bundle bundle = new Bundle();
                bundle.putString("id", orderId);
                bundle.putDouble("entity", order.totalFee);
                navigateWithBundle(ShopPayActivity.class, bundle);
                break;
            }
            case "查看物流": {
                // The logistics screen gets expressNo under "id_one" and expressType under
                // "id_two".
                Bundle bundle = new Bundle();
                bundle.putString("id_one", order.expressNo);
                bundle.putInt("id_two", order.expressType);
                navigateWithBundle(OrderExpressActivity.class, bundle);
                break;
            }
            case "确认收货":
                confirmReceipt();
                break;

            case "再次购买":
                // orderType 3 opens JifenListActivity. orderType 8 opens PointGoodDetailActivity
                // for the first product, or does nothing when there are no products. Every other
                // type opens ShopHomeActivity.
                if (order.orderType == 3) {
                    navigateTo(JifenListActivity.class);
                    return;
                }
                if (order.orderType == 8) {
                    if (order.productInfoList != null && order.productInfoList.size() > 0) {
                        // The product id is sent as a string, built by concatenating productId
                        // onto "".
                        String pointProductId = "" + order.productInfoList.get(0).productId;
                        Bundle bundle = new Bundle();
                        bundle.putString("id", pointProductId);
                        navigateWithBundle(PointGoodDetailActivity.class, bundle);
                    }
                    return;
                }
                navigateTo(ShopHomeActivity.class);
                break;

            case "立即评价":
                Bundle bundle = new Bundle();
                bundle.putString("id", orderId);
                // Request code 0. onActivityResult ignores the code and reloads on any RESULT_OK
                // from the evaluate screen.
                navigateForResult(OrderToEvaluateActivity.class, bundle, 0);
                break;
        }
    }

    /**
     * Asks for confirmation through showAutoDismissDialog, whose callback sends the cancel
     * request. On code 0 it toasts, returns RESULT_OK and closes the screen instead of reloading.
     * Other results toast the server message or the error string and keep the screen open.
     */
    private void cancelOrder() {
        DialogUtils.showAutoDismissDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_order_cancel, R.string.dialog_cancel, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                AppHelper.showDialog(OrderDetailActivity.this, R.string.dialog_submiting, false);

                OrderApi.cancelOrder(orderId, new ApiCallback() {
                    @Override
                    public void onResult(boolean isSuccess, int code, Object data) {
                        // The progress dialog is dismissed first, before the finishing check, so
                        // it is closed even when the result is dropped.
                        AppHelper.dismissDialog();

                        if (isFinishing()) {
                            return;
                        }

                        if (isSuccess) {
                            JsonInfo jsonInfo = (JsonInfo) data;
                            if (code == 0) {
                                ToastUtil.showToast("订单已取消");
                                setResult(RESULT_OK);
                                finish();
                            }
                            else {
                                ToastUtil.showToast(jsonInfo.getMsg());
                            }
                        }
                        else {
                            ToastUtil.showToast((String) data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same confirm-then-request flow as cancelOrder, but against deleteOrder; success also returns
     * RESULT_OK and finishes.
     */
    private void deleteOrder() {
        DialogUtils.showAutoDismissDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_order_delete, R.string.dialog_cancel, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                AppHelper.showLoadingDialog(OrderDetailActivity.this, R.string.dialog_submiting);

                OrderApi.deleteOrder(orderId, new ApiCallback() {
                    @Override
                    public void onResult(boolean isSuccess, int code, Object data) {
                        AppHelper.dismissDialog();

                        if (isFinishing()) {
                            return;
                        }

                        if (isSuccess) {
                            JsonInfo jsonInfo = (JsonInfo) data;
                            if (code == 0) {
                                ToastUtil.showToast("订单已删除");
                                setResult(RESULT_OK);
                                finish();
                            }
                            else {
                                ToastUtil.showToast(jsonInfo.getMsg());
                            }
                        }
                        else {
                            ToastUtil.showToast((String) data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike cancel and delete, success keeps the screen open. It marks orderChanged and reloads,
     * so bindOrder shows the new status and buttons.
     */
    private void confirmReceipt() {
        DialogUtils.showAutoDismissDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_shouhou_confirm, R.string.dialog_cancel, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                AppHelper.showLoadingDialog(OrderDetailActivity.this, R.string.dialog_submiting);

                OrderApi.confirmReceipt(orderId, new ApiCallback() {
                    @Override
                    public void onResult(boolean isSuccess, int code, Object data) {
                        AppHelper.dismissDialog();

                        if (isFinishing()) {
                            return;
                        }

                        if (isSuccess) {
                            JsonInfo jsonInfo = (JsonInfo) data;
                            if (code == 0) {
                                ToastUtil.showToast("确认收货成功");
                                // The flag is set before the reload, so back navigation reports
                                // the change even if the reload then fails.
                                orderChanged = true;
                                loadOrder();
                            }
                            else {
                                ToastUtil.showToast(jsonInfo.getMsg());
                            }
                        }
                        else {
                            ToastUtil.showToast((String) data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Any RESULT_OK, whatever the request code, marks the order as changed and fetches it again
     * under a loading dialog. loadOrder closes that dialog when its result arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            orderChanged = true;
            AppHelper.showLoadingDialog(this, R.string.dialog_loading);
            loadOrder();
        }
    }

    /**
     * Finishes directly instead of calling super. RESULT_OK is set only when orderChanged is true;
     * otherwise the caller gets the default canceled result.
     */
    @Override
    public void onBackPressed() {
        if (orderChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
