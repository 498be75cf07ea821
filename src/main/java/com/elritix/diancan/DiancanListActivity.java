/*
 * Runs the two-pane ordering screen: categories on the left, that category's products on the right
 * loaded 20 per page, and a shopping-cart controller mounted in outFrame. onCreate shows a
 * full-page loader and sets needReload, so the first onResume calls loadData, which fills both
 * lists from one table request. Every category change, whether tapped on the left or reached by
 * pulling past the top or bottom edge of the sticky scroll layout, goes through selectClassify and
 * then loadMenus, and reaching the last product requests the next page. Cart changes redraw both
 * adapters so category badges and per-product quantities follow the cart.
 */
package com.elritix.diancan;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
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
import com.elritix.api.DinnerApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.entity.DiancanData;
import com.elritix.diancan.entity.MenuBean;
import com.elritix.shop.entity.ClassifyBean;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.BadgeView;
import com.elritix.widget.StickyScrollViewLayout;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

/**
 * 点餐列表
 */
public class DiancanListActivity extends BaseActivity {

    /**
     * Shop id from the "id" extra; it is sent to every API call and forwarded to the search and
     * detail screens.
     */
    private String shopId;
    // 桌台id
    private String tableId;
    private View ivBack;
    private TextViewPlus tvSearch;
    private TextView tvTableNum;
    private RecyclerView rvLeft;

    private LinearLayoutManager leftLayoutManager;
    private BaseRecyclerAdapter<ClassifyBean> classifyAdapter;

    private View layoutLoading;
    private StickyScrollViewLayout scrollLayout;
    private RecyclerView rvSticky;
    private LinearLayoutManager rightLayoutManager;
    private BaseRecyclerAdapter<MenuBean> menuAdapter;

    /**
     * Id of the category whose products are currently in menus; loadData does not change it, so
     * products from the first load count as belonging to the category with id "-1".
     */
    private String currentClassifyId = "-1";
    // 购物车控件所挂载的父容器
    private ViewGroup outFrame;

    private ArrayList<ClassifyBean> classifies = new ArrayList<>();
    private ArrayList<MenuBean> menus = new ArrayList<>();

    private ShoppingCartController cartManager;
    private LoadingView pageLoader;

    /**
     * Index into classifies of the highlighted category; it starts at 0, and the edge listeners
     * and paging all read it.
     */
    private int selectedIndex;
    /**
     * Filled lazily by centerLeftList the first time it needs it, then reused.
     */
    private int cachedHeight; // 左侧列表可见高度
    /**
     * Last page successfully loaded for the current category; loadMenus resets it to 0 when the
     * category changes, and paging requests currentPage + 1.
     */
    private int currentPage;
    /**
     * Whether another page is worth requesting; a page with fewer than 20 items turns it off.
     */
    private boolean hasMore;
    /**
     * True while a page request is outstanding. It blocks category taps and further paging
     * until the response or network error.
     */
    private boolean loadingMore;

    /**
     * Set in onCreate so that only the first onResume calls loadData; later resumes, for example
     * after returning from the detail screen, keep the loaded lists.
     */
    private boolean needReload;

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_search:
                    Bundle bundle = new Bundle();
                    bundle.putString("id", shopId);
                    bundle.putString("id_one", tableId);
                    navigateWithBundle(DiancanSearchActivity.class, bundle);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                shopId = bundle.getString("id");
                tableId = bundle.getString("id_one");
            }
        }
        initViews();
        bindListeners();
        // Retrying from the error state repeats the whole initial load.
        pageLoader = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        pageLoader.show();
        needReload = true;
    }

    private void initViews() {
        setContentView(R.layout.diancan_activity_list_layout);
        ivBack = findViewById(R.id.iv_back);
        tvSearch = findViewById(R.id.tv_search);
        tvSearch.setDrawableLeft(R.drawable.ic_search_gray);

        tvTableNum = findViewById(R.id.tv_zhuotai_num);
        if (TextUtils.isEmpty(tableId)) {
            tvTableNum.setVisibility(View.GONE);
        } else {
            tvTableNum.setVisibility(View.VISIBLE);
            tvTableNum.setText("桌台:" + tableId + "号");
        }

        // Extra 60dp of space below the last category row only; the decoration compares each row's
        // adapter position with the last index of classifies.
        final int offset = DensityUtils.dpToPx(60.0F);

        rvLeft = findViewById(R.id.rv_left);
        rvLeft.setLayoutManager(leftLayoutManager = new LinearLayoutManager(this));
        rvLeft.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position == classifies.size() - 1) {
                    outRect.bottom = offset;
                }
            }
        });
        classifyAdapter = new BaseRecyclerAdapter<ClassifyBean>(this, R.layout.diancan_item_classify, classifies) {
            @Override
            protected void convert(ViewHolder viewHolder, ClassifyBean classifyBean, int position) {
                if (classifyBean != null) {
                    View view = viewHolder.getView(R.id.layout_out);
                    TextViewPlus txt = (TextViewPlus) viewHolder.getView(R.id.txt);
                    txt.setText(classifyBean.ctyName);
                    // Only the category with id "-1" gets a leading icon; passing 0 clears any
                    // icon left on a recycled row.
                    if ("-1".equals(classifyBean.id)) {
                        txt.setDrawableLeft(R.drawable.shop_rexiao);
                    } else {
                        txt.setDrawableLeft(0);
                    }

                    // Highlight and cart badge are recomputed on every bind, so notifyItemChanged
                    // or notifyDataSetChanged is enough to refresh them; a null count from the
                    // cart becomes 0.
                    view.setSelected(selectedIndex == position);
                    Integer categoryCount = cartManager.getCategoryCount(classifyBean.id);
                    BadgeView badgeView = (BadgeView) viewHolder.getView(R.id.cart_num);
                    badgeView.setBadgeCount(categoryCount != null ? categoryCount : 0);
                }
            }
        };
        rvLeft.setAdapter(classifyAdapter);
        classifyAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder h, int position) {
                return false;
            }

            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder h, int position) {
                // Taps are ignored while a page request is outstanding or on the category already
                // shown; edge loading is switched off until updateScrollState runs after the
                // response.
                if (loadingMore || position == selectedIndex) {
                    return;
                }
                scrollLayout.setCanTop(false);
                scrollLayout.setCanBottom(false);
                selectClassify(selectedIndex, position);
            }
        });

        layoutLoading = findViewById(R.id.layout_loading);
        scrollLayout = findViewById(R.id.scroll_layout);
        rvSticky = findViewById(R.id.id_sticky_rv);
        rvSticky.setLayoutManager(rightLayoutManager = new LinearLayoutManager(this));
        menuAdapter = new BaseRecyclerAdapter<MenuBean>(this, R.layout.diancan_item_good, menus) {
            @Override
            protected void convert(ViewHolder viewHolder, final MenuBean bean, int viewType) {
                if (bean != null) {
                    ImageView goodImg = (ImageView) viewHolder.getView(R.id.iv_cart_img);
                    ImageLoader.loadImage(bean.productCoverImg, goodImg);
                    viewHolder.setText(R.id.tv_good_name, bean.productName);
                    viewHolder.setText(R.id.tv_guige, bean.productPackage);
                    viewHolder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(bean.productSystemPrice));
                    TextView originalPriceTv = (TextView) viewHolder.getView(R.id.tv_origin_price);

                    // The struck-through original price appears only when the selling price
                    // differs from the list price; setFlags replaces the paint flags with
                    // strike-through and anti-aliasing.
                    if (bean.productSystemPrice != bean.productPrice) {
                        originalPriceTv.setVisibility(View.VISIBLE);
                        originalPriceTv.setText("￥" + NumberFormatUtils.formatPrice(bean.productPrice));
                        originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    } else {
                        originalPriceTv.setVisibility(View.GONE);
                    }
                    final Group groupView = (Group) viewHolder.getView(R.id.group);

                    ImageView reduce = (ImageView) viewHolder.getView(R.id.iv_good_reduce);
                    reduce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cartManager.reduceProduct(bean, true);
                        }
                    });

                    final TextView goodNum = (TextView) viewHolder.getView(R.id.tv_good_num);
                    ImageView add = (ImageView) viewHolder.getView(R.id.iv_good_add);
                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cartManager.addProductWithAnimation(bean, (ImageView) v);
                        }
                    });

                    // The minus button and quantity group show only for products the cart already
                    // holds, using the cart's own count rather than the list item.
                    MenuBean product = cartManager.getProduct(bean.productId);
                    if (product == null) {
                        groupView.setVisibility(View.GONE);
                    } else {
                        groupView.setVisibility(View.VISIBLE);
                        goodNum.setText("" + product.productNum);
                    }
                }
            }
        };
        rvSticky.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder h, int position) {
                return false;
            }

            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder h, int position) {
                // Rows without a product id are not opened; otherwise the detail screen receives
                // the product id as "id_two" alongside the shop and table ids.
                MenuBean bean = menus.get(position);
                if (null == bean || null == bean.productId) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("id", shopId);
                bundle.putString("id_one", tableId);
                bundle.putString("id_two", bean.productId);
                navigateWithBundle(DiancanDetailActivity.class, bundle);
            }
        });

        initCart();
    }

    private void bindListeners() {
        ivBack.setOnClickListener(clickListener);
        tvSearch.setOnClickListener(clickListener);

        scrollLayout.setLoadListener(new StickyScrollViewLayout.LoadListener() {
            @Override
            public void onLoadBottom() {
                // Pulling past the bottom edge moves to the next category, and past the top edge
                // to the previous one; nothing happens at either end of the list.
                if (selectedIndex < classifies.size() - 1) {
                    selectClassify(selectedIndex, selectedIndex + 1);
                }
            }

            @Override
            public void onLoadTop() {
                if (selectedIndex > 0) {
                    selectClassify(selectedIndex, selectedIndex - 1);
                }
            }
        });

        rvSticky.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging fires when the last loaded item becomes visible. Example: 20 products
                // loaded, last visible position 19, so 19 + 1 == 20 and page currentPage + 1 of
                // the selected category is requested; loadingMore blocks repeat triggers while it
                // is in flight.
                int lastVisibleItem = rightLayoutManager.findLastVisibleItemPosition();
                if (hasMore && !loadingMore) {
                    if (lastVisibleItem + 1 == menus.size()) {
                        scrollLayout.setCanTop(false);
                        scrollLayout.setCanBottom(false);
                        loadingMore = true;
                        ClassifyBean classifyBean = classifies.get(selectedIndex);
                        loadMenus(currentPage + 1, classifyBean.id);
                    }
                }
            }
        });
    }

    private void initCart() {
        outFrame = findViewById(R.id.outframe);
        cartManager = new ShoppingCartController(this);
        cartManager.init(outFrame, shopId, tableId);
        // Any cart change fully redraws both lists, updating category badges and product
        // quantities together.
        cartManager.setListener(new ShoppingCartController.CartChangeListener() {
            @Override
            public void onCartChanged(int num, MenuBean goods) {
                classifyAdapter.notifyDataSetChanged();
                menuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Moves the highlight from old to position, scrolls the left list toward it and reloads from
     * page 1; loadingMore is set first so taps and paging are blocked until loadMenus gets a
     * response.
     */
    private void selectClassify(int old, int position) {
        if (old == position) {
            return;
        }
        selectedIndex = position;
        classifyAdapter.notifyItemChanged(old);
        classifyAdapter.notifyItemChanged(selectedIndex);
        centerLeftList();
        /** 分页加载数据*/
        loadingMore = true;
        loadMenus(1, classifies.get(selectedIndex).id);
    }

    private void loadData() {
        DinnerApi.getTable(shopId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                pageLoader.showError();
            }

            @Override
            public void onResult(boolean isSuc, int code, Object result) {
                if (isFinishing()) {
                    return;
                }
                if (isSuc) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    if (code == 0) {
                        DiancanData diancanData = (DiancanData) jsonInfo.getData();
                        if (null != diancanData) {
                            pageLoader.dismiss();
                            /** 分类数据*/
                            classifies.clear();
                            if (diancanData.categoryList != null) {
                                classifies.addAll(diancanData.categoryList);
                            }
                            classifyAdapter.notifyDataSetChanged();
                            /** 菜单数据*/
                            menus.clear();
                            if (diancanData.dinnerProducts != null) {
                                menus.addAll(diancanData.dinnerProducts);
                            }
                            // A first batch of at least 20 products means more pages may exist.
                            // Example: 20 products gives true, 12 gives false.
                            hasMore = (menus.size() >= 20);
                            currentPage = 1;
                            menuAdapter.notifyDataSetChanged();
                            updateScrollState();
                        } else {
                            pageLoader.showError();
                        }
                    } else {
                        pageLoader.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    pageLoader.showError();
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    private void loadMenus(final int page, final String classifyId) {
        // The product list is hidden behind a spinner until the response or network error shows it
        // again.
        layoutLoading.setVisibility(View.VISIBLE);
        rvSticky.setVisibility(View.GONE);
        // A new category resets the page counter and empties the list so its products are not
        // appended after the previous category's.
        if (!TextUtils.equals(currentClassifyId, classifyId)) {
            currentClassifyId = classifyId;
            currentPage = 0;
            menus.clear();
            menuAdapter.notifyDataSetChanged();
        }
        DinnerApi.getProductList(page, shopId, classifyId, new ApiCallback() {
            @Override
            public void onResult(boolean isSuc, int code, Object result) {
                if (isFinishing()) {
                    return;
                }
                layoutLoading.setVisibility(View.GONE);
                rvSticky.setVisibility(View.VISIBLE);
                if (isSuc) {
                    JsonInfo jsonInfo = (JsonInfo) result;
                    if (code == 0) {
                        ArrayList<MenuBean> data = (ArrayList<MenuBean>) jsonInfo.getData();
                        currentPage = page;
                        // Page 1 starts with hasMore true, then a short or missing page turns it
                        // off. Example: page 2 returning 7 items sets hasMore false, stopping
                        // further paging.
                        if (page == 1) {
                            hasMore = true;
                        }
                        if (data == null || data.size() < 20) {
                            hasMore = false;
                        }
                        if (null != data) {
                            menus.addAll(data);
                        }
                        menuAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
                // loadingMore is cleared and edge loading re-enabled on every result, including
                // error codes, so the screen never stays locked.
                loadingMore = false;
                updateScrollState();
            }

            @Override
            public void onNetworkError() {
                layoutLoading.setVisibility(View.GONE);
                rvSticky.setVisibility(View.VISIBLE);
                loadingMore = false;
                updateScrollState();
            }
        });
    }

    /**
     * Pulling past an edge is allowed except above the first category and below the last.
     */
    private void updateScrollState() {
        scrollLayout.setCanTop(selectedIndex != 0);
        scrollLayout.setCanBottom(selectedIndex != classifies.size() - 1);
    }

    /**
     * Brings the selected category into view on the left. If it lies above the visible rows, the
     * list jumps about half a screen further up, clamped at 0: visible 3 to 9 and selected 1 gives
     * 1 - (6 / 2 + 1) = -3, so position 0. If it is visible, the list scrolls by its top minus
     * half the list height, placing its top near the middle. If it lies below, the list jumps half
     * a screen past it, clamped to the last index.
     */
    public void centerLeftList() {
        if (classifies.size() == 0) {
            return;
        }
        int firstPosition = leftLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = leftLayoutManager.findLastVisibleItemPosition();
        if (selectedIndex < firstPosition) {
            int position = selectedIndex - ((lastPosition - firstPosition) / 2 + 1);
            if (position < 0) {
                position = 0;
            }
            rvLeft.scrollToPosition(position);
        } else if (selectedIndex <= lastPosition && selectedIndex >= firstPosition) {
            if (cachedHeight == 0) {
                Rect localRect = new Rect();
                rvLeft.getGlobalVisibleRect(localRect);
                cachedHeight = localRect.bottom - localRect.top;
            }
            // Child views are indexed from the first visible row, so the selected row is child
            // selectedIndex - firstPosition; if it is missing, childTop stays 0.
            View child = rvLeft.getChildAt(selectedIndex - firstPosition);
            int childTop = 0;
            if (child != null) {
                childTop = child.getTop();
            }
            rvLeft.scrollBy(0, childTop - cachedHeight / 2);
        } else {
            if (selectedIndex > lastPosition) {
                int position = selectedIndex + ((lastPosition - firstPosition) / 2 + 1);
                if (position > classifies.size() - 1) {
                    position = classifies.size() - 1;
                }
                rvLeft.scrollToPosition(position);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the page loader and the cart controller are released here, each only when it was
        // created.
        if (null != pageLoader) {
            pageLoader.dismiss();
        }
        if (null != cartManager) {
            cartManager.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs loadData once on the first resume after onCreate, because needReload is cleared
        // before the call.
        if (needReload) {
            needReload = false;
            loadData();
        }
    }
}
