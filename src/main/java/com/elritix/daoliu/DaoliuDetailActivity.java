/*
 * Shows one product's detail screen for the goods id passed in the launching intent. On the first
 * resume it fetches the detail through DivertApi, then fills the banner pager, price, limit,
 * delivery, store, countdown and stock views from the result. One shared click listener routes
 * page and dialog clicks by view id: back, collect toggle through ShopApi, store look, and a
 * bottom quantity dialog whose confirm opens the submit screen with id and quantity. Most handlers
 * read goodsDetail, which is set only by a load that succeeds. A RESULT_OK from the grade screen
 * triggers a fresh load.
 */
package com.elritix.daoliu;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;
import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.DivertApi;
import com.elritix.api.ShopApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.daoliu.entity.DaoliuGoodDetail;
import com.elritix.dialog.DialogShow;
import com.elritix.main.UserMainActivity;
import com.elritix.mine.ChongzhiGradeActivity;
import com.elritix.util.DateUtils;

import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * <p>
 * 商品详情页面
 */
public class DaoliuDetailActivity extends BaseActivity {

    /**
     * Bottom quantity dialog, built lazily on the first showBuyDialog call and reused afterwards,
     * so its price, limit line and starting quantity reflect the detail as it was at first build.
     */
    private DialogShow buyDialog;

    /**
     * Read from the "id" extra in onCreate and left null when the intent has no extras; sent with
     * every detail fetch and collect toggle and forwarded to the submit screen.
     */
    private String goodsId;

    /**
     * Null until a load returns code 0 with non-null data; it is also replaced when that data has
     * isValidity other than 1, even though the views are then not filled.
     */
    private DaoliuGoodDetail goodsDetail;

    /**
     * Rebuilt from productImgs on each showGoodsInfo; it backs ImagePagerAdapter and the "n/total"
     * counter.
     */
    private ArrayList<ImgBean> bannerImages=new ArrayList<>();

    /**
     * Quantity chosen in the dialog: set to 1 when the dialog is built, or 0 when the per-person
     * limit is already used, then stepped by the add and reduce buttons.
     */
    private int buyNum;

    /**
     * Set in onCreate so that only the first onResume triggers a load; later resumes keep the
     * shown data.
     */
    private boolean needReload;

    private LoadingView statusHelper;

    private FrameLayout headLayout;
    private ImageView backButton;
    private ImageView collectButton;

    private ViewPager bannerPager;
    
    private ImagePagerAdapter bannerAdapter;
    private TextView pageNumText;
    private TextView goodsNameText;
    private TextView specText;
    private TextView soldNumText;
    private TextView priceText;
    private TextView originPriceText;
    private TextView limitText;
    private TextView deliveryText;
    private WebView detailWebView;
    private CircleImageView storeImage;
    private TextView storeNameText;
    private View lookView;
    private Button buyButton;
    private CountDownTimerView countdownView;
    private ProgressBar progressBar;
    private TextView leaveTimeText;

    /**
     * Quantity label inside the buy dialog; assigned only in showBuyDialog, which is also the only
     * place the add and reduce buttons that use it get wired.
     */
    private TextView cartNumText;

    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.toolbar_left:
                    finish();
                    break;
                case R.id.toolbar_collect:
                    // Requests the opposite of the current selection; the selected state itself
                    // changes only when the server replies in toggleCollect.
                    boolean isCollect = !collectButton.isSelected();
                    toggleCollect(isCollect ? 1 : 0);
                    break;
                case R.id.tv_look:
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 7);
                    navigateWithBundle(UserMainActivity.class, bundle);
                    break;
                case R.id.btn_buy:
                    // buyLimit 1 and 2 show upgrade prompts with different texts; any other value
                    // opens the quantity dialog.
                    if(goodsDetail.buyLimit == 1){
                        showLimitDialog("您暂无购买权限，请先升级会员后再购买");
                    }else if(goodsDetail.buyLimit == 2){
                        showLimitDialog("您的购买次数已用完，需升级更高等级会员才可继续购买");
                    }else{
                        showBuyDialog();
                    }
                    break;
                case R.id.iv_close:
                    if (buyDialog != null) {
                        buyDialog.dismiss();
                    }
                    break;
                case R.id.iv_add:
                    // The cap is the remaining allowance limitNum - saleProductNum, and -1 means
                    // no limit. Example: limitNum 5, saleProductNum 3 gives a cap of 2, so from 2
                    // the toast shows and buyNum stays 2.
                    if(goodsDetail.limitNum != -1 && buyNum >= (goodsDetail.limitNum - goodsDetail.saleProductNum)){
                        ToastUtil.showToast("不能超出限购数量");
                        return;
                    }
                    buyNum++;
                    cartNumText.setText(buyNum + "");
                    break;
                case R.id.iv_reduce:
                    // Reduce stops at 1; a quantity of 0 set for an exhausted limit stays 0
                    // because add is also blocked (0 >= a remaining allowance of 0 or less).
                    if (buyNum <= 1) {
                        return;
                    }
                    buyNum--;
                    cartNumText.setText(buyNum + "");
                    break;
                case R.id.btn_buy_sure:
                    if (buyDialog != null) {
                        buyDialog.dismiss();
                    }
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("id", goodsId);
                    bundle2.putInt("number", buyNum);
                    navigateWithBundle(DaoliuSubmitActivity.class, bundle2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Needs goodsDetail set by loadGoodsDetail; it is called again on each reload and resets the
     * banner, texts and countdown each time.
     */
    private void showGoodsInfo(){
        bannerImages.clear();
        if(!TextUtils.isEmpty(goodsDetail.productImgs)){
            // Each comma-separated entry becomes one page with filetype 1, so "a.jpg,b.jpg" gives
            // two pages; empty or null productImgs leaves the banner empty and hides the counter.
            final String[] imgs=goodsDetail.productImgs.split(",");
            for(int i=0;i<imgs.length;i++){
                ImgBean bean=new ImgBean();
                bean.uploadUrl=imgs[i];
                bean.filetype=1;
                bannerImages.add(bean);
            }
        }
        if(bannerImages.size()>0){
            pageNumText.setVisibility(View.VISIBLE);
            pageNumText.setText("1/"+bannerImages.size());
        }else{
            pageNumText.setVisibility(View.GONE);
        }
        // Called after the list is rebuilt so the pager's count matches bannerImages.
        bannerAdapter.notifyDataSetChanged();
        goodsNameText.setText(goodsDetail.productName);
        specText.setText(goodsDetail.productPackage==null?"":"规格："+goodsDetail.productPackage);
        soldNumText.setText("已售"+goodsDetail.sellNum);
        priceText.setText("￥" + NumberFormatUtils.formatPrice(goodsDetail.productDivertPrice));
        // The struck-through original price appears only when it differs from the price being
        // charged.
        if (goodsDetail.productPrice != goodsDetail.productDivertPrice) {
            originPriceText.setVisibility(View.VISIBLE);
            originPriceText.setText("￥" + NumberFormatUtils.formatPrice(goodsDetail.productPrice));
        } else {
            originPriceText.setVisibility(View.GONE);
        }
        if (goodsDetail.limitNum != -1) {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText("每人限购" + goodsDetail.limitNum + "件，您已购买" + goodsDetail.saleProductNum + "件");
        } else {
            limitText.setVisibility(View.GONE);
        }
        buyButton.setVisibility(View.VISIBLE);
        // Stock and limit decide the button state only when buyLimit is 0; with other values it
        // stays enabled so a tap shows the upgrade prompt. Example: limitNum 3, saleProductNum 3
        // disables it, and surplusSellNum 0 disables it regardless of limit.
        if(goodsDetail.buyLimit == 0){
            if (goodsDetail.surplusSellNum <= 0) {
                buyButton.setEnabled(false);
            } else {
                if(goodsDetail.limitNum != -1){
                    buyButton.setEnabled(goodsDetail.limitNum > goodsDetail.saleProductNum);
                }else{
                    buyButton.setEnabled(true);
                }
            }
        }else{
            buyButton.setEnabled(true);
        }

        String deliveryTypeStr = goodsDetail.deliveryType == null ? "" : goodsDetail.deliveryType;
        // The fee line is added only for a non-zero fee, and the free-delivery threshold only
        // within it.
        if(goodsDetail.sendGoodsFee != 0){
            deliveryTypeStr += "\n配送费￥"+NumberFormatUtils.formatPrice(goodsDetail.sendGoodsFee);
            if(goodsDetail.minSendFee != 0){
                deliveryTypeStr += "（满"+goodsDetail.minSendFee+"元免配送费）";
            }
        }
        deliveryText.setText(deliveryTypeStr);
        detailWebView.loadUrl(AppHelper.getImageUrl(goodsDetail.productDetail));
        collectButton.setSelected(goodsDetail.isCollect == 1);
        //商铺
        ImageLoader.loadImage(goodsDetail.storeImg,storeImage);
        storeNameText.setText(goodsDetail.storeName);

        //倒计时
        countdownView.stop();
        // Remaining seconds come from the server's end and system times, not the device clock.
        // Example: endTime - systemTime = 3,600,000 ms gives 3600 seconds.
        int timeLong = (int) ((goodsDetail.endTime - goodsDetail.systemTime)/1000);
        // Beyond three days (259,200 s) a fixed end date is shown; otherwise the countdown runs
        // and its end callback opens the ended dialog.
        if(timeLong > 3*24*3600){
            countdownView.setBackgroundResource(R.drawable.black_shape_r3);
            countdownView.setText(DateUtils.formatMillis(goodsDetail.endTime,"yyyy.MM.dd HH:mm"));
        }else{
            countdownView.setBackgroundResource(0);
            countdownView.setText("");
            countdownView.setLeaveTime(timeLong);
            countdownView.start();
        }
        // The bar shows stock left out of canSellNum; the percent is guarded against a zero total.
        // Example: surplusSellNum 30, canSellNum 120 gives 25 formatted to one decimal.
        progressBar.setMax(goodsDetail.canSellNum);
        progressBar.setProgress(goodsDetail.surplusSellNum);
        leaveTimeText.setText("剩余"+NumberFormatUtils.formatOneDecimal(goodsDetail.canSellNum > 0 ? 100f*goodsDetail.surplusSellNum/goodsDetail.canSellNum : 0f)+"%");
    }

    /**
     * Wires page-level views only; the dialog's buttons are wired when the dialog is first built.
     * Needs initViews to have run.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        collectButton.setOnClickListener(clickListener);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pager positions start at 0, so one is added for the shown counter.
                pageNumText.setText((i + 1)+"/"+bannerImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        lookView.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        countdownView.setEndCallback(new CountDownTimerView.OnCountdownEndListener() {
            @Override
            public void onCountdownEnd() {
                showEndedDialog();
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.daoliu_activity_goods_detail);

        backButton = (ImageView) findViewById(R.id.toolbar_left);
        collectButton = (ImageView) findViewById(R.id.toolbar_collect);

        headLayout = (FrameLayout) findViewById(R.id.layout_head);
        CollapsingToolbarLayout.LayoutParams headParams = (CollapsingToolbarLayout.LayoutParams) headLayout.getLayoutParams();
        // Makes the header square by setting its height to the screen width.
        headParams.height = ScreenUtils.getScreenWidth();
        headLayout.setLayoutParams(headParams);

        bannerPager=findViewById(R.id.viewpager);
        bannerAdapter=new ImagePagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        pageNumText = findViewById(R.id.tv_num);

        goodsNameText = findViewById(R.id.tv_good_name);
        specText = findViewById(R.id.tv_guige);
        soldNumText = findViewById(R.id.tv_sold_num);
        priceText = findViewById(R.id.tv_price);
        originPriceText = findViewById(R.id.tv_origin_price);
        // setFlags replaces all paint flags, so anti-aliasing is set again alongside
        // strike-through.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        limitText = findViewById(R.id.tv_limit);
        deliveryText = findViewById(R.id.tv_delivery);

        detailWebView = findViewById(R.id.webView);
        WebSettings settings = detailWebView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            // Mode 0 is MIXED_CONTENT_ALWAYS_ALLOW, letting an HTTPS page load HTTP resources.
            settings.setMixedContentMode(0);
        }
        detailWebView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        detailWebView.setWebViewClient(new WebViewClient());
        // Placeholder text until showGoodsInfo loads the detail URL.
        detailWebView.loadData("加载中...", "text/html; charset=UTF-8", "UTF-8");

        storeImage = findViewById(R.id.iv_store_img);
        storeNameText = findViewById(R.id.tv_store_name);
        lookView = findViewById(R.id.tv_look);

        buyButton = findViewById(R.id.btn_buy);

        countdownView = findViewById(R.id.tv_countdown);
        progressBar = findViewById(R.id.pb_progress);
        leaveTimeText = findViewById(R.id.tv_leave);
    }

    /**
     * 显示活动已结束
     */
    private void showEndedDialog(){
        // The dialog's only button closes the screen, so an ended sale cannot be bought from here.
        DialogUtils.showStringMessageNegativeDialog(this, "商品活动已结束",
                R.string.dialog_btn_to_back, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    private void showLimitDialog(String content){
        DialogUtils.showResTitleStringMessageDialog(this,
                R.string.dialog_hint_wxts, content,
                R.string.dialog_btn_to_look_again, R.string.dialog_btn_to_grade,
                null,
                new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        // Opens the grade screen with request code 0; a RESULT_OK return makes
                        // onActivityResult reload the detail so the new buy permission is picked
                        // up.
                        navigateForResult(ChongzhiGradeActivity.class,null,0);
                    }
                });
    }

    /**
     * Also called from the loading view's retry. Code 0 with a valid item shows content; an
     * invalid item turns retry off and shows an empty-state message; other codes, failures and
     * null data show the error state.
     */
    private void loadGoodsDetail() {
        DivertApi.getProductDetail(goodsId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                statusHelper.showError();
            }

            @Override
            public void onResult(boolean success, int code, Object msg) {
                // Skips UI updates once the activity is finishing; onNetworkError has no such
                // check.
                if (isFinishing()) {
                    return;
                }
                AppHelper.dismissDialog();
                if (success) {
                    JsonInfo ji = (JsonInfo) msg;
                    if (code == 0) {
                        DaoliuGoodDetail info = (DaoliuGoodDetail) ji.getData();
                        if (info != null) {
                            goodsDetail = info;
                            // Only isValidity 1 shows content, and its return skips the showError
                            // call below.
                            if(goodsDetail.isValidity == 1){
                                statusHelper.dismiss();
                                showGoodsInfo();
                                return;
                            }else{
                                buyButton.setEnabled(false);
                                ToastUtil.showToast("商品已下降");
                                statusHelper.setRetryEnabled(false);
                                statusHelper.setErrorText("该商品已下降");
                                statusHelper.setErrorImageRes(R.drawable.icon_empty_default);
                            }
                        }
                        // Reached for null data and for an invalid item; the invalid case has
                        // already set its text, image and no-retry state.
                        statusHelper.showError();
                    } else {
                        statusHelper.showError();
                        ToastUtil.showToast(ji.getMsg());
                    }

                } else {
                    statusHelper.showError();
                    ToastUtil.showToast((String) msg);
                }
            }

        });
    }

    /**
     * Creates one ImageView per banner entry on demand and removes it in destroyItem; the page
     * count follows bannerImages.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView iv = new ImageView(container.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImgBean info = bannerImages.get(position);
            if (info!=null) {
                ImageLoader.loadImage(info.uploadUrl, iv);
            }
            // -1 for both sizes is MATCH_PARENT, so each image fills the pager page.
            container.addView(iv, -1, -1);
            return iv;
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
        @Override
        public int getCount() {
            return bannerImages.size();
        }
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Works by identity because instantiateItem returns the view itself as the page key.
            return view == o;
        }
    }

    /**
     * 收藏/取消收藏
     *
     * @param toCollect 1 收藏, 0 取消收藏
     */
    public void toggleCollect(int toCollect) {

        // A blocking progress dialog, dismissed first in the callback even when the activity is
        // finishing.
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        ShopApi.isCollected(goodsId, toCollect, 2, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object msg) {

                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo ji = (JsonInfo) msg;
                    if (code == 0) {
                        Integer data = (Integer) ji.getData();
                        if (data != null) {
                            // A reply value of 1 marks the item collected; any other non-null
                            // value clears it, and null leaves the state as it was.
                            collectButton.setSelected(data == 1);
                        }

                    } else {
                        ToastUtil.showToast(ji.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) msg);
                }
            }
        });

    }

    /**
     * 弹出购买数量框
     */
    public void showBuyDialog() {
        // Built only once; later calls skip setup and only show or hide the existing dialog.
        if (buyDialog == null) {
            final View view = LayoutInflater.from(this).inflate(R.layout.shop_dialog_layout, null);
            final DialogShow.DialogShowBuilder builder = new DialogShow.DialogShowBuilder();
            builder.setContentView(view);
            builder.setGravity(Gravity.BOTTOM);
            builder.setThemeResId(R.style.Dialog_Bottom);
            buyDialog = builder.build();
            ImageView closeIv = (ImageView) view.findViewById(R.id.iv_close);
            RoundedImageView goodImage = (RoundedImageView) view.findViewById(R.id.iv_good_image);
            TextView priceTv = (TextView) view.findViewById(R.id.tv_price_dialog);
            TextView limitTv = (TextView) view.findViewById(R.id.tv_xian);
            ImageView addIv = (ImageView) view.findViewById(R.id.iv_add);
            ImageView reduceIv = (ImageView) view.findViewById(R.id.iv_reduce);
            cartNumText = (TextView) view.findViewById(R.id.tv_cart_num);
            // This local name hides the page's buyButton field; it is the dialog's confirm button.
            Button buyButton = (Button) view.findViewById(R.id.btn_buy_sure);


            closeIv.setOnClickListener(clickListener);
            addIv.setOnClickListener(clickListener);
            reduceIv.setOnClickListener(clickListener);
            buyButton.setOnClickListener(clickListener);

            String price="￥" + NumberFormatUtils.formatPrice(goodsDetail.productDivertPrice);

            priceTv.setText(price);
            buyNum=1;
            if(goodsDetail.limitNum != -1){
                limitTv.setVisibility(View.VISIBLE);
                limitTv.setText("每人限购" + goodsDetail.limitNum + "件，您已购买" + goodsDetail.saleProductNum + "件");
                // With the limit already used up the quantity starts at 0, which the add check
                // then keeps at 0.
                if(goodsDetail.limitNum <= goodsDetail.saleProductNum){
                    buyNum = 0;
                }
            }else{
                limitTv.setVisibility(View.GONE);
            }
            cartNumText.setText(buyNum +"");
            if(bannerImages.size()>0){
                ImageLoader.loadImage(bannerImages.get(0).uploadUrl,goodImage);
            }

        }

        // Acts as a toggle: a call while the dialog is open closes it.
        if (buyDialog.isShowing()) {
            buyDialog.dismiss();
        } else {
            buyDialog.show(getSupportFragmentManager(), "share");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result reloads, including the one from the grade screen opened by the limit
        // dialog.
        if(resultCode == Activity.RESULT_OK){
            loadGoodsDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                goodsId = extras.getString("id");
            }
        }
        initViews();
        bindListeners();

        statusHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadGoodsDetail();
            }
        });

        // Shows the loading state; the fetch itself waits for onResume through needReload.
        statusHelper.show();
        needReload=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (statusHelper != null) {
            statusHelper.dismiss();
        }

        // Stops and destroys the WebView to release it along with the activity.
        if (detailWebView != null) {
            detailWebView.stopLoading();
            detailWebView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needReload){
            needReload=false;
            loadGoodsDetail();
        }
    }
}
