/*
 * Searches reservation products by keyword and shows the results in a paged list. Pressing search
 * or editing the input clears the list and requests page 1. Scrolling for more requests the page
 * after `lastPage`. The `keyword` field is shared by the listeners and the network callback, and
 * the callback uses it to drop any response whose keyword is no longer current. Tapping a row
 * opens the product detail screen, and tapping its reserve button opens the apply screen with the
 * product id and name.
 */
package com.elritix.yuyue;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.ImageLoader;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;
import com.elritix.yuyue.entity.YuyueItem;

import java.util.ArrayList;

public class YuyueSearchActivity extends BaseActivity {

    private View backButton;
    private View searchButton;
    private EditText searchInput;
    private RecyclerView resultList;
    private LoadMoreAdapter<YuyueItem> resultAdapter;

    /**
     * Current search term. The search button and every text edit overwrite it, and `requestSearch`
     * callbacks compare their own keyword against it to discard stale responses.
     */
    private String keyword;
    /**
     * Backing list passed to the adapter. It is changed in place, so each clear or add is followed
     * by `notifyDataSetChanged`.
     */
    private ArrayList<YuyueItem> results = new ArrayList<>();
    /**
     * Number of the last page loaded for the current keyword, with 0 meaning none yet. Load-more
     * asks for `lastPage + 1`.
     */
    private int lastPage;

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_search: {
                    // The input is trimmed, so a query of only spaces counts as empty and shows a
                    // toast instead of sending a request.
                    keyword = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showToast("请输入要搜索的预约服务");
                        return;
                    }
                    // Clearing before the request keeps rows from a previous keyword off screen
                    // while page 1 loads.
                    results.clear();
                    resultAdapter.notifyDataSetChanged();
                    resultAdapter.setLoadMoreEnabled(true);
                    resultAdapter.setLoading(true);
                    requestSearch(1, keyword);
                    break;
                }
            }
        }
    };

    /**
     * Must run before `bindListeners`, which uses the views and adapter assigned here.
     */
    private void initViews() {
        setContentView(R.layout.shop_activity_search_layout);
        backButton = findViewById(R.id.iv_back);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setHint("请输入预约服务搜索");
        searchInput.requestFocus();
        searchButton = findViewById(R.id.tv_search);

        resultList = (RecyclerView) findViewById(R.id.rv_search);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new LoadMoreAdapter<YuyueItem>(this, resultList, R.layout.yuyue_item_search_list, results) {
            @Override
            protected void convert(ViewHolder holder, YuyueItem item, final int position) {
                if (item != null) {
                    RoundedImageView goodImage = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productCoverImg, goodImage);

                    holder.setText(R.id.tv_good_name, item.productName);

                    TextView originPrice = (TextView) holder.getView(R.id.tv_origin_price);
                    // The struck-through original price appears only when it differs from the
                    // system price. For example, 100 against 80 shows a struck "￥100" next to
                    // "￥80", while 80 against 80 hides the original price.
                    if (item.productPrice != item.productSystemPrice) {
                        originPrice.setVisibility(View.VISIBLE);
                        originPrice.setText("￥" + NumberFormatUtils.formatPrice(item.productPrice));
                        // `setFlags` replaces the paint's flags with exactly these two on each
                        // bind.
                        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    } else {
                        originPrice.setVisibility(View.GONE);
                    }

                    holder.setText(R.id.tv_guige, item.productPackage);
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(item.productSystemPrice));

                    TextView yuyueButton = (TextView) holder.getView(R.id.tv_yuyue);
                    // The bind position is stored as a tag and read back at click time to index
                    // `results`.
                    yuyueButton.setTag(position);
                    yuyueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final int position = (int) view.getTag();
                            YuyueItem item = results.get(position);
                            if (item != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", item.productId);
                                bundle.putString("name", item.productName);
                                navigateWithBundle(YuyueApplyActivity.class, bundle);
                            }
                        }
                    });
                }
            }
        };
        resultAdapter.setEmptyView("抱歉，未搜索到相关结果", R.drawable.empty_search);
        resultList.setAdapter(resultAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        // Every edit starts a new page-1 search, so typing three characters fires three requests.
        // The callback's keyword check applies only the response for the latest text.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                results.clear();
                resultAdapter.notifyDataSetChanged();

                keyword = editable.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    resultAdapter.setLoadMoreEnabled(true);
                    resultAdapter.setLoading(true);
                    requestSearch(1, keyword);
                } else {
                    // With the input emptied, load-more and the loading state are switched off and
                    // the list stays empty.
                    resultAdapter.setLoadMoreEnabled(false);
                    resultAdapter.setLoading(false);
                }
            }
        });
        resultAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues the current keyword. For example, after pages 1 and 2 have loaded,
                // this requests page 3.
                requestSearch(lastPage + 1, keyword);
            }
        });
        resultAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The position indexes `results` directly, the same list the adapter displays.
                YuyueItem item = results.get(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.productId);
                    navigateWithBundle(YuyueDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    /**
     * Requesting page 1 resets `lastPage` to 0, so if that request fails, the next load-more asks
     * for page 1 again.
     */
    private void requestSearch(final int page, final String keyword) {
        if (page == 1) {
            lastPage = 0;
        }
        ReservationApi.selectReservationProduct(page, keyword, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                // Callbacks can arrive after the screen has begun closing, and then no views are
                // touched.
                if (YuyueSearchActivity.this.isFinishing()) {
                    return;
                }

                // If the input has been cleared since the request was sent, the result is dropped
                // so the empty list stays empty.
                if (TextUtils.isEmpty(YuyueSearchActivity.this.keyword)) {
                    return;
                }

                // Ignore responses for a keyword that is no longer current
                if (!YuyueSearchActivity.this.keyword.equals(keyword)) {
                    return;
                }

                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<YuyueItem> newItems = (ArrayList<YuyueItem>) info.getData();
                        // `lastPage` moves forward only on a code-0 success, so a failed page is
                        // requested again by the next load-more.
                        lastPage = page;
                        if (page == 1) {
                            // Clearing here as well as before the request keeps page 1 from being
                            // appended to rows that were added in between.
                            results.clear();
                            resultAdapter.setLoadMoreEnabled(true);
                        }
                        if (newItems != null) {
                            results.addAll(newItems);
                        }
                        resultAdapter.notifyDataSetChanged();
                        // A page of fewer than 20 items, or no list at all, is taken as the last
                        // page. For example, 20 items keep load-more on and 7 items turn it off.
                        if (newItems == null || newItems.size() < 20) {
                            resultAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    // When `success` is false, `data` is treated as a message string and shown as
                    // is.
                    ToastUtil.showToast((String) data);
                }
                resultAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // A network error only clears the loading state, leaving the list and `lastPage`
                // unchanged.
                resultAdapter.setLoading(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard from the search input whenever the screen leaves the foreground.
        KeyboardUtil.hideSoftInput(searchInput, this);
    }
}
