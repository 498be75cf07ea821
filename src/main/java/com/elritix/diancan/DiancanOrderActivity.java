/*
 * Shows one dine-in order by the id from the launching intent. It renders the status, the item
 * list, the totals and the table details, and lets the user pick a coupon and submit the order for
 * payment. onCreate reads the id, builds the views and sets needsRefresh, so the first onResume
 * calls loadOrderDetail. On success, showOrderDetail resets the coupon state and fills storeId,
 * desktopNo, totalAmount and vipAmount, which the add button, the coupon list and submitOrder read
 * later. A coupon picked in ShopCouponListActivity comes back through onActivityResult with
 * request code 1. That sets discountAmount and couponId before submitOrder runs and the pay page
 * is opened.
 */
package com.elritix.diancan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.DinnerApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.entity.MenuOrder;
import com.elritix.diancan.entity.MenuOrderDetail;
import com.elritix.diancan.entity.MenuOrderMsg;
import com.elritix.diancan.entity.MenuSubmit;
import com.elritix.shop.ShopCouponListActivity;
import com.elritix.shop.ShopPayActivity;
import com.elritix.shop.entity.JsonOrderBean;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

public class DiancanOrderActivity extends BaseActivity {

    private View backButton;
    private TextView titleView;
    private ImageView statusIcon;
    private TextView statusText;
    private TextView orderTimeView;
    private RecyclerView itemList;
    private TextViewPlus expandButton;
    private TextViewPlus couponButton;
    private TextView totalCountView;
    private TextView totalPriceView;
    private TextView vipPriceView;
    private TextView vipLabelView;
    private TextView storeNameView;
    private TextView tableNumView;
    private TextView peopleNumView;
    private TextView openTimeView;
    private TextView orderNumView;
    private TextView payLabelView;
    private TextView payNameView;
    private View bottomLayout;
    private Button addButton;
    private Button payButton;

    private String orderId;
    private String couponId;
    private String storeId;
    private String desktopNo;
    /**
     * Set from the detail's totalPrice in showOrderDetail; submitOrder sends it to the server and
     * onActivityResult subtracts the discount from it for display.
     */
    private double totalAmount; // 合计
    /**
     * Set only by a coupon result in onActivityResult and reset to 0 on every detail load, so a
     * reload drops a coupon chosen earlier.
     */
    private double discountAmount; // 优惠金额
    /**
     * Holds the detail's vipPrice; goToPayPage charges this minus discountAmount, not totalAmount.
     */
    private double vipAmount; // 会员金额
    /**
     * While false and the list has more than five items, the adapter reports only the first five;
     * showOrderDetail and the expand button set it.
     */
    private boolean expanded;
    /**
     * Set in onCreate so the first onResume loads the detail once; it is cleared there, so later
     * resumes do not reload.
     */
    private boolean needsRefresh;
    private LoadingView stateView;

    /**
     * Shared by the adapter and openCouponList; showOrderDetail refills it in place with
     * clear/addAll, so the adapter keeps the same list instance.
     */
    private ArrayList<MenuOrder> orderItems = new ArrayList<>();
    private BaseRecyclerAdapter<MenuOrder> orderAdapter;

    /**
     * Must run after initViews, because the view fields are null until then; all five views share
     * one listener that dispatches by view id.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        expandButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        couponButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.diancan_activity_order_layout);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("餐品详情");

        statusIcon = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);
        orderTimeView = findViewById(R.id.tv_order_time);

        itemList = findViewById(R.id.list_rv);
        orderAdapter = new BaseRecyclerAdapter<MenuOrder>(this, R.layout.diancan_item_order_layout, orderItems) {

            @Override
            public int getItemCount() {
                // With 8 items and expanded false this returns 5; once expanded it returns 8; with
                // 3 items it returns 3 in either state.
                return orderItems.size() > 5 && !expanded ? 5 : orderItems.size();
            }

            @Override
            protected void convert(ViewHolder holder, MenuOrder order, int position) {
                if (order != null) {
                    holder.setText(R.id.tv_good_name, order.productName);
                    holder.setText(R.id.tv_good_num, "x" + order.productNum);
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(order.productPrice));
                    View userLayout = holder.getView(R.id.layout_user);

                    // A user header shows only on the first row of a run of consecutive items with
                    // the same userId. For items from users A, A, B, headers show at positions 0
                    // and 2.
                    boolean showUser = true;
                    if (position != 0) {
                        MenuOrder previous = orderItems.get(position - 1);
                        if (order.userId.equals(previous.userId)) {
                            userLayout.setVisibility(View.GONE);
                            showUser = false;
                        }
                    }

                    // VISIBLE is set explicitly because a recycled row may still carry GONE from
                    // an earlier binding.
                    if (showUser) {
                        userLayout.setVisibility(View.VISIBLE);
                        CircleImageView userImage = (CircleImageView) holder.getView(R.id.iv_user_img);
                        ImageLoader.loadImage(order.userPortrait, userImage);
                        holder.setText(R.id.tv_user_name, order.userName);
                    }
                }
            }
        };
        itemList.setAdapter(orderAdapter);

        expandButton = findViewById(R.id.tv_expand);
        expandButton.setText("展开");
        expandButton.setDrawableRight(R.drawable.diancan_list_expand);

        couponButton = findViewById(R.id.tv_coupon);
        totalCountView = findViewById(R.id.tv_total);
        totalPriceView = findViewById(R.id.tv_total_price);
        vipPriceView = findViewById(R.id.tv_huiyuan_price);
        vipLabelView = findViewById(R.id.tv_huiyuan_label);
        storeNameView = findViewById(R.id.tv_store_name);
        tableNumView = findViewById(R.id.tv_zhuotai_num);
        peopleNumView = findViewById(R.id.tv_people_num);
        openTimeView = findViewById(R.id.tv_open_time);
        orderNumView = findViewById(R.id.tv_order_num);
        payLabelView = findViewById(R.id.tv_pay_label);
        payNameView = findViewById(R.id.tv_pay_name);

        bottomLayout = findViewById(R.id.layout_bottom);
        addButton = findViewById(R.id.btn_add);
        payButton = findViewById(R.id.btn_pay);
    }

    private void openCouponList() {
        Bundle bundle = new Bundle();
        String id = couponId;
        // A missing coupon is sent to the coupon screen as the id "-1".
        if (id == null) {
            id = "-1";
        }
        bundle.putString("id", id);
        bundle.putInt("type", 3);

        // Each order item becomes one bean of product id, quantity and unit price; the list goes
        // as a JSON string under "entity".
        ArrayList<JsonOrderBean> entity = new ArrayList<>();
        for (int i = 0; i < orderItems.size(); i++) {
            MenuOrder item = orderItems.get(i);
            JsonOrderBean bean = new JsonOrderBean(item.productId, item.productNum, item.productPrice);
            entity.add(bean);
        }

        String json = new Gson().toJson(entity);
        bundle.putString("entity", json);
        // Request code 1 is the only code onActivityResult handles.
        navigateForResult(ShopCouponListActivity.class, bundle, 1);
    }

    /**
     * Shown when submitOrder gets code 1 back; the refresh button shows the loading dialog and
     * reloads the detail, which also clears any chosen coupon.
     */
    private void showUpdateDialog() {
        DialogUtils.showResTitledMessageNegativeDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_diancan_update,
                R.string.dialog_btn_refresh, new DialogUtils.NegativeCallback() {

                    @Override
                    public void onClick() {
                        AppHelper.showDialog(DiancanOrderActivity.this, R.string.dialog_loading, false);
                        loadOrderDetail();
                    }
                });
    }

    /**
     * The positive callback submits with no coupon; the negative callback opens the coupon list
     * instead.
     */
    private void showCouponDialog() {
        DialogUtils.showAutoDismissDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_diancan_coupon,
                R.string.dialog_btn_no_coupon, R.string.dialog_btn_use_coupon, new DialogUtils.PositiveCallback() {
                    @Override
                    public void onClick() {
                        // 直接支付
                        submitOrder();
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        openCouponList();
                    }
                });
    }

    private void goToPayPage() {
        Bundle bundle = new Bundle();
        bundle.putString("id", orderId);
        // For example, with vipAmount 88 and a coupon of 10, ShopPayActivity gets 78 under
        // "entity" together with the order id.
        double price = vipAmount - discountAmount;
        bundle.putDouble("entity", price);
        navigateWithBundle(ShopPayActivity.class, bundle);
    }

    /**
     * Fetches the order by orderId. Success with status 0 and a non-null detail dismisses the
     * loading view and renders it. Every other outcome switches the loading view to its error
     * state, whose retry calls this method again.
     */
    private void loadOrderDetail() {
        DinnerApi.getOrderDetails(orderId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                stateView.showError();
            }

            @Override
            public void onResult(boolean success, int status, Object o) {
                AppHelper.dismissDialog();

                // Once the activity is finishing, the callback stops here and leaves the views
                // alone.
                if (isFinishing()) {
                    return;
                }

                if (success) {
                    JsonInfo data = (JsonInfo) o;
                    if (status == 0) {
                        MenuOrderDetail entity = (MenuOrderDetail) data.getData();
                        if (entity != null) {
                            stateView.dismiss();
                            showOrderDetail(entity);
                        } else {
                            stateView.showError();
                        }
                    } else {
                        stateView.showError();
                        String message = data.getMsg();
                        ToastUtil.showToast(message);
                    }
                } else {
                    stateView.showError();
                    // On failure the result object is the message string, not a JsonInfo.
                    String message = (String) o;
                    ToastUtil.showToast(message);
                }
            }
        });
    }

    /**
     * Does nothing without an order id. It sends the id, the possibly null couponId and the
     * non-VIP totalAmount, and routes on the code the server returns.
     */
    private void submitOrder() {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        AppHelper.showDialog(this, R.string.dialog_submiting, false);

        DinnerApi.getOrderCoupon(orderId, couponId, totalAmount, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object o) {
                AppHelper.dismissDialog();

                if (isFinishing()) {
                    return;
                }

                if (success) {
                    JsonInfo data = (JsonInfo) o;
                    if (status == 0) {
                        MenuSubmit entity = (MenuSubmit) data.getData();
                        if (entity != null) {
                            // Code 1 leads to the refresh prompt; any other code opens the pay
                            // page. A null entity only leaves the loading dialog dismissed.
                            if (entity.code == 1) {
                                showUpdateDialog();
                            } else {
                                goToPayPage();
                            }
                        }
                    } else {
                        String message = data.getMsg();
                        ToastUtil.showToast(message);
                    }
                } else {
                    String message = (String) o;
                    ToastUtil.showToast(message);
                }
            }
        });
    }

    private void showOrderDetail(MenuOrderDetail entity) {
        // Clears the coupon state so the freshly rendered, undiscounted prices and this state
        // agree after a reload.
        discountAmount = 0;
        couponId = null;

        // isPay 1 is the paid state: the bottom bar is hidden and the coupon button is disabled,
        // showing the discount used or a hint. Any other value is the ordered state with the bar
        // visible.
        if (entity.isPay == 1) {
            bottomLayout.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.diancan_status_paid);
            statusText.setText("结账成功");
            String time = DateUtils.formatMillis(entity.orderTime, "yyyy-MM-dd HH:mm");
            orderTimeView.setText("支付时间：" + time);

            couponButton.setDrawableRight(0);
            couponButton.setEnabled(false);
            if (entity.discountFee == 0) {
                couponButton.setText("");
                couponButton.setHint("没有使用优惠券");
            } else {
                couponButton.setText("-￥" + NumberFormatUtils.formatPrice(entity.discountFee));
            }

        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.diancan_status_orderd);
            statusText.setText("已下单");
            String time = DateUtils.formatMillis(entity.orderTime, "yyyy-MM-dd HH:mm");
            orderTimeView.setText("下单时间：" + time);

            couponButton.setDrawableRight(R.drawable.ic_arrow_right);
            // A disabled coupon button also makes the pay button skip the coupon prompt and submit
            // directly.
            if (entity.couponNum == 0) {
                couponButton.setEnabled(false);
                couponButton.setText("");
                couponButton.setHint("无可用优惠券");
            } else {
                couponButton.setEnabled(true);
                couponButton.setText(entity.couponNum + "张可用");
            }
        }

        orderItems.clear();
        ArrayList<MenuOrder> items = entity.dinnerOrderProducts;
        if (items != null) {
            orderItems.addAll(items);
        }

        // More than five items start collapsed with the toggle shown. Five or fewer set expanded
        // to true and hide the toggle, so getItemCount returns the full size.
        if (orderItems.size() > 5) {
            expanded = false;
            expandButton.setText("展开");
            expandButton.setDrawableRight(R.drawable.diancan_list_expand);
            expandButton.setVisibility(View.VISIBLE);
        } else {
            expanded = true;
            expandButton.setVisibility(View.GONE);
        }

        orderAdapter.notifyDataSetChanged();

        // Counts portions, not rows: items with quantities 2, 1 and 3 show a total of 6.
        int sum = 0;
        for (int i = 0; i < orderItems.size(); i++) {
            MenuOrder item = orderItems.get(i);
            int num = item.productNum;
            sum = sum + num;
        }
        totalCountView.setText("共" + sum + "份，合计");

        totalPriceView.setText("￥" + NumberFormatUtils.formatPrice(entity.totalPrice));
        // The VIP row hides only when vipPrice exactly equals totalPrice, by double comparison.
        if (entity.vipPrice == entity.totalPrice) {
            vipLabelView.setVisibility(View.GONE);
            vipPriceView.setVisibility(View.GONE);
        } else {
            vipLabelView.setVisibility(View.VISIBLE);
            vipPriceView.setVisibility(View.VISIBLE);
            vipPriceView.setText("￥" + NumberFormatUtils.formatPrice(entity.vipPrice));
        }
        // These fields are read later by goToPayPage, submitOrder and the coupon result.
        vipAmount = entity.vipPrice;
        totalAmount = entity.totalPrice;

        MenuOrderMsg msg = entity.dinnerOrderDesktop;
        // Without desk info, storeId and desktopNo keep their earlier values, initially null, and
        // the add button then only shows a toast.
        if (msg != null) {
            storeId = msg.storeId;
            desktopNo = msg.desktopNo;

            storeNameView.setText(msg.storeName);
            tableNumView.setText(entity.dinnerOrderDesktop.desktopNo + "号");
            peopleNumView.setText(entity.dinnerOrderDesktop.desktopProples + "人");
            String time = DateUtils.formatMillis(entity.dinnerOrderDesktop.createTime, "yyyy-MM-dd HH:mm");
            openTimeView.setText(time);
            orderNumView.setText(entity.dinnerOrderDesktop.orderNo);

            // 支付人
            if (TextUtils.isEmpty(entity.dinnerOrderDesktop.payUserName)) {
                payLabelView.setVisibility(View.GONE);
                payNameView.setVisibility(View.GONE);
            } else {
                payLabelView.setVisibility(View.VISIBLE);
                payNameView.setVisibility(View.VISIBLE);
                payNameView.setText(entity.dinnerOrderDesktop.payUserName);
            }
        }
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.tv_expand) {
                // Flipping the flag and notifying the adapter makes getItemCount switch between
                // the first five rows and the full list.
                expanded = !expanded;
                if (expanded) {
                    expandButton.setText("收起");
                    expandButton.setDrawableRight(R.drawable.diancan_list_collapse);
                } else {
                    expandButton.setText("展开");
                    expandButton.setDrawableRight(R.drawable.diancan_list_expand);
                }
                orderAdapter.notifyDataSetChanged();
            } else if (id == R.id.btn_add) {
                // Needs both the store id and the desk number from the last loaded detail, passed
                // as "id" and "id_one".
                if (!TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(desktopNo)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", storeId);
                    bundle.putString("id_one", desktopNo);
                    navigateWithBundle(DiancanListActivity.class, bundle);
                } else {
                    ToastUtil.showToast("数据有误");
                }
            } else if (id == R.id.btn_pay) { // 点餐里面是 提交订单
                // The coupon prompt appears only when coupons are available (button enabled) and
                // none has been chosen yet; otherwise the order is submitted as is.
                if (couponButton.isEnabled() && TextUtils.isEmpty(couponId)) {
                    showCouponDialog();
                } else {
                    submitOrder();
                }
            } else if (id == R.id.tv_coupon) {
                openCouponList();
            }
        }
    };

    /**
     * Handles only an OK result with data for request 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data != null) {
            if (requestCode == 1) {
                double amount = data.getDoubleExtra("entity", 0);
                String id = data.getStringExtra("id");
                // The coupon applies only with a non-empty id and a non-zero amount. For example,
                // total 100, VIP 90 and discount 15 display as 85 and 75.
                if (!TextUtils.isEmpty(id) && amount != 0) {
                    discountAmount = amount;
                    couponId = id;

                    couponButton.setText("-￥" + NumberFormatUtils.formatPrice(discountAmount));

                    totalPriceView.setText("￥" + NumberFormatUtils.formatPrice(totalAmount - discountAmount));
                    vipPriceView.setText("￥" + NumberFormatUtils.formatPrice(vipAmount - discountAmount));
                }
            }
        }
    }

    /**
     * Reads the order id and builds the views, but does not load the detail: the loading view is
     * shown here, and the fetch waits for onResume through needsRefresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                orderId = bundle.getString("id");
            }
        }

        initViews();
        bindClickListeners();
        stateView = new LoadingView(DiancanOrderActivity.this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadOrderDetail();
            }
        });
        stateView.show();
        needsRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            loadOrderDetail();
        }
    }
}
