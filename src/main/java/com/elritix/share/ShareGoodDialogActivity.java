/*
 * Shows a centered popup for one group-buy product share, parsed from a JSON "entity" extra into
 * groupbuyShare. onCreate parses first and closes the activity before any layout is set when
 * parsing gives nothing. Otherwise initViews, bindListeners and bindData run in that order,
 * because the latter two use the view fields that initViews assigns. onNewIntent reruns bindData
 * when a new share arrives. The view button routes by the merchant and shop ids held in
 * PrefsHelper, then the dialog closes.
 */
package com.elritix.share;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.groupbuy.entity.GroupbuyShare;
import com.elritix.main.UserMainActivity;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ScreenUtils;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.roundimage.RoundedImageView;

/**
 * 拼团商品分享弹框；
 */
public class ShareGoodDialogActivity extends BaseActivity {
    private CircleImageView headerImage;
    private TextView userNameText;
    private RoundedImageView goodImage;
    private TextView goodNameText;
    private TextView discountPriceText;
    private TextView originPriceText;
    private ImageView closeImage;
    private Button lookButton;

    /**
     * Null until a share is parsed. Every method after onCreate's check reads it without a null
     * test, which is why onNewIntent only assigns a non-null result.
     */
    private GroupbuyShare groupbuyShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String entity = bundle.getString("entity");
                if (!TextUtils.isEmpty(entity)) {
                    try {
                        Gson gson = new Gson();
                        // A malformed string makes Gson throw, and the exception is swallowed
                        // here. groupbuyShare then stays null, so the check below finishes the
                        // activity.
                        groupbuyShare = gson.fromJson(entity, GroupbuyShare.class);
                    } catch (Exception e) {
                    }
                }
            }
        }

        if (groupbuyShare == null) {
            finish();
            return;
        }

        initViews();
        bindListeners();
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The extra is the JSON string onCreate parses. When it is absent or not valid,
                // the current share is kept and the views are left unchanged.
                GroupbuyShare share = null;
                try {
                    share = new Gson().fromJson(bundle.getString("entity"), GroupbuyShare.class);
                } catch (Exception e) {
                }
                if (share != null) {
                    groupbuyShare = share;
                    bindData();
                }
            }
        }
    }

    /**
     * Fills every view from groupbuyShare, so it must run after initViews. The discount price
     * comes from productSystemPrice and the struck-through original price from productPrice, each
     * prefixed with a yen sign.
     */
    private void bindData() {
        ImageLoader.loadImageWithPlaceholder(groupbuyShare.userPortrait, headerImage, R.drawable.icon_default_user);
        userNameText.setText(groupbuyShare.userName + "邀你购买");
        ImageLoader.loadImage(groupbuyShare.productCoverImg, goodImage);
        goodNameText.setText(groupbuyShare.productName);
        discountPriceText.setText("￥" + NumberFormatUtils.formatPrice(groupbuyShare.productSystemPrice));
        originPriceText.setText("￥" + NumberFormatUtils.formatPrice(groupbuyShare.productPrice));
    }

    /**
     * Both the close icon and the view button end with finish. Any other id returns early and
     * leaves the dialog open.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    break;
                case R.id.btn_look:
                    // With no stored merchant id, all four share ids, including the sharer, go
                    // through AppHelper.openHomeWithShare.
                    String merId = PrefsHelper.getInstance().getString("merId");
                    if (TextUtils.isEmpty(merId)) {
                        AppHelper.openHomeWithShare(ShareGoodDialogActivity.this, groupbuyShare.merId, groupbuyShare.storeId,
                                groupbuyShare.productId, groupbuyShare.shareUserId);
                    } else {
                        String shopId = PrefsHelper.getInstance().getStringWithDefault("shop_id", "");
                        // The product opens directly only when both the stored merchant id and the
                        // shop id match the share. A null merId in the share fails equals and
                        // takes the switching branch.
                        if (merId.equals(groupbuyShare.merId) && shopId.equals(groupbuyShare.storeId)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", groupbuyShare.productId);
                            if (!TextUtils.isEmpty(groupbuyShare.shareUserId)) {
                                bundle.putString("user_id", groupbuyShare.shareUserId);
                            }
                            navigateWithBundle(ShareDetailActivity.class, bundle);
                        } else {
                            //切换企业；
                            PrefsHelper.getInstance().putString("merId", groupbuyShare.merId);
                            PrefsHelper.getInstance().putString("shop_id", groupbuyShare.storeId);
                            // The pending share is saved as the product id, with ":" and the
                            // sharer id appended when there is one. For example, product "p1" with
                            // sharer "u9" gives "p1:u9", and just "p1" with no sharer.
                            String shareParam = groupbuyShare.productId;
                            if (!TextUtils.isEmpty(groupbuyShare.shareUserId)) {
                                shareParam += ":" + groupbuyShare.shareUserId;
                            }
                            PrefsHelper.getInstance().putString("preferences_good_share_id", shareParam);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 6);
                            navigateWithBundle(UserMainActivity.class, bundle);
                        }
                    }
                    break;
                default:
                    return;
            }

            finish();
        }
    };

    private void bindListeners() {
        closeImage.setOnClickListener(clickListener);
        lookButton.setOnClickListener(clickListener);
    }

    /**
     * The window padding is cleared and the width set to 70 percent of the screen, for example 756
     * px on a 1080 px screen. The height wraps the content.
     */
    private void initViews() {
        setContentView(R.layout.share_activity_good_dialog);
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.7);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        headerImage = (CircleImageView) findViewById(R.id.iv_header);
        userNameText = (TextView) findViewById(R.id.tv_user);
        goodImage = (RoundedImageView) findViewById(R.id.iv_good_image);
        goodNameText = (TextView) findViewById(R.id.tv_good_name);
        discountPriceText = (TextView) findViewById(R.id.tv_discount_price);
        originPriceText = (TextView) findViewById(R.id.tv_origin_price);
        // setFlags replaces the paint's flags, so the original price keeps only strike-through and
        // anti-aliasing.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        closeImage = findViewById(R.id.iv_close);
        lookButton = findViewById(R.id.btn_look);
    }
}
