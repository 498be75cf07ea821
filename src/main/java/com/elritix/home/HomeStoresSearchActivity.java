/*
 * Searches merchants by keyword and shows the results as a paged list, where each row has a button
 * to save or remove that store. Every text change and every press of the search button resets the
 * list and requests page 1. Load-more requests currentPage + 1 with the same keyword. Replies
 * whose keyword no longer matches the current input are dropped, so slow answers cannot mix into
 * newer results. The savedStores map is filled from UserStoreManager and updated after each save
 * toggle, and it decides each row's icon. The "entity" string from the launching intent is sent
 * with every search.
 */
package com.elritix.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.StoreBean;
import com.elritix.database.UserStoreManager;
import com.elritix.home.entity.StoreNearbyBean;
import com.elritix.util.ImageLoader;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import app.listeners.ViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeStoresSearchActivity extends BaseActivity {

    private View backView;
    private EditText searchEdit;
    private View searchButton;
    private RecyclerView resultList;
    /**
     * Value of the intent's "entity" extra, sent with every search request. It stays null if the
     * intent carries no extras.
     */
    private String entityJson;

    /**
     * Last page that loaded successfully; 0 means none has loaded yet.
     */
    private int currentPage;

    /**
     * Current trimmed search text. Replies are checked against it to drop stale responses.
     */
    private String keyword;

    private ArrayList<StoreNearbyBean> results = new ArrayList<>();

    private LoadMoreAdapter<StoreNearbyBean> resultAdapter;

    /**
     * Saved stores keyed by merId, used to choose each row's add or remove icon and the toggle
     * direction.
     */
    private HashMap<String, StoreBean> savedStores = new HashMap<>();

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_search:
                    // Same reset-and-search steps as afterTextChanged, so pressing the button
                    // re-runs page 1 for the text already typed.
                    keyword = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.showToast("请输入要搜索的商品");
                        return;
                    }
                    results.clear();
                    currentPage = 0;
                    resultAdapter.notifyDataSetChanged();
                    resultAdapter.setLoadMoreEnabled(true);
                    resultAdapter.setLoading(true);

                    searchStores(1, keyword);
                    break;
            }
        }
    };

    /**
     * Saves or removes the store at the given position, depending on whether its merId is in
     * savedStores. Local state changes only after the server accepts the change.
     */
    private void toggleStoreSaved(final int position) {
        StoreNearbyBean storeNearbyBean = results.get(position);
        if (null == storeNearbyBean) {
            return;
        }
        StoreBean check = savedStores.get(storeNearbyBean.merId);
        // 0-移除 1-保存
        final int save = check == null ? 1 : 0;
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        StoreApi.changeMerchantCollect(storeNearbyBean.merId, save, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo<StoreBean> jsonInfo = (JsonInfo<StoreBean>) data;
                    if (code == 0) {
                        StoreBean result = jsonInfo.getData();
                        if (null != result) {
                            if (save == 1) {
                                // The map and the local database are keyed by the merId the server
                                // returns, not the row's merId.
                                savedStores.put(result.merId, result);
                                UserStoreManager.insertStore(result);
                            } else {
                                savedStores.remove(result.merId);
                                UserStoreManager.deleteStore(result.merId);
                            }
                            resultAdapter.notifyDataSetChanged();
                            // Posts the Integer 1 on the default EventBus after a save or removal,
                            // so any subscriber can refresh its own store list.
                            EventBus.getDefault().post(1);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    String message = (String) data;
                    ToastUtil.showToast(message);
                }
            }
        });
    }


    /**
     * Requests one page of results for key. Page 1 replaces the list and any later page appends to
     * it.
     */
    private void searchStores(final int page, final String key) {
        StoreApi.searchMerchant(page, entityJson, key, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network error only turns off the loading indicator, and currentPage stays as
                // it was.
                resultAdapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object data) {
                if (isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                //如果key与当前输入的值不等，则不做刷新
                if (!keyword.equals(key)) {
                    return;
                }

                if (success) {
                    JsonInfo<ArrayList<StoreNearbyBean>> jsonInfo = (JsonInfo<ArrayList<StoreNearbyBean>>)
                            data;
                    if (code == 0) {
                        ArrayList<StoreNearbyBean> resultList = jsonInfo.getData();
                        // currentPage moves forward only on success, so a failed load-more asks
                        // for the same page again next time.
                        currentPage = page;
                        if (page == 1) {
                            results.clear();
                            resultAdapter.setLoadMoreEnabled(true);
                        }
                        if (null != resultList) {
                            results.addAll(resultList);
                        }
                        resultAdapter.notifyDataSetChanged();

                        // Pages hold up to 20 items; a shorter or null page is taken as the last
                        // one. For example, if page 2 returns 12 items, they are added and
                        // load-more turns off.
                        if (null == resultList || resultList.size() < 20) {
                            resultAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    String message = (String) data;
                    ToastUtil.showToast(message);
                }
                resultAdapter.setLoading(false);
            }
        });
    }

    /**
     * Rebuilds savedStores from the local database. A later entry with the same merId replaces an
     * earlier one.
     */
    private void loadSavedStores() {
        savedStores.clear();
        List<StoreBean> allStores = UserStoreManager.getAllStores();
        if (null != allStores) {
            for (StoreBean storeBean : allStores) {
                savedStores.put(storeBean.merId, storeBean);
            }
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the list at once. An empty keyword turns off load-more and
                // loading, so no request is sent.
                results.clear();
                currentPage = 0;
                resultAdapter.notifyDataSetChanged();
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    resultAdapter.setLoadMoreEnabled(true);
                    resultAdapter.setLoading(true);
                    searchStores(1, keyword);
                } else {
                    resultAdapter.setLoadMoreEnabled(false);
                    resultAdapter.setLoading(false);
                }
            }
        });
        resultAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the keyword at the time of the call, which the stale check in searchStores
                // then compares against.
                searchStores(currentPage + 1, keyword);
            }
        });

        resultAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view1, RecyclerView.ViewHolder holder1, int position) {
                StoreNearbyBean storeNearbyBean = results.get(position);
                if (null != storeNearbyBean) {
                    AppHelper.openHomeWithShop(HomeStoresSearchActivity.this, storeNearbyBean
                            .merId, storeNearbyBean.storeId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.shop_activity_search_layout);
        backView = findViewById(R.id.iv_back);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setHint("请输入商家关键字");
        searchEdit.requestFocus();
        searchButton = findViewById(R.id.tv_search);

        resultList = (RecyclerView) findViewById(R.id.rv_search);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new LoadMoreAdapter<StoreNearbyBean>(this, resultList, R.layout
                .home_item_store_search, results) {
            @Override
            protected void convert(ViewHolder holder, StoreNearbyBean storeNearbyBean, final int
                    position) {
                if (storeNearbyBean == null || storeNearbyBean == null) {
                    return;
                }
                ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
                ImageLoader.loadImage(storeNearbyBean.storeImg, imageView);
                holder.setText(R.id.tv_name, storeNearbyBean.storeName);
                holder.setText(R.id.tv_store_location, storeNearbyBean.storeAddr);

                ImageView storeControl = (ImageView) holder.getView(R.id.iv_store_contrl);
                // The icon shows remove when the store's merId is saved, and add otherwise.
                StoreBean check = savedStores.get(storeNearbyBean.merId);
                storeControl.setImageResource(check == null ? R.drawable.home_stores_add : R
                        .drawable.home_stores_remove);
                // The click handler reads the position from the view's tag, so the tag is
                // refreshed on every bind when views are reused.
                storeControl.setTag(position);
                storeControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        toggleStoreSaved(pos);
                    }
                });
            }
        };

        resultAdapter.setEmptyView("抱歉，未搜索到相关结果", R.drawable.empty_search);
        resultList.setAdapter(resultAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // entityJson must be read before any search runs, because every request sends it.
                entityJson = bundle.getString("entity", "");
            }
        }
        initViews();
        bindListeners();

        loadSavedStores();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen goes to the background, since initViews gives
        // the search field focus.
        KeyboardUtil.hideKeyboard(searchEdit, this);
    }

}
