/*
 * Shows one group-buy product. onCreate reads the product and shop ids from the launching intent,
 * builds the views and puts up a loading cover. The first onResume then calls loadData, whose
 * callback stores the GroupbuyDetail and calls bindData to fill the image pager, price texts,
 * open-group list, detail web page and buy buttons. The image pager adapter and the open-group
 * adapter read the images and quickGroups lists, which bindData refills in place before notifying
 * them. Sharing runs from showShareDialog to prepareShare, which fetches and caches the share
 * command once before shareTo copies it or hands it to WeChat.
 */
package com.elritix.groupbuy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.GroupbuyApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.dialog.DialogShow;
import com.elritix.groupbuy.entity.GroupbuyDetail;
import com.elritix.groupbuy.entity.QuickGroup;
import com.elritix.shop.ShopGoodsDetailActivity;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.util.WeChatShare;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.CountDownTimerView;
import com.elritix.widget.TextViewPlus;

import java.util.ArrayList;

/**
 * 拼团商品详情
 */
public class GroupbuyDetailActivity extends BaseActivity {

    /**
     * Read from the "id" and "id_one" extras in onCreate, and null if the intent carries no
     * extras. Both are sent to the API calls and passed on under the same keys to the purchase
     * screens.
     */
    private String productId;
    private String shopId;

    //微信分享
    private String shareCommand;
    /**
     * Built on the first showShareDialog call and reused after that, so it stays null until the
     * share button is first tapped.
     */
    private DialogShow shareDialog;

    /**
     * Created in onCreate only when the app id string is non-empty. shareTo passes it on
     * unchanged.
     */
    private IWXAPI wxApi;

    /**
     * Set in onCreate and cleared by the first onResume, so the detail loads once for each
     * activity instance and not on every return to the screen.
     */
    private boolean needsRefresh;

    /**
     * Covers the page until loadData succeeds. Its retry action calls loadData again.
     */
    private LoadingView pageState;

    private ImageView backButton;
    private ImageView shareButton;
    private FrameLayout headLayout;
    private ViewPager bannerPager;
    private TextView pageNumber;

    private ImagePagerAdapter bannerAdapter;
    /**
     * Shared by bannerAdapter and the page counter. bindData clears and refills this same list, so
     * the adapter keeps a valid reference to it.
     */
    private ArrayList<ImgBean> images = new ArrayList<>();

    private TextView goodsName;
    private TextView specText;
    private TextView soldNumText;
    private TextView priceText;
    private TextView originPriceText;
    private TextView deliveryText;

    private Group quickGroupLayout;
    private RecyclerView quickList;
    private BaseRecyclerAdapter<QuickGroup> quickAdapter;
    /**
     * Backing list of quickAdapter. bindData refills it in place.
     */
    private ArrayList<QuickGroup> quickGroups = new ArrayList<>();

    private TextViewPlus startGroupText;
    private TextViewPlus inviteFriendText;
    private TextViewPlus groupSuccessText;
    private TextViewPlus shipText;

    private WebView webView;

    private View bottomLayout;

    private Button singleButton;
    private Button groupButton;

    /**
     * Null until the first successful load. bindData reads it, and so does each open-group row to
     * work out its countdown.
     */
    private GroupbuyDetail groupbuyDetail;

    /**
     * One listener serves the toolbar, the share dialog items and the buy buttons, and it
     * dispatches on view id. The three share ids go to prepareShare, which reuses the same id to
     * pick the target in shareTo.
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {

            switch (v.getId()) {
                case R.id.toolbar_left:
                    finish();
                    break;

                case R.id.toolbar_right:
                    showShareDialog();
                    break;

                case R.id.tv_wx_friend:
                case R.id.tv_wx_pyq:
                case R.id.tv_copy:
                    prepareShare(v.getId());
                    break;

                case R.id.btn_cancel:
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                    break;

                // Buying alone opens the general goods detail screen and passes only the product
                // id.
                case R.id.btn_single:
                    Bundle single = new Bundle();
                    single.putString("id", productId);
                    navigateWithBundle(ShopGoodsDetailActivity.class, single);
                    break;

                // Starting a new group sends the product and shop ids without an "entity" extra.
                // Joining from an open-group row adds that extra.
                case R.id.btn_group:
                    Bundle group = new Bundle();
                    group.putString("id", productId);
                    group.putString("id_one", shopId);
                    navigateWithBundle(GroupbuySubmitActivity.class, group);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before initViews. Missing extras leave the ids null, and they are
        // then sent as they are.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                productId = bundle.getString("id");
                shopId = bundle.getString("id_one");
            }
        }

        initViews();

        setListeners();

        //先显示loading
        pageState = new LoadingView(this,
                new LoadingView.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadData();
                    }
                });
        // The loading cover is shown right away, but no request is made until onResume.
        pageState.show();

        needsRefresh = true;

        if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        // Keeps the 1-based counter in step with the pager. For example, selecting position 2 of 5
        // images shows "3/5".
        bannerPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        pageNumber.setText((position + 1) + "/" + images.size());
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );

        singleButton.setOnClickListener(clickListener);
        groupButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        setContentView(R.layout.groupbuy_activity_detail_layout);

        backButton = findViewById(R.id.toolbar_left);
        shareButton = findViewById(R.id.toolbar_right);

        headLayout = findViewById(R.id.layout_head);
        // Makes the header as tall as the screen. The cast requires the parent to be a
        // CollapsingToolbarLayout, otherwise it throws ClassCastException.
        CollapsingToolbarLayout.LayoutParams params
                = (CollapsingToolbarLayout.LayoutParams) headLayout.getLayoutParams();
        params.height = ScreenUtils.getScreenHeight();
        headLayout.setLayoutParams(params);

        bannerPager = findViewById(R.id.viewpager);

        bannerAdapter = new ImagePagerAdapter();
        bannerPager.setAdapter(bannerAdapter);

        pageNumber = findViewById(R.id.tv_num);
        goodsName = findViewById(R.id.tv_good_name);
        specText = findViewById(R.id.tv_guige);
        soldNumText = findViewById(R.id.tv_sold_num);
        priceText = findViewById(R.id.tv_price);

        originPriceText = findViewById(R.id.tv_origin_price);
        // setFlags replaces all paint flags, so anti-aliasing is set again together with the
        // strike-through.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        deliveryText = findViewById(R.id.tv_delivery);

        quickGroupLayout = findViewById(R.id.group_quick);
        quickList = findViewById(R.id.rv_quick);
        // Binds one open group per row: host portrait, name, people still needed, countdown and a
        // join action.
        quickAdapter = new BaseRecyclerAdapter<QuickGroup>(this, R.layout.groupbuy_item_quick_group, quickGroups) {
            @Override
            protected void convert(ViewHolder holder, final QuickGroup item, int position) {

                if (item != null) {

                    CircleImageView imageView = (CircleImageView) holder.getView(R.id.iv_group_host);
                    ImageLoader.loadImage(item.userPortrait, imageView);

                    holder.setText(R.id.tv_group_name, item.userName);

                    TextView needText = (TextView) holder.getView(R.id.tv_need_people);
                    // The needed count is put into an HTML string resource, so the markup in that
                    // resource styles the number.
                    needText.setText(
                            Html.fromHtml(getString(R.string.quick_group_need, "" + item.needNumber)));

                    final CountDownTimerView timerText = (CountDownTimerView) holder.getView(R.id.tv_time);
                    // Each tick is shown as zero-padded hours, minutes and seconds. For example,
                    // hour 5, minute 3, second 42 becomes "05:03:42".
                    timerText.setCallback(new CountDownTimerView.OnTickListener() {
                        @Override
                        public void onTick(int day, int hour, int minute, int second) {

                            String hourStr;
                            if (hour < 10) {
                                hourStr = "0" + hour;
                            } else {
                                hourStr = hour + "";
                            }

                            String minuteStr;
                            if (minute < 10) {
                                minuteStr = "0" + minute;
                            } else {
                                minuteStr = minute + "";
                            }

                            String secondStr;
                            if (second < 10) {
                                secondStr = "0" + second;
                            } else {
                                secondStr = "" + second;
                            }

                            timerText.setText(hourStr + ":" + minuteStr + ":" + secondStr);
                        }
                    });
                    // Remaining seconds are measured against the server's systemTime, not the
                    // device clock. For example, endTime 1,000,090,000 ms and systemTime
                    // 1,000,000,000 ms give 90 seconds. The value is cast to int after the
                    // division.
                    int time = (int) ((item.endTime - groupbuyDetail.systemTime) / 1000);
                    // RecyclerView reuses row views, so the timer is stopped and re-armed with
                    // this item's time on every bind.
                    timerText.stop();
                    timerText.setLeaveTime(time);
                    timerText.start();

                    TextView gotoText = (TextView) holder.getView(R.id.tv_go_group);
                    gotoText.setOnClickListener(new ViewClickListener() {
                        @Override
                        public void onViewClicked(View v) {

                            // Rows without a tgId do nothing when tapped. Otherwise the tgId goes
                            // under "entity" so the submit screen joins that group.
                            if (item != null && item.tgId != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", productId);
                                bundle.putString("id_one", shopId);
                                bundle.putString("entity", item.tgId);
                                navigateWithBundle(GroupbuySubmitActivity.class, bundle);
                            }
                        }
                    });
                }
            }
        };
        quickList.setAdapter(quickAdapter);

        startGroupText = findViewById(R.id.tv_group_start);
        startGroupText.setDrawableTop(R.drawable.groupbuy_play_one);

        inviteFriendText = findViewById(R.id.tv_invite_friend);
        inviteFriendText.setDrawableTop(R.drawable.groupbuy_play_two);

        groupSuccessText = findViewById(R.id.tv_group_success);
        groupSuccessText.setDrawableTop(R.drawable.groupbuy_play_three);

        shipText = findViewById(R.id.tv_ship);
        shipText.setDrawableTop(R.drawable.groupbuy_play_four);

        webView = findViewById(R.id.webView);
        WebSettings mWebSettings = webView.getSettings();
        // setMixedContentMode exists only from Lollipop on. Compatibility mode lets a secure page
        // load some insecure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Shows a loading message until bindData loads the real detail URL.
        webView.loadData("加载中...", "text/html; charset=UTF-8", "UTF-8");

        bottomLayout = findViewById(R.id.layout_bottom);

        singleButton = findViewById(R.id.btn_single);
        groupButton = findViewById(R.id.btn_group);
    }

    /**
     * Builds the bottom share dialog on the first call. Every call, the first included, then
     * toggles it: it is dismissed if showing, otherwise shown.
     */
    private void showShareDialog() {

        if (shareDialog == null) {

            View contentView = LayoutInflater.from(this).inflate(R.layout.share_dialog_layout, null);

            DialogShow.DialogShowBuilder builder = new DialogShow.DialogShowBuilder();
            builder.setContentView(contentView);
            builder.setGravity(Gravity.BOTTOM);
            shareDialog = builder.build();

            View wxFriendText = contentView.findViewById(R.id.tv_wx_friend);
            View pyqText = contentView.findViewById(R.id.tv_wx_pyq);
            View copyText = contentView.findViewById(R.id.tv_copy);
            Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

            // The two WeChat entries are hidden when the app id string is empty. The copy entry is
            // always shown.
            boolean isWxAvailable = !TextUtils.isEmpty("YOUR_WECHAT_APP_ID");
            wxFriendText.setVisibility(isWxAvailable ? View.VISIBLE : View.GONE);
            pyqText.setVisibility(isWxAvailable ? View.VISIBLE : View.GONE);

            wxFriendText.setOnClickListener(clickListener);
            pyqText.setOnClickListener(clickListener);
            copyText.setOnClickListener(clickListener);

            cancelButton.setOnClickListener(clickListener);
        }

        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else {
            shareDialog.show(getSupportFragmentManager(), "share");
        }
    }

    /**
     * Reached only once shareCommand is non-empty. Copying needs no WeChat; the two WeChat ids
     * choose chat or timeline as the scene, and any other id does nothing.
     */
    private void shareTo(int shareType) {

        IWXAPI wxapi;
        int scene;

        switch (shareType) {
            case R.id.tv_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("share", shareCommand));
                ToastUtil.showToast("复制口令成功");
                return;

            case R.id.tv_wx_friend:
                wxapi = wxApi;
                scene = SendMessageToWX.Req.WXSceneSession;
                break;

            case R.id.tv_wx_pyq:
                wxapi = wxApi;
                scene = SendMessageToWX.Req.WXSceneTimeline;
                break;

            default:
                return;
        }

        WeChatShare.shareText(wxapi, shareCommand, scene);
    }

    /**
     * Fetches the detail. Content is shown only when the request succeeds, code is 0, data is
     * present and isValidity is 1. Every other outcome leaves the error state showing.
     */
    private void loadData() {

        GroupbuyApi.getProductDetail(shopId, productId,
                new ApiCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object obj) {
                        // Replies that arrive after the activity starts finishing are ignored, so
                        // no views are touched once it is closing.
                        if (isFinishing()) {
                            return;
                        }

                        if (success) {
                            JsonInfo info = (JsonInfo) obj;
                            if (code == 0) {

                                GroupbuyDetail detail = (GroupbuyDetail) info.getData();
                                if (detail != null) {
                                    groupbuyDetail = detail;

                                    // Any other isValidity value, such as 0, turns off retry and
                                    // shows a not-found message and empty image, because reloading
                                    // would give the same answer.
                                    if (groupbuyDetail.isValidity == 1) {
                                        pageState.dismiss();
                                        bindData();
                                        return;
                                    }

                                    pageState.setRetryEnabled(false);
                                    pageState.setErrorText("该商品不存在");
                                    pageState.setErrorImageRes(R.drawable.icon_empty_default);
                                }

                                // Also reached when code is 0 but data is null. In that case the
                                // error keeps its default text and retry stays on.
                                pageState.showError();

                            } else {
                                pageState.showError();

                                String msg = info.getMsg();
                                ToastUtil.showToast(msg);
                            }

                        } else {
                            pageState.showError();

                            // On failure obj holds a message string rather than a JsonInfo.
                            String msg = (String) obj;
                            ToastUtil.showToast(msg);
                        }
                    }

                    @Override
                    public void onNetworkError() {

                        pageState.showError();
                    }
                });
    }

    /**
     * Copies the stored groupbuyDetail into the views. The image and open-group lists are refilled
     * in place, then their adapters are notified.
     */
    private void bindData() {

        images.clear();

        if (!TextUtils.isEmpty(groupbuyDetail.productImgs)) {
            // The image field is a comma-separated list. For example, "a.jpg,b.jpg" gives two
            // ImgBeans and the counter "1/2". split drops trailing empty parts.
            String[] imgs = groupbuyDetail.productImgs.split(",");
            for (int i = 0; i < imgs.length; i++) {
                ImgBean img = new ImgBean();
                img.uploadUrl = imgs[i];
                img.filetype = 1;
                images.add(img);
            }
        }

        if (images.size() > 0) {
            pageNumber.setVisibility(View.VISIBLE);
            pageNumber.setText("1/" + images.size());

        } else {
            pageNumber.setVisibility(View.GONE);
        }
        bannerAdapter.notifyDataSetChanged();

        goodsName.setText(groupbuyDetail.productName);

        // Shows nothing when there is no package text, rather than a bare label.
        String spec = groupbuyDetail.productPackage == null ? "" : "规格：" + groupbuyDetail.productPackage;
        specText.setText(spec);

        soldNumText.setText("已售" + groupbuyDetail.saledNumber);

        priceText.setText("￥" + NumberFormatUtils.formatPrice(groupbuyDetail.productSystemPrice));

        // When the two prices match, the struck-through price is hidden. When they differ,
        // productPrice is shown struck through beside the group price.
        if (groupbuyDetail.productPrice != groupbuyDetail.productSystemPrice) {
            originPriceText.setVisibility(View.VISIBLE);
            originPriceText.setText("￥" + NumberFormatUtils.formatPrice(groupbuyDetail.productPrice));

        } else {
            originPriceText.setVisibility(View.GONE);
        }

        String delivery = groupbuyDetail.deliveryType;
        deliveryText.setText(delivery);

        // The open-group section appears only when the list is non-empty. Otherwise the section is
        // hidden and quickGroups is left as it was.
        if (groupbuyDetail.tgBuyings != null && groupbuyDetail.tgBuyings.size() > 0) {

            quickGroupLayout.setVisibility(View.VISIBLE);

            quickGroups.clear();
            quickGroups.addAll(groupbuyDetail.tgBuyings);
            quickAdapter.notifyDataSetChanged();

        } else {
            quickGroupLayout.setVisibility(View.GONE);
        }

        // productDetail goes through AppHelper.getImageUrl to form the page URL, which replaces
        // the loading message.
        webView.loadUrl(AppHelper.getImageUrl(groupbuyDetail.productDetail));

        bottomLayout.setVisibility(View.VISIBLE);

        // The alone button shows buyPrice. The group button repeats productSystemPrice, the same
        // price shown in large text above.
        singleButton.setText("单独购买 ￥" + NumberFormatUtils.formatPrice(groupbuyDetail.buyPrice));

        groupButton.setText("一键开团 ￥" + NumberFormatUtils.formatPrice(groupbuyDetail.productSystemPrice));
    }

    /**
     * The share command is fetched once and cached. If the fetch fails or returns null, nothing is
     * shared and the next tap asks again.
     */
    private void prepareShare(final int shareType) {

        if (TextUtils.isEmpty(shareCommand)) {

            // Sends the app name, shop id, null and product id, in that order, to getShareWord.
            GroupbuyApi.getShareWord(getString(R.string.app_name), shopId, null, productId,
                    new ApiCallback() {
                        @Override
                        public void onResult(boolean success, int code, Object obj) {
                            if (isFinishing()) {
                                return;
                            }

                            if (success) {
                                JsonInfo info = (JsonInfo) obj;
                                if (code == 0) {

                                    shareCommand = (String) info.getData();
                                    if (shareCommand != null) {
                                        shareTo(shareType);
                                    }

                                } else {
                                    String msg = info.getMsg();
                                    ToastUtil.showToast(msg);
                                }

                            } else {
                                String msg = (String) obj;
                                ToastUtil.showToast(msg);
                            }
                        }
                    });

        } else {
            shareTo(shareType);
        }
    }


    /**
     * Dismisses the loading cover and stops and destroys the WebView, so neither outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pageState != null) {
            pageState.dismiss();
        }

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
            loadData();
        }
    }

    /**
     * Creates a new ImageView for each page on demand and removes it when the pager releases it.
     * The page count always follows the images list.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so comparing identities is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        @NonNull
        public View instantiateItem(@NonNull ViewGroup container, int position) {

            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A null entry still gets an ImageView, but no image is loaded into it.
            ImgBean imgBean = images.get(position);
            if (imgBean != null) {
                ImageLoader.loadImage(imgBean.uploadUrl, imageView);
            }

            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

            View view = (View) object;
            container.removeView(view);
        }
    }
}
