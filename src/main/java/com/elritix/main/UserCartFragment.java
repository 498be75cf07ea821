/*
 * Shows the shopping cart fetched through ShopCartApi: a store header, a list of valid items with
 * quantity steppers and check marks, and a list of invalid items that can be cleared in one go.
 * Each change to quantity, check state or membership is sent to the server first, and the local
 * list is changed or reloaded only after a success reply. After each such change, refreshSummary
 * recomputes the total price, item count, select-all mark and pay button, then posts the count as
 * an EventCart. Cart events posted elsewhere only set pendingReload, and the reload runs when the
 * fragment is next resumed or shown.
 */
package com.elritix.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.DialogUtils;
import app.dialog2.LoadingOverlay;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseFragment;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.api.ShopCartApi;
import com.elritix.base.AppHelper;
import com.elritix.cart.CartActivity;
import com.elritix.cart.entity.CartIData;
import com.elritix.cart.entity.CartItem;
import com.elritix.cart.entity.EventCart;
import com.elritix.common.entity.JsonInfo;
import com.elritix.shop.ShopGoodsDetailActivity;
import com.elritix.shop.ShopSubmitOrderActivity;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCartFragment extends BaseFragment {


    /**
     * Host activity captured in onAttach; it chooses whether the back arrow is visible and is
     * finished by the back click.
     */
    private Activity activity;
    private SwipeRefreshLayout swipeRefresh;
    private View backView;
    private TextView titleView;
    private TextView rightView;

    private ImageView storeImage;
    private TextView storeNameView;

    private RecyclerView cartList;
    private BaseRecyclerAdapter<CartItem> cartAdapter;
    /**
     * Backing list shared with cartAdapter and refilled in place by loadCart; the row click
     * handlers index into it with the position stored in each view's tag.
     */
    private ArrayList<CartItem> validItems = new ArrayList<>();
    private Group invalidGroup;
    private TextView clearView;
    private RecyclerView invalidList;
    private BaseRecyclerAdapter<CartItem> invalidAdapter;
    /**
     * Backing list of invalidAdapter; the clear action also reads the ids it sends from here.
     */
    private ArrayList<CartItem> invalidItems = new ArrayList<>();

    private View bottomLayout;
    private TextViewPlus selectAllView;
    private TextView totalLabel;
    private TextView totalPriceView;
    private Button payButton;

    /**
     * Single event object created on first use in postCartCount and reused for every later post.
     */
    private EventCart eventCart;
    /**
     * Set just before this fragment posts its own EventCart, so that notice can skip that one
     * delivery.
     */
    private boolean selfPosted;

    private LoadingOverlay statusLayout;

    /**
     * Set when the view is created and cleared by the first onResume, which does the first load.
     */
    private boolean needsInitialLoad;
    /**
     * Set by notice when another component posts a cart change; consumed by onResume or
     * onHiddenChanged.
     */
    private boolean pendingReload;
    /**
     * Last value passed to onHiddenChanged; onResume skips a pending reload while this is true.
     */
    private boolean hidden;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is always attached to an Activity context.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is wrapped by LoadingOverlay, and its container is what this method
        // returns; the overlay's retry callback runs loadCart again.
        View view = inflater.inflate(R.layout.cart_fragment_layout, null);
        statusLayout = new LoadingOverlay(getContext(), view, new LoadingOverlay.RetryCallback() {
            @Override
            public void onRetry() {
                loadCart();
            }
        });
        // The first load is deferred to onResume instead of starting here.
        needsInitialLoad = true;
        initViews(view);
        bindListeners();
        // Registration lets notice receive EventCart posts from anywhere in the app.
        EventBus.getDefault().register(this);
        return statusLayout.getContainer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the subscription made in onCreateView, so cart events stop reaching a fragment
        // whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // A reload that was requested while the fragment was hidden runs once it is shown again,
        // with a blocking loading dialog.
        if (!hidden && pendingReload) {
            pendingReload = false;
            AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
            loadCart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume loads the cart and drops any pending reload, because this load already
        // brings fresh data.
        if (needsInitialLoad) {
            needsInitialLoad = false;
            pendingReload = false;
            loadCart();
        }

        // Later resumes reload only if another component changed the cart and the fragment is not
        // hidden.
        if (pendingReload && !hidden) {
            pendingReload = false;
            AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
            loadCart();
        }
    }

    private void initViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_layout);
        backView = view.findViewById(R.id.iv_back);
        // The back arrow is hidden when hosted by UserMainActivity and shown in CartActivity; any
        // other host keeps the layout's default.
        if (activity instanceof UserMainActivity) {
            backView.setVisibility(View.GONE);
        } else if (activity instanceof CartActivity) {
            backView.setVisibility(View.VISIBLE);
        }
        titleView = view.findViewById(R.id.tv_title);
        // The title shows a count of 0 until refreshSummary writes the real total.
        titleView.setText("购物车" + "(" + 0 + ")");
        rightView = view.findViewById(R.id.tv_right);
        rightView.setText("管理");
        rightView.setVisibility(View.VISIBLE);

        storeImage = view.findViewById(R.id.iv_store_img);
        storeNameView = view.findViewById(R.id.tv_store_name);

        cartList = view.findViewById(R.id.rv_cart_list);
        SimpleItemAnimator itemAnimator =
                (SimpleItemAnimator) cartList.getItemAnimator();
        // Change animations are turned off so rows redrawn by notifyItemChanged after a quantity
        // or check update do not cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        cartAdapter = new BaseRecyclerAdapter<CartItem>(getActivity(), R.layout.cart_item_list_layout, validItems) {
            @Override
            protected void convert(ViewHolder holder, CartItem itemData, final int position) {
                if (itemData == null) {
                    return;
                }
                ImageView img = (ImageView) holder.getView(R.id.iv_cart_img);
                ImageLoader.loadImage(itemData.productCoverImg, img);
                holder.setText(R.id.tv_cart_name, itemData.productName);
                holder.setText(R.id.tv_guige, itemData.productPackage);
                holder.setText(R.id.tv_cart_price, "¥" + NumberFormatUtils.formatPrice(itemData.productSystemPrice));
                TextView originPriceView = (TextView) holder.getView(R.id.tv_origin_price);
                // The charged price is productSystemPrice; the other price is shown struck through
                // only when the two differ. For example, a system price of 8 and a price of 10
                // shows ¥8 with ¥10 crossed out.
                if (itemData.productSystemPrice != itemData.productPrice) {
                    originPriceView.setVisibility(View.VISIBLE);
                    // setFlags replaces every paint flag with just strike-through and anti-alias.
                    originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    originPriceView.setText("¥" + NumberFormatUtils.formatPrice(itemData.productPrice));
                } else {
                    originPriceView.setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_modify, itemData.productNumber + "");
                TextView plusView = (TextView) holder.getView(R.id.tv_plus);
                // The row position is stored in the tag so the click handler can read back which
                // item was tapped.
                plusView.setTag(position);
                plusView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClicked(View v) {
                        int position = (Integer) v.getTag();
                        CartItem itemData = validItems.get(position);
                        if (itemData == null) {
                            return;
                        }
                        int limit = itemData.productLimitNumber;
                        // A limit of 0 means no limit. With a limit of 3, a quantity of 3 ignores
                        // the click, while a quantity of 2 sends an increase.
                        if (limit != 0 && itemData.productNumber >= limit) {
                            return;
                        }
                        // Type 1 asks the server for an increase; the minus handler sends type 0.
                        changeItemNumber(1, itemData, position);
                    }
                });
                TextView minusView = (TextView) holder.getView(R.id.tv_minus);
                minusView.setTag(position);
                minusView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClicked(View v) {
                        int position = (Integer) v.getTag();
                        CartItem itemData = validItems.get(position);
                        if (itemData == null) {
                            return;
                        }
                        // A quantity of 1 is the floor; the minus click is ignored and the item is
                        // never removed this way.
                        if (itemData.productNumber == 1) {
                            return;
                        }
                        changeItemNumber(0, itemData, position);
                    }
                });
                ImageView statusView = (ImageView) holder.getView(R.id.iv_status);
                statusView.setTag(position);
                // The check mark's selected state mirrors isCheck == 1.
                statusView.setSelected(itemData.isCheck == 1);
                statusView.setOnClickListener(new ViewClickListener() {
                    @Override
                    public void onViewClicked(View v) {
                        int position = (Integer) v.getTag();
                        CartItem itemData = validItems.get(position);
                        if (itemData == null) {
                            return;
                        }
                        toggleItemCheck(itemData, position);
                    }
                });
                TextView xiangouView = (TextView) holder.getView(R.id.tv_xiangou);
                // The purchase-limit badge appears only when a nonzero limit is set.
                if (itemData.productLimitNumber != 0) {
                    xiangouView.setVisibility(View.VISIBLE);
                    xiangouView.setText("限购" + itemData.productLimitNumber + "件");
                } else {
                    xiangouView.setVisibility(View.GONE);
                }
            }


        };
        cartList.setAdapter(cartAdapter);

        invalidGroup = view.findViewById(R.id.group);
        clearView = view.findViewById(R.id.tv_cart_clear);
        invalidList = view.findViewById(R.id.rv_invalid);
        // Invalid rows only show an image, name and package, with no steppers or check marks.
        invalidAdapter = new BaseRecyclerAdapter<CartItem>(getActivity(), R.layout.cart_item_list_invalid_layout, invalidItems) {
            @Override
            protected void convert(ViewHolder holder, CartItem itemData, int position) {
                if (itemData == null) {
                    return;
                }
                ImageView img = (ImageView) holder.getView(R.id.iv_invalid_img);
                ImageLoader.loadImage(itemData.productCoverImg, img);
                holder.setText(R.id.tv_invalid_name, itemData.productName);
                holder.setText(R.id.tv_guige, itemData.productPackage);
            }
        };
        invalidList.setAdapter(invalidAdapter);

        bottomLayout = view.findViewById(R.id.layout_bottom);
        selectAllView = view.findViewById(R.id.tv_all);
        totalLabel = view.findViewById(R.id.tv_total_label);
        totalPriceView = view.findViewById(R.id.tv_total_price);
        payButton = view.findViewById(R.id.btn_go_pay);


    }

    /**
     * Fetches the cart. On success it refills both lists, updates the store header and calls
     * refreshSummary; any failure switches the overlay to its error view.
     */
    private void loadCart() {
        ShopCartApi.getShopCartList(new ApiCallback() {
            @Override
            public void onResult(boolean success, int state, Object data) {
                // The dialog is dismissed before the activity check, so it closes even when the
                // screen is going away.
                AppHelper.dismissDialog();
                // If the activity is gone or finishing, the reply is dropped before any view is
                // touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    // State 0 is the only success state here; any other state shows the error view
                    // together with the server message.
                    if (state == 0) {
                        CartIData iData = (CartIData) info.getData();
                        if (iData != null) {
                            statusLayout.showContent();
                            ImageLoader.loadImage(iData.storeImg, storeImage);
                            storeNameView.setText(iData.storeName);

                            // The list is cleared and refilled instead of being replaced, because
                            // the adapter holds this same list object.
                            validItems.clear();
                            if (iData.validProductList != null) {
                                validItems.addAll(iData.validProductList);
                            }
                            cartAdapter.notifyDataSetChanged();

                            ArrayList<CartItem> invalidProductList = iData.invalidProductList;
                            // The invalid section is refilled only when the server sends at least
                            // one invalid item; otherwise the whole group is hidden.
                            if (invalidProductList != null && invalidProductList.size() > 0) {
                                invalidGroup.setVisibility(View.VISIBLE);
                                invalidItems.clear();
                                invalidItems.addAll(iData.invalidProductList);
                                invalidAdapter.notifyDataSetChanged();
                            } else {
                                invalidGroup.setVisibility(View.GONE);
                            }
                            refreshSummary();
                        } else {
                            statusLayout.showError();
                        }
                    } else {
                        statusLayout.showError();
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    statusLayout.showError();
                    ToastUtil.showToast((String) data);
                }
            }

            @Override
            public void onNetworkError() {
                swipeRefresh.setRefreshing(false);
                statusLayout.showError();
            }
        });
    }

    /**
     * Deletes the given comma-separated cart ids. On success it reloads the whole cart instead of
     * editing the lists locally.
     */
    private void removeCart(String cartIds) {
        AppHelper.showDialog(getActivity(), R.string.dialog_submiting, false);
        ShopCartApi.deleteShopCart(cartIds, new ApiCallback() {
            @Override
            public void onResult(boolean success, int state, Object data) {
                AppHelper.dismissDialog();
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (state == 0) {
                        loadCart();
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }

        });
    }

    private void bindListeners() {
        backView.setOnClickListener(toolbarClickListener);
        // Pull-to-refresh runs a full reload; loadCart stops the spinner when the reply arrives.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCart();
            }
        });
        rightView.setOnClickListener(toolbarClickListener);
        clearView.setOnClickListener(toolbarClickListener);
        selectAllView.setOnClickListener(toolbarClickListener);
        payButton.setOnClickListener(toolbarClickListener);
        cartAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View itemview, RecyclerView.ViewHolder viewHolder, int position) {
                // Tapping a valid row opens the product detail, passing the product id under the
                // key "id".
                CartItem itemData = validItems.get(position);
                if (itemData == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", itemData.productId);
                navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View itemview, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    /**
     * One listener handles back, the manage toggle, clear invalid, select all and the pay button,
     * dispatching on the view id.
     */
    private ViewClickListener toolbarClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                case R.id.tv_right:
                    // The label text is the mode flag. Entering manage mode hides the total and
                    // relabels the pay button as delete, and the second label switches back.
                    if ("管理".equals(rightView.getText().toString().trim())) {
                        rightView.setText("完成");
                        totalLabel.setVisibility(View.GONE);
                        totalPriceView.setVisibility(View.GONE);
                        payButton.setText("删除");
                    } else {
                        rightView.setText("管理");
                        totalLabel.setVisibility(View.VISIBLE);
                        totalPriceView.setVisibility(View.VISIBLE);
                        payButton.setText("去结算");
                    }
                    break;
                case R.id.tv_cart_clear:
                    // Ids are joined by prefixing each with a comma and then dropping the first
                    // character. For example, ids 5 and 9 give ",5,9" and then "5,9"; an empty
                    // list leaves an empty string, so no request is sent.
                    String cartIds = "";
                    for (CartItem item : invalidItems) {
                        cartIds += "," + item.shopCartId;
                    }
                    if (!TextUtils.isEmpty(cartIds)) {
                        cartIds = cartIds.substring(1);
                        removeCart(cartIds);
                    }
                    break;
                case R.id.tv_all:
                    // Sends every valid cart id; toggleSelectAll decides whether they become
                    // checked or unchecked.
                    String questId = "";
                    for (CartItem item : validItems) {
                        questId += "," + item.shopCartId;
                    }
                    if (!TextUtils.isEmpty(questId)) {
                        questId = questId.substring(1);
                        toggleSelectAll(questId);
                    }
                    break;
                case R.id.btn_go_pay:
                    // The action is chosen by the button's current label, so these cases must
                    // match the texts set by the manage toggle.
                    String text = payButton.getText().toString().trim();
                    switch (text) {
                        case "删除":
                            confirmRemoveSelected();
                            break;
                        case "去结算":
                            checkout();
                            break;
                        default:
                    }
                    break;
                default:
            }
        }
    };

    /**
     * Asks for confirmation; the callback collects the ids of the checked valid items and deletes
     * them, and sends nothing when none are checked.
     */
    private void confirmRemoveSelected() {
        DialogUtils.showAutoDismissDialog(getActivity(), R.string.dialog_hint_wxts, R.string.dialog_msg_remove_cart, R.string.dialog_cancel, R.string.dialog_ok, null, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                String cartIds = "";
                for (CartItem item : validItems) {
                    if (item.isCheck == 1) {
                        cartIds += "," + item.shopCartId;
                    }
                }
                if (!TextUtils.isEmpty(cartIds)) {
                    cartIds = cartIds.substring(1);
                    removeCart(cartIds);
                }
            }
        });
    }

    /**
     * Totals the price of checked items only, but counts the quantity of every item. For example,
     * a checked 2 × 5.0 and an unchecked 1 × 3.0 give ¥10.0, a count of 3, select-all off and pay
     * enabled.
     */
    private void refreshSummary() {
        int total = 0;
        // An empty cart hides the bottom bar, but the title and the posted count are still updated
        // to 0.
        if (validItems.size() == 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            double totalPrice = 0;
            // Select-all starts true and is cleared by any unchecked item; null entries are
            // skipped and so do not clear it.
            boolean isAllCheck = true;
            boolean isCheckOne = false;
            for (int i = 0; i < validItems.size(); i++) {
                CartItem itemData = validItems.get(i);
                if (itemData == null) {
                    continue;
                }
                if (itemData.isCheck == 1) {
                    isCheckOne = true;
                    totalPrice += (itemData.productSystemPrice * itemData.productNumber);
                } else {
                    isAllCheck = false;
                }
                total += itemData.productNumber;
            }
            selectAllView.setSelected(isAllCheck);
            totalPriceView.setText("¥" + NumberFormatUtils.formatPrice(totalPrice));
            // The button is disabled when nothing is checked, which blocks both checkout and
            // delete mode.
            payButton.setEnabled(isCheckOne);
        }
        titleView.setText("购物车" + "(" + total + ")");
        postCartCount(total);
    }

    private void postCartCount(int num) {
        if (eventCart == null) {
            eventCart = new EventCart(0);
        }
        eventCart.cartNum = num;
        // The flag is raised before posting because this fragment's own notice subscriber also
        // receives this event.
        selfPosted = true;
        EventBus.getDefault().post(eventCart);
    }

    /**
     * Handles cart events from other components by marking a reload; the reload itself waits for
     * onResume or onHiddenChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notice(EventCart cart) {
        // Ignore the event this fragment has just posted itself
        if (selfPosted) {
            // Consumes the flag so that the next event from elsewhere is handled normally.
            selfPosted = false;
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (cart == null) {
            return;
        }
        // Only a flag is set, so the visible list stays as it is until the fragment is next
        // resumed or shown.
        pendingReload = true;
    }

    /**
     * Tells the user the cart data changed, using a default text when the server sends no message;
     * the dialog's callback reloads the cart behind a loading dialog.
     */
    private void showDataChangedDialog(String msg) {
        if (msg == null) {
            msg = "数据有变动，请重新刷新";
        }
        DialogUtils.showResTitleStringMessageNegativeDialog(getActivity(), R.string.dialog_hint_wxts, msg, R.string.dialog_btn_refresh, new DialogUtils.NegativeCallback() {
            @Override
            public void onClick() {
                //刷新购物车
                AppHelper.showDialog(getActivity(), R.string.dialog_loading, false);
                loadCart();
            }
        });
    }

    private void toggleSelectAll(final String cartIds) {
        // The target state is the inverse of the select-all mark: all checked gives 0 (uncheck
        // all), otherwise 1.
        final int check = !selectAllView.isSelected() ? 1 : 0;
        ShopCartApi.updateIsCheck(cartIds, check, new ApiCallback() {
            @Override
            public void onResult(boolean success, int state, Object data) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (state == 0) {
                        // Local flags change only after the server accepts, and then every valid
                        // item takes the same value.
                        for (CartItem itemData : validItems) {
                            itemData.isCheck = check;
                        }
                        cartAdapter.notifyDataSetChanged();
                        refreshSummary();
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    private void toggleItemCheck(final CartItem itemData, final int position) {
        // Flips one item's check state, for example 1 becomes 0. The new value is stored only
        // after the server accepts it.
        final int newCheck = itemData.isCheck == 1 ? 0 : 1;
        ShopCartApi.updateIsCheck(itemData.shopCartId, newCheck, new ApiCallback() {
            @Override
            public void onResult(boolean success, int state, Object data) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (state == 0) {
                        itemData.isCheck = newCheck;
                        // Only the tapped row is rebound, using the position read from its tag.
                        cartAdapter.notifyItemChanged(position);
                        refreshSummary();
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    private void changeItemNumber(final int type, final CartItem itemData, final int position) {
        // Sends the direction (1 up, 0 down) together with the product, activity and limit. The
        // server replies with the resulting quantity.
        ShopCartApi.updateNumber(itemData.shopCartId, itemData.productId, itemData.activityId, type, itemData.productLimitNumber, new ApiCallback() {
            @Override
            public void onResult(boolean success, int state, Object data) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (state == 0) {
                        Integer number = (Integer) info.getData();
                        // The quantity is replaced with the server's number instead of being
                        // adjusted locally, so the row shows whatever count the server settled on.
                        itemData.productNumber = number;
                        cartAdapter.notifyItemChanged(position);
                        refreshSummary();
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    /**
     * Collects the checked cart ids and returns early when none are checked. The ids are checked
     * with the server before the order screen opens.
     */
    public void checkout() {
        String cartIds = "";
        for (int i = 0; i < validItems.size(); i++) {
            CartItem itemData = validItems.get(i);
            if (itemData == null) {
                continue;
            }
            if (itemData.isCheck == 1) {
                cartIds += "," + itemData.shopCartId;
            }
        }
        if (TextUtils.isEmpty(cartIds)) {
            return;
        }
        cartIds = cartIds.substring(1);

        final String finalCartIds = cartIds;
        AppHelper.showDialog(getActivity(), R.string.dialog_submiting, false);
        ShopApi.checkProductValidity(cartIds, new ApiCallback() {
            @Override
            public void onResult(boolean success, int state, Object data) {
                AppHelper.dismissDialog();
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (state == 0) {
                        Integer sign = (Integer) info.getData();
                        // A sign of 0 means the selection is no longer valid, and the data-changed
                        // dialog is shown. Any other value opens order submission with the ids
                        // under "entity".
                        if (sign == 0) {
                            showDataChangedDialog(info.getMsg());
                        } else {
                            Bundle args = new Bundle();
                            args.putString("entity", finalCartIds);
                            navigateWithBundle(ShopSubmitOrderActivity.class, args);
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

}
