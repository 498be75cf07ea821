/*
 * Shows a paged list of reservation records of one kind, chosen by the "type" argument and fetched
 * with ReservationApi.listReservationOrder. The first page is requested with cursor 0 the first
 * time the fragment is both created and visible to the user. Pull-to-refresh reloads from 0, and
 * load-more passes the createTime of the last loaded row as the cursor. Each response replaces or
 * extends yuyueList, which the adapter renders directly. Tapping a row opens its detail screen for
 * a result, and a RESULT_OK answer reloads the list from the start.
 */
package com.elritix.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.MyYuyueBean;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class MyYuyueFragment extends BaseFragment {
    /**
     * Renders yuyueList by reference, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private LoadMoreAdapter<MyYuyueBean> adapter;
    private ArrayList<MyYuyueBean> yuyueList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Read from the "type" argument in onCreateView and sent unchanged with every list request.
     */
    private int type;
    /**
     * Set once the view exists; whichever of onResume or setUserVisibleHint first sees the
     * fragment visible clears it and starts the first load, so that load runs only once.
     */
    private boolean pendingLoad;

    private void initListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a running load is dropped, but the spinner must be stopped or
                // it would keep spinning with no request behind it.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.setLoadingFlag(true);
                    loadData(0);
                }
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The cursor is the createTime of the last row, or 0 for an empty list, which
                // loadData treats as a first page; e.g. a last row with createTime 5000 gives
                // loadData(5000), and its results are appended.
                long id = 0;
                if (yuyueList.size() > 0){
                    MyYuyueBean bean = yuyueList.get(yuyueList.size() - 1);
                    if (bean!=null){
                        id = bean.createTime;
                    }
                }

                loadData(id);
            }
        });
        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // The position indexes yuyueList directly; the detail screen receives
                // reservationNo under "id", and its result comes back to onActivityResult.
                MyYuyueBean bean = yuyueList.get(position);
                if (bean!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("id",bean.reservationNo);
                    navigateForResult(MyYuyueDetailActivity.class, bundle, 0);
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        // The spinner is shown at once because the first request only starts later, when the
        // fragment becomes visible.
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_rv);

        adapter = new LoadMoreAdapter<MyYuyueBean>(getContext(), recyclerView, R.layout.mine_item_fragment_my_yuyue, yuyueList) {
            @Override
            protected void convert(ViewHolder holder, MyYuyueBean bean, int position) {
                if (bean!=null){

                    holder.setText(R.id.tv_yuyue_id,"预约单号："+bean.reservationNo);
                    TextView tvYuyueStatus = (TextView) holder.getView(R.id.tv_yuyue_status);
                    // Status codes 0 to 5 each map to one fixed label; any other value sets no
                    // status text.
                    final int yuyueStatus = bean.reservationStatus;
                    switch (yuyueStatus) {
                        case 0:
                            tvYuyueStatus.setText("待确认");
                            break;
                        case 1:
                            tvYuyueStatus.setText("预约成功");
                            break;
                        case 2:
                            tvYuyueStatus.setText("待评价");
                            break;
                        case 3:
                            tvYuyueStatus.setText("已评价");
                            break;
                        case 4:
                            tvYuyueStatus.setText("已取消");
                            break;
                        case 5:
                            tvYuyueStatus.setText("已失效");
                            break;
                    }
                    holder.setText(R.id.tv_goods_name,bean.reservationName);
                    RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(bean.productCoverImg,imageView);
                    // reservationTime is treated as epoch milliseconds and shown to the minute.
                    holder.setText(R.id.tv_yuyue_time, DateUtils.formatMillis(bean.reservationTime, "yyyy-MM-dd HH:mm"));

                }


            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * An id of 0 requests the first page: on success the list is cleared and load-more is enabled
     * again. Any other id is the createTime cursor, and the rows it returns are appended.
     */
    public void loadData(final long id){
        ReservationApi.listReservationOrder(type, id, new ApiCallback() {
            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);

            }

            @Override
            public void onResult(boolean ok, int code, Object obj) {
                // Dismisses the loading dialog opened by onActivityResult; this runs before the
                // activity check so the dialog is closed even while the screen is finishing.
                AppHelper.dismissDialog();
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);

                if (ok) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (code == 0) {
                        ArrayList<MyYuyueBean> packages = (ArrayList<MyYuyueBean>) jsonInfo.getData();
                        // The old rows are cleared only after a successful first-page response, so
                        // they stay visible while a refresh runs and when it fails.
                        if (id == 0) {
                            yuyueList.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (packages != null) {
                            yuyueList.addAll(packages);
                        }
                        adapter.notifyDataSetChanged();
                        // Pages hold 20 rows: a short or null page ends paging, e.g. 20 rows keep
                        // load-more on, while 13 rows turn it off.
                        if (packages == null || packages.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }

                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());

                    }
                } else {
                    ToastUtil.showToast((String) obj);
                }
                // Clears the loading flag after success, error codes and failed calls alike, so
                // refresh and load-more can run again.
                adapter.setLoading(false);


            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null) {
            return;
        }
        // Only an OK result from the detail screen triggers a full reload behind a blocking
        // loading dialog.
        if (resultCode == Activity.RESULT_OK) {
            AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
            loadData(0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_fragment_list, null);
        Bundle bundle = getArguments();
        // The fragment must be created with arguments; a null bundle here throws.
        type = bundle.getInt("type");

        initViews(rootView);
        initListeners();
        // The first load is deferred until the fragment is visible.
        pendingLoad = true;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a fragment that is already visible when it resumes.
        if (getUserVisibleHint() && pendingLoad) {
            pendingLoad = false;
            loadData(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers a fragment that becomes visible later; the getView check prevents a load before
        // refreshLayout and adapter exist.
        if (isVisibleToUser && getView() != null && pendingLoad) {
            pendingLoad = false;
            loadData(0);
        }
    }
}
