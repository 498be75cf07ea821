/*
 * Shows a paged points leaderboard. onCreate reads the caller's "entity" and "time" extras, builds
 * the views and listeners, and shows a loading overlay; the first onResume then requests page 1.
 * loadRanking fetches pages through SignApi. On page 1 it clears the list and, when at least three
 * entries arrive, moves the first three into the podium views. Every other entry is appended to
 * rankings, which the LoadMoreAdapter shares. Pull-to-refresh and the overlay's retry reload page
 * 1, the adapter's load-more asks for currentPage + 1, and load-more is switched off once a page
 * comes back short.
 */
package com.elritix.point;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.SignApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.point.entity.PointRanking;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 排行榜
 */
public class PointRankingActivity extends BaseActivity {
    private RoundedImageView firstAvatar, secondAvatar, thirdAvatar;
    private TextView firstPhone, secondPhone, thirdPhone;
    private TextView firstPoint, secondPoint, thirdPoint;
    private TextView rateText;
    private View backButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingView loadingHelper;
    private LoadMoreAdapter<PointRanking> adapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged rather than being replaced.
     */
    private ArrayList<PointRanking> rankings = new ArrayList<>();
    /**
     * Set in onCreate and cleared in the first onResume, so the initial request runs once and not
     * every time the screen returns to the front.
     */
    private boolean pendingLoad;
    /**
     * Updated only when a page arrives with non-null data, so after a failed page the next
     * load-more asks for the same page number again.
     */
    private int currentPage;
    /**
     * Comma-separated text from the "entity" extra; initViews shows its first three parts as rank,
     * phone and points.
     */
    private String meInfo;
    private String rankTime;

    ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    /**
     * 加载排行
     */
    private void loadRanking(final int pageIndex) {
        // Every path of onResult except the finishing check ends with setLoading(false), which
        // lets the next refresh or load-more run.
        SignApi.getRankingList(pageIndex, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // Stops the spinner, shows the error overlay and clears the adapter's loading
                // state, so a retry or a pull can start a new request.
                refreshLayout.setRefreshing(false);
                loadingHelper.showError();
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object message) {
                // Once the screen is finishing, the response is dropped before any view is
                // touched.
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo info = (JsonInfo) message;
                    if (code == 0) {
                        ArrayList<PointRanking> list = (ArrayList<PointRanking>) info.getData();
                        if (list != null) {
                            loadingHelper.dismiss();
                            currentPage = pageIndex;
                            // Page 1 replaces rather than appends, and it re-enables load-more
                            // that a previous short page may have switched off.
                            if (pageIndex == 1) {
                                rankings.clear();
                                adapter.setLoadMoreEnabled(true);
                                // 显示前三名
                                if (list.size() >= 3) {
                                    PointRanking point1 = list.remove(0);
                                    ImageLoader.loadImage(point1.userPortrait, firstAvatar);
                                    firstPhone.setText(point1.phoneNum);
                                    // Prefixing with "" makes a String, because
                                    // TextView.setText(int) would treat the number as a string
                                    // resource id.
                                    firstPoint.setText("" + point1.cumulativeIntegral);

                                    PointRanking point2 = list.remove(0);
                                    ImageLoader.loadImage(point2.userPortrait, secondAvatar);
                                    secondPhone.setText(point2.phoneNum);
                                    secondPoint.setText("" + point2.cumulativeIntegral);

                                    PointRanking point3 = list.remove(0);
                                    ImageLoader.loadImage(point3.userPortrait, thirdAvatar);
                                    thirdPhone.setText(point3.phoneNum);
                                    thirdPoint.setText("" + point3.cumulativeIntegral);
                                }
                            }

                            rankings.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Page 1 has three entries taken out for the podium, so a full page of
                            // 20 leaves 17. For example, page 1 with 15 entries leaves 12, which
                            // is below 17, so load-more stops. Later pages compare the full count
                            // against 20.
                            int count = pageIndex == 1 ? 17 : 20;
                            if (list.size() < count) {
                                adapter.setLoadMoreEnabled(false);
                            }
                        } else {
                            // A successful code 0 reply with no data list is shown as an error.
                            loadingHelper.showError();
                        }
                    } else {
                        loadingHelper.showError();
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    loadingHelper.showError();
                    ToastUtil.showToast((String) message);
                }
                adapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while a page request is running, so two responses cannot
                // interleave into rankings.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Marks the adapter busy before page 1 is requested; the callbacks clear the flag
                // with setLoading(false).
                adapter.setLoadingFlag(true);
                loadRanking(1);
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRanking(currentPage + 1);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setContentView(R.layout.point_activity_ranking);
        backButton = findViewById(R.id.iv_back);
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("乐享值排行榜");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_ranking);
        // Rows show each entry's rank, phone and points; null entries leave the row untouched.
        adapter = new LoadMoreAdapter<PointRanking>(this, recyclerView, R.layout.point_item_ranking_list, rankings) {
            @Override
            protected void convert(ViewHolder holder, PointRanking point, int position) {
                if (point != null) {
                    holder.setText(R.id.tv_paihang, point.rank + "");
                    holder.setText(R.id.tv_phone, point.phoneNum);
                    holder.setText(R.id.tv_point, point.cumulativeIntegral + "");
                }
            }
        };
        recyclerView.setAdapter(adapter);

        rateText = (TextView) findViewById(R.id.tv_ranking_rate);
        // Without a "time" extra the rate line is hidden.
        if (TextUtils.isEmpty(rankTime)) {
            rateText.setVisibility(View.GONE);
        } else {
            rateText.setVisibility(View.VISIBLE);
            rateText.setText(rankTime);
        }

        // 前三名信息
        firstAvatar = (RoundedImageView) findViewById(R.id.iv_ranking_1);
        firstPhone = (TextView) findViewById(R.id.tv_ranking_1);
        firstPoint = (TextView) findViewById(R.id.tv_point_1);

        secondAvatar = (RoundedImageView) findViewById(R.id.iv_ranking_2);
        secondPhone = (TextView) findViewById(R.id.tv_ranking_2);
        secondPoint = (TextView) findViewById(R.id.tv_point_2);

        thirdAvatar = (RoundedImageView) findViewById(R.id.iv_ranking_3);
        thirdPhone = (TextView) findViewById(R.id.tv_ranking_3);
        thirdPoint = (TextView) findViewById(R.id.tv_point_3);

        View meLayout = findViewById(R.id.layout_me);
        if (TextUtils.isEmpty(meInfo)) {
            meLayout.setVisibility(View.GONE);
        } else {
            // Example: "12,user,300" shows rank 12, phone "user" and 300 points.
            String[] ss = meInfo.split(",");
            meLayout.setVisibility(View.VISIBLE);
            TextView rankText = (TextView) findViewById(R.id.tv_paihang_me);
            TextView phoneText = (TextView) findViewById(R.id.tv_phone_me);
            TextView pointText = (TextView) findViewById(R.id.tv_point_me);
            rankText.setText(ss[0]);
            phoneText.setText(ss[1]);
            pointText.setText(ss[2]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Both extras are optional; when they are missing, meInfo and rankTime stay null and
        // initViews hides their sections.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                meInfo = bundle.getString("entity");
                rankTime = bundle.getString("time");
            }
        }
        // initViews must run first because bindListeners uses backButton, refreshLayout and
        // adapter. The overlay is created afterwards, which still works because the first request
        // waits for onResume.
        initViews();
        bindListeners();
        loadingHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadRanking(1);
            }
        });
        loadingHelper.show();
        pendingLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the overlay as the screen is destroyed.
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so later resumes do not reload the list.
        if (pendingLoad) {
            pendingLoad = false;
            // 首次加载数据
            loadRanking(1);
        }
    }
}
