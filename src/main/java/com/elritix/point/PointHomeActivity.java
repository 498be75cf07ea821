/*
 * Runs the points home screen: it fetches sign-in data through SignApi.getSignData and fills the
 * streak text, a seven-column week grid, the points total, a list of ad activities, an optional
 * exchange grid and an optional ranking row. A load runs on the first resume, on pull-to-refresh,
 * on retry from the loading view, and whenever a screen opened for a result returns RESULT_OK. The
 * three ArrayLists are shared with their adapters and are rebuilt in place before each notify.
 * Views carry load results in their tags so the single click listener can pass them on. Signing in
 * calls SignApi.submitSign and, on success, patches the shown state locally instead of reloading.
 */
package com.elritix.point;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.SignApi;
import com.elritix.base.AppHelper;
import com.elritix.common.CommonWebActivity;
import com.elritix.common.entity.JsonInfo;
import com.elritix.point.entity.PointGoodItem;
import com.elritix.point.entity.SignActive;
import com.elritix.point.entity.SignData;
import com.elritix.point.entity.SignDate;
import com.elritix.point.entity.SignResult;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 乐享值首页
 */
public class PointHomeActivity extends BaseActivity {

	private View backView;
	private TextViewPlus rightText;
	
	private TextView signDateText;//签到几天
	private RecyclerView dateRecycler;//日期列表
	private BaseRecyclerAdapter<SignDate> dateAdapter;
	
	private TextView signPointText;//乐享值
	private TextViewPlus signRuleText;//签到规则
	private TextView signTodayButton;//签到按钮
	
	private View rankingLayout;//排行层
	private TextView rankingText;//排行文字
	private View moreRankingView;//查看更多
	
	private RecyclerView activityRecycler;//签到活动列表
	private BaseRecyclerAdapter<SignActive> activityAdapter;
	
	private View exchangeLayout;//兑换层
	private View moreExchangeView;
	private TextView exchangeTitleText;//兑换标题
	private RecyclerView exchangeRecycler;//兑换列表
	private BaseRecyclerAdapter<PointGoodItem> exchangeAdapter;
	
	private SwipeRefreshLayout swipeRefreshLayout;//刷新布局
	/**
	 * Set true in onCreate so that only the first onResume triggers a load; it is never set true
	 * again here.
	 */
	private boolean refreshOnResume;//是否刷新
	private LoadingView stateLayout;
	
	/**
	 * These list instances are handed to the adapters at construction, so they must be cleared and
	 * refilled rather than reassigned, or the adapters would keep rendering the old lists.
	 */
	private ArrayList<SignDate> signDates = new ArrayList<>();//日期列表
	private ArrayList<SignActive> signActives = new ArrayList<>();//签到活动列表
	private ArrayList<PointGoodItem> goodItems = new ArrayList<>();//乐享值兑换列表
	/**
	 * Only assigned when the ranking row is shown; it is forwarded to the ranking screen under the
	 * key "time".
	 */
	private String rankUpdateRate;//排行更新频率
	
	/**
	 * One listener serves every clickable view here and dispatches on the view id.
	 */
	private ViewClickListener clickListener = new ViewClickListener() {
		@Override
		public void onViewClicked(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
				
			case R.id.tv_right:
				navigateTo(PointRecordListActivity.class);
				break;
				
			case R.id.tv_more_ranking:
				// The tag is either null, when there is no rank, or
				// "rank,phone,cumulativeIntegral" as built in loadHomeData, e.g. "3,未知,120"; null
				// is sent on as an empty string.
				String rankTag = (String) rankingLayout.getTag();
				Bundle rankData = new Bundle();
				rankData.putString("entity", rankTag == null ? "" : rankTag);
				rankData.putString("time", rankUpdateRate == null ? "" : rankUpdateRate);
				navigateWithBundle(PointRankingActivity.class, rankData);
				break;
				
			case R.id.tv_more_exchange:
				// The tag holds "integralName;integralSubtitle", set when a load returns a
				// non-empty exchange list.
				String text = (String) view.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("name", text == null ? "" : text);
				navigateWithBundle(PointExchangeListActivity.class, bundle);
				break;
				
			case R.id.tv_sign_guize:
				// The tag holds ruleExplain from the last load and is opened as a web URL; when it
				// is null or empty the click does nothing.
				String ruleExplain = (String) signRuleText.getTag();
				if (!TextUtils.isEmpty(ruleExplain)) {
					Bundle data = new Bundle();
					data.putString("name", "签到规则");
					data.putString("web_url", ruleExplain);
					navigateWithBundle(CommonWebActivity.class, data);
				}
				break;
				
			case R.id.tv_sign_today://签到
				requestSign();
				break;
				
			case R.id.tv_to:
				// The tag is the adapter position set in convert, which indexes signActives
				// because the list and adapter are refreshed together.
				int index = (Integer) view.getTag();
				SignActive signActive = signActives.get(index);
				if (signActive != null) {
					// signType 1 opens the word ad and signType 2 opens the video ad, but only
					// with a non-empty video address; any other type is ignored. Both use request
					// code 0, and onActivityResult reloads on RESULT_OK whatever the code.
					if (signActive.signType == 1) {
						Bundle adData = new Bundle();
						adData.putString("id", signActive.id);
						navigateForResult(AdWordActivity.class, adData, 0);
					} else if (signActive.signType == 2) {
						if (TextUtils.isEmpty(signActive.videoAddress)) {
							return;
						}
						Bundle adData = new Bundle();
						adData.putString("id", signActive.id);
						adData.putString("entity", signActive.videoAddress);
						adData.putInt("type", signActive.isSign);
						navigateForResult(AdVideoActivity.class, adData, 0);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindEvents();
		// The loading view covers the page until a load with data dismisses it; its retry simply
		// runs the load again.
		stateLayout = new LoadingView(this, new LoadingView.RetryListener() {
			@Override
			public void onRetry() {
				loadHomeData();
			}
		});
		stateLayout.show();
		refreshOnResume = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (refreshOnResume) {
			// Cleared before loading so that returning to this screen later does not refetch.
			refreshOnResume = false;
			loadHomeData();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child screen finishing with RESULT_OK causes a full
		// reload.
		if (resultCode == Activity.RESULT_OK) {
			loadHomeData();
		}
	}
	
	private void initViews() {
		setContentView(R.layout.point_activity_home);
		backView = findViewById(R.id.iv_back);
		TextView nameText = findViewById(R.id.tv_title);
		nameText.setText("领乐享值");
		rightText = findViewById(R.id.tv_right);
		rightText.setText("乐享值记录");
		rightText.setVisibility(View.VISIBLE);
		signDateText = findViewById(R.id.tv_sign_date);
		dateRecycler = findViewById(R.id.rv_date);
		dateRecycler.setLayoutManager(new GridLayoutManager(PointHomeActivity.this, 7));
		// Screen width minus 48dp, split across seven columns; e.g. 1080px at density 3 gives
		// (1080 − 144) / 7 = 133px per cell.
		int cellWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(48.0F)) / 7;
		dateAdapter = new BaseRecyclerAdapter<SignDate>(this, R.layout.point_item_sign_date, signDates) {
			@Override
			public void onViewHolderCreated(ViewHolder holder, View rootView, int position) {
				super.onViewHolderCreated(holder, rootView, position);
				// Cells other than position 0 get the computed width and a 15:11 height using
				// integer division: width 133 gives 133 / 11 = 12, so height 180. Position 0 keeps
				// its layout size.
				if (position != 0) {
					View contentView = holder.getView(R.id.layout_content);
					ViewGroup.LayoutParams params = contentView.getLayoutParams();
					params.width = cellWidth;
					int sf = params.width / 11;
					params.height = sf * 15;
				}
			}
			
			@Override
			protected void convert(ViewHolder holder, SignDate item, int position) {
				if (item != null) {
					TextView pointText = (TextView) holder.getView(R.id.tv_point);
					View contentView = holder.getView(R.id.layout_content);
					TextView dateText = (TextView) holder.getView(R.id.tv_date);
					pointText.setText("+" + item.integralNum);
					dateText.setText(item.date);
					int color = 0;
					// Only isSigned == 1 gets the signed style; every other value is drawn as
					// unsigned.
					if (item.isSigned == 1) {
						contentView.setBackgroundResource(R.drawable.blue_shape_0041e6_r5);
						pointText.setBackgroundResource(R.drawable.blue_shape_5988ff_circle);
						pointText.setTextColor(ContextCompat.getColor(PointHomeActivity.this, R.color.white));
						color = ContextCompat.getColor(PointHomeActivity.this, R.color.gray_e6e6e6);
					} else {
						contentView.setBackgroundResource(R.drawable.white_shape_r5);
						pointText.setBackgroundResource(R.drawable.gray_shape_f0f0f0_circle);
						pointText.setTextColor(ContextCompat.getColor(PointHomeActivity.this, R.color.gray_cccccc));
						color = ContextCompat.getColor(PointHomeActivity.this, R.color.gray_cccccc);
					}
					dateText.setTextColor(color);
				}
			}
		};
		dateRecycler.setAdapter(dateAdapter);
		
		signPointText = findViewById(R.id.tv_sign_point);
		signRuleText = findViewById(R.id.tv_sign_guize);
		signTodayButton = findViewById(R.id.tv_sign_today);
		
		rankingLayout = findViewById(R.id.layout_ranking);
		rankingText = findViewById(R.id.tv_ranking);
		moreRankingView = findViewById(R.id.tv_more_ranking);
		
		activityRecycler = findViewById(R.id.rv_list);
		activityRecycler.setLayoutManager(new LinearLayoutManager(this));
		activityAdapter = new BaseRecyclerAdapter<SignActive>(this, R.layout.point_item_ad, signActives) {
			@Override
			protected void convert(ViewHolder holder, SignActive item, int position) {
				if (item != null) {
					RoundedImageView goodImg = (RoundedImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(item.signImg, goodImg);
					holder.setText(R.id.tv_content, item.signExplain);
					TextView toView = (TextView) holder.getView(R.id.tv_to);
					// isSign == 1 shows the rewatch label on a blue background; any other value
					// shows the first-watch label.
					if (item.isSign == 1) {
						toView.setBackgroundResource(R.drawable.blue_selector_r5);
						toView.setText("重新观看");
					} else {
						toView.setBackgroundResource(R.drawable.common_selector_r5);
						toView.setText("立即观看");
					}
					holder.setText(R.id.tv_look, "浏览量 " + item.browseNum);
					// The position stored here is what the click listener reads back to find the
					// SignActive.
					toView.setTag(position);
					toView.setOnClickListener(clickListener);
				}
			}
		};
		activityRecycler.setAdapter(activityAdapter);
		
		exchangeLayout = findViewById(R.id.layout_exchange);
		moreExchangeView = findViewById(R.id.tv_more_exchange);
		exchangeTitleText = findViewById(R.id.tv_exchange);
		exchangeRecycler = findViewById(R.id.rv_exchange);
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		exchangeRecycler.setLayoutManager(staggeredGridLayoutManager);
		// Half of the screen width minus 30dp, used as the image height so images fill a
		// square-sized area per column; e.g. (1080 − 90) / 2 = 495px.
		int width = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(30.0F)) / 2;
		exchangeAdapter = new BaseRecyclerAdapter<PointGoodItem>(this, R.layout.point_item_exchange_list, goodItems) {
			@Override
			public void onViewHolderCreated(ViewHolder holder, View rootView, int position) {
				super.onViewHolderCreated(holder, rootView, position);
				if (position != 0) {
					View margin = holder.getView(R.id.iv_good_image);
					ViewGroup.LayoutParams params = margin.getLayoutParams();
					params.height = width;
				}
			}
			
			@Override
			protected void convert(ViewHolder holder, PointGoodItem item, int position) {
				if (item != null) {
					ImageView goodImageView = (ImageView) holder.getView(R.id.iv_good_image);
					ImageLoader.loadImage(item.productImg, goodImageView);
					holder.setText(R.id.tv_good_name, item.productName);
					String applyLimit = "";
					// A value of -1 means no limit. limitNum 2 and limitPersonNum 5 give
					// "每次限兑2份,限兑5次", only limitPersonNum 5 gives "限兑5次", and both -1 leave the
					// line empty.
					if (item.limitNum != -1) {
						applyLimit = "每次限兑" + item.limitNum + "份";
					}
					if (item.limitPersonNum != -1) {
						if (TextUtils.isEmpty(applyLimit)) {
							applyLimit = "限兑" + item.limitPersonNum + "次";
						} else {
							applyLimit = applyLimit + ",限兑" + item.limitPersonNum + "次";
						}
					}
					holder.setText(R.id.tv_exchange_num, applyLimit);
					holder.setText(R.id.tv_need_point, "" + item.productIntegralPrice);
				}
			}
		};
		exchangeRecycler.setAdapter(exchangeAdapter);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
	}
	
	private void bindEvents() {
		backView.setOnClickListener(clickListener);
		rightText.setOnClickListener(clickListener);
		signRuleText.setOnClickListener(clickListener);
		signTodayButton.setOnClickListener(clickListener);
		exchangeAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
			@Override
			public void onItemClick(View childView, RecyclerView.ViewHolder viewHolder, int position) {
				// position indexes goodItems, which backs this adapter; the item's merchant, store
				// and product ids are passed to AppHelper to open the exchange.
				PointGoodItem goodItem = goodItems.get(position);
				if (goodItem != null) {
					AppHelper.openHomeWithDuihuan(PointHomeActivity.this, goodItem.merId, goodItem.storeId, goodItem.productId);
				}
			}
			
			@Override
			public boolean onItemLongClick(View childView, RecyclerView.ViewHolder viewHolder, int position) {
				return false;
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is turned off in the load callbacks, on both network error and
				// result.
				loadHomeData();
			}
		});
		moreRankingView.setOnClickListener(clickListener);
		moreExchangeView.setOnClickListener(clickListener);
	}
	
	
	private void requestSign() {
		// The non-cancelable progress dialog is dismissed as the first step of the callback,
		// before the finishing check, so it cannot outlive the activity.
		AppHelper.showDialog(this, R.string.dialog_submiting, false);
		SignApi.submitSign(new ApiCallback() {
			@Override
			public void onResult(boolean success, int errorCode, Object o) {
				AppHelper.dismissDialog();
				if (isFinishing()) {
					return;
				}
				// When success is true, o is a JsonInfo: errorCode 0 with data shows the success
				// dialog and a nonzero code toasts the server message. When success is false, o is
				// the error text.
				if (success) {
					JsonInfo jsonInfo = (JsonInfo) o;
					if (errorCode == 0) {
						SignResult data = (SignResult) jsonInfo.getData();
						if (data != null) {
							showSignSuccessDialog(data);
						}
					} else {
						ToastUtil.showToast(jsonInfo.getMsg());
					}
				} else {
					ToastUtil.showToast((String) o);
				}
			}
		});
	}
	
	private void loadHomeData() {
		SignApi.getSignData(new ApiCallback() {
			@Override
			public void onNetworkError() {
				// A network error stops the refresh spinner and switches the loading view to its
				// error state so the user can retry.
				swipeRefreshLayout.setRefreshing(false);
				stateLayout.showError();
			}
			
			@Override
			public void onResult(boolean success, int errorCode, Object o) {
				AppHelper.dismissDialog();
				if (isFinishing()) {
					return;
				}
				// The spinner is stopped on every path past the finishing check, whether or not
				// data arrived.
				swipeRefreshLayout.setRefreshing(false);
				if (success) {
					JsonInfo jsonInfo = (JsonInfo) o;
					if (errorCode == 0) {
						SignData data = (SignData) jsonInfo.getData();
						if (data != null) {
							// Each section below is rebuilt from this response, so a
							// pull-to-refresh replaces every value shown.
							stateLayout.dismiss();
							//已连续签到天数
							signDateText.setText("已连续签到" + data.signDay + "天");
							//日期列表
							signDates.clear();
							// A null week list leaves the grid empty rather than keeping the old
							// days.
							if (data.weekSignInfos != null) {
								signDates.addAll(data.weekSignInfos);
							}
							dateAdapter.notifyDataSetChanged();
							//乐享值
							signPointText.setText("" + data.useIntegral);
							//签到规则
							signRuleText.setTag(data.ruleExplain);
							//是否签到
							if (data.isSigned == 1) {
								signTodayButton.setEnabled(false);
								signTodayButton.setText("今日已签到");
							} else {
								signTodayButton.setEnabled(true);
								signTodayButton.setText("今日签到");
							}
							//签到活动
							signActives.clear();
							if (data.signActivityListInfos != null) {
								signActives.addAll(data.signActivityListInfos);
							}
							activityAdapter.notifyDataSetChanged();
							//乐享值兑换
							goodItems.clear();
							ArrayList<PointGoodItem> goods = data.integralProductInfos;
							// The exchange section is hidden when the list is null or empty, and
							// shown with its title otherwise.
							if (goods != null && goods.size() > 0) {
								//显示兑换列表
								exchangeLayout.setVisibility(View.VISIBLE);
								//兑换标题
								exchangeTitleText.setText(data.integralName + " " + data.integralSubtitle);
								moreExchangeView.setTag(data.integralName + ";" + data.integralSubtitle);
								goodItems.addAll(data.integralProductInfos);
							} else {
								exchangeLayout.setVisibility(View.GONE);
							}
							exchangeAdapter.notifyDataSetChanged();
							//排行数据
							if (data.isShow == 1) {
								rankingLayout.setVisibility(View.VISIBLE);
								rankUpdateRate = data.updateRate;
								// A rank of 0 means no rank; the tag is cleared so the ranking
								// screen receives an empty entity.
								if (data.rank == 0) {
									//没有排名
									rankingLayout.setTag(null);
									rankingText.setText("您暂无排名");
								} else {
									String phone = TextUtils.isEmpty(data.phoneNum) ? "未知" : data.phoneNum;
									String tag = data.rank + "," + phone + "," + data.cumulativeIntegral;
									rankingLayout.setTag(tag);
									rankingText.setText("您的乐享值排名  No" + data.rank);
								}
							} else {
								// Clearing the tag here keeps a stale rank from an earlier load
								// from reaching the ranking screen.
								rankingLayout.setTag(null);
								rankingLayout.setVisibility(View.GONE);
							}
						} else {
							// A response with no data, a nonzero error code or a failed request
							// all leave the page in the loading view's error state.
							stateLayout.showError();
						}
					} else {
						stateLayout.showError();
						ToastUtil.showToast(jsonInfo.getMsg());
					}
				} else {
					stateLayout.showError();
					ToastUtil.showToast((String) o);
				}
			}
		});
	}
	
	private void showSignSuccessDialog(SignResult ret) {
		DialogUtils.showResTitleStringMessageNegativeDialog(this, R.string.dialog_title_sign_success,
		                                                    "乐享值+" + ret.signIntegralNum + "，您已连续签到" + ret.signDay + "天",
		                                                    R.string.dialog_btn_known, new DialogUtils.NegativeCallback() {
					@Override
					public void onClick() {
						//刷新页面乐享值和日期
						for (int i = 0; i < signDates.size(); i++) {
							// The local state is updated instead of reloading: the first day
							// labelled "今日" is marked signed, and the loop stops there. If no day
							// carries that label, the grid is unchanged.
							SignDate date = signDates.get(i);
							if ("今日".equals(date.date)) {
								date.isSigned = 1;
								break;
							}
						}
						dateAdapter.notifyDataSetChanged();
						signTodayButton.setEnabled(false);
						signTodayButton.setText("今日已签到");
						signDateText.setText("已连续签到" + ret.signDay + "天");
						// Adds the earned points to the total shown, e.g. "120" plus 5 becomes
						// "125". If the text is empty, the total is left as it is.
						String point = signPointText.getText().toString().trim();
						if (!TextUtils.isEmpty(point)) {
							int pointValue = Integer.parseInt(point);
							signPointText.setText((pointValue+ret.signIntegralNum)+"");
						}
					}
				});
	}
	
}
