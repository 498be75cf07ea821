/*
 * Runs the shopping-cart panel: it inflates the cart bar and item list into a host container,
 * keeps the cart in a CartCache stored as JSON in preferences, and recomputes the badge, total and
 * button states after each change. addProduct, reduceProduct and clearCart change both the
 * CartCache maps and the cartItems list behind the RecyclerView adapter, then call refreshCart. A
 * change made here is sent out as a local broadcast so other controllers can apply it; a change
 * received from elsewhere is applied without saving or rebroadcasting and is reported to the
 * CartChangeListener. init must run first, because it sets the container and every view field.
 */
package com.elritix.diancan;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;

import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.diancan.entity.JsonMenu;
import com.elritix.diancan.entity.MenuBean;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 购物车控制类
 */

public class ShoppingCartController {
    private Context context;

    private View bgView;   // 遮罩背层的view，点击可以隐藏购物车列表
    private TextView moneyText;
    private TextView clearButton; // 清空购物车
    private TextView payButton; // 去结算
    private ImageView cartIcon;// 购物车图标
    private BadgeView cartBadge; // 购物车数量角标
    private View cartListLayout;// 购物车列表显示
    private View cartLayout;// 购物车点击区域

    /**
     * Backs the adapter and holds the same MenuBean objects as cartState.productMap, so a count
     * changed through either one shows in both; addProduct, reduceProduct and restoreCart keep the
     * two in step.
     */
    private ArrayList<MenuBean> cartItems = new ArrayList<>();
    private RecyclerView cartList;
    private ViewGroup container;

    private BaseRecyclerAdapter<MenuBean> cartAdapter;

    /**
     * Sum of productNum over cartItems, rebuilt from zero by each refreshCart; it drives the badge
     * and the enabled state of the pay button.
     */
    private int totalCount; // 总数
    private double totalPrice;

    private CartChangeListener listener; // 监听购物车改变
    /**
     * Set by addProduct and reduceProduct from their changed argument, and by a clear click.
     * refreshCart then chooses between broadcasting and calling the listener, and CartReceiver
     * uses it to tell this controller's own broadcast from one sent by another instance.
     */
    private boolean broadcastChange;
    /**
     * Loaded lazily: getProducts and getCategoryCounts call restoreCart while it is null, so after
     * any call to them it is non-null. Setting it to null forces a reload from preferences.
     */
    private CartCache cartState;
    private LocalBroadcastManager broadcastManager;
    private CartReceiver receiver;
    private Gson gson=new Gson();
    /**
     * shopId and tableId are stamped into a newly created CartCache and passed to the submit
     * screen.
     */
    private String shopId;
    private String tableId;

    public ShoppingCartController(Context context) {
        this.context = context;
    }

    private void initViews() {
        // Passing container as the root attaches the layout to it, so container must be set before
        // this runs.
        View inflate = LayoutInflater.from(context).inflate(R.layout.diancan_zhuotai, container);
        // 初始化各个控件
        cartIcon = (ImageView) inflate.findViewById(R.id.iv_cart);
        cartBadge = (BadgeView) inflate.findViewById(R.id.cart_num);
        // 金额
        moneyText = (TextView) inflate.findViewById(R.id.tv_money);
        payButton = (TextView) inflate.findViewById(R.id.tv_go_pay);
        cartLayout = inflate.findViewById(R.id.layout_btn);
        // 背景显示
        bgView = inflate.findViewById(R.id.view_bg);
        // 可滚动的购物车区域层
        cartListLayout = inflate.findViewById(R.id.layout_cart_list);
        // 购物车列表
        cartList = (RecyclerView) inflate.findViewById(R.id.rv_cart_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        cartList.setLayoutManager(layoutManager);
        // 用于对购物车的列表进行显示
        cartAdapter = new BaseRecyclerAdapter<MenuBean>(context, R.layout.diancan_item_zhuotai, cartItems) {
            // Binds one cart row. The row's position is stored as a view tag so the +/- click
            // handlers can find the item in cartItems when clicked.
            @Override
            protected void convert(ViewHolder helper, final MenuBean item, int position) {
                if(item!=null){
                    ImageView cartImg = (ImageView) helper.getView(R.id.iv_cart_img);
                    ImageLoader.loadImage(item.productCoverImg,cartImg);
                    helper.setText(R.id.tv_cart_name, item.productName);
                    helper.setText(R.id.tv_guige, item.productPackage);
                    helper.setText(R.id.tv_cart_price, "￥" + NumberFormatUtils.formatPrice(item.productSystemPrice));
                    TextView tv = (TextView) helper.getView(R.id.tv_origin_price);
                    // The main price shows productSystemPrice; productPrice is shown struck
                    // through only when the two differ.
                    if(item.productSystemPrice!=item.productPrice){ // 原价和售价不等，则显示原价
                        tv.setVisibility(View.VISIBLE);
                        // setFlags replaces all of the paint's flags, so only strike-through and
                        // anti-aliasing remain.
                        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                        tv.setText("￥" + NumberFormatUtils.formatPrice(item.productPrice));
                    } else{
                        tv.setVisibility(View.GONE);
                    }

                    TextView tvNum = (TextView) helper.getView(R.id.tv_cart_num);
                    tvNum.setText(item.productNum + "");
                    // 取出"+" 号列表
                    ImageView ivAdd = (ImageView) helper.getView(R.id.iv_cart_add);
                    ivAdd.setTag(position);
                    ivAdd.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClicked(View v) {
                            // The position is read from the tag at click time, which reflects the
                            // position last bound to this recycled view.
                            int position = (int) v.getTag();
                            MenuBean product = cartItems.get(position);
                            addProduct(product, true);
                        }
                    });
                    ImageView ivReduce = (ImageView) helper.getView(R.id.iv_cart_reduce);
                    ivReduce.setTag(position);
                    ivReduce.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClicked(View v) {
                            int position = (int) v.getTag();
                            MenuBean product = cartItems.get(position);
                            reduceProduct(product, true);
                        }
                    });
                }

            }
        };
        cartList.setAdapter(cartAdapter);
        clearButton = (TextView) inflate.findViewById(R.id.tv_cart_clear);
    }

    /**
     * Saves the whole CartCache, meaning both maps, under the "diancan_cart" key. It is only
     * called for changes made here, so a controller applying a received change does not write it
     * again.
     */
    private void saveCart() {
        if (cartState != null) {
            String jsonDatas = gson.toJson(cartState);
            PrefsHelper.getInstance().putString("diancan_cart", jsonDatas);
        }
    }

    /**
     * 向购物车添加数据时动画效果，数据对应
     * @param image
     */
    private void flyToCart(ImageView image) {
        // A temporary 30×30 copy of the product image is added to the container and moved along a
        // curve to the cart icon, then removed when the animation ends.
        final ImageView iv = new ImageView(context);
        iv.setImageDrawable(image.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(30, 30);
        container.addView(iv, params);

        //得到父布局的起始点坐标（用于辅助计算动画开始/结束时的点的坐标）
        int[] parentLocation = new int[2];
        // Window coordinates of the container, the image and the cart icon are subtracted so that
        // start and end points are relative to the container, matching the translation values
        // applied to iv.
        container.getLocationInWindow(parentLocation);

        // 得到商品图片的坐标（用于计算动画开始的坐标）
        int[] viewLocation = new int[2];
        image.getLocationInWindow(viewLocation);


        //得到购物车图片的坐标(用于计算动画结束后的坐标)
        int[] cartLocation = new int[2];
        cartIcon.getLocationInWindow(cartLocation);
        /** 开始掉落的商品(主体图)的起点 */
        float startX = viewLocation[0] - parentLocation[0];
        // This is the start of the path, at the product image's top-left corner relative to the
        // container.
        float startY = viewLocation[1] - parentLocation[1];
        /** 商品掉落后的终点坐标：购物车起始点 + 购物车图片宽度的1/5*/
        float toX = cartLocation[0] - parentLocation[0] + cartIcon.getWidth() / 5;
        // The horizontal target is shifted right by a fifth of the icon width, computed with
        // integer division; for example a 50px icon adds 10.
        float toY = cartLocation[1] - parentLocation[1];

        Path path = new Path();

        /** 贝塞尔曲线中间过程点的坐标*/
        float mCurrentPosition[] = new float[2];

        path.moveTo(startX, startY);

        // The first curve ends 30px up and to the left of the start. For a start of (100, 500),
        // the control point is (90, 500) and the end point is (70, 470).
        float border = 30f;
        float endX = startX - border;
        float endY = startY - border;

        // ★★★★★使用二次萨贝尔曲线：注意第一个点X的起始坐标越大，贝塞尔曲线的横向距离就会越大，一般按照设计稿的样式来就ok
        // 第一个起始坐标越大，贝塞尔曲线的横向距离就会越大
        // 第一条阶段
        float firstEndX = (startX + startX - 20) / 2;
        float firstEndY = startY;
        // The second curve goes from that point to the cart. Its control point is halfway across
        // in x and at the raised y, so the image arcs over before dropping.
        path.quadTo(firstEndX, firstEndY, endX, endY);
        // 第二阶段
        path.quadTo((endX + toX) / 2, endY, toX, toY);

        // mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，如果是true，path会形成一个闭环
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        // The animated value is a distance along the path from 0 to its full length; getPosTan
        // turns each value into an x,y point over 400 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, pathMeasure.getLength());
        animator.setDuration(400);

        // 加速插值器
        animator.setInterpolator(new AccelerateInterpolator());

        // ★★★★★属性动画运行监听
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 运行过程中获取距离不断变化的贝塞尔曲线的中间点坐标
                float value = (float) animation.getAnimatedValue();
                // mCurrentPosition此时就是中间距离点的坐标值
                pathMeasure.getPosTan(value, mCurrentPosition, null);
                // 模拟贝塞尔曲线移动的x,y 坐标
                iv.setTranslationX(mCurrentPosition[0]);
                // Translation offsets from iv's layout position, which is the container's
                // top-left, so the path coordinates act as positions inside the container.
                iv.setTranslationY(mCurrentPosition[1]);
            }
        });
        //### 开始执行动画
        animator.start();

        // 当动画结束后：
        animator.addListener(new Animator.AnimatorListener() {
            // 当动画开始
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // 当动画结束
            @Override
            public void onAnimationEnd(Animator animation) {
                // 把移动的图片imageview从父布局里移除
                container.removeView(iv);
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
     * 刷新购物车
     * @param flag
     */
    private void refreshCart(int flag, MenuBean product) {
        // Totals are recomputed from cartItems every time rather than adjusted. For example, 2 ×
        // 12.5 plus 1 × 8.0 gives a count of 3 and a price of 33.0.
        totalCount = 0;
        totalPrice = 0;
        // 遍历商品列表
        for (int i = 0; i < cartItems.size(); i++) {
            MenuBean product1 = cartItems.get(i);
            // The line total uses productSystemPrice, the same price shown in each row.
            double productTotal = product1.productSystemPrice * product1.productNum; // 单品总价
            totalPrice += productTotal;
            totalCount += product1.productNum;
        }

        // 设置数量
        cartBadge.setBadgeCount(totalCount);
        moneyText.setText("￥" + NumberFormatUtils.formatPrice(totalPrice));
        // An empty cart disables paying and closes the open list and its background mask.
        if (totalCount > 0) {
            cartIcon.setImageResource(R.drawable.diancan_zhuotai_enabled);
            payButton.setEnabled(true);
        } else {
            cartIcon.setImageResource(R.drawable.diancan_zhuotai_disabled);
            payButton.setEnabled(false);
            bgView.setVisibility(View.GONE);
            cartListLayout.setVisibility(View.GONE);
        }
        // flag is 1 for add, 0 for reduce, 2 for clear and 4 for reload. It is sent as "type"
        // along with the product, if there is one, and this controller's own CartReceiver gets it
        // as well.
        if (broadcastChange) { // 本界面修改了购物车，通过广播通知其他界面
            if (broadcastManager != null) {
                Intent intent = new Intent("com.elritix.cart");
                intent.putExtra("type", flag);
                if (product != null) {
                    intent.putExtra("entity", product);
                }
                broadcastManager.sendBroadcast(intent);
            }

        } else {
            // A change received from elsewhere, or a reload, is passed straight to the listener
            // here.
            if (listener != null) {
                listener.onCartChanged(flag, product);
            }
        }
    }

    private void bindListeners() {
        bgView.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        cartIcon.setOnClickListener(clickListener);
        cartLayout.setOnClickListener(clickListener);
    }

    // 加载保存好的购物车
    private boolean restoreCart() {
        // Returns true when a cart was already in memory and nothing was done, and false when it
        // was loaded or created fresh.
        boolean restored = true;
        if (cartState == null) {
            String jsonCartData = PrefsHelper.getInstance().getString("diancan_cart");
            // cartItems is rebuilt from the stored map, so it is emptied first. An item count
            // saved in preferences becomes the starting state.
            cartItems.clear();
            if (!TextUtils.isEmpty(jsonCartData)) {
                try {
                    cartState = gson.fromJson(jsonCartData, CartCache.class);
                    if (cartState != null) {
                        // Both maps are replaced with empty ones when missing, so callers can use
                        // them without null checks.
                        if (cartState.categoryCounts == null) {
                            cartState.categoryCounts = new HashMap<>();
                        }
                        if (cartState.productMap == null) {
                            cartState.productMap = new HashMap<>();
                        }
                        // The list is filled in the key order of the stored map, which decides the
                        // row order.
                        Set<String> keySet = cartState.productMap.keySet();
                        for (String key : keySet) {
                            MenuBean product = cartState.productMap.get(key);
                            if (product != null) {
                                cartItems.add(product);
                            }
                        }
                    } else {
                        // When the stored data is empty, parses to null, or throws, a new empty
                        // cart for the current shop and table is used instead.
                        cartState = new CartCache(shopId, tableId, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    cartState = new CartCache(shopId, tableId, System.currentTimeMillis());
                }
            } else {
                cartState = new CartCache(shopId, tableId, System.currentTimeMillis());
            }
            // 刷新显示
            cartAdapter.notifyDataSetChanged();
            restored = false;
        }
        return restored;
    }

    public void destroy() {
        unregisterReceiver();
    }

    public void reduceProduct(MenuBean item, boolean changed) {
        // Without a product id the item cannot be found in the map, so the call is ignored.
        if (item == null || TextUtils.isEmpty(item.productId)) { // 数据错误，不能减
            return;
        }
        MenuBean product = getProduct(item.productId);
        // Nothing changes unless both the product and its category count are found.
        Integer categoryCount = product != null ? getCategoryCount(product.productCategoryId) : null;
        if (product != null && categoryCount != null) {
            HashMap<String, MenuBean> productMap = getProducts();
            // At a quantity of 1 or less the product leaves the map and the list. The removed
            // object is still passed to refreshCart to describe the change.
            if (product.productNum <= 1) {
                productMap.remove(product.productId);
                cartItems.remove(product);
            } else {
                product.productNum = product.productNum - 1;
            }
            // The category entry holds the total quantity across that category's products. For
            // example, 5 becomes 4, and an entry at 1 is removed.
            if (categoryCount <= 1) {
                getCategoryCounts().remove(product.productCategoryId);
            } else {
                putCategoryCount(product.productCategoryId, categoryCount - 1);
            }
            // 刷新界面
            cartAdapter.notifyDataSetChanged();
            if (changed) {
                saveCart();
            }
            // This must be set before refreshCart, which reads it to decide whether to broadcast.
            broadcastChange = changed;
            // 刷新购物车
            refreshCart(0, product);
        }
    }

    public void registerReceiver() {
        // Listens on the same action that refreshCart sends, so this instance hears other
        // controllers and its own broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elritix.cart");
        receiver = new CartReceiver();
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * This changes only the map; a caller adding a new product must also add it to cartItems, as
     * addProduct does.
     */
    public void putProduct(String id, MenuBean product) {
        HashMap<String, MenuBean> productMap = getProducts();
        productMap.put(id, product);
    }

    public void setListener(CartChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Overwrites any existing count for the category.
     */
    public void putCategoryCount(String categoryId, int count) {
        HashMap<String, Integer> categoryCounts = getCategoryCounts();
        categoryCounts.put(categoryId, count);
    }

    /**
     * This does nothing if registerReceiver was never called.
     */
    public void unregisterReceiver() {
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    // 添加一件商品到购物车
    public void addProduct(MenuBean product, boolean changed) {
        // Products without an id are ignored, as in reduceProduct.
        if (product == null || TextUtils.isEmpty(product.productId)) {
            return;
        }
        // A product not yet in the cart is cloned with a quantity of 1, so the caller's object is
        // not shared with the cart. Later adds increment the clone.
        MenuBean existProduct = getProduct(product.productId);
        if (existProduct == null) {
            existProduct = product.clone();
            existProduct.productNum = 1;
            cartItems.add(existProduct);
            putProduct(existProduct.productId, existProduct);
        } else {
            existProduct.productNum++;
        }
        // 同分类品种数加一
        Integer categoryCount = getCategoryCount(existProduct.productCategoryId);
        // The category total goes up by one on every add, for a new product or an existing one.
        if (categoryCount == null) {
            putCategoryCount(existProduct.productCategoryId, 1);
        } else {
            putCategoryCount(existProduct.productCategoryId, categoryCount + 1);
        }
        // 刷新界面
        cartAdapter.notifyDataSetChanged();
        // 刷新购物车
        broadcastChange = changed; // 记录是否需要发送广播
        if (changed) {
            saveCart();
        }
        refreshCart(1, existProduct);
    }

    // 点击后首先触发添加逻辑，还有一个动画效果
    public void addProductWithAnimation(MenuBean product, ImageView img) {
        // A missing image cancels the whole action, including the add.
        if (img == null) {
            return;
        }
        // 加入购物车
        addProduct(product, true);
        // 动画效果
        flyToCart(img);
    }

    /**
     * Handles clicks on the cart icon, the cart bar, the clear button, the pay button and the
     * background mask.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.iv_cart:
                case R.id.layout_btn:
                    // The list opens only when there are items, and a second click closes it.
                    if (bgView.getVisibility() == View.GONE) {
                        if (cartItems.size() > 0) {
                            bgView.setVisibility(View.VISIBLE);
                            cartListLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bgView.setVisibility(View.GONE);
                        cartListLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_cart_clear:
                    // The flag is set here so clearCart's refresh broadcasts the clear to other
                    // controllers.
                    broadcastChange = true;
                    clearCart();
                    break;
                case R.id.tv_go_pay: // 去付款
                    // 传送购物车的商品列表
                    ArrayList<JsonMenu> list = new ArrayList<>();
                    // Only id and quantity are sent for each item; for example, two items become a
                    // two-element JSON array.
                    for (MenuBean item : cartItems) {
                        if (item != null) {
                            // 将MenuBean中非必要数据去除
                            JsonMenu jsonMenu = new JsonMenu();
                            jsonMenu.productId = item.productId;
                            jsonMenu.productNum = item.productNum;
                            list.add(jsonMenu);
                        }
                    }
                    String jsonList = new Gson().toJson(list);
                    if (!TextUtils.isEmpty(jsonList)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", shopId);
                        bundle.putString("id_one", tableId);
                        bundle.putString("entity",jsonList);
                        // peopleNum is added only when a cart is loaded.
                        if(cartState!=null) {
                            bundle.putInt("peopleNum", cartState.count);
                        }
                        Intent intent = new Intent(context, DiancanSubmitActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.view_bg:
                    bgView.setVisibility(View.GONE);
                    cartListLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    public void clearCart() {
        // The stored data is blanked before restoreCart runs, so the reload finds empty data and
        // starts a fresh CartCache.
        PrefsHelper.getInstance().putString("diancan_cart", "");
        cartState = null; // 将内存中的缓存也清除了
        // This also empties cartItems and refreshes the adapter.
        restoreCart();
        bgView.setVisibility(View.GONE);
        cartListLayout.setVisibility(View.GONE);
        // This reports type 2 without a product.
        refreshCart(2, null);
    }

    // 获取购物车的商品情况
    public HashMap<String, MenuBean> getProducts() {
        if (cartState != null) {

            return cartState.productMap;
        }
        // restoreCart always leaves cartState non-null, so the second return cannot dereference
        // null.
        restoreCart();
        return cartState.productMap;
    }

    /**
     * Returns null when the product is not in the cart.
     */
    public MenuBean getProduct(String productId) {
        HashMap<String, MenuBean> productMap = getProducts();
        return productMap.get(productId);
    }

    /**
     * Returns null, not zero, for a category with nothing in the cart; reduceProduct relies on
     * that to skip unknown items.
     */
    public Integer getCategoryCount(String categoryId) {
        return getCategoryCounts().get(categoryId);
    }

    // 获取同品类物品的购物车中的数量情况
    public HashMap<String, Integer> getCategoryCounts() {
        if (cartState != null) {
            return cartState.categoryCounts;
        }
        restoreCart();
        return cartState.categoryCounts;
    }
    /**
     * The order matters: the views must exist before listeners are attached and totals are shown,
     * and the receiver is registered before the first reload reports type 4.
     */
    public void init(ViewGroup parent,String shopId,String tableId) {
        // 购物车列表容器
        this.container = parent;
        this.shopId = shopId;
        this.tableId = tableId;
        // 初始化views
        initViews();
        // 控件添加监听器
        bindListeners();
        // 添加广播接收
        registerReceiver();
        // 载入本地购物车
        reload(4);
    }

    /**
     * Loads from preferences only when no cart is in memory, then refreshes the display and
     * reports TYPE.
     */
    public void reload(int TYPE) {
        restoreCart();
        refreshCart(TYPE, null);
    }

    /**
     * type uses the same codes as refreshCart's flag: 1 add, 0 reduce, 2 clear, 4 reload; entity
     * is null for clear and reload.
     */
    public interface CartChangeListener {
        void onCartChanged(int type,MenuBean entity);
    }
    /**
     * Applies cart changes broadcast by any controller that uses the "com.elritix.cart" action.
     */
    private class CartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Intents without a type are ignored.
                int type = intent.getIntExtra("type", -1);
                if (type == -1) {
                    return;
                }
                // Type 4 drops the in-memory cart and reloads it from preferences.
                if (type == 4) {
                    cartState = null; // 判断是否是其他界面触发了创建购物车的广播，若是则清除缓存，重新载入
                    reload(4);
                } else {
                    MenuBean product = intent.getParcelableExtra("entity");
                    // 广播改变标记
                    if (broadcastChange) {
                        broadcastChange = false;
                        if (listener != null) {
                            listener.onCartChanged(type, product);
                        }
                    } else { // 购物车被其他模块更改过，更新购物车视图
                        // The change is replayed with changed set to false, so it is neither saved
                        // nor broadcast again. Type 2 calls clearCart, which also blanks the
                        // stored cart data.
                        switch (type) {
                            case 1:
                                addProduct(product, false);
                                break;
                            case 0:
                                reduceProduct(product, false);
                                break;
                            case 2:
                                clearCart();
                                break;
                        }
                    }
                }
            }
        }
    }
}
