/*
 * Shows one category of the user's orders as a paged list with pull-to-refresh and load-more, and
 * runs the per-order action buttons. The list type comes from the fragment arguments, and every
 * request is made through loadOrders. That method pages by the creation time of the last loaded
 * order, and a value of 0 means the first page. The orders list is the same instance the adapter
 * renders, so it is mutated in place and then the adapter is notified. Each action button
 * dispatches on its own visible label. Delete, cancel and confirm-receipt each ask for
 * confirmation, call the order API and then reload the first page.
 */
package com.elritix.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.OrderApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.CommonUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.ToastUtil;
import com.elritix.groupbuy.GroupbuyOneActivity;
import com.elritix.jifen.JifenListActivity;
import com.elritix.order.entity.OrderBean;
import com.elritix.shop.ShopHomeActivity;
import com.elritix.shop.ShopPayActivity;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class OrderListFragment extends BaseFragment {
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private LoadMoreAdapter<OrderBean> adapter;
	/**
	 * Read from the "type" argument in onCreateView and sent with every list request; it selects
	 * which order category this fragment shows.
	 */
	private int listType;
	/**
	 * Set once the views exist. onResume and setUserVisibleHint each clear it and load the first
	 * page if they see the fragment visible, and only the first one to do so loads.
	 */
	private boolean loadPending;
	/**
	 * Passed to the adapter's constructor and filled or cleared by loadOrders; the positions
	 * stored in button tags index into this list.
	 */
	private ArrayList<OrderBean> orders = new ArrayList<>();
	
	
	/**
	 * Shared by the three bottom buttons of every row. It dispatches on the button's displayed
	 * text, so the labels set in convert must match the case strings in handleOrderAction exactly.
	 */
	private ViewClickListener actionClickListener = new ViewClickListener() {
		
		@Override
		public void onViewClicked(View v) {
			if(v.getTag() == null) {
				return;
			}
			
			// The tag is the adapter position set in convert, so it indexes the orders list as it
			// stood when the row was bound.
			int index = (int)v.getTag();
			final OrderBean order = orders.get(index);
			if(order==null) {
				return;
			}
			// Trimmed so stray whitespace in a label does not stop it from matching a case below.
			String action = ((TextView)v).getText().toString().trim();
			
			handleOrderAction(action, order);
			
		}
	};
	
	/**
	 * Maps a button label to its action; a label with no matching case does nothing.
	 */
	private void handleOrderAction(String action, OrderBean order) {
		Bundle data;
		
		switch(action) {
			case "查看结果":
			case "查看进度":
				// The group-buy progress and result screens receive the order number under
				// "id_one", while the pay and evaluate screens use "id".
				Bundle data_top = new Bundle();
				data_top.putString("id_one", order.orderNo);
				navigateWithBundle(GroupbuyOneActivity.class, data_top);
				break;
				
			case "删除订单":
				deleteOrder(order.orderNo);
				break;
				
			case "取消订单":
				cancelOrder(order.orderNo);
				break;
			
			case "联系商家":
				CommonUtils.dialPhone(getActivity(), order.merPhone);
				break;
				
			case "立即支付":
				data = new Bundle();
				data.putString("id", order.orderNo);
				// The pay screen receives the order's total fee as a double under "entity".
				data.putDouble("entity", order.totalFee);
				navigateWithBundle(ShopPayActivity.class, data);
				break;
				
			case "立即评价":
				data = new Bundle();
				data.putString("id", order.orderNo);
				// Request code 0; a RESULT_OK reply reaches onActivityResult and reloads the list.
				navigateForResult(OrderToEvaluateActivity.class, data, 0);
				break;
				
			case "再次购买":
				// Orders of type 3 go back to JifenListActivity, and every other type goes to the
				// shop home.
				if(order.orderType == 3) {
					navigateTo(JifenListActivity.class);
				} else {
					navigateTo(ShopHomeActivity.class);
				}
				break;
				
			case "查看物流":
				data = new Bundle();
				// The express screen gets the tracking number and the express type, not the order
				// number.
				data.putString("id_one", order.expressNo);
				data.putInt("id_two", order.expressType);
				navigateWithBundle(OrderExpressActivity.class, data);
				break;
				
			case "确认收货":
				confirmReceipt(order.orderNo);
				break;
				
			
		}
		
	}
	
	/**
	 * 删除订单
	 * @param orderId 订单id
	 */
	private void deleteOrder(final String orderId) {
		// Shows a confirmation dialog; the delete request is only sent from the callback passed as
		// the last argument.
		DialogUtils.showAutoDismissDialog(getActivity(),
				R.string.dialog_hint_wxts, R.string.dialog_msg_order_delete,
				R.string.dialog_cancel, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
					@Override
					public void onClick() {
						AppHelper.showLoadingDialog(getContext(), R.string.dialog_submiting);

						OrderApi.deleteOrder(orderId, new ApiCallback() {
							@Override
							public void onResult(boolean isSuccess, int code, Object obj) {
								AppHelper.dismissDialog();

								// The reply can arrive after the host activity is gone or
								// finishing, so no toast or reload is attempted then.
								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}

								if (isSuccess) {
									JsonInfo info = (JsonInfo) obj;
									// Code 0 means success; any other code shows the server's
									// message. When isSuccess is false, obj carries the error text
									// as a String.
									if (code == 0) {
										ToastUtil.showToast("订单已删除");
										 
										// Reloads from the first page instead of removing the row
										// locally, so the list matches the server.
										loadOrders(0);
									} else {
										ToastUtil.showToast(info.getMsg());
									}

								} else {
									ToastUtil.showToast((String)obj);
								}
							}
						});
					}
				});
	}
	
	/**
	 *  取消订单
	 */
	private void cancelOrder(final String orderId) {
		// Same flow as deleteOrder: confirm, send the cancel request, then reload the first page
		// on code 0.
		DialogUtils.showAutoDismissDialog(getActivity(),
				R.string.dialog_hint_wxts, R.string.dialog_msg_order_cancel,
				R.string.dialog_cancel, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
					@Override
					public void onClick() {
						AppHelper.showDialog(getContext(), R.string.dialog_submiting, false);

						OrderApi.cancelOrder(orderId, new ApiCallback() {
							@Override
							public void onResult(boolean isSuccess, int code, Object obj) {
								AppHelper.dismissDialog();

								if (getActivity() == null || getActivity().isFinishing()) {
									return;
								}

								if (isSuccess) {
									JsonInfo info = (JsonInfo) obj;
									if (code == 0) {
										ToastUtil.showToast("订单已取消");		 
										// A cancelled order changes status, so the list is
										// reloaded to show its new buttons.
										loadOrders(0);
									} else {
										ToastUtil.showToast(info.getMsg());
									}

								} else {
									ToastUtil.showToast((String)obj);
								}
							}
						});
					}
				});
	}
	
	private void initListeners() {
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Ignores a pull while a load is already running and just hides the spinner, so
				// two first-page requests cannot interleave.
				if (adapter.isLoading()) {
					refreshLayout.setRefreshing(false);			
					return;
				}
				
				// Marks the adapter as loading before the request; the loadOrders callback clears
				// it with setLoading(false).
				adapter.setLoadingFlag(true);
				loadOrders(0);
				
			}
		});
		
		adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The cursor for the next page is the createTime of the last loaded order. For
				// example, if that row has createTime 5000, the request asks with 5000. An empty
				// list keeps 0.
				long lastCreateTime = 0;
				
				if (orders.size() > 0) {
					// If the last entry is null, the cursor stays 0, and loadOrders then treats
					// the request as a first-page reload that clears the list.
					OrderBean order = orders.get(orders.size()-1);
					if(order != null) {
						lastCreateTime = order.createTime;
					}
				}
				
				loadOrders(lastCreateTime);

			}
		});
		
		adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
			
			@Override
			public boolean onItemLongClick(View arg0, RecyclerView.ViewHolder arg1, int index) {
				return false;
			}
			
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int index) {
				// The index is the adapter position, used directly against the orders list.
				OrderBean order = orders.get(index);
				if (order == null) {
					return;
				}
				
				// group-buy orders in progress or failed have no detail page
				switch (order.orderConductStatus) {
					case 10 :
					case 11 :
						return;
					default:
						break;
				}
				
				Bundle data = new Bundle();
				data.putString("id", order.orderNo);
				// Request code 0, so a RESULT_OK from the detail screen triggers refreshOrders.
				navigateForResult(OrderDetailActivity.class, data, 0);
			}
		});

		
	}

	private void initViews(View view) {
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		// The spinner stays on until the first loadOrders reply or network error turns it off.
		refreshLayout.setRefreshing(true);
		recyclerView = (RecyclerView) view.findViewById(R.id.list_rv);
		
		// Binds each row from the shared orders list: order number, picture strip, count and
		// total, a status label, and up to three action buttons chosen by status.
		adapter = new LoadMoreAdapter<OrderBean>(getContext(), recyclerView, R.layout.order_item_list, orders) {

			@Override
			protected void convert(ViewHolder holder, final OrderBean order, final int position) {
				if (order == null) {
					return;
				}
				
				holder.setText(R.id.tv_order_id, "订单号：" + order.orderNo);
				
				
				/*** 订单物品图片开始 **/
				RecyclerView rvPics = (RecyclerView) holder.getView(R.id.rv_goods);
				
				ArrayList<ImgBean> pics = new ArrayList<>();
				// productCoverImgs is a comma-separated list of image URLs; null or empty gives no
				// pictures. For example, "a,b,c" yields three ImgBean entries.
				if (!TextUtils.isEmpty(order.productCoverImgs)) {
					String[] arr = order.productCoverImgs.split(",");
					for (int i=0; i<arr.length; i++) {
						ImgBean pic = new ImgBean();
						pic.uploadUrl = arr[i];
						pic.filetype = 1;
						pics.add(pic);
					}
				}
				
				// at most 10 pictures, followed by one "more" item
				RecyclerEvents<ImgBean> picAdapter = new BaseRecyclerAdapter<ImgBean>(context, 0, pics) {
					@Override
					public int getItemCount() {
						// Caps the strip at 10 pictures plus one "more" cell. For example, 12
						// pictures give 11 items and 7 pictures give 7.
						return pics.size() > 10 ? 11 : pics.size();
					}
					
					@Override
					public int getItemViewType(int position) {
						// View type 10 selects the "more" layout in getLayoutId().
						return position < 10 ? 1 : 10;
					}

					@Override
					protected int getLayoutId(int viewType) {
						if (viewType == 10) {
							return R.layout.order_item_pic_more;
						}
						return R.layout.order_item_pic;
					}

					@Override
					protected void convert(ViewHolder h, ImgBean pic, int position) {
						
						// Position 10 is the "more" cell, so no image is loaded for it.
						if(position >= 10) {
							return;
						}
						
						RoundedImageView iv = (RoundedImageView) h.getView(R.id.img_pic);
						if (pic != null) {
							ImageLoader.loadImage(pic.uploadUrl, iv);
						}
					}
					
				};
				rvPics.setAdapter(picAdapter);
				picAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
					
					@Override
					public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
						return false;
					}
					
					@Override
					public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
						
						// Tapping a picture follows the same rule as tapping the row: statuses 10
						// and 11 open nothing.
						switch (order.orderConductStatus) {
							case 10 :
							case 11 :
								return;
							default:
								break;
						}
						
						if(order.orderNo == null) {
							return;
						}
						
						Bundle data = new Bundle();
						data.putString("id", order.orderNo);
						navigateForResult(OrderDetailActivity.class, data, 0);
					}
				});
				
				holder.setText(R.id.tv_goods_num, "共" + order.productCount + "件商品，合计");
				
				holder.setText(R.id.tv_total_price, "￥" + order.totalFee);
				
				/*** 订单物品图片结束 **/
				
				TextView tvStatus = (TextView) holder.getView(R.id.tv_order_status);
				// Rows are recycled, so every status case must set the visibility of all three
				// buttons; otherwise a button left over from another order would show.
				TextView tvBottomRight = (TextView) holder.getView(R.id.tv_bottom_right);
				TextView tvBottomMid = (TextView) holder.getView(R.id.tv_bottom_mid);
				TextView tvBottomLeft = (TextView) holder.getView(R.id.tv_bottom_left);
				
				TextView tvTaskInfo = (TextView) holder.getView(R.id.tv_ziti);
				// The pickup info view is hidden by default and only made visible for status 5.
				tvTaskInfo.setVisibility(View.GONE);
				
				// Only orders of type 5 show the group-buy badge.
				holder.getView(R.id.iv_groupbuy_label).setVisibility(order.orderType == 5 ? View.VISIBLE : View.GONE);
				
				// Maps each status code to a status label and the button labels that
				// handleOrderAction understands.
				switch(order.orderConductStatus) {
					case 6:
						tvStatus.setText("待评价");
						
						// The logistics button only appears when the order has a tracking number.
						if (!TextUtils.isEmpty(order.expressNo)) {
							tvBottomMid.setVisibility(View.VISIBLE);
							tvBottomMid.setText("查看物流");
						} else {
							tvBottomMid.setVisibility(View.GONE);
						}
						
						tvBottomLeft.setVisibility(View.VISIBLE);
						tvBottomRight.setVisibility(View.VISIBLE);
						
						tvBottomLeft.setText("再次购买");
						tvBottomRight.setText("立即评价");
						break;
						
					case 7:
						tvStatus.setText("已完成");
						
						if (!TextUtils.isEmpty(order.expressNo)) {
							tvBottomMid.setVisibility(View.VISIBLE);
							tvBottomMid.setText("查看物流");
						} else {
							tvBottomMid.setVisibility(View.GONE);
						}
						
						tvBottomLeft.setVisibility(View.GONE);
						tvBottomRight.setVisibility(View.VISIBLE);
						
						tvBottomRight.setText("再次购买");
						
						break;
						
					case 3:
						tvStatus.setText("待确认");
						tvBottomLeft.setVisibility(View.GONE);
						tvBottomMid.setVisibility(View.GONE);
						tvBottomRight.setVisibility(View.VISIBLE);
						tvBottomRight.setText("联系商家");
						break;
					case 2:
						tvStatus.setText("待发货");
						tvBottomLeft.setVisibility(View.GONE);
						tvBottomMid.setVisibility(View.GONE);
						tvBottomRight.setVisibility(View.VISIBLE);
						tvBottomRight.setText("联系商家");
						break;
					
					case 1:
						tvStatus.setText("待付款");
						
						tvBottomLeft.setVisibility(View.VISIBLE);
						tvBottomMid.setVisibility(View.VISIBLE);
						tvBottomRight.setVisibility(View.VISIBLE);
						tvBottomLeft.setText("联系商家");
						tvBottomMid.setText("取消订单");
						tvBottomRight.setText("立即支付");
						break;
						
					case 4:
						tvStatus.setText("待收货");
						// Awaiting-receipt orders move the logistics button to the left slot,
						// leaving the middle and right slots for contact and confirm.
						if (!TextUtils.isEmpty(order.expressNo)) {
							tvBottomLeft.setVisibility(View.VISIBLE);
							tvBottomLeft.setText("查看物流");
						} else {
							tvBottomLeft.setVisibility(View.GONE);
						}
						
						
						tvBottomMid.setVisibility(View.VISIBLE);
						tvBottomRight.setVisibility(View.VISIBLE);
						
						tvBottomMid.setText("联系商家");
						tvBottomRight.setText("确认收货");

						break;
					case 5:
						tvStatus.setText("待自提");
						
						tvBottomLeft.setVisibility(View.GONE);
						tvBottomMid.setVisibility(View.GONE);
						tvBottomRight.setVisibility(View.VISIBLE);
						tvBottomRight.setText("联系商家");
						
						tvTaskInfo.setVisibility(View.VISIBLE);
						
						break;
					case 8:
					// Status 8 is shown as closed and 9 as refunded; both offer only delete.
					case 9:
						tvStatus.setText(order.orderConductStatus == 8 ? "已关闭" : "已退款");
						
						tvBottomLeft.setVisibility(View.GONE);
						tvBottomMid.setVisibility(View.VISIBLE);
						tvBottomRight.setVisibility(View.GONE);
						
						tvBottomMid.setText("删除订单");
						
						break;
						
					case 10:
						
						tvStatus.setText("组团中");
						tvBottomLeft.setVisibility(View.GONE);
						tvBottomRight.setVisibility(View.VISIBLE);
						tvBottomMid.setVisibility(View.VISIBLE);
						
						tvBottomRight.setText("查看进度");
						tvBottomMid.setText("联系商家");
						
						break;
						
					case 11:
						
						tvStatus.setText("组团失败");
						tvBottomLeft.setVisibility(View.GONE);
						tvBottomRight.setVisibility(View.VISIBLE);
						tvBottomMid.setVisibility(View.VISIBLE);
						
						tvBottomRight.setText("查看结果");
						tvBottomMid.setText("联系商家");
						
						break;
						
					// An unrecognised status shows an "unknown" label and hides all buttons.
					default:
						tvStatus.setText("未知");
						
						tvBottomLeft.setVisibility(View.GONE);
						tvBottomMid.setVisibility(View.GONE);
						tvBottomRight.setVisibility(View.GONE);
						break;
				}
				
				// Each button gets its tag and listener even when hidden, so the tag always holds
				// the current position after rebinding.
				tvBottomLeft.setTag(position);
				tvBottomLeft.setOnClickListener(actionClickListener);
				
				tvBottomMid.setTag(position);
				tvBottomMid.setOnClickListener(actionClickListener);
				
				tvBottomRight.setTag(position);
				tvBottomRight.setOnClickListener(actionClickListener);
				
			}
			
		};
		// The adapter shows this message and image when the orders list is empty.
		adapter.setEmptyView("暂无订单记录", R.drawable.empty_order);
		
		recyclerView.setAdapter(adapter);
	}
	
	 /**
	  * Same flow as deleteOrder, but sends the confirm-receipt request and reloads the first page
	  * once it succeeds.
	  */
	 private void confirmReceipt(final String orderId) {
			DialogUtils.showAutoDismissDialog(getActivity(),
					R.string.dialog_hint_wxts, R.string.dialog_msg_shouhou_confirm,
					R.string.dialog_cancel, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
						@Override
						public void onClick() {
							AppHelper.showLoadingDialog(getContext(), R.string.dialog_submiting);
							
							OrderApi.confirmReceipt(orderId, new ApiCallback() {
								@Override
								public void onResult(boolean isSuccess, int code, Object obj) {
									AppHelper.dismissDialog();

									if(getActivity() == null || getActivity().isFinishing()){
										return;
									}
									
									if (isSuccess) {
										JsonInfo info = (JsonInfo) obj;
										if (code == 0) {
											ToastUtil.showToast("确认收货成功");	
											 
											loadOrders(0); // 重新加载订单									
										} else {
											ToastUtil.showToast(info.getMsg());
										}
										
									} else {
										ToastUtil.showToast((String)obj);
									}
								}
							});
						}
					});
			
			
		 }
	
	
	/**
	 * A createTime of 0 loads the first page: it clears the list and re-enables load-more. Any
	 * other value appends the next page after that cursor.
	 */
	public void loadOrders(long createTime) {
		OrderApi.listOrders(listType, createTime, new ApiCallback() {
			
			@Override
			public void onResult(boolean isSuccess, int code, Object obj) {
				// Closes any dialog opened by refreshOrders or by an order action before the reply
				// is handled.
				AppHelper.dismissDialog();

				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				refreshLayout.setRefreshing(false);
				
				if (isSuccess) {
					JsonInfo info = (JsonInfo) obj;
					
					if (code == 0) {
						// The response data is cast to a list of OrderBean without a check.
						ArrayList<OrderBean> datas = (ArrayList<OrderBean>) info.getData();
						if (createTime == 0) {
							orders.clear();
							adapter.setLoadMoreEnabled(true);
						}
						
						if (datas != null) {
							 orders.addAll(datas);
						}
						
						adapter.notifyDataSetChanged();
						
						// A page shorter than 10 ends paging. For example, 7 rows disable
						// load-more, while exactly 10 keep it on and the next call decides.
						if ((datas == null) || (datas.size() < 10)) {
							adapter.setLoadMoreEnabled(false);
						}
								
					} else {
						ToastUtil.showToast(info.getMsg());
					}
					
				} else {
					ToastUtil.showToast((String)obj);
				}
				
				// Clears the loading flag set by the refresh listener, on both success and
				// failure.
				adapter.setLoading(false);
			}
			
			@Override
			public void onNetworkError() {
				refreshLayout.setRefreshing(false);
				adapter.setLoading(false);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (getActivity() == null) {
			return;
		}
		
		// Only RESULT_OK reloads; the detail and evaluate screens are both started with request
		// code 0.
		if (resultCode == Activity.RESULT_OK) {
			refreshOrders();
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_fragment_list, null);
		
		// The "type" argument selects the list category; Bundle.getInt returns 0 when the key is
		// absent.
		listType = getArguments().getInt("type");
		
		initViews(view);
		initListeners();
		// Defers the first load to onResume or setUserVisibleHint, so a fragment that is not
		// visible does not fetch yet.
		loadPending = true;
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the fragment is visible and has not loaded yet.
		if (getUserVisibleHint() && loadPending) {
			loadPending = false;
			loadOrders(0);
		}
	}
	
	public void refreshOrders() {
		// Shows a blocking dialog that the loadOrders callback later dismisses.
		AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
		loadOrders(0);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getView() being non-null ensures initViews has run, so the adapter and refresh layout
		// exist before loading.
		if (isVisibleToUser && (getView() != null) && loadPending) {
			loadPending = false;
			loadOrders(0);
		}
	}

}
