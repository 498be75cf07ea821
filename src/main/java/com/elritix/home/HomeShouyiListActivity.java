/*
 * Shows a paged list of revenue news items, each with a user portrait and a line of text, fetched
 * with StoreApi.getRevenueInfoList into itemList, which the LoadMoreAdapter renders. As in the
 * recent-store screen, onCreate sets pendingLoad and the first onResume requests page 1,
 * pull-to-refresh reloads page 1 unless a load is running, and reaching the end asks for
 * currentPage + 1. Page 1 replaces the list, later pages append, and fewer than 25 items turns
 * load-more off. Rows have no click handling.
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
import com.elritix.home.entity.HomeShouyiList;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class HomeShouyiListActivity extends BaseActivity {
    private View backView;//返回
    private SwipeRefreshLayout swipeRefreshLayout;//刷新
    private RecyclerView recyclerView;

    private LoadMoreAdapter<HomeShouyiList> adapter;

    private ArrayList<HomeShouyiList> itemList = new ArrayList<>();

    /**
     * Last page that loaded successfully; left unchanged on errors, so load-more retries that same
     * next page.
     */
    private int currentPage;

    /**
     * Makes the first onResume, and only that one, trigger the page-1 load.
     */
    private boolean pendingLoad;//延迟刷新标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();

        pendingLoad=true;
    }

    private void loadData(int page){
        StoreApi.getRevenueInfoList(page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                swipeRefreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean isSuccess, int code, Object result) {
                // The dialog is dismissed before the finishing check, so it also runs while the
                // activity is closing; onNetworkError does not dismiss it.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                if (isSuccess) {
                    JsonInfo jsonInfo=(JsonInfo)result;
                    if(code==0){
                        // Unchecked cast: relies on getData returning the parsed HomeShouyiList
                        // items.
                        ArrayList<HomeShouyiList> list =( ArrayList<HomeShouyiList>)jsonInfo.getData();
                        currentPage = page;
                        // A refresh clears the old rows and re-enables load-more after a previous
                        // short page.
                        if (page == 1) {
                            itemList.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            itemList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // The page size checked here is 25: e.g. 25 items keep load-more on, 10
                        // items or a null list mark the end.
                        if (list == null || list.size() < 25) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    }else{
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String)result);
                }
                adapter.setLoading(false);
            }
        });
    }

    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    // Back goes through onBackPressed rather than finish, so any back handling in
                    // the activity chain also runs.
                    onBackPressed();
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
                // Ignores the pull while a load is in progress and hides the spinner, so no second
                // request overlaps the first.
                if (adapter.isLoading()) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    adapter.setLoadingFlag(true);
                    loadData(1);
                }
            }
        });
        //加载更多
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page following currentPage, e.g. page 4 after page 3 succeeded.
                loadData(currentPage + 1);
            }
        });


    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backView = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("收益资讯");
        swipeRefreshLayout = findViewById(R.id.swipe_layout);
        // The spinner starts at once since the first load is started in onResume; the callbacks
        // hide it.
        swipeRefreshLayout.setRefreshing(true);
        recyclerView = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager=new  LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on itemList, which loadData changes in place before
        // notifyDataSetChanged.
        adapter = new LoadMoreAdapter<HomeShouyiList>(this, recyclerView, R.layout.home_item_shouyi,itemList) {
            @Override
            protected void convert(ViewHolder holder, HomeShouyiList item, int position) {
                if(item!=null){
                    RoundedImageView imageView= (RoundedImageView) holder.getView(R.id.iv_user_cover);
                    ImageLoader.loadImage(item.userPortrait,imageView);

                    holder.setText(R.id.tv_content,item.information);
                }
            }
        };
        // Gives the adapter the text and image to show when itemList has no rows.
        adapter.setEmptyView("暂无签到记录", R.drawable.empty_youhuiquan);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag first keeps later resumes from starting another page-1 load.
        if(pendingLoad){
            pendingLoad=false;
            loadData(1);
        }

    }
}
