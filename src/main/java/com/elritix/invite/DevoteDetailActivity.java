/*
 * Shows one user's contribution detail: a header with total points, today's points and a rank
 * passed in by the caller, above a list of consumption records. onCreate reads the user id and
 * rank from the launching Intent, builds the list with its header and shows a full-screen loading
 * view. The first onResume then calls loadData, which fills the header and the first batch of
 * records. Further records come through the adapter's load-more callback, which passes the
 * consumeTime of the last loaded item to loadNextPage as a cursor. Both loaders write into the
 * same items list that was handed to the adapter.
 */
package com.elritix.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.ViewHolder;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.InviteApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.invite.entity.DevoteDetail;
import com.elritix.invite.entity.DevoteDetailItem;
import com.elritix.util.DateUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

public class DevoteDetailActivity extends BaseActivity {

    private View backView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<DevoteDetailItem> adapter;
    /**
     * Handed to the adapter at construction; both loaders clear or append to this same instance
     * and then notify the adapter.
     */
    private ArrayList<DevoteDetailItem> items = new ArrayList<>();

    private TextView allPointView;
    private TextView todayPointView;
    private TextView rankingView;

    private String userId;
    /**
     * Rank sent by the caller under the "type" key; it is shown in the header as received and is
     * not taken from the server reply.
     */
    private int ranking;
    /**
     * Set in onCreate and cleared on the first onResume, so the initial request runs once and not
     * again on later resumes.
     */
    private boolean needLoad;

    private LoadingView loadingView;


    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an Intent or extras, userId stays null and ranking stays 0, and the request is
        // still sent with those values.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                userId = bundle.getString("id");
                ranking = bundle.getInt("type");
            }
        }
        initView();
        initListener();
        // Retrying from the loading view's error state repeats the full first request, header
        // included.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {

            @Override
            public void onRetry() {
                loadData();
            }
        });
        loadingView.show();
        needLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading view may still be showing if the request failed or is pending, so it is
        // dismissed with the activity.
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            loadData();
        }
    }

    //获取贡献详情
    private void loadData() {
        // The summary and the first records arrive in one reply. Only success with code 0 and a
        // non-null body hides the loading view; every other outcome leaves it in its error state
        // with retry, and a non-zero code or failure also toasts the server message or the error
        // string carried in data.
        InviteApi.getContributionDetails(userId, new ApiCallback() {

            @Override
            public void onNetworkError() {
                loadingView.showError();
            }

            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                // Replies can arrive after the user has left; views of a finishing activity are
                // not touched.
                if (isFinishing()) {
                    return;
                }
                if (isSuccess) {
                    JsonInfo result = (JsonInfo) data;
                    if (code == 0) {
                        DevoteDetail detail = (DevoteDetail) result.getData();
                        if (detail != null) {
                            loadingView.dismiss();
                            allPointView.setText(detail.contributionTotal + "");
                            todayPointView.setText(detail.todayContribution + "");
                            rankingView.setText(ranking + "");
                            titleView.setText(detail.contributionUserAccount);
                            items.clear();
                            if (detail.consumeList != null) {
                                items.addAll(detail.consumeList);
                            }
                            // Fewer than 20 records means everything fit in one batch, e.g. 12
                            // records turns load-more off; 20 or more leaves it on so scrolling
                            // can ask for the next batch.
                            if (items.size() < 20) {
                                adapter.setLoadMoreEnabled(false);
                            } else {
                                adapter.setLoadMoreEnabled(true);
                            }
                            adapter.notifyDataSetChanged();
                            adapter.setLoading(false);
                        } else {
                            loadingView.showError();
                        }
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }


    /**
     * Appends the records that follow the given consumeTime cursor. A cursor of 0 is treated as a
     * fresh start: items is cleared and load-more re-enabled before appending. A null or short
     * reply, fewer than 20 records, turns load-more off, e.g. 7 records means the list is
     * complete. Errors only toast and keep the current items.
     */
    private void loadNextPage(long consumeTime) {
        InviteApi.getContributionDetailsPage(userId, consumeTime, new ApiCallback() {

            @Override
            public void onNetworkError() {
                // A network failure leaves items as they are and only resets the adapter's loading
                // state.
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                if (isFinishing()) {
                    return;
                }
                if (isSuccess) {
                    JsonInfo result = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<DevoteDetailItem> detailItemList = (ArrayList<DevoteDetailItem>) result.getData();
                        if (consumeTime == 0) {
                            items.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (detailItemList != null) {
                            items.addAll(detailItemList);
                        }
                        adapter.notifyDataSetChanged();
                        if (detailItemList == null || detailItemList.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
                // Reached on every path except the early return for a finishing activity.
                adapter.setLoading(false);
            }
        });
    }

    private void initListener() {

        backView.setOnClickListener(clickListener);

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The cursor is the consumeTime of the last item; it stays 0 when the list is
                // empty or the last entry is null, which loadNextPage treats as a first batch.
                long time = 0;
                if (items.size() > 0) {
                    DevoteDetailItem lastItem = items.get(items.size() - 1);
                    if (lastItem != null) {
                        time = lastItem.consumeTime;
                    }
                }
                loadNextPage(time);
            }
        });
    }

    private void initView() {

        setContentView(R.layout.invite_activity_devote_detail);

        backView = findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_detail);

        adapter = new LoadMoreAdapter<DevoteDetailItem>(this, recyclerView, R.layout.invite_item_devote_detail, items) {
            @Override
            protected void convert(ViewHolder holder, DevoteDetailItem bean, int position) {
                if (bean != null) {
                    // Rows alternate between two backgrounds by the parity of the position passed
                    // in, e.g. 0, 2, 4 get the filled shape and 1, 3 the stroked one.
                    holder.getView(R.id.out_frame).setBackgroundResource(position % 2 == 0 ? R.drawable.orange_shape_fff3e5 : R.drawable.orange_shape_fff3e5_stroke);
                    holder.setText(R.id.tv_price, "￥" + bean.consumeAmountBig);
                    // The format puts the date and the time on two separate lines.
                    holder.setText(R.id.tv_time, DateUtils.formatMillis(bean.consumeTime, "yyyy-MM-dd\nHH:mm"));
                    holder.setText(R.id.tv_jifen, "+" + bean.replyIntegral);
                }
            }
        };
        // Inflated against recyclerView without attaching, so the adapter can place it as its
        // header; the three summary views are looked up inside it.
        View headerView = getLayoutInflater().inflate(R.layout.invite_item_devote_detail_head, recyclerView, false);

        allPointView = (TextView) headerView.findViewById(R.id.tv_all_point);
        todayPointView = (TextView) headerView.findViewById(R.id.tv_today_point);
        rankingView = (TextView) headerView.findViewById(R.id.tv_ranking);

        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);
    }

}
