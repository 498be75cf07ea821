/*
 * Shows the detail page of one product. onCreate reads the goods id from the "id" extra, builds
 * the views, registers the click, pager and EventBus listeners, and shows the page-state overlay.
 * The first onResume then calls loadGoodDetail, whose reply either fills the views through
 * bindGoodDetail or leaves an error state on the overlay. The comma-separated image list is kept
 * in imageList, which the pager adapter, the page counter and the buy dialog thumbnail all read.
 * The cart count is sent and received as EventCart, and the buy dialog keeps a quantity, bounded
 * by the purchase limit, that is passed on to the order screen.
 */
package com.elritix.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.api.ShopCartApi;
import com.elritix.base.AppHelper;
import com.elritix.cart.CartActivity;
import com.elritix.cart.entity.EventCart;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.dialog.DialogShow;
import com.elritix.shop.entity.GoodDetail;

import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

/**
 *   商品详情
 */
public class ShopGoodsDetailActivity extends BaseActivity {

    /**
     * Set only from the "id" extra in onCreate, so it stays null when the intent has no extras;
     * every API call and the order bundle use it as given.
     */
    private String goodsId;
    private ImageView backButton, cartButton, collectButton;
    private FrameLayout headLayout;
    private ViewPager viewPager;
    private TextView pageIndex,nameView,specView,soldNumView,vipLabel,priceView,originPriceView,vipPriceView,limitView,deliveryView;

    private ImagePagerAdapter pagerAdapter;
    /**
     * Shared by ImagePagerAdapter, the page counter and the buy dialog thumbnail; bindGoodDetail
     * clears and refills it before notifying the adapter.
     */
    private ArrayList<ImgBean> imageList = new ArrayList<>();
    private WebView webView;
    private View bottomBar, activityLayout,discountView,couponView;
    private TextView addCartButton,buyNowButton,cartBadge;
    /**
     * skipCartEvent makes notice ignore the one event this activity posts itself; needsReload is
     * true only between onCreate and the first onResume, so details load once per instance.
     */
    private boolean skipCartEvent, needsReload;
    /**
     * Null until the first reply with a valid status-0 body; the purchase, cart and dialog code
     * reads its fields directly.
     */
    private GoodDetail goodDetail;
    private EventCart eventCart;

    /**
     * The buy dialog is built on its first use and then reused; buyCount is the quantity chosen in
     * it and dialogCartNum shows that quantity.
     */
    private DialogShow buyDialog;
    private TextView dialogCartNum;
    private int buyCount;

    private LoadingView pageStateManager;

    /**
     * Pages are backed by imageList, so the page count is whatever the last bindGoodDetail put
     * there, and each page is a plain ImageView created when the pager asks for it.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page gets a new ImageView that fills the pager and is center-cropped, so images
            // of any aspect ratio cover the square header.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            /* 加载图片 */
            ImgBean img = imageList.get(position);
            // A null entry leaves an empty page instead of failing, although bindGoodDetail itself
            // never adds null entries.
            if (img != null) {
                ImageLoader.loadImage(img.uploadUrl, imageView);
            }
            // The view must be added to the container here; the pager only keeps the returned
            // object as the page key.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Undoes the addView from instantiateItem, since the key object is the view itself.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The key returned by instantiateItem is the view, so matching by identity is enough.
            return view == object;
        }
    }

    /**
     * Zero hides the badge; other values are shown as they are, capped at two digits, so 7 shows
     * "7" and 150 shows "99+".
     */
    private void updateCartBadge(int cart) {
        if (cart == 0){
            cartBadge.setVisibility(View.GONE);
        }else {
            cartBadge.setVisibility(View.VISIBLE);
            cartBadge.setText(cart > 99?"99+":""+cart);
        }
    }

    /**
     * Precondition: goodDetail is non-null. Rebuilds every part of the page from it, then loads
     * the HTML description and reveals the bottom bar, which keeps the purchase buttons usable
     * only once data exists.
     */
    private void bindGoodDetail() {

        imageList.clear();
        if (!TextUtils.isEmpty(goodDetail.productImgs)){
            // For example, "a.jpg,b.jpg" yields two images with filetype 1; an empty or null
            // string leaves the list empty and hides the counter.
            String[] images =  goodDetail.productImgs.split(",");

            for (int i=0 ; i<images.length ; i++){
                ImgBean imgBean = new ImgBean();
                imgBean.uploadUrl = images[i];
                imgBean.filetype = 1;
                imageList.add(imgBean);
            }
        }

        if (imageList.size()>0){
            pageIndex.setVisibility(View.VISIBLE);
            // The counter starts at 1 of N; onPageSelected updates it after that.
            pageIndex.setText(1 + "/" + imageList.size());
        }else {
            pageIndex.setVisibility(View.GONE);
        }
        // Must follow the refill so the pager asks for the new count and pages.
        pagerAdapter.notifyDataSetChanged();
        nameView.setText(goodDetail.productName);
        specView.setText(goodDetail.productPackage==null?"":("规格："+goodDetail.productPackage));
        soldNumView.setText("已售"+goodDetail.saledNumber);
        // productSystemPrice is the price shown as the selling price; productPrice appears struck
        // through beside it only when the two differ.
        priceView.setText("￥" + NumberFormatUtils.formatPrice(goodDetail.productSystemPrice));
        if (goodDetail.productPrice != goodDetail.productSystemPrice){
            originPriceView.setVisibility(View.VISIBLE);
            originPriceView.setText("￥" + NumberFormatUtils.formatPrice(goodDetail.productPrice));
        }else {
            originPriceView.setVisibility(View.GONE);
        }
        // Cleared first because only price type 0 with a positive minVipPrice writes to it.
        vipPriceView.setText("");

        // Price type 0 hides the label and ties the activity row to the coupon flag; types 1 and 2
        // differ only in label text and background, and both show the discount and activity rows.
        // Any other value leaves these views as they were.
        switch (goodDetail.priceType){
            case 0: //普通价格
                vipLabel.setVisibility(View.GONE);
                if (goodDetail.minVipPrice>0) vipPriceView.setText("会员价￥"+NumberFormatUtils.formatPrice(goodDetail.minVipPrice)+"起");
                discountView.setVisibility(View.GONE);
                if (goodDetail.isHaveCoupon == 0){ //没有优惠券
                    activityLayout.setVisibility(View.GONE);
                }else {
                    activityLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1: //会员价
                vipLabel.setVisibility(View.VISIBLE);
                vipLabel.setBackgroundResource(R.drawable.orange_shape_ff8800_r3);
                vipLabel.setText("会员价");
                discountView.setVisibility(View.VISIBLE);
                activityLayout.setVisibility(View.VISIBLE);
                break;
            case 2: //特价
                vipLabel.setVisibility(View.VISIBLE);
                vipLabel.setBackgroundResource(R.drawable.red_shape_ff4c4c_r3);
                vipLabel.setText("特价");
                discountView.setVisibility(View.VISIBLE);
                activityLayout.setVisibility(View.VISIBLE);
                break;

        }
        // A limit of 0 means no limit; for example, 3 shows "每人限购3件".
        if (goodDetail.productLimitNumber != 0){
            limitView.setVisibility(View.VISIBLE);
            limitView.setText("每人限购"+goodDetail.productLimitNumber + "件");
        }else {
            limitView.setVisibility(View.GONE);
        }

        // Coupon row follows isHaveCoupon, shown only when it equals 1.
        couponView.setVisibility(goodDetail.isHaveCoupon==1?View.VISIBLE:View.GONE);

        // Starts from deliveryType; a nonzero fee adds a second line with the fee, and a nonzero
        // minSendFee adds the free-delivery threshold after it.
        String delivery = goodDetail.deliveryType;
        if (goodDetail.sendGoodsFee != 0){//有配送费
            delivery += "\n配送费￥" +  NumberFormatUtils.formatPrice(goodDetail.sendGoodsFee);
            if (goodDetail.minSendFee != 0){
                delivery += "（满"+goodDetail.minSendFee + "元免配送费）";
            }
        }
        deliveryView.setText(delivery);
        // Replaces the loading placeholder set in initViews with the URL that
        // AppHelper.getImageUrl builds from productDetail.
        webView.loadUrl(AppHelper.getImageUrl(goodDetail.productDetail));

        /* 收藏按钮 */
        collectButton.setSelected(goodDetail.isCollect == 1);

        /* 购物车角标 */
        updateCartBadge(goodDetail.shopCartNum);

        // The bottom bar is made visible only here, after all fields are bound.
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Needs initViews to have run, since it sets listeners on the views found there; the EventBus
     * registration here is undone in onDestroy.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        cartButton.setOnClickListener(clickListener);
        collectButton.setOnClickListener(clickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the second page shows "2/N".
                pageIndex.setText((position + 1) + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        addCartButton.setOnClickListener(clickListener);
        buyNowButton.setOnClickListener(clickListener);
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates the layout, finds the views and configures the header, pager, strike-through price
     * and WebView; no data is bound here.
     */
    private void initViews() {
        setContentView(R.layout.shop_activity_goods_detail);
        backButton = findViewById(R.id.toolbar_left);
        cartButton = findViewById(R.id.toolbar_cart);
        cartBadge = findViewById(R.id.tv_cart_number);
        collectButton = findViewById(R.id.toolbar_collect);
        headLayout = findViewById(R.id.layout_head);
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) headLayout.getLayoutParams();
        // The head layout height is set to the screen width, so a full-width image header is
        // square.
        layoutParams.height = ScreenUtils.getScreenWidth();
        headLayout.setLayoutParams(layoutParams);
        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndex = findViewById(R.id.tv_num);
        nameView = findViewById(R.id.tv_good_name);
        specView = findViewById(R.id.tv_guige);
        soldNumView = findViewById(R.id.tv_sold_num);
        vipLabel = findViewById(R.id.tv_huiyuan_label);
        priceView = findViewById(R.id.tv_price);
        originPriceView = findViewById(R.id.tv_origin_price);
        // setFlags replaces all paint flags, so anti-aliasing is set together with strike-through
        // to keep the text smooth.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        vipPriceView = findViewById(R.id.tv_huiyuan_price);
        limitView = findViewById(R.id.tv_limit);
        deliveryView = findViewById(R.id.tv_delivery);
        activityLayout = findViewById(R.id.layout_huodong);
        discountView = findViewById(R.id.tv_discount);
        couponView = findViewById(R.id.tv_coupon);

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets an HTTPS page load some HTTP content.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Plain clients keep link navigation inside this WebView instead of handing it to another
        // app.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Placeholder text shown until bindGoodDetail loads the real description.
        webView.loadData("加载中...", "text/html; charset=UTF-8", "UTF-8");

        bottomBar = findViewById(R.id.layout_bottom);
        addCartButton = findViewById(R.id.tv_add_cart);
        buyNowButton = findViewById(R.id.tv_buy_now);
    }

    /**
     * Reuses one EventCart instance and sets skipCartEvent before posting, so this activity's own
     * notice drops the next event it receives instead of applying its own count twice.
     */
    private void postCartEvent(int cart) {
        if (eventCart == null) {
            eventCart = new EventCart(0);
        }
        eventCart.cartNum = cart;
        skipCartEvent = true;
        EventBus.getDefault().post(eventCart);
    }

    /**
     * Shows a non-cancellable progress dialog. On status 0 the reply data is the new cart total,
     * which updates the local badge and is broadcast to other subscribers.
     */
    private void addToCart() {
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        ShopCartApi.addShopCart(goodsId, goodDetail.productLimitNumber, goodDetail.activityId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object result) {
                // Dismissed before the isFinishing check so the progress dialog is not left
                // showing when the activity is closing.
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo rs = (JsonInfo) result;
                    if (status == 0) {
                        ToastUtil.showToast("成功加入购物车");

                         Integer cart = (Integer) rs.getData();
                        updateCartBadge(cart);
                        postCartEvent(cart);
                    } else {
                        ToastUtil.showToast(rs.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    /**
     * 获取商品详情
     */
    private void loadGoodDetail() {
        // Outcomes: a valid product hides the overlay and binds it; an invalid one disables retry
        // and shows a "not found" error; a null body, a nonzero status or a failure shows the
        // overlay's error, the last two with a toast; a network error shows the error only.
        ShopApi.getProductInfoDetail(goodsId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object result) {
                if (isFinishing()) {
                    return;
                }
                AppHelper.dismissDialog();
                if (success) {
                    JsonInfo rs = (JsonInfo) result;
                    if (status == 0) {
                        GoodDetail goods = (GoodDetail) rs.getData();
                        if (goods != null) {
                            goodDetail = goods;
                            // isValidity equal to 1 is the only path that binds data; every other
                            // value ends in the error state configured just below.
                            if (goodDetail.isValidity == 1){ //商品是否存在
                                pageStateManager.dismiss();
                                bindGoodDetail();
                                return;
                            }

                            pageStateManager.setRetryEnabled(false);
                            pageStateManager.setErrorText("该商品不存在");
                            pageStateManager.setErrorImageRes(R.drawable.icon_empty_default);
                        }
                        // Reached for an invalid product and also for a null body, where the
                        // overlay keeps whatever error settings it already had.
                        pageStateManager.showError();
                    } else {
                        pageStateManager.showError();
                        ToastUtil.showToast(rs.getMsg());
                    }
                } else {
                    pageStateManager.showError();
                    ToastUtil.showToast((String) result);
                }
            }

            @Override
            public void onNetworkError() {
                pageStateManager.showError();
            }
        });
    }

    /**
     * 收藏/取消收藏
     *
     * @param isCollect 收藏/取消收藏
     */
    public void toggleCollect(int isCollect) {
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        ShopApi.isCollected(goodsId, isCollect,1, new ApiCallback() {
            @Override
            public void onResult(boolean success, int status, Object result) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo rs = (JsonInfo) result;
                    if (status == 0) {
                        Integer collect = (Integer) rs.getData();
                        if (collect!=null)collectButton.setSelected(collect==1);
                    } else {
                        ToastUtil.showToast(rs.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    /*购买dialog*/
    public  void showBuyDialog() {
        // The dialog is built only once, so the price, the limit text, the thumbnail and the
        // starting buyCount come from the goodDetail present at the first call, and later opens
        // keep the last chosen quantity.
        if (buyDialog == null) {
            View contentDialog = LayoutInflater.from(this).inflate(R.layout.shop_dialog_layout, null);

            DialogShow.DialogShowBuilder bulider = new DialogShow.DialogShowBuilder();
            bulider.setContentView(contentDialog);
            bulider.setGravity(Gravity.BOTTOM);
            bulider.setThemeResId(R.style.Dialog_Bottom);
            buyDialog = bulider.build();

            ImageView closeButton = (ImageView) contentDialog.findViewById(R.id.iv_close);  // 关闭
            RoundedImageView goodImage = (RoundedImageView) contentDialog.findViewById(R.id.iv_good_image); // 商品图片
            TextView priceTextview = (TextView) contentDialog.findViewById(R.id.tv_price_dialog); // 商品价格
            TextView goodsNumber = (TextView) contentDialog.findViewById(R.id.tv_xian); // 限购数量
            ImageView addButton = (ImageView) contentDialog.findViewById(R.id.iv_add); // 添加
            ImageView reduceButton = (ImageView) contentDialog.findViewById(R.id.iv_reduce); // 减少
            dialogCartNum = (TextView) contentDialog.findViewById(R.id.tv_cart_num);  //购买商品数量
            Button buyGoodsButton = (Button) contentDialog.findViewById(R.id.btn_buy_sure); //购买商品

            closeButton.setOnClickListener(clickListener);
            addButton.setOnClickListener(clickListener);
            reduceButton.setOnClickListener(clickListener);
            buyGoodsButton.setOnClickListener(clickListener);

            priceTextview.setText("￥"+NumberFormatUtils.formatPrice(goodDetail.productSystemPrice));

            // Starts at one item, dropped to 0 when the buyer has already reached the limit, which
            // makes the confirm button refuse.
            buyCount = 1;
            if (goodDetail.productLimitNumber!= 0){ //限购商品
                goodsNumber.setVisibility(View.VISIBLE);
                goodsNumber.setText("每人限购"+ goodDetail.productLimitNumber+"件，"+"您已购买"+goodDetail.saleProductNum+"件"); //每人限购数量

                // For example, limit 5 and 5 already bought gives buyCount 0; limit 5 and 2 bought
                // keeps 1.
                if (goodDetail.productLimitNumber <= goodDetail.saleProductNum) { //判断商品是否限购购买
                    buyCount = 0;
                }
            }else { //不是限购商品
                goodsNumber.setVisibility(View.GONE);
            }
            dialogCartNum.setText(""+buyCount);

            if (imageList.size() != 0) { //商品图片
                ImageLoader.loadImage(imageList.get(0).uploadUrl, goodImage);
            }
        }
        // Calling it again while the dialog is open closes it, so the method toggles the dialog.
        if (buyDialog.isShowing()) {
            buyDialog.dismiss();
        } else {
            buyDialog.show(getSupportFragmentManager(), "share");
        }
    }

    /**
     * One listener for the toolbar, the bottom bar and the dialog buttons, told apart by view id;
     * the dialog ids work only once showBuyDialog has set dialogCartNum.
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            Bundle bundle;
            switch (v.getId()) {
                case R.id.toolbar_left:
                    finish();
                    break;
                case R.id.toolbar_cart: //  跳转到购物车页面
                    navigateTo(CartActivity.class);
                    break;
                case R.id.toolbar_collect: //  收藏商品
                    // Asks for the opposite of the current selected state: 1 when not collected, 0
                    // when collected.
                    toggleCollect(!collectButton.isSelected() ? 1 : 0);
                    break;

                case R.id.tv_add_cart: // 加入购物车
                    addToCart();
                    break;
                case R.id.tv_buy_now: // 立即购买
                    showBuyDialog();
                    break;

                case R.id.iv_close: //点击关闭dialog
                    if (buyDialog!=null) buyDialog.dismiss();
                    break;
                case R.id.iv_add:
                    if (goodDetail.productLimitNumber != 0){ //是否限购，0不限购
                        // Caps the quantity at limit minus already bought, so limit 5 and 2 bought
                        // allows up to 3; when buyCount is 0 because the limit is used up, 0 < 0
                        // fails and it stays 0.
                        if (buyCount < goodDetail.productLimitNumber - goodDetail.saleProductNum){
                            buyCount++;
                        }
                    }else {
                        buyCount++;
                    }
                    dialogCartNum.setText(buyCount+"");
                    break;
                case R.id.iv_reduce:
                    // Never goes below 1 through this button; a 0 set by the limit check stays 0.
                    if (buyCount > 1) buyCount--;
                    dialogCartNum.setText(buyCount+"");
                    break;
                case R.id.btn_buy_sure: //立即购买
                    if (buyDialog!=null) buyDialog.dismiss();
                    // Dismissed first so the dialog closes even when the purchase is refused.
                    if (buyCount==0) { //不能购买
                        ToastUtil.showToast("您已不能购买此商品");
                        return;
                    }
                    bundle = new Bundle();
                    bundle.putInt("type", 1);
                    // The order screen gets type 1 and an "id,count" string, for example "123,2"
                    // for two items of product 123.
                    bundle.putString("entity", goodsId + "," + buyCount); //商品ID + 购买数量
                    navigateWithBundle(ShopSubmitOrderActivity.class, bundle);
                    break;
            }
        }
    };

    /**
     * Runs on the main thread, so it can touch the badge directly; the skip flag is consumed by
     * exactly one event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notice(EventCart message) {
        if (skipCartEvent) {
            skipCartEvent = false;
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (message != null) {
            updateCartBadge(message.cartNum);
        }
    }

    /**
     * initViews must come before bindListeners, and the overlay is shown before loading starts;
     * the actual load waits for onResume through needsReload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取从上个页面传来的值：商品ID
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                goodsId = bundle.getString("id");
            }
        }
        initViews();
        bindListeners();
        pageStateManager = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadGoodDetail();
            }
        });
        pageStateManager.show();
        needsReload = true;
    }

    /**
     * Dismisses the overlay, unregisters from EventBus to match the registration in bindListeners,
     * and stops and destroys the WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageStateManager != null) {
            pageStateManager.dismiss();
        }
        EventBus.getDefault().unregister(this);

        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    /**
     * Loads details only on the first resume after creation, so coming back from the cart or order
     * screens does not reload the page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needsReload) {
            needsReload = false;
            loadGoodDetail();
        }
    }
}
