/*
 * Shows one exchangeable product named by the "id" extra. onCreate builds the views and a
 * LoadingView overlay, and the first onResume fetches the detail through IntegralApi. A valid
 * response is stored in detail, and showDetail fills the image pager, the text fields and the web
 * page, then lets refreshExchangeButton decide whether exchanging is allowed. The exchange button
 * opens a bottom dialog whose add and reduce buttons change detail.duihuanNum, checked against the
 * per-person limit and the user's points. Confirming hands detail to JifenSubmitActivity, and
 * every click is routed through one shared clickListener that switches on the view id.
 */
package com.elritix.jifen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.IntegralApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.dialog.DialogShow;
import com.elritix.jifen.entity.JifenDetail;
import com.elritix.util.IgnoreSslWebViewClient;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

public class JifenDetailActivity extends BaseActivity {
    private ImageView backButton, rightButton;
    private FrameLayout headLayout;
    private ViewPager imagePager;
    private TextView imageCounter;
    /**
     * Backing list for ImagePagerAdapter; showDetail clears it and refills it from the
     * comma-separated image string.
     */
    private ArrayList<ImgBean> images = new ArrayList<>();

    private TextView productNameView, specView, soldView, priceView, limitView, deliveryView;
    private TextView exchangeButton;

    private WebView webView;

    private ImagePagerAdapter imageAdapter;
    private String productId;
    /**
     * Set only by a successful, non-null detail response; showDetail, refreshExchangeButton, the
     * dialog and the click handlers all read it, and its duihuanNum field holds the quantity
     * chosen in the dialog.
     */
    private JifenDetail detail;

    private DialogShow exchangeDialog;
    /**
     * Assigned when the exchange dialog is first built; only the add and reduce handlers write to
     * it, and those buttons exist only inside that dialog, so it is set before they can fire.
     */
    private TextView quantityView;

    private LoadingView stateView;
    /**
     * Set in onCreate so the first onResume loads the detail, then cleared there so later resumes
     * do not fetch again.
     */
    private boolean needsReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // productId stays null when the intent carries no extras, and becomes an empty
                // string when the extras lack "id".
                productId = bundle.getString("id", "");
            }
        }

        initViews();
        bindListeners();

        // The retry callback reruns the same request after an error state is shown.
        stateView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        stateView.show();
        needsReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (stateView != null) {
            stateView.dismiss();
        }

        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsReload) {
            needsReload = false;
            loadDetail();
        }
    }

    /**
     * Maps each outcome onto the state view. Only a non-null response with isValidity 1 hides the
     * overlay and renders the product. A non-null product with any other isValidity shows a
     * non-retryable not-found error. A null response, a non-zero errno or a failed call shows the
     * retryable error, and the last two also toast a message.
     */
    private void loadDetail() {
        IntegralApi.getIntegralProductDetail(productId, new ApiCallback() {
            @Override
            public void onResult(boolean isOk, int errno, Object obj) {
                AppHelper.dismissDialog();
                // Returns before touching any views once the activity is finishing, because the
                // callback can arrive after the user has left.
                if (isFinishing()) {
                    return;
                }

                if (isOk) {
                    // On success obj is a JsonInfo; on failure it is the message String, as the
                    // cast in the outer else branch assumes.
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (errno == 0) {
                        JifenDetail response = (JifenDetail) jsonInfo.getData();
                        if (response != null) {
                            detail = response;
                            if (detail.isValidity == 1) {
                                stateView.dismiss();

                                showDetail();
                                return;
                            } else {
                                // Turning retry off leaves only the not-found text and the empty
                                // image for an invalid product.
                                stateView.setRetryEnabled(false);
                                stateView.setErrorText("该商品不存在");
                                stateView.setErrorImageRes(R.drawable.icon_empty_default);
                            }
                        }
                        // Reached both for an invalid product and for a null response; a null
                        // response keeps the default, retryable error setup.
                        stateView.showError();
                    } else {
                        stateView.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    stateView.showError();
                    ToastUtil.showToast((String) obj);
                }
            }

            @Override
            public void onNetworkError() {
                stateView.showError();
            }
        });

    }

    /**
     * Renders the loaded detail and must run only after detail is set.
     */
    private void showDetail() {
        images.clear();
        if (!TextUtils.isEmpty(detail.productImgs)) {
            // For example, "a.jpg,b.jpg" yields two beans, each with filetype 1, and the counter
            // reads "1/2".
            String[] urls = detail.productImgs.split(",");
            for (int i = 0; i < urls.length; i++) {
                ImgBean bean = new ImgBean();
                bean.uploadUrl = urls[i];
                bean.filetype = 1;
                images.add(bean);
            }
        }
        if (images.size() > 0) {
            imageCounter.setVisibility(View.VISIBLE);
            imageCounter.setText("1/" + images.size());
        } else {
            imageCounter.setVisibility(View.GONE);
        }
        imageAdapter.notifyDataSetChanged();

        productNameView.setText(detail.productName);
        // The spec line is blank when productPackage is null; otherwise the value gets the spec
        // prefix.
        specView.setText(detail.productPackage == null ? "" : ("规格：" + detail.productPackage));
        soldView.setText("已兑换" + detail.saledNumber);
        priceView.setText("" + detail.productSystemPrice);

        String delivery = detail.deliveryType == null ? "" : detail.deliveryType;
        // The fee line is added only for a non-zero fee, and the free-delivery note only when
        // minSendFee is also non-zero. For example, a fee of 5 with a threshold of 30 appends a
        // new line with the formatted fee, followed by the note naming 30.
        if (detail.sendGoodsFee != 0) {
            delivery += "\n配送费￥" + NumberFormatUtils.formatPrice(detail.sendGoodsFee);
            if (detail.minSendFee != 0) {
                delivery += "（满" + detail.minSendFee + "元免配送费）";
            }
        }

        deliveryView.setText(delivery);
        // Replaces the loading placeholder set in initViews with the page whose URL
        // AppHelper.getImageUrl builds from productDetail.
        webView.loadUrl(AppHelper.getImageUrl(detail.productDetail));

        // A limit of zero means no per-person limit, so the limit line is hidden.
        if (detail.productLimitNumber != 0) {
            limitView.setVisibility(View.VISIBLE);
            limitView.setText("每人限兑" + detail.productLimitNumber + "件，您已兑换" + detail.saleProductNumber + "件");
        } else {
            limitView.setVisibility(View.GONE);
        }

        refreshExchangeButton();
    }

    /**
     * Creates a fresh ImageView for each page from images. The view itself is returned as the page
     * key, which is why isViewFromObject compares identity and destroyItem removes that same
     * object.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup parent, int position) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImgBean bean = images.get(position);
            if (bean != null) {
                ImageLoader.loadImage(bean.uploadUrl, imageView);
            }
            parent.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup parent, int position, @NonNull Object object) {
            parent.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Positions are zero-based, so selecting position 1 of 3 images shows "2/3".
                imageCounter.setText((i + 1) + "/" + images.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        exchangeButton.setOnClickListener(clickListener);
    }

    /**
     * Must run before bindListeners, which reads the views assigned here.
     */
    private void initViews() {
        setContentView(R.layout.jifen_activity_detail);

        backButton = (ImageView) findViewById(R.id.toolbar_left);
        rightButton = (ImageView) findViewById(R.id.toolbar_right);

        headLayout = (FrameLayout) findViewById(R.id.layout_head);
        // The cast requires headLayout's layout params to be CollapsingToolbarLayout.LayoutParams.
        // Its height is then set to the screen width, so the image header is as tall as the screen
        // is wide.
        CollapsingToolbarLayout.LayoutParams headParams = (CollapsingToolbarLayout.LayoutParams) headLayout.getLayoutParams();
        headParams.height = ScreenUtils.getScreenWidth();
        headLayout.setLayoutParams(headParams);

        imagePager = (ViewPager) findViewById(R.id.viewpager);
        imageAdapter = new ImagePagerAdapter();
        imagePager.setAdapter(imageAdapter);
        imageCounter = (TextView) findViewById(R.id.tv_num);

        productNameView = (TextView) findViewById(R.id.tv_good_name);
        specView = (TextView) findViewById(R.id.tv_guige);
        soldView = (TextView) findViewById(R.id.tv_sold_num);
        priceView = (TextView) findViewById(R.id.tv_price);
        limitView = (TextView) findViewById(R.id.tv_limit);
        deliveryView = (TextView) findViewById(R.id.tv_delivery);

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_COMPATIBILITY_MODE lets the page load some non-HTTPS resources; the
            // setting exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient());
        // The override cancels the load on any SSL error instead of proceeding.
        webView.setWebViewClient(new IgnoreSslWebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // 加载数据
        webView.loadData("加载中...", "text/html; charset=UTF-8", "UTF-8");

        exchangeButton = (TextView) findViewById(R.id.btn_submit);
    }

    /**
     * Created as a field when the activity is constructed, so it already exists when onCreate
     * binds it. It serves the toolbar, the exchange button and the dialog controls.
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_add:
                    // The limit check comes first. With a limit of 5, 3 already exchanged and a
                    // current quantity of 2, the check 2 >= 5 - 3 blocks any further increase.
                    if (detail.productLimitNumber != 0 && detail.duihuanNum >= detail.productLimitNumber - detail.saleProductNumber) {
                        ToastUtil.showToast("不能超过限购数量");
                    } else {
                        // The points check is made for the next quantity. With a price of 100, 250
                        // points and a quantity of 2, the cost 300 exceeds 250, so a toast is
                        // shown instead.
                        if (detail.productSystemPrice * (detail.duihuanNum + 1) <= detail.integralNum) {
                            ++detail.duihuanNum;
                            quantityView.setText("" + detail.duihuanNum);
                        } else {
                            ToastUtil.showToast("积分不足");
                        }
                    }
                    break;
                case R.id.iv_reduce:
                    // Keeps the quantity at 1 or more; a quantity of 0, set when the limit is
                    // already used up, also stops here.
                    if (detail.duihuanNum <= 1) {
                        return;
                    }
                    --detail.duihuanNum;
                    quantityView.setText("" + detail.duihuanNum);
                    break;
                case R.id.btn_buy_sure:
                    if (exchangeDialog != null) {
                        exchangeDialog.dismiss();
                    }
                    // The chosen quantity travels inside detail as duihuanNum.
                    if (detail != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity", detail);
                        navigateWithBundle(JifenSubmitActivity.class, bundle);
                    }
                    break;
                case R.id.iv_close:
                    if (exchangeDialog != null) {
                        exchangeDialog.dismiss();
                    }
                    break;
                case R.id.btn_submit:
                    showExchangeDialog();
                    break;
                case R.id.toolbar_left:
                    finish();
                    break;
            }
        }
    };

    /**
     * A points shortfall takes precedence. If the price exceeds the user's points, the button is
     * disabled and shows the shortfall text. Otherwise it is enabled unless a non-zero limit is
     * already used up, e.g. a limit of 2 with 2 already exchanged.
     */
    private void refreshExchangeButton() {
        exchangeButton.setVisibility(View.VISIBLE);

        if (detail.productSystemPrice > detail.integralNum) {
            exchangeButton.setEnabled(false);
            exchangeButton.setText("积分不足");
        } else {
            exchangeButton.setText("我要兑换");

            int limitNumber = detail.productLimitNumber;
            if (limitNumber != 0) {
                exchangeButton.setEnabled(detail.saleProductNumber < limitNumber);
            } else {
                exchangeButton.setEnabled(true);
            }
        }
    }

    public void showExchangeDialog() {
        // The dialog and its contents are built only once. The price, the limit text and the
        // starting quantity therefore reflect detail as it was at the first opening, and reopening
        // the dialog keeps the last chosen quantity.
        if (exchangeDialog == null) {
            View dialogContent = LayoutInflater.from(this).inflate(R.layout.shop_dialog_layout, null);

            DialogShow.DialogShowBuilder builder = new DialogShow.DialogShowBuilder();
            builder.setContentView(dialogContent);
            builder.setGravity(Gravity.BOTTOM);
            builder.setThemeResId(R.style.Dialog_Bottom);
            exchangeDialog = builder.build();

            TextView numberLabel = (TextView) dialogContent.findViewById(R.id.tv_number_label);
            numberLabel.setText("兑换数量");

            TextView priceUnit = (TextView) dialogContent.findViewById(R.id.tv_price_unit);
            priceUnit.setVisibility(View.VISIBLE);

            ImageView closeView = (ImageView) dialogContent.findViewById(R.id.iv_close);
            RoundedImageView imageView = (RoundedImageView) dialogContent.findViewById(R.id.iv_good_image);
            TextView priceView = (TextView) dialogContent.findViewById(R.id.tv_price_dialog);
            TextView limitView = (TextView) dialogContent.findViewById(R.id.tv_xian);
            ImageView addView = (ImageView) dialogContent.findViewById(R.id.iv_add);
            ImageView reduceView = (ImageView) dialogContent.findViewById(R.id.iv_reduce);
            quantityView = (TextView) dialogContent.findViewById(R.id.tv_cart_num);
            Button sureButton = (Button) dialogContent.findViewById(R.id.btn_buy_sure);

            closeView.setOnClickListener(clickListener);
            addView.setOnClickListener(clickListener);
            reduceView.setOnClickListener(clickListener);
            sureButton.setOnClickListener(clickListener);

            priceView.setText("" + detail.productSystemPrice);

            // The quantity starts at 1, or at 0 when the limit is already reached, so the add
            // check blocks at once: a limit of 3 with 3 exchanged gives 0 >= 0.
            detail.duihuanNum = 1;
            if (detail.productLimitNumber != 0) {
                limitView.setVisibility(View.VISIBLE);
                limitView.setText("每人限兑" + detail.productLimitNumber + "件，您已兑换" + detail.saleProductNumber + "件");

                if (detail.productLimitNumber <= detail.saleProductNumber) {
                    detail.duihuanNum = 0;
                }
            } else {
                limitView.setVisibility(View.GONE);
            }
            quantityView.setText("" + detail.duihuanNum);

            ImageLoader.loadImage(detail.productCoverImg, imageView);
        }

        // Acts as a toggle: a showing dialog is dismissed, otherwise the dialog is shown with the
        // "share" tag.
        if (exchangeDialog.isShowing()) {
            exchangeDialog.dismiss();
        } else {
            exchangeDialog.show(getSupportFragmentManager(), "share");
        }
    }
}
