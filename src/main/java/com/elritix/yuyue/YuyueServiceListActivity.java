/*
 * Lists reservable services in pages so the user can pick one, and returns the picked item's id
 * and name to the caller as the activity result. The caller may pass an `id`, which marks the
 * currently chosen row. The first load is deferred from `onCreate` to `onResume` through
 * `pendingRefresh`. Pull-to-refresh reloads page 1, and load-more fetches `currentPage + 1`. The
 * title's right button opens a reservation-notice web page whose URL is fetched on first use and
 * cached in `noticeUrl`.
 */
package com.elritix.yuyue;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;
import com.elritix.yuyue.entity.YuyueItem;

import java.util.ArrayList;

public class YuyueServiceListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView serviceList;
    private LoadMoreAdapter<YuyueItem> serviceAdapter;

    private View backButton;
    private TextView rightButton;

    /**
     * Defaults to "-1" when no id is passed in. Rows whose `productId` equals it are drawn in the
     * selected state.
     */
    private String selectedId = "-1";
    private ArrayList<YuyueItem> services = new ArrayList<>();

    /**
     * Notice page URL, cached after the first successful fetch so later taps open the page without
     * a request.
     */
    private String noticeUrl;

    /**
     * Last page loaded successfully. Load-more requests the page after it.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Falls back to "-1" when the extras exist but carry no id.
                selectedId = bundle.getString("id", "-1");
            }
        }
        initViews();
        bindListeners();

        // The spinner is shown at once, but the request itself waits until `onResume` consumes
        // `pendingRefresh`.
        refreshLayout.setRefreshing(true);
        pendingRefresh = true;
    }

    private void initViews() {
        setContentView(R.layout.yuyue_activity_service_list);
        backButton = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("预约服务");
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("预约须知");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setRefreshing(true);
        serviceList = (RecyclerView) findViewById(R.id.rv_list);
        serviceAdapter = new LoadMoreAdapter<YuyueItem>(this, serviceList, R.layout.yuyue_item_service_list, services) {
            @Override
            protected void convert(ViewHolder holder, YuyueItem item, int position) {
                if (item != null) {
                    RoundedImageView goodImage = (RoundedImageView) holder.getView(R.id.iv_service_img);
                    ImageLoader.loadImage(item.productCoverImg, goodImage);

                    holder.setText(R.id.tv_service_name, item.productName);
                    holder.setText(R.id.tv_service_price, "￥" + NumberFormatUtils.formatPrice(item.productPrice));

                    ImageView statusImage = (ImageView) holder.getView(R.id.iv_status);
                    // Selection is set on every bind, so a recycled row never keeps the selected
                    // state of a previous item.
                    statusImage.setSelected(selectedId.equals(item.productId));
                }
            }
        };
        serviceList.setAdapter(serviceAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a load is already running, the pull is cancelled rather than starting a
                // second request alongside it.
                if (serviceAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Marks the adapter as loading before the page-1 request so that overlapping pulls
                // hit the check above.
                serviceAdapter.setLoadingFlag(true);
                loadServices(1);
            }
        });
        serviceAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, after pages 1 and 2, this requests page 3. A failed page leaves
                // `currentPage` unchanged, so the same page is asked for again.
                loadServices(currentPage + 1);
            }
        });
        serviceAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                YuyueItem item = services.get(position);
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("id", item.productId);
                    intent.putExtra("name", item.productName);
                    // Sends the picked service back to the calling activity as an OK result and
                    // closes this screen.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    /**
     * Fetches one page. Page 1 replaces the list and re-enables load-more, and later pages append
     * to it.
     */
    public void loadServices(final int page) {
        ReservationApi.listServiceItem(page, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                if (YuyueServiceListActivity.this.isFinishing()) {
                    return;
                }
                // The refresh spinner stops on every result once the screen is not finishing,
                // whether the request succeeded or failed.
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<YuyueItem> items = (ArrayList<YuyueItem>) info.getData();
                        currentPage = page;
                        if (page == 1) {
                            services.clear();
                            serviceAdapter.setLoadMoreEnabled(true);
                        }
                        if (items != null) {
                            services.addAll(items);
                        }
                        serviceAdapter.notifyDataSetChanged();
                        // A page of fewer than 20 items, or a null list, ends paging. For example,
                        // 20 items keep load-more on and 3 items turn it off.
                        if (items == null || items.size() < 20) {
                            serviceAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
                // Cleared on every result path past the finishing check, including error toasts.
                serviceAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // A network error stops both indicators and leaves the list as it was.
                refreshLayout.setRefreshing(false);
                serviceAdapter.setLoading(false);
            }
        });
    }

    /**
     * Uses the cached URL when there is one. Otherwise it shows a blocking dialog, fetches the
     * URL, caches it and opens the web page.
     */
    public void showNotice() {
        if (!TextUtils.isEmpty(noticeUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", "预约须知");
            bundle.putString("web_url", noticeUrl);
            navigateWithBundle(CommonWebActivity.class, bundle);
            return;
        }
        AppHelper.showDialog(this, R.string.dialog_loading, false);
        ReservationApi.getReservationNotice(new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                // The dialog is dismissed before the finishing check, so it is closed even when
                // the screen is already closing.
                AppHelper.dismissDialog();
                if (YuyueServiceListActivity.this.isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (code == 0) {
                        String website = (String) info.getData();
                        // A null URL opens nothing and shows no message, and `noticeUrl` stays
                        // empty, so the next tap fetches again.
                        if (website != null) {
                            noticeUrl = website;

                            Bundle bundle = new Bundle();
                            bundle.putString("name", "预约须知");
                            bundle.putString("web_url", noticeUrl);
                            navigateWithBundle(CommonWebActivity.class, bundle);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * Set in `onCreate` and cleared on the first `onResume`, so only the first resume triggers the
     * initial page-1 load.
     */
    private boolean pendingRefresh;

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            loadServices(1);
        }
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_right:
                    showNotice();
                    break;
            }
        }
    };
}
