/*
 * Shows a two-pane store browser: a left list of store categories fetched from StoreApi and a
 * right list of stores for the selected category. loadClassify fills the categories and loads page
 * 1 of the first one. Tapping a category runs selectClassify, which loads page 1 of that category.
 * Scrolling to the end of the right list loads the next page. When the selected type is "-1", the
 * server list is cached into UserStoreManager and the right list shows the locally stored
 * favorites instead, with wallet balances fetched into moneyMap. favoriteMap is rebuilt from
 * UserStoreManager and decides each row's add/remove icon, and requesting blocks category changes
 * and paging while a store request is running.
 */
package com.elritix.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingOverlay;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.StoreBean;
import com.elritix.database.UserStoreManager;
import com.elritix.home.entity.HomeMoney;
import com.elritix.home.entity.HomeStoreType;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HomeStoreFragment extends BaseFragment {
    public static final String TAG = HomeStoreFragment.class.getSimpleName();

    /**
     * Set from outside through setNeedRefresh and used once by the next onResume to rebuild the
     * favorites state.
     */
    private boolean needRefresh;
    /**
     * Set in onCreateView so that the first onResume does the initial category load instead of a
     * refresh.
     */
    private boolean firstResume;

    private TextViewPlus searchView;
    private TextView headView;
    private TextViewPlus moneyShowView;
    /**
     * Whether favorite balances are shown or masked; it is persisted under "is_showMoney" and
     * defaults to true.
     */
    private boolean showMoney;
    private RecyclerView leftRecycler;
    private LinearLayoutManager leftLayoutManager;
    private BaseRecyclerAdapter<HomeStoreType> classifyAdapter;
    private ArrayList<HomeStoreType> classifyList = new ArrayList<>();
    /**
     * Position in classifyList of the highlighted category; the category row binder compares it
     * with each row position.
     */
    private int selectedIndex;
    private View loadingLayout;
    private RecyclerView storeRecycler;
    private LinearLayoutManager storeLayoutManager;
    private BaseRecyclerAdapter<StoreBean> storeAdapter;
    private ArrayList<StoreBean> storeList = new ArrayList<>();
    /**
     * Wallet balance per merId for favorites. refreshFavorites requests balances only while this
     * map is empty, and toggleFavorite adds one entry when a store is added.
     */
    private HashMap<String, Double> moneyMap = new HashMap<>();
    /**
     * Favorites keyed by merId; a key being present is what makes a row show the remove icon
     * instead of the add icon.
     */
    private HashMap<String, StoreBean> favoriteMap = new HashMap<>();
    /**
     * True from the start of loadStores until its callback runs; while set, category taps and
     * paging are ignored.
     */
    private boolean requesting;
    private boolean hasMore;
    /**
     * dictValue passed to the last loadStores call; "-1" switches the binder, onResume, loadStores
     * and toggleFavorite into favorites mode.
     */
    private String selectedType = "-1";
    /**
     * Last page loaded for selectedType; it is reset to 0 when the type changes, so the next page
     * requested is pageIndex + 1.
     */
    private int pageIndex;
    /**
     * Stops refreshFavorites from sending a second balance request while one is still pending.
     */
    private boolean moneyLoading;
    /**
     * Visible height of the left list, measured lazily on first use in scrollToSelected and then
     * reused.
     */
    private int stickyHeight;

    private LoadingOverlay statePageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment_store, null);
        // The overlay wraps the inflated layout and its container is the view returned; a retry
        // restarts from the category load.
        statePageView = new LoadingOverlay(getContext(), view, new LoadingOverlay.RetryCallback() {
            @Override
            public void onRetry() {
                loadClassify();
            }
        });
        initViews(view);
        bindListeners();
        firstResume = true;
        return statePageView.getContainer();
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // The first resume does the initial load and drops any pending refresh flag, because that
        // load already brings fresh data.
        if (firstResume) {
            firstResume = false;
            needRefresh = false;
            loadClassify();
        }

        if (needRefresh) {
            needRefresh = false;

            // In favorites mode the list content itself comes from the local store and must be
            // rebuilt; otherwise only the icons can change, so only favoriteMap is rebuilt and the
            // rows redrawn.
            if ("-1".equals(selectedType)) {
                refreshFavorites();
            } else {
                favoriteMap.clear();
                List<StoreBean> favorites = UserStoreManager.getAllStores();
                if (favorites != null) {
                    for (StoreBean bean : favorites) {
                        favoriteMap.put(bean.merId, bean);
                    }
                }
                storeAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews(final View view) {
        searchView = (TextViewPlus) view.findViewById(R.id.tv_search);

        leftRecycler = (RecyclerView) view.findViewById(R.id.rv_left);
        leftLayoutManager = new LinearLayoutManager(getContext());
        leftRecycler.setLayoutManager(leftLayoutManager);

        classifyAdapter = new BaseRecyclerAdapter<HomeStoreType>(getContext(), R.layout.shop_item_classify, classifyList) {
            @Override
            protected void convert(ViewHolder holder, HomeStoreType type, int position) {
                if (type != null) {
                    final View outView = holder.getView(R.id.layout_out);

                    TextViewPlus classify = (TextViewPlus) holder.getView(R.id.txt);
                    classify.setText(type.dictName);

                    // Selection is drawn from selectedIndex, so a change must notify both the old
                    // and the new position for both rows to redraw.
                    outView.setSelected(selectedIndex == position);
                }
            }

        };
        leftRecycler.setAdapter(classifyAdapter);
        classifyAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Taps are ignored while stores are loading, so results for two categories cannot
                // be merged into storeList.
                if (requesting) {
                    return;
                }

                selectClassify(selectedIndex, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        headView = (TextView) view.findViewById(R.id.tv_head);

        moneyShowView = (TextViewPlus) view.findViewById(R.id.tv_money_show);

        // The label and icon are set from the saved flag here and again by the click handler
        // whenever the flag is toggled.
        showMoney = PrefsHelper.getInstance().getBoolean("is_showMoney", true);

        if (showMoney) {
            moneyShowView.setText("显示金额");
            moneyShowView.setDrawableLeft(R.drawable.home_money_display);
        } else {
            moneyShowView.setText("隐藏金额");
            moneyShowView.setDrawableLeft(R.drawable.home_money_hide);
        }

        loadingLayout = view.findViewById(R.id.layout_loading);

        storeRecycler = (RecyclerView) view.findViewById(R.id.id_sticky_rv);
        storeLayoutManager = new LinearLayoutManager(getContext());
        storeRecycler.setLayoutManager(storeLayoutManager);

        storeAdapter = new BaseRecyclerAdapter<StoreBean>(getContext(), R.layout.home_item_store, storeList) {
            @Override
            protected void convert(ViewHolder holder, StoreBean bean, int position) {
                if (bean != null) {
                    ImageView img = (ImageView) holder.getView(R.id.iv_img);
                    ImageLoader.loadImage(bean.merImg, img);

                    holder.setText(R.id.tv_name, bean.merName);

                    holder.setText(R.id.tv_store_location, bean.addressInfo);

                    ImageView store_contrl = (ImageView) holder.getView(R.id.iv_store_contrl);
                    // The bound position is stored in the tag and read back when clicked, so the
                    // handler acts on the row as currently bound.
                    store_contrl.setImageResource(null == favoriteMap.get(bean.merId) ? R.drawable.home_stores_add : R.drawable.home_stores_remove);
                    store_contrl.setTag(position);

                    store_contrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Integer pos = (Integer) view.getTag();

                            toggleFavorite(pos);
                        }
                    });

                    TextView your_money = (TextView) holder.getView(R.id.tv_your_money);
                    // In favorites mode the balance comes from moneyMap and is masked when
                    // showMoney is false, with the view hidden until a balance arrives; in other
                    // categories bean.accountMoney is shown unmasked and the view is hidden when
                    // it is exactly 0.
                    if ("-1".equals(selectedType)) {
                        Double money = moneyMap.get(bean.merId);
                        if (null != money) {
                            your_money.setVisibility(View.VISIBLE);

                            if (!showMoney) {
                                your_money.setText("钱包余额 ****");
                            } else {
                                your_money.setText("钱包余额 ￥" + NumberFormatUtils.formatPrice(money));
                            }
                        } else {
                            your_money.setVisibility(View.GONE);
                        }
                    } else {
                        if (bean.accountMoney != 0d) {
                            your_money.setVisibility(View.VISIBLE);
                            your_money.setText("钱包余额 ￥" + NumberFormatUtils.formatPrice(bean.accountMoney));
                        } else {
                            your_money.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        storeRecycler.setAdapter(storeAdapter);
    }

    private void bindListeners() {
        ViewClickListener clickListener = new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                switch (view.getId()) {
                    case R.id.tv_search:
                        navigateTo(HomeStoresSearchActivity.class);
                        break;
                    case R.id.tv_money_show:
                        // After toggling, the flag is saved and every row is redrawn so that shown
                        // balances pick up the masking.
                        showMoney = !showMoney;

                        //保存数据
                        PrefsHelper.getInstance().putBoolean("is_showMoney", showMoney);

                        if (showMoney) {
                            moneyShowView.setText("显示金额");
                            moneyShowView.setDrawableLeft(R.drawable.home_money_display);
                        } else {
                            moneyShowView.setText("隐藏金额");
                            moneyShowView.setDrawableLeft(R.drawable.home_money_hide);
                        }

                        storeAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        searchView.setOnClickListener(clickListener);
        moneyShowView.setOnClickListener(clickListener);

        storeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The next page is requested once the last visible row is the last item, e.g. with
                // 20 stores, when position 19 becomes visible.
                int endVisibleItem = storeLayoutManager.findLastVisibleItemPosition();
                if (hasMore && !requesting && endVisibleItem + 1 == storeList.size()) {
                    HomeStoreType curType = classifyList.get(selectedIndex);

                    loadStores(pageIndex + 1, curType.dictValue);
                }
            }
        });

        storeAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                StoreBean store = storeList.get(position);
                if (store != null) {
                    //打开店铺
                    AppHelper.openHomeWithShop(getActivity(), store.merId, store.shopId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void loadClassify() {
        StoreApi.getMerchantAndTypes(new ApiCallback() {
            @Override
            public void onNetworkError() {
                requesting = false;
                statePageView.showError();
            }

            @Override
            public void onResult(boolean results, int code, Object msgOrData) {
                // The callback may arrive after the activity has gone, so UI work is skipped then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (results) {
                    JsonInfo json = (JsonInfo) msgOrData;
                    if (code == 0) {
                        statePageView.showContent();

                        // The category list is fully replaced; stores are loaded only when at
                        // least one category came back.
                        ArrayList<HomeStoreType> classifyBeans = (ArrayList<HomeStoreType>) json.getData();
                        classifyList.clear();
                        if (classifyBeans != null) {
                            classifyList.addAll(classifyBeans);
                        }
                        classifyAdapter.notifyDataSetChanged();

                        if (!classifyList.isEmpty()) {
                            // The first category's stores are loaded without changing
                            // selectedIndex.
                            loadStores(1, classifyList.get(0).dictValue);
                        }
                    } else {
                        statePageView.showError();

                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    statePageView.showError();

                    ToastUtil.showToast((String) msgOrData);
                }
            }
        });
    }

    private void selectClassify(int oldIndex, int newIndex) {
        // Tapping the category that is already selected does not reload it.
        if (oldIndex == newIndex) {
            return;
        }

        selectedIndex = newIndex;
        classifyAdapter.notifyItemChanged(oldIndex);
        classifyAdapter.notifyItemChanged(selectedIndex);

        scrollToSelected();

        loadStores(1, classifyList.get(selectedIndex).dictValue);
    }

    private void loadStores(final int tabIndex, final String dictValue) {
        // The list, header and money toggle are hidden while loading; in favorites mode
        // refreshFavorites shows the money toggle again if any favorites exist.
        requesting = true;

        loadingLayout.setVisibility(View.VISIBLE);
        storeRecycler.setVisibility(View.GONE);

        headView.setVisibility(View.GONE);
        moneyShowView.setVisibility(View.GONE);

        // A new type clears the list and resets pageIndex, so page 1 replaces the old rows instead
        // of being appended to them.
        if (selectedType != dictValue) {
            selectedType = dictValue;
            pageIndex = 0;
            storeList.clear();
            storeAdapter.notifyDataSetChanged();
        }

        StoreApi.getMerchantByType(tabIndex, dictValue, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network error restores the list as it was and releases the request lock
                // without changing any paging state.
                loadingLayout.setVisibility(View.GONE);
                storeRecycler.setVisibility(View.VISIBLE);
                requesting = false;
            }

            @Override
            public void onResult(boolean results, int code, Object msgOrData) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                storeRecycler.setVisibility(View.VISIBLE);

                if (results) {
                    JsonInfo json = (JsonInfo) msgOrData;
                    if (code == 0) {
                        ArrayList<StoreBean> storeBeans = (ArrayList<StoreBean>) json.getData();
                        // In favorites mode the server list is only used to update the local
                        // cache; the rows shown come from UserStoreManager, and paging is turned
                        // off.
                        if ("-1".equals(selectedType)) {
                            cacheMerIds(storeBeans);

                            refreshFavorites();

                            loadingLayout.setVisibility(View.GONE);
                            storeRecycler.setVisibility(View.VISIBLE);

                            hasMore = false;
                        } else {
                            // Page 1 turns paging back on, and any page with fewer than 20 items
                            // turns it off, e.g. pages of 20, 20, 13 stop after the third.
                            pageIndex = tabIndex;
                            if (tabIndex == 1) {
                                hasMore = true;
                            }
                            if (storeBeans == null || storeBeans.size() < 20) {
                                hasMore = false;
                            }

                            if (storeBeans != null) {
                                storeList.addAll(storeBeans);
                            }
                            storeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) msgOrData);
                }
                // The lock is released on both success and error results.
                requesting = false;
            }
        });
    }

    /**
     * Rebuilds favoriteMap and storeList from UserStoreManager, shows the money toggle only when
     * there is at least one favorite, and then fetches balances only if moneyMap is empty,
     * favorites exist and no fetch is pending.
     */
    private void refreshFavorites() {
        favoriteMap.clear();

        List<StoreBean> favorites = UserStoreManager.getAllStores();
        if (favorites != null) { //店家ID
            for (StoreBean bean : favorites) {
                favoriteMap.put(bean.merId, bean);
            }
        }

        storeList.clear();
        if (favorites != null) {
            storeList.addAll(favorites);
        }
        moneyShowView.setVisibility(storeList.size() > 0 ? View.VISIBLE : View.GONE);
        storeAdapter.notifyDataSetChanged();

        if (moneyLoading) { //加载中
            return;
        }

        if (moneyMap.size() == 0 && favoriteMap.size() != 0) {
            moneyLoading = true;

            Set<String> keys = favoriteMap.keySet();

            // The ids are joined with a leading comma that substring(1) then strips, e.g. keys A
            // and B give ",A,B" and then "A,B"; the non-empty favoriteMap check above makes the
            // substring valid.
            String mer_ids = "";
            for (String key : keys) {
                mer_ids += "," + key;
            }

            StoreApi.getWalletBalance(mer_ids.substring(1), new ApiCallback() {
                @Override
                public void onResult(boolean results, int code, Object msgOrData) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The pending flag is cleared only after the activity check, so while the
                    // activity is finishing it stays set.
                    moneyLoading = false;

                    if (results) {
                        JsonInfo json = (JsonInfo) msgOrData;
                        if (code == 0) {
                            ArrayList<HomeMoney> moneyBeans = (ArrayList<HomeMoney>) json.getData();
                            if (moneyBeans != null) {
                                for (HomeMoney bean : moneyBeans) {
                                    moneyMap.put(bean.merId, bean.accountMoney);
                                }
                            }
                            storeAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(json.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) msgOrData);
                    }
                }
            });
        }
    }

    private void toggleFavorite(int position) {
        final StoreBean store = storeList.get(position);
        if (store == null) {
            return;
        }

        // Action 1 adds the store to favorites and action 0 removes it, depending on whether
        // favoriteMap already holds its merId.
        final int action = null == favoriteMap.get(store.merId) ? 1 : 0;

        AppHelper.showDialog(getContext(), R.string.dialog_submiting, false);

        StoreApi.changeMerchantCollect(store.merId, action, new ApiCallback() {
            @Override
            public void onResult(boolean results, int code, Object msgOrData) {
                // The progress dialog is dismissed before the activity check, so it is closed on
                // every result.
                AppHelper.dismissDialog();

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (results) {
                    JsonInfo json = (JsonInfo) msgOrData;

                    if (code == 0) {
                        StoreBean data = (StoreBean) json.getData();
                        if (null != data) {
                            // Every row in favorites mode is a favorite, so a success deletes the
                            // store locally and rebuilds the list from the store.
                            if ("-1".equals(selectedType)) {
                                UserStoreManager.deleteStore(data.merId);
                                //刷新列表
                                refreshFavorites();
                            } else {
                                if (1 == action) {
                                    favoriteMap.put(data.merId, data);

                                    // The returned balance is stored so favorites mode can show it
                                    // without fetching balances again.
                                    moneyMap.put(data.merId, data.accountMoney); //钱包金额

                                    UserStoreManager.insertStore(data);
                                } else {
                                    favoriteMap.remove(data.merId);

                                    UserStoreManager.deleteStore(data.merId);
                                }
                                storeAdapter.notifyDataSetChanged();
                            }

                            // Posts the Integer 1 on the default EventBus after each successful
                            // change that returned data.
                            EventBus.getDefault().post(1);
                        }
                    } else {
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) msgOrData);
                }
            }
        });
    }

    /**
     * Replaces the local favorites with the server list when the saved sync time is -1 or more
     * than 3 hours old (3 * 60 * 60 * 1000 = 10,800,000 ms). The time is saved only when the list
     * is non-empty, so an empty result clears the local store and the next call syncs again.
     */
    private void cacheMerIds(ArrayList<StoreBean> favorites) {
        long lastSyncTime = PrefsHelper.getInstance().getLong("mer_ids_time");
        long curTime = System.currentTimeMillis();
        if (lastSyncTime == -1 || curTime - lastSyncTime > 3 * 60 * 60 * 1000) { //3小时间隔
            //清空数据
            UserStoreManager.clearStore();

            if (favorites != null && favorites.size() > 0) {
                //批量保存由网络获取到的数据
                UserStoreManager.insertStores(favorites);

                //保存时间
                PrefsHelper.getInstance().putLong("mer_ids_time", curTime);
            }
        }
    }

    /**
     * Scrolls the category list so the selection comes into view. It uses half the visible row
     * count plus one as the offset, e.g. with rows 10 to 17 visible and selection 3: 3 - (7 / 2 +
     * 1) = -1, clamped to 0.
     */
    public void scrollToSelected() {
        if (classifyList.size() == 0) {
            return;
        }

        int firstVisiable = leftLayoutManager.findFirstVisibleItemPosition();
        int endVisiable = leftLayoutManager.findLastVisibleItemPosition();

        if (selectedIndex < firstVisiable) { //当前选中项在可见区域上方，向上滚动
            int pos = selectedIndex - ((endVisiable - firstVisiable) / 2 + 1);
            pos = pos < 0 ? 0 : pos;

            leftRecycler.scrollToPosition(pos);
        } else if (selectedIndex <= endVisiable && selectedIndex >= firstVisiable) { //当前选中项已经在第一项到最后一项之间，带动滚动
            // When the selection is already visible, the list is scrolled by the row's top minus
            // half the list height, which moves the selected row towards the middle.
            if (stickyHeight == 0) {
                Rect r = new Rect();
                leftRecycler.getGlobalVisibleRect(r);

                stickyHeight = r.bottom - r.top;
            }
            View view = leftRecycler.getChildAt(selectedIndex - firstVisiable);
            int top = view != null ? view.getTop() : 0;

            leftRecycler.scrollBy(0, top - stickyHeight / 2);
        } else if (selectedIndex > endVisiable) { //当前选中项已经超出最下面，向下滚动
            // For a selection below the view the offset is added and clamped to the last index,
            // e.g. rows 0 to 7 visible, selection 12, size 15: 12 + 4 = 16, clamped to 14.
            int pos = selectedIndex + ((endVisiable - firstVisiable) / 2 + 1);
            pos = pos > classifyList.size() - 1 ? classifyList.size() - 1 : pos;

            leftRecycler.scrollToPosition(pos);
        }
    }
}
