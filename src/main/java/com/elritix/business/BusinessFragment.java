/*
 * Shows a horizontal strip of video categories above a paged, pull-to-refresh list of videos for
 * the selected category, with play and share buttons on each row. The first time the fragment is
 * visible with a view, loadTypes fetches the categories, selects the first one and calls
 * loadPage(1). Later pages come from the load-more listener and refreshes come from the swipe
 * listener, and both also go through loadPage. These paths share currentTypeId, currentPage and
 * loadSerial; switching category bumps loadSerial so that replies for the old category are
 * dropped. List rows read typePositions, which loadTypes fills, to pick a color for each category
 * label.
 */
package com.elritix.business;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import app.dialog2.LoadingOverlay;
import app.listeners.ViewClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dbysmg.base.view.BaseFragment;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.BusinessApi;
import com.elritix.base.AppHelper;
import com.elritix.business.entity.BusinessBean;
import com.elritix.business.entity.BusinessType;
import com.elritix.common.VideoShowActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.util.WeChatShare;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessFragment extends BaseFragment {
    private RecyclerView typeRecycler;
    private BaseRecyclerAdapter<BusinessType> typeAdapter;
    private ArrayList<BusinessType> types = new ArrayList<>();
    /**
     * Maps each category name to its index in types. It is rebuilt on every successful category
     * load and read by list rows to choose a color. If two categories share a name, the later
     * index overwrites the earlier one.
     */
    private HashMap<String, Integer> typePositions = new HashMap<>();
    /**
     * Id of the selected category. It is sent with every video request and compared in the chip
     * binder to set the selected state.
     */
    private String currentTypeId;
    /**
     * Last page loaded successfully. It is reset to 0 on a category switch so that the next
     * load-more request asks for page 1.
     */
    private int currentPage;
    /**
     * Generation counter for video requests. loadPage captures it, and any reply whose captured
     * value no longer matches is ignored.
     */
    private int loadSerial;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreAdapter<BusinessBean> listAdapter;
    private ArrayList<BusinessBean> items = new ArrayList<>();
    private RecyclerView listRecycler;
    /**
     * True once a view exists and the first load has not run yet. onResume and setUserVisibleHint
     * clear it before calling loadTypes, so the initial load runs once per created view.
     */
    private boolean loaded;
    /**
     * Wraps the content view with loading, content and error states; its retry action reruns
     * loadTypes.
     */
    private LoadingOverlay stateLayout;
    private IWXAPI wxApi;

    /**
     * Requests the category list. On error code 0 it replaces types, refreshes the chip strip,
     * rebuilds typePositions and starts loading page 1 of the first category. A failed call, a
     * non-zero code or a network error switches the overlay to its error state, and retry from
     * there calls this method again.
     */
    private void loadTypes() {
        BusinessApi.getVideoClassify(new ApiCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object entity) {
                // Replies can arrive after the activity is gone, so touching views is skipped in
                // that case.
                if (getActivity() == null || getActivity().isFinishing()) return;
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) entity;
                    switch (errorCode) {
                        case 0:
                            stateLayout.showContent();
                            ArrayList<BusinessType> list = (ArrayList<BusinessType>) jsonInfo.getData();
                            types.clear();
                            if (list != null)
                                types.addAll(list);
                            typeAdapter.notifyDataSetChanged();
                            for (int i = 0; i < types.size(); i++) {
                                BusinessType item = types.get(i);
                                typePositions.put(item.classifyName, i);
                            }
                            // With no categories there is nothing to select, so no video request
                            // is made and the list is left as it was.
                            if (types.isEmpty())
                                break;
                            // The spinner is shown by hand because this load was not started by a
                            // swipe.
                            refreshLayout.setRefreshing(true);
                            currentTypeId = types.get(0).id;
                            loadPage(1);
                            break;
                        default:
                            stateLayout.showError();
                            ToastUtil.showToast(jsonInfo.getMsg());
                            break;
                    }
                } else {
                    // On a failed call the callback passes an error message string instead of a
                    // JsonInfo.
                    stateLayout.showError();
                    ToastUtil.showToast((String) entity);
                }
            }

            @Override
            public void onNetworkError() {
                stateLayout.showError();
            }
        });
    }

    /**
     * Fetches one page of videos for currentTypeId. A successful page 1 replaces items and
     * re-enables load-more, while later pages append. A page with fewer than 20 entries, or none
     * at all, turns load-more off: 20 rows keeps paging on, 7 rows ends it.
     */
    private void loadPage(final int page) {
        // Captured now and compared when the reply arrives. If a category switch bumped loadSerial
        // in the meantime, the reply belongs to the old category and is discarded before any view
        // or list is touched.
        final int serial = loadSerial;
        BusinessApi.getVideos(page, currentTypeId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object entity) {
                if (getActivity() == null || getActivity().isFinishing() || serial != loadSerial)
                    return;
                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) entity;
                    switch (errorCode) {
                        case 0:
                            ArrayList<BusinessBean> list = (ArrayList<BusinessBean>) jsonInfo.getData();
                            // currentPage only advances on success, so a failed load-more asks for
                            // the same page next time.
                            currentPage = page;
                            if (page == 1) {
                                items.clear();
                                listAdapter.setLoadMoreEnabled(true);
                            }
                            if (null != list)
                                items.addAll(list);
                            listAdapter.notifyDataSetChanged();

                            if (list == null || list.size() < 20)
                                listAdapter.setLoadMoreEnabled(false);
                            break;
                        default:
                            ToastUtil.showToast(jsonInfo.getMsg());
                            break;
                    }
                } else
                    ToastUtil.showToast((String) entity);

                // Runs for every reply that passed the checks above, whether it succeeded,
                // returned an error code or failed, so the adapter can start another load.
                listAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                listAdapter.setLoading(false);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent; the fragment's root is the overlay container
        // returned below, not this view.
        View contentView = inflater.inflate(R.layout.business_fragment, null);
        stateLayout = new LoadingOverlay(getContext(), contentView, new LoadingOverlay.RetryCallback() {
            @Override
            public void onRetry() {
                loadTypes();
            }
        });
        // Views and adapters must exist before bindListeners attaches listeners to them.
        initViews(contentView);
        bindListeners();
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        // Marks the view as ready. The actual first load waits until onResume or
        // setUserVisibleHint sees the fragment visible.
        loaded = true;
        return stateLayout.getContainer();
    }

    /**
     * Wires up category clicks, pull-to-refresh and load-more; each of them ends in loadPage.
     */
    private void bindListeners() {
        typeAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View parent, RecyclerView.ViewHolder holder, int position) {
                BusinessType item = types.get(position);
                if (null != item) {
                    currentTypeId = item.id;
                    // Redraws every chip so the binder moves the selected state to the new
                    // currentTypeId.
                    typeAdapter.notifyDataSetChanged();
                    typeRecycler.scrollToPosition(position);

                    // The old category's rows are cleared at once rather than when the new page
                    // arrives.
                    items.clear();
                    listAdapter.notifyDataSetChanged();
                    // With currentPage at 0, the load-more listener's currentPage + 1 asks for
                    // page 1 of the new category.
                    currentPage = 0;
                    // Invalidates any reply still in flight for the previous category.
                    loadSerial++;
                    listAdapter.loadMore();
                }
            }

            @Override
            public boolean onItemLongClick(View parent, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a load is already in progress, that load wins: the spinner is dismissed and
                // this refresh is dropped.
                if (listAdapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // Sets the same loading flag checked above, so overlapping refreshes are refused
                // until loadPage clears it.
                listAdapter.setLoadingFlag(true);
                loadPage(1);
            }
        });
        listAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(currentPage + 1);
            }
        });
    }

    /**
     * Builds the horizontal category strip and the video list. Both adapters are backed directly
     * by the types and items lists, so those lists are changed in place and followed by a notify
     * call.
     */
    private void initViews(View view) {


        typeRecycler = (RecyclerView) view.findViewById(R.id.rv_type);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        typeRecycler.setLayoutManager(linearLayoutManager);
        typeAdapter = new BaseRecyclerAdapter<BusinessType>(getContext(), R.layout.business_item_type, types) {
            @Override
            protected void convert(ViewHolder holder, BusinessType item, int position) {
                if (null != item) {
                    TextView tvClassify = (TextView) holder.getView(R.id.tv_classify);
                    tvClassify.setText(item.classifyName);
                    // Only the chip whose id equals currentTypeId is drawn as selected.
                    tvClassify.setSelected(currentTypeId.equals(item.id));
                }
            }
        };
        typeRecycler.setAdapter(typeAdapter);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        listRecycler = (RecyclerView) view.findViewById(R.id.list_rv);
        listAdapter = new LoadMoreAdapter<BusinessBean>(getContext(), listRecycler, R.layout.business_item_list, items) {
            @Override
            protected void convert(ViewHolder holder, BusinessBean item, int position) {
                if (item == null)
                    return;
                CircleImageView ivCover = (CircleImageView) holder.getView(R.id.iv_cover);
                ImageLoader.loadImageWithPlaceholder(item.headUrl, ivCover, R.drawable.icon_default_user);
                // Rows without a user name show a fixed fallback text.
                holder.setText(R.id.tv_name, item.userName == null ? "未知" : item.userName);
                holder.setText(R.id.tv_time, DateUtils.formatMillis(item.createTime, "yyyy-MM-dd HH:mm"));
                RoundedImageView ivVideo = (RoundedImageView) holder.getView(R.id.iv_video);
                ImageLoader.loadImage(item.videoCover, ivVideo);
                holder.setText(R.id.tv_content, item.titleContent);
                TextView tvType = (TextView) holder.getView(R.id.tv_type);
                tvType.setText(item.classifyName);
                // Label colors cycle through four styles based on the category's index in the
                // strip. For example, a category at index 5 gives 5 % 4 = 1, the red style, so all
                // rows of one category share a color.
                int typeIndex = typePositions.get(item.classifyName) % 4;
                switch (typeIndex) {
                    case 0:
                        tvType.setBackground(ContextCompat.getDrawable(BusinessFragment.this.getContext(), R.drawable.green_shape_f0fff5_r2));
                        tvType.setTextColor(ContextCompat.getColor(BusinessFragment.this.getContext(), R.color.green_2abf5a));
                        break;
                    case 1:
                        tvType.setBackground(ContextCompat.getDrawable(BusinessFragment.this.getContext(), R.drawable.red_shape_fff0f0_r2));
                        tvType.setTextColor(ContextCompat.getColor(BusinessFragment.this.getContext(), R.color.red_ff4c4c));
                        break;
                    case 2:
                        tvType.setBackground(ContextCompat.getDrawable(BusinessFragment.this.getContext(), R.drawable.blue_shape_f0f6ff_r2));
                        tvType.setTextColor(ContextCompat.getColor(BusinessFragment.this.getContext(), R.color.blue_338aff));
                        break;
                    case 3:
                        tvType.setBackground(ContextCompat.getDrawable(BusinessFragment.this.getContext(), R.drawable.orange_shape_fffbf0_r2));
                        tvType.setTextColor(ContextCompat.getColor(BusinessFragment.this.getContext(), R.color.orange_ffa700));
                        break;
                }

                TextViewPlus tvShare = (TextViewPlus) holder.getView(R.id.tv_share);
                // The row position goes in the view tag so the one shared click listener can find
                // the item in items.
                tvShare.setTag(position);
                tvShare.setOnClickListener(BusinessFragment.this.itemClickListener);
                View playView = holder.getView(R.id.go_to_video);
                playView.setTag(position);
                playView.setOnClickListener(BusinessFragment.this.itemClickListener);
            }
        };
        // Shown while items is empty.
        listAdapter.setEmptyView("暂无数据", R.drawable.empty_order);
        listRecycler.setAdapter(listAdapter);
    }

    /**
     * One listener serves every row's play and share buttons. It tells them apart by view id and
     * reads the row position from the tag set in convert.
     */
    private ViewClickListener itemClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.go_to_video:
                    final int position = (int) view.getTag();
                    final BusinessBean bean = items.get(position);
                    // VideoShowActivity receives the title under "name" and the video URL under
                    // "entity".
                    Bundle b = new Bundle();
                    b.putString("name", bean.titleContent);
                    b.putString("entity", bean.videoUrl);
                    BusinessFragment.this.navigateWithBundle(VideoShowActivity.class, b);
                    break;
                case R.id.tv_share:
                    final int share_position = (int) view.getTag();
                    final BusinessBean item = items.get(share_position);
                    // Without a cover, the share goes out at once with no thumbnail. Otherwise the
                    // cover is downloaded first and the share is sent only from onResourceReady,
                    // so nothing is shared if that download fails.
                    if (TextUtils.isEmpty(item.videoCover)) {
                        String url = AppHelper.getMediaUrl(item.videoUrl);
                        WeChatShare.shareVideo(wxApi, null, item.classifyName, item.titleContent, url);
                    } else {
                        // Glide is bound to this fragment, so the request follows the fragment's
                        // lifecycle.
                        RequestBuilder<Bitmap> callBuilder = Glide.with(BusinessFragment.this).asBitmap();
                        callBuilder.load(AppHelper.getAbsoluteUrl(item.videoCover));
                        callBuilder.into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                String url = AppHelper.getMediaUrl(item.videoUrl);
                                WeChatShare.shareVideo(wxApi, resource, item.classifyName, item.titleContent, url);
                            }

                            // There is nothing to release here: the bitmap is handed to the share
                            // call and is not shown in a view.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Runs the first category load when the fragment resumes while already visible; the loaded
     * check keeps later resumes from reloading.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && loaded) {
            loaded = false;
            loadTypes();
        }
    }

    /**
     * Covers the case where the fragment becomes visible after it has resumed. Without a view
     * there is nothing to fill yet, so the load is left for onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser)
            return;
        if (getView() == null)
            return;
        if (loaded) {
            loaded = false;
            loadTypes();
        }
    }
}
