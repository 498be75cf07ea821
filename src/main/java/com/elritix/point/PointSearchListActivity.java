/*
 * Searches redeemable products by keyword and pages through the results. Typing (afterTextChanged)
 * and the search button both clear goods and call loadGoods(1, keyword); load-more asks for
 * currentPage + 1 with the current keyword. Each request carries its own key, and onResult drops a
 * reply whose key no longer matches the keyword field, so a slow reply for older text cannot
 * overwrite newer results. merId and shopId are read from PrefsHelper in onCreate and sent with
 * every search. Tapping a result opens the home screen or the product detail, depending on whether
 * a stored "merId" exists.
 */
package com.elritix.point;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.PointApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.point.entity.PointGoodItem;
import com.elritix.util.ImageLoader;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 积分兑换搜索界面
 */
public class PointSearchListActivity extends BaseActivity {
    private View backButton;
    private View searchButton;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<PointGoodItem> adapter;
    // 搜索关键字
    private String keyword;

    // 商家ID
    private String merId;
    /**
     * Read together with merId from PrefsHelper in onCreate and passed unchanged to every search.
     */
    private String shopId;

    private ArrayList<PointGoodItem> goods = new ArrayList<>();
    /**
     * Last page accepted for the current keyword; reset to 0 when a first page is requested.
     */
    private int currentPage;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.tv_search) {
                // The input is trimmed, so text made only of spaces counts as empty: a toast is
                // shown and no request is sent.
                keyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.showToast("请输入要搜索的商品");
                    return;
                }
                // Old results are removed and the adapter is marked loading before page 1 is
                // requested, so stale rows do not stay on screen while waiting.
                goods.clear();
                adapter.notifyDataSetChanged();
                adapter.setLoadMoreEnabled(true);
                adapter.setLoading(true);
                loadGoods(1, keyword);
            }
        }
    };

    /**
     * 加载商品
     */
    private void loadGoods(final int page, final String key) {
        if (page == 1) {
            // Resetting to 0 means that if page 1 fails, the next load-more asks for page 1 again
            // rather than page 2.
            currentPage = 0;
        }
        PointApi.searchProducts(key, merId, shopId, page, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network failure only clears the loading state; goods keeps what was already
                // shown.
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object message) {
                if (isFinishing()) {
                    return;
                }
                // Example: the user types "ab" and then "abc"; the reply for "ab" arrives while
                // keyword is "abc" and is dropped. A reply that arrives after the input was
                // cleared is dropped as well.
                if (TextUtils.isEmpty(keyword) || !keyword.equals(key)) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) message;
                    if (code == 0) {
                        ArrayList<PointGoodItem> list = (ArrayList<PointGoodItem>) info.getData();
                        currentPage = page;
                        // A first page replaces the list, so results for an earlier keyword never
                        // stay above the new ones.
                        if (page == 1) {
                            goods.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (list != null) {
                            goods.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // Pages hold 20 products, so a shorter page or a null list means there is
                        // nothing more to fetch.
                        if (list == null || list.size() < 20) {
                            adapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) message);
                }
                adapter.setLoading(false);
            }
        });
    }

    /**
     * 监听事件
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
                // Every edit restarts the search from page 1. Empty text leaves the list empty
                // with load-more and loading both off.
                goods.clear();
                adapter.notifyDataSetChanged();
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    adapter.setLoadMoreEnabled(true);
                    adapter.setLoading(true);
                    loadGoods(1, keyword);
                } else {
                    adapter.setLoadMoreEnabled(false);
                    adapter.setLoading(false);
                }
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the keyword field, so later pages follow the text currently shown.
                loadGoods(currentPage + 1, keyword);
            }
        });

        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The position indexes goods directly, the list the adapter renders.
                PointGoodItem item = goods.get(position);
                if (item != null) {
                    // The stored "merId" is read at click time. When it is empty, the home screen
                    // opens with the item's merchant, store and product ids; otherwise the detail
                    // screen gets the product id under "id".
                    String userId = PrefsHelper.getInstance().getString("merId");
                    if (TextUtils.isEmpty(userId)) {
                        AppHelper.openHomeWithDuihuan(PointSearchListActivity.this, item.merId, item.storeId, item.productId);
                    } else {
                        // 跳转到商品详情
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.productId);
                        navigateWithBundle(PointGoodDetailActivity.class, bundle);
                    }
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
        recyclerView = (RecyclerView) findViewById(R.id.rv_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LoadMoreAdapter<PointGoodItem>(this, recyclerView, R.layout.point_item_search_list, goods) {
            @Override
            protected void convert(ViewHolder holder, PointGoodItem item, int position) {
                if (item != null) {
                    RoundedImageView imageView = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productImg, imageView);
                    holder.setText(R.id.tv_good_name, item.productName);
                    String text = "";
                    // A limit of -1 is skipped. For example, limitNum 2 and limitPersonNum 5 give
                    // "每次限兑2份,限兑5次"; with both at -1 the text stays empty.
                    if (item.limitNum != -1) {
                        text = "每次限兑" + item.limitNum + "份";
                    }
                    if (item.limitPersonNum != -1) {
                        if (TextUtils.isEmpty(text)) {
                            text = "限兑" + item.limitPersonNum + "次";
                        } else {
                            text += ",限兑" + item.limitPersonNum + "次";
                        }
                    }
                    holder.setText(R.id.tv_good_content, text);
                    // Prefixing with "" yields a String, so setText shows the price instead of
                    // looking it up as a resource id.
                    holder.setText(R.id.tv_need_point, item.productIntegralPrice + "");
                }
            }
        };
        adapter.setEmptyView("抱歉，未搜索到相关结果", R.drawable.empty_search);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // Read after the listeners are bound; any later search sends these values.
        merId = PrefsHelper.getInstance().getString("merId");
        shopId = PrefsHelper.getInstance().getString("shop_id");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, since initViews gives
        // the input focus.
        KeyboardUtil.hideKeyboard(searchInput, this);
    }
}
