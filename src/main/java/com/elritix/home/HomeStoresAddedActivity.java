/*
 * Shows three four-column grids of stores: the user's saved stores from UserStoreManager, and
 * recently browsed and nearby stores fetched by StoreApi.moreMerchant. onCreate builds the views,
 * wires the click listeners, registers on the default EventBus and shows a LoadingView. The first
 * onResume calls loadData. A successful load fills the browse and nearby lists, then rebuilds the
 * saved-store grid. An Integer event only sets needRefresh, so the next onResume rebuilds the
 * saved-store grid from local data without a network call.
 */
package com.elritix.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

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
import com.elritix.home.entity.HomeData;
import com.elritix.home.entity.StoreNearbyBean;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeStoresAddedActivity extends BaseActivity {

    private View backButton;
    private View searchButton;

    private RecyclerView showHomeList;
    private BaseRecyclerAdapter<StoreBean> showHomeAdapter;
    /**
     * The adapter is built on this same list instance, so the code clears and refills it in place
     * and then calls notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private ArrayList<StoreBean> showHomeStores = new ArrayList<>();

    /** 最近浏览 */
    private View browseTitle;
    private RecyclerView browseList;
    private BaseRecyclerAdapter<StoreBean> browseAdapter;
    /**
     * Shared with browseAdapter in the same way; its size also decides whether the browse title
     * and grid are visible.
     */
    private ArrayList<StoreBean> browseStores = new ArrayList<>();

    /** 附近商家 */
    private View nearbyTitle;
    private RecyclerView nearbyList;
    private BaseRecyclerAdapter<StoreNearbyBean> nearbyAdapter;
    /**
     * Shared with nearbyAdapter; its size decides whether the nearby title and grid are visible
     * after each successful load.
     */
    private ArrayList<StoreNearbyBean> nearbyStores = new ArrayList<>();

    private LoadingView loadingView;

    /**
     * Stays 0 when the intent has no extras; sent to the server in loadData and handed to the
     * search screen.
     */
    private double longitude;
    private double latitude;

    /**
     * Set in onCreate and cleared by the first onResume, so the network load runs once per
     * activity instance, with later loads coming only from the retry button.
     */
    private boolean firstLoad;

    /** 需要刷新首页模块 */
    private boolean needRefresh;

    /**
     * Any Integer posted on the default bus marks the saved-store grid as stale; the value is
     * ignored, and the rebuild waits until the activity is next resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notice(Integer refresh) {
        needRefresh = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化数据
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                longitude = extras.getDouble("lon", 0);
                latitude = extras.getDouble("lat", 0);
            }
        }
        initViews();
        bindListeners();

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // The retry button reruns the whole network load.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        loadingView.show();

        firstLoad = true;   // 首次加载
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is cleared here because a successful loadData already calls refreshShowHome,
        // so a pending event would otherwise rebuild the grid twice.
        if (firstLoad) {
            firstLoad = false;
            needRefresh = false;
            loadData();
        }
        // Runs on later resumes, for example after returning from the screen opened by the add
        // tile.
        if (needRefresh) {
            needRefresh = false;
            refreshShowHome();
        }
    }

    /** 加载数据 */
    private void loadData() {
        StoreApi.moreMerchant(longitude, latitude, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                // The callback can arrive after the activity has started finishing; returning here
                // keeps it from touching views or the loading dialog.
                if (isFinishing())  return;

                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    // A transport success with a non-zero code is a server-side error: the error
                    // view is shown and the server message is toasted.
                    if (code == 0) {
                        loadingView.dismiss();
                        // A null payload leaves both lists unchanged, but the visibility checks
                        // and the saved-store rebuild below still run.
                        HomeData homeData = (HomeData) jsonInfo.getData();
                        if (homeData != null) {
                            // 最近浏览
                            browseStores.clear();
                            if (homeData.recentMerchantInfos != null) {
                                browseStores.addAll(homeData.recentMerchantInfos);
                            }
                            browseAdapter.notifyDataSetChanged();

                            //附近商家
                            nearbyStores.clear();
                            if (homeData.storeInfos != null) {
                                nearbyStores.addAll(homeData.storeInfos);
                            }
                            nearbyAdapter.notifyDataSetChanged();
                        }
                        // Empty sections are hidden together with their titles rather than shown
                        // as blank grids.
                        if (browseStores.size() > 0) {
                            browseTitle.setVisibility(View.VISIBLE);
                            browseList.setVisibility(View.VISIBLE);
                        } else {
                            browseTitle.setVisibility(View.GONE);
                            browseList.setVisibility(View.GONE);
                        }

                        if (nearbyStores.size() > 0) {
                            nearbyTitle.setVisibility(View.VISIBLE);
                            nearbyList.setVisibility(View.VISIBLE);
                        } else {
                            nearbyTitle.setVisibility(View.GONE);
                            nearbyList.setVisibility(View.GONE);
                        }

                        // The saved-store grid is only rebuilt after a successful load, so until
                        // then it stays empty behind the loading view.
                        refreshShowHome();
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) result);
                }
            }

            @Override
            public void onNetworkError() {
                // No toast here; only the error view with its retry button.
                loadingView.showError();
            }
        });
    }

    /**
     * Rebuilds the saved-store list with blank StoreBean placeholders. With more than 7 stores,
     * index 7 is the add tile and index 8 is the full-width row, and stores resume at index 9. For
     * example, 10 stores give 12 entries: stores 0-6, two blanks, stores 7-9. With 7 or fewer, one
     * blank is appended as the add tile at the last index: 3 stores give 4 entries with the add
     * tile at index 3. A null list gives a single add tile.
     */
    private void refreshShowHome() {
        showHomeStores.clear();
        List<StoreBean> shopList = UserStoreManager.getAllStores();
        if (shopList != null) {
            if (shopList.size() > 7) {
                showHomeStores.addAll(shopList.subList(0, 7));
                showHomeStores.add(new StoreBean());
                showHomeStores.add(new StoreBean());    // 占位
                showHomeStores.addAll(shopList.subList(7, shopList.size()));
            } else {
                showHomeStores.addAll(shopList);
                showHomeStores.add(new StoreBean());
            }
        } else {
            showHomeStores.add(new StoreBean());
        }
        showHomeAdapter.notifyDataSetChanged();
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_search:
                    Bundle bundle = new Bundle();
                    // The search screen reads the location as "longitude,latitude" under "entity".
                    bundle.putString("entity", longitude + "," + latitude);
                    navigateWithBundle(HomeStoresSearchActivity.class, bundle);
                    break;
            }
        }
    };

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);

        showHomeAdapter.setItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Index 8 is the full-width row and has no store behind it.
                if (position == 8)  return; // 空占位

                // The add tile sits at size-1 when the list is shorter than 8, otherwise at index
                // 7. This mirrors the rule in convert, and both must stay in line with
                // refreshShowHome. Exactly 7 stores give size 8, so index 7 is the add tile by the
                // second branch.
                int lastIndex = showHomeStores.size();
                if (lastIndex < 8) {
                    if (position == --lastIndex) {
                        navigateTo(HomeStoresAllActivity.class);
                        return;
                    }
                } else if (position == 7) {
                    navigateTo(HomeStoresAllActivity.class);
                    return;
                }
                // Any other index holds a real store copied from UserStoreManager.
                StoreBean storeBean = showHomeStores.get(position);
                AppHelper.openHomeWithShop(HomeStoresAddedActivity.this, storeBean.merId, storeBean.shopId);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // 最近浏览
        browseAdapter.setItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                StoreBean storeBean = browseStores.get(position);
                if (storeBean != null) {
                    AppHelper.openHomeWithShop(HomeStoresAddedActivity.this, storeBean.merId, storeBean.shopId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // 附近商家
        nearbyAdapter.setItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                StoreNearbyBean storeNearbyBean = nearbyStores.get(position);
                if (storeNearbyBean != null) {
                    // Nearby entries carry the shop id in storeId, not shopId.
                    AppHelper.openHomeWithShop(HomeStoresAddedActivity.this, storeNearbyBean.merId, storeNearbyBean.storeId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.home_activity_stores_added);
        backButton = findViewById(R.id.iv_back);
        searchButton = findViewById(R.id.tv_search);

        // Four tiles share the screen width minus 50dp; on a 1080px-wide screen at 3x density this
        // is (1080 - 150) / 4 = 232px.
        final int imageWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(50.0F)) / 4;
        showHomeList = (RecyclerView) findViewById(R.id.rv_show_home);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        showHomeList.setLayoutManager(layoutManager);
        // Index 8 spans all 4 columns, so with more than 7 stores it forms its own row after the
        // first two rows of tiles.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 8 ? 4 : 1;
            }
        });

        // Tiles are 9:7 width to height; a 232px width gives (int)(232 * 7 / 9.0) = 180px.
        final int imageHeight = (int) (imageWidth * 7 * 1.0 / 9);
        // Layout id 0 is passed here; getLayoutId below picks the layout for each view type.
        showHomeAdapter = new BaseRecyclerAdapter<StoreBean>(this, 0, showHomeStores) {

            @Override
            public void onViewHolderCreated(ViewHolder holder, View convertView, int position) {
                super.onViewHolderCreated(holder, convertView, position);
                // 商家
                if (position != 8) {
                    RoundedImageView image = (RoundedImageView) holder.getView(R.id.iv_img);
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.width = imageWidth;
                    params.height = imageHeight;
                }

            }

            @Override
            public int getItemViewType(int position) {
                // View type 8 marks the full-width row; every other index keeps the base adapter's
                // type.
                if (position == 8)
                    return 8;

                return super.getItemViewType(position);
            }

            @Override
            protected int getLayoutId(int viewType) {
                if (viewType == 8)
                    return R.layout.home_item_store_show_home;

                return R.layout.home_item_store_nv;
            }

            @Override
            protected void convert(ViewHolder holder, StoreBean item, int position) {
                // The full-width row has no store fields to bind.
                if (position == 8)  return;

                ImageView image = (ImageView) holder.getView(R.id.iv_img);

                // Same add-tile rule as the click listener. The tile gets a fixed icon and the
                // label 添加 instead of the blank StoreBean's empty fields.
                int lastIndex = showHomeStores.size();
                if (lastIndex < 8) {
                    if (position == --lastIndex) {
                        image.setImageResource(R.drawable.home_stores_adds);
                        holder.setText(R.id.tv_name, "添加");
                        return;
                    }
                } else if (position == 7) {
                    image.setImageResource(R.drawable.home_stores_adds);
                    holder.setText(R.id.tv_name, "添加");
                    return;
                }

                // Reached only for real stores.
                ImageLoader.loadImage(item.merImg, image);
                holder.setText(R.id.tv_name, item.merName);
            }
        };
        showHomeList.setAdapter(showHomeAdapter);

        browseTitle = findViewById(R.id.tv_browse);
        browseList = (RecyclerView) findViewById(R.id.rv_browse);
        GridLayoutManager browseLayoutManager = new GridLayoutManager(this, 4);
        browseList.setLayoutManager(browseLayoutManager);
        // Plain grid with a fixed item layout and no placeholders, unlike the saved-store grid.
        browseAdapter = new BaseRecyclerAdapter<StoreBean>(this, R.layout.home_item_store_nv, browseStores) {

            @Override
            public void onViewHolderCreated(ViewHolder holder, View convertView, int position) {
                super.onViewHolderCreated(holder, convertView, position);
                if (position != 8) {
                    RoundedImageView image = (RoundedImageView) holder.getView(R.id.iv_img);
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.width = imageWidth;
                    params.height = imageHeight;
                }
            }

            @Override
            protected void convert(ViewHolder holder, StoreBean item, int position) {
                // Entries come straight from the server list, so a null element is skipped instead
                // of bound.
                if (item == null)   return;

                ImageView image = (ImageView) holder.getView(R.id.iv_img);
                ImageLoader.loadImage(item.merImg, image);
                holder.setText(R.id.tv_name, item.merName);
            }
        };
        browseList.setAdapter(browseAdapter);

        nearbyTitle = findViewById(R.id.tv_nearby);
        nearbyList = (RecyclerView) findViewById(R.id.rv_nearby);
        GridLayoutManager nearbyLayoutManager = new GridLayoutManager(this, 4);
        nearbyList.setLayoutManager(nearbyLayoutManager);
        // Same tile size and layout as the browse grid, but bound from the store image and store
        // name fields.
        nearbyAdapter = new BaseRecyclerAdapter<StoreNearbyBean>(this, R.layout.home_item_store_nv, nearbyStores) {

            @Override
            public void onViewHolderCreated(ViewHolder holder, View convertView, int position) {
                super.onViewHolderCreated(holder, convertView, position);
                if (position != 8) {
                    RoundedImageView image = (RoundedImageView) holder.getView(R.id.iv_img);
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.width = imageWidth;
                    params.height = imageHeight;
                }
            }

            @Override
            protected void convert(ViewHolder holder, StoreNearbyBean item, int position) {
                if (item == null)   return;

                ImageView image = (ImageView) holder.getView(R.id.iv_img);
                ImageLoader.loadImage(item.storeImg, image);
                holder.setText(R.id.tv_name, item.storeName);
            }
        };
        nearbyList.setAdapter(nearbyAdapter);
    }

}
