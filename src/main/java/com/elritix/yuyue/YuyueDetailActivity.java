/*
 * Shows one reservation product: a photo carousel, the name, the package, the prices, a VIP label
 * and an HTML detail page in a WebView, plus a button that books it through YuyueApplyActivity.
 * onCreate reads the product id, builds views and listeners, and shows a LoadingView whose retry
 * calls loadDetail again. The first load is deferred to onResume through needsRefresh, so it runs
 * once. loadDetail stores the response in detail and calls bindDetail only when isValidity is 1.
 * bindDetail fills the photos list that PhotoPagerAdapter and the page counter both read.
 */
package com.elritix.yuyue;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;

import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.yuyue.entity.YuyueDetail;

import java.util.ArrayList;

/**
 * 详情
 */
public class YuyueDetailActivity extends BaseActivity {

    private LoadingView loadingHelper;

    private ImageView backButton;
    private ImageView shareButton;
    private FrameLayout headLayout;
    private ViewPager viewPager;
    private PhotoPagerAdapter photoAdapter;
    private TextView pageNumText;
    private TextView nameText;
    private TextView packageText;
    private TextView priceText;
    private TextView vipLabel;
    private TextView originPriceText;
    private TextView vipPriceText;
    private WebView webView;
    private TextView submitButton;

    /**
     * Taken from the "id" extra, or an empty string when that key is missing; stays null when the
     * intent has no extras at all.
     */
    private String productId;
    /**
     * Null until a response arrives; the submit case ignores taps while it is null.
     */
    private YuyueDetail detail;
    /**
     * Backing list shared by PhotoPagerAdapter and the page counter; only bindDetail rebuilds it.
     */
    private ArrayList<ImgBean> photos = new ArrayList<>();
    /**
     * Set in onCreate and cleared on the first onResume, so returning to this screen does not
     * reload the detail.
     */
    private boolean needsRefresh;

    /**
     * Clicks on ids without a case, such as the share button bound in bindListeners, fall through
     * and do nothing.
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.toolbar_left:
                    finish();
                    break;
                case R.id.btn_submit:
                    if (detail != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", detail.productId);
                        bundle.putString("name", detail.productName);
                        navigateWithBundle(YuyueApplyActivity.class, bundle);
                    }
                    break;
            }
        }
    };

    private void loadDetail() {
        ReservationApi.getReservationProductDetail(productId, new ApiCallback() {
            @Override
            public void onResult(boolean isSuccess, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) return;
                if (isSuccess) {
                    JsonInfo json = (JsonInfo) data;
                    if (code == 0) {
                        YuyueDetail yuyueDetail = (YuyueDetail) json.getData();
                        if (yuyueDetail != null) {
                            detail = yuyueDetail;
                            // Only isValidity 1 dismisses the loading view and binds. Any other
                            // value turns retry off and sets a "not found" text and an empty
                            // image, then falls through to showError below.
                            if (detail.isValidity == 1) {
                                loadingHelper.dismiss();
                                bindDetail();
                                return;
                            } else {
                                loadingHelper.setRetryEnabled(false);
                                loadingHelper.setErrorText("该商品不存在");
                                loadingHelper.setErrorImageRes(R.drawable.icon_empty_default);
                            }
                        }
                        // Reached both for a product that is not valid and for null data; in the
                        // null case the loading view keeps its default error text and retry.
                        loadingHelper.showError();
                    } else {
                        loadingHelper.showError();
                        String msg = json.getMsg();
                        ToastUtil.showToast(msg);
                    }
                } else {
                    loadingHelper.showError();
                    ToastUtil.showToast((String) data);
                }
            }

            // Network failures only switch to the error state, with no toast, leaving retry
            // available.
            @Override
            public void onNetworkError() {
                loadingHelper.showError();
            }
        });
    }

    private void bindDetail() {
        // Cleared first so that binding again does not duplicate the photos.
        photos.clear();
        if (!TextUtils.isEmpty(detail.productImgs)) {
            // The image field is a comma-separated list; e.g. "a.jpg,b.jpg" yields two beans with
            // filetype 1, and the counter then reads "1/2".
            String[] imgs = detail.productImgs.split(",");
            for (int i = 0; i < imgs.length; i++) {
                ImgBean imgBean = new ImgBean();
                imgBean.uploadUrl = imgs[i];
                imgBean.filetype = 1;
                photos.add(imgBean);
            }
        }
        // With no images the counter is hidden, and the pager shows no pages because getCount
        // reads the same list.
        if (photos.size() > 0) {
            pageNumText.setVisibility(View.VISIBLE);
            pageNumText.setText("1/" + photos.size());
        } else {
            pageNumText.setVisibility(View.GONE);
        }
        // The adapter is notified after the list is rebuilt so that getCount and instantiateItem
        // see the new entries.
        photoAdapter.notifyDataSetChanged();
        nameText.setText(detail.productName);
        packageText.setText(detail.productPackage);
        // The system price is the main price shown; the struck-through original appears only when
        // the two differ.
        priceText.setText("￥" + NumberFormatUtils.formatPrice(detail.productSystemPrice));
        if (detail.productPrice != detail.productSystemPrice) {
            originPriceText.setVisibility(View.VISIBLE);
            originPriceText.setText("￥" + NumberFormatUtils.formatPrice(detail.productPrice));
        } else {
            originPriceText.setVisibility(View.GONE);
        }
        // Cleared before the switch so that only priceType 0 with a positive minVipPrice shows
        // "from" text. Values other than 0, 1 and 2 leave vipLabel as the layout set it.
        vipPriceText.setText("");
        switch (detail.priceType) {
            case 0:
                vipLabel.setVisibility(View.GONE);
                if (detail.minVipPrice > 0) {
                    vipPriceText.setText("会员价￥" + NumberFormatUtils.formatPrice(detail.minVipPrice) + "起");
                }
                break;
            case 1:
                vipLabel.setVisibility(View.VISIBLE);
                vipLabel.setBackgroundResource(R.drawable.orange_shape_ff8800_r3_stroke);
                vipLabel.setTextColor(ContextCompat.getColor(this, R.color.orange_ff8800));
                vipLabel.setText("会员价");
                break;
            case 2:
                vipLabel.setVisibility(View.VISIBLE);
                vipLabel.setBackgroundResource(R.drawable.red_shape_ff4c4c_r3_stroke);
                vipLabel.setTextColor(ContextCompat.getColor(this, R.color.red_ff4c4c));
                vipLabel.setText("特价");
                break;
        }
        // productDetail goes through AppHelper.getImageUrl before loading, replacing the "加载中..."
        // placeholder set in initViews.
        webView.loadUrl(AppHelper.getImageUrl(detail.productDetail));

        // The submit button is made visible only here, after a valid product is bound.
        submitButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting index 2 of 5 photos shows "3/5".
                pageNumText.setText((position + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        submitButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.yuyue_activity_detail);
        backButton = findViewById(R.id.toolbar_left);
        shareButton = findViewById(R.id.toolbar_right);
        headLayout = findViewById(R.id.layout_head);
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams)
                headLayout.getLayoutParams();
        // Sets the header height to the screen width, giving a square photo area.
        layoutParams.height = ScreenUtils.getScreenWidth();
        headLayout.setLayoutParams(layoutParams);
        viewPager = findViewById(R.id.viewpager);
        photoAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(photoAdapter);
        pageNumText = findViewById(R.id.tv_num);
        nameText = findViewById(R.id.tv_good_name);
        packageText = findViewById(R.id.tv_guige);
        priceText = findViewById(R.id.tv_price);
        vipLabel = findViewById(R.id.tv_huiyuan_label);
        originPriceText = findViewById(R.id.tv_origin_price);
        // setFlags replaces the paint's flags with strike-through plus anti-aliasing, once for
        // this view.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        vipPriceText = findViewById(R.id.tv_huiyuan_price);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, the WebView may load mixed HTTP and HTTPS content in
            // compatibility mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadData("加载中...", "text/html; charset=UTF-8", "UTF-8");
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                productId = bundle.getString("id", "");
            }
        }

        initViews();
        bindListeners();

        // Created after initViews so that it wraps the laid-out content; its retry repeats
        // loadDetail with the same productId.
        loadingHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        loadingHelper.show();
        // The fetch itself waits for onResume.
        needsRefresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }

        // Stops and destroys the WebView so that it releases its resources with the activity.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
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
     * Inner adapter over the outer photos list. Each page is a fresh ImageView that also serves as
     * the page key, which is why isViewFromObject compares identity and destroyItem removes that
     * same view.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @NonNull
        @Override
        public View instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImgBean bean = photos.get(position);
            // A null bean still adds an empty ImageView, so the page count stays in step with the
            // list.
            if (bean != null) {
                ImageLoader.loadImage(bean.uploadUrl, imageView);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
