/*
 * Shows a paged list of stores the user recently ordered from, fetched with
 * StoreApi.getRecentOrderList into recentList, which the LoadMoreAdapter renders. onCreate builds
 * the views and listeners and sets pendingLoad, and the first onResume uses it to request page 1.
 * Pull-to-refresh reloads page 1 unless a load is already running, and reaching the list end
 * requests currentPage + 1. Each successful result either replaces (page 1) or extends recentList,
 * and a page shorter than 20 items turns load-more off. Tapping a row opens the home screen for
 * that row's merchant and store.
 */
package com.elritix.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.MineRecent;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class HomeRecentStoreActivity extends BaseActivity {
    private View backView;//返回
    private SwipeRefreshLayout swipeRefreshLayout;//刷新
    private RecyclerView recyclerView;
    private LoadMoreAdapter<MineRecent> adapter;
    private ArrayList<MineRecent> recentList = new ArrayList<>();
    /**
     * Page number of the last successful response; it is only set when code is 0, so after a
     * failed load-more the next attempt asks for the same page again.
     */
    private int currentPage;
    /**
     * Set in onCreate and cleared by the first onResume, so the initial page-1 request runs once
     * when the screen first shows, not on every resume.
     */
    private boolean pendingLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initListeners();

        pendingLoad=true;

    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backView = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("最近下单");
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        // The spinner starts at once because the first load is started in onResume; onResult or
        // onNetworkError hides it.
        swipeRefreshLayout.setRefreshing(true);

        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager=new  LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on recentList itself, so loadData changes that list in place and
        // then calls notifyDataSetChanged instead of handing over a new list.
        adapter = new LoadMoreAdapter<MineRecent>(this, recyclerView, R.layout.home_item_recent_list,recentList) {
            @Override
            protected void convert(ViewHolder holder, MineRecent item, int position) {
                if(item!=null){
                    RoundedImageView imageView= (RoundedImageView) holder.getView(R.id.iv_img);
                    ImageLoader.loadImage(item.storeImg,imageView);
                    holder.setText(R.id.tv_name,item.storeName);
                    // Both dates are formatted as yyyy-MM-dd strings and compared: an order from
                    // today shows only hour and minute, an order from any other day shows month
                    // and day.
                    String timeStr =DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
                    String timeStr2 =DateUtils.formatMillis(item.time, "yyyy-MM-dd");
                    if(timeStr.equals(timeStr2)){
                        holder.setText(R.id.tv_time,DateUtils.formatMillis(item.time, "HH:mm 买过"));
                    }else {
                        holder.setText(R.id.tv_time,DateUtils.formatMillis(item.time, "MM-dd 买过"));
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    private void initListeners() {
        backView.setOnClickListener(backClickListener);
        //刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a refresh or load-more is still running, the pull is ignored and the
                // spinner hidden, so no second request is started on top of it.
                if (adapter.isLoading()) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // Marks the adapter as loading before page 1 is requested; the callbacks call
                    // setLoading(false) when the request ends.
                    adapter.setLoadingFlag(true);
                    loadData(1);
                }
            }
        });
        //加载更多
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last successful one, e.g. with currentPage 2 this
                // requests page 3.
                loadData(currentPage + 1);
            }
        });
        // 点击
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // position is used directly as an index into recentList, the same list the adapter
                // was given.
                MineRecent mineRecent = recentList.get(position);
                if(mineRecent!=null){
                    AppHelper.openHomeWithShop(HomeRecentStoreActivity.this,mineRecent.merId,mineRecent.storeId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData(final int page) {
        // onNetworkError only resets the spinner and loading state; it shows no message and does
        // not check isFinishing.
        StoreApi.getRecentOrderList(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }
            @Override
            public void onResult(boolean isSuccess, int code, Object result) {
                // Leaves before touching any views once the activity is finishing; in that case
                // setLoading(false) below is skipped as well.
                if (isFinishing()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);

                if (isSuccess) {
                    JsonInfo jsonInfo=(JsonInfo)result;
                    if(code==0){
                        // Unchecked cast: relies on getData returning the parsed list of
                        // MineRecent for this request.
                        ArrayList<MineRecent> list =( ArrayList<MineRecent>)jsonInfo.getData();
                        currentPage = page;
                        // Page 1 replaces the old rows and turns load-more back on, since an
                        // earlier short page may have switched it off.
                        if (page == 1) {
                            recentList.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            recentList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // A page with fewer than 20 items, or none, is taken as the last page: 20
                        // items keep load-more on, 13 turn it off, and a final page of exactly 20
                        // costs one more request.
                        if (list == null || list.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    }else{
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    // When isSuccess is false, result is expected to hold the error text as a
                    // String.
                    ToastUtil.showToast((String)result);
                }
                // Resets the loading state after every outcome that reaches here, so refresh and
                // load-more can start again.
                adapter.setLoading(false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pendingLoad){
            pendingLoad=false;
            loadData(1);
        }
    }
}
