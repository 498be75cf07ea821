/*
 * Shows the signed-in user's dinner orders as a paged list with pull-to-refresh and load-more.
 * onCreate builds the views and listeners, and the first onResume after creation fetches the first
 * page. loadOrders asks DinnerApi for orders older than a createTime cursor, where 0 means start
 * over. Its callback fills the shared orders list that the adapter draws and the click handlers
 * read by position. Load-more is switched off once a page returns fewer than 20 orders.
 */
package com.elritix.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.DinnerApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.DiancanListActivity;
import com.elritix.diancan.DiancanOrderActivity;
import com.elritix.diancan.entity.MenuOrder;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.util.ImageLoader;
import com.elritix.mine.entity.MyDiancanBean;
import com.elritix.shop.ShopPayActivity;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

/**
 * 我的点餐界面
 */
public class MyDiancanActivity extends BaseActivity {

    /**
     * 控件
     */
    private View backButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<MyDiancanBean> adapter;

    /**
     * Set in onCreate and cleared by the first onResume, so the initial fetch runs once per
     * creation rather than on every return to this screen.
     */
    private boolean pendingLoad;
    /**
     * The adapter's backing list: the load callback clears or appends to it, and the item click
     * and load-more handlers read from it.
     */
    private ArrayList<MyDiancanBean> orders = new ArrayList<>();

    /**
     * 2.初始化控件
     */
    private void initViews(){
        setContentView(R.layout.mine_activity_my_diancan_layout);

        backButton = findViewById(R.id.iv_back);
        ((TextView)findViewById(R.id.tv_title)).setText("我的餐品");

        //刷新控件
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        // The spinner shows from creation until the first loadOrders callback turns it off.
        refreshLayout.setRefreshing(true);
        //点餐列表控件
        recyclerView = (RecyclerView)findViewById(R.id.rv_diancan);
        adapter = new LoadMoreAdapter<MyDiancanBean>(this,recyclerView,R.layout.mine_item_diancan_list,orders) {
            @Override
            protected void convert(ViewHolder holder, final MyDiancanBean bean, int position) {
                if(bean != null){
                    //设置图片
                    CircleImageView banner = (CircleImageView) holder.getView(R.id.iv_store_img);
                    ImageLoader.loadImage(bean.storeImage, banner);
                    holder.setText(R.id.tv_store_name,bean.storeName);

                    // Both goods rows are hidden first because holders are recycled; otherwise a
                    // row left visible by an earlier order would stay on screen.
                    View layout1 = holder.getView(R.id.layout_good1);
                    View layout2 = holder.getView(R.id.layout_good2);
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);

                    // len stays 0 when productInfos is null, so neither goods row nor tv_more is
                    // shown.
                    int len = 0;
                    if(bean.productInfos != null){
                        len = bean.productInfos.size();
                        if(len > 0){
                            layout1.setVisibility(View.VISIBLE);
                            MenuOrder order = bean.productInfos.get(0);
                            holder.setText(R.id.tv_good1_name,order.productName);
                            holder.setText(R.id.tv_good1_num,"x"+order.productNum);
                            holder.setText(R.id.tv_good1_price,"￥"+  NumberFormatUtils.formatPrice(order.productPrice));
                        }

                        // For example, 3 products show both rows and tv_more, while 1 product
                        // shows only the first row.
                        if(len >= 2){
                            layout2.setVisibility(View.VISIBLE);
                            MenuOrder order = bean.productInfos.get(1);
                            holder.setText(R.id.tv_good2_name,order.productName);
                            holder.setText(R.id.tv_good2_num,"x"+order.productNum);
                            holder.setText(R.id.tv_good2_price,"￥"+  NumberFormatUtils.formatPrice(order.productPrice));
                        }
                    }
                    holder.setVisible(R.id.tv_more,len > 2);
                    holder.setText(R.id.tv_total,"共"+bean.productTotalNum+"份，合计");
                    holder.setText(R.id.tv_total_price,"￥"+ NumberFormatUtils.formatPrice(bean.totalFee));
                    TextView payText = (TextView)holder.getView(R.id.tv_huiyuan_price);
                    TextView payLabel = (TextView)holder.getView(R.id.tv_huiyuan_label);
                    // The payable-price row appears only when payableFee differs from totalFee;
                    // total 50 with payable 45 shows ￥45 beside the label.
                    if(bean.totalFee == bean.payableFee){
                        payText.setVisibility(View.GONE);
                        payLabel.setVisibility(View.GONE);
                    }else{
                        payLabel.setVisibility(View.VISIBLE);
                        payText.setVisibility(View.VISIBLE);
                        payText.setText("￥"+NumberFormatUtils.formatPrice(bean.payableFee));
                    }

                    TextView tv_status = (TextView) holder.getView(R.id.tv_status);
                    Button btnAdd = (Button) holder.getView(R.id.btn_add);
                    Button btnPay = (Button) holder.getView(R.id.btn_pay);
                    //追加点餐
                    if (bean.dinnerState==0) {
                        // State 0 is an open order that can be added to or paid; any other value
                        // is drawn as finished.
                        btnAdd.setVisibility(View.VISIBLE);
                        btnPay.setVisibility(View.VISIBLE);
                        tv_status.setText("已下单");
                        tv_status.setTextColor(ContextCompat.getColor(MyDiancanActivity.this, R.color.red_ff4c4c));
                        // Listeners are set again on every bind so they capture this position's
                        // bean, not that of an earlier bind of the same holder.
                        btnAdd.setOnClickListener(new ViewClickListener() {
                            @Override
                            public void onViewClicked(View v) {
                                Bundle bundle = new Bundle();
                                // The store id goes under "id" and the desk number under "id_one"
                                // for the ordering screen.
                                bundle.putString("id",bean.storeId);
                                bundle.putString("id_one",bean.desktopNo);
                                MyDiancanActivity.this.navigateWithBundle(DiancanListActivity.class,bundle);
                            }
                        });
                        btnPay.setOnClickListener(new ViewClickListener() {
                            @Override
                            public void onViewClicked(View v) {
                            //立即支付
                                Bundle bundle = new Bundle();
                                bundle.putString("id",bean.orderNo);
                                // The pay screen gets the payable amount, not the total.
                                bundle.putDouble("entity",bean.payableFee);
                                MyDiancanActivity.this.navigateWithBundle(ShopPayActivity.class,bundle);
                            }
                        });
                    } else {
                        tv_status.setText("已完成");
                        tv_status.setTextColor(ContextCompat.getColor(MyDiancanActivity.this, R.color.black_333333));
                        // Hidden explicitly because a recycled holder may have shown them for an
                        // open order.
                        btnAdd.setVisibility(View.GONE);
                        btnPay.setVisibility(View.GONE);
                    }

                }
            }
        };
        adapter.setEmptyView("暂无餐品",R.drawable.empty_youhuiquan);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 3.绑定监听事件
     */
    private void bindListeners(){
        //1.点击返回
        backButton.setOnClickListener(backClickListener);

        //2.点击刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the adapter reports a load in progress, the refresh is dropped and its
                // spinner stopped, so two requests do not run at once.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // A cursor of 0 makes loadOrders replace the list and turn load-more back on.
                adapter.setLoadingFlag(true);
                loadOrders(0);
            }
        });

        //3.点击详情
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes orders directly, which holds because that same list backs
                // the adapter.
                MyDiancanBean bean = orders.get(position);
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.orderNo);
                    MyDiancanActivity.this.navigateWithBundle(DiancanOrderActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The cursor is the createTime of the last loaded order; with an empty list it
                // stays 0, so load-more acts as a fresh first load.
                long createTime = 0;
                if(orders.size() > 0){
                    MyDiancanBean bean = orders.get(orders.size()-1);
                    createTime = bean.createTime;
                }
                loadOrders(createTime);
            }
        });
    }

    /**
     * 点击事件监听
     */
    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if(v.getId() == R.id.iv_back){
                //1.点击返回
                finish();
            }
        }
    };

    /**
     * 加载订单
     * @param createTime 上一页最后一条的创建时间，0 表示从头加载
     */
    public void loadOrders(long createTime){
        // Callers pass 0 for the first page, as onResume and refresh do, or the last order's
        // createTime to get the next page.
        DinnerApi.getMyDinnerList(createTime, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object obj) {
                // The dialog is dismissed before the finishing check, so it is closed even when
                // the rest is skipped.
                AppHelper.dismissDialog();
                // Once the activity is finishing, its views are not touched.
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo result = (JsonInfo) obj;
                    if (code == 0) {
                        ArrayList<MyDiancanBean> dataList = (ArrayList<MyDiancanBean>)result.getData();
                        // Only a first-page result clears the list and turns load-more back on;
                        // later pages append.
                        if(createTime == 0){
                            orders.clear();
                            adapter.setLoadMoreEnabled(true);
                        }

                        if(dataList != null){
                            orders.addAll(dataList);
                        }
                        // The whole list is redrawn after either replacing or appending.
                        adapter.notifyDataSetChanged();
                        //判断返回数据的长度
                        int len = 0;
                        if(dataList != null){
                            len = dataList.size();
                        }
                        // A short page ends paging: 20 orders keep load-more on, 13 turn it off,
                        // and a null list counts as 0.
                        if (len < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String)obj);
                }
                // Cleared after success, error code and failure alike, so the next refresh or
                // load-more is not blocked.
                adapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // On a network error the list is kept as it was; only the spinner and loading flag
                // are reset.
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }
        });

    }

    /**
     * 生命周期函数
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the first page as due, to be fetched by onResume after the views and listeners
        // exist.
        pendingLoad = true;
        //1.初始化控件
        initViews();
        //2.绑定监听事件
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so later resumes do not fetch again.
        if(pendingLoad){
            pendingLoad = false;
            loadOrders(0);
        }
    }

}
