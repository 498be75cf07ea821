/*
 * Shows one point-redeemable product, identified by the "id" extra, and lets the user choose a
 * quantity before moving to PointSubmitActivity. onCreate reads the id, builds the views and
 * listeners and shows the state layout; the first onResume then calls loadDetail, whose callback
 * stores the PointDetail in the detail field and calls bindDetail to fill the image pager, texts,
 * web view and submit button. The submit button opens a bottom dialog that showBuyDialog builds
 * once; its plus, minus, close and confirm buttons share the page's clickListener, which changes
 * detail.duihuanNum and finally parcels detail to the submit screen.
 */
package com.elritix.point;

import android.content.Intent;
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
import androidx.viewpager.widget.ViewPager;

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.PointApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.dialog.DialogShow;
import com.elritix.point.entity.PointDetail;

import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import java.util.ArrayList;

public class PointGoodDetailActivity extends BaseActivity {

    private ImageView backButton;
    private FrameLayout headLayout;
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private TextView pageNumText;
    private TextView nameText;
    private TextView specText;
    private TextView soldText;
    private TextViewPlus priceText;
    private TextView limitText;
    private View deliveryLayout;
    private TextView deliveryText;
    private WebView detailWebView;
    private TextView submitButton;
    /**
     * Shared by bindDetail, which refills it, the pager adapter, which sizes and fills pages from
     * it, and the page listener, which shows its size in the counter.
     */
    private ArrayList<ImgBean> imageList = new ArrayList<>();
    /**
     * Null until a load succeeds with code 0 and a non-null body; it also carries the chosen
     * quantity duihuanNum, which is parcelled to the submit screen.
     */
    private PointDetail detail;
    /**
     * Built on the first showBuyDialog call and reused afterwards, so its views and listeners are
     * set up once.
     */
    private DialogShow dialog;
    /**
     * Assigned only when the dialog is built; the iv_add and iv_reduce handlers write the current
     * quantity into it.
     */
    private TextView cartNumText;
    private String goodId;
    private LoadingView stateLayout;
    /**
     * Set in onCreate and cleared in onResume, so the detail loads once per activity instance
     * rather than on every resume; later loads come only from the retry listener.
     */
    private boolean needsRefresh;

    private void loadDetail() {
        PointApi.getProductDetail(goodId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                stateLayout.showError();
            }

            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo model = (JsonInfo) data;
                    if (code == 0) {
                        PointDetail detailBean = (PointDetail) model.getData();
                        if (detailBean != null) {
                            detail = detailBean;
                            // Only isValidity 1 shows the content; any other value disables retry
                            // and sets the error text and image, then falls through to showError
                            // below.
                            if (detail.isValidity == 1) {
                                stateLayout.dismiss();
                                bindDetail();
                                return;
                            } else {
                                stateLayout.setRetryEnabled(false);
                                stateLayout.setErrorText("该商品不存在");
                                stateLayout.setErrorImageRes(R.drawable.icon_empty_default);
                            }
                        }
                        // Also reached when the body is null, in which case the state layout keeps
                        // its retry option and default error settings.
                        stateLayout.showError();
                    } else {
                        stateLayout.showError();
                        ToastUtil.showToast(model.getMsg());
                    }
                } else {
                    stateLayout.showError();
                    // When success is false the callback's data is taken as the message String.
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    private void bindDetail() {
        // Clearing first keeps images from piling up when a retry loads the detail again.
        imageList.clear();
        if (!TextUtils.isEmpty(detail.productImgs)) {
            // productImgs is a comma-separated list of URLs, so "a.jpg,b.jpg" gives two entries;
            // String.split drops trailing empty pieces, so a trailing comma adds no page.
            String[] imgArr = detail.productImgs.split(",");
            for (int i = 0;i < imgArr.length;i++) {
                ImgBean imgBean = new ImgBean();
                imgBean.uploadUrl = imgArr[i];
                imgBean.filetype = 1;
                imageList.add(imgBean);
            }
        }

        if (imageList.size() > 0) {
            pageNumText.setVisibility(View.VISIBLE);
            // The counter is 1-based over the list size, so three images start at "1/3".
            pageNumText.setText("1/" + imageList.size());
        }
        else {
            pageNumText.setVisibility(View.GONE);
        }
        // getCount reads imageList, so the pager must be told after the list changes or it keeps
        // the old page count.
        adapter.notifyDataSetChanged();

        nameText.setText(detail.productName);
        specText.setText(detail.productPackage == null ? "" : "规格：" + detail.productPackage);
        soldText.setText("已兑换" + detail.sellNum);
        priceText.setText(detail.productIntegralPrice + "");

        // A nonzero sendGoodsFee adds a fee line after a newline; with a null deliveryType and a
        // fee of 5 the text starts with the newline and is still non-empty, so the layout is
        // shown.
        String delivery = detail.deliveryType == null ? "" : detail.deliveryType;
        if (detail.sendGoodsFee != 0) {
            delivery += "\n配送费￥" + NumberFormatUtils.formatPrice(detail.sendGoodsFee);
        }

        if (!TextUtils.isEmpty(delivery)) {
            deliveryLayout.setVisibility(View.VISIBLE);
            deliveryText.setText(delivery);
        }
        else {
            deliveryLayout.setVisibility(View.GONE);
        }

        // Replaces the placeholder text loaded in initViews.
        detailWebView.loadUrl(AppHelper.getImageUrl(detail.productDetail));

        // This local string shadows the limitText field, which the code below reaches through
        // this.limitText.
        String limitText = "";
        // -1 marks a limit as absent; with limitPersonNum 2, limitNum -1 and totalPersonNum 1 the
        // text becomes the per-person part plus the redeemed count of 1, and with both at -1 the
        // view is hidden.
        if (detail.limitPersonNum != -1) {
            limitText = String.format("每人限兑%s次", detail.limitPersonNum);
        }
        if (detail.limitNum != -1) {
            if (TextUtils.isEmpty(limitText)) {
                limitText = String.format("每次限兑%s件", detail.limitNum);
            }
            else {
                limitText += String.format("、每次限兑%s件", detail.limitNum);
            }
        }
        if (TextUtils.isEmpty(limitText)) {
            this.limitText.setVisibility(View.GONE);
        }
        else {
            limitText += String.format(",您已兑换%s次", detail.totalPersonNum);
            this.limitText.setVisibility(View.VISIBLE);
            this.limitText.setText(limitText);
        }

        // Runs last because it reads the freshly stored detail.
        updateSubmitButton();
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the second page shows "2/N".
                pageNumText.setText((position + 1) + "/" + imageList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * The submit button is disabled with a shortage label when one unit costs more than
     * useIntegral, e.g. price 500 against 300; otherwise it keeps the normal label and is disabled
     * only when a per-person limit exists and totalPersonNum has reached it.
     */
    private void updateSubmitButton() {
        submitButton.setVisibility(View.VISIBLE);

        if (detail.productIntegralPrice > detail.useIntegral) {
            submitButton.setEnabled(false);
            submitButton.setText("乐享值不足");
        }
        else {
            submitButton.setText("我要兑换");
            if (detail.limitPersonNum != -1 && detail.totalPersonNum >= detail.limitPersonNum) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.point_activity_good_detail);
        backButton = findViewById(R.id.toolbar_left);

        headLayout = findViewById(R.id.layout_head);
        // The cast assumes the header's parent is a CollapsingToolbarLayout; setting its height to
        // the screen width makes the image header square.
        CollapsingToolbarLayout.LayoutParams params = 
          (CollapsingToolbarLayout.LayoutParams) headLayout.getLayoutParams();
        params.height = ScreenUtils.getScreenWidth();
        headLayout.setLayoutParams(params);
        
        viewPager = findViewById(R.id.viewpager);
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        pageNumText = findViewById(R.id.tv_num);
        nameText = findViewById(R.id.tv_good_name);
        specText = findViewById(R.id.tv_guige);
        soldText = findViewById(R.id.tv_sold_num);
        priceText = findViewById(R.id.tv_price);
        priceText.setDrawableLeft(R.drawable.home_coin);
        limitText = findViewById(R.id.tv_limit);
        deliveryLayout = findViewById(R.id.layout_peisong);
        deliveryText = findViewById(R.id.tv_delivery);
        detailWebView = findViewById(R.id.webView);
        WebSettings webSettings = detailWebView.getSettings();
        // setMixedContentMode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        detailWebView.setWebChromeClient(new WebChromeClient());
        detailWebView.setWebViewClient(new WebViewClient());
        // Placeholder shown until bindDetail loads the real detail page.
        detailWebView.loadData("加载中...", "text/html; charset=UTF-8", "UTF-8");
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // goodId stays null when there are no extras, and loadDetail still passes it to
                // the API.
                goodId = bundle.getString("id");
            }
        }

        initViews();
        bindListeners();
        
        // Retry runs the same load again, reusing the same callback handling.
        stateLayout = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        stateLayout.show();
        needsRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stateLayout != null) {
            stateLayout.dismiss();
        }

        // The WebView is stopped and destroyed with the activity so it stops loading after the
        // screen is gone.
        if (detailWebView != null) {
            detailWebView.stopLoading();
            detailWebView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsRefresh) {
            needsRefresh = false;
            loadDetail();
        }
    }

    /**
     * One listener serves both the page's buttons and the dialog's buttons, dispatching on view
     * id; the dialog cases read detail, which the submit button path expects a successful load to
     * have set.
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left:
                    finish();
                    break;
                case R.id.btn_submit: {
                    showBuyDialog();
                }
                break;
                case R.id.iv_close: {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                }
                case R.id.iv_add:
                    // Two caps apply in order: the per-time limitNum, then the total cost of one
                    // more unit; with price 100, useIntegral 250 and duihuanNum 2, the cost 300
                    // exceeds 250, so the quantity stays 2.
                    if ((detail.limitNum != -1 && detail.duihuanNum >= detail.limitNum)) {
                        ToastUtil.showToast("不能超过单次最大兑换数量");
                        return;
                    } else if (detail.productIntegralPrice * (detail.duihuanNum + 1) > detail.useIntegral) {
                        ToastUtil.showToast("乐享值不足");
                        return;
                    } else {
                        detail.duihuanNum += 1;
                    }
                    cartNumText.setText(detail.duihuanNum + "");
                    break;
                case R.id.iv_reduce:
                    // Decrementing stops at 1, and a quantity of 0 set by the dialog also returns
                    // here unchanged.
                    if (detail.duihuanNum <= 1) {
                        return;
                    }
                    detail.duihuanNum -= 1;
                    cartNumText.setText(detail.duihuanNum + "");
                    break;
                case R.id.btn_buy_sure:
                    // A quantity of 0, which the dialog sets when the per-person limit is used up,
                    // blocks confirmation.
                    if (detail.duihuanNum == 0) {
                        return;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    if (detail != null) {
                        Bundle bundle = new Bundle();
                        // The whole detail, including the chosen duihuanNum, goes to the submit
                        // screen under the "entity" key.
                        bundle.putParcelable("entity", detail);
                        navigateWithBundle(PointSubmitActivity.class, bundle);
                    }

                    break;
            }
        }
    };

    /**
     * Creates a fresh center-cropped ImageView for each page and removes it in destroyItem; the
     * returned view is itself the page key, so isViewFromObject compares by identity.
     */
    public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImgBean imgBean = imageList.get(position);
            if (imgBean != null) {
                ImageLoader.loadImage(imgBean.uploadUrl, imageView);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Builds the dialog only on the first call, then toggles it: a showing dialog is dismissed and
     * a hidden one is shown.
     */
    public void showBuyDialog() {
        if (dialog == null) {
            View oView = LayoutInflater.from(PointGoodDetailActivity.this).inflate(R.layout.shop_dialog_layout, null);
            DialogShow.DialogShowBuilder dialogBuilder = new DialogShow.DialogShowBuilder();
            dialogBuilder.setContentView(oView);
            dialogBuilder.setGravity(Gravity.BOTTOM);
            dialogBuilder.setThemeResId(R.style.Dialog_Bottom);
            dialog = dialogBuilder.build();

            TextView countLabelText = oView.findViewById(R.id.tv_number_label);
            countLabelText.setText("兑换数量");
            TextView priceUnitText = oView.findViewById(R.id.tv_price_unit);
            priceUnitText.setText("乐享值");
            priceUnitText.setVisibility(View.VISIBLE);

            ImageView closeButton = oView.findViewById(R.id.iv_close);
            RoundedImageView coverImage = oView.findViewById(R.id.iv_good_image);
            TextViewPlus priceText = oView.findViewById(R.id.tv_price_dialog);
            priceText.setDrawableLeft(R.drawable.home_coin);
            TextView limitText = oView.findViewById(R.id.tv_xian);
            ImageView plusButton = oView.findViewById(R.id.iv_add);
            ImageView minusButton = oView.findViewById(R.id.iv_reduce);
            cartNumText = oView.findViewById(R.id.tv_cart_num);
            Button sureButton = oView.findViewById(R.id.btn_buy_sure);

            closeButton.setOnClickListener(clickListener);
            plusButton.setOnClickListener(clickListener);
            minusButton.setOnClickListener(clickListener);
            sureButton.setOnClickListener(clickListener);
            
            priceText.setText(detail.productIntegralPrice + "");
            // The quantity is reset to 1 only while building, so reopening the dialog keeps
            // whatever quantity was left before.
            detail.duihuanNum = 1;
            // Copies the page's limit text through this.limitText because the local limitText here
            // is the dialog's own view; the tip is empty only when both limits are -1.
            String limitTip = this.limitText.getText().toString().trim();
            if (!TextUtils.isEmpty(limitTip)) {
                limitText.setVisibility(View.VISIBLE);
                limitText.setText(limitTip);
                // -1 means there is no per-person limit
                if (detail.limitPersonNum != -1 && detail.limitPersonNum <= detail.totalPersonNum) {
                    detail.duihuanNum = 0;
                }
            }
            else {
                limitText.setVisibility(View.GONE);
            }
            
            cartNumText.setText(detail.duihuanNum + "");
            ImageLoader.loadImage(detail.productCoverImg, coverImage);
        }

        // Calling again while the dialog is visible closes it instead of showing it twice.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show(getSupportFragmentManager(), "share");
        }
    }
    
}
