/*
 * Runs a paged product search through IntegralApi, either as the user types or when the search
 * button is tapped, and shows the results in a RecyclerView through a LoadMoreAdapter; tapping a
 * result opens JifenDetailActivity. Typing and the search button both clear the list, reset
 * currentPage to 0 and request page 1. The adapter's load-more callback then asks for currentPage
 * + 1 with the shared keyword. Each response is checked against keyword, so results for an
 * outdated query are dropped, and currentPage only moves forward when a page actually arrives.
 */
package com.elritix.jifen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.IntegralApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.jifen.entity.JifenGoodItem;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/*
积分商品搜索
 */
public class JifenSearchActivity extends BaseActivity {

    private EditText searchInput;
    private View backButton, searchButton;
    private RecyclerView resultList;
    private LoadMoreAdapter<JifenGoodItem> goodsAdapter;
    /**
     * The adapter is built on this same list instance, so results are shown by mutating it in
     * place and then calling notifyDataSetChanged; swapping in a new list would leave the adapter
     * on the old one.
     */
    private ArrayList<JifenGoodItem> goods = new ArrayList<>();
    /**
     * Holds the latest trimmed query; every response is compared with it to decide whether it
     * still applies.
     */
    private String keyword;
    /**
     * Number of the last page loaded successfully, or 0 before any page has arrived.
     */
    private int currentPage;

    private void searchGoods(final int page, final String search) {
        IntegralApi.searchProductList(search, page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network failure only stops the loading state; currentPage is left as it was,
                // so the next load-more asks for the same page again.
                goodsAdapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int responseCode, Object info) {
                if (isFinishing()) {
                    return;
                }
                // Drops replies that no longer match the query: if "ab" is typed and then "abc", a
                // late reply for "ab" fails the equals check and is ignored, and so is any reply
                // that arrives after the input was cleared.
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                if (!keyword.equals(search)) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) info;
                    if (responseCode == 0) {
                        ArrayList<JifenGoodItem> list = (ArrayList<JifenGoodItem>) jsonInfo.getData();
                        currentPage = page;
                        // A first page always replaces whatever is shown and turns load-more back
                        // on, even if a previous query had switched it off.
                        if (page == 1) {
                            goods.clear();
                            goodsAdapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            goods.addAll(list);
                        }
                        goodsAdapter.notifyDataSetChanged();
                        // A page with fewer than 20 items is treated as the last one. A page of
                        // exactly 20 keeps load-more on, so the next request may come back empty
                        // and only then switch it off.
                        if (list == null || list.size() < 20) {
                            goodsAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) info);
                }
                // Stale or finishing responses return before this point, so they never clear a
                // loading state that a newer request has set.
                goodsAdapter.setLoading(false);
            }
        });
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_search:
                    // Trimming makes input that is only whitespace count as empty.
                    keyword = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showToast("请输入要搜索的商品");
                        return;
                    }
                    goods.clear();
                    goodsAdapter.notifyDataSetChanged();
                    goodsAdapter.setLoadMoreEnabled(true);
                    goodsAdapter.setLoading(true);
                    // Resetting to 0 means only a successful reply can set the page to 1.
                    currentPage = 0;
                    searchGoods(1, keyword);
                    break;
                default:
                    break;

            }
        }
    };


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
                // afterTextChanged runs on every edit, so each keystroke starts a new page-1
                // search; the keyword check in searchGoods discards replies for earlier text.
                goods.clear();
                goodsAdapter.notifyDataSetChanged();
                keyword = s.toString().trim();
                currentPage = 0;
                if (!TextUtils.isEmpty(keyword)) {
                    goodsAdapter.setLoadMoreEnabled(true);
                    goodsAdapter.setLoading(true);
                    searchGoods(1, keyword);
                }else {
                    // With empty input no request is made, and load-more is disabled so the
                    // adapter cannot ask for more pages of an empty query.
                    goodsAdapter.setLoadMoreEnabled(false);
                    goodsAdapter.setLoading(false);
                }
            }
        });

        goodsAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // This relies on currentPage and keyword as the latest search left them.
                searchGoods(currentPage + 1, keyword);
            }
        });

        goodsAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The adapter position indexes goods directly, because the adapter displays that
                // list.
                JifenGoodItem item = goods.get(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.productId);
                    navigateWithBundle(JifenDetailActivity.class, bundle);
                }

            }

        });
    }

    private void initViews() {
        setContentView(R.layout.shop_activity_search_layout);

        backButton = findViewById(R.id.iv_back);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.requestFocus();
        searchButton = findViewById(R.id.tv_search);
        resultList = (RecyclerView) findViewById(R.id.rv_search);

        resultList.setLayoutManager(new LinearLayoutManager(this));

        // The layout manager is set before the adapter is attached to the RecyclerView.
        goodsAdapter = new LoadMoreAdapter<JifenGoodItem>(this, resultList, R.layout.jifen_item_search_list, goods) {
            @Override
            protected void convert(ViewHolder holder, JifenGoodItem item, int position) {
                if (item != null) {
                    RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productCoverImg, imageView);
                    holder.setText(R.id.tv_good_name, item.productName);
                    holder.setText(R.id.tv_good_content, item.productPackage);
                    holder.setText(R.id.tv_jifen_price, item.productSystemPrice + "积分");
                }

            }
        };
        // The adapter shows this message and image when the list is empty.
        goodsAdapter.setEmptyView("抱歉，未搜索到相关结果", R.drawable.empty_search);
        resultList.setAdapter(goodsAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first, because bindListeners attaches to the views and the adapter
        // that it creates.
        initViews();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard that requestFocus in initViews may have brought up, so it does
        // not stay open when the user leaves.
        KeyboardUtil.hideKeyboard(searchInput, this);
    }
}
