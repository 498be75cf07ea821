/*
 * Shows the user's saved items and lets them open or remove each one. Pages come from
 * MineApi.selectCollectedList keyed by a cursor: 0 loads from the start and replaces the list,
 * while load-more passes the createTime of the last row held and appends. Tapping an active item
 * opens the detail screen chosen by its productType. The cancel button asks for confirmation
 * before calling ShopApi.isCollected and dropping the row locally. collectItems is the list the
 * adapter draws, so each change to it is followed by notifyDataSetChanged.
 */
package com.elritix.mine;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DialogUtils;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.MineApi;
import com.elritix.api.ShopApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.daoliu.DaoliuDetailActivity;
import com.elritix.mine.entity.CollectItem;
import com.elritix.share.ShareDetailActivity;
import com.elritix.shop.ShopGoodsDetailActivity;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class MyCollectActivity extends BaseActivity {

    private View backView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter<CollectItem> collectAdapter;

    /**
     * Rows in the order the server returns them; the last row's createTime is the cursor for the
     * next page.
     */
    private ArrayList<CollectItem> collectItems = new ArrayList<>();
    /**
     * Set in onCreate and cleared on the first onResume, so the first page loads once instead of
     * on every resume.
     */
    private boolean pendingLoad;

    private ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_cancel:
                    // The tag holds the adapter position set in convert.
                    final int position = (Integer) view.getTag();
                    // The item is captured now, before the dialog, so the confirmed request acts
                    // on the row that was tapped even if the list changes meanwhile.
                    final CollectItem tappedItem = collectItems.get(position);
                    // Only the callback given as the NegativeCallback argument runs cancelCollect;
                    // the other callback slot is null.
                    DialogUtils.showAutoDismissDialog(MyCollectActivity.this, R.string.dialog_hint_wxts,
                            R.string.dialog_msg_cancel_collect, R.string.dialog_cancel, R.string.dialog_ok,
                            null, new DialogUtils.NegativeCallback() {
                                @Override
                                public void onClick() {
                                    cancelCollect(tappedItem);
                                }
                            });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * collectItem is the item whose cancel button was tapped.
     */
    private void cancelCollect(final CollectItem collectItem) {
        AppHelper.showDialog(MyCollectActivity.this, R.string.dialog_submiting, false);
        if (collectItem != null) {
            // A status of 0 is taken as success. The same item is then dropped locally without
            // reloading the list.
            ShopApi.isCollected(collectItem.productId, 0, collectItem.productType, new ApiCallback() {
                @Override
                public void onResult(boolean isOk, int status, Object result) {
                    AppHelper.dismissDialog();
                    if (isFinishing()) {
                        return;
                    }
                    if (isOk) {
                        JsonInfo resultInfo = (JsonInfo) result;
                        // After a removal, the next load-more cursor comes from whichever row is
                        // now last.
                        if (status == 0) {
                            collectItems.remove(collectItem);
                            collectAdapter.notifyDataSetChanged();
                            collectAdapter.setLoading(false);
                        } else {
                            ToastUtil.showToast(resultInfo.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) result);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingLoad = true;
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            // A cursor of 0 asks for the first page.
            loadCollects(0);
        }
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                   // A pull while a load is running is dropped and its
                                                   // spinner stopped, so two loads never fill
                                                   // collectItems at once.
                                                   if (collectAdapter.isLoading()) { // 防止重复刷新
                                                       refreshLayout.setRefreshing(false);
                                                       return;
                                                   }
                                                   collectAdapter.setLoadingFlag(true);
                                                   loadCollects(0);
                                               }
                                           }
        );
        collectAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With an empty list or a null last row the cursor stays 0, so the load behaves
                // like a refresh and replaces the list.
                long lastIndex = 0;
                if (collectItems.size() > 0) {
                    CollectItem collectItem = collectItems.get(collectItems.size() - 1);
                    if (collectItem != null) {
                        // The last row's createTime is sent as the cursor for the following page.
                        lastIndex = collectItem.createTime;
                    }
                }
                loadCollects(lastIndex);
            }
        });

        collectAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                CollectItem collectItem = collectItems.get(position);
                if (collectItem != null) {
                    // invitationStatus 1 marks an item that can still be opened; any other value
                    // only shows a toast.
                    if (collectItem.invitationStatus == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", collectItem.productId);
                        // productType 2 opens DaoliuDetailActivity and 3 opens
                        // ShareDetailActivity; every other value falls through to
                        // ShopGoodsDetailActivity. All three receive the productId under "id".
                        if (collectItem.productType == 2) {
                            navigateWithBundle(DaoliuDetailActivity.class, bundle);
                        } else if (collectItem.productType == 3) {
                            navigateWithBundle(ShareDetailActivity.class, bundle);
                        } else {
                            navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
                        }
                    } else {
                        ToastUtil.showToast("该商品已失效");
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.common_activity_list);
        backView = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("我的收藏");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        collectAdapter = new LoadMoreAdapter<CollectItem>(this, recyclerView, R.layout.mine_item_my_collect, collectItems) {
            @Override
            protected void convert(ViewHolder holder, CollectItem collectItem, final int position) {
                if (collectItem != null) {
                    RoundedImageView goodImage = (RoundedImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(collectItem.productCoverImg, goodImage);
                    TextView nameText = (TextView) holder.getView(R.id.tv_good_name);
                    nameText.setText(collectItem.productName);
                    TextView collectPeopleText = (TextView) holder.getView(R.id.tv_collect_people);
                    TextView priceText = (TextView) holder.getView(R.id.tv_price);
                    TextView originPriceText = (TextView) holder.getView(R.id.tv_origin_price);
                    TextView invalidText = (TextView) holder.getView(R.id.tv_invalid);
                    View viewInvalid = holder.getView(R.id.view_invalid);

                    // Both branches set every view's visibility because holders are recycled and
                    // would otherwise keep the previous row's state.
                    if (collectItem.invitationStatus == 1) {
                        nameText.setEnabled(true);
                        collectPeopleText.setVisibility(View.VISIBLE);
                        collectPeopleText.setText("已有" + collectItem.totalNum + "人收藏");
                        priceText.setVisibility(View.VISIBLE);
                        priceText.setText("￥" + NumberFormatUtils.formatPrice(collectItem.productSystemPrice));
                        // The struck-through original price shows only when the two prices differ.
                        // With productSystemPrice 89 and productPrice 99 the row shows 89 as the
                        // price and 99 crossed out; with both at 99, only 99 shows.
                        if (collectItem.productSystemPrice != collectItem.productPrice) {
                            originPriceText.setVisibility(View.VISIBLE);
                            originPriceText.setText("￥" + NumberFormatUtils.formatPrice(collectItem.productPrice));
                            originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        } else {
                            originPriceText.setVisibility(View.GONE);
                        }
                        invalidText.setVisibility(View.GONE);
                        viewInvalid.setVisibility(View.GONE);
                    } else {
                        // Inactive items disable the name, hide the prices and the saved count,
                        // and show the invalid label and overlay instead.
                        nameText.setEnabled(false);
                        collectPeopleText.setVisibility(View.GONE);
                        priceText.setVisibility(View.GONE);
                        originPriceText.setVisibility(View.GONE);
                        invalidText.setVisibility(View.VISIBLE);
                        viewInvalid.setVisibility(View.VISIBLE);
                    }

                    // The cancel button is set up for active and inactive items alike, tagged with
                    // its position for clickListener.
                    TextView tvCancel = (TextView) holder.getView(R.id.tv_cancel);
                    tvCancel.setTag(position);
                    tvCancel.setOnClickListener(clickListener);
                }
            }
        };
        collectAdapter.setEmptyText("暂无收藏的商品");
        recyclerView.setAdapter(collectAdapter);
    }

    public void loadCollects(final long lastIndex) {
        // lastIndex is the cursor: 0 for a fresh load, otherwise the createTime of the last row
        // held.
        MineApi.selectCollectedList(lastIndex, new ApiCallback() {

            @Override
            public void onNetworkError() {
                refreshLayout.setRefreshing(false);
                collectAdapter.setLoading(false);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(boolean isOk, int status, Object result) {
                // The dialog is dismissed before the isFinishing check so it closes even when the
                // result is ignored.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (isOk) {
                    JsonInfo resultInfo = (JsonInfo) result;
                    if (status == 0) {
                        ArrayList<CollectItem> itemList = (ArrayList<CollectItem>) resultInfo.getData();
                        // A cursor of 0 means a fresh load: old rows are dropped and load-more is
                        // switched back on before the new rows are added.
                        if (lastIndex == 0) {
                            collectItems.clear();
                            collectAdapter.setLoadMoreEnabled(true);
                        }
                        if (itemList != null) {
                            collectItems.addAll(itemList);
                        }
                        collectAdapter.notifyDataSetChanged();
                        // A page of fewer than 20 rows is treated as the last one; a full page of
                        // 20 keeps load-more on.
                        if (itemList == null || itemList.size() < 20) {
                            collectAdapter.setLoadMoreEnabled(false);
                        }
                    } else {
                        ToastUtil.showToast(resultInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
                // The loading state is cleared on every result path, so later pulls and load-more
                // calls are accepted again.
                collectAdapter.setLoading(false);
            }
        });
    }
}
