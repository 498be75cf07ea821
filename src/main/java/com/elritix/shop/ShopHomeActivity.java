/*
 * Shows a shop home screen with a category list on the left, a two-column product grid for the
 * selected category, and a cart icon with a count badge. onCreate builds the views and listeners
 * and shows a loading overlay, and the first onResume calls loadHomeData, which fills both lists
 * and the cart count from one response. Picking a category by tap or by pulling past the top or
 * bottom of the sticky layout goes through switchClassify to loadGoods, and scrolling to the last
 * loaded item requests the next page. The cart count lives as the tag on cartNumberText and is
 * shown by refreshCartBadge, while adding to cart posts an EventCart that this activity's own
 * subscriber skips once.
 */
package com.elritix.shop;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.api.ShopCartApi;
import com.elritix.cart.CartActivity;
import com.elritix.cart.entity.EventCart;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.groupbuy.GroupbuyDetailActivity;
import com.elritix.shop.entity.ClassifyBean;
import com.elritix.shop.entity.GoodItem;
import com.elritix.shop.entity.ShopData;
import com.elritix.widget.StickyScrollViewLayout;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopHomeActivity extends BaseActivity {
    /**
     * Container the flying image is added to; the animation's start and end points are measured
     * relative to its window position.
     */
    private ViewGroup outFrame;
    private View backButton;
    private TextViewPlus searchView;


    private RecyclerView classifyRecycler;
    private LinearLayoutManager classifyLayoutManager;
    private BaseRecyclerAdapter<ClassifyBean> classifyAdapter;

    private TextView typeText;
    private View loadingLayout;
    private StickyScrollViewLayout stickyLayout;
    private RecyclerView goodsRecycler;
    private GridLayoutManager goodsLayoutManager;
    private BaseRecyclerAdapter<GoodItem> goodsAdapter;

    private ImageView cartIcon;
    private TextView cartNumberText;


    private LoadingView statusHelper;
    /**
     * Set in onCreate and cleared on the first onResume, so loadHomeData runs once on entry; later
     * reloads come only from the LoadingView retry.
     */
    private boolean needsInitialLoad; // 用来控制在Activity执行onResume时是否需要网络加载数据

    private ArrayList<ClassifyBean> classifies = new ArrayList<>();
    private ArrayList<GoodItem> goods = new ArrayList<>();
    private int selectedIndex; // 已经被选中的categoryList中的index
    /**
     * Zero means not measured yet; centerSelectedClassify measures it once and reuses it.
     */
    private int classifyListHeight;
    private int currentPage; // 当前加载的小类目的页面
    /**
     * True only while the last page received had at least 20 items; the scroll listener requests
     * nothing more once it is false.
     */
    private boolean hasMore; // 当前小类目是否还有更多数据
    /**
     * Set by the scroll listener before a page request and cleared in both loadGoods callbacks;
     * while true, category taps and further page requests are ignored.
     */
    private boolean loadingMore; // 现在正在加在更多数据吗

    /**
     * Compared in loadGoods to decide whether the goods list must be reset before appending.
     */
    private String categoryId = "-1"; // 当前选中小类目的id

    /**
     * Side length in pixels of the copy of a product image that flies to the cart.
     */
    private int flyImageSize = DensityUtils.dpToPx(25F);

    /**
     * One-shot flag: set by postCartEvent so that notice drops the next EventCart it receives and
     * then clears itself.
     */
    private boolean ignoreCartEvent;
    /**
     * Created on the first post and reused for every later one, only its cartNum changing.
     */
    private EventCart cartEvent;


    /**
     * Shared by the back, search and cart views, dispatching on the clicked view's id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_search:
                    navigateTo(ShopSearchActivity.class);
                    break;
                case R.id.iv_cart:
                    navigateTo(CartActivity.class);
                    break;
            }
        }
    };

    /**
     * 添加商品进购物车
     *
     * @param goodItem  {@link GoodItem} 实例
     * @param imageView 点击的图片View,用于飞入购物车的动画
     */
    private void addGoodToCart(final GoodItem goodItem, final View imageView) {

        // On status 0 the response data is the new cart count, which is stored, animated toward
        // and broadcast; any other status shows the server message, and a failed call shows info
        // as the error text.
        ShopCartApi.addShopCart(goodItem.productId, goodItem.productLimitNumber, goodItem.activityId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object info) {
                // The activity may be closing by the time the response arrives, so its views are
                // left alone.
                if (isFinishing()) {
                    return;
                }

                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) info;
                    if (statusCode == 0) {
                        Integer cartNum = (Integer) jsonInfo.getData();
                        // The badge itself is not refreshed here; flyToCart refreshes it when the
                        // animation ends, so the number changes as the image reaches the cart.
                        cartNumberText.setTag(cartNum);
                        flyToCart((ImageView) imageView);
                        postCartEvent(cartNum);
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) info);
                }
            }
        });

    }

    /**
     * Copies the tapped image's drawable into a 25dp view, moves it in a straight line from the
     * tapped image to the cart icon over 400 ms with an accelerating pace, then removes it and
     * refreshes the badge.
     */
    private void flyToCart(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        final ImageView flyImageView = new ImageView(this);
        flyImageView.setImageDrawable(imageView.getDrawable());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(flyImageSize, flyImageSize);

        // With no layout rules the new view starts at the frame's top-left corner, so the
        // translations set below act as offsets inside outFrame.
        outFrame.addView(flyImageView, lp);

        int[] startLocation = new int[2];
        outFrame.getLocationInWindow(startLocation);

        int[] imageViewStartLocation = new int[2];
        imageView.getLocationInWindow(imageViewStartLocation);
        // Window coordinates minus the frame's window coordinates give the position inside the
        // frame, e.g. image at (300, 800) with frame at (0, 150) starts at (300, 650).
        float startX = imageViewStartLocation[0] - startLocation[0];
        float startY = imageViewStartLocation[1] - startLocation[1];

        int[] cartLocation = new int[2];
        cartIcon.getLocationInWindow(cartLocation);
        // The target is the cart icon's top edge, shifted right by a fifth of its width with
        // integer division, e.g. a 60px icon adds 12px.
        float endX = cartLocation[0] - startLocation[0] + cartIcon.getWidth() / 5;
        float endY = cartLocation[1] - startLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);

        final PathMeasure pathMeasure = new PathMeasure(path, false);

        // The animated value is distance travelled along the path, from 0 to its full length,
        // which getPosTan below turns into a point.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, pathMeasure.getLength());
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new AccelerateInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float[] mCurrentPosition = new float[2];
                // Only the position is needed, so the tangent output is passed as null.
                pathMeasure.getPosTan(value, mCurrentPosition, null);
                flyImageView.setTranslationX(mCurrentPosition[0]);
                flyImageView.setTranslationY(mCurrentPosition[1]);
            }
        });

        valueAnimator.start();

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the copy lands it is removed and the badge picks up the count stored by
                // addGoodToCart.
                outFrame.removeView(flyImageView);
                refreshCartBadge();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }


    /**
     * 切换新的大类目
     */
    private void switchClassify(int formIndex, int toIndex) {
        // Reselecting the current category does nothing, so no reload is started.
        if (formIndex == toIndex) {
            return;
        }

        selectedIndex = toIndex;
        // Both the old and new rows are rebound so convert redraws their selected state from
        // selectedIndex.
        classifyAdapter.notifyItemChanged(formIndex);
        classifyAdapter.notifyItemChanged(selectedIndex);
        centerSelectedClassify();

        ClassifyBean classifyBean = classifies.get(selectedIndex);
        typeText.setText(classifyBean == null ? "" : classifyBean.ctyName);

        // Always asks for page 1; loadGoods resets the list because the category id differs from
        // the current one.
        loadGoods(1, classifyBean.id);
    }


    /**
     * One request returns the categories, the first page of products and the cart count; a success
     * with data dismisses the overlay, and every other outcome shows the LoadingView error state,
     * whose retry calls this method again.
     */
    private void loadHomeData() {
        ShopApi.getOnlineMart(new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object info) {
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) info;
                    if (statusCode == 0) {
                        ShopData shopData = (ShopData) jsonInfo.getData();
                        if (shopData != null) {
                            statusHelper.dismiss();

                            classifies.clear();
                            if (shopData.categoryList != null) {
                                classifies.addAll(shopData.categoryList);
                            }
                            classifyAdapter.notifyDataSetChanged();

                            if (classifies.size() > 0) {
                                ClassifyBean classifyBean = classifies.get(0);
                                typeText.setText(classifyBean == null ? "" : classifyBean.ctyName);
                            }

                            goods.clear();
                            if (shopData.productList != null) {
                                goods.addAll(shopData.productList);
                            }
                            // A full page is 20 items, so 20 products means more may follow and 19
                            // means this was the last page.
                            hasMore = goods.size() >= 20;
                            // Marks page 1 as loaded, so the first scroll to the end asks for page
                            // 2.
                            currentPage = 1;
                            goodsAdapter.notifyDataSetChanged();

                            // Runs after classifies is refilled, so canBottom is computed from the
                            // new category count.
                            updateStickyFlags();

                            cartNumberText.setTag(shopData.shopCartNum);
                            refreshCartBadge();
                        } else {
                            statusHelper.showError();
                        }
                    } else {
                        statusHelper.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    statusHelper.showError();
                    ToastUtil.showToast((String) info);
                }
            }

            @Override
            public void onNetworkError() {
                statusHelper.showError();
            }
        });
    }


    /**
     * 网络请求categoryId标识的大类目中数据
     *
     * @param page       请求的目标页面
     * @param categoryId 请求的小类目id
     */
    private void loadGoods(final int page, final String categoryId) {
        // The list stays hidden until the request returns. onResult shows it again on success and
        // on error, and onNetworkError does too.
        loadingLayout.setVisibility(View.VISIBLE);
        goodsRecycler.setVisibility(View.GONE);

        // On a category change, paging restarts at 0 and the old products are cleared at once; for
        // the same category the response is appended to the existing list.
        if (!TextUtils.equals(this.categoryId, categoryId)) {
            this.categoryId = categoryId;
            currentPage = 0;
            goods.clear();
            goodsAdapter.notifyDataSetChanged();
        }

        ShopApi.listProductsByCategory(page, categoryId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object info) {
                if (isFinishing()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                goodsRecycler.setVisibility(View.VISIBLE);

                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) info;
                    if (statusCode == 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<GoodItem> newDatas = (ArrayList<GoodItem>) jsonInfo.getData();
                        // 记录已加载的页码
                        currentPage = page;

                        // Page 1 resets hasMore, and the size check below may then turn it off
                        // again.
                        if (page == 1) {
                            hasMore = true;
                        }

                        // E.g. 20 items keeps paging on, 12 items or a null list ends it.
                        if (newDatas == null || newDatas.size() < 20) {
                            hasMore = false;
                        }

                        if (newDatas != null) {
                            goods.addAll(newDatas);
                        }
                        goodsAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) info);
                }
                // Cleared on every result path so scrolling can request again, and
                // updateStickyFlags re-enables the top and bottom switches that a tap or page
                // request turned off.
                loadingMore = false;
                updateStickyFlags();
            }

            @Override
            public void onNetworkError() {
                // Mirrors the cleanup in onResult, without showing a message.
                loadingLayout.setVisibility(View.GONE);
                goodsRecycler.setVisibility(View.VISIBLE);
                loadingMore = false;
                updateStickyFlags();
            }
        });
    }


    /**
     * 更新购物车小红点上的数字
     * 购物车图标的右上角出现的小红点上的数字 (每次购物车有更新，都应该更新此数字)
     * 在接受Notice消息的时候更新此数字
     */
    private void refreshCartBadge() {
        // The tag holds the count set by loadHomeData, addGoodToCart or notice; with no tag the
        // count is 0 and the badge is hidden.
        int cartNum = 0;
        if (cartNumberText.getTag() != null) {
            cartNum = (int) cartNumberText.getTag();
        }
        if (cartNum == 0) {
            cartNumberText.setVisibility(View.GONE);
        } else {
            cartNumberText.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, e.g. 150 shows "99+" while 7 shows "7".
            cartNumberText.setText(cartNum > 99 ? "99+" : (cartNum + ""));
        }
    }


    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        cartIcon.setOnClickListener(clickListener);
        // Pulling past the top or bottom moves to the previous or next category; the bounds checks
        // keep selectedIndex within the list.
        stickyLayout.setLoadListener(new StickyScrollViewLayout.LoadListener() {
            @Override
            public void onLoadTop() {
                if (selectedIndex > 0) {
                    switchClassify(selectedIndex, selectedIndex - 1);
                }
            }

            @Override
            public void onLoadBottom() {
                if (selectedIndex < classifies.size() - 1) {
                    switchClassify(selectedIndex, selectedIndex + 1);
                }
            }
        });
        // Requests the next page when the last loaded item becomes visible, provided more exist
        // and no request is running.
        goodsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = goodsLayoutManager.findLastVisibleItemPosition();
                if (hasMore && !loadingMore) {
                    // E.g. with 20 goods loaded, the last visible position 19 triggers page
                    // currentPage + 1.
                    if ((lastVisibleItemPosition + 1) == goods.size()) {
                        // Category switching by pull is turned off until the loadGoods callback
                        // calls updateStickyFlags.
                        stickyLayout.setCanTop(false);
                        stickyLayout.setCanBottom(false);
                        loadingMore = true;

                        ClassifyBean classifyBean = classifies.get(selectedIndex);
                        loadGoods(currentPage + 1, classifyBean.id);
                    }
                }
            }
        });

        // Registers notice for EventCart delivery; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        // The layout must be set before any findViewById below; cartIcon and cartNumberText are
        // looked up last but are used only after this method returns.
        setContentView(R.layout.shop_activity_home);

        outFrame = (ViewGroup) findViewById(R.id.outframe);

        backButton = findViewById(R.id.iv_back);
        searchView = (TextViewPlus) findViewById(R.id.tv_search);
        searchView.setDrawableLeft(R.drawable.ic_search_gray);


        classifyRecycler = (RecyclerView) findViewById(R.id.rv_left);
        classifyLayoutManager = new LinearLayoutManager(this);
        classifyRecycler.setLayoutManager(classifyLayoutManager);
        classifyAdapter = new BaseRecyclerAdapter<ClassifyBean>(this, R.layout.shop_item_classify, classifies) {
            @Override
            protected void convert(ViewHolder holder, ClassifyBean data, int position) {
                if (data == null) {
                    return;
                }

                View outLayout = holder.getView(R.id.layout_out);
                TextViewPlus textViewPlus = (TextViewPlus) holder.getView(R.id.txt);
                textViewPlus.setText(data.ctyName);
                // The category whose id is "-1" gets the shop_rexiao drawable on its left; every
                // other row has its left drawable cleared, which matters because rows are reused.
                if ("-1".equals(data.id)) {
                    textViewPlus.setDrawableLeft(R.drawable.shop_rexiao);
                } else {
                    textViewPlus.setDrawableLeft(0);
                }
                outLayout.setSelected(selectedIndex == position);
            }
        };
        classifyRecycler.setAdapter(classifyAdapter);
        classifyAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
                // Taps are ignored while a page is loading or on the already selected row.
                if (loadingMore || position == selectedIndex) {
                    return;
                }

                // Switching by pull is disabled until the new category's goods arrive and
                // updateStickyFlags runs.
                stickyLayout.setCanTop(false);
                stickyLayout.setCanBottom(false);
                switchClassify(selectedIndex, position);
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });

        typeText = (TextView) findViewById(R.id.tv_type);
        loadingLayout = findViewById(R.id.layout_loading);
        stickyLayout = (StickyScrollViewLayout) findViewById(R.id.scroll_layout);
        goodsRecycler = (RecyclerView) findViewById(R.id.id_sticky_rv);
        goodsLayoutManager = new GridLayoutManager(this, 2);
        goodsLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each product takes one of the two columns while goods has items; otherwise the
                // span is the full width of 2.
                if (goods.size() > 0) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        goodsRecycler.setLayoutManager(goodsLayoutManager);

        // Screen width minus 110dp, halved, e.g. a 1080px screen at density 3 gives (1080 - 330) /
        // 2 = 375px, used as the product image height.
        final int imageWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(110F)) / 2;

        goodsAdapter = new BaseRecyclerAdapter<GoodItem>(this, R.layout.shop_item_good, goods) {
            @Override
            protected void convert(ViewHolder holder, final GoodItem goodItem, int position) {
                if (goodItem != null) {
                    ImageView mainView = (ImageView) holder.getView(R.id.iv_good_image);
                    ImageLoader.loadImage(goodItem.productCoverImg, mainView);
                    holder.setText(R.id.tv_good_name, goodItem.productName);
                    holder.setText(R.id.tv_guige, goodItem.productPackage);
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(goodItem.productSystemPrice));
                    TextView originPriceView = (TextView) holder.getView(R.id.tv_origin_price);
                    // The original price is shown struck through only when it differs from the
                    // selling price; otherwise it is hidden.
                    if (goodItem.productSystemPrice != goodItem.productPrice) {
                        originPriceView.setVisibility(View.VISIBLE);
                        originPriceView.setText("￥" + NumberFormatUtils.formatPrice(goodItem.productPrice));
                        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    } else {
                        originPriceView.setVisibility(View.GONE);
                    }
                    // A limit of 0 shows nothing, e.g. a limit of 3 shows "限购3件".
                    holder.setText(R.id.tv_limit_num, goodItem.productLimitNumber == 0 ? "" : "限购" + goodItem.productLimitNumber + "件");

                    ImageView addImage = (ImageView) holder.getView(R.id.iv_good_add);
                    addImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (goodItem == null) {
                                return;
                            }

                            // Group-buy products open their detail screen with the product id and
                            // the saved shop_id instead of being added to the cart.
                            if (goodItem.isTgProduct == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", goodItem.productId);
                                bundle.putString("id_one", PrefsHelper.getInstance().getString("shop_id"));
                                navigateWithBundle(GroupbuyDetailActivity.class, bundle);
                            } else {
                                addGoodToCart(goodItem, v);
                            }
                        }
                    });

                    holder.getView(R.id.iv_groupbuy_label).setVisibility(goodItem.isTgProduct == 1 ? View.VISIBLE : View.GONE);
                }

            }

            @Override
            public void onViewHolderCreated(ViewHolder holder, View item, int position) {
                super.onViewHolderCreated(holder, item, position);

                // Only holders created for positions other than 0 get their image height set to
                // imageWidth.
                if (position != 0) {
                    ImageView mainView = (ImageView) holder.getView(R.id.iv_good_image);
                    ViewGroup.LayoutParams lp = mainView.getLayoutParams();
                    lp.height = imageWidth;
                }
            }
        };
        goodsRecycler.setAdapter(goodsAdapter);

        goodsAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
                // Rows with no item or no product id do nothing; group-buy products open
                // GroupbuyDetailActivity with the saved shop_id, the rest open
                // ShopGoodsDetailActivity.
                GoodItem likeGoodItem = goods.get(position);
                if (likeGoodItem == null || likeGoodItem.productId == null) {
                    return;
                }
                if (likeGoodItem.isTgProduct == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", likeGoodItem.productId);
                    bundle.putString("id_one", PrefsHelper.getInstance().getString("shop_id"));
                    navigateWithBundle(GroupbuyDetailActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", likeGoodItem.productId);
                    navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });


        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        cartNumberText = (TextView) findViewById(R.id.tv_cart_number);
    }


    private void postCartEvent(int cartNum) {
        // The ignore flag is set before posting, so notice drops this activity's own event instead
        // of setting the tag twice.
        if (cartEvent == null) {
            cartEvent = new EventCart(0);
        }
        cartEvent.cartNum = cartNum;
        ignoreCartEvent = true;
        EventBus.getDefault().post(cartEvent);
    }


    /**
     * 更新StickyLayout的canTop/canBottom两个属性
     * 每次切换完大类目或者添加完新数据之后调用
     */
    private void updateStickyFlags() {
        // E.g. with 5 categories, index 0 gives canTop false and canBottom true, and index 4 gives
        // the reverse.
        stickyLayout.setCanTop(selectedIndex != 0);
        stickyLayout.setCanBottom(selectedIndex != classifies.size() - 1);
    }


    /**
     * 让已经被选中的classify显示在屏幕的中央
     */
    public void centerSelectedClassify() {
        // With no categories there is nothing to scroll to.
        if (classifies.size() == 0) {
            return;
        }

        int first = classifyLayoutManager.findFirstVisibleItemPosition();
        int last = classifyLayoutManager.findLastVisibleItemPosition();

        // An off-screen selection is first scrolled past by half the visible row count plus one,
        // clamped to the list ends, e.g. rows 10 to 19 visible and index 3 gives 3 - 5 = -2,
        // clamped to 0.
        if (selectedIndex < first) {
            int targetIndex = selectedIndex - ((last - first) / 2 + 1);
            classifyRecycler.scrollToPosition(targetIndex >= 0 ? targetIndex : 0);
        } else if (selectedIndex > last) {
            // E.g. rows 10 to 19 visible and index 25 targets 30, clamped to the last index when
            // the list is shorter.
            int targetIndex = selectedIndex + ((last - first) / 2 + 1);
            classifyRecycler.scrollToPosition((targetIndex > classifies.size() - 1) ? classifies.size() - 1 : targetIndex);
        } else if (selectedIndex <= last && selectedIndex >= first) {
            // This holds the visible height of the whole classify list, measured once and cached.
            // Half of it is subtracted so the selected row's top lands mid-list.
            if (classifyListHeight == 0) {
                Rect rect = new Rect();
                classifyRecycler.getGlobalVisibleRect(rect);
                classifyListHeight = rect.bottom - rect.top;
            }
            // getChildAt indexes only the attached children, so the adapter position is offset by
            // the first visible position.
            View itemView = classifyRecycler.getChildAt(selectedIndex - first);
            int flyTo = itemView != null ? itemView.getTop() : 0;
            int toMid = classifyListHeight / 2;
            // Scrolls by the row's top minus half the list height, e.g. a row top of 700 with a
            // 1000px list scrolls down by 200.
            classifyRecycler.scrollBy(0, flyTo - toMid);
        }
    }

    /**
     * Delivered on the main thread, so the badge views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notice(EventCart eventCart) {
        if (ignoreCartEvent) {
            ignoreCartEvent = false;
            return;
        }

        // Events can still arrive while the activity is finishing; the badge is left alone then.
        if (isFinishing()) {
            return;
        }
        if (eventCart != null) {
            cartNumberText.setTag(eventCart.cartNum);
            refreshCartBadge();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before bindListeners attaches listeners and registers with EventBus.
        initViews();

        bindListeners();

        statusHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadHomeData();
            }
        });
        // The overlay stays until loadHomeData dismisses it or switches it to the error state.
        statusHelper.show();

        needsInitialLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // statusHelper is checked for null, so onDestroy does not depend on onCreate having
        // reached the point where it is created.
        if (statusHelper != null) {
            statusHelper.dismiss();
        }

        // Pairs with the register call in bindListeners.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume after onCreate loads data; returning from the cart or detail
        // screens does not reload.
        if (needsInitialLoad) {
            needsInitialLoad = false;
            loadHomeData();
        }
    }
}
