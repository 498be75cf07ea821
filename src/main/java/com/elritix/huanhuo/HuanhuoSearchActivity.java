/*
 * Runs a keyword search over published exchange items and shows the paged results in a
 * RecyclerView. The search button and every edit of the input both clear the list and request page
 * 1 through loadData, and the adapter's load-more callback asks for the page after currentPage.
 * The keyword field is shared by these entry points and by the API callback, which drops any
 * response whose keyword no longer matches it. Results are appended to items, the same list the
 * adapter was built with, and each row's convert picks a tag image and either price or description
 * text from the item's type fields.
 */
package com.elritix.huanhuo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;
import app.util.DensityUtil;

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
import com.elritix.util.KeyboardUtil;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * @Description: 换货搜索页
 */

public class HuanhuoSearchActivity extends BaseActivity {


    private View backButton;
    private EditText searchInput;
    private View searchButton;
    private RecyclerView resultList;
    private LoadMoreAdapter<HuanhuoItem> adapter;
    /**
     * Backing list handed to the adapter's constructor; it is cleared and appended in place and
     * then followed by notifyDataSetChanged, so the adapter always renders this list.
     */
    private ArrayList<HuanhuoItem> items = new ArrayList<>();
    /**
     * Last page that loaded successfully, with 0 meaning none yet; load-more requests currentPage
     * + 1.
     */
    private int currentPage;
    /**
     * Current search term, written by the button and by the text watcher and read by the callback
     * to discard responses for older terms.
     */
    private String keyword;

    /**
     * 按页加载搜索结果，关键字已变化时忽略返回结果
     */
    private void loadData(final int page, final String keyword) {
        // The page and keyword are captured as final parameters so the callback can compare them
        // with the activity's state when the response arrives.
        ExchangeApi.searchPublishInfo(page, keyword, new ApiCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(boolean isOk, int code, Object obj) {
                if (isFinishing()) {
                    return;
                }
                // If the input was emptied while this request was in flight, the response is
                // dropped so the list the text watcher cleared stays empty.
                if (TextUtils.isEmpty(HuanhuoSearchActivity.this.keyword)) {
                    return;
                }

                // A stale response is discarded. For example, if "ab" was typed after a request
                // for "a" was sent, the "a" reply fails this check and only the "ab" reply fills
                // the list.
                if (!HuanhuoSearchActivity.this.keyword.equals(keyword)) {
                    return;
                }

                if (isOk) { //成功
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (code == 0) {
                        // The cast is the unchecked one the annotation above suppresses; the API
                        // callback is expected to return a list of items here.
                        ArrayList<HuanhuoItem> data = (ArrayList<HuanhuoItem>) jsonInfo.getData();
                        // currentPage advances only on success, so after a failed page 3 it stays
                        // at 2 and the next load-more asks for page 3 again.
                        currentPage = page;
                        // Page 1 replaces any earlier rows and turns load-more back on for the new
                        // result set.
                        if (page == 1) {
                            items.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (data != null) {
                            items.addAll(data);
                        }
                        adapter.notifyDataSetChanged();
                        //当前页不足每页pageSize，说明已经没有下一页了，禁用加载更多功能
                        if (data == null || data.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }

                } else { // 失败
                    // On a failed result the object is the error text instead of a JsonInfo.
                    String message = (String) obj;
                    ToastUtil.showToast(message);
                }
                // Reached only after the three guards pass, so a dropped stale response leaves the
                // loading flag as the newer search set it.
                adapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                adapter.setLoading(false);
            }
        });
    }


    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.tv_search: //搜索
                    // The trimmed input becomes the shared keyword before the empty check, so an
                    // all-space entry also counts as empty.
                    keyword = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showToast("请输入要搜索的商品");
                        return;
                    }
                    // Resets the list and page counter and shows the loading state before the
                    // request, so old rows never mix with the new results.
                    items.clear();
                    currentPage = 0;
                    adapter.notifyDataSetChanged();
                    adapter.setLoadMoreEnabled(true);
                    adapter.setLoading(true);
                    loadData(1, keyword);
                    break;
                case R.id.iv_back: //返回
                    finish();
                    break;
            }
        }
    };

    /**
     * Must run after initView, because it attaches listeners to the views and the adapter created
     * there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts the search from page 1 with the trimmed text, so results
                // follow the input as the user types.
                items.clear();
                currentPage = 0;
                adapter.notifyDataSetChanged();
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    adapter.setLoadMoreEnabled(true);
                    adapter.setLoading(true);
                    loadData(1, keyword);
                } else {
                    adapter.setLoadMoreEnabled(false);
                    adapter.setLoading(false);
                }

            }
        });

        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Uses the current keyword, so a later page always belongs to the term that filled
                // the earlier ones.
                loadData(currentPage + 1,keyword);
            }
        });

        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                // The clicked position indexes items directly, and the item's id is passed under
                // the key "id" to the detail screen.
                HuanhuoItem huanhuoItem = items.get(position);
                if (huanhuoItem != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", huanhuoItem.id);
                    navigateWithBundle(HuanhuoDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initView() {
        setContentView(R.layout.shop_activity_search_layout);
        backButton = findViewById(R.id.iv_back);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.requestFocus();
        searchButton = findViewById(R.id.tv_search);
        resultList = (RecyclerView) findViewById(R.id.rv_search);
        resultList.setLayoutManager(new LinearLayoutManager(this));

        // Total horizontal padding in dp that is subtracted before the screen width is split into
        // four picture cells.
        int allPadding = 30;

        // Cell size for the picture grid. If 30 dp converts to 90 px on a 1080 px wide screen,
        // each cell is (1080 - 90) / 4 = 247 px, and this value is used as the height of each grid
        // cell.
        final int itemWidth = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(this, allPadding)) / 4;
        adapter = new LoadMoreAdapter<HuanhuoItem>(this, resultList, R.layout.huanhuo_item_home,
                items) {
            @Override
            protected void convert(ViewHolder holder, HuanhuoItem data,
                                   int position) {
                if (data != null) {
                    CircleImageView userCover = holder.getView(R.id.iv_user_cover);
                    ImageLoader.loadImage(data.userPortrait, userCover);

                    holder.setText(R.id.tv_user_name, data.userName);
                    holder.setText(R.id.tv_create_time, DateUtils.formatRelativeTime(data.createTime, "yyyy-MM-dd HH:mm"));

                    Drawable tagDrawable = null;
                    TextView tvMoney = holder.getView(R.id.tv_money);
                    TextView tvDes = holder.getView(R.id.tv_des);
                    TextView tvProductName = holder.getView(R.id.tv_product_name);
                    // The leading "-" is a placeholder that the tag image replaces below; the
                    // following space keeps a gap between the image and the product name.
                    SpannableString sp = new SpannableString("- " + data.productName);

                    // Each branch chooses the visible text view and a tag image with its bounds; a
                    // publishType or transactionType that matches no case leaves tagDrawable null,
                    // so the name is shown with its plain "- " prefix.
                    switch (data.publishType) {
                        case 2:
                            tvMoney.setVisibility(View.GONE);
                            tvDes.setVisibility(View.VISIBLE);
                            tvDes.setText(TextUtils.isEmpty(data.publishExplain) ? "无信息说明" : data.publishExplain);
                            tagDrawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type4);
                            tagDrawable.setBounds(0, 0, DensityUtil.dp2px(HuanhuoSearchActivity.this, 34), DensityUtil.dp2px(HuanhuoSearchActivity.this, 18));
                            break;
                        case 3:
                            tvMoney.setVisibility(View.GONE);
                            tvDes.setVisibility(View.VISIBLE);
                            tvDes.setText(TextUtils.isEmpty(data.publishExplain) ? "无信息说明" : data.publishExplain);
                            tagDrawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type5);
                            tagDrawable.setBounds(0, 0, DensityUtil.dp2px(HuanhuoSearchActivity.this, 34), DensityUtil.dp2px(HuanhuoSearchActivity.this, 18));
                            break;
                        case 4:
                            tvMoney.setVisibility(View.GONE);
                            tvDes.setVisibility(View.VISIBLE);
                            tvDes.setText(TextUtils.isEmpty(data.publishExplain) ? "无信息说明" : data.publishExplain);
                            tagDrawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type6);
                            tagDrawable.setBounds(0, 0, DensityUtil.dp2px(HuanhuoSearchActivity.this, 34), DensityUtil.dp2px(HuanhuoSearchActivity.this, 18));
                            break;
                        case 1:
                            // Within publishType 1, transactionType 1 shows the description, while
                            // 2 and 3 show the formatted sale amount instead; type 3 adds a suffix
                            // and uses a wider 62 dp tag.
                            switch (data.transactionType) {
                                case 1:
                                    tvMoney.setVisibility(View.GONE);
                                    tvDes.setVisibility(View.VISIBLE);
                                    tagDrawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type1);
                                    tvDes.setText(TextUtils.isEmpty(data.publishExplain) ? "无信息说明" : data.publishExplain);
                                    tagDrawable.setBounds(0, 0, DensityUtil.dp2px(HuanhuoSearchActivity.this, 34), DensityUtil.dp2px(HuanhuoSearchActivity.this, 18));
                                    break;
                                case 2:
                                    tvMoney.setVisibility(View.VISIBLE);
                                    tvDes.setVisibility(View.GONE);
                                    tvMoney.setText("￥" + NumberFormatUtils.formatPrice(data.saleAmount));
                                    tagDrawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type2);
                                    tagDrawable.setBounds(0, 0, DensityUtil.dp2px(HuanhuoSearchActivity.this, 34), DensityUtil.dp2px(HuanhuoSearchActivity.this, 18));
                                    break;
                                case 3:
                                    tvMoney.setVisibility(View.VISIBLE);
                                    tvDes.setVisibility(View.GONE);
                                    tvMoney.setText("￥" + NumberFormatUtils.formatPrice(data.saleAmount) + "/换物");
                                    tagDrawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type3);
                                    tagDrawable.setBounds(0, 0, DensityUtil.dp2px(HuanhuoSearchActivity.this, 62), DensityUtil.dp2px(HuanhuoSearchActivity.this, 18));
                                    break;
                            }
                            break;
                    }
                    if (tagDrawable != null) {
                        // The span covers only index 0, the "-" character, so the image is drawn
                        // in its place.
                        ImageSpan imgSpan = new ImageSpan(tagDrawable);
                        sp.setSpan(imgSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    tvProductName.setText(sp);
                    final NoScrollGridView gridView = holder.getView(R.id.grid_pictures);
                    // A grid adapter is built for each bound row from the item's image URLs; an
                    // empty or missing list hides the grid.
                    if (data.productImgs != null && data.productImgs.size() > 0) {
                        gridView.setVisibility(View.VISIBLE);
                        ArrayList<ImgBean> pics = new ArrayList<ImgBean>();
                        int size = data.productImgs.size();
                        for (int i = 0; i < size; i++) {
                            String url = data.productImgs.get(i);
                            ImgBean imgBean = new ImgBean();
                            imgBean.uploadUrl = url;
                            // Each URL is wrapped as an ImgBean with filetype 1 so the shared
                            // picture item layout can display it.
                            imgBean.filetype = 1;
                            pics.add(imgBean);
                        }

                        CommonAdapter adapter = new CommonAdapter<ImgBean>(HuanhuoSearchActivity.this,R.layout.store_item_eva_pics, pics) {
                            @Override
                            public void onViewHolderCreated(CommonViewHolder holder, View view) {
                                super.onViewHolderCreated(holder, view);
                                // Sets each cell's height to the computed itemWidth when its view
                                // holder is created.
                                view.getLayoutParams().height = itemWidth;
                            }

                            @Override
                            protected void convert(CommonViewHolder holder, ImgBean imgBean, final int position) {
                                if(imgBean!=null){
                                    RoundedImageView imageView = holder.getView(R.id.img_pic);
                                    ImageLoader.loadImage(imgBean.uploadUrl, imageView);
                                }
                            }
                        };
                        gridView.setAdapter(adapter);
                    } else {
                        gridView.setVisibility(View.GONE);
                    }
                    holder.setText(R.id.tv_huanwu_type, data.categoryName);
                    holder.setText(R.id.tv_huanwu_number, "数量  " + data.productNum);
                    TextViewPlus location = holder.getView(R.id.tv_address);
                    location.setDrawableLeft(R.drawable.home_store_location);
                    location.setText(data.publishCity);
                    // The status view is hidden when isDelete is 0 and shown for any other value.
                    holder.getView(R.id.iv_status).setVisibility(data.isDelete == 0 ? View.GONE : View.VISIBLE);
                }
            }
        };
        // Message and image shown when the result list is empty.
        adapter.setEmptyView("抱歉，未搜索到相关结果", R.drawable.empty_search);
        resultList.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views and adapter are created before bindListeners, which depends on them.
        initView();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard that the focused search input may have opened whenever the
        // screen is paused.
        KeyboardUtil.hideKeyboard(searchInput, HuanhuoSearchActivity.this);
    }

}
