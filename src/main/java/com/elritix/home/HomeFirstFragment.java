/*
 * Builds the home screen. On view creation it shows a loading overlay and starts a one-shot AMap
 * location request, and the first location callback, whether it succeeds or fails, calls
 * loadHomeData with the found or stored coordinates. loadHomeData fills the banner and the
 * four-column nav grid, then clears contentLayout and appends the daoliu, share, point, nearby and
 * recommend modules in that order, each with its own adapter. One Handler runs three timed jobs by
 * message code: rotating the shouyi list, retrying location, and refreshing the daoliu module. Nav
 * clicks can lead through a city selector to AreaConfirmListener, and scan results come back
 * through onActivityResult under request code 101.
 */
package com.elritix.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;
import app.log.DebugLog;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dbysmg.base.view.BaseFragment;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.api.ScanCodeApi;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.city.CitySelector;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.daoliu.DaoliuListSysActivity;
import com.elritix.database.UserStoreManager;
import com.elritix.diancan.entity.ScanCodeResult;
import com.elritix.home.entity.DaoliuBean;
import com.elritix.home.entity.HomeData;
import com.elritix.home.entity.HomeInitAd;
import com.elritix.home.entity.HomeShouyiList;
import com.elritix.home.entity.ShareBean;
import com.elritix.home.entity.StoreNearbyBean;
import com.elritix.huanhuo.HuanhuoHomeActivity;
import com.elritix.main.UserMainActivity;
import com.elritix.main.entity.NavigationBean;
import com.elritix.mine.ChongzhiGradeActivity;
import com.elritix.mine.HomeInviteActivity;
import com.elritix.msg.HomeMsgActivity;
import com.elritix.point.PointExchangeListActivity;
import com.elritix.point.PointHomeActivity;
import com.elritix.point.entity.PointGoodItem;
import com.elritix.qr.QrDeviceActivity;
import com.elritix.share.ShareListActivity;
import com.elritix.tixian.MyWalletActivity;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.JBanner;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class HomeFirstFragment extends BaseFragment implements AMapLocationListener {
    private View unreadDot;
    private JBanner banner;
    private LinearLayout contentLayout;
    private View shouyiCard;
    private ImageView refreshIcon;
    private RecyclerView shouyiRecycler;
    private RecyclerView daoliuRecycler;
    private RecyclerView navRecycler;
    private SwipeRefreshLayout swipeLayout;
    private View messageButton;
    private View searchButton;
    private View scanButton;
    private BaseRecyclerAdapter<NavigationBean> navAdapter;
    private CitySelector cityPicker;
    private BaseRecyclerAdapter<HomeShouyiList> shouyiAdapter;
    /**
     * Guards the daoliu refresh button against overlapping requests. It is set true on click, and
     * cleared when the refresh reply arrives or when addDaoliuModule rebuilds the module.
     */
    private boolean isRefreshing;
    private BaseRecyclerAdapter<DaoliuBean> daoliuAdapter;
    private AMapLocationClient locationClient;
    /**
     * Holds "longitude,latitude" from the last fix, or the stored fallback, or null when neither
     * exists. It is sent to StoreApi.getHome and passed to the search and nearby screens.
     */
    private String currentLocation;
    /**
     * Makes sure only the first location callback triggers loadHomeData. Later loads come from the
     * swipe gesture or the loading view's retry.
     */
    private boolean locationLoaded;
    /**
     * Set right after the first startLocation call, so the first onResume asks for one more
     * location fix and then clears the flag.
     */
    private boolean needsRelocate;
    private LoadingView loadingView;
    /**
     * The same list instance is shared with shouyiAdapter, so it is only ever changed in place
     * (clear, addAll, remove, add) and never reassigned.
     */
    private ArrayList<HomeShouyiList> shouyiItems = new ArrayList<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. Message
     * 1 rotates the shouyi list, 2 retries location, and 3 runs the delayed daoliu refresh.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The adapter shows at most two rows, so rotation only matters with three or
                    // more items. Example: [A,B,C] shows A,B; after one tick the list is [B,C,A]
                    // and shows B,C. With two or fewer items no new message is posted and the
                    // cycle stops.
                    if (shouyiItems.size() > 2) {
                        HomeShouyiList shouyi = shouyiItems.remove(0);
                        shouyiItems.add(shouyi);
                        // Item-level notifications instead of notifyDataSetChanged let the 500 ms
                        // DefaultItemAnimator set in initViews animate the change.
                        shouyiAdapter.notifyItemRemoved(0);
                        shouyiAdapter.notifyItemInserted(shouyiItems.size() - 1);
                        //延迟执行
                        messageHandler.removeMessages(1);
                        // Ticks repeat every 8 seconds after the first one, which loadHomeData
                        // schedules 5 seconds after data arrives.
                        messageHandler.sendEmptyMessageDelayed(1, 8000);
                    }
                    break;
                case 2:
                    // Removing pending code-2 messages first keeps a single retry queued.
                    // onLocationChanged posts a new one after every failed fix.
                    messageHandler.removeMessages(2);
                    locationClient.startLocation();
                    break;
                case 3:
                    // Arrives 1 second after a refresh click, while the spinner is already
                    // turning.
                    refreshDaoliuList();
                    break;
            }

        }
    };
    /**
     * Backs navAdapter. The nav click listener reads it by adapter position, so both must stay the
     * same list.
     */
    private ArrayList<NavigationBean> navItems = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.home_fragment_first, null);
        initViews(view);
        initListeners();
        // A retry reloads with whatever currentLocation holds at that moment. It does not request
        // a new location.
        loadingView = new LoadingView(getActivity(), new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadHomeData();
            }
        });
        loadingView.setBackText("退出");
        // The overlay stays up until loadHomeData gets non-null data. Home data is only requested
        // after the location request started here calls back.
        loadingView.show();
        startLocation();
        needsRelocate = true;
        return view;
    }

    private void initViews(View view) {
        scanButton = view.findViewById(R.id.iv_scan);
        searchButton = view.findViewById(R.id.tv_search);
        messageButton = view.findViewById(R.id.iv_message);
        unreadDot = view.findViewById(R.id.iv_unread_msg);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        banner = (JBanner) view.findViewById(R.id.banner);
        navRecycler = (RecyclerView) view.findViewById(R.id.rv_nav);
        // The nav grid uses four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        navRecycler.setLayoutManager(layoutManager);
        navAdapter = new BaseRecyclerAdapter<NavigationBean>(getContext(), R.layout.homepage_item_nav, navItems) {
            @Override
            protected void convert(ViewHolder holder, NavigationBean item, int position) {
                if (item != null) {
                    ImageView iv_cover = (ImageView) holder.getView(R.id.iv_cover);
                    ImageLoader.loadImage(item.desktopLogo, iv_cover);
                    holder.setText(R.id.tv_nav, item.desktopTitle);
                }
            }
        };
        navRecycler.setAdapter(navAdapter);
        shouyiCard = view.findViewById(R.id.cv_shouyi);
        // clickListener is an instance field, so its initializer has already run before
        // onCreateView, even though it is declared further down.
        shouyiCard.setOnClickListener(clickListener);
        shouyiRecycler = (RecyclerView) view.findViewById(R.id.rv_shouyi);
        shouyiRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        shouyiAdapter = new BaseRecyclerAdapter<HomeShouyiList>(getActivity(), R.layout.home_item_shouyi, shouyiItems) {

            @Override
            public int getItemCount() {
                // Caps the visible rows at two. For example, 5 items gives 2 rows and 1 item gives
                // 1 row. The handler's rotation relies on this cap.
                return shouyiItems.size() <= 2 ? shouyiItems.size() : 2;
            }

            @Override
            protected void convert(ViewHolder holder, HomeShouyiList item, int position) {
                if (item != null) {
                    RoundedImageView iv_user_cover = (RoundedImageView) holder.getView(R.id.iv_user_cover);
                    ImageLoader.loadImage(item.userPortrait, iv_user_cover);
                    holder.setText(R.id.tv_content, item.information);
                }
            }
        };
        shouyiRecycler.setAdapter(shouyiAdapter);
        // Add and remove durations of 500 ms shape the slide effect of the shouyi rotation.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(500);
        shouyiRecycler.setItemAnimator(itemAnimator);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        // btn_add opens HomeStoresAllActivity through the shared clickListener.
        view.findViewById(R.id.btn_add).setOnClickListener(clickListener);
    }

    private void initListeners() {
        //Hide scan button
        scanButton.setVisibility(View.GONE);
        //search button click event
        searchButton.setOnClickListener(clickListener);
        messageButton.setOnClickListener(clickListener);
        // A pull-to-refresh reloads all home data. The spinner is stopped in both the result and
        // network-error callbacks of loadHomeData.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
            }
        });
        banner.setImageHandleListener(new JBanner.ImageHandleListener() {
            @Override
            public View createItemView(Object obj) {
                // The cast holds because the banner is fed homeData.sysAds, a list of HomeInitAd,
                // in loadHomeData.
                final HomeInitAd adInfo = (HomeInitAd) obj;
                View view = getLayoutInflater().inflate(R.layout.homepage_head_banner, null);
                ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img);
                // A null entry still gets a page, with no image and no click handler.
                if (adInfo != null) {
                    ImageLoader.loadImage(adInfo.adImg, iv_img);
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handleAdClick(adInfo);
                        }
                    });
                }
                return view;
            }
        });
        navAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes navItems directly, because navAdapter was built on that
                // same list.
                NavigationBean navItem = navItems.get(position);
                if (navItem != null) {
                    // Dispatch uses the numeric desktopId values sent by the server. Any id not
                    // listed here does nothing on click.
                    switch (navItem.desktopId) {
                        case 86://积分
                            navigateTo(PointHomeActivity.class);
                            break;
                        case 87://换货
                            navigateTo(HuanhuoHomeActivity.class);
                            // Called right after the screen is launched, so the new screen slides
                            // in from the bottom instead of using the default transition.
                            getActivity().overridePendingTransition(R.anim.activity_push_bottom_in, R.anim.activity_push_none);
                            break;
                        case 88://邀请
                            navigateTo(HomeInviteActivity.class);
                            break;
                        case 89:
                            navigateTo(MyWalletActivity.class);
                            break;
                        case 90:
                            Bundle bundle = new Bundle();
                            // This case and the next two forward the nav title under "name" to the
                            // opened list screen.
                            bundle.putString("name", navItem.desktopTitle);
                            navigateWithBundle(PointExchangeListActivity.class, bundle);
                            break;
                        case 91:
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("name", navItem.desktopTitle);
                            navigateWithBundle(ShareListActivity.class, bundle1);
                            break;
                        case 92:
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("name", navItem.desktopTitle);
                            navigateWithBundle(DaoliuListSysActivity.class, bundle2);
                            break;
                        case 93://充值
                            // An empty cityCode on the current user blocks the target screen and
                            // opens the area-setting prompt instead.
                            if (TextUtils.isEmpty(UserStoreManager.getCurrentUser().cityCode)) {
                                //需要设置区域
                                showAreaSettingDialog();
                            } else {
                                navigateTo(ChongzhiGradeActivity.class);
                            }
                            break;
                    }
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    /**
     * Creates the AMap client only once and reuses it on later calls. Because once-location is
     * set, each startLocation call yields a single onLocationChanged callback.
     */
    private void startLocation() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Results are delivered to this fragment's onLocationChanged.
            locationClient.setLocationListener(this);
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取一次定位结果
            option.setOnceLocation(true);
            //设置定位参数
            locationClient.setLocationOption(option);
        }
        // Runs on every call, including the one from onResume after the client has been created.
        locationClient.startLocation();

    }

    /**
     * Requests home data for currentLocation and rebuilds the screen. Every UI change in the
     * result is skipped if the activity is gone or finishing. The overlay is dismissed only when
     * the data payload is non-null; otherwise showError leaves it up with its retry action.
     */
    private void loadHomeData() {
        StoreApi.getHome(currentLocation, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object responseMessage) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Stops the pull-to-refresh spinner on every result that reaches the UI,
                    // whatever its outcome.
                    swipeLayout.setRefreshing(false);
                    if (success) {
                        // The response is treated as JsonInfo only when success is true. On
                        // failure it is treated as a String message, as the else branch further
                        // down shows.
                        JsonInfo jsonInfo = (JsonInfo) responseMessage;
                        if (statusCode == 0) {
                            HomeData homeData = (HomeData) jsonInfo.getData();
                            if (homeData != null) {
                                loadingView.dismiss();
                                //轮播图
                                ArrayList<HomeInitAd> sysAds = homeData.sysAds;
                                // An empty or missing ad list hides the banner instead of leaving
                                // stale pages.
                                if (sysAds != null && sysAds.size() > 0) {
                                    banner.setVisibility(View.VISIBLE);
                                    banner.setViewPagerViews(homeData.sysAds);
                                } else {
                                    banner.setVisibility(View.GONE);
                                }
                                //导航
                                ArrayList<NavigationBean> desktopList = homeData.desktopList;
                                if (desktopList != null && desktopList.size() > 0) {
                                    navRecycler.setVisibility(View.VISIBLE);
                                    // clear plus addAll keeps the list instance that navAdapter
                                    // holds.
                                    navItems.clear();
                                    navItems.addAll(homeData.desktopList);
                                    navAdapter.notifyDataSetChanged();
                                } else {
                                    navRecycler.setVisibility(View.GONE);
                                }
                                // Stops the old daoliu spinner and drops the reference before the
                                // module views are removed. A refresh reply that arrives later
                                // then finds null, unless addDaoliuModule below sets a new icon.
                                if (refreshIcon != null) {
                                    refreshIcon.clearAnimation();
                                }
                                refreshIcon = null;
                                // The modules are rebuilt from scratch on each load, in this fixed
                                // order: daoliu, share, point, nearby stores, recommended stores.
                                // Each module is added only when its list is non-empty.
                                contentLayout.removeAllViews();
                                ArrayList<DaoliuBean> divertProductInfos = homeData.divertProductInfos;
                                if (divertProductInfos != null && divertProductInfos.size() > 0) {
                                    addDaoliuModule(homeData.divertProductInfos, homeData.divertName, homeData.divertSubtitle);
                                }
                                ArrayList<ShareBean> shareProductInfos = homeData.shareProductInfos;
                                if (shareProductInfos != null && shareProductInfos.size() > 0) {
                                    addShareModule(homeData.shareProductInfos, homeData.shareName, homeData.shareSubtitle);
                                }
                                ArrayList<PointGoodItem> integralProductInfos = homeData.integralProductInfos;
                                if (integralProductInfos != null && integralProductInfos.size() > 0) {
                                    addPointModule(homeData.integralProductInfos, homeData.integralName, homeData.integralSubtitle);
                                }
                                ArrayList<StoreNearbyBean> storeInfos = homeData.storeInfos;
                                if (storeInfos != null && storeInfos.size() > 0) {
                                    addNearbyStoresModule(homeData.storeInfos);
                                }
                                ArrayList<StoreNearbyBean> nearbyStoreInfos = homeData.nearbyStoreInfos;
                                if (nearbyStoreInfos != null && nearbyStoreInfos.size() > 0) {
                                    addRecommendStoresModule(homeData.nearbyStoreInfos);
                                }
                                ArrayList<HomeShouyiList> revenueInfos = homeData.revenueInfos;
                                if (revenueInfos != null && revenueInfos.size() > 0) {
                                    shouyiCard.setVisibility(View.VISIBLE);
                                    // Updated in place because shouyiAdapter and the rotation
                                    // handler both share this list.
                                    shouyiItems.clear();
                                    shouyiItems.addAll(homeData.revenueInfos);
                                    shouyiAdapter.notifyDataSetChanged();
                                    // Cancelling any earlier tick keeps repeated loads from
                                    // running two rotation cycles at once. The first rotation
                                    // comes 5 seconds after the data is shown.
                                    messageHandler.removeMessages(1);
                                    messageHandler.sendEmptyMessageDelayed(1, 5000);
                                } else {
                                    shouyiCard.setVisibility(View.GONE);
                                }
                                //未读消息红点标识
                                int unreadMsgCount = homeData.unreadMsgCount;
                                // Any count above zero shows the unread dot.
                                showUnreadMsg(unreadMsgCount);
                            } else {
                                // Status 0 with no data payload is treated as an error and shows
                                // the overlay's error state.
                                loadingView.showError();
                            }
                        } else {
                            loadingView.showError();
                            ToastUtil.showToast(jsonInfo.getMsg());
                        }
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast((String) responseMessage);
                    }
                }
            }

            // Unlike onResult, this callback does not check whether the activity is still alive
            // before touching the views.
            @Override
            public void onNetworkError() {
                swipeLayout.setRefreshing(false);
                loadingView.showError();
            }
        });

    }

    /**
     * Builds the three-wheel selector with non-cyclic wheels and five visible rows. On a result it
     * reads province, city and area from positions 1, 2 and 3 of the varargs and passes them to
     * the confirmation dialog.
     */
    private void initCitySelector() {
        CitySelector.Builder cb = new CitySelector.Builder(getActivity());
        cb.setCyclicProvince(false);
        cb.setCyclicCity(false);
        cb.setCyclicArea(false);
        cb.setVisibleCount(5);
        cityPicker = cb.build();
        cityPicker.setResultListener(new CitySelector.ResultListener() {
            @Override
            public void onResult(String... results) {
                String province = results[1];
                String city = results[2];
                String area = results[3];
                showAreaConfirmDialog(province, city, area);
            }
        });

    }

    /**
     * Adds the daoliu module. It stores its icon, recycler and adapter in fields so that the click
     * listener and refreshDaoliuList can reach them later. It resets isRefreshing because any
     * refresh that was in flight targeted views that have now been removed.
     */
    private void addDaoliuModule(final ArrayList<DaoliuBean> daoliuInfo, final String head, final String title) {
        isRefreshing = false;
        View daoliuModel = LayoutInflater.from(getActivity()).inflate(R.layout.home_model_daoliu, contentLayout, false);
        contentLayout.addView(daoliuModel);
        TextView tv_head_title = (TextView) daoliuModel.findViewById(R.id.tv_head_title);
        tv_head_title.setText(head);
        TextView tv_sub_title = (TextView) daoliuModel.findViewById(R.id.tv_sub_title);
        tv_sub_title.setText(title);
        View tv_refresh = daoliuModel.findViewById(R.id.tv_refresh);
        refreshIcon = (ImageView) daoliuModel.findViewById(R.id.iv_refresh);

        refreshIcon.setOnClickListener(clickListener);
        tv_refresh.setOnClickListener(clickListener);

        daoliuRecycler = (RecyclerView) daoliuModel.findViewById(R.id.rv_list);
        LinearLayoutManager ll = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        daoliuRecycler.setLayoutManager(ll);
        // Only the first item gets a 30 dp left inset, so the horizontal list starts indented but
        // scrolls flush.
        final int padding = DensityUtils.dpToPx(30);
        daoliuRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = padding;
                }
            }
        });
        // daoliuItems is a field shared with refreshDaoliuList. It is refilled in place so that
        // later refreshes update the same list the adapter holds.
        daoliuItems.clear();
        daoliuItems.addAll(daoliuInfo);
        // The layout id passed here is 0 because getLayoutId picks the layout from the view type.
        daoliuAdapter = new BaseRecyclerAdapter<DaoliuBean>(getContext(), 0, daoliuItems) {

            @Override
            protected int getLayoutId(int dataType) {
                // View type 6 uses the "more" cell layout; every other type uses the product card.
                if (dataType == 6) {
                    return R.layout.daoliu_item_more;
                } else {
                    return R.layout.homepage_item_daoliu;
                }
            }

            @Override
            public int getItemCount() {
                // At most six products plus one trailing "more" cell are shown. For example, 10
                // items gives a count of 7, and 4 items gives 4 with no "more" cell.
                return daoliuItems.size() >= 6 ? 7 : daoliuItems.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Positions 0 to 5 are product cards (type 1); position 6 is the "more" cell (type
                // 6).
                if (position < 6) {
                    return 1;
                } else {
                    return 6;
                }
            }

            @Override
            protected void convert(ViewHolder holder, DaoliuBean item, int position) {

                // The "more" cell has no data to bind.
                if (position >= 6) {
                    return;
                }
                if (item != null) {
                    RoundedImageView mIvGoodImg = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productImg, mIvGoodImg);
                    holder.setText(R.id.tv_good_name, item.productName);
                    // A limitNum of -1 shows empty text; any other value is shown as a
                    // per-purchase limit.
                    holder.setText(R.id.tv_limit_num, item.limitNum == -1 ? "" : "限购" + item.limitNum + "份");

                    ProgressBar pb_progress = (ProgressBar) holder.getView(R.id.pb_progress);
                    TextView tv = (TextView) holder.getView(R.id.tv_last_percent);
                    // A zero canSellNum hides the bar and the text, which also avoids dividing by
                    // zero below.
                    if (item.canSellNum == 0) {
                        pb_progress.setVisibility(View.INVISIBLE);
                        tv.setVisibility(View.GONE);
                    } else {
                        pb_progress.setVisibility(View.VISIBLE);
                        pb_progress.setMax(item.canSellNum);
                        pb_progress.setProgress(item.surplusSellNum);
                        int sum = item.surplusSellNum;
                        // Integer math truncates the result. For example, 30 left of 120 gives
                        // 3000 / 120 = 25%, and 1 left of 3 gives 33%.
                        int percent = sum * 100 / item.canSellNum;
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("剩余" + percent + "%");
                    }
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(item.productDivertPrice));
                    TextView tv_origin_price = (TextView) holder.getView(R.id.tv_origin_price);
                    // When the two prices are equal, only the discount price is shown; otherwise
                    // the original price appears struck through.
                    if (item.productDivertPrice == item.productPrice) {
                        tv_origin_price.setVisibility(View.GONE);
                    } else {
                        tv_origin_price.setVisibility(View.VISIBLE);
                        tv_origin_price.setText("￥" + NumberFormatUtils.formatPrice(item.productPrice));
                        tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
                    }
                }
            }
        };
        daoliuRecycler.setAdapter(daoliuAdapter);
        daoliuAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The "more" cell opens the full list and passes "head;title" under "name". For
                // example, head "A" and title "B" give "A;B".
                if (position >= 6) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", head + ";" + title);
                    navigateWithBundle(DaoliuListSysActivity.class, bundle);
                } else {
                    DaoliuBean data = daoliuItems.get(position);
                    if (data != null) {
                        // Product cards open the home screen for that merchant, store and product.
                        AppHelper.openHomeWithDaoliu(getActivity(), data.merId, data.storeId, data.productId);
                    }
                }


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    private ArrayList<DaoliuBean> daoliuItems = new ArrayList<>();
    /**
     * Shared by the header buttons, the shouyi card, btn_add and the daoliu refresh controls, and
     * dispatches on the clicked view's id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_scan:
                    // Request code 101 is the one onActivityResult checks before reading the scan
                    // type.
                    navigateForResult(QrDeviceActivity.class, null, 101);
                    break;
                case R.id.tv_search:
                    Bundle bundle = new Bundle();
                    // The location is passed only when it is known. Without it, the bundle goes
                    // out with no "entity" key.
                    if (!TextUtils.isEmpty(currentLocation)) {
                        bundle.putString("entity", currentLocation);
                    }
                    navigateWithBundle(HomeStoresSearchActivity.class, bundle);
                    break;
                case R.id.iv_message:
                    navigateTo(HomeMsgActivity.class);
                    break;
                case R.id.btn_add:
                    navigateTo(HomeStoresAllActivity.class);
                    break;
                case R.id.cv_shouyi:
                    navigateTo(HomeShouyiListActivity.class);
                    break;
                case R.id.tv_refresh:
                case R.id.iv_refresh:
                    // A second click while a refresh is pending is ignored.
                    if (isRefreshing) return;
                    isRefreshing = true;
                    // The spinner starts at once, but the network call is deferred 1 second
                    // through message 3. Removing earlier code-3 messages keeps a single refresh
                    // queued.
                    startRefreshAnimation();
                    messageHandler.removeMessages(3);
                    messageHandler.sendEmptyMessageDelayed(3, 1000);

                    break;
            }
        }
    };

    /**
     * Spins refreshIcon forever (repeat count -1) around its own center, one turn per 500 ms at
     * constant speed. Only clearAnimation, from a refresh result or a reload, stops it.
     */
    private void startRefreshAnimation() {

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        refreshIcon.startAnimation(rotateAnimation);

    }

    /**
     * Fetches a new set of daoliu products into the existing module. It always resets isRefreshing
     * and the spinner first, and updates the list only when the reply succeeds with status 0 and a
     * non-null payload.
     */
    private void refreshDaoliuList() {
        StoreApi.refreshDivert(new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object responseMessage) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    isRefreshing = false;
                    // A null icon means a reload removed the daoliu module and did not rebuild it,
                    // so there is nothing to update.
                    if (refreshIcon == null) return;
                    refreshIcon.clearAnimation();
                    if (success) {
                        JsonInfo jsonInfo = (JsonInfo) responseMessage;
                        if (statusCode == 0) {
                            // The payload is cast to a list of DaoliuBean without a check; a
                            // payload of another type would fail at runtime.
                            ArrayList<DaoliuBean> homeData = (ArrayList<DaoliuBean>) jsonInfo.getData();
                            if (homeData != null) {
                                daoliuItems.clear();
                                daoliuItems.addAll(homeData);
                                // Scrolls back to the first card so the new set is seen from its
                                // start.
                                daoliuAdapter.notifyDataSetChanged();
                                daoliuRecycler.scrollToPosition(0);
                            }

                        } else {
                            ToastUtil.showToast(jsonInfo.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) responseMessage);
                    }
                }
            }

            // A network failure only stops the spinner and re-enables the button; no toast is
            // shown.
            @Override
            public void onNetworkError() {
                isRefreshing = false;
                if (refreshIcon != null) {
                    refreshIcon.clearAnimation();
                }
            }
        });

    }

    /**
     * Adds the nearby-stores list with a distance per row. Its "see more" link passes
     * currentLocation, when known, to HomeStoreNearbyActivity.
     */
    private void addNearbyStoresModule(ArrayList<StoreNearbyBean> storesInfo) {
        View daoliuModel = LayoutInflater.from(getActivity()).inflate(R.layout.home_model_nearby, contentLayout, false);
        contentLayout.addView(daoliuModel);
        TextView tv_head_title = (TextView) daoliuModel.findViewById(R.id.tv_title_label);
        tv_head_title.setText("附近商家");
        TextView tv_see_all = (TextView) daoliuModel.findViewById(R.id.tv_see_more_head);
        tv_see_all.setVisibility(View.VISIBLE);
        tv_see_all.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(currentLocation)) {
                    bundle.putString("entity", currentLocation);
                }
                navigateWithBundle(HomeStoreNearbyActivity.class, bundle);
            }
        });
        // Copying the list means the adapter and the click listener read the same snapshot,
        // separate from homeData.
        final ArrayList<StoreNearbyBean> nearbyStores = new ArrayList<>(storesInfo);
        RecyclerView recyclerView = (RecyclerView) daoliuModel.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerEvents<StoreNearbyBean> adapter = new BaseRecyclerAdapter<StoreNearbyBean>(getActivity(), R.layout.home_item_store_nearby, nearbyStores) {
            @Override
            protected void convert(ViewHolder holder, StoreNearbyBean item, int position) {
                if (item != null) {
                    ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);
                    ImageLoader.loadImage(item.storeImg, iv_img);
                    holder.setText(R.id.tv_name, item.storeName);
                    holder.setText(R.id.tv_store_location, item.storeAddr);
                    holder.setText(R.id.tv_distance, NumberFormatUtils.formatDistance(item.distance));
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Reads from the same copied list the adapter renders, so the positions match.
                StoreNearbyBean data = nearbyStores.get(position);
                if (data != null) {
                    AppHelper.openHomeWithShop(getActivity(), data.merId, data.storeId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


    }

    /**
     * Adds the points module. It shares the homepage_model_point layout with the share module and
     * tells them apart by the header image and the target screen of "see more".
     */
    private void addPointModule(ArrayList<PointGoodItem> pointInfo, final String head, final String title) {
        View daoliuModel = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_point, contentLayout, false);
        contentLayout.addView(daoliuModel);
        ImageView iv_head_bg = (ImageView) daoliuModel.findViewById(R.id.iv_head_bg);
        iv_head_bg.setImageResource(R.drawable.home_head_point);
        TextView tv_head_title = (TextView) daoliuModel.findViewById(R.id.tv_head_title);
        tv_head_title.setText(head);
        TextView tv_sub_title = (TextView) daoliuModel.findViewById(R.id.tv_sub_title);
        tv_sub_title.setText(title);

        TextView tv_see_all = (TextView) daoliuModel.findViewById(R.id.tv_see_more_head);
        // The tag carries "head;title", which the click handler reads back and forwards under
        // "name".
        tv_see_all.setTag(head + ";" + title);
        tv_see_all.setVisibility(View.VISIBLE);
        tv_see_all.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                String tag = (String) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("name", tag == null ? "" : tag);
                navigateWithBundle(PointExchangeListActivity.class, bundle);
            }
        });

        RecyclerView daoliuRecycler1 = (RecyclerView) daoliuModel.findViewById(R.id.rv_list);
        LinearLayoutManager ll = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        daoliuRecycler1.setLayoutManager(ll);
        // The first item gets a 10 dp left inset here, against 30 dp in the daoliu and share
        // modules.
        final int padding = DensityUtils.dpToPx(10);
        daoliuRecycler1.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = padding;
                }
            }
        });
        final ArrayList<PointGoodItem> pointItems = new ArrayList<>();
        pointItems.addAll(pointInfo);
        RecyclerEvents<PointGoodItem> pointItemAdapter1 = new BaseRecyclerAdapter<PointGoodItem>(getContext(), R.layout.home_item_point_layout, pointItems) {
            @Override
            protected void convert(ViewHolder holder, PointGoodItem item, int position) {
                if (item != null) {
                    ImageView view = (ImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productImg, view);
                    holder.setText(R.id.tv_good_name, item.productName);
                    String numLimit = "";
                    // The limit text is built from two optional limits, where -1 means no limit.
                    // With both limits set, the text is the per-exchange part, a comma, then the
                    // per-person part. With only one set, it is that part alone. With neither set,
                    // it is empty.
                    if (item.limitNum != -1) {
                        //每次限兑x份
                        numLimit = "每次限兑" + item.limitNum + "份";
                    }
                    if (item.limitPersonNum != -1) {
                        //限兑x次
                        if (TextUtils.isEmpty(numLimit)) {
                            numLimit = "限兑" + item.limitPersonNum + "次";
                        } else {
                            numLimit = numLimit + ",限兑" + item.limitPersonNum + "次";
                        }
                    }
                    holder.setText(R.id.tv_exchange_num, numLimit);
                    // Concatenating with an empty string turns the points price into text for
                    // setText.
                    holder.setText(R.id.tv_need_point, "" + item.productIntegralPrice);
                }
            }
        };
        daoliuRecycler1.setAdapter(pointItemAdapter1);
        pointItemAdapter1.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                PointGoodItem data = pointItems.get(position);
                if (data != null) {
                    AppHelper.openHomeWithDuihuan(getActivity(), data.merId, data.storeId, data.productId);
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    /**
     * Adds the share module on the same layout as the points module, with its own header image.
     * Its "see more" link opens ShareListActivity with the "head;title" tag.
     */
    private void addShareModule(ArrayList<ShareBean> shareInfo, final String head, final String title) {
        View daoliuModel = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_point, contentLayout, false);
        contentLayout.addView(daoliuModel);
        ImageView iv_head_bg = (ImageView) daoliuModel.findViewById(R.id.iv_head_bg);
        iv_head_bg.setImageResource(R.drawable.home_head_share);
        TextView tv_head_title = (TextView) daoliuModel.findViewById(R.id.tv_head_title);
        tv_head_title.setText(head);
        TextView tv_sub_title = (TextView) daoliuModel.findViewById(R.id.tv_sub_title);
        tv_sub_title.setText(title);
        TextView tv_see_all = (TextView) daoliuModel.findViewById(R.id.tv_see_more_head);
        tv_see_all.setTag(head + ";" + title);
        tv_see_all.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                String tag = (String) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("name", tag == null ? "" : tag);
                navigateWithBundle(ShareListActivity.class, bundle);
            }
        });

        RecyclerView daoliuRecycler1 = (RecyclerView) daoliuModel.findViewById(R.id.rv_list);
        LinearLayoutManager ll = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        daoliuRecycler1.setLayoutManager(ll);
        final int padding = DensityUtils.dpToPx(30);
        daoliuRecycler1.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = padding;
                }
            }
        });
        final ArrayList<ShareBean> shareItems = new ArrayList<>();
        shareItems.addAll(shareInfo);
        RecyclerEvents<ShareBean> pointItemAdapter1 = new BaseRecyclerAdapter<ShareBean>(getContext(), R.layout.homepage_item_share, shareItems) {
            @Override
            protected void convert(ViewHolder holder, ShareBean item, int position) {
                if (item != null) {
                    RoundedImageView mIvGoodImg = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(item.productImg, mIvGoodImg);
                    holder.setText(R.id.tv_good_name, item.productName);
                    // A backFee of 0 leaves the earnings text empty.
                    holder.setText(R.id.tv_share_price, item.backFee == 0 ? "" : "分享赚" + NumberFormatUtils.formatPrice(item.backFee) + "元");

                    ProgressBar pb_progress = (ProgressBar) holder.getView(R.id.pb_progress);
                    TextView tv = (TextView) holder.getView(R.id.tv_last_percent);
                    if (item.canSellNum == 0) {
                        pb_progress.setVisibility(View.INVISIBLE);
                        tv.setVisibility(View.GONE);
                    } else {
                        pb_progress.setVisibility(View.VISIBLE);
                        pb_progress.setMax(item.canSellNum);
                        pb_progress.setProgress(item.surplusSellNum);
                        int sum = item.surplusSellNum;
                        // Uses the same integer percentage as the daoliu cards. For example, 45
                        // left of 60 gives 75%.
                        int percent = sum * 100 / item.canSellNum;
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("剩余" + percent + "%");
                    }
                    holder.setText(R.id.tv_discount_price2, "优惠价");
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(item.productSharePrice));
                    TextView tv_origin_price = (TextView) holder.getView(R.id.tv_origin_price);
                    if (item.productSharePrice == item.productPrice) {
                        tv_origin_price.setVisibility(View.GONE);
                    } else {
                        tv_origin_price.setVisibility(View.VISIBLE);
                        tv_origin_price.setText("￥" + NumberFormatUtils.formatPrice(item.productPrice));
                        tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
                    }
                }
            }
        };
        daoliuRecycler1.setAdapter(pointItemAdapter1);
        pointItemAdapter1.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                ShareBean data = shareItems.get(position);
                if (data != null) {
                    // The last argument to openHomeWithShare is passed as null.
                    AppHelper.openHomeWithShare(getActivity(), data.merId, data.storeId, data.productId, null);
                }

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });


    }

    /**
     * Adds the recommended-stores list. It uses the nearby layout but has no "see more" link and
     * no distance text.
     */
    private void addRecommendStoresModule(ArrayList<StoreNearbyBean> storesInfo) {
        View daoliuModel = LayoutInflater.from(getActivity()).inflate(R.layout.home_model_nearby, contentLayout, false);
        contentLayout.addView(daoliuModel);
        TextView tv_head_title = (TextView) daoliuModel.findViewById(R.id.tv_title_label);
        tv_head_title.setText("推荐商家");
        final ArrayList<StoreNearbyBean> nearbyStores = new ArrayList<>(storesInfo);
        RecyclerView recyclerView = (RecyclerView) daoliuModel.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerEvents<StoreNearbyBean> adapter = new BaseRecyclerAdapter<StoreNearbyBean>(getActivity(), R.layout.home_item_store_nearby, nearbyStores) {
            @Override
            protected void convert(ViewHolder holder, StoreNearbyBean item, int position) {
                if (item != null) {
                    ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);
                    ImageLoader.loadImage(item.storeImg, iv_img);
                    holder.setText(R.id.tv_name, item.storeName);
                    holder.setText(R.id.tv_store_location, item.storeAddr);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                StoreNearbyBean data = nearbyStores.get(position);
                if (data != null) {
                    AppHelper.openHomeWithShop(getActivity(), data.merId, data.storeId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Public, so code outside this fragment can update the dot; loadHomeData also calls it with
     * the server's count.
     */
    public void showUnreadMsg(int unreadMsgCount) {
        unreadDot.setVisibility(unreadMsgCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Handles each AMap result. A success saves the city and coordinates and cancels any pending
     * retry. A failure falls back to the stored coordinates and schedules another try in 2
     * seconds. In both cases the first callback triggers the home data load.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        DebugLog.verbose("Amap", "aMapLocation.getErrorCode():" + aMapLocation.getErrorCode());
        if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            double longitude = aMapLocation.getLongitude();
            double latitude = aMapLocation.getLatitude();
            String adCode = aMapLocation.getAdCode();
            String cityCode = adCode;
            // Keeps the first four digits of adCode and appends "00". For example, "110105"
            // becomes "110100". An empty or shorter adCode is saved unchanged.
            if (!TextUtils.isEmpty(adCode) && adCode.length() >= 4) {
                cityCode = adCode.substring(0, 4) + "00";
            }
            UserStoreManager.saveCity(aMapLocation.getCity(), cityCode);
            // The "longitude,latitude" string is also saved under "location_point" so a later
            // failed fix can reuse it.
            currentLocation = longitude + "," + latitude;
            PrefsHelper.getInstance().putString("location_point", currentLocation);
            messageHandler.removeMessages(2);
        } else {
            Log.e("AmapError", "location Error, ErrCode:"
                    + aMapLocation.getErrorCode() + ", errInfo:"
                    + aMapLocation.getErrorInfo());
            // May yield null if no fix has ever been saved; getHome is then called with null.
            currentLocation = PrefsHelper.getInstance().getStringWithDefault("location_point", null);
            messageHandler.removeMessages(2);
            // Each failure posts a new retry, so attempts continue every 2 seconds until a fix
            // succeeds or onDestroyView clears the queue.
            messageHandler.sendEmptyMessageDelayed(2, 2000);
        }
        // The first callback loads data even on failure, so the screen does not wait for a
        // successful fix.
        if (!locationLoaded) {
            locationLoaded = true;
            loadHomeData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client exists here, because onCreateView calls startLocation before setting the
        // flag.
        if (needsRelocate) {
            needsRelocate = false;
            locationClient.startLocation();
        }
    }

    /**
     * Clearing every pending message stops the rotation, the location retries and the delayed
     * refresh from touching views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.dismiss();
        }
        // Stops and releases the AMap client, then nulls it so that a later startLocation would
        // build a new one.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    /**
     * Sends the scanned invitation value to MineApi and toasts either a success message or the
     * server or transport message.
     */
    private void addInviter(String entity) {
        AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
        MineApi.writeInvitationCode(entity, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object responseMessage) {
                AppHelper.dismissDialog();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (success) {
                        JsonInfo jsonInfo = (JsonInfo) responseMessage;
                        if (statusCode == 0) {
                            ToastUtil.showToast("邀请人添加成功");
                        } else {
                            ToastUtil.showToast(jsonInfo.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) responseMessage);
                    }
                }
            }
        });

    }

    /**
     * Looks up the merchant for the scanned value and opens its shop. A failed reply only
     * dismisses the dialog, with no toast.
     */
    public void openScannedStore(String entity) {
        AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
        ScanCodeApi.getMerchantHome(entity, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object responseMessage) {
                AppHelper.dismissDialog();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (success) {
                        JsonInfo jsonInfo = (JsonInfo) responseMessage;
                        if (statusCode == 0) {
                            ScanCodeResult dinner = (ScanCodeResult) jsonInfo.getData();
                            if (dinner != null) {
                                AppHelper.openHomeWithShop(getActivity(), dinner.merId, dinner.storeId);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Like openScannedStore, but it first saves the result as Gson JSON under
     * "preferences_diancan" and then opens the shop.
     */
    public void openDiancanStore(String entity) {
        AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
        ScanCodeApi.getDinner(entity, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object responseMessage) {
                AppHelper.dismissDialog();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (success) {
                        JsonInfo jsonInfo = (JsonInfo) responseMessage;
                        if (statusCode == 0) {
                            ScanCodeResult dinner = (ScanCodeResult) jsonInfo.getData();
                            if (dinner != null) {
                                String diancanInfo = new Gson().toJson(dinner);
                                PrefsHelper.getInstance().putString("preferences_diancan", diancanInfo);
                                AppHelper.openHomeWithShop(getActivity(), dinner.merId, dinner.storeId);
                            }

                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful scan result for request 101 that carries data.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            // Types 7, 8 and 11 go to openDiancanStore, openScannedStore and addInviter. A missing
            // type reads as -1 and, like other values, is ignored.
            int type = data.getIntExtra("type", -1);
            String entity = data.getStringExtra("entity");
            switch (type) {
                case 7:
                    openDiancanStore(entity);
                    break;
                case 8:
                    openScannedStore(entity);
                    break;
                case 11:
                    addInviter(entity);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Routes a banner tap by jumpType. Types 1 and 2 write merchant and store ids (type 1 also a
     * product id) to preferences, start UserMainActivity and finish the host activity. Type 3
     * opens htmlAddress in CommonWebActivity. Any other type does nothing.
     */
    private void handleAdClick(HomeInitAd adInfo) {
        Bundle bundle;
        switch (adInfo.jumpType) {
            case 1:
                // The preference keys are written before UserMainActivity is started.
                PrefsHelper.getInstance().putString("merId", adInfo.merId);
                PrefsHelper.getInstance().putString("shop_id", adInfo.storeId);
                PrefsHelper.getInstance().putString("preferences_good_id", adInfo.productId);
                navigateTo(UserMainActivity.class);
                getActivity().finish();
                break;
            case 2:
                PrefsHelper.getInstance().putString("merId", adInfo.merId);
                PrefsHelper.getInstance().putString("shop_id", adInfo.storeId);
                navigateTo(UserMainActivity.class);
                getActivity().finish();
                break;
            case 3:
                bundle = new Bundle();
                bundle.putString("name", "详情");
                bundle.putString("web_url", adInfo.htmlAddress);
                navigateWithBundle(CommonWebActivity.class, bundle);
                break;
        }
    }

    /**
     * Shows the area-setting prompt. The callback passed last runs showCitySelector, and the null
     * slot installs no handler for the other button.
     */
    private void showAreaSettingDialog() {

        DialogUtils.showAutoDismissDialog(getActivity(),
                R.string.dialog_hint_wxts,
                R.string.dialog_msg_area_setting1,
                R.string.dialog_btn_not_need,
                R.string.dialog_btn_to_setting,
                null, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        showCitySelector();
                    }
                });
    }

    /**
     * The message shows "province-city", but only city and area go to AreaConfirmListener, which
     * submits them when its button is pressed.
     */
    private void showAreaConfirmDialog(String province, final String city, final String area) {
        String msg = getString(R.string.dialog_msg_area_setting3, province + "-" + city);
        DialogUtils.showResTitleStringMessageDialog(getActivity(),
                R.string.dialog_hint_wxts,
                msg,
                R.string.dialog_second_confirm,
                R.string.dialog_btn_to_submit, null, new AreaConfirmListener(this, city, area));
    }

    /**
     * Builds the selector on first use and reuses it afterwards, so wheel settings and the result
     * listener are set only once.
     */
    private void showCitySelector() {
        if (cityPicker == null) {
            initCitySelector();
        }
        cityPicker.showDialog(getActivity().getSupportFragmentManager(), "citySelector");
    }
}
