/*
 * Shows a shared product's detail page. It reads a product id and an optional user id from the
 * launching intent, fetches the detail from ShareApi on the first resume, and binds images,
 * prices, delivery, store, stock and a countdown into views looked up in initViews. One
 * ViewClickListener routes taps from the page and from three lazily built dialogs (share, buy
 * quantity and upgrade tip) to collecting, sharing, buying or store navigation. Sharing first gets
 * a share word from the server, caches it in shareWord, then sends it to WeChat or the clipboard.
 * Returning with RESULT_OK from the grade page reloads the detail.
 */
package com.elritix.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShareApi;
import com.elritix.api.ShopApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.dialog.DialogShow;
import com.elritix.main.UserMainActivity;
import com.elritix.mine.ChongzhiGradeActivity;
import com.elritix.share.entity.ShareGoodDetail;
import com.elritix.util.DateUtils;

import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.util.WeChatShare;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import java.util.ArrayList;

/**
 * 分享商品详情
 */
public class ShareDetailActivity extends BaseActivity {
    private ImageView ivBack;                        //返回按钮
    private ImageView ivCollect;                      //收藏
    private FrameLayout layoutHead;                      //图片布局
    private ViewPager viewPager;                        //图片滑动
    private ImagePagerAdapter adapter;                //图片适配器
    /**
     * Backing list for ImagePagerAdapter; refilled by bindGoodDetail and read directly by the
     * adapter, the page counter and the buy dialog thumbnail.
     */
    private ArrayList<ImgBean> imgList = new ArrayList<>();
    private TextView tvNum;                        //图片数量
    private TextView tvGoodName;                        //商品名称
    private TextView tvGuige;                         //规格
    private TextView tvSoldNum;                        //数量
    private TextView tvPrice;                         //价格
    private TextView tvOriginPrice;                        //原价
    private Button btnShare;                          //分享赚
    private TextView tvDelivery;                         //配送
    private WebView webView;                         //webview
    private CircleImageView ivStoreImg;                          //店头像
    private TextView tvStoreName;                         //店名
    private View tvLook;                              //进入店铺
    private Button btnBuy;                          //立即购买
    private CountDownTimerView tvCountdown;
    private ProgressBar pbProgress;
    private TextView tvLeave;                         //剩余比例
    /**
     * Null until the first successful load, so handlers that read it (buy dialog, quantity cap)
     * rely on the buy button being enabled only after bindGoodDetail ran.
     */
    private ShareGoodDetail detail;
    private String goodId;                             //商品id
    public String userId;                             //用户id
    /**
     * Set in onCreate and cleared on the first onResume so the detail is fetched once rather than
     * on every return to the page.
     */
    private boolean isFirst;
    private DialogShow buyDialog;
    private TextView tvCartNum;                          //数量
    /**
     * Quantity chosen in the buy dialog; kept between 1 and detail.surplusSellNum by the add and
     * reduce handlers.
     */
    private int buyNum;                                //购买数量
    private Dialog updateDialog;
    /**
     * Created with the upgrade dialog; its selected state means the user ticked the no-remind
     * option.
     */
    private TextViewPlus tvNoRemind;                         //不再提示

    private DialogShow shareDialog;                         //分享框

    private IWXAPI wxApi;

    /**
     * Cached share text from the server; empty means it must still be fetched before any share
     * action.
     */
    private String shareWord;                             //分享口令

    private LoadingView loadingView; // 加载视图

    /**
     * Shared by page views and by views inside the share, buy and upgrade dialogs, so every dialog
     * button id must be handled in this switch.
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left:
                    finish();
                    break;
                case R.id.toolbar_collect://收藏
                    // Requests the opposite of the current icon state, but the icon is only
                    // updated from the server reply in toggleCollect.
                    boolean collected = !ivCollect.isSelected();
                    int is_store = collected ? 1 : 0;
                    toggleCollect(is_store);
                    break;
                case R.id.tv_look://进店
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 7);
                    // Opens the main activity with type 7; what that type selects is decided by
                    // UserMainActivity.
                    navigateWithBundle(UserMainActivity.class, bundle);
                    break;
                case R.id.btn_share://分享
                    // tipsTime holds the moment the user ticked no-remind; 0 means never ticked.
                    long tipsTime = PrefsHelper.getInstance().getLongWithDefault("tipsTime", 0);
                    long now = System.currentTimeMillis();
                    // The upgrade tip appears when never suppressed or when more than 3 * 24 *
                    // 3600 * 1000 = 259,200,000 ms have passed; for example a tick made one day
                    // ago goes straight to the share dialog.
                    if (tipsTime == 0 || (now - tipsTime > 3 * 24 * 3600 * 1000)) {
                        //弹提示框
                        PrefsHelper.getInstance().putLong("tipsTime", 0);
                        showUpdateDialog();
                    } else {
                        showShareDialog();
                    }
                    break;
                case R.id.btn_buy://购买
                    showBuyDialog();
                    break;
                case R.id.tv_wx_friend://微信分享
                case R.id.tv_wx_pyq://微信朋友圈分享
                case R.id.tv_copy://复制
                    // All three targets go through shareTo so the share word is fetched before any
                    // of them sends.
                    shareTo(v.getId());
                    break;
                case R.id.tv_no_remind:
                    v.setSelected(!v.isSelected());
                    break;
                case R.id.btn_cancel://取消
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                    break;
                case R.id.btn_buy_sure://确定购买
                    if (buyDialog != null) {
                        buyDialog.dismiss();
                    }
                    //进入确定订单
                    Bundle bundle1 = new Bundle();
                    // Passes the chosen quantity so the order page starts with the same count as
                    // the dialog.
                    bundle1.putString("id", goodId);
                    bundle1.putInt("number", buyNum);
                    // The sharing user's id is forwarded only when the page was opened with one.
                    if (!TextUtils.isEmpty(userId)) {
                        bundle1.putString("user_id", userId);
                    }
                    navigateWithBundle(ShareSubmitActivity.class, bundle1);
                    break;
                case R.id.iv_add:
                    // Caps the count at the remaining stock; with 2 left and buyNum at 2, a tap
                    // only shows the toast.
                    if (buyNum >= detail.surplusSellNum) {
                        ToastUtil.showToast("超出数量啦");
                        return;
                    }
                    buyNum++;
                    tvCartNum.setText(buyNum + "");
                    break;
                case R.id.iv_reduce:
                    // The count never drops below 1.
                    if (buyNum <= 1) {
                        return;
                    }
                    buyNum--;
                    tvCartNum.setText(buyNum + "");
                    break;
                case R.id.iv_close:
                    if (buyDialog != null) {
                        buyDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Fetches the product detail and chooses between showing content and an error view; called on
     * first resume, on retry and after returning from the grade page.
     */
    private void loadGoodDetail() {
        ShareApi.getShareProductDetail(goodId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                // A network failure only switches the loading view to its error state, where its
                // retry listener can call this method again.
                loadingView.showError();
            }

            @Override
            public void onResult(boolean success, int statusCode, Object result) {
                // Ignores replies that arrive after the activity started finishing, so no views
                // are touched on a closing screen.
                if (isFinishing()) return;
                AppHelper.dismissDialog();
                if (success) {
                    JsonInfo parent = (JsonInfo) result;
                    if (statusCode == 0) {
                        ShareGoodDetail data = (ShareGoodDetail) parent.getData();
                        if (data != null) {
                            detail = data;
                            // isValidity == 1 is the only path that hides the loading view and
                            // binds content; any other value configures a non-retryable
                            // listing-removed error.
                            if (detail.isValidity == 1) {
                                loadingView.dismiss();
                                bindGoodDetail();
                                return;
                            } else {
                                // Disables buying before the error view is configured, then falls
                                // through to showError below.
                                btnBuy.setEnabled(false);
                                ToastUtil.showToast("商品已下降");
                                loadingView.setRetryEnabled(false);
                                loadingView.setErrorText("该商品已下降");
                                loadingView.setErrorImageRes(R.drawable.icon_empty_default);
                                //显示错误视图
                            }
                        }
                        // Reached both for an invalid product and when the response carries no
                        // data, so either case ends on the error view.
                        loadingView.showError();
                    } else {
                        loadingView.showError();
                        ToastUtil.showToast(parent.getMsg());
                    }
                } else {
                    loadingView.showError();
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    /**
     * Uses the cached share word when present; otherwise fetches it once and then sends, so later
     * taps skip the network call.
     */
    private void shareTo(int id) {
        if (TextUtils.isEmpty(shareWord)) {
            ShareApi.getShareWord(getString(R.string.app_name), goodId, new ApiCallback() {
                @Override
                public void onResult(boolean success, int statusCode, Object result) {
                    if (isFinishing()) return;
                    if (success) {
                        JsonInfo parent = (JsonInfo) result;
                        if (statusCode == 0) {
                            shareWord = (String) parent.getData();
                            // A null word from the server sends nothing and shows no message.
                            if (shareWord != null) {
                                sendShareTo(id);
                            }
                        } else {
                            ToastUtil.showToast(parent.getMsg());
                        }
                    } else {
                        ToastUtil.showToast((String) result);
                    }
                }
            });
        } else {
            sendShareTo(id);
        }
    }

    /**
     * Copies detail into every view; safe to call again after a reload because the image list is
     * cleared before refilling.
     */
    private void bindGoodDetail() {
        imgList.clear();
        if (!TextUtils.isEmpty(detail.productImgs)) {
            // productImgs is a comma-separated URL list; "a.jpg,b.jpg" yields two pages and a
            // counter reading "1/2".
            String[] urls = detail.productImgs.split(",");
            for (int i = 0; i < urls.length; i++) {
                ImgBean item = new ImgBean();
                item.uploadUrl = urls[i];
                item.filetype = 1;
                imgList.add(item);
            }
        }
        if (imgList.size() > 0) {
            tvNum.setVisibility(View.VISIBLE);
            tvNum.setText("1/" + imgList.size());
        } else {
            tvNum.setVisibility(View.GONE);
        }
        // The adapter reads imgList directly, so it must be notified after the list changes.
        adapter.notifyDataSetChanged();
        tvGoodName.setText(detail.productName);
        tvGuige.setText(detail.productPackage == null ? "" : "规格：" + detail.productPackage);
        tvSoldNum.setText("已售" + detail.sellNum);
        tvPrice.setText("￥" + NumberFormatUtils.formatPrice(detail.productSharePrice));            //判断是否显示原价
        // The struck-through original price appears only when it differs from the share price.
        if (detail.productPrice != detail.productSharePrice) {
            tvOriginPrice.setVisibility(View.VISIBLE);
            tvOriginPrice.setText("￥" + NumberFormatUtils.formatPrice(detail.productPrice));
        } else {
            tvOriginPrice.setVisibility(View.GONE);
        }
        btnShare.setText("分享赚" + NumberFormatUtils.formatPrice(detail.backFee) + "元");
        btnBuy.setVisibility(View.VISIBLE);
        // Buying is allowed only while stock remains; surplusSellNum of 0 disables the button.
        if (detail.surplusSellNum > 0) {
            btnBuy.setEnabled(true);
        } else {
            btnBuy.setEnabled(false);
        }
        String delInfo = detail.deliveryType == null ? "" : detail.deliveryType;
        // Delivery fee text is added only for a non-zero fee, and the free-delivery threshold only
        // when that fee exists and minSendFee is non-zero; minSendFee is printed without
        // formatPrice.
        if (detail.sendGoodsFee != 0) {
            delInfo += "\n配送费￥" + NumberFormatUtils.formatPrice(detail.sendGoodsFee);
            if (detail.minSendFee != 0) {
                delInfo += "（满" + detail.minSendFee + "元免配送费）";
            }
        }
        tvDelivery.setText(delInfo);
        // Replaces the loading text placed in initViews with the product description page.
        webView.loadUrl(AppHelper.getImageUrl(detail.productDetail));
        ivCollect.setSelected(detail.isCollect == 1);
        //设置店
        ImageLoader.loadImage(detail.storeImg, ivStoreImg);
        tvStoreName.setText(detail.storeName);

        // Stopped first so a reload starts from the fresh remaining time.
        tvCountdown.stop();
        // Remaining seconds from server times; 259,200 is three days, so an end 4 days away shows
        // a fixed date and one 2 days away runs the countdown.
        int leaveTime = (int) ((detail.endTime - detail.systemTime) / 1000);
        if (leaveTime > 259200) {//大于三天显示日期
            tvCountdown.setBackgroundResource(R.drawable.black_shape_r3);
            tvCountdown.setText(DateUtils.formatMillis(detail.endTime, "yyyy.MM.dd HH:mm"));
        } else {
            // Background and text are cleared so the date style from an earlier bind does not
            // remain under the running countdown.
            tvCountdown.setBackgroundResource(0);
            tvCountdown.setText("");
            tvCountdown.setLeaveTime(leaveTime);
            tvCountdown.start();
        }

        // The bar's maximum is total sellable stock and its progress the remaining stock.
        pbProgress.setMax(detail.canSellNum);
        pbProgress.setProgress(detail.surplusSellNum);
        // Percentage of stock remaining, e.g. 1 left out of 3 gives 33.3; none sellable gives 0.0.
        tvLeave.setText("剩余" + NumberFormatUtils.formatOneDecimal(detail.canSellNum > 0 ? 100f * detail.surplusSellNum / detail.canSellNum : 0f) + "%");
    }

    /**
     * Hooks page-level views; dialog buttons are hooked when each dialog is first built.
     */
    private void bindListeners() {
        ivBack.setOnClickListener(clickListener);
        ivCollect.setOnClickListener(clickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Pages are zero-based, so page 0 of 3 reads "1/3".
                tvNum.setText((i + 1) + "/" + imgList.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        btnShare.setOnClickListener(clickListener);
        tvLook.setOnClickListener(clickListener);
        btnBuy.setOnClickListener(clickListener);
        tvCountdown.setEndCallback(new CountDownTimerView.OnCountdownEndListener() {
            @Override
            public void onCountdownEnd() {
                // When the countdown runs out the user can only leave the page.
                showActivityEndedDialog();
            }
        });
    }

    /**
     * Must run before bindListeners and before any load, since both use the views found here.
     */
    private void initViews() {
        setContentView(R.layout.share_activity_goods_detail);
        //设置返回
        ivBack = findViewById(R.id.toolbar_left);
        ivCollect = findViewById(R.id.toolbar_collect);

        layoutHead = findViewById(R.id.layout_head);
        // The cast requires layoutHead to sit directly in a CollapsingToolbarLayout; setting its
        // height to the screen width makes the image header square.
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) layoutHead.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenWidth();
        layoutHead.setLayoutParams(layoutParams);


        viewPager = findViewById(R.id.viewpager);
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        tvNum = findViewById(R.id.tv_num);

        tvGoodName = findViewById(R.id.tv_good_name);
        tvGuige = findViewById(R.id.tv_guige);
        tvSoldNum = findViewById(R.id.tv_sold_num);
        tvPrice = findViewById(R.id.tv_price);
        tvOriginPrice = findViewById(R.id.tv_origin_price);
        // setFlags replaces the paint's flags, so only strike-through and anti-aliasing remain
        // set.
        tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        btnShare = findViewById(R.id.btn_share);
        tvDelivery = findViewById(R.id.tv_delivery);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Mixed content mode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Shown until bindGoodDetail loads the detail URL.
        webView.loadData("加载中...", "text/html; charset=UTF-8", "UTF-8");

        ivStoreImg = findViewById(R.id.iv_store_img);
        tvStoreName = findViewById(R.id.tv_store_name);
        tvLook = findViewById(R.id.tv_look);
        btnBuy = findViewById(R.id.btn_buy);

        tvCountdown = findViewById(R.id.tv_countdown);
        pbProgress = findViewById(R.id.pb_progress);
        tvLeave = findViewById(R.id.tv_leave);
    }

    /**
     * Expects shareWord to be set; called only from shareTo after the word is known.
     */
    private void sendShareTo(int id) {
        switch (id) {
            case R.id.tv_wx_friend://微信分享
                // Session scene sends to a chat, timeline scene to moments; both send plain text.
                WeChatShare.shareText(wxApi, shareWord, SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.tv_wx_pyq://微信朋友圈分享
                WeChatShare.shareText(wxApi, shareWord, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.tv_copy://复制
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("share", shareWord);
                cmb.setPrimaryClip(clipData);
                ToastUtil.showToast("复制口令成功");
                break;
        }
    }

    private void showActivityEndedDialog() {
        DialogUtils.showStringMessageNegativeDialog(this, "商品活动已结束",
                R.string.dialog_btn_to_back, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    //分享弹框
    private void showShareDialog() {
        // Built once and reused; a later call on a showing dialog dismisses it instead.
        if (shareDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.share_dialog_layout, null);
            DialogShow.DialogShowBuilder builder = new DialogShow.DialogShowBuilder();
            builder.setContentView(contentView);
            builder.setGravity(Gravity.BOTTOM);
            shareDialog = builder.build();
            View tv_wx_friend = contentView.findViewById(R.id.tv_wx_friend);
            View tv_wx_pyq = contentView.findViewById(R.id.tv_wx_pyq);
            View tv_copy = contentView.findViewById(R.id.tv_copy);
            Button btn_cancel = contentView.findViewById(R.id.btn_cancel);
            // The WeChat entries show only when the app id constant is non-empty, the same test
            // that creates wxApi in onCreate; copying stays available.
            int visible = TextUtils.isEmpty("YOUR_WECHAT_APP_ID") ? View.GONE : View.VISIBLE;
            tv_wx_friend.setVisibility(visible);
            tv_wx_pyq.setVisibility(visible);

            tv_wx_friend.setOnClickListener(clickListener);
            tv_wx_pyq.setOnClickListener(clickListener);
            tv_copy.setOnClickListener(clickListener);
            btn_cancel.setOnClickListener(clickListener);
        }
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else {
            shareDialog.show(getSupportFragmentManager(), "share");
        }
    }

    //分享时候弹框
    private void showUpdateDialog() {
        // Built once; later calls untick the no-remind option and reshow the kept dialog.
        if (updateDialog == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.dialog_share_update_layout, null);
            TextView tv_content = content.findViewById(R.id.tv_content);
            tv_content.setText("升级会员等级将获得更多收益");
            //不再提示
            tvNoRemind = content.findViewById(R.id.tv_no_remind);
            tvNoRemind.setOnClickListener(clickListener);

            updateDialog = DialogUtils.showTitledCustomDialog(this, "温馨提示", content,
                    R.string.dialog_btn_to_grade, R.string.dialog_btn_to_share,
                    false, new DialogUtils.NegativeCallback() {
                        @Override
                        public void onClick() {
                            if (updateDialog != null) {
                                updateDialog.dismiss();
                            }
                            // Storing the current time suppresses this dialog for the three-day
                            // window checked in the share click handler.
                            if (tvNoRemind.isSelected()) {
                                PrefsHelper.getInstance().putLong("tipsTime", System.currentTimeMillis());
                            }
                            showShareDialog();
                        }
                    }, new DialogUtils.PositiveCallback() {
                        @Override
                        public void onClick() {
                            if (updateDialog != null) {
                                updateDialog.dismiss();
                            }
                            if (tvNoRemind.isSelected()) {
                                PrefsHelper.getInstance().putLong("tipsTime", System.currentTimeMillis());
                            }
                            // Request code 0 is not checked on return; any RESULT_OK triggers a
                            // reload.
                            navigateForResult(ChongzhiGradeActivity.class, null, 0);
                        }
                    });
        } else {
            tvNoRemind.setSelected(false);
            updateDialog.show();
        }
    }

    //商品收藏或取消
    public void toggleCollect(final int state) {
        AppHelper.showDialog(this, R.string.dialog_submiting, false);
        ShopApi.isCollected(goodId, state, 3, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object result) {
                // The progress dialog is dismissed before the finishing check so it closes even
                // when the page is leaving.
                AppHelper.dismissDialog();
                if (isFinishing()) return;
                if (success) {
                    JsonInfo parent = (JsonInfo) result;
                    if (statusCode == 0) {
                        Integer data = (Integer) parent.getData();
                        if (data != null) {
                            ivCollect.setSelected(data == 1);
                        }
                    } else {
                        ToastUtil.showToast(parent.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) result);
                }
            }
        });
    }

    /**
     * Built once from detail and imgList as they were at first open; the price, thumbnail and the
     * reset of buyNum to 1 happen only then, and reopening keeps the last count.
     */
    public void showBuyDialog() {
        if (buyDialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.shop_dialog_layout, null);
            DialogShow.DialogShowBuilder builder = new DialogShow.DialogShowBuilder();
            builder.setContentView(contentView);
            builder.setGravity(Gravity.BOTTOM);
            builder.setThemeResId(R.style.Dialog_Bottom);
            buyDialog = builder.build();
            ImageView btn_close = contentView.findViewById(R.id.iv_close);
            RoundedImageView iv_good_image = contentView.findViewById(R.id.iv_good_image);
            TextView tv_price_dialog = contentView.findViewById(R.id.tv_price_dialog);
            TextView tv_xian = contentView.findViewById(R.id.tv_xian);
            ImageView iv_add = contentView.findViewById(R.id.iv_add);
            ImageView iv_reduce = contentView.findViewById(R.id.iv_reduce);
            tvCartNum = contentView.findViewById(R.id.tv_cart_num);
            Button btn_buy_sure = contentView.findViewById(R.id.btn_buy_sure);

            btn_close.setOnClickListener(clickListener);
            iv_add.setOnClickListener(clickListener);
            iv_reduce.setOnClickListener(clickListener);
            btn_buy_sure.setOnClickListener(clickListener);

            tv_price_dialog.setText("￥" + NumberFormatUtils.formatPrice(detail.productSharePrice));
            buyNum = 1;
            tv_xian.setVisibility(View.GONE);
            tvCartNum.setText(buyNum + "");

            // The first product image is used as the thumbnail when any exists.
            if (imgList.size() > 0) {
                ImageLoader.loadImage(imgList.get(0).uploadUrl, iv_good_image);
            }
        }
        if (buyDialog.isShowing()) {
            buyDialog.dismiss();
        } else {
            buyDialog.show(getSupportFragmentManager(), "share");
        }
    }

    /**
     * Creates one full-size image view per entry in imgList and reads the list live, so counts
     * follow it after notifyDataSetChanged.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int i) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Fails with an index error if imgList shrinks without the adapter being notified.
            ImgBean imagePath = imgList.get(i);

            if (imagePath != null) {
                ImageLoader.loadImage(imagePath.uploadUrl, imageView);
            }

            // -1 is MATCH_PARENT for both width and height.
            container.addView(imageView, -1, -1);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view returned by instantiateItem, which is the page object itself.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are identified by identity because instantiateItem returns the view as its
            // key.
            return view == object;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Calls super first so the base activity sees the result too.
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the grade page triggers a reload.
        if (resultCode == RESULT_OK) {
            //升级会员等级回来之后，刷新页面
            loadGoodDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                goodId = extras.getString("id");
                userId = extras.getString("user_id");
            }
        }
        initViews();
        bindListeners();

        // Retry from the error view refetches the detail through the same path as the first load.
        loadingView = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadGoodDetail();
            }
        });
        loadingView.show();

        isFirst = true;
        // wxApi stays null when the app id is empty, which matches the share dialog hiding the
        // WeChat options.
        if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) {
            loadingView.dismiss();
        }

        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads only on the first resume; later returns rely on onActivityResult or retry to
        // refresh.
        if (isFirst) {
            isFirst = false;
            loadGoodDetail();
        }
    }
}
