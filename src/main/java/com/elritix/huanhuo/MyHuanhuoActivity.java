/*
 * Shows a paged, pull-to-refresh list of listings fetched through ExchangeApi.getMyPublishList,
 * and opens HuanhuoDetailActivity with the tapped listing's id. onCreate runs initViews before
 * bindListeners, because the listeners use the adapter and refresh layout that initViews creates.
 * The first page is requested once, from the first onResume. Later pages come from the adapter's
 * load-more callback, and pull-to-refresh starts again at page 1. Every page ends up in dataList,
 * which the adapter renders and the click handler indexes by position.
 */
package com.elritix.huanhuo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.ViewClickListener;
import app.util.DensityUtil;
import app.util.StatusBarUtil;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ExchangeApi;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.huanhuo.entity.HuanhuoItem;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class MyHuanhuoActivity extends BaseActivity {

    private View backButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last page number that loaded with code 0; load-more asks for the page after it.
     */
    private int currentPage;
    private LoadMoreAdapter<HuanhuoItem> adapter;
    /**
     * Backing list shared with the adapter: loadData changes it and then notifies the adapter, and
     * item clicks read from it by adapter position.
     */
    private ArrayList<HuanhuoItem> dataList = new ArrayList<>();
    /**
     * Stays true until the first onResume starts the initial page load, so coming back to this
     * screen does not reload the list.
     */
    private boolean firstLoad;

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    /**
     * Closes the screen only for clicks on the back arrow view; clicks with any other id are
     * ignored.
     */
    private ViewClickListener backClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            if (v.getId() == R.id.iv_back) {
                finish();
            }
        }
    };

    /**
     * Must run after initViews, because it uses backButton, refreshLayout and adapter, which are
     * created there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a load is already running, the pull gesture is cancelled instead of starting
                // a second request. Otherwise the adapter is marked as loading and page 1 is
                // fetched, and loadData's callback clears that flag afterwards.
                if (adapter.isLoading()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    adapter.setLoadingFlag(true);
                    loadData(1);
                }
            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(currentPage + 1);
            }
        });

        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position is used directly as an index into dataList, the same list the
                // adapter renders.
                HuanhuoItem item = dataList.get(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    // The detail screen receives only the listing id, under the key "id".
                    bundle.putString("id", item.id);
                    navigateWithBundle(HuanhuoDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    /**
     * Inflates the shared list layout, sets the title and builds the adapter that draws each
     * HuanhuoItem card.
     */
    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backButton = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("我的发布");

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // The spinner is shown at once because the first page is only requested later, from
        // onResume.
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each thumbnail is a quarter of the screen width after 30 dp of spacing is taken off. For
        // example, if the screen is 1080 px wide and dip2px returns 90, each cell is (1080 - 90) /
        // 4 = 247 px after integer division.
        final int padding = DensityUtil.dip2px(this, 5 * 6);
        final int imageSize = (ScreenUtils.getScreenWidth() - padding) / 4;
        (adapter = new LoadMoreAdapter<HuanhuoItem>(this, recyclerView, R.layout.huanhuo_item_home, dataList) {

            @Override
            protected void convert(ViewHolder holder, HuanhuoItem item, int position) {
                if (item == null) {
                    return;
                }

                CircleImageView userImg = holder.getView(R.id.iv_user_cover);
                ImageLoader.loadImage(item.userPortrait, userImg);
                holder.setText(R.id.tv_user_name, item.userName);
                holder.setText(R.id.tv_create_time, DateUtils.formatRelativeTime(item.createTime, "yyyy-MM-dd HH:mm"));
                TextView tvmoney = holder.getView(R.id.tv_money);
                TextView tvDes = holder.getView(R.id.tv_des);
                TextView proName = holder.getView(R.id.tv_product_name);
                // The leading dash is a placeholder character that the badge span replaces below;
                // if no badge is chosen, the dash stays visible.
                SpannableString spannableString = new SpannableString("- "+item.productName);

                Drawable drawable = null;
                // publishType chooses the badge. Type 1 is split further by transactionType: 1
                // shows the explanation, 2 a price, and 3 a price plus a suffix with a wider 62 dp
                // badge. Types 2 to 4 show the explanation. An empty explanation falls back to
                // fixed placeholder text, and values outside these cases leave drawable null, so
                // no badge is drawn.
                switch (item.publishType) {
                    case 1:
                    {
                        switch (item.transactionType) {
                            case 1:
                                tvmoney.setVisibility(View.GONE);
                                tvDes.setVisibility(View.VISIBLE);
                                drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type1);
                                tvDes.setText(TextUtils.isEmpty(item.publishExplain)?"无信息说明":item.publishExplain);
                                // ImageSpan sizes itself from the drawable's bounds, so each
                                // branch sets them, here to 34 by 18 dp.
                                drawable.setBounds(0, 0, DensityUtil.dip2px(MyHuanhuoActivity.this,34), DensityUtil.dip2px(MyHuanhuoActivity.this,18));
                                break;
                            case 2:
                                tvmoney.setVisibility(View.VISIBLE);
                                tvDes.setVisibility(View.GONE);
                                tvmoney.setText("￥"+ NumberFormatUtils.formatPrice(item.saleAmount));
                                drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type2);
                                drawable.setBounds(0, 0, DensityUtil.dip2px(MyHuanhuoActivity.this,34), DensityUtil.dip2px(MyHuanhuoActivity.this,18));
                                break;
                            case 3:
                                tvmoney.setVisibility(View.VISIBLE);
                                tvDes.setVisibility(View.GONE);
                                tvmoney.setText("￥"+ NumberFormatUtils.formatPrice(item.saleAmount) + "/换物");
                                drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type3);
                                drawable.setBounds(0, 0, DensityUtil.dip2px(MyHuanhuoActivity.this,62), DensityUtil.dip2px(MyHuanhuoActivity.this,18));
                                break;
                        }
                        break;
                    }
                    case 2:
                        tvmoney.setVisibility(View.GONE);
                        tvDes.setVisibility(View.VISIBLE);
                        drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type4);
                        tvDes.setText(TextUtils.isEmpty(item.publishExplain)?"无信息说明":item.publishExplain);
                        drawable.setBounds(0, 0, DensityUtil.dip2px(MyHuanhuoActivity.this,34), DensityUtil.dip2px(MyHuanhuoActivity.this,18));
                        break;
                    case 3:
                        tvmoney.setVisibility(View.GONE);
                        tvDes.setVisibility(View.VISIBLE);
                        drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type5);
                        tvDes.setText(TextUtils.isEmpty(item.publishExplain)?"无信息说明":item.publishExplain);
                        drawable.setBounds(0, 0, DensityUtil.dip2px(MyHuanhuoActivity.this,34), DensityUtil.dip2px(MyHuanhuoActivity.this,18));
                        break;
                    case 4:
                        tvmoney.setVisibility(View.GONE);
                        tvDes.setVisibility(View.VISIBLE);
                        drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type6);
                        tvDes.setText(TextUtils.isEmpty(item.publishExplain)?"无信息说明":item.publishExplain);
                        drawable.setBounds(0, 0, DensityUtil.dip2px(MyHuanhuoActivity.this,34), DensityUtil.dip2px(MyHuanhuoActivity.this,18));
                        break;
                }
                if (drawable != null) {
                    ImageSpan span = new ImageSpan(drawable);
                    // The span covers only index 0, so the icon replaces the dash and the space
                    // and product name follow it.
                    spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                proName.setText(spannableString);
                NoScrollGridView gridView = holder.getView(R.id.grid_pictures);
                if (item.productImgs != null && item.productImgs.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    // Each image URL is wrapped in an ImgBean with filetype 1 so the grid can
                    // reuse the picture item layout.
                    ArrayList<ImgBean> imgs = new ArrayList<>();
                    for (int i = 0, size = item.productImgs.size(); i < size; i++) {
                        ImgBean imgBean = new ImgBean();
                        imgBean.uploadUrl = item.productImgs.get(i);
                        imgBean.filetype = 1;
                        imgs.add(imgBean);
                    }
                    // A new grid adapter is built on every bind, so a recycled row shows only the
                    // current item's images.
                    gridView.setAdapter(new CommonAdapter<ImgBean>(context, R.layout.store_item_eva_pics, imgs) {

                        @Override
                        public void onViewHolderCreated(CommonViewHolder holder, View itemView) {
                            super.onViewHolderCreated(holder, itemView);
                            // Fixes each cell's height to the precomputed imageSize.
                            itemView.getLayoutParams().height = imageSize;
                        }

                        @Override
                        protected void convert(CommonViewHolder holder, ImgBean item, int position) {
                            if (item != null) {
                                RoundedImageView img = holder.getView(R.id.img_pic);
                                ImageLoader.loadImage(item.uploadUrl, img);
                            }
                        }
                    });
                } else {
                    gridView.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_huanwu_type, item.categoryName);
                holder.setText(R.id.tv_huanwu_number, "数量  " + item.productNum);
                TextViewPlus textViewPlus = holder.getView(R.id.tv_address);
                textViewPlus.setDrawableLeft(R.drawable.home_store_location);
                textViewPlus.setText(item.publishCity);
                // The status marker is hidden only when isDelete is 0; any other value shows it.
                holder.getView(R.id.iv_status).setVisibility(item.isDelete == 0 ? View.GONE : View.VISIBLE);
            }
        }).setEmptyText("暂无发布信息");
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoad = true;
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume loads data; later resumes keep the list as it is.
        if (firstLoad) {
            firstLoad = false;
            loadData(1);
        }
    }

    /**
     * Requests one page and applies the result: page 1 replaces the list and other pages are
     * appended. Both callbacks turn off the refresh spinner and the adapter's loading state, so
     * new refreshes and load-more requests can start.
     */
    public void loadData(final int page) {
        ExchangeApi.getMyPublishList(page, new ApiCallback() {

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object data) {
                // A result that arrives after the activity has started finishing is dropped and
                // the views are left untouched.
                if (isFinishing()) {
                    return;
                }

                refreshLayout.setRefreshing(false);
                if (success) {
                    JsonInfo info = (JsonInfo)data;
                    if (code == 0) {
                        ArrayList<HuanhuoItem> list = (ArrayList<HuanhuoItem>)info.getData();
                        // currentPage changes only here, so after a failed or non-zero-code
                        // response the next load-more asks for the same page again.
                        currentPage = page;
                        if (page == 1) {
                            dataList.clear();
                            // Turns load-more back on for a fresh first page, since an earlier
                            // short page may have turned it off.
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            dataList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // a page with fewer than 20 items is the last one
                        if (null == list || list.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        // For any code other than 0, the server message is shown and the list and
                        // currentPage stay unchanged.
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    // On failure, data is cast to a String and shown as the message.
                    ToastUtil.showToast((String)data);
                }
                // Reached for every outcome except the finishing case, which returns early.
                adapter.setLoading(false);
            }
        });
    }
}
