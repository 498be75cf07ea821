/*
 * Shows the user's points redemption records with expense and income totals and three filter tabs.
 * The first onResume calls loadData, which fetches the totals and first page without a tab value
 * and sets page to 1. Switching tabs clears the list and starts paged loading through the
 * adapter's load-more path, which calls loadNextPage with page + 1 and the selected type. typeSeq
 * is bumped on every switch and captured by each page request, so a reply for an earlier tab is
 * dropped.
 */
package com.elritix.invite;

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
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.invite.entity.ExchangeGood;
import com.elritix.invite.entity.RecordData;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class ExchangeRecordActivity extends BaseActivity {

    private View backView;
    private TextView expenseView;
    private TextView incomeView;
    private View allView;
    private View allStateView;
    private View nearlyOneView;
    private View nearlyOneStateView;
    private View nearlyThreeView;
    private View nearlyThreeStateView;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<ExchangeGood> adapter;
    private ArrayList<ExchangeGood> records = new ArrayList<>();
    /**
     * Last page whose reply was applied; loadData sets it to 1 and switchType resets it to 0 so
     * that the next load-more asks for page 1.
     */
    private int page;
    /**
     * Selected tab: 0 for tv_all, 1 for tv_nearly_one, 2 for tv_nearly_three; only page requests
     * send it.
     */
    private int type;
    /**
     * Bumped on every tab switch, so a page reply for an earlier selection can be recognised.
     */
    private int typeSeq;
    private boolean needLoad;
    private LoadingView loadingView;


    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_all:
                    // Tapping the tab that is already selected returns early, so the list is not
                    // reloaded for no change.
                    if (allView.isSelected()) {
                        return;
                    }
                    switchType(0);
                    break;
                case R.id.tv_nearly_one:
                    if (nearlyOneView.isSelected()) {
                        return;
                    }
                    switchType(1);
                    break;
                case R.id.tv_nearly_three:
                    if (nearlyThreeView.isSelected()) {
                        return;
                    }
                    switchType(2);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        // Retrying from the error state repeats the totals request, not a page request.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        loadingView.show();
        // Cleared on the first onResume, so the initial request runs once.
        needLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    /**
     * Fetches the totals with the first page of records. Success with a body fills both totals,
     * replaces records, sets page to 1 and enables load-more only when at least 20 records
     * arrived, e.g. 20 records lets scrolling ask for page 2. A null body, non-zero code or
     * failure leaves the loading view in its error state with retry; the last two also toast.
     */
    private void loadData() {
        InviteApi.getRedemptionRecord(new ApiCallback() {

            @Override
            public void onNetworkError() {
                loadingView.showError();
            }

            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                // Closes any dialog shown through AppHelper before the finishing check, so it is
                // closed even if the activity is going away.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (isSuccess) {
                    JsonInfo result = (JsonInfo) data;
                    if (code == 0) {
                        RecordData exchangeData = (RecordData) result.getData();
                        if (exchangeData != null) {
                            loadingView.dismiss();

                            expenseView.setText(exchangeData.totalExpenditure + "");
                            // Income is shown with a leading plus sign; the expense total is shown
                            // as received.
                            incomeView.setText("+" + exchangeData.totalIncome);

                            page = 1;
                            records.clear();
                            if (exchangeData.list != null) {
                                records.addAll(exchangeData.list);
                            }
                            if (records.size() < 20) {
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
     * Requests one page for the current type. A reply for page 1 replaces records and re-enables
     * load-more; later pages append. No records or fewer than 20 disables load-more. A null body
     * changes nothing but the loading flag.
     */
    private void loadNextPage(int page) {
        // If a tab switch happens before the reply, e.g. seq captured as 3 while typeSeq is now 4,
        // the reply returns without touching records, page or the loading flag.
        final int seq = typeSeq;
        InviteApi.getRedemptionRecordPage(page, type, new ApiCallback() {

            @Override
            public void onNetworkError() {
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (seq != typeSeq) {
                    return;
                }
                if (isSuccess) {
                    JsonInfo result = (JsonInfo) data;
                    if (code == 0) {
                        RecordData exchangeData = (RecordData) result.getData();
                        if (exchangeData != null) {
                            // page advances only when a reply is applied, so a failed page is
                            // asked for again with the same number.
                            ExchangeRecordActivity.this.page = page;
                            if (page == 1) {
                                records.clear();
                                adapter.setLoadMoreEnabled(true);
                            }
                            if (exchangeData.list != null) {
                                records.addAll(exchangeData.list);
                            }
                            adapter.notifyDataSetChanged();
                            if (exchangeData.list == null || exchangeData.list.size() < 20) {
                                adapter.setLoadMoreEnabled(false);
                            }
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

    /**
     * Order matters: type and typeSeq change before the request so it carries the new tab and
     * sequence; initClick clears all three tabs before one is marked; records are emptied and page
     * set to 0 before loadMore, so the load-more listener's page + 1 asks for page 1.
     */
    private void switchType(int type) {
        this.type = type;
        typeSeq++;
        initClick();
        if (this.type == 0) {
            allView.setSelected(true);
            allStateView.setVisibility(View.VISIBLE);
        } else if (this.type == 1) {
            nearlyOneView.setSelected(true);
            nearlyOneStateView.setVisibility(View.VISIBLE);
        } else {
            nearlyThreeView.setSelected(true);
            nearlyThreeStateView.setVisibility(View.VISIBLE);
        }
        records.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        adapter.loadMore();
    }

    /**
     * Resets all three tabs to unselected with hidden indicators; switchType then marks exactly
     * one.
     */
    private void initClick() {
        allView.setSelected(false);
        allStateView.setVisibility(View.GONE);
        nearlyOneView.setSelected(false);
        nearlyOneStateView.setVisibility(View.GONE);
        nearlyThreeView.setSelected(false);
        nearlyThreeStateView.setVisibility(View.GONE);
    }

    private void initListener() {

        backView.setOnClickListener(clickListener);

        allView.setOnClickListener(clickListener);
        nearlyOneView.setOnClickListener(clickListener);
        nearlyThreeView.setOnClickListener(clickListener);

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the last applied page for the current type; e.g. after page 2 the
                // next request is page 3.
                loadNextPage(page + 1);
            }
        });
    }

    private void initView() {

        setContentView(R.layout.invite_activity_exchange_record);

        backView = findViewById(R.id.iv_back);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("兑换记录");

        expenseView = (TextView) findViewById(R.id.tv_point_zhichu);
        incomeView = (TextView) findViewById(R.id.tv_point_shouru);

        allView = findViewById(R.id.tv_all);
        // The all tab starts selected, matching type's default of 0, so tapping it before any
        // switch is ignored.
        allView.setSelected(true);
        allStateView = findViewById(R.id.iv_all_state);
        nearlyOneView = findViewById(R.id.tv_nearly_one);
        nearlyOneStateView = findViewById(R.id.iv_nearly_one_state);
        nearlyThreeView = findViewById(R.id.tv_nearly_three);
        nearlyThreeStateView = findViewById(R.id.iv_nearly_three_state);

        recyclerView = (RecyclerView) findViewById(R.id.rv_record);
        adapter = new LoadMoreAdapter<ExchangeGood>(this, recyclerView, R.layout.invite_item_record_goods, records) {
            @Override
            protected void convert(ViewHolder holder, ExchangeGood bean, int position) {
                if (bean != null) {
                    RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(bean.productCoverImg, imageView);
                    holder.setText(R.id.tv_good_name, bean.productName);
                    holder.setText(R.id.tv_jifen_price, bean.payableFeeBig + "积分");
                    TextView timeTv = (TextView) holder.getView(R.id.tv_time);
                    String time = DateUtils.formatMillis(bean.payTime, "yyyy-MM-dd");
                    timeTv.setText(time);
                    // The date is only shown on the first record of each day
                    if (position == 0) {
                        timeTv.setVisibility(View.VISIBLE);
                    } else {
                        // Compares the formatted day with the previous record's; two records paid
                        // at different hours of the same day format identically, so the second
                        // hides its date.
                        ExchangeGood good = records.get(position - 1);
                        String time2 = DateUtils.formatMillis(good.payTime, "yyyy-MM-dd");
                        if (time.equals(time2)) {
                            timeTv.setVisibility(View.GONE);
                        } else {
                            timeTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        // Text the adapter is given for an empty records list, such as a tab with no records.
        adapter.setEmptyText("暂无积分收支记录");
        recyclerView.setAdapter(adapter);
    }


}
