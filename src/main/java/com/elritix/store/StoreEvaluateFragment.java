/*
 * Shows a store's reviews in a paged list under a header row of filter tags built from per-rating
 * counts. loadEvaluates is the single fetch path. It sends the time of the last shown review as a
 * cursor, along with the current filter type. Its callback either replaces the shared evaluates
 * list that the adapter renders (cursor 0) or appends to it. The first page is requested once, by
 * whichever of onResume and setUserVisibleHint first finds the fragment visible with its view
 * created. Tag clicks change evaluateType and empty the list before asking the adapter to load
 * again.
 */
package com.elritix.store;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import app.util.DensityUtil;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.common.GalleryActivity;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.store.entity.EvaluateBean;
import com.elritix.store.entity.EvaluateData;
import com.elritix.store.entity.TagBean;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.FlowLayout;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * Description: 店铺评价信息
 */

public class StoreEvaluateFragment extends BaseFragment {

    /**
     * Host set in onAttach; the cast means this fragment can only attach to a StoreDetailActivity,
     * any other host throws ClassCastException. It is used as the context for colors, sizes and
     * inflation.
     */
    private StoreDetailActivity activity;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<EvaluateBean> adapter;
    /**
     * Backing list handed to the adapter in initViews, so it is changed in place and each change
     * is followed by notifyDataSetChanged rather than replacing the list.
     */
    private ArrayList<EvaluateBean> evaluates = new ArrayList<>();
    /**
     * Filled once from the first successful reply that carries counts; its positions match the
     * children of tagFlow, so a tag click index maps straight into it.
     */
    private ArrayList<TagBean> tags = new ArrayList<>();
    private FlowLayout tagFlow;
    /**
     * Current filter sent with every request; it starts at 0, the type handled by case 0 in
     * showTags.
     */
    private int evaluateType;
    /**
     * True from onCreate until the first page is requested, so the initial load fires only once
     * per fragment instance even though both onResume and setUserVisibleHint can trigger it.
     */
    private boolean needLoad;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (StoreDetailActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLoad = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_fragment_evaluate_layout, null);
        // initViews must run before bindEvents, because bindEvents attaches listeners to the
        // adapter and tagFlow that initViews creates.
        initViews(view);
        bindEvents();

        return view;
    }

    /**
     * lastTime is the evaluateTime of the last shown review, or 0 for a first page; type is
     * captured so the reply can be compared with the filter current when it arrives.
     */
    private void loadEvaluates(final long lastTime, final int type) {
        StoreApi.listEvaluationByStore(lastTime, type, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // On network failure the list is only refreshed and the loading flag cleared; the
                // activity and filter checks of onResult are not applied here and the rows stay as
                // they were.
                adapter.notifyDataSetChanged();
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean isSuccess, int resultCode, Object result) {
                // Runs before the checks below, so it happens even for replies that are then
                // dropped.
                AppHelper.dismissDialog();
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A reply for a filter other than the current one is dropped without touching the
                // list.
                if (type != evaluateType) {
                    return;
                }

                if (isSuccess) {
                    JsonInfo info = (JsonInfo) result;
                    if (resultCode == 0) {
                        EvaluateData data = (EvaluateData) info.getData();
                        if (data != null) {
                            // If the reply has no counts, tags stays empty and the next reply
                            // tries again; showTags still runs and populates an empty row.
                            if (tags.size() == 0) { //只加载标签一次
                                if (data.evalutionStoreCounts != null) {
                                    tags.addAll(data.evalutionStoreCounts);
                                }
                                showTags();
                            }
                            // A zero cursor marks a fresh first page: old rows are dropped and
                            // paging re-enabled, since a short earlier page may have switched it
                            // off.
                            if (lastTime == 0) {
                                evaluates.clear();
                                adapter.setLoadMoreEnabled(true);
                            }
                            if (data.evaluationStoreLists != null) {
                                evaluates.addAll(data.evaluationStoreLists);
                            }

                            adapter.notifyDataSetChanged();
                            // Page size is 20: a reply with fewer rows, e.g. 12, or none is taken
                            // as the end and stops further load-more requests, while exactly 20
                            // keeps paging on even if nothing follows.
                            if (data.evaluationStoreLists == null || data.evaluationStoreLists.size() < 20) {
                                adapter.setLoadMoreEnabled(false);
                            }
                        }
                    } else {
                        // Non-zero code: the server message is shown and the list is left
                        // unchanged.
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    // On a failed request the result is cast to String and shown as the message.
                    ToastUtil.showToast((String) result);
                }

                // The loading flag is cleared on every path that passes the activity and filter
                // checks, whether the request succeeded or failed.
                adapter.setLoading(false);
            }
        });
    }

    /**
     * Builds one tag view per entry of tags through the FlowLayout provider; the text is the
     * rating label plus a space and its count, e.g. type 2 with count 15 ends in " 15". Types 4
     * and 5 use the second color and selector, 0 to 3 the first; any other value, or a null bean,
     * keeps the layout defaults.
     */
    private void showTags() {
        tagFlow.populate(tags, new FlowLayout.ViewProvider() {
            @Override
            public View getView(int position) {
                TagBean bean = tags.get(position);
                TextView tagView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.store_item_evaluate_tag, tagFlow,
                        false);
                if (bean != null) {
                    switch (bean.evaluateStore) {
                        case 0:
                            tagView.setText("全部 " + bean.count);
                            tagView.setTextColor(ContextCompat.getColor(activity, R.color.txt_gray_666666_to_white_color));
                            tagView.setBackgroundResource(R.drawable.store_tag_1_selector);
                            break;
                        case 1:
                            tagView.setText("非常满意 " + bean.count);
                            tagView.setTextColor(ContextCompat.getColor(activity, R.color.txt_gray_666666_to_white_color));
                            tagView.setBackgroundResource(R.drawable.store_tag_1_selector);
                            break;
                        case 2:
                            tagView.setText("满意 " + bean.count);
                            tagView.setTextColor(ContextCompat.getColor(activity, R.color.txt_gray_666666_to_white_color));
                            tagView.setBackgroundResource(R.drawable.store_tag_1_selector);
                            break;
                        case 3:
                            tagView.setText("一般 " + bean.count);
                            tagView.setTextColor(ContextCompat.getColor(activity, R.color.txt_gray_666666_to_white_color));
                            tagView.setBackgroundResource(R.drawable.store_tag_1_selector);
                            break;
                        case 4:
                            tagView.setText("不满意 " + bean.count);
                            tagView.setTextColor(ContextCompat.getColor(activity, R.color.txt_gray_to_gray_color));
                            tagView.setBackgroundResource(R.drawable.store_tag_2_selector);
                            break;
                        case 5:
                            tagView.setText("非常不满意 " + bean.count);
                            tagView.setTextColor(ContextCompat.getColor(activity, R.color.txt_gray_to_gray_color));
                            tagView.setBackgroundResource(R.drawable.store_tag_2_selector);
                            break;
                    }
                }

                // The first tag is shown selected whenever the row is built, which lines up with
                // the starting filter when the first entry is type 0.
                if (position == 0) {
                    tagFlow.setViewSelected(tagView);
                }
                return tagView;
            }
        });
    }

    private void bindEvents() {
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With an empty list, or a null last entry, the cursor stays 0 and loadEvaluates
                // treats the request as a first page.
                long lastTime = 0;
                if (evaluates.size() > 0) {
                    EvaluateBean bean = evaluates.get(evaluates.size() - 1);
                    if (bean != null) {
                        lastTime = bean.evaluateTime;
                    }
                }
                loadEvaluates(lastTime, evaluateType);
            }
        });

        tagFlow.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes tags directly, relying on showTags having created one view per
                // entry in order.
                TagBean bean = tags.get(position);
                if (bean != null) {
                    tagFlow.setViewSelected(view);
                    evaluateType = bean.evaluateStore;
                    // With the list emptied, a cursor computed by the load-more listener comes out
                    // as 0, so the new filter starts from its first page; the old rows also
                    // disappear at once.
                    evaluates.clear();
                    adapter.notifyDataSetChanged();
                    adapter.loadMore();
                }
            }
        });
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_evaluate);
        // Picture cell height: screen width minus 80dp, split three ways; e.g. 1080 px wide at
        // density 3 gives (1080 - 240) / 3 = 280 px. Computed once here and captured by every
        // picture adapter.
        final int itemSize = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(activity, 80.0F)) / 3;

        // Binds each review row: avatar with placeholder, name with a fallback when null, date as
        // yyyy-MM-dd, rating label and icon, optional text and optional picture grid.
        adapter = new LoadMoreAdapter<EvaluateBean>(activity, recyclerView, R.layout.store_item_evaluate, evaluates) {
            @Override
            protected void convert(ViewHolder holder, final EvaluateBean bean, int position) {
                if (bean != null) {
                    CircleImageView cover = holder.getView(R.id.iv_evaluate_cover);
                    ImageLoader.loadImageWithPlaceholder(bean.userPortrait, cover, R.drawable.icon_default_user);
                    holder.setText(R.id.tv_evaluate_name, bean.userName == null ? "未知" : bean.userName);
                    holder.setText(R.id.tv_evaluate_time, DateUtils.formatMillis(bean.evaluateTime, "yyyy-MM-dd"));
                    TextViewPlus tv = holder.getView(R.id.tv_evaluate);
                    // Only types 1 to 5 set the label and icon; other values leave the view
                    // unchanged.
                    switch (bean.evaluateStore) {
                        case 1:
                            tv.setText("非常满意");
                            tv.setDrawableLeft(R.drawable.store_evaluate_very_satisfied);
                            break;
                        case 2:
                            tv.setText("满意");
                            tv.setDrawableLeft(R.drawable.store_evaluate_satisfied);
                            break;
                        case 3:
                            tv.setText("一般");
                            tv.setDrawableLeft(R.drawable.store_evaluate_normal);
                            break;
                        case 4:
                            tv.setText("不满意");
                            tv.setDrawableLeft(R.drawable.store_evaluate_not_satisfied);
                            break;
                        case 5:
                            tv.setText("非常不满意");
                            tv.setDrawableLeft(R.drawable.store_evaluate_very_not_satisfied);
                            break;
                    }

                    TextView content = holder.getView(R.id.tv_evaluate_content);
                    // Visibility is set on both branches because row views are reused; without the
                    // VISIBLE call a recycled row could keep a hidden text.
                    if (TextUtils.isEmpty(bean.evaluateContent)) {
                        content.setVisibility(View.GONE);
                    } else {
                        content.setVisibility(View.VISIBLE);
                        content.setText(bean.evaluateContent);
                    }
                    GridView gridView = (NoScrollGridView) holder.getView(R.id.grid_pictures);
                    // evaluateImgs is a comma-separated list of picture addresses: "a,b,c" gives
                    // three ImgBeans, and since String.split drops trailing empty entries "a,b,"
                    // gives two.
                    if (!TextUtils.isEmpty(bean.evaluateImgs)) {
                        gridView.setVisibility(View.VISIBLE);
                        final ArrayList<ImgBean> images = new ArrayList<>();
                        String imgArray[] = bean.evaluateImgs.split(",");
                        for (int i = 0; i < imgArray.length; i++) {
                            ImgBean img = new ImgBean();
                            img.uploadUrl = imgArray[i];
                            img.filetype = 1;
                            images.add(img);
                        }

                        // the picture adapter uses this adapter's own context
                        gridView.setAdapter(new CommonAdapter<ImgBean>(context, R.layout.store_item_eva_pics, images) {
                            @Override
                            public void onViewHolderCreated(CommonViewHolder holder, View itemView) {
                                super.onViewHolderCreated(holder, itemView);
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                                // Only the height of each grid cell is forced to itemSize; the
                                // width stays under the grid's control.
                                layoutParams.height = itemSize;
                            }

                            @Override
                            protected void convert(CommonViewHolder holder, ImgBean bean, int position) {
                                if (bean != null) {
                                    RoundedImageView imgPic = holder.getView(R.id.img_pic);
                                    ImageLoader.loadImage(bean.uploadUrl, imgPic);
                                }
                            }
                        });

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Opens the gallery with this review's whole picture list and the
                                // tapped index, under the keys "list_entity" and "position".
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("list_entity", images);
                                bundle.putInt("position", position);
                                StoreEvaluateFragment.this.navigateWithBundle(GalleryActivity.class, bundle);
                            }
                        });
                    } else {
                        // Hidden on empty or null evaluateImgs, again needed because rows are
                        // reused.
                        gridView.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Inflated against recyclerView with attach false, so it gets layout params from that
        // parent without being added to it directly.
        View headView = LayoutInflater.from(activity).inflate(R.layout.store_item_evaluate_head, recyclerView, false);
        tagFlow = (FlowLayout) headView.findViewById(R.id.tag_flow);

        adapter.setHeaderView(headView);
        adapter.setEmptyView("暂无评价", R.drawable.empty_eva);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on resume only when the fragment is also marked visible; one resumed while not
        // visible waits for setUserVisibleHint(true).
        if (getUserVisibleHint() && needLoad) {
            needLoad = false;
            loadEvaluates(0, evaluateType);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can run before onCreateView; the getView() check leaves the load
            // to onResume in that case, where needLoad is still true.
            if (getView() != null && needLoad) {
                needLoad = false;
                loadEvaluates(0, evaluateType);
            }
        }
    }
}
