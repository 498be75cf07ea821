/*
 * Lists the users the current user has invited, fetched page by page from MineApi.inviteUserList.
 * The first page loads on the first onResume and on pull to refresh, and it replaces the list.
 * Scrolling to the end fires the adapter's load-more listener, which requests the next page and
 * appends it. currentPage records the last page that loaded successfully, and a page with fewer
 * than 20 items switches load-more off until page 1 is loaded again.
 */
package com.elritix.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.HomeUserInvite;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class HomeInviteListActivity extends BaseActivity {

    private View backView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<HomeUserInvite> inviteAdapter;
    private ArrayList<HomeUserInvite> inviteItems = new ArrayList<>();
    /**
     * Last page number that loaded with status 0; it is not advanced on errors, so a failed
     * load-more retries the same page.
     */
    private int currentPage;
    /**
     * Set in onCreate and cleared on the first onResume, so the initial load runs once and not on
     * every return to this screen.
     */
    private boolean pendingLoad;

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        pendingLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadInvites(1);
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                   // A pull while a load is running is dropped and its
                                                   // spinner stopped, so two loads never race to fill
                                                   // inviteItems.
                                                   if (inviteAdapter.isLoading()) { // 防止重复刷新
                                                       refreshLayout.setRefreshing(false);
                                                       return;
                                                   }
                                                   // The adapter is marked as loading before the
                                                   // request, so further pulls hit the guard above
                                                   // until the result clears it.
                                                   inviteAdapter.setLoadingFlag(true);
                                                   loadInvites(1);
                                               }
                                           }
        );
        inviteAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, after page 2 has loaded this requests page 3.
                loadInvites(currentPage + 1);
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backView = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("已邀请人列表");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        inviteAdapter = new LoadMoreAdapter<HomeUserInvite>(this, recyclerView, R.layout.mine_item_invite_user, inviteItems) {
            @Override
            protected void convert(ViewHolder holder, HomeUserInvite inviteItem, final int position) {
                if (inviteItem != null) {
                    ImageView imageView = (ImageView) holder.getView(R.id.iv_user_img);
                    ImageLoader.loadImage(inviteItem.userPortrait, imageView);
                    holder.setText(R.id.tv_user_name, inviteItem.userName);
                }
            }
        };
        recyclerView.setAdapter(inviteAdapter);
    }

    private void loadInvites(final int page) {
        MineApi.inviteUserList(page, new ApiCallback() {

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                inviteAdapter.setLoading(false);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(boolean isOk, int status, Object result) {
                // A response arriving after the activity started finishing is ignored, so the
                // views of a closing screen are not touched.
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (isOk) {
                    JsonInfo resultInfo = (JsonInfo) result;
                    if (status == 0) {
                        ArrayList<HomeUserInvite> itemList = (ArrayList<HomeUserInvite>) resultInfo.getData();
                        currentPage = page;
                        // Page 1 means a fresh load: old rows are dropped and load-more is
                        // switched back on before the new rows are added.
                        if (page == 1) {
                            inviteItems.clear();
                            inviteAdapter.setLoadMoreEnabled(true);
                        }
                        if (itemList != null) {
                            inviteItems.addAll(itemList);
                        }
                        inviteAdapter.notifyDataSetChanged();
                        // A short page is taken as the last one; 20 rows keeps load-more on, while
                        // 7 rows or a null list turns it off.
                        if (itemList == null || itemList.size() < 20) {
                            inviteAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(resultInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
                // The loading state is cleared on every result path (success, server error or
                // failure), so later refreshes and load-more calls are accepted again.
                inviteAdapter.setLoading(false);
            }
        });
    }
}
