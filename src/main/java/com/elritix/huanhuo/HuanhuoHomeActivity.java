/*
 * Shows a paged list of exchange postings with filters for area, product category and exchange
 * type, plus a publish button the user can drag. Each filter change clears the items, resets
 * pageIndex, increments loadSerial and calls listAdapter.loadMore(); the load-more listener then
 * requests page pageIndex + 1. loadData drops any reply whose captured serial no longer matches,
 * so a late reply for an old filter never mixes into the new list. Pull-to-refresh reloads page 1,
 * and onResume performs the first load once after onCreate. Publishing needs a logged-in user
 * whose city code is set and does not end in "00"; otherwise the screen offers to pick and submit
 * an area first.
 */
package com.elritix.huanhuo;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.util.DensityUtil;
import app.util.StatusBarUtil;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ExchangeApi;
import com.elritix.city.CityAreaSelectActivity;
import com.elritix.city.CitySelector;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.huanhuo.entity.HuanhuoItem;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 换货主页活动类
 * 
 */
public class HuanhuoHomeActivity extends BaseActivity {
	private View backButton;
	private View searchButton;
	private View myHuanhuoButton;
	private View selectLayout;
	private TextViewPlus areaView;
	private TextViewPlus typeView;
	private TextViewPlus exchangeView;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private LoadMoreAdapter<HuanhuoItem> listAdapter;
	/**
	 * Backing list shared with listAdapter; loadData and the filter resets modify it, and item
	 * clicks index into it by position.
	 */
	private ArrayList<HuanhuoItem> items = new ArrayList<HuanhuoItem>();
	/**
	 * Last page loaded successfully; 0 means none yet, so the next load-more asks for page 1.
	 */
	private int pageIndex;
	/**
	 * Generation counter, incremented on every filter change; loadData captures it and ignores
	 * replies carrying an older value.
	 */
	private int loadSerial;
	private CitySelector citySelector;
	/**
	 * Category filter sent to the server; -1 until a category is picked in onActivityResult.
	 */
	private int typeId = -1;
	/**
	 * Area filter as a string; "0" when no city code was saved.
	 */
	private String areaId;
	private View exchangeLayout;
	private GridView exchangeGrid;
	private CommonAdapter<String> exchangeTypeAdapter;
	/**
	 * Position in the exchange-type grid, sent directly to getProductList and used to highlight
	 * the selected cell; 0 is the first entry, "全部类型".
	 */
	private int exchangeTypeIndex = 0;
	private View publishLayout;
	/**
	 * Set once a single move exceeds touchSlop; consumed on ACTION_UP so that the drag is not also
	 * handled as a click.
	 */
	private boolean dragged;
	private int touchSlop;
	private float lastTouchY;
	/**
	 * Lowest allowed position for the button's bottom edge; 0 means it has not been computed yet.
	 */
	private int maxDragY;
	/**
	 * Set in onCreate so onResume loads page 1 exactly once.
	 */
	private boolean needsRefresh;
	/**
	 * Product type sent with each list request; starts at 1 and is replaced by the category
	 * picker's "type" extra.
	 */
	private int productType = 1;

	@Override
	protected void applyStatusBarColor() {
		StatusBarUtil.setStatusBarColor(this, R.color.white);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanhuo_activity_home);
		initViews();
		bindListeners();
		// A saved city code selects that area and its saved name; an empty one falls back to "0",
		// shown as 全国.
		areaId = PrefsHelper.getInstance().getString("cityCode");
		if (TextUtils.isEmpty(areaId)) {
			areaId = "0";
			areaView.setText("全国");
		} else {
			String areaTxt = PrefsHelper.getInstance().getString("picked_city");
			areaView.setText(areaTxt);
		}
		// The first request is deferred to onResume, which clears this flag.
		needsRefresh = true;
	}
	
	private void initViews() {
		backButton = findViewById(R.id.iv_back);
		searchButton = findViewById(R.id.tv_search);
		myHuanhuoButton = findViewById(R.id.tv_my_huanhuo);
		selectLayout = findViewById(R.id.layout_select);
		areaView = (TextViewPlus) findViewById(R.id.tv_area);
		typeView = (TextViewPlus) findViewById(R.id.tv_type);
		exchangeView = (TextViewPlus) findViewById(R.id.tv_exchange);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		// The spinner is shown right away because the first load starts in onResume.
		refreshLayout.setRefreshing(true);
		recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each of four picture cells is a quarter of the screen width minus 15dp of padding on
        // each side; e.g. a 1080px screen at 3x density gives (1080 - 90) / 4 = 247 after integer
        // division.
        final int picSize = (ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(this, 15 * 2)) / 4;
        listAdapter = new LoadMoreAdapter<HuanhuoItem>(this, recyclerView, R.layout.huanhuo_item_home, items) {
			@Override
			protected void convert(ViewHolder holder, HuanhuoItem item, int position) {
				if (item != null) {
					CircleImageView userCon = (CircleImageView) holder.getView(R.id.iv_user_cover);
					ImageLoader.loadImage(item.userPortrait, userCon);
					holder.setText(R.id.tv_user_name, item.userName);
					holder.setText(R.id.tv_create_time, DateUtils.formatRelativeTime(item.createTime, "yyyy-MM-dd HH:mm"));
					TextView tv_money = (TextView)holder.getView(R.id.tv_money);
					TextView tv_des = (TextView)holder.getView(R.id.tv_des);
					TextView tv_product_name = (TextView)holder.getView(R.id.tv_product_name);
					// The leading "- " supplies a character at index 0 that the ImageSpan below
					// replaces with the type badge.
					SpannableString spanString = new SpannableString("- " + item.productName);
					Drawable imgs = null;
					// publishType 1 branches again on transactionType (1 shows the description, 2
					// the price, 3 the price with "/换物"); publishType 2 to 4 each show the
					// description with their own badge. Any other value leaves imgs null, so no
					// badge is drawn and the price and description visibility are not touched.
					switch (item.publishType) {
					case 1:
						switch (item.transactionType) {
						case 1:
							tv_money.setVisibility(View.GONE);
							tv_des.setVisibility(View.VISIBLE);
							imgs = getResources().getDrawable(R.drawable.huanhuo_exchange_type1);
							// An empty explanation is replaced by the placeholder text.
							tv_des.setText(TextUtils.isEmpty(item.publishExplain) ? "无信息说明" : item.publishExplain);
							// ImageSpan draws the badge at the drawable's bounds, so they are set
							// explicitly to 34 x 18 dp.
							imgs.setBounds(0, 0, DensityUtil.dpToPx(HuanhuoHomeActivity.this, 34), DensityUtil.dpToPx(HuanhuoHomeActivity.this, 18));
							break;
						case 2:
							tv_money.setVisibility(View.VISIBLE);
							tv_des.setVisibility(View.GONE);
							tv_money.setText("￥"+NumberFormatUtils.formatPrice(item.saleAmount));
							imgs = getResources().getDrawable(R.drawable.huanhuo_exchange_type2);
							imgs.setBounds(0, 0, DensityUtil.dpToPx(HuanhuoHomeActivity.this, 34), DensityUtil.dpToPx(HuanhuoHomeActivity.this, 18));
							break;
						case 3:
							tv_money.setVisibility(View.VISIBLE);
							tv_des.setVisibility(View.GONE);
							tv_money.setText("￥"+NumberFormatUtils.formatPrice(item.saleAmount)+"/换物");
							imgs = getResources().getDrawable(R.drawable.huanhuo_exchange_type3);
							// This badge is wider, 62dp, than the 34dp used by the other types.
							imgs.setBounds(0, 0, DensityUtil.dpToPx(HuanhuoHomeActivity.this, 62), DensityUtil.dpToPx(HuanhuoHomeActivity.this, 18));
							break;
						default:
							break;
						}
						break;
					case 2:
						tv_money.setVisibility(View.GONE);
						tv_des.setVisibility(View.VISIBLE);
						tv_des.setText(TextUtils.isEmpty(item.publishExplain) ? "无信息说明" : item.publishExplain);
						imgs = getResources().getDrawable(R.drawable.huanhuo_exchange_type4);
						imgs.setBounds(0, 0, DensityUtil.dpToPx(HuanhuoHomeActivity.this, 34), DensityUtil.dpToPx(HuanhuoHomeActivity.this, 18));
						break;
					case 3:
						tv_money.setVisibility(View.GONE);
						tv_des.setVisibility(View.VISIBLE);
						tv_des.setText(TextUtils.isEmpty(item.publishExplain) ? "无信息说明" : item.publishExplain);
						imgs = getResources().getDrawable(R.drawable.huanhuo_exchange_type5);
						imgs.setBounds(0, 0, DensityUtil.dpToPx(HuanhuoHomeActivity.this, 34), DensityUtil.dpToPx(HuanhuoHomeActivity.this, 18));
						break;
					case 4:
						tv_money.setVisibility(View.GONE);
						tv_des.setVisibility(View.VISIBLE);
						tv_des.setText(TextUtils.isEmpty(item.publishExplain) ? "无信息说明" : item.publishExplain);
						imgs = getResources().getDrawable(R.drawable.huanhuo_exchange_type6);
						imgs.setBounds(0, 0, DensityUtil.dpToPx(HuanhuoHomeActivity.this, 34), DensityUtil.dpToPx(HuanhuoHomeActivity.this, 18));
						break;
					default:
						break;
			
					}
					// The span covers only index 0, the "-" placeholder, and leaves the product
					// name readable.
					if (imgs != null) 
						spanString.setSpan(new ImageSpan(imgs), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					tv_product_name.setText(spanString);
					GridView signGrid = (NoScrollGridView)holder.getView(R.id.grid_pictures);
					// Each image URL is wrapped in an ImgBean with filetype 1 for the picture grid
					// adapter; with no images the grid is hidden.
					if (item.productImgs != null && item.productImgs.size() > 0) {
						signGrid.setVisibility(View.VISIBLE);
						List<ImgBean> plist = new ArrayList<ImgBean>();
						final int picNum = item.productImgs.size();
						for (int i = 0; i < picNum; i++) {
							ImgBean itp = new ImgBean();
							itp.uploadUrl = item.productImgs.get(i);
							itp.filetype = 1;
							plist.add(itp);
						}
						// A fresh adapter is attached on every bind, so a recycled row never shows
						// the previous item's pictures.
						signGrid.setAdapter(new CommonAdapter<ImgBean>(context, R.layout.store_item_eva_pics, plist) {
							@Override
							public void onViewHolderCreated(CommonViewHolder holder, View itemView) {
								super.onViewHolderCreated(holder, itemView);
								ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
								// Fixes each cell's height at picSize, a quarter of the usable
								// width.
								layoutParams.height = picSize;
							}
							@Override
							protected void convert(CommonViewHolder holder, ImgBean item, int position) {
								if (item != null) {
									RoundedImageView tpCover = (RoundedImageView) holder.getView(R.id.img_pic);
									ImageLoader.loadImage(item.uploadUrl, tpCover);
								}
							}
						});
					} else {
						signGrid.setVisibility(View.GONE);
					}
					holder.setText(R.id.tv_huanwu_type, item.categoryName);
					holder.setText(R.id.tv_huanwu_number, "数量  "+item.productNum);
					TextViewPlus tv_address =(TextViewPlus)holder.getView(R.id.tv_address);
					tv_address.setDrawableLeft(R.drawable.home_store_location);
					tv_address.setText(item.publishCity);
					// The status marker is shown only when isDelete is nonzero.
					holder.getView(R.id.iv_status).setVisibility(item.isDelete != 0 ? View.VISIBLE : View.GONE);
				}
			}
		};
        listAdapter.setEmptyText("暂无换货信息");
        recyclerView.setAdapter(listAdapter);
        publishLayout = findViewById(R.id.layout_publish);
	}

	/**
	 * Must run after initViews, because every listener attaches to views and the adapter created
	 * there.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		myHuanhuoButton.setOnClickListener(clickListener);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh while a load is running just hides the spinner, so two requests never
				// overlap.
				if (listAdapter.isLoading()) {
					refreshLayout.setRefreshing(false);
				} else {
					// Marks the adapter as loading before requesting page 1; loadData's callback
					// clears the flag with setLoading(false).
					listAdapter.setLoadingFlag(true);
					loadData(1);
				}
			}
		});
		listAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Continues from the last page that loaded successfully.
				loadData(pageIndex + 1);
			}
		});
		listAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				// The position indexes items directly, the same list the adapter displays.
				HuanhuoItem item = items.get(position);
				if (item != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", item.id);
					navigateWithBundle(HuanhuoDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				return false;
			}
		});
		typeView.setOnClickListener(clickListener);
		areaView.setOnClickListener(clickListener);
		exchangeView.setOnClickListener(clickListener);
		publishLayout.setOnClickListener(clickListener);
		// System distance a finger must move before the motion counts as a drag.
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		// lets the publish button be dragged vertically; a drag does not count as a click
		publishLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Remembers where the finger started; the drag limit of screen height minus
					// 70dp is computed once on the first touch.
					lastTouchY = event.getRawY();
					if (maxDragY == 0)
						maxDragY = ScreenUtils.getScreenHeight() - DensityUtil.dpToPx(HuanhuoHomeActivity.this, 70);
					break;
				case MotionEvent.ACTION_MOVE:
					// Positive when the finger moved up, so subtracting it from the current Y
					// moves the button with the finger.
					float offset = lastTouchY - event.getRawY();
					float buttonY = publishLayout.getY() - offset;
					// Keeps the button below the filter bar and above maxDragY; e.g. a 1920px
					// screen at 3x gives maxDragY = 1920 - 210 = 1710, so a 150px button stops at
					// Y 1560.
					if (buttonY < selectLayout.getBottom())
						buttonY = selectLayout.getBottom();
					else if (buttonY > maxDragY - publishLayout.getHeight())
						buttonY = maxDragY - publishLayout.getHeight();
			    	// A zero-duration animator applies the new Y at once.
			    	ObjectAnimator buttonXAnimator = ObjectAnimator.ofFloat(publishLayout, "y", publishLayout.getY(), buttonY);
			    	buttonXAnimator.setDuration(0);
			    	buttonXAnimator.start();
			    	lastTouchY = event.getRawY();
			    	// Only a single move larger than touchSlop marks a drag, so small jitter still
			    	// allows a click.
			    	if (Math.abs(offset) > touchSlop)
			    		dragged = true;
			    	break;
				case MotionEvent.ACTION_UP:
					// Returning true after a drag consumes the UP event so the click listener does
					// not fire; returning false lets the view handle a normal tap as a click.
					if (dragged) {
						dragged = false;
						return true;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * One listener serves every clickable view and dispatches on its id.
	 */
	ViewClickListener clickListener = new ViewClickListener() {
		
		@Override
		public void onViewClicked(View view) {
			 switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_search:		
				navigateTo(HuanhuoSearchActivity.class);
				break;
			case R.id.tv_area:
				// Closes the exchange-type menu before leaving, so it is not left open on return.
				if (exchangeLayout != null) {
					exchangeLayout.setVisibility(View.GONE);
					exchangeView.setSelected(false);
				}
				// Request code 101 is handled in onActivityResult, which reloads the list on a new
				// area.
				navigateForResult(CityAreaSelectActivity.class, null, 101);		// 选择地区
				break;
			case R.id.tv_type:
				if (exchangeLayout != null) {
					exchangeLayout.setVisibility(View.GONE);
					exchangeView.setSelected(false);
				}
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				// Request code 100 is handled in onActivityResult, which reloads the list on a new
				// category.
				navigateForResult(HuanhuoPinleiActivity.class, null, 100);		// 选择分类
				break;
			case R.id.tv_exchange:
				toggleExchangeMenu();
				break;
			case R.id.tv_my_huanhuo:
				navigateTo(MyHuanhuoActivity.class);
				break;
			case R.id.layout_publish:
				User user = UserStoreManager.getCurrentUser();
				// Without a logged-in user the tap does nothing.
				if (user == null)
					return;
				// A missing city code, or one ending in "00", blocks publishing until an area is
				// chosen.
				if (TextUtils.isEmpty(user.cityCode) || user.cityCode.endsWith("00")) {
					showAreaSettingDialog();
					return;
				}
				// Request code 103 opens the success screen on return instead of reloading.
				navigateForResult(HuanhuoPublishActivity.class, null, 103);
				break;
			// A tap on the menu's own container closes it.
			case R.id.layout_exchange:
				if (exchangeLayout != null) {
					exchangeLayout.setVisibility(View.GONE);
					exchangeView.setSelected(false);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The NegativeCallback passed here opens the city selector; the other button has no action.
	 */
	private void showAreaSettingDialog() {
		DialogUtils.showAutoDismissDialog(this, R.string.dialog_hint_wxts, R.string.dialog_msg_area_setting1,
				R.string.dialog_btn_not_need, R.string.dialog_btn_to_setting, null, new DialogUtils.NegativeCallback() {

					@Override
					public void onClick() {
						showCitySelector();
					}
				});
	}
	
	/**
	 * Built on first use only; the result handler reads indices 1 to 3 as province, city and area,
	 * and index 0 is not used.
	 */
	private void initCitySelector() {
		CitySelector.Builder builder = new CitySelector.Builder(this);
		builder.setCyclicProvince(false);
		builder.setCyclicCity(false);
		builder.setCyclicArea(false);
		builder.setVisibleCount(5);
		citySelector = builder.build();
		citySelector.setResultListener(new CitySelector.ResultListener() {
			
			@Override
			public void onResult(String... result) {
				String provName = result[1];
				String cityName = result[2];
				String areaName = result[3];
				submitArea(provName, cityName, areaName);
			}
		});
	}

	/**
	 * Asks the user to confirm "province-city"; AreaSubmitListener then sends only the city and
	 * area names.
	 */
	private void submitArea(String provName, String cityName, String areaName) {
		DialogUtils.showResTitleStringMessageDialog(this, R.string.dialog_hint_wxts,
				getString(R.string.dialog_msg_area_setting3, provName + "-" + cityName),
				R.string.dialog_second_confirm, R.string.dialog_btn_to_submit, null, new AreaSubmitListener(this, cityName, areaName));
	}

	private void showCitySelector() {
		if (citySelector == null)
			initCitySelector();
		citySelector.showDialog(getSupportFragmentManager(), "citySelector");
	}

	/**
	 * The first call inflates the ViewStub and builds the five-entry type grid; later calls only
	 * toggle the menu's visibility.
	 */
	private void toggleExchangeMenu() {
		if (exchangeLayout == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.stub_exchange);
			// After inflation the stub is no longer in the hierarchy, so this lookup can return
			// null.
			if (stub != null) {
				stub.inflate();
			}
			exchangeLayout = findViewById(R.id.layout_exchange);
			exchangeLayout.setOnClickListener(clickListener);
			exchangeGrid = (GridView)exchangeLayout.findViewById(R.id.gd_exchange);
			List<String> des = new ArrayList<String>();
			des.clear();
			// List order defines the index sent to the server: 0 for all types, then 1 to 4 in
			// this order.
			des.add("全部类型");
			des.add("置换");
			des.add("找货");
			des.add("捐赠");
			des.add("求赠");
			exchangeTypeAdapter = new CommonAdapter<String>(this, R.layout.huanhuo_item_exchange_type,des){
				@Override
				protected void convert(CommonViewHolder holder, String content, int position) {
					TextView exchangeType = (TextView)holder.getView(R.id.tv_exchange_type);
					exchangeType.setText(content);
					exchangeType.setSelected(position == exchangeTypeIndex);
				}
			};
			exchangeGrid.setAdapter(exchangeTypeAdapter);
			exchangeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					exchangeLayout.setVisibility(View.GONE);
					exchangeView.setSelected(false);
					// Choosing the type that is already selected only closes the menu.
					if (exchangeTypeIndex != position) {
						exchangeTypeIndex = position;
						String txt = exchangeTypeAdapter.getItem(position);
						exchangeView.setText(txt);
						exchangeTypeAdapter.notifyDataSetChanged();
						// Same reset as in onActivityResult: clear, rewind paging, invalidate
						// in-flight replies, then load from page 1.
						items.clear();
						listAdapter.notifyDataSetChanged();
						pageIndex = 0;
						loadSerial++;
						listAdapter.loadMore();
					}
				}
				
			});
		}
		// A menu that is not visible is shown and marked selected; a visible one is hidden.
		boolean show = exchangeLayout.getVisibility() != View.VISIBLE;
		exchangeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		exchangeView.setSelected(show);
	}	

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_push_bottom_out);
	}
	
	/**
	 * Requests one page for the current filters. Page 1 replaces the list and re-enables
	 * load-more; a page with fewer than 20 items turns load-more off. E.g. page 3 returning 12
	 * items appends them, sets pageIndex to 3 and stops further loading.
	 */
	private void loadData(final int page) {
		// Captured now so a reply can be matched against the filter generation it was made for.
		final int serial = loadSerial;
		ExchangeApi.getProductList(page, areaId, typeId, productType, exchangeTypeIndex, new ApiCallback() {

			@Override
			public void onResult(boolean withResponse, int statusCode, Object obj) {
				// Replies arriving after the screen is closing, or after a filter change, are
				// dropped.
				if (isFinishing() || serial != loadSerial)
					return;
				refreshLayout.setRefreshing(false);
				if (withResponse) {
					JsonInfo json = (JsonInfo) obj;
					if (statusCode == 0) {
						ArrayList<HuanhuoItem> list = (ArrayList<HuanhuoItem>)json.getData();
						// pageIndex moves only on success, so a failed load-more retries the same
						// page.
						pageIndex = page;
						if (page == 1) {
							items.clear();
							listAdapter.setLoadMoreEnabled(true);
						}
						if (list != null) {
							items.addAll(list);
						}
						listAdapter.notifyDataSetChanged();
						// A null list or a short page marks the end of the data.
						if (list == null || list.size() < 20) {
							listAdapter.setLoadMoreEnabled(false);
						}
					} else {
						ToastUtil.showToast(json.getMsg());
					}
				} else {
					// Without a server response, obj carries the error message text.
					ToastUtil.showToast((String) obj);
				}
				// Re-allows refresh and load-more once a reply has been handled.
				listAdapter.setLoading(false);
			}

			@Override
			public void onNetworkError() {
				// A network error only stops the indicators; items and pageIndex stay as they
				// were.
				refreshLayout.setRefreshing(false);
				listAdapter.setLoading(false);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String txt;
			switch (requestCode) {
			case 100:	// 产品分类
				if (data == null)
					return;
				int id = data.getIntExtra("id", 0);
				// A missing id (0) or the category already selected leaves the list as it is.
				if (id == 0 || typeId == id)
					return;
				typeId = id;
				// The type defaults to 0 when the picker returns none.
				productType = data.getIntExtra("type", 0);
				txt = data.getStringExtra("name");
				typeView.setText(txt);
				break;
			case 101:		// 区域选择
				if (data == null)
					return;
				int dest = data.getIntExtra("id", -1);
				// The numeric area id is compared as a string with areaId, so picking the current
				// area (e.g. 0 against "0") does nothing.
				String txt1 = String.valueOf(dest);
				if (dest == -1 || txt1.equals(areaId))
					return;
				areaId = txt1;
				txt = data.getStringExtra("name");
				areaView.setText(txt);
				break;
			case 103:
				if (data == null)
					return;
				String id1 = data.getStringExtra("id");
				if (!TextUtils.isEmpty(id1)) {
					Bundle bundle = new Bundle();
					bundle.putString("id", id1);
					navigateWithBundle(HuanhuoPublishSuccessActivity.class, bundle);
				}
				// A new posting opens its success screen; the list is not reloaded here.
				return;
			default:
				return;
			}
			// Starts over from page 1 under the new filter; incrementing loadSerial discards
			// replies still in flight.
			items.clear();
			listAdapter.notifyDataSetChanged();
			pageIndex = 0;
			loadSerial++;
			listAdapter.loadMore();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume after onCreate loads data; later resumes keep the current list.
		if (needsRefresh) {
			needsRefresh = false;
			loadData(1);
		}
	}
}
