/*
 * Shows the shipment tracking history for one waybill. onCreate reads the waybill number and
 * carrier id from the launching intent, builds the list screen and sets pendingLoad, so the first
 * onResume calls loadExpressInfo. Pull-to-refresh calls the same method again. Its callback fills
 * the header and refills the shared expressList, which the adapter draws with the first row
 * highlighted in red.
 */
package com.elritix.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.OrderApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.order.entity.OrderExpressBean;
import com.elritix.order.entity.OrderExpressData;
import com.elritix.util.DateUtils;
import com.elritix.util.ToastUtil;

import java.util.ArrayList;

/**
 * 类描述：查看物流界面
 */
public class OrderExpressActivity extends BaseActivity {
    private View backButton;
    private TextView expressNumView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView listView;
    private BaseRecyclerAdapter<OrderExpressBean> expressAdapter;

    /**
     * The same instance is handed to the adapter, so each load clears and refills it and then
     * notifies the adapter instead of assigning a new list.
     */
    private ArrayList<OrderExpressBean> expressList = new ArrayList<>();

    //物流单号
    private String expressNo;
    /**
     * Stays 0 when the launching intent has no extras.
     */
    private int companyId;

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            // Acts only on the back view, so reusing this listener on another view has no effect.
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadExpressInfo();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.order_activity_express_layout);
        backButton = findViewById(R.id.iv_back);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText("查看物流");
        expressNumView = findViewById(R.id.tv_express_num);
        refreshLayout = findViewById(R.id.swipe_layout);
        // The spinner shows at once, even though the first request is only sent from onResume.
        refreshLayout.setRefreshing(true);
        listView = findViewById(R.id.rv_list);

        expressAdapter = new BaseRecyclerAdapter<OrderExpressBean>(this, R.layout.order_item_express_layout, expressList) {

            @Override
            protected void convert(ViewHolder holder, OrderExpressBean orderExpressBean, int position) {
                if (orderExpressBean != null) {
                    ImageView circleView = (ImageView) holder.getView(R.id.iv_circle);
                    TextView timeView = (TextView) holder.getView(R.id.tv_time);
                    TextView locationView = (TextView) holder.getView(R.id.tv_location);
                    // Holders are recycled, so both branches set the icon and both colours.
                    // Without the else branch, a reused row could stay red after scrolling.
                    if (position == 0) {
                        circleView.setImageResource(R.drawable.red_shape_ff4c4c_circle);
                        timeView.setTextColor(ContextCompat.getColor(OrderExpressActivity.this, R.color.red_ff4c4c));
                        locationView.setTextColor(ContextCompat.getColor(OrderExpressActivity.this, R.color.red_ff4c4c));
                    } else {
                        circleView.setImageResource(R.drawable.gray_shape_999999_circle);
                        timeView.setTextColor(ContextCompat.getColor(OrderExpressActivity.this, R.color.gray_666666));
                        locationView.setTextColor(ContextCompat.getColor(OrderExpressActivity.this, R.color.gray_666666));
                    }
                    // The time field is treated as epoch milliseconds and shown to the second.
                    timeView.setText(DateUtils.formatMillis(orderExpressBean.time, "yyyy-MM-dd HH:mm:ss"));
                    locationView.setText(orderExpressBean.processInfo);
                }
            }
        };
        listView.setAdapter(expressAdapter);
    }

    public void loadExpressInfo() {
        OrderApi.getExpressInfo(expressNo, companyId, new ApiCallback() {

            @Override
            public void onNetworkError() {
                // A network error only stops the spinner, so rows from an earlier load stay on
                // screen.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResult(boolean success, int code, Object result) {
                // Drops the result when the activity is finishing, so no view is touched after the
                // screen closes.
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    // Code 0 means the request succeeded. Any other code shows the server's
                    // message and keeps the current rows.
                    if (code == 0) {
                        OrderExpressData data = (OrderExpressData) jsonInfo.getData();
                        // Null data leaves both the header and the list unchanged.
                        if (data != null) {
                            // Joins the carrier name and waybill number with two spaces, for
                            // example company "SF" and number "123" give "SF  123".
                            expressNumView.setText(data.expressCompany + "  " + expressNo);
                            expressList.clear();
                            // A null entry list still clears the old rows, so the screen ends up
                            // empty.
                            if (data.expressInfos != null) {
                                expressList.addAll(data.expressInfos);
                            }
                            expressAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    // On failure the callback's result is cast to a String and shown as the error
                    // text.
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Falls back to "-1" when "id_one" is absent. If there are no extras at all,
                // expressNo stays null.
                expressNo = extras.getString("id_one", "-1");
                companyId = extras.getInt("id_two");
            }
        }
        initViews();
        bindListeners();
        refreshLayout.setRefreshing(true);
        // Set after the views exist, because loadExpressInfo and its callback use refreshLayout
        // and the adapter.
        pendingLoad = true;
    }

    //是否需要加载数据
    private boolean pendingLoad;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so later resumes, such as returning from another
        // screen, do not reload. Only pull-to-refresh does.
        if (pendingLoad) {
            pendingLoad = false;
            loadExpressInfo();
        }
    }
}
