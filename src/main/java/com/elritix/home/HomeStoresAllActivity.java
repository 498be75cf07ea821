/*
 * A merchant browser that pairs a category list with a store list. The left list shows store types
 * and the right list shows either one type's stores, loaded page by page from StoreApi, or the
 * locally saved favourites when the selected type value is "-1". Favourites live in
 * UserStoreManager and are mirrored into favoriteMap, with wallet balances cached in moneyMap.
 * Adding or removing a favourite, or reordering favourites by dragging, posts an Integer on the
 * default EventBus; notice only sets needReload, and onResume reloads on the next resume. Types
 * are first loaded in onResume through the pendingInit flag.
 */
package com.elritix.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every StoreApi callback returns early once the activity is finishing, so late results never
 * touch the lists or views.
 */
public class HomeStoresAllActivity extends BaseActivity {
    /**
     * Backs classifyAdapter. It is refilled only by loadTypes, and selectedType indexes into it.
     */
    private ArrayList<HomeStoreType> typeList = new ArrayList<>();
    /**
     * Backs storeAdapter. It holds either the favourites or the pages loaded so far for one type,
     * and is edited in place so the adapter sees every change.
     */
    private ArrayList<StoreBean> storeList = new ArrayList<>();
    private LoadingView pageLoader;
    private RecyclerView leftRecycler;
    private LinearLayoutManager leftLayoutManager;
    private RecyclerView storeRecycler;
    private TextView headText;
    private TextViewPlus moneyToggle;
    private BaseRecyclerAdapter<HomeStoreType> classifyAdapter;
    private BaseRecyclerAdapter<StoreBean> storeAdapter;
    private LinearLayoutManager storeLayoutManager;
    /**
     * Index of the highlighted row in typeList. It starts at 0, and convert in classifyAdapter
     * marks that row as selected.
     */
    private int selectedType;
    /**
     * Visible height of the left list in pixels, measured once by scrollToSelected and then
     * cached. Zero means not yet measured.
     */
    private int leftListHeight;
    /**
     * Whether favourite balances are shown or masked. It is read from and written to the
     * "is_showMoney" preference.
     */
    private boolean showMoney;
    /**
     * dictValue of the list now shown in storeRecycler. The value "-1" selects the local
     * favourites instead of a server query, and it is the starting value, so the first list shown
     * is the favourites.
     */
    private String selectedTypeValue = "-1";
    /**
     * Set in onCreate so that onResume loads the types once, after the views exist.
     */
    private boolean pendingInit;
    /**
     * Set by EventBus notices and cleared in onResume, where favouritesState is re-read from
     * UserStoreManager.
     */
    private boolean needReload;
    /**
     * True while a store page is loading. It blocks both type clicks and scroll paging so that two
     * requests cannot overlap.
     */
    private boolean loading;
    /**
     * Whether the server may have another page for the current type. It is cleared when a page has
     * fewer than 20 stores.
     */
    private boolean hasMore;
    /**
     * Last page number loaded for the current type. Zero means nothing has been loaded yet.
     */
    private int pageIndex;
    /**
     * Favourite balances keyed by merId. The batch request in reloadFavorites fills it only while
     * it is empty; after that, toggleStore adds entries one at a time.
     */
    private HashMap<String, Double> moneyMap = new HashMap<>();
    /**
     * Saved favourites keyed by merId. A key being present is what makes a row show the remove
     * icon and makes toggleStore send a removal.
     */
    private HashMap<String, StoreBean> favoriteMap = new HashMap<>();
    /**
     * Guards against a second wallet-balance request while one is in flight. It is cleared when
     * the result arrives.
     */
    private boolean fetchingMoney;
    /**
     * Set after any drag ends, so that onBackPressed offers to send the new order to the server.
     */
    private boolean sortChanged;
    private View backButton;
    private TextViewPlus searchView;
    private View loadingView;
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View targetView) {
            switch (targetView.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.tv_search:
                    navigateTo(HomeStoresSearchActivity.class);
                    break;
                // Flips the money display, saves it, updates the toggle's label and icon, and then
                // redraws every row, because convert reads showMoney while binding.
                case R.id.tv_money_show:
                    showMoney = !showMoney;
                    PrefsHelper.getInstance().putBoolean("is_showMoney", showMoney);
                    if (showMoney) {
                        moneyToggle.setText("显示金额");
                        moneyToggle.setDrawableLeft(R.drawable.home_money_display);
                    } else {
                        moneyToggle.setText("隐藏金额");
                        moneyToggle.setDrawableLeft(R.drawable.home_money_hide);
                    }
                    storeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Adds the store at storePos to the favourites, or removes it, on the server, then mirrors the
     * change locally. A store that is not in favoriteMap is sent with flag 1 (add); otherwise it
     * is sent with flag 0 (remove).
     */
    private void toggleStore(int storePos) {
        final StoreBean store = storeList.get(storePos);

        if (store == null) {
            return;
        }

        // For example, a store in the favourites view is always in favoriteMap, because
        // reloadFavorites builds both from the same rows, so the flag there is 0.
        final int flag = favoriteMap.get(store.merId) == null ? 1 : 0;

        // Blocking dialog so the user cannot toggle again before the server answers. It is
        // dismissed first in the callback.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        StoreApi.changeMerchantCollect(store.merId, flag, new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                AppHelper.dismissDialog();

                if (isFinishing()) {
                    return;
                }

                if (isSuccess) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        StoreBean newStore = (StoreBean) jsonInfo.getData();

                        if (newStore != null) {
                            // In the favourites view the only possible action is removal, so the
                            // row is deleted and the whole list is rebuilt from storage rather
                            // than patched.
                            if ("-1".equals(selectedTypeValue)) {
                                UserStoreManager.deleteStore(newStore.merId);
                                reloadFavorites();
                            } else {
                                // In a type view the row stays in place. Only its icon changes,
                                // after the local maps and storage are updated.
                                if (flag == 1) {
                                    // Add to favorites
                                    favoriteMap.put(newStore.merId, newStore);
                                    // Caches the balance returned with the store, because the
                                    // batch balance fetch runs only while moneyMap is empty.
                                    moneyMap.put(newStore.merId, newStore.accountMoney);
                                    UserStoreManager.insertStore(newStore);
                                } else {
                                    // Remove from favorites
                                    favoriteMap.remove(newStore.merId);
                                    UserStoreManager.deleteStore(newStore.merId);
                                }

                                storeAdapter.notifyDataSetChanged();
                            }

                            // Other EventBus subscribers, including this activity, are told the
                            // favourites changed.
                            EventBus.getDefault().post(1);
                        }
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * Moves the highlight from oldPos to newPos, scrolls the left list so the new type stands near
     * the middle, and then loads page 1 of that type. Selecting the row that is already selected
     * does nothing.
     */
    private void selectType(int oldPos, int newPos) {
        if (oldPos == newPos) {
            return;
        }

        selectedType = newPos;

        // Only the two affected rows are redrawn, because convert derives the selected state from
        // selectedType.
        classifyAdapter.notifyItemChanged(oldPos);
        classifyAdapter.notifyItemChanged(selectedType);

        scrollToSelected();

        loadStores(1, typeList.get(selectedType).dictValue);
    }

    /**
     * Fetches the type list. On success the page loader is hidden and the favourites are shown as
     * the first list. On any failure the page loader shows its error state, whose retry calls this
     * method again.
     */
    private void loadTypes() {
        StoreApi.getMerchantAndTypes(new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                if (isFinishing()) {
                    return;
                }

                if (isSuccess) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        pageLoader.dismiss();
                        @SuppressWarnings("unchecked")
                        ArrayList<HomeStoreType> types = (ArrayList<HomeStoreType>) jsonInfo.getData();
                        typeList.clear();
                        if (types != null) {
                            typeList.addAll(types);
                        }
                        classifyAdapter.notifyDataSetChanged();
                        // Nothing calls loadStores here, so the first list shown comes from local
                        // storage and there is never another page to fetch.
                        reloadFavorites();
                        hasMore = false;
                    } else {
                        pageLoader.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    pageLoader.showError();
                    ToastUtil.showToast((String) data);
                }
            }

            @Override
            public void onNetworkError() {
                loading = false;
                pageLoader.showError();
            }
        });
    }

    /**
     * Shows page pageNum of the stores of type, or the favourites when the type is "-1". Switching
     * to a different type value resets pageIndex and empties the list before loading. The head
     * text and money toggle are hidden, and only reloadFavorites shows them again.
     */
    private void loadStores(final int pageNum, String type) {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        storeRecycler.setVisibility(View.GONE);

        headText.setVisibility(View.GONE);
        moneyToggle.setVisibility(View.GONE);

        // The comparison is by reference, so only a type string object different from the stored
        // one counts as a switch and clears the list. Later pages pass the same dictValue object
        // and are appended.
        if (selectedTypeValue != type) {
            selectedTypeValue = type;
            pageIndex = 0;
            storeList.clear();
            storeAdapter.notifyDataSetChanged();
        }

        // Favourites come from local storage synchronously, so the loading state is ended right
        // away and paging is disabled.
        if ("-1".equals(selectedTypeValue)) {
            reloadFavorites();

            loadingView.setVisibility(View.GONE);
            storeRecycler.setVisibility(View.VISIBLE);

            hasMore = false;
            loading = false;

            return;
        }

        StoreApi.getMerchantByType(pageNum, type, new ApiCallback() {
            @Override
            public void onNetworkError() {
                loading = false;
                loadingView.setVisibility(View.GONE);
                storeRecycler.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                if (isFinishing()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                storeRecycler.setVisibility(View.VISIBLE);

                if (isSuccess) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    if (code == 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<StoreBean> newList = (ArrayList<StoreBean>) jsonInfo.getData();

                        // A page of 20 means more pages may follow. For example, 45 stores arrive
                        // as pages of 20, 20 and 5, and the short third page clears hasMore.
                        pageIndex = pageNum;
                        if (pageNum == 1) {
                            hasMore = true;
                        }

                        if (newList == null || newList.size() < 20) {
                            hasMore = false;
                        }

                        if (newList != null) {
                            storeList.addAll(newList);
                        }

                        storeAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }

                // Cleared only after the list is updated, so scroll paging cannot fire for the
                // same page while its result is being applied.
                loading = false;
            }
        });
    }

    /**
     * Rebuilds favoriteMap and storeList from UserStoreManager, shows the head text and money
     * toggle only if there are favourites, and redraws. When no balances are cached and no balance
     * request is running, it asks for all favourite balances in one request.
     */
    private void reloadFavorites() {
        favoriteMap.clear();

        List<StoreBean> stores = UserStoreManager.getAllStores();
        if (stores != null) {
            for (StoreBean store : stores) {
                favoriteMap.put(store.merId, store);
            }
        }

        storeList.clear();
        if (stores != null) {
            storeList.addAll(stores);
        }

        headText.setVisibility(storeList.size() > 0 ? View.VISIBLE : View.GONE);
        moneyToggle.setVisibility(storeList.size() > 0 ? View.VISIBLE : View.GONE);

        storeAdapter.notifyDataSetChanged();

        if (fetchingMoney) {
            return;
        }

        if (moneyMap.size() == 0 && favoriteMap.size() != 0) {
            fetchingMoney = true;

            // Joins the merIds with a leading comma and then drops the first character. For
            // example, keys A and B give ",A,B", which becomes "A,B". favoriteMap is non-empty
            // here, so the string is never empty.
            Iterator<String> it = favoriteMap.keySet().iterator();
            String storeIds = "";
            while (it.hasNext()) {
                storeIds += "," + it.next();
            }

            StoreApi.getWalletBalance(
                    storeIds.substring(1),
                    new ApiCallback() {
                        @Override
                        public void onResult(boolean isSuccess, int code, Object data) {
                            if (isFinishing()) {
                                return;
                            }

                            // Cleared only on a result that arrives while the activity is still
                            // running. A balance result then fills moneyMap and redraws the rows.
                            fetchingMoney = false;

                            if (isSuccess) {
                                JsonInfo jsonInfo = (JsonInfo) data;
                                if (code == 0) {
                                    @SuppressWarnings("unchecked")
                                    ArrayList<HomeMoney> moneys = (ArrayList<HomeMoney>) jsonInfo.getData();

                                    if (moneys != null) {
                                        for (HomeMoney money : moneys) {
                                            moneyMap.put(money.merId, money.accountMoney);
                                        }
                                    }

                                    storeAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(jsonInfo.getMsg());
                                }
                            } else {
                                ToastUtil.showToast((String) data);
                            }
                        }
                    });
        }
    }

    /**
     * Lets the user reorder the favourites by long-press dragging. onMove reorders storeList live,
     * and clearView writes the whole list back to storage once the drag ends.
     */
    private void initDrag() {
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Persist the new order of the favourite stores
                UserStoreManager.clearStore();

                // Every id is reset to 0 before the whole list, in its dragged order, replaces the
                // stored rows, which were removed just above.
                for (StoreBean store : storeList) {
                    store.id = 0L;
                }
                UserStoreManager.insertStores(storeList);

                // Triggers the sort prompt in onBackPressed.
                sortChanged = true;

                EventBus.getDefault().post(1);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The range check keeps typeList.get from being called with an invalid index.
                if (selectedType < 0 || selectedType >= typeList.size()) {
                    return makeMovementFlags(0, 0);
                }

                // Only the favourites list ("-1") can be reordered by dragging up or down
                HomeStoreType type = typeList.get(selectedType);
                return type != null && "-1".equals(type.dictValue)
                        ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0)
                        : makeMovementFlags(0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                    RecyclerView.ViewHolder target) {
                // Shifts every store between the two positions by one step and puts the dragged
                // store at toPos. For example, with [a,b,c,d] moved from 1 to 3, the swaps give
                // [a,c,b,d] and then [a,c,d,b].
                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                StoreBean fromStore = storeList.get(fromPos);
                if (fromPos < toPos) {
                    for (int i = fromPos + 1; i <= toPos; i++) {
                        Collections.swap(storeList, i, i - 1);
                    }
                } else {
                    for (int i = fromPos - 1; i >= toPos; i--) {
                        Collections.swap(storeList, i, i + 1);
                    }
                }
                storeList.set(toPos, fromStore);
                // Only a move is signalled, so the adapter animates the row instead of rebinding
                // the whole list.
                storeAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }
        });
        helper.attachToRecyclerView(storeRecycler);
    }

    /**
     * Wires the header clicks, paging on scroll, and opening a store on row tap. It must run after
     * initViews, because it uses the views and the adapter created there.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        moneyToggle.setOnClickListener(clickListener);

        storeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = storeLayoutManager.findLastVisibleItemPosition();

                // Load the next page once the last item comes into view
                if (hasMore && !loading) {
                    // Converts the position to a count. For example, with 20 stores and row 19 as
                    // the last visible row, 20 equals the list size and page pageIndex+1 is
                    // requested.
                    lastVisibleItem = lastVisibleItem + 1;

                    if (lastVisibleItem == storeList.size()) {
                        // Uses the selected type's own dictValue object, so loadStores sees the
                        // same type and appends instead of clearing.
                        HomeStoreType selectedType = typeList.get(HomeStoresAllActivity.this.selectedType);
                        loadStores(pageIndex + 1, selectedType.dictValue);
                    }
                }
            }
        });

        storeAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                StoreBean store = storeList.get(position);
                if (store != null) {
                    AppHelper.openHomeWithShop(HomeStoresAllActivity.this, store.merId, store.shopId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    /**
     * Inflates the layout and builds both lists and their adapters over typeList and storeList,
     * restores the money toggle from preferences, and attaches drag support to the store list.
     */
    private void initViews() {
        setContentView(R.layout.home_activity_stores_all);

        backButton = findViewById(R.id.iv_back);
        searchView = (TextViewPlus) findViewById(R.id.tv_search);
        leftRecycler = (RecyclerView) findViewById(R.id.rv_left);
        leftLayoutManager = new LinearLayoutManager(this);
        leftRecycler.setLayoutManager(leftLayoutManager);
        classifyAdapter = new BaseRecyclerAdapter<HomeStoreType>(
                this,
                R.layout.shop_item_classify,
                typeList) {
            @Override
            protected void convert(ViewHolder holder, HomeStoreType typeItem, int position) {
                if (typeItem != null) {
                    View container = holder.getView(R.id.layout_out);
                    TextViewPlus name = (TextViewPlus) holder.getView(R.id.txt);
                    name.setText(typeItem.dictName);
                    container.setSelected(selectedType == position);
                }
            }

        };
        leftRecycler.setAdapter(classifyAdapter);
        classifyAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // Type changes are ignored while a page is loading, so a late response cannot be
                // appended to another type's list.
                if (loading) {
                    return;
                }

                selectType(selectedType, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        headText = (TextView) findViewById(R.id.tv_head);
        moneyToggle = (TextViewPlus) findViewById(R.id.tv_money_show);
        showMoney = PrefsHelper.getInstance().getBoolean("is_showMoney", true);
        if (showMoney) {
            moneyToggle.setText("显示金额");
            moneyToggle.setDrawableLeft(R.drawable.home_money_display);
        } else {
            moneyToggle.setText("隐藏金额");
            moneyToggle.setDrawableLeft(R.drawable.home_money_hide);
        }
        loadingView = findViewById(R.id.layout_loading);
        storeRecycler = (RecyclerView) findViewById(R.id.id_sticky_rv);
        storeLayoutManager = new LinearLayoutManager(this);
        storeRecycler.setLayoutManager(storeLayoutManager);
        // Each row shows the image, name and address, an add or remove icon chosen by favoriteMap,
        // and a balance line whose source depends on the current view.
        storeAdapter = new BaseRecyclerAdapter<StoreBean>(
                this,
                R.layout.home_item_store,
                storeList) {
            @Override
            protected void convert(ViewHolder holder, StoreBean item, int position) {
                if (item != null) {
                    ImageView iv = (ImageView) holder.getView(R.id.iv_img);
                    ImageLoader.loadImage(item.merImg, iv);
                    holder.setText(R.id.tv_name, item.merName);
                    holder.setText(R.id.tv_store_location, item.addressInfo);
                    ImageView contrlIv = (ImageView) holder.getView(R.id.iv_store_contrl);
                    contrlIv.setImageResource(favoriteMap.get(item.merId) == null
                            ? R.drawable.home_stores_add : R.drawable.home_stores_remove);
                    // The store is stored in the tag at each bind and its position is looked up at
                    // click time, because the row view is reused or moved to other positions.
                    contrlIv.setTag(item);
                    contrlIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = storeList.indexOf(v.getTag());
                            toggleStore(pos);
                        }
                    });
                    TextView tv = (TextView) holder.getView(R.id.tv_your_money);
                    // In the favourites view the balance comes from moneyMap and is masked with
                    // asterisks when showMoney is false. It is hidden until a balance is cached.
                    if ("-1".equals(selectedTypeValue)) {
                        Double money = moneyMap.get(item.merId);
                        if (money != null) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(showMoney ? ("钱包余额 ￥" + NumberFormatUtils.formatPrice(money)) : "钱包余额 ****");
                        } else {
                            tv.setVisibility(View.GONE);
                        }
                    } else {
                        // In a type view the store's own accountMoney is always shown unmasked,
                        // and the line is hidden when the value is 0.
                        if (item.accountMoney != 0) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText("钱包余额 ￥" + NumberFormatUtils.formatPrice(item.accountMoney));
                        } else {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        storeRecycler.setAdapter(storeAdapter);

        initDrag();
    }

    /**
     * Asks whether to send the reordered favourites to the server before leaving. The positive
     * callback closes the screen without sending. The negative callback uploads the merIds as a
     * comma-separated list in order and then closes the screen whether or not the upload succeeds.
     */
    private void confirmSortChange(final List<StoreBean> currentStores) {
        DialogUtils.showAutoDismissDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_sort_changed,
                R.string.dialog_cancel, R.string.dialog_ok, new DialogUtils.PositiveCallback() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        AppHelper.showDialog(HomeStoresAllActivity.this, R.string.dialog_submiting, false);

                        String merIds = "";
                        for (StoreBean store : currentStores) {
                            merIds += "," + store.merId;
                        }
                        StoreApi.changeMerchantSort(
                                TextUtils.isEmpty(merIds) ? merIds : merIds.substring(1),
                                new ApiCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess, int code, Object data) {
                                        AppHelper.dismissDialog();

                                        if (isFinishing()) {
                                            return;
                                        }

                                        if (isSuccess) {
                                            JsonInfo jsonInfo = (JsonInfo) data;
                                            if (code != 0) {
                                                ToastUtil.showToast(jsonInfo.getMsg());
                                            }
                                        } else {
                                            ToastUtil.showToast((String) data);
                                        }

                                        finish();
                                    }
                                });
                    }
                });
    }

    /**
     * Scrolls the left list so the selected type lands near its middle. When the target is off
     * screen, the jump position is set half a visible span beyond it: for example, with rows 5 to
     * 12 visible and row 2 selected, 2 - (7/2 + 1) = -2, which is clamped to 0.
     */
    public void scrollToSelected() {
        if (typeList.size() == 0) {
            return;
        }

        int firstVisibleItem = leftLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = leftLayoutManager.findLastVisibleItemPosition();

        if (selectedType < firstVisibleItem) {
            int topPos = selectedType - ((lastVisibleItem - firstVisibleItem) / 2 + 1);
            leftRecycler.scrollToPosition(topPos >= 0 ? topPos : 0);
        } else if (selectedType <= lastVisibleItem && selectedType >= firstVisibleItem) {
            // The height is measured only once and then reused for later selections.
            if (leftListHeight == 0) {
                Rect rect = new Rect();
                leftRecycler.getGlobalVisibleRect(rect);
                leftListHeight = rect.bottom - rect.top;
            }

            int offset = 0;
            View itemView = leftRecycler.getChildAt(selectedType - firstVisibleItem);
            if (itemView != null) {
                offset = itemView.getTop();
            }

            // Moves the row's top to the middle of the list. For example, a row whose top is at
            // 600 in a list 800 high is scrolled by 600 - 400 = 200.
            leftRecycler.scrollBy(0, offset - leftListHeight / 2);
        } else if (selectedType > lastVisibleItem) {
            int bottomPos = selectedType + ((lastVisibleItem - firstVisibleItem) / 2 + 1);
            // Clamped to the last index, because scrolling past the end of the adapter is not a
            // valid position.
            leftRecycler.scrollToPosition(bottomPos > typeList.size() - 1 ? typeList.size() - 1 : bottomPos);
        }
    }

    /**
     * Receives every Integer posted on the default bus, including this activity's own posts. The
     * actual reload waits until onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notice(Integer code) {
        needReload = true;
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only after a drag and only if favourites remain. Otherwise the screen
        // closes at once.
        if (sortChanged) {
            List<StoreBean> currentStores = UserStoreManager.getAllStores();
            if (currentStores != null && currentStores.size() > 0) {
                confirmSortChange(currentStores);
                return;
            }
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views must exist before bindListeners attaches to them.
        initViews();
        bindListeners();

        EventBus.getDefault().register(this);

        pageLoader = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadTypes();
            }
        });
        // The page loader covers the screen until loadTypes succeeds. Loading starts in onResume.
        pageLoader.show();

        pendingInit = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so the bus no longer delivers to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);

        if (pageLoader != null) {
            pageLoader.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume the type load replaces any pending reload, because loadTypes already
        // reads the favourites.
        if (pendingInit) {
            pendingInit = false;
            needReload = false;
            loadTypes();
        }

        if (needReload) {
            needReload = false;

            // The favourites view is rebuilt completely. A type view keeps its rows and refreshes
            // only favoriteMap, so the add and remove icons match storage.
            if ("-1".equals(selectedTypeValue)) {
                reloadFavorites();
            } else {
                favoriteMap.clear();

                List<StoreBean> stores = UserStoreManager.getAllStores();
                if (stores != null) {
                    for (StoreBean store : stores) {
                        favoriteMap.put(store.merId, store);
                    }
                }

                storeAdapter.notifyDataSetChanged();
            }
        }
    }
}
