/*
 * Shows a contribution leaderboard for one selected year, loaded page by page, with
 * pull-to-refresh, load-more and a year picker grid. onCreate builds the views and listeners, and
 * initData fills the year list from 2019 to the current year and selects the current year; the
 * first onResume requests page 1. Each result callback compares the year captured at request time
 * with selectedYear and drops the reply if the year has changed, so a late answer for an old year
 * does not overwrite the list. Tapping a row opens DevoteDetailActivity with that user's id and
 * their 1-based list position as the rank.
 */
package com.elritix.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.ViewHolder;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.InviteApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.invite.entity.DevotePointBean;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;
import java.util.Calendar;

public class DevoteRankingActivity extends BaseActivity {

    private View backView;
    private TextView yearSwitchView;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<DevotePointBean> adapter;
    /**
     * Handed to the leaderboard adapter at construction; page 1 replies and year switches clear
     * it, later pages append to it.
     */
    private ArrayList<DevotePointBean> items = new ArrayList<>();

    private View yearLayout;
    private GridView yearGrid;
    /**
     * Year the list shows; read by loadData, by the stale-reply check and by the year grid to mark
     * its selected cell.
     */
    private int selectedYear;
    private CommonAdapter<Integer> yearAdapter;
    /**
     * Last page number whose reply was applied; load-more asks for page + 1.
     */
    private int page;
    private boolean needLoad;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                // The switch view's selected state is kept in step with the picker's visibility in
                // both directions.
                case R.id.tv_switch:
                    if (yearLayout.getVisibility() == View.VISIBLE) {
                        yearLayout.setVisibility(View.GONE);
                        yearSwitchView.setSelected(false);
                    } else {
                        yearSwitchView.setSelected(true);
                        yearLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // A click on layout_year itself closes the picker without changing the year.
                case R.id.layout_year:
                    yearSwitchView.setSelected(false);
                    yearLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
        // Set here and cleared on the first onResume, so page 1 is requested once and not on every
        // resume.
        needLoad = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            loadData(1);
        }
    }

    /**
     * Requests one leaderboard page for the current selectedYear. Page 1 replaces items and
     * re-enables load-more; later pages append. A null page or fewer than 20 entries disables
     * load-more, e.g. replies of 20, 20 and then 5 entries mean three pages and no fourth request.
     */
    private void loadData(int page) {
        final int year = selectedYear;
        InviteApi.getLeaderboard(year, page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                swipeLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                // A reply for a year the user has since left returns before anything else, leaving
                // the dialog, refresh spinner and loading flag to the reply for the newer year.
                if (year != selectedYear) {
                    return;
                }
                // Closes the loading dialog shown when a year is picked; this runs before the
                // finishing check so the dialog is closed even if the activity is going away.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                if (isSuccess) {
                    JsonInfo result = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<DevotePointBean> beanList = (ArrayList<DevotePointBean>) result.getData();
                        // page is recorded only on a code-0 reply, so after a failed load-more the
                        // next attempt asks for the same page number again.
                        DevoteRankingActivity.this.page = page;
                        if (page == 1) {
                            items.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (beanList != null) {
                            items.addAll(beanList);
                        }
                        adapter.notifyDataSetChanged();
                        if (beanList == null || beanList.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
                adapter.setLoading(false);
            }
        });
    }


    private void initListener() {
        backView.setOnClickListener(clickListener);
        yearSwitchView.setOnClickListener(clickListener);
        yearLayout.setOnClickListener(clickListener);
        yearGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the year already shown only closes the picker. A new year clears the
                // list at once, redraws the grid to move the selection mark, shows a blocking
                // loading dialog and requests page 1.
                Integer year = yearAdapter.getItem(position);
                yearLayout.setVisibility(View.GONE);
                yearSwitchView.setSelected(false);

                yearSwitchView.setText(year + "年");
                if (year != selectedYear) {
                    selectedYear = year;
                    yearAdapter.notifyDataSetChanged();
                    AppHelper.showDialog(DevoteRankingActivity.this, R.string.dialog_loading, false);
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadData(1);
                }
            }
        });
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes items directly and becomes the rank sent to the detail screen:
                // row 0 is rank 1. A row whose bean has no recommendationUserId opens nothing.
                DevotePointBean bean = items.get(position);
                if (bean != null && bean.recommendationUserId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", position + 1);
                    bundle.putString("id", bean.recommendationUserId);
                    navigateWithBundle(DevoteDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load is already running stops the spinner and sends no second
                // request.
                if (adapter.isLoading()) {
                    swipeLayout.setRefreshing(false);
                    return;
                }
                // The loading flag set here is cleared by the reply through setLoading(false).
                adapter.setLoadingFlag(true);
                loadData(1);
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Continues from the last applied page; e.g. after pages 1 and 2 the next request
                // is page 3.
                loadData(page + 1);
            }
        });
    }

    private void initData() {
        Calendar ca = Calendar.getInstance();
        selectedYear = ca.get(Calendar.YEAR);
        yearSwitchView.setText(selectedYear + "年");

        // Every year from 2019 up to the current year Y is listed, Y − 2018 entries in order, the
        // current year last.
        for (int year = 2019; year < selectedYear + 1; year++) {
            years.add(year);
        }
        yearAdapter.notifyDataSetChanged();
    }


    private void initView() {

        setContentView(R.layout.invite_activity_devote_ranking);

        backView = findViewById(R.id.iv_back);
        yearSwitchView = (TextView) findViewById(R.id.tv_switch);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The refresh spinner shows from the start so the first load looks like a refresh; a reply
        // for the current year switches it off.
        swipeLayout.setRefreshing(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_devote);
        adapter = new LoadMoreAdapter<DevotePointBean>(this, recyclerView, R.layout.invite_item_devote_list, items) {
            @Override
            protected void convert(ViewHolder holder, DevotePointBean bean, int position) {
                if (bean != null) {
                    TextViewPlus rank = (TextViewPlus) holder.getView(R.id.tv_paihang);
                    TextView account = (TextView) holder.getView(R.id.tv_account);
                    account.setText(bean.userAccount);
                    // Text and color are set on every bind, so a reused row never keeps a medal
                    // row's values.
                    rank.setText("");
                    int drawLeftId = 0;
                    if (position == 0) {
                        drawLeftId = R.drawable.invite_ranking_one;
                        account.setTextColor(0xFFFF4C4C);
                    } else if (position == 1) {
                        drawLeftId = R.drawable.invite_ranking_two;
                        account.setTextColor(0xFFFF8800);
                    } else if (position == 2) {
                        drawLeftId = R.drawable.invite_ranking_three;
                        account.setTextColor(0xFF2EA4FF);
                    } else {
                        account.setTextColor(0xFF333333);
                        rank.setText((position + 1) + "");
                    }
                    rank.setDrawableLeft(drawLeftId);
                    holder.setText(R.id.tv_devote_point, bean.contributionTotal + "");
                    holder.setText(R.id.tv_recent_devote, bean.lasterDevote + "");
                }
            }
        };

        View headerView = LayoutInflater.from(this).inflate(R.layout.invite_item_head_list, recyclerView, false);
        adapter.setHeaderView(headerView);

        recyclerView.setAdapter(adapter);

        yearLayout = findViewById(R.id.layout_year);
        yearGrid = (GridView) findViewById(R.id.grid_year);
        // The selected year is marked by the text view's selected state and a visible indicator
        // image; other years clear both on every bind.
        yearAdapter = new CommonAdapter<Integer>(this, R.layout.yuyue_item_time_layout, years) {

            @Override
            protected void convert(CommonViewHolder holder, Integer time, int position) {
                if (time != 0) {
                    TextView timeView = (TextView) holder.getView(R.id.tv_yuyue_time);
                    ImageView state = (ImageView) holder.getView(R.id.iv_yuyue_state);
                    timeView.setText(time + "年");
                    if (time == selectedYear) {
                        timeView.setSelected(true);
                        state.setVisibility(View.VISIBLE);
                    } else {
                        timeView.setSelected(false);
                        state.setVisibility(View.GONE);
                    }
                }
            }
        };
        yearGrid.setAdapter(yearAdapter);
    }


    /**
     * Filled once by initData and shown by yearAdapter; as a field initializer it already exists
     * when initView builds the adapter in onCreate.
     */
    ArrayList<Integer> years = new ArrayList<>();
}
