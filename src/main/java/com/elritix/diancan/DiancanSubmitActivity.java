/*
 * Shows the order-confirmation page for the cart string passed in the "entity" extra, then submits
 * that cart. onCreate reads the extras, builds the views and shows a LoadingView. The first
 * onResume fetches the confirmation data, fills the item list, count and prices, and keeps the
 * member price in vipTotal for submission. If the submit reply lists invalid products, they are
 * removed from the cart saved in preferences under "diancan_cart", a local broadcast is sent and a
 * dialog closes the page. A reply with an order number instead clears the saved cart and opens the
 * main page with that number.
 */
package com.elritix.diancan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.DinnerApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.entity.MenuBean;
import com.elritix.diancan.entity.MenuComfirm;
import com.elritix.diancan.entity.MenuOrder;
import com.elritix.diancan.entity.MenuShixiao;
import com.elritix.diancan.entity.MenuSubmit;
import com.elritix.main.UserMainActivity;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.util.ImageLoader;
import com.elritix.widget.CircleImageView;
import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 点餐下单页
 */

public class DiancanSubmitActivity extends BaseActivity {

    private String restaurantId;
    private String tableId;//桌台id
    /**
     * The cart as a string from the "entity" extra, sent unchanged to both the confirmation and
     * the submit request.
     */
    private String cartEntity;
    /**
     * Defaults to 0 when the extra is missing; sent with the submit request.
     */
    private int peopleNum;

    private View backButton;

    private TextView tableNumView;

    private CircleImageView avatarView;
    private TextView userNameView;

    private RecyclerView itemList;

    private TextView totalCountView;
    private TextView totalPriceView;
    private TextView vipPriceView;
    private TextView vipLabelView;
    private Button submitButton;
    /**
     * Member price from the last successful confirmation reply, sent as the price on submit; 0
     * until that reply arrives.
     */
    private double vipTotal;

    private ArrayList<MenuOrder> orderItems = new ArrayList<>();
    private BaseRecyclerAdapter<MenuOrder> orderAdapter;
    /**
     * Set at the end of onCreate and cleared in the first onResume, so the confirmation data loads
     * once and not on every return to the page.
     */
    private boolean needsRefresh;//是否需要进入页面时加载数据

    private LoadingView pageState;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                restaurantId = bundle.getString("id");
                tableId = bundle.getString("id_one");
                cartEntity = bundle.getString("entity");
                peopleNum = bundle.getInt("peopleNum", 0);
            }
        }

        initViews();

        bindListeners();

        // Retry from the error state repeats the confirmation request.
        pageState = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadConfirmData();
            }
        });
        pageState.show();

        needsRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageState != null) {
            pageState.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsRefresh) {
            needsRefresh = false;
            loadConfirmData();
        }
    }

    /**
     * 加载订单确认页数据
     */
    private void loadConfirmData() {
        DinnerApi.getOrderConfirmPage(restaurantId, cartEntity, new ApiCallback() {
            @Override
            public void onResult(boolean flag, int code, Object object) {
                // Any AppHelper dialog is closed before the finishing check, so it never stays
                // open after the page is gone.
                AppHelper.dismissDialog();
                if (isFinishing()) return;

                if (flag) {
                    JsonInfo jsonInfo = (JsonInfo) object;
                    if (code == 0) {
                        MenuComfirm comfirm = (MenuComfirm) jsonInfo.getData();
                        if (comfirm != null) {
                            // The loading overlay is removed only when data arrived; a null
                            // payload, error code or failed request switches it to the error state
                            // instead, where retry is offered.
                            pageState.dismiss();
                            tableNumView.setText("桌台:" + tableId + "号");

                            ImageLoader.loadImage(comfirm.userPortrait, avatarView);
                            userNameView.setText(comfirm.userName);

                            orderItems.clear();
                            if (comfirm.dinnerOrderProducts != null) {
                                orderItems.addAll(comfirm.dinnerOrderProducts);
                            }
                            orderAdapter.notifyDataSetChanged();

                            // Total count is the sum of productNum: 2 of one dish and 3 of another
                            // shows "共5份，合计".
                            int count = 0;
                            for (int i=0;i<orderItems.size();i++) {
                                MenuOrder order = orderItems.get(i);
                                count += order.productNum;
                            }
                            totalCountView.setText("共" + count + "份，合计");
                            totalPriceView.setText("￥" + NumberFormatUtils.formatPrice(comfirm.totalPrice));

                            // The member label and price are hidden only when vipPrice exactly
                            // equals totalPrice.
                            if (comfirm.vipPrice == comfirm.totalPrice) {
                                vipLabelView.setVisibility(View.GONE);
                                vipPriceView.setVisibility(View.GONE);
                            } else {
                                vipLabelView.setVisibility(View.VISIBLE);
                                vipPriceView.setVisibility(View.VISIBLE);
                                vipPriceView.setText("￥" + NumberFormatUtils.formatPrice(comfirm.vipPrice));
                            }

                            vipTotal = comfirm.vipPrice;

                        } else {
                            pageState.showError();
                        }

                    } else {
                        pageState.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }

                } else {
                    pageState.showError();
                    ToastUtil.showToast((String) object);
                }


            }


        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            int id = v.getId();

            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.btn_submit) {
                submitOrder();
            }
        }
    };

    private void initViews() {
        setContentView(R.layout.diancan_activity_submit_layout);
        backButton = findViewById(R.id.iv_back);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("下单");

        tableNumView = (TextView) findViewById(R.id.tv_zhuotai_num);

        avatarView = (CircleImageView) findViewById(R.id.iv_user_img);
        userNameView = (TextView) findViewById(R.id.tv_user_name);

        itemList = (RecyclerView) findViewById(R.id.list_rv);
        orderAdapter = new BaseRecyclerAdapter<MenuOrder>(this, R.layout.diancan_item_submit_layout, orderItems) {
            @Override
            protected void convert(ViewHolder holder, MenuOrder bean, int position) {
                if (bean != null) {
                    holder.setText(R.id.tv_good_name, bean.productName);
                    holder.setText(R.id.tv_good_num, "x" + bean.productNum);
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(bean.productPrice));
                }
            }
        };
        itemList.setAdapter(orderAdapter);

        totalCountView = (TextView) findViewById(R.id.tv_total);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        vipLabelView = (TextView) findViewById(R.id.tv_huiyuan_label);
        vipPriceView = (TextView) findViewById(R.id.tv_huiyuan_price);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    /**
     * 商品失效dialog
     */
    private void showShixiaoDialog() {
        DialogUtils.showResTitledMessageNegativeDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_diancan_shixiao,
                R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    /**
     * 用户点击下单
     */
    private void submitOrder() {
        // Progress dialog is shown before the request; the callback dismisses it first thing.
        AppHelper.showDialog(DiancanSubmitActivity.this, R.string.dialog_submiting, false);
        // Sends the member total kept from the confirmation reply, along with table, diner count
        // and the unchanged cart string.
        DinnerApi.submitOrder(restaurantId, tableId, peopleNum, cartEntity, vipTotal, new ApiCallback() {
            @Override
            public void onResult(boolean flag, int code, Object object) {
                AppHelper.dismissDialog();
                if (isFinishing()) return;

                if (flag) {
                    JsonInfo jsonInfo = (JsonInfo) object;
                    if (code == 0) {
                        MenuSubmit menuSubmit = (MenuSubmit) jsonInfo.getData();
                        if (menuSubmit != null) {
                            ArrayList<MenuShixiao> shixiaoList = menuSubmit.dinnerInvalidProducts;//失效商品列表
                            // A non-empty invalid-product list means the cart is reconciled
                            // instead of leaving for the order page.
                            if (shixiaoList != null && shixiaoList.size() > 0) {
                                String old = PrefsHelper.getInstance().getString("diancan_cart");
                                if (!TextUtils.isEmpty(old)) {
                                    try {
                                        Gson gson = new Gson();
                                        CartCache cache = gson.fromJson(old, CartCache.class);
                                        if (cache != null) {
                                            // Gson can leave these maps null when the stored JSON
                                            // lacks them, so they are created empty before use.
                                            if (cache.categoryCounts == null) {
                                                cache.categoryCounts = new HashMap<>();
                                            }
                                            if (cache.productMap == null) {
                                                cache.productMap = new HashMap<>();
                                            }

                                            ArrayList<MenuShixiao> products = menuSubmit.dinnerInvalidProducts;
                                            for (int i=0; i<products.size();i++) {
                                                MenuShixiao product = products.get(i);

                                                // The category count is lowered by the removed
                                                // product's quantity only when both entries exist: a
                                                // category count of 5 and an invalid product held ×2
                                                // becomes 3. The product itself is removed from the
                                                // map regardless.
                                                Integer count = cache.categoryCounts.get(product.productCategoryId);
                                                if (count != null) {
                                                    MenuBean bean = cache.productMap.get(product.productId);
                                                    if (bean != null) {
                                                        cache.categoryCounts.put(product.productCategoryId, count - bean.productNum);

                                                    }
                                                }
                                                cache.productMap.remove(product.productId);

                                            }

                                            //保存移除失效商品后的购物车
                                            String cartString = gson.toJson(cache);
                                            PrefsHelper.getInstance().putString("diancan_cart", cartString);

                                            //购物车数据改变通知其它页面
                                            Intent changeIntent = new Intent("com.elritix.cart");
                                            // Other pages are told the cart changed through the
                                            // local "com.elritix.cart" action with type 4.
                                            changeIntent.putExtra("type", 4);
                                            LocalBroadcastManager.getInstance(DiancanSubmitActivity.this).sendBroadcast(changeIntent);

                                            // Shown only after the cleaned cart is saved and
                                            // broadcast; its button closes this page.
                                            showShixiaoDialog();
                                        }
                                    } catch (Exception e){

                                    }
                                }
                            } else {
                                //清除缓存
                                if (!TextUtils.isEmpty(menuSubmit.orderNo)) {
                                    // Saving an empty string clears the cart, so a later read
                                    // finds it empty and skips parsing. An empty orderNo leaves
                                    // the cart and page unchanged.
                                    PrefsHelper.getInstance().putString("diancan_cart", "");

                                    Bundle bundle = new Bundle();
                                    // The main page receives type 4 and the new order number under
                                    // "id"; this page then finishes.
                                    bundle.putInt("type", 4);
                                    bundle.putString("id", menuSubmit.orderNo);
                                    navigateWithBundle(UserMainActivity.class, bundle);
                                    finish();
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) object);
                }

            }
        });
    }


}
