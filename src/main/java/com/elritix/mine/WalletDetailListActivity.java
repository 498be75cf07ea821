/*
 * Shows a paged list of wallet transactions, filtered by wallet-type tabs. The first onResume
 * calls loadWalletInfo, which gets the tab list and the first page of rows together, selects the
 * first tab and fills both adapters. A tab click clears the rows and resets pageNo to 0, then asks
 * the load-more adapter for more; its listener calls loadDetailPage(pageNo + 1). A page result is
 * applied only if its tab and page number still match the current state. The callbacks and both
 * adapters share pageNo, currentDictValue and the two backing lists, and a page of fewer than 20
 * rows turns load-more off.
 */
package com.elritix.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.WalletData;
import com.elritix.mine.entity.WalletDetailItem;
import com.elritix.mine.entity.WalletTabBean;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;

import java.util.ArrayList;

/**
 * 荷包明细列表
 */
public class WalletDetailListActivity extends BaseActivity {

    private View backButton;
    private RecyclerView tabRecycler;
    private BaseRecyclerAdapter<WalletTabBean> tabAdapter;
    private ArrayList<WalletTabBean> tabList =  new ArrayList<>();
    /**
     * Key of the selected tab. The tab adapter compares it to draw the selection, and
     * loadDetailPage captures it to spot stale responses. It stays "0" until the first load finds
     * a first tab with a non-null dictValue.
     */
    private String currentDictValue = "0";
    private RecyclerView detailRecycler;
    private LoadMoreAdapter<WalletDetailItem> detailAdapter;
    private ArrayList<WalletDetailItem> detailList =  new ArrayList<>();
    /**
     * Full-page loading and error overlay. Its retry action reruns loadWalletInfo.
     */
    private LoadingView pageStateHelper;
    /**
     * Set in onCreate and cleared on the first onResume, so only the first resume loads data.
     */
    private boolean needReload;
    /**
     * Last page added to detailList, with 0 meaning none yet. The next request is always pageNo +
     * 1.
     */
    private int pageNo;

    /**
     * 加载钱包类型和第一页明细
     * */
    private void loadWalletInfo() {
        // On success both lists are replaced outright rather than appended to.
        MineApi.listWalletFromFirstClick(new ApiCallback() {

            @Override
            public void onResult(boolean netIsOk, int errCode, Object data) {
                // The callback can arrive after the activity has finished, so views are left
                // alone.
                if (isFinishing()) {
                    return;
                }
                if (netIsOk) {
                    // When netIsOk is true, data holds the JsonInfo. Otherwise it holds a message
                    // String.
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (errCode == 0) {
                        WalletData listData = (WalletData) jsonInfo.getData();
                        if (listData != null) {
                            pageStateHelper.dismiss();
                            // The first page of rows comes in this response, so the next load-more
                            // asks for page 2.
                            pageNo = 1;
                            tabList.clear();
                            if(listData.walletTypeList!=null) {
                                tabList.addAll(listData.walletTypeList);
                            }
                            // If the first tab or its dictValue is null, currentDictValue keeps
                            // its old value, such as "0" on the first load.
                            if(tabList.size()>0){
                                WalletTabBean firstBean = tabList.get(0);
                                if(firstBean!=null){
                                    String dictValue = firstBean.dictValue;
                                    if(dictValue!=null){
                                        currentDictValue = dictValue;
                                    }
                                }
                            }
                            // Redrawn after currentDictValue may have changed, so the selection
                            // marker follows it.
                            tabAdapter.notifyDataSetChanged();
                            detailList.clear();
                            if(listData.walletDetailList!=null) {
                                detailList.addAll(listData.walletDetailList);
                            }
                            // A full page is 20 rows. With 12 rows load-more is turned off. With
                            // exactly 20 it stays on, and a following short or empty page turns it
                            // off in loadDetailPage.
                            if(detailList.size()<20){
                                detailAdapter.setLoadMoreEnabled(false);
                            }else{
                                detailAdapter.setLoadMoreEnabled(true);
                            }
                            detailAdapter.notifyDataSetChanged();
                            detailAdapter.setLoading(false);
                        } else {
                            // A success with no data is treated like an error, so the overlay
                            // offers retry.
                            pageStateHelper.showError();
                        }
                    } else {
                        pageStateHelper.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    pageStateHelper.showError();
                    ToastUtil.showToast((String) data);
                }
            }

            @Override
            public void onNetworkError() {
                pageStateHelper.showError();
            }
        });
    }

    /**
     * Gets one page of rows for the tab selected when the call is made and appends it to
     * detailList. The tab key is captured now so the response can be checked against the tab
     * selected later.
     */
    private void loadDetailPage(final int page) {
        final String dictValue = currentDictValue;
        MineApi.listWalletDetail(page, dictValue, new ApiCallback() {

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(boolean netIsOk, int errCode, Object data) {
                // Runs before the early returns, so it also happens for results that are dropped.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                // A result for another tab or an outdated page is dropped.
                if (!dictValue.equals(currentDictValue) || page != pageNo + 1) {
                    return;
                }
                if (netIsOk) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (errCode == 0) {
                        ArrayList<WalletDetailItem> list = (ArrayList<WalletDetailItem>) jsonInfo.getData();
                        pageNo = page;
                        // Page 1 follows a tab switch. Load-more is turned back on because a short
                        // page on the previous tab may have turned it off.
                        if (page == 1) {
                            detailList.clear();
                            detailAdapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            detailList.addAll(list);
                        }
                        detailAdapter.notifyDataSetChanged();
                        // Checked after the rows are added: a null list or fewer than 20 rows ends
                        // paging for this tab.
                        if(list==null || list.size()<20){
                            detailAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
                detailAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // Also leaves pageNo unchanged, so the same page can be requested again.
                detailAdapter.setLoading(false);
            }
        });
    }

    /**
     * Needs the views and adapters created in initViews, so it must run after it.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new ViewClickListener() {

            @Override
            public void onViewClicked(View v) {
                finish();
            }
        });
        tabAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                WalletTabBean bean = tabList.get(position);
                if(bean!=null && bean.dictValue!=null){
                    // Nothing happens for a null tab or a null key, so currentDictValue never
                    // becomes null.
                    tabRecycler.scrollToPosition(position);
                    currentDictValue = bean.dictValue;
                    tabAdapter.notifyDataSetChanged();

                    detailList.clear();
                    detailAdapter.notifyDataSetChanged();
                    // Makes the next request page 1, which loadDetailPage treats as a fresh start.
                    // Responses still pending for the old tab then fail its key check.
                    pageNo = 0;
                    detailAdapter.loadMore();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        detailAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Always asks for the page after the last one applied.
                loadDetailPage(pageNo+1);
            }
        });
        detailAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                WalletDetailItem clickItem = detailList.get(position);
                if (clickItem != null) {
                    android.os.Bundle bundle = new android.os.Bundle();
                    // Sends the row's detail id under "id" and its order number under "name" to
                    // the detail screen.
                    bundle.putString("id", clickItem.accountDetailId);
                    bundle.putString("name", clickItem.orderNo);
                    navigateWithBundle(WalletDetailItemActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Builds the layout and both adapters over tabList and detailList. The adapters keep those
     * list objects, which is why the code clears and refills the lists instead of replacing them.
     */
    private void initViews() {
        setContentView(R.layout.mine_activity_wallet_detail_list);
        backButton = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("荷包明细");

        tabRecycler = (RecyclerView) findViewById(R.id.rv_tab);
        tabAdapter = new BaseRecyclerAdapter<WalletTabBean>(WalletDetailListActivity.this, R.layout.mine_item_wallet_list_tab, tabList) {
            @Override
            protected void convert(ViewHolder holder, final WalletTabBean data, int position) {
                if (data != null) {
                    TextView nameView = (TextView) holder.getView(R.id.tv_tab_name);
                    nameView.setText(data.dictName);
                    ImageView stateView = (ImageView) holder.getView(R.id.iv_tab_state);
                    // currentDictValue is never null, so this equals call is safe even when the
                    // tab's dictValue is null (that just gives false). The matching tab gets the
                    // selected text state and a visible indicator, and every other tab hides it.
                    if(currentDictValue.equals(data.dictValue)){
                        nameView.setSelected(true);
                        stateView.setVisibility(View.VISIBLE);
                    }else{
                        nameView.setSelected(false);
                        stateView.setVisibility(View.GONE);
                    }
                }
            }
        };
        tabRecycler.setAdapter(tabAdapter);

        detailRecycler = (RecyclerView) findViewById(R.id.rv_detail);
        detailAdapter = new LoadMoreAdapter<WalletDetailItem>(WalletDetailListActivity.this, detailRecycler,
                R.layout.mine_item_wallet_list_detail, detailList) {
            @Override
            protected void convert(ViewHolder holder, final WalletDetailItem data, int position) {
                if (data != null) {
                    View itemView = holder.getView(R.id.out_frame);
                    // Rows alternate between two backgrounds by position: even rows get the
                    // stroked shape.
                    if(position%2==0){
                        itemView.setBackgroundResource(R.drawable.red_shape_ffe5e5_stroke);
                    }else{
                        itemView.setBackgroundResource(R.drawable.red_shape_fff5f5);
                    }
                    holder.setText(R.id.tv_detail_name, data.accountTypeName);
                    holder.setText(R.id.tv_last, "剩余社区币 "+NumberFormatUtils.formatPrice(data.surplusAccountMoney));
                    // createTime is formatted as epoch milliseconds.
                    holder.setText(R.id.tv_detail_time, DateUtils.formatMillis(data.createTime, "yyyy-MM-dd HH:mm"));
                    TextView tipView = (TextView)holder.getView(R.id.tv_detail_num);
                    double resultNum = data.accountMoneyNum;
                    // Positive amounts get an explicit "+" and red text. Zero and negative amounts
                    // show their formatted value in blue.
                    if(resultNum>0){
                        tipView.setText("+"+NumberFormatUtils.formatPrice(data.accountMoneyNum));
                        tipView.setTextColor(ContextCompat.getColor(WalletDetailListActivity.this, R.color.red_ff4c4c));
                    }else{
                        tipView.setText(NumberFormatUtils.formatPrice(resultNum));
                        tipView.setTextColor(ContextCompat.getColor(WalletDetailListActivity.this, R.color.blue_2ea4ff));
                    }
                }
            }
        };
        detailRecycler.setAdapter(detailAdapter);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();

        // The overlay is created after bindListeners and shown at once. The data is requested in
        // onResume, not here.
        pageStateHelper = new LoadingView(this, new LoadingView.RetryListener() {

            @Override
            public void onRetry() {
                loadWalletInfo();
            }
        });
        pageStateHelper.show();
        needReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the overlay if it is still showing when the activity is destroyed.
        if (pageStateHelper != null) {
            pageStateHelper.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) { // 首次显示时加载数据
            // Cleared before loading, so coming back from the detail screen keeps the current tab
            // and the rows already loaded.
            needReload = false;
            loadWalletInfo();
        }
    }

}
