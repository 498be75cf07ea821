/*
 * Builds a store home screen inside a scroll view from one home-page response. loadHome requests
 * the data for a store id, clears contentLayout and appends, in order, a head banner, a
 * five-column navigation grid, one section per activity item chosen by addActivityModel, and a
 * sortable two-column product list; bindStoreInfo fills the header text. The loading flag is
 * shared by loadHome and loadProductsByTab, so neither starts a request while the other's is
 * pending. After a successful load, openPendingTarget reads preference keys to open one deferred
 * screen, and clearPendingPreferences empties them. Scrolling resizes the header, and the collect
 * icon toggles a store favourite through StoreApi and UserStoreManager.
 */
package com.elritix.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseFragment;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ScanCodeApi;
import com.elritix.api.StoreApi;
import com.elritix.base.AppHelper;
import com.elritix.cart.entity.EventCart;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.daoliu.DaoliuDetailActivity;
import com.elritix.daoliu.DaoliuListMerActivity;
import com.elritix.database.StoreBean;
import com.elritix.database.UserStoreManager;
import com.elritix.diancan.CartCache;
import com.elritix.diancan.DiancanDialogActivity;
import com.elritix.diancan.DiancanListActivity;
import com.elritix.diancan.DiancanOrderActivity;
import com.elritix.diancan.entity.ScanCodeResult;
import com.elritix.util.DensityUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ImageLoader;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.groupbuy.GroupbuyDetailActivity;
import com.elritix.groupbuy.GroupbuyListActivity;
import com.elritix.groupbuy.GroupbuyOneActivity;
import com.elritix.groupbuy.entity.GroupbuyShare;
import com.elritix.home.HomeActivity;
import com.elritix.invite.MyInviteActivity;
import com.elritix.jifen.JifenDetailActivity;
import com.elritix.jifen.JifenListActivity;
import com.elritix.main.entity.HomeAd;
import com.elritix.main.entity.HomeItem;
import com.elritix.main.entity.HomeItemChild;
import com.elritix.main.entity.NavigationBean;
import com.elritix.main.entity.StoreInfo;
import com.elritix.main.entity.UserHomeData;
import com.elritix.mine.CouponListActivity;
import com.elritix.point.PointExchangeListActivity;
import com.elritix.point.PointGoodDetailActivity;
import com.elritix.qr.QrDeviceActivity;
import com.elritix.share.ShareDetailActivity;
import com.elritix.share.ShareListActivity;
import com.elritix.shop.ShopAllListActivity;
import com.elritix.shop.ShopGoodsDetailActivity;
import com.elritix.shop.ShopHomeActivity;
import com.elritix.shop.SpecialPriceListActivity;
import com.elritix.shop.entity.GoodItem;
import com.elritix.store.StoreDetailActivity;
import com.elritix.store.StoreListSwitchActivity;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.JBanner;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;
import com.elritix.yuyue.YuyueDetailActivity;
import com.elritix.yuyue.YuyueListActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class UserHomeFragment extends BaseFragment implements ViewTreeObserver.OnScrollChangedListener {

	/**
	 * Screen width in pixels, read in onCreate before onCreateView runs. initViews and the
	 * item-size math in the hot, special and all-products sections depend on it.
	 */
	private int screenWidth;

	/**
	 * Store id sent with every home and product request. It starts from the "shop_id" preference
	 * in onCreateView and is replaced by storeInfo.storeId in bindStoreInfo. Retry,
	 * pull-to-refresh and the store switcher all read it.
	 */
	private String shopId;

	private NestedScrollView scrollLayout;
	private LinearLayout contentLayout;
	/**
	 * Sort tabs of the all-products section. They are assigned only in addAllProductsModel, so
	 * resetTabs and loadProductsByTab can run only after a load has returned a non-empty
	 * productAll.
	 */
	private TextView salesTab, newGoodsTab;
	private TextViewPlus choicePriceTab, storeNameView, storeHeaderView;

	/**
	 * productAdapter is built directly on productList, the same list instance. Clearing or
	 * refilling productList and then calling notifyDataSetChanged is how loadHome and
	 * loadProductsByTab change what the grid shows.
	 */
	private BaseRecyclerAdapter<GoodItem> productAdapter;
	private ArrayList<GoodItem> productList = new ArrayList<>();
	/**
	 * loading blocks overlapping requests from loadHome and loadProductsByTab. collected tracks
	 * whether the current store is a favourite; it is mirrored in collectIcon's selected state and
	 * decides which request toggleCollect sends.
	 */
	private boolean loading, collected;

	private View layoutHeader;
	private ImageView storeIcon, collectIcon;
	private LoadingView stateLayout;

	/**
	 * Set in onCreateView so that the first onResume after a view is created runs loadHome once.
	 * Later resumes do not reload until a new view is created.
	 */
	private boolean needRefresh;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Collapsed header height: 48dp converted to pixels once in the constructor. onScrollChanged
	 * uses it both as the scroll range over which the header shrinks and as the header's minimum
	 * height.
	 */
	private int headerHeight;
	/**
	 * Last scroll offset handled by onScrollChanged, so repeated callbacks with an unchanged
	 * offset do no layout work.
	 */
	private int lastScrollY;

	private ImageView exitIcon;

	public UserHomeFragment() {
		headerHeight = DensityUtils.dpToPx(48);
	}

	/**
	 * Looks up the header and scroll views and styles the two store labels. The header label's
	 * maximum width leaves 141dp for the icons beside it; for example, on a 1080 px screen at
	 * density 3 the limit is 1080 - 423 = 657 px.
	 */
	private void initViews(View view) {

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

		collectIcon = view.findViewById(R.id.iv_collect);
		storeIcon = view.findViewById(R.id.iv_store);
		exitIcon = view.findViewById(R.id.iv_exit);

		layoutHeader = view.findViewById(R.id.layout_header);
		storeHeaderView = view.findViewById(R.id.tv_store_header);
		storeHeaderView.setDrawableRight(R.drawable.home_switch_store);
		storeHeaderView.setMaxWidth(screenWidth - DensityUtils.dpToPx(141));

		storeNameView = view.findViewById(R.id.tv_store_name);
		storeNameView.setDrawableLeft(R.drawable.store_gray);

		scrollLayout = view.findViewById(R.id.scroll_layout);
		contentLayout = view.findViewById(R.id.content);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here because onCreate runs before onCreateView, whose initViews call needs
		// screenWidth.
		screenWidth = ScreenUtils.getScreenWidth();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Builds the screen, shows the loading state, and reads the saved store id and favourite
		// state. The first load is deferred to onResume through needRefresh.
		View res = inflater.inflate(R.layout.main_fragment_user_homepage, null);
		initViews(res);
		bindListeners();

		// The retry button reloads with the current shopId, not the id the failed request used.
		// The back button leaves for HomeActivity and finishes the host activity.
		stateLayout = new LoadingView(getActivity(), new LoadingView.RetryListener() {
			@Override
			public void onRetry() {
				loadHome(shopId);
			}
		});
		stateLayout.setBackText("返回主页");
		stateLayout.setBackListener(() -> {
			navigateTo(HomeActivity.class);
			getActivity().finish();
		});

		// Loading state stays up until loadHome either dismisses it or switches it to the error
		// state.
		stateLayout.show();
		shopId = PrefsHelper.getInstance().getString("shop_id");
		// The favourite state starts from the locally stored store record: any non-null current
		// store counts as collected.
		collected = UserStoreManager.getCurrentStore() != null;
		collectIcon.setSelected(collected);
		needRefresh = true;
		return res;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the flag before loading makes this a one-time load per created view. Without
		// that, every resume would call loadHome.
		if (needRefresh) {
			needRefresh = false;
			loadHome(shopId);
		}
	}

	private void bindListeners() {
		// Pull-to-refresh reloads with the current shopId. If a request is already pending,
		// loadHome just stops the spinner.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadHome(shopId);
			}
		});

		// Listens on the scroll view's ViewTreeObserver so onScrollChanged can resize the header
		// as the content scrolls.
		scrollLayout.getViewTreeObserver().addOnScrollChangedListener(this);

		// The four header views share tabClickListener, which switches on the view id.
		storeHeaderView.setOnClickListener(tabClickListener);
		exitIcon.setOnClickListener(tabClickListener);
		collectIcon.setOnClickListener(tabClickListener);
		storeIcon.setOnClickListener(tabClickListener);
	}

	@Override
	public void onDestroy() {
		// Unregisters the scroll listener from the scroll view's tree observer before the fragment
		// is destroyed.
		scrollLayout.getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Unregisters the scroll listener when the view hierarchy is torn down, so onScrollChanged
		// is not called for views that are being discarded.
		scrollLayout.getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDestroyView();
	}

	@Override
	public void onScrollChanged() {
		// Resizes the header from the scroll offset. With headerHeight H = 144 px: at scroll 0,
		// height = 144, which is >= 72, so the scale is 1 and the header is 192 px (4/3 H). At
		// scroll 100, height = 44, so the store name is scaled by 88/144 ≈ 0.61 and the header
		// becomes (int)(144 + 29.3) = 173 px. At scroll 144 the name is scaled to 0 and the header
		// is 144 px. Past 144 the name is gone.
		int scrollY = scrollLayout.getScrollY();
		if (lastScrollY == scrollY) return;
		lastScrollY = scrollY;
		if (scrollY <= headerHeight) {
			float height = headerHeight - scrollY;
			storeNameView.setVisibility(View.VISIBLE);
			// headerHeight / 2 is integer division; height is a float. The two branches meet at
			// the midpoint, where both give H * 4 / 3, so the header does not jump.
			if (height >= headerHeight / 2) {
				storeNameView.setScaleY(1);
				layoutHeader.getLayoutParams().height = headerHeight * 4 / 3;
			} else {
				storeNameView.setScaleY(2 * height / headerHeight);
				layoutHeader.getLayoutParams().height = (int) (headerHeight + 2 * height / 3);
			}
		} else {
			layoutHeader.getLayoutParams().height = headerHeight;
			storeNameView.setVisibility(View.GONE);
		}
		// The height was changed by writing to the LayoutParams object directly, which by itself
		// does not schedule a layout pass. This call makes the new height take effect.
		layoutHeader.requestLayout();
	}

	private void addActivityModel(HomeItem homeItem) {
		// Chooses a section builder from the item's codes. Category 1 is a banner. In category 2,
		// activityType 1 and 4 build the special section, 3 jifen, 2 hot, 5 groupbuy, 6 daoliu, 7
		// point exchange and 8 share. Any other combination adds nothing. Sections appear in the
		// order of activityList.
		if (homeItem == null) return;
		if (homeItem.activityCategory == 1) {
			addBannerModel(homeItem);
		} else if (homeItem.activityCategory == 2) {
			if (homeItem.activityType == 1 || homeItem.activityType == 4) {
				addSpecialModel(homeItem);
			} else if (homeItem.activityType == 3) {
				addJifenModel(homeItem);
			} else if (homeItem.activityType == 2) {
				addHotModel(homeItem);
			} else if (homeItem.activityType == 5) {
				addGroupbuyModel(homeItem);
			} else if (homeItem.activityType == 6) {
				addDaoliuModel(homeItem);
			} else if (homeItem.activityType == 7) {
				addPointExchangeModel(homeItem);
			} else if (homeItem.activityType == 8) {
				addShareModel(homeItem);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 comes from StoreListSwitchActivity. Request 101 comes from QrDeviceActivity,
		// opened by navigation entry 81. Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				if (data != null) {
					String id = data.getStringExtra("id");
					// A new store was chosen. An EventCart(0) is posted on EventBus, a loading
					// dialog is shown, and the home page is reloaded for the returned id. The
					// shopId field itself changes only when bindStoreInfo reads the response, and
					// the dialog is dismissed in loadHome's result callback.
					if (id != null) {
						EventBus.getDefault().post(new EventCart(0));
						AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
						loadHome(id);
					}
				}
			} else if (requestCode == 101) {
				if (data != null) {
					int type = data.getIntExtra("type", -1);
					String qrContent = data.getStringExtra("entity");
					// Only scans with type 7 are handled; any other type is ignored.
					if (type == 7) {// 点餐二维码
						handleScanResult(qrContent);
					}
				}
			}
		}
	}

	public void handleScanResult(String qrContent) {
		// Resolves a scanned code through ScanCodeApi.getDinner behind a loading dialog. The
		// dialog is dismissed for every result. Only success with status 0 and non-null data
		// continues to openDiancanTarget; other outcomes show nothing more.
		AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
		ScanCodeApi.getDinner(qrContent, new ApiCallback() {
			@Override
			public void onResult(boolean success, int status, Object result) {
				AppHelper.dismissDialog();
				// The response can arrive after the host activity has gone or begun finishing.
				// Returning here keeps the callback from starting an activity from a dead screen.
				if (getActivity() == null || getActivity().isFinishing()) return;
				if (success) {
					JsonInfo info = (JsonInfo) result;
					if (status == 0) {
						ScanCodeResult scanResult = (ScanCodeResult) info.getData();
						if (scanResult != null) {
							openDiancanTarget(scanResult);
						}
					}
				}
			}
		});
	}

	/**
	 * Shared click handler for the header views and for the product-section tabs attached in
	 * addAllProductsModel. The store header opens the switcher with request code 100, passing ""
	 * when shopId is null. The collect icon asks for confirmation only when removing a favourite;
	 * adding goes straight to toggleCollect. The three tabs map to sort types 0 (sales), 1 (new)
	 * and 2 (price).
	 */
	private ViewClickListener tabClickListener = new ViewClickListener() {
		@Override
		public void onViewClicked(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.tv_store_header:
					Bundle bundle = new Bundle();
					bundle.putString("id", shopId == null ? "" : shopId);
					navigateForResult(StoreListSwitchActivity.class, bundle, 100);
					break;

				case R.id.iv_exit:
					navigateTo(HomeActivity.class);
					getActivity().finish();
					break;
				case R.id.iv_collect:
					if (collected) {
						confirmCancelCollect();
					} else {
						toggleCollect();
					}
					break;
				case R.id.iv_store:
					navigateTo(StoreDetailActivity.class);
					break;
				case R.id.tv_see_all:
					navigateTo(ShopAllListActivity.class);
					break;
				case R.id.tv_choice_price:
					loadProductsByTab(2);
					break;
				case R.id.tv_new_goods:
					loadProductsByTab(1);
					break;
				case R.id.tv_xiaoliang:
					loadProductsByTab(0);
					break;
			}
		}
	};

	/**
	 * Clears all three tab selections and restores the price tab's neutral arrow, so the caller
	 * can select exactly one tab afterwards.
	 */
	private void resetTabs() {
		salesTab.setSelected(false);
		newGoodsTab.setSelected(false);
		choicePriceTab.setSelected(false);
		choicePriceTab.setDrawableRight(R.drawable.home_price_nor);

	}

	private void loadProductsByTab(int sortType) {
		// Reloads the first page of products sorted by the chosen tab. The list is emptied right
		// away, so the old order is not shown while the request is pending.
		if (loading) return;
		loading = true;
		resetTabs();
		int order = 0;
		if (sortType == 0) {
			choicePriceTab.setTag(null);
			salesTab.setSelected(true);
		} else if (sortType == 1) {
			choicePriceTab.setTag(null);
			newGoodsTab.setSelected(true);
		} else {
			// 每次点击切换价格排序
			choicePriceTab.setSelected(true);
			if (choicePriceTab.getTag() != null && (int) choicePriceTab.getTag() == 0) {
				order = 1;
			}
			choicePriceTab.setDrawableRight(order == 1 ? R.drawable.home_price_up : R.drawable.home_price_down);
			choicePriceTab.setTag(order);
		}

		productList.clear();
		productAdapter.notifyDataSetChanged();

		final int sortOrder = order;
		// Always asks for page 1 of the current store, with sortType and the price direction as
		// order.
		StoreApi.getProductAll(shopId, 1, sortType, sortOrder, new ApiCallback() {
			@Override
			public void onResult(boolean success, int status, Object result) {
				AppHelper.dismissDialog();
				if (getActivity() == null || getActivity().isFinishing()) return;
				// Reset only after the activity check, so a later tab click or reload can run once
				// this response has been handled.
				loading = false;
				if (success) {
					JsonInfo info = (JsonInfo) result;
					if (status == 0) {
						// Null data leaves the grid empty. The list is cleared again before it is
						// filled, so the grid shows only this response's items.
						ArrayList<GoodItem> arrayList = (ArrayList<GoodItem>) info.getData();
						productList.clear();
						if (arrayList != null) {
							productList.addAll(arrayList);
						}
						productAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showToast(info.getMsg());
					}
				} else {
					ToastUtil.showToast((String) result);
				}
			}

			@Override
			public void onNetworkError() {
				loading = false;
			}
		});
	}

	/**
	 * The parameter is the id sent to the server; it does not change the shopId field. If a
	 * request is already pending, the call only stops the refresh spinner, so a pull gesture does
	 * not leave the spinner running.
	 */
	public void loadHome(String shopId) {
		if (loading) {
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		loading = true;

		StoreApi.getHomePage(shopId, new ApiCallback() {
			@Override
			public void onNetworkError() {
				loading = false;
				stateLayout.showError();
				swipeRefreshLayout.setRefreshing(false);
				clearPendingPreferences();
			}

			@Override
			public void onResult(boolean success, int status, Object result) {
				// Dismisses a loading dialog shown by onActivityResult.
				AppHelper.dismissDialog();
				if (getActivity() == null || getActivity().isFinishing()) return;
				swipeRefreshLayout.setRefreshing(false);
				loading = false;
				if (success) {
					JsonInfo info = (JsonInfo) result;
					if (status == 0) {
						UserHomeData userHomeData = (UserHomeData) info.getData();
						if (userHomeData != null) {
							// Old sections are removed first, so repeated loads do not stack up
							// copies. Views are added in screen order: head banner, navigation
							// grid, activity sections, then the product list. bindStoreInfo
							// changes only header text and adds no view.
							contentLayout.removeAllViews();
							addHeadBanner(userHomeData.bannerList);
							bindStoreInfo(userHomeData.storeInfo);
							if (userHomeData.desktopList != null && userHomeData.desktopList.size() > 0) {
								addNavigation(userHomeData.desktopList);
							}
							if (userHomeData.activityList != null) {
								for (int i = 0; i < userHomeData.activityList.size(); i++) {
									HomeItem homeItem = userHomeData.activityList.get(i);
									addActivityModel(homeItem);
								}
							}
							// With a null or empty productAll the product section is not added,
							// and the tab fields and productAdapter keep whatever an earlier load
							// assigned.
							if (userHomeData.productAll != null && userHomeData.productAll.size() > 0) {
								productList.clear();
								productList.addAll(userHomeData.productAll);
								addAllProductsModel();
							}
							// Runs after the sections are built and before the loading state is
							// dismissed, so a deferred detail screen opens on top of a populated
							// home page.
							openPendingTarget();
							stateLayout.dismiss();
						} else {
							stateLayout.showError();
						}
					} else {
						stateLayout.showError();
						ToastUtil.showToast(info.getMsg());
					}
				} else {
					stateLayout.showError();
					ToastUtil.showToast((String) result);
				}
				// Reached for every outcome that passes the activity check, so pending targets are
				// used at most on one load.
				clearPendingPreferences();
			}
		});
	}

	private void clearPendingPreferences() {
		// Writes "" to all six deep-link keys. TextUtils.isEmpty treats that as absent, so
		// openPendingTarget ignores them afterwards.
		PrefsHelper.getInstance().putString("preferences_diancan", "");
		PrefsHelper.getInstance().putString("preferences_groupby_share", "");
		PrefsHelper.getInstance().putString("preferences_good_id", "");
		PrefsHelper.getInstance().putString("preferences_good_daoliu_id", "");
		PrefsHelper.getInstance().putString("preferences_good_duihuan_id", "");
		PrefsHelper.getInstance().putString("preferences_good_share_id", "");
	}

	private void openPendingTarget() {
		Bundle bundle;
		Class<?> target;
		// Opens at most one deferred target, checking in this priority order: share id, duihuan
		// id, daoliu id, good id, then the diancan JSON, then the groupbuy share JSON. Only the
		// first non-empty key is used; the rest are cleared with it.
		String goodId = null;
		String shareGoodId = PrefsHelper.getInstance().getString("preferences_good_share_id");
		if (!TextUtils.isEmpty(shareGoodId)) {// 分享
			bundle = new Bundle();
			// A value such as "123:45" is split into id "123" and user_id "45". A value without a
			// colon is passed whole as id.
			if (shareGoodId.contains(":")) {
				String param[] = shareGoodId.split(":");
				bundle.putString("id", param[0]);
				bundle.putString("user_id", param[1]);
			} else {
				bundle.putString("id", shareGoodId);
			}
			target = ShareDetailActivity.class;
		} else {
			shareGoodId = PrefsHelper.getInstance().getString("preferences_good_duihuan_id");
			if (!TextUtils.isEmpty(shareGoodId)) {
				bundle = new Bundle();
				bundle.putString("id", shareGoodId);
				target = PointGoodDetailActivity.class;// 积分兑换
			} else {
				shareGoodId = PrefsHelper.getInstance().getString("preferences_good_daoliu_id");
				if (!TextUtils.isEmpty(shareGoodId)) {
					bundle = new Bundle();
					bundle.putString("id", shareGoodId);
					target = DaoliuDetailActivity.class;// 导流
				} else {
					goodId = PrefsHelper.getInstance().getString("preferences_good_id");
					if (TextUtils.isEmpty(goodId)) {
						String paramsJson = PrefsHelper.getInstance().getString(
								"preferences_diancan");
						if (!TextUtils.isEmpty(paramsJson)) {
							// A JSON value that fails to parse is skipped without a message. The
							// keys are cleared either way, so a broken value is not retried on the
							// next load.
							try {
								Gson gson = new Gson();
								ScanCodeResult result = gson.fromJson(paramsJson,
										ScanCodeResult.class);
								if (result != null) {
									openDiancanTarget(result);
								}
							} catch (Exception e) {
							}
							clearPendingPreferences();
						} else {
							String shareJson = PrefsHelper.getInstance().getString(
									"preferences_groupby_share");
							if (!TextUtils.isEmpty(shareJson)) {
								try {
									Gson gson = new Gson();
									GroupbuyShare groupbuyShare = gson.fromJson(shareJson,
											GroupbuyShare.class);
									if (groupbuyShare != null) {
										openGroupbuyShare(groupbuyShare);
									}
								} catch (Exception e) {
								}
								clearPendingPreferences();
							}
						}
						// The two JSON branches open their targets themselves. This return skips
						// the shared navigateWithBundle below, where bundle and target would
						// not be assigned.
						return;
					} else {
						bundle = new Bundle();
						bundle.putString("id", goodId);
						target = ShopGoodsDetailActivity.class;
					}
				}
			}
		}
		// Clearing right after navigating stops the same target from opening again when the home
		// page reloads.
		navigateWithBundle(target, bundle);
		clearPendingPreferences();
	}

	private void openDiancanTarget(ScanCodeResult result) {
		// Only codes for the merchant saved under "merId" are accepted. A mismatch shows a toast
		// and opens nothing, and the cart cache is left alone.
		String merId = PrefsHelper
				.getInstance().getString("merId");
		if (!result.merId.equals(merId)) {
			ToastUtil.showToast("商家信息不符");
			return;
		}
		//扫码成功后，本地缓存信息检查，删除不符合要求的
		String dcCache = PrefsHelper.getInstance().getString("diancan_cart");
		if (!TextUtils.isEmpty(dcCache)) {
			try {
				Gson gson = new Gson();
				CartCache cache = gson.fromJson(dcCache, CartCache.class);
				long current = System.currentTimeMillis();
				// The cached cart is cleared when its timestamp is 900000 ms (15 * 60 * 1000, i.e.
				// 15 minutes) or more behind the current time, when shopId or tableId differ from
				// the scanned storeId and desktopNo, or when productMap is null or empty. A cache
				// that fails to parse is left as it is.
				if (current - cache.timestamp >= 15 * 60 * 1000) {
					PrefsHelper.getInstance().putString("diancan_cart", "");
				} else if (!cache.shopId.equals(result.storeId) || !cache.tableId.equals(result.desktopNo)) {
					PrefsHelper.getInstance().putString("diancan_cart", "");
				} else if (cache.productMap == null || cache.productMap.isEmpty()) {
					PrefsHelper.getInstance().putString("diancan_cart", "");
				}
			} catch (Exception e) {
			}
		}
		// isEmpty == 1 opens DiancanDialogActivity with the store and table. Otherwise, a
		// non-empty orderNo opens DiancanOrderActivity for that order; with no order number,
		// DiancanListActivity opens with the store and table.
		Bundle bundle;
		Class target;
		if (result.isEmpty == 1) {
			bundle = new Bundle();
			bundle.putString("id", result.storeId);
			bundle.putString("id_one", result.desktopNo);
			target = DiancanDialogActivity.class;
		} else {
			if (!TextUtils.isEmpty(result.orderNo)) {
				bundle = new Bundle();
				bundle.putString("id", result.orderNo);
				target = DiancanOrderActivity.class;
			} else {
				bundle = new Bundle();
				bundle.putString("id", result.storeId);
				bundle.putString("id_one", result.desktopNo);
				target = DiancanListActivity.class;
			}
		}
		navigateWithBundle(target, bundle);
	}

	private void openGroupbuyShare(GroupbuyShare share) {
		Bundle bundle;
		Class target;
		// An empty tgId opens the product's groupbuy detail with its store id. A non-empty tgId
		// opens GroupbuyOneActivity for that tgId alone.
		if (TextUtils.isEmpty(share.tgId)) {
			bundle = new Bundle();
			bundle.putString("id", share.productId);
			bundle.putString("id_one", share.storeId);
			target = GroupbuyDetailActivity.class;
		} else {
			bundle = new Bundle();
			bundle.putString("id", share.tgId);
			target = GroupbuyOneActivity.class;
		}
		navigateWithBundle(target, bundle);
	}

	private void confirmCancelCollect() {
		// Asks before removing a favourite. toggleCollect runs only from the NegativeCallback
		// given here; the callback argument before it is null.
		DialogUtils.showAutoDismissDialog(getActivity(), R.string.dialog_hint_wxts, R.string.dialog_msg_cancel_collect_store,
				R.string.dialog_second_confirm, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
					@Override
					public void onClick() {
						toggleCollect();
					}
				});
	}

	private void toggleCollect() {
		// The request type is fixed from collected before sending: 1 adds a favourite and 0
		// removes it. The merchant comes from the "merId" preference.
		String merId = PrefsHelper.getInstance().getString("merId");
		final int type = collected ? 0 : 1;
		AppHelper.showDialog(getActivity(), R.string.dialog_submiting, false);

		StoreApi.changeMerchantCollect(merId, type, new ApiCallback() {
			@Override
			public void onResult(boolean success, int status, Object result) {
				AppHelper.dismissDialog();
				if (getActivity() == null || getActivity().isFinishing()) return;
				if (success) {
					JsonInfo info = (JsonInfo) result;
					if (status == 0) {
						StoreBean storeBean = (StoreBean) info.getData();
						// The local state changes only when the server returns status 0 with a
						// StoreBean. Then collected, the local store table (insert or delete by
						// merId) and the icon are updated together. A null StoreBean leaves
						// everything as it was.
						if (storeBean != null) {
							collected = type == 1;
							if (collected) {
								ToastUtil.showToast("收藏成功");
								UserStoreManager.insertStore(storeBean);
								collectIcon.setSelected(true);
							} else {
								ToastUtil.showToast("取消收藏");
								UserStoreManager.deleteStore(storeBean.merId);
								collectIcon.setSelected(false);
							}
						}
					} else {
						ToastUtil.showToast(info.getMsg());
					}
				} else {
					ToastUtil.showToast((String) result);
				}
			}
		});
	}

	private void bindStoreInfo(StoreInfo storeInfo) {
		// A returned storeId replaces the field and the "shop_id" preference. Later reloads, and
		// the groupbuy and product clicks that read "shop_id", then use this store.
		if (storeInfo != null) {
			if (storeInfo.storeId != null) {
				shopId = storeInfo.storeId;
				PrefsHelper.getInstance().putString("shop_id", shopId);
			}
			String headerWelcome = "欢迎光临," + storeInfo.merName;
			storeHeaderView.setText(headerWelcome);
			storeNameView.setText(storeInfo.storeName);
			// doBusiness 0 shows the closed-shop notice. It is shown on every load that reports 0,
			// including pull-to-refresh.
			if (storeInfo.doBusiness == 0) {
				showShopClosedDialog();
			}
		}
	}

	private void showShopClosedDialog() {
		// Notice with a single button whose callback does nothing; it only informs.
		DialogUtils.showResTitledMessageNegativeDialog(getActivity(), R.string.dialog_hint_wxts, R.string.dialog_msg_shop_end,
				R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
					@Override
					public void onClick() {
					}
				});
	}

	private void addHeadBanner(ArrayList<HomeAd> adList) {
		// Each ad item is cast to HomeAd. Tapping an image opens CommonWebActivity only when
		// isJump is 1, using jumpUrl or "" when jumpUrl is null.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_head, contentLayout, false);
		JBanner bannerLayout = view.findViewById(R.id.banner);
		contentLayout.addView(view);
		bannerLayout.setImageHandleListener(new JBanner.ImageHandleListener() {
			@Override
			public View createItemView(Object item) {
				final HomeAd homeAd = (HomeAd) item;
				View view = UserHomeFragment.this.getActivity().getLayoutInflater().inflate(R.layout.homepage_head_banner, null);
				ImageView imageView = view.findViewById(R.id.iv_img);
				if (homeAd != null) {
					ImageLoader.loadImage(homeAd.coverImg, imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (homeAd.isJump == 1) {
								Bundle bundle = new Bundle();
								bundle.putString("name", "详情");
								bundle.putString("web_url", homeAd.jumpUrl != null ? homeAd.jumpUrl : "");
								UserHomeFragment.this.navigateWithBundle(CommonWebActivity.class, bundle);
							}
						}
					});
				}
				return view;
			}
		});
		bannerLayout.setViewPagerViews(adList);
	}

	private void addNavigation(ArrayList<NavigationBean> desktopList) {
		// The list is copied so the adapter data and the click lookup by position use the same
		// snapshot.
		final ArrayList<NavigationBean> desktops = new ArrayList<>();
		desktops.addAll(desktopList);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_rv_nomal, contentLayout, false);
		contentLayout.addView(view);

		RecyclerView recyclerView = view.findViewById(R.id.rv_nomal_list);
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
		recyclerView.setLayoutManager(layoutManager);

		BaseRecyclerAdapter<NavigationBean> recyclerAdapter = new BaseRecyclerAdapter<NavigationBean>(getContext(), R.layout.homepage_item_nav, desktops) {
			@Override
			protected void convert(ViewHolder holder, NavigationBean entity, int position) {
				if (entity != null) {
					ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover);
					ImageLoader.loadImage(entity.desktopLogo, ivCover);
					holder.setText(R.id.tv_nav, entity.desktopTitle);
				}
			}
		};

		recyclerAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				NavigationBean entity = desktops.get(position);
				if (entity != null) {
					// Entry ids map to screens: 34 shop home, 45 jifen list, 46 my invites, 47
					// yuyue list, 76 store coupons, and 81 the QR device screen for request 101,
					// whose result reaches handleScanResult. Any other id does nothing.
					switch (entity.desktopId) {
						case 34:
							navigateTo(ShopHomeActivity.class);
							break;
						case 45:
							// 积分中心
							navigateTo(JifenListActivity.class);
							break;
						case 46:
							// 我的邀请
							navigateTo(MyInviteActivity.class);
							break;
						case 47:
							// 预约列表
							navigateTo(YuyueListActivity.class);
							break;
						case 76:
							// 店铺优惠券列表
							navigateTo(CouponListActivity.class);
							break;
						case 81:
							navigateForResult(QrDeviceActivity.class, null, 101);
							break;
					}
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});

		recyclerView.setAdapter(recyclerAdapter);
	}

	/**
	 * 分享赚
	 */
	private void addShareModel(HomeItem model) {
		// Builds the share section: a header with a title, a subtitle and a see-more link, above a
		// horizontal product row. The daoliu and point-exchange sections follow the same pattern
		// with their own header images, item layouts and targets.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_point, contentLayout, false);
		contentLayout.addView(view);
		ImageView ivBg = view.findViewById(R.id.iv_head_bg);
		ivBg.setImageResource(R.drawable.home_head_share);
		TextView tvTitle = view.findViewById(R.id.tv_head_title);
		tvTitle.setText(model.activityName);
		TextView tvContent = view.findViewById(R.id.tv_sub_title);
		tvContent.setText(model.subtitle);
		TextView tvSeeMore = view.findViewById(R.id.tv_see_more_head);
		// The tag joins name and subtitle with ";", for example "Title;Sub". The click reads it
		// back and passes it as "name".
		tvSeeMore.setTag(model.activityName + ";" + model.subtitle);
		tvSeeMore.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View v) {
				String tag = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("name", tag == null ? "" : tag);
				navigateWithBundle(ShareListActivity.class, bundle);
			}
		});

		RecyclerView listRecent = view.findViewById(R.id.rv_list);
		LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		listRecent.setLayoutManager(recentLayoutManager);

		// Adds a 10dp inset to the left of the first item only, so the row starts indented while
		// the gaps between items come from the item layout.
		final int spacing = DensityUtils.dpToPx(10);
		listRecent.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.left = spacing;
				}
			}
		});

		// Kept final and shared by the adapter and the click listener, so a clicked position
		// indexes the same list the row displays.
		final ArrayList<HomeItemChild> recentList = new ArrayList<>();
		if (model.activityDetailList != null) {
			recentList.addAll(model.activityDetailList);
		}

		BaseRecyclerAdapter<HomeItemChild> gridAdapter = new BaseRecyclerAdapter<HomeItemChild>(getContext(), R.layout.homepage_item_share, recentList) {
			@Override
			protected void convert(ViewHolder holder, HomeItemChild homeItemChild, int position) {
				if (homeItemChild != null) {
					RoundedImageView ivTejia = (RoundedImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(homeItemChild.productCoverImg, ivTejia);
					holder.setText(R.id.tv_good_name, homeItemChild.productName);

					// A backFee of 0 leaves the line blank instead of showing a zero reward.
					holder.setText(R.id.tv_share_price, homeItemChild.backFee == 0 ? "" : "分享赚" + NumberFormatUtils.formatPrice(homeItemChild.backFee) + "元");

					ProgressBar progressBar = (ProgressBar) holder.getView(R.id.pb_progress);
					TextView tvPercent = (TextView) holder.getView(R.id.tv_last_percent);
					// With canSellNum 0 the bar and percent are hidden; this branch also keeps the
					// division below from running with a zero divisor. Otherwise the percent uses
					// integer math: surplusSellNum 37 of 120 gives 3700 / 120 = 30, shown as 30%.
					if (homeItemChild.canSellNum == 0) {
						progressBar.setVisibility(View.INVISIBLE);
						tvPercent.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(homeItemChild.canSellNum);
						progressBar.setProgress(homeItemChild.surplusSellNum);
						int base100 = homeItemChild.surplusSellNum * 100;
						int divide = base100 / homeItemChild.canSellNum;
						tvPercent.setVisibility(View.VISIBLE);
						tvPercent.setText("剩余" + divide + "%");
					}

					holder.setText(R.id.tv_discount_price, "\uffe5" + NumberFormatUtils.formatPrice(homeItemChild.productSystemPrice));
					TextView tvOriginPrice = (TextView) holder.getView(R.id.tv_origin_price);
					// The struck-through original price shows only when it differs from the
					// selling price. setFlags replaces the paint's flags with strike-through plus
					// anti-aliasing.
					if (homeItemChild.productSystemPrice == homeItemChild.productPrice) {
						tvOriginPrice.setVisibility(View.GONE);
					} else {
						tvOriginPrice.setVisibility(View.VISIBLE);
						tvOriginPrice.setText("\uffe5" + NumberFormatUtils.formatPrice(homeItemChild.productPrice));
						tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					}
				}
			}
		};

		gridAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				HomeItemChild child = recentList.get(position);
				// Items without a productId open nothing.
				if (child != null && child.productId != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", child.productId);
					navigateWithBundle(ShareDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		listRecent.setAdapter(gridAdapter);
	}

	/**
	 * 导流
	 */
	private void addDaoliuModel(HomeItem model) {
		// Same structure as the share section, with a daoliu header image. The see-more link opens
		// DaoliuListMerActivity, and items open DaoliuDetailActivity.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_point, contentLayout, false);
		contentLayout.addView(view);
		ImageView ivBg = view.findViewById(R.id.iv_head_bg);
		ivBg.setImageResource(R.drawable.home_head_daoliu);
		TextView tvTitle = view.findViewById(R.id.tv_head_title);
		tvTitle.setText(model.activityName);
		TextView tvContent = view.findViewById(R.id.tv_sub_title);
		tvContent.setText(model.subtitle);
		TextView tvSeeMore = view.findViewById(R.id.tv_see_more_head);
		tvSeeMore.setTag(model.activityName + ";" + model.subtitle);
		tvSeeMore.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View v) {
				String tag = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("name", tag == null ? "" : tag);
				navigateWithBundle(DaoliuListMerActivity.class, bundle);
			}
		});

		RecyclerView listRecent = view.findViewById(R.id.rv_list);
		LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		listRecent.setLayoutManager(recentLayoutManager);

		final int spacing = DensityUtils.dpToPx(10);
		listRecent.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.left = spacing;
				}
			}
		});

		final ArrayList<HomeItemChild> recentList = new ArrayList<>();
		if (model.activityDetailList != null) {
			recentList.addAll(model.activityDetailList);
		}

		BaseRecyclerAdapter<HomeItemChild> gridAdapter = new BaseRecyclerAdapter<HomeItemChild>(getContext(), R.layout.homepage_item_daoliu, recentList) {
			@Override
			protected void convert(ViewHolder holder, HomeItemChild homeItemChild, int position) {
				if (homeItemChild != null) {
					RoundedImageView ivTejia = (RoundedImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(homeItemChild.productCoverImg, ivTejia);
					holder.setText(R.id.tv_good_name, homeItemChild.productName);

					// A limitNum of -1 leaves the limit line blank.
					holder.setText(R.id.tv_limit_num, homeItemChild.limitNum == -1 ? "" : "限购" + homeItemChild.limitNum + "份");

					ProgressBar progressBar = (ProgressBar) holder.getView(R.id.pb_progress);
					TextView tvPercent = (TextView) holder.getView(R.id.tv_last_percent);
					if (homeItemChild.canSellNum == 0) {
						progressBar.setVisibility(View.INVISIBLE);
						tvPercent.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setMax(homeItemChild.canSellNum);
						progressBar.setProgress(homeItemChild.surplusSellNum);
						int base100 = homeItemChild.surplusSellNum * 100;
						int divide = base100 / homeItemChild.canSellNum;
						tvPercent.setVisibility(View.VISIBLE);
						tvPercent.setText("剩余" + divide + "%");
					}

					holder.setText(R.id.tv_discount_price, "\uffe5" + NumberFormatUtils.formatPrice(homeItemChild.productSystemPrice));
					TextView tvOriginPrice = (TextView) holder.getView(R.id.tv_origin_price);
					if (homeItemChild.productSystemPrice == homeItemChild.productPrice) {
						tvOriginPrice.setVisibility(View.GONE);
					} else {
						tvOriginPrice.setVisibility(View.VISIBLE);
						tvOriginPrice.setText("\uffe5" + NumberFormatUtils.formatPrice(homeItemChild.productPrice));
						tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					}
				}
			}
		};

		gridAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				HomeItemChild child = recentList.get(position);
				if (child != null && child.productId != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", child.productId);
					navigateWithBundle(DaoliuDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		listRecent.setAdapter(gridAdapter);
	}

	/**
	 * 拼团
	 */
	private void addGroupbuyModel(HomeItem model) {
		// Builds the groupbuy section. The see-more link carries activityId as its tag and opens
		// the list only when that id is non-empty. This row has no first-item inset.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_groupby, contentLayout, false);
		contentLayout.addView(view);
		TextViewPlus tvHeadTitle = (TextViewPlus) view.findViewById(R.id.tv_head_title);
		tvHeadTitle.setText(model.activityName);
		tvHeadTitle.setDrawableLeft(R.drawable.home_model_groupbuy);
		TextView tvSeeMore = (TextView) view.findViewById(R.id.tv_see_more_head);
		tvSeeMore.setTag(model.activityId);
		tvSeeMore.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View v) {
				String tag = (String) v.getTag();
				if (!TextUtils.isEmpty(tag)) {
					Bundle bundle = new Bundle();
					bundle.putString("id", tag);
					navigateWithBundle(GroupbuyListActivity.class, bundle);
				}
			}
		});

		RecyclerView listRecent = (RecyclerView) view.findViewById(R.id.rv_list);
		LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		listRecent.setLayoutManager(recentLayoutManager);

		final ArrayList<HomeItemChild> recentList = new ArrayList<>();
		if (model.activityDetailList != null) {
			recentList.addAll(model.activityDetailList);
		}

		BaseRecyclerAdapter<HomeItemChild> gridAdapter = new BaseRecyclerAdapter<HomeItemChild>(getContext(), R.layout.homepage_item_groupbuy, recentList) {
			@Override
			protected void convert(ViewHolder holder, HomeItemChild homeItemChild, int position) {
				if (homeItemChild != null) {
					RoundedImageView ivTejia = (RoundedImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(homeItemChild.productCoverImg, ivTejia);
					holder.setText(R.id.tv_good_name, homeItemChild.productName);

					holder.setText(R.id.tv_discount_price, "\uffe5" + NumberFormatUtils.formatPrice(homeItemChild.productSystemPrice));
					TextView tvOriginPrice = (TextView) holder.getView(R.id.tv_origin_price);
					if (homeItemChild.productSystemPrice == homeItemChild.productPrice) {
						tvOriginPrice.setVisibility(View.GONE);
					} else {
						tvOriginPrice.setVisibility(View.VISIBLE);
						tvOriginPrice.setText("\uffe5" + NumberFormatUtils.formatPrice(homeItemChild.productPrice));
						tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					}
				}
			}
		};

		gridAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				HomeItemChild child = recentList.get(position);
				if (child != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", child.productId);
					// The store for the detail comes from the "shop_id" preference that
					// bindStoreInfo keeps current.
					bundle.putString("id_one", PrefsHelper.getInstance().getString("shop_id"));
					navigateWithBundle(GroupbuyDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		listRecent.setAdapter(gridAdapter);
	}

	/**
	 * 积分
	 */
	private void addJifenModel(HomeItem model) {
		// Builds the jifen section: a titled header whose see-more link opens the jifen list,
		// above a horizontal row of items that open JifenDetailActivity by productId.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_jifen, contentLayout, false);
		contentLayout.addView(view);
		TextViewPlus tvHeadTitle = (TextViewPlus) view.findViewById(R.id.tv_head_title);
		tvHeadTitle.setText(model.activityName);
		tvHeadTitle.setDrawableLeft(R.drawable.home_model_jifen);
		TextView tvSeeMore = (TextView) view.findViewById(R.id.tv_see_more_head);
		tvSeeMore.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View v) {
				navigateTo(JifenListActivity.class);
			}
		});

		RecyclerView listJifen = (RecyclerView) view.findViewById(R.id.rv_list);
		LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		listJifen.setLayoutManager(recentLayoutManager);

		final ArrayList<HomeItemChild> jifenList = new ArrayList<>();
		if (model.activityDetailList != null) {
			jifenList.addAll(model.activityDetailList);
		}

		BaseRecyclerAdapter<HomeItemChild> adapter = new BaseRecyclerAdapter<HomeItemChild>(getContext(), R.layout.homepage_item_jifen, jifenList) {
			@Override
			protected void convert(ViewHolder holder, HomeItemChild homeItemChild, int position) {
				if (homeItemChild != null) {
					RoundedImageView ivJifen = (RoundedImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(homeItemChild.productCoverImg, ivJifen);
					holder.setText(R.id.tv_good_name, homeItemChild.productName);
					// The point cost is productSystemPrice cast to int, so any fractional part is
					// dropped before display.
					holder.setText(R.id.tv_jifen, (int) homeItemChild.productSystemPrice + "");
				}
			}
		};
		adapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				HomeItemChild child = jifenList.get(position);
				if (child != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", child.productId);
					navigateWithBundle(JifenDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		listJifen.setAdapter(adapter);
	}

	/**
	 * 积分兑换
	 */
	private void addPointExchangeModel(HomeItem model) {
		// Same structure as the share section, with a point header image. The list opens
		// PointExchangeListActivity, and items open PointGoodDetailActivity.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_point, contentLayout, false);
		contentLayout.addView(view);
		ImageView ivBg = view.findViewById(R.id.iv_head_bg);
		ivBg.setImageResource(R.drawable.home_head_point);
		TextView tvTitle = view.findViewById(R.id.tv_head_title);
		tvTitle.setText(model.activityName);
		TextView tvContent = view.findViewById(R.id.tv_sub_title);
		tvContent.setText(model.subtitle);
		TextView tvSeeMore = view.findViewById(R.id.tv_see_more_head);
		tvSeeMore.setTag(model.activityName + ";" + model.subtitle);
		tvSeeMore.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View v) {
				String tag = (String) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("name", tag == null ? "" : tag);
				navigateWithBundle(PointExchangeListActivity.class, bundle);
			}
		});

		RecyclerView listRecent = view.findViewById(R.id.rv_list);
		LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		listRecent.setLayoutManager(recentLayoutManager);

		final int spacing = DensityUtils.dpToPx(10);
		listRecent.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.left = spacing;
				}
			}
		});

		final ArrayList<HomeItemChild> recentList = new ArrayList<>();
		if (model.activityDetailList != null) {
			recentList.addAll(model.activityDetailList);
		}

		BaseRecyclerAdapter<HomeItemChild> gridAdapter = new BaseRecyclerAdapter<HomeItemChild>(getContext(), R.layout.home_item_point_layout, recentList) {
			@Override
			protected void convert(ViewHolder holder, HomeItemChild homeItemChild, int position) {
				if (homeItemChild != null) {
					ImageView ivTejia = (ImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(homeItemChild.productCoverImg, ivTejia);
					holder.setText(R.id.tv_good_name, homeItemChild.productName);

					// Builds the limit text from two optional limits, where -1 means no limit.
					// With limitNum 2 and limitPersonNum 3 it gives "每次限兑2份,限兑3次". With only
					// limitPersonNum 3 it gives "限兑3次". With both -1 it is blank.
					String limitStr = "";
					if (homeItemChild.limitNum != -1) {
						limitStr = "每次限兑" + homeItemChild.limitNum + "份";
					}

					if (homeItemChild.limitPersonNum != -1) {
						if (TextUtils.isEmpty(limitStr)) {
							limitStr = "限兑" + homeItemChild.limitPersonNum + "次";
						} else {
							limitStr += ",限兑" + homeItemChild.limitPersonNum + "次";
						}

					}

					holder.setText(R.id.tv_exchange_num, limitStr);

					holder.setText(R.id.tv_need_point, (int) homeItemChild.productSystemPrice + "");
				}
			}
		};

		gridAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				HomeItemChild child = recentList.get(position);
				if (child != null && child.productId != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", child.productId);
					navigateWithBundle(PointGoodDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		listRecent.setAdapter(gridAdapter);
	}

	/**
	 * banner
	 */
	private void addBannerModel(HomeItem model) {
		// A banner item with no photos adds no section at all.
		if (model.activityPhotoList == null || model.activityPhotoList.size() == 0) {
			return;
		}
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_banner, contentLayout, false);

		JBanner jBanner = (JBanner) view.findViewById(R.id.m_banner);
		contentLayout.addView(view);
		jBanner.setImageHandleListener(new JBanner.ImageHandleListener() {
			@Override
			public View createItemView(Object item) {
				// Each photo is a HomeItem, and its own activityType picks the tap target. Type 3
				// goes by activitySkipType: 2 is shop home, 3 is the jifen list, and 1 or 4 is a
				// special-price list. Type 5 opens jifen detail, 2 goods detail, 6 yuyue detail
				// and 4 a web page. Cases 5 and 2 need only a non-null skip id; cases 3 and 6 also
				// reject an empty one.
				final HomeItem homeItem = (HomeItem) item;
				View view = UserHomeFragment.this.getActivity().getLayoutInflater().inflate(R.layout.homepage_item_banner, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
				if (homeItem != null) {
					ImageLoader.loadImage(homeItem.activityImgUrl, imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (homeItem.activityType) {
								case 3:
									if (homeItem.activitySkipType == 2) {
										UserHomeFragment.this.navigateTo(ShopHomeActivity.class);
									} else if (homeItem.activitySkipType == 3) {
										UserHomeFragment.this.navigateTo(JifenListActivity.class);
									} else if (homeItem.activitySkipType == 1 || homeItem.activitySkipType == 4) {
										if (!TextUtils.isEmpty(homeItem.activitySkipId)) {
											Bundle bundle = new Bundle();
											bundle.putString("id", homeItem.activitySkipId);
											UserHomeFragment.this.navigateWithBundle(SpecialPriceListActivity.class, bundle);
										}
									}
									break;
								case 5:
									if (homeItem.activitySkipId != null) {
										Bundle bundle = new Bundle();
										bundle.putString("id", homeItem.activitySkipId);
										UserHomeFragment.this.navigateWithBundle(JifenDetailActivity.class, bundle);
									}
									break;
								case 2:
									if (homeItem.activitySkipId != null) {
										Bundle bundle = new Bundle();
										bundle.putString("id", homeItem.activitySkipId);
										UserHomeFragment.this.navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
									}
									break;
								case 6:
									if (!TextUtils.isEmpty(homeItem.activitySkipId)) {
										Bundle bundle = new Bundle();
										bundle.putString("id", homeItem.activitySkipId);
										UserHomeFragment.this.navigateWithBundle(YuyueDetailActivity.class, bundle);
									}
									break;
								case 4:
									if (homeItem.activitySkipUrl != null) {
										Bundle bundle = new Bundle();
										bundle.putString("web_url", homeItem.activitySkipUrl);
										bundle.putString("name", "详情");
										UserHomeFragment.this.navigateWithBundle(CommonWebActivity.class, bundle);
									}
									break;
							}
						}
					});
				}
				return view;
			}
		});
		jBanner.setViewPagerViews(model.activityPhotoList);
	}

	/**
	 * 爆品商品
	 */
	private void addHotModel(HomeItem model) {
		// Builds the hot section: a titled header whose see-more link opens shop home, above a
		// two-column grid of items that open goods detail.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_hot, contentLayout, false);
		contentLayout.addView(view);
		TextViewPlus tvTitle = (TextViewPlus) view.findViewById(R.id.tv_head_title);
		tvTitle.setText(model.activityName);
		tvTitle.setDrawableLeft(R.drawable.home_model_hot);
		TextView tvSeeMore = (TextView) view.findViewById(R.id.tv_see_more_head);
		tvSeeMore.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View v) {
				navigateTo(ShopHomeActivity.class);
			}
		});

		final ArrayList<HomeItemChild> tejiaList = new ArrayList<>();
		if (model.activityDetailList != null) {
			tejiaList.addAll(model.activityDetailList);
		}
		RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_list);
		list.setVisibility(View.VISIBLE);
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		list.setLayoutManager(layoutManager);
		// Square image size for a two-column grid with 18dp of total horizontal margin. For
		// example, on a 1080 px screen at density 3: (1080 - 54) / 2 = 513 px.
		final int itemHeight = (screenWidth - DensityUtils.dpToPx(18)) / 2;
		BaseRecyclerAdapter<HomeItemChild> adapter = new BaseRecyclerAdapter<HomeItemChild>(getActivity(), R.layout.homepage_item_hot_v, tejiaList) {
			@Override
			public void onViewHolderCreated(ViewHolder holder, View view, int position) {
				super.onViewHolderCreated(holder, view, position);
				// When the position passed in is 0, the holder keeps the image height from its
				// layout; every other holder gets itemHeight.
				if (position != 0) {
					ImageView ivGood = (ImageView) holder.getView(R.id.iv_good_image);
					ivGood.getLayoutParams().height = itemHeight;
				}
			}

			@Override
			protected void convert(ViewHolder holder, HomeItemChild item, int position) {
				if (item != null) {
					ImageView ivGood = (ImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(item.productCoverImg, ivGood);
					holder.setText(R.id.tv_good_name, item.productName);

					holder.setText(R.id.tv_guige, item.productPackage);

					holder.setText(R.id.tv_discount_price, "\uffe5" + NumberFormatUtils.formatPrice(item.productSystemPrice));
					TextView tvOriginPrice = (TextView) holder.getView(R.id.tv_origin_price);
					if (item.productSystemPrice == item.productPrice) {
						tvOriginPrice.setVisibility(View.GONE);
					} else {
						tvOriginPrice.setVisibility(View.VISIBLE);
						tvOriginPrice.setText("\uffe5" + NumberFormatUtils.formatPrice(item.productPrice));
						tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					}
				}
			}
		};
		adapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				HomeItemChild item = tejiaList.get(position);
				if (item != null && item.productId != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", item.productId);
					navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		list.setAdapter(adapter);
	}

	/**
	 * 特价商品
	 */
	private void addSpecialModel(HomeItem model) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_model_special, contentLayout, false);
		contentLayout.addView(view);
		// A positive end time picks the countdown header: the first stub is inflated, activityType
		// 1 gets one background and other types the other, and the countdown starts from
		// activityEndTime. Without an end time the second, plain header stub is used.
		if (model.activityEndTime > 0) {
			ViewStub viewStub = (ViewStub) view.findViewById(R.id.stub_import_head1);
			if (viewStub != null) {
				viewStub.inflate();
			}
			ImageView ivBg = (ImageView) view.findViewById(R.id.iv_bg);
			ivBg.setImageResource(model.activityType == 1 ? R.drawable.home_special_xianshi : R.drawable.home_special_cuxiao);

			CountDownTimerView countDownTimerView = (CountDownTimerView) view.findViewById(R.id.tv_countdown);
			countDownTimerView.setTime(model.activityEndTime);
			countDownTimerView.start();
		} else {
			ViewStub viewStub = (ViewStub) view.findViewById(R.id.stub_import_head2);
			if (viewStub != null) {
				viewStub.inflate();
			}
		}

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(model.activityName);

		TextView tvSeeMore = (TextView) view.findViewById(R.id.tv_see_more);
		// The tag carries activityId, and see-more opens the special-price list only when it is
		// non-empty.
		tvSeeMore.setTag(model.activityId);
		tvSeeMore.setOnClickListener(new ViewClickListener() {
			@Override
			public void onViewClicked(View v) {
				String tag = (String) v.getTag();
				if (!TextUtils.isEmpty(tag)) {
					Bundle bundle = new Bundle();
					bundle.putString("id", tag);
					navigateWithBundle(SpecialPriceListActivity.class, bundle);
				}
			}
		});

		RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_list);
		// With an end time, activityType 1 uses a 3-column grid and other types 2 columns. Without
		// one, the items sit in a horizontal row. columns stays 0 in the horizontal case, which
		// selects the sizing below.
		int columns = 0;
		if (model.activityEndTime > 0) {
			if (model.activityType == 1) {
				columns = 3;
			} else {
				columns = 2;
			}
			GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
			list.setLayoutManager(layoutManager);
		} else {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
			list.setLayoutManager(layoutManager);
		}

		final int itemHeight;
		final int itemWidth;
		// Grid item height spreads 28dp plus 10dp per gap over the columns. With 3 columns on a
		// 1080 px screen at density 3: dp(68) = 204, so (1080 - 204) / 3 = 292 px. In the
		// horizontal row, items are fixed at 130dp wide with 120dp images. An itemWidth of 0 marks
		// grid mode.
		if (columns > 0) {
			itemWidth = 0;
			itemHeight = (screenWidth - DensityUtils.dpToPx(28 + 10 * (columns + 1))) / columns;
		} else {
			itemHeight = DensityUtils.dpToPx(120);
			itemWidth = DensityUtils.dpToPx(130);
		}

		final ArrayList<HomeItemChild> specialList = new ArrayList<>();
		if (model.activityDetailList != null) {
			specialList.addAll(model.activityDetailList);
		}

		BaseRecyclerAdapter<HomeItemChild> adapter = new BaseRecyclerAdapter<HomeItemChild>(getContext(), R.layout.homepage_item_tejia, specialList) {
			@Override
			public void onViewHolderCreated(ViewHolder holder, View view, int position) {
				super.onViewHolderCreated(holder, view, position);
				if (position != 0) {
					// Width is forced only in horizontal mode; in a grid the layout manager sets
					// the width from the column count.
					if (itemWidth != 0) {
						view.getLayoutParams().width = itemWidth;
					}
					RoundedImageView ivTejia = (RoundedImageView) holder.getView(R.id.iv_good_image);
					ivTejia.getLayoutParams().height = itemHeight;
				}
			}

			@Override
			protected void convert(ViewHolder holder, HomeItemChild homeItemChild, int position) {
				if (homeItemChild != null) {
					RoundedImageView ivTejia = (RoundedImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(homeItemChild.productCoverImg, ivTejia);
					holder.setText(R.id.tv_good_name, homeItemChild.productName);

					holder.setText(R.id.tv_discount_price, "\uffe5" + NumberFormatUtils.formatPrice(homeItemChild.productSystemPrice));

					TextView tvOriginPrice = (TextView) holder.getView(R.id.tv_origin_price);
					if (homeItemChild.productSystemPrice == homeItemChild.productPrice) {
						tvOriginPrice.setVisibility(View.GONE);
					} else {
						tvOriginPrice.setVisibility(View.VISIBLE);
						tvOriginPrice.setText("\uffe5" + NumberFormatUtils.formatPrice(homeItemChild.productPrice));
						tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					}
				}
			}
		};
		adapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				HomeItemChild item = specialList.get(position);
				if (item != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", item.productId);
					navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		list.setAdapter(adapter);
	}

	/**
	 * 所有商品列表
	 */
	private void addAllProductsModel() {
		// Builds the all-products section and assigns the tab fields and productAdapter that
		// resetTabs and loadProductsByTab use. The sales tab starts selected, and all four
		// controls route clicks through tabClickListener.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_model_product_all, contentLayout, false);
		contentLayout.addView(view);

		salesTab = (TextView) view.findViewById(R.id.tv_xiaoliang);
		newGoodsTab = (TextView) view.findViewById(R.id.tv_new_goods);
		choicePriceTab = (TextViewPlus) view.findViewById(R.id.tv_choice_price);
		TextView tvSeeAll = (TextView) view.findViewById(R.id.tv_see_all);

		salesTab.setSelected(true);
		salesTab.setOnClickListener(tabClickListener);
		newGoodsTab.setOnClickListener(tabClickListener);
		choicePriceTab.setOnClickListener(tabClickListener);
		tvSeeAll.setOnClickListener(tabClickListener);

		RecyclerView listNew = (RecyclerView) view.findViewById(R.id.rv_goods);

		final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		listNew.setLayoutManager(staggeredGridLayoutManager);
		// Minimum height of the screen height minus 180dp keeps the section tall even while
		// productList is empty during a tab reload.
		listNew.setMinimumHeight(ScreenUtils.getScreenHeight() - DensityUtils.dpToPx(180));

		// Same two-column image size as the hot section: (screenWidth - 18dp) / 2.
		final int itemHeight = (screenWidth - DensityUtils.dpToPx(18)) / 2;
		productAdapter = new BaseRecyclerAdapter<GoodItem>(getActivity(), R.layout.homepage_item_all_v, productList) {
			@Override
			public void onViewHolderCreated(ViewHolder holder, View view, int position) {
				super.onViewHolderCreated(holder, view, position);
				if (position != 0) {
					ImageView iv = (ImageView) holder.getView(R.id.iv_good_image);
					iv.getLayoutParams().height = itemHeight;
				}
			}

			@Override
			protected void convert(ViewHolder holder, GoodItem entity, int position) {
				if (entity != null) {
					ImageView iv = (ImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(entity.productCoverImg, iv);
					holder.setText(R.id.tv_good_name, entity.productName);
					holder.setText(R.id.tv_guige, entity.productPackage);
					holder.setText(R.id.tv_discount_price, "\uffe5" + NumberFormatUtils.formatPrice(entity.productSystemPrice));
					TextView tvOriginPrice = (TextView) holder.getView(R.id.tv_origin_price);
					if (entity.productSystemPrice == entity.productPrice) {
						tvOriginPrice.setVisibility(View.GONE);
					} else {
						tvOriginPrice.setVisibility(View.VISIBLE);
						tvOriginPrice.setText("\uffe5" + NumberFormatUtils.formatPrice(entity.productPrice));
						tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					}

					TextView tvLimitNum = (TextView) holder.getView(R.id.tv_limit_num);
					// A productLimitNumber of 0 hides the purchase-limit label; any other value is
					// shown as the limit count.
					if (entity.productLimitNumber == 0) {
						tvLimitNum.setVisibility(View.GONE);
					} else {
						tvLimitNum.setVisibility(View.VISIBLE);
						tvLimitNum.setText("限购" + entity.productLimitNumber + "件");
					}
					ImageView ivGroupbuy = (ImageView) holder.getView(R.id.iv_groupbuy_label);
					ivGroupbuy.setVisibility(entity.isTgProduct == 1 ? View.VISIBLE : View.GONE);
				}
			}
		};
		productAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				GoodItem goodItem = productList.get(position);
				if (goodItem != null) {
					if (goodItem.productId != null) {

						// Groupbuy products (isTgProduct 1) open the groupbuy detail with the
						// "shop_id" preference as the store. All others open the regular goods
						// detail. Items without a productId open nothing.
						if (goodItem.isTgProduct == 1) {
							Bundle bundle = new Bundle();
							bundle.putString("id", goodItem.productId);
							bundle.putString("id_one", PrefsHelper.getInstance().getString("shop_id"));
							navigateWithBundle(GroupbuyDetailActivity.class, bundle);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("id", goodItem.productId);
							navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
						}
					}
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		listNew.setAdapter(productAdapter);
	}
}
