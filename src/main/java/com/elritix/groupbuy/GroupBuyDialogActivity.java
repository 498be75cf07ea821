/*
 * Shows a group-buy invitation in a dialog-style window, built from a GroupbuyShare decoded from
 * the "entity" JSON extra. onCreate decodes the share and finishes at once if it is missing;
 * otherwise it sets up the views, wires the listeners and fills the views, while onNewIntent
 * decodes a new share and refills the same views. The look button compares the stored "merId" with
 * the share's merchant. It opens home with the shop when none is stored, a group-buy screen when
 * they match, and the user main screen after storing the new merchant when they differ.
 */
package com.elritix.groupbuy;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import app.listeners.ViewClickListener;

public class GroupBuyDialogActivity extends BaseActivity {


    private CircleImageView avatarView;
    private TextView userNameText;

    private RoundedImageView goodsImage;
    private TextView goodsNameText;
    private TextView groupCountText;
    private TextView discountPriceText;

    private TextView originPriceText;

    private ImageView closeButton;
    private Button lookButton;

    /**
     * Assigned only in onCreate or onNewIntent. It is non-null whenever the views are bound,
     * because onCreate finishes before initViews when decoding fails.
     */
    private GroupbuyShare share;
    /**
     * Both known ids fall through to finish(), so close only dismisses. Any other id returns early
     * and the activity stays open.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    break;
                case R.id.btn_look:
                    String merId = PrefsHelper.getInstance().getString("merId");
                    // With no stored merchant, the share is saved as JSON under
                    // "preferences_groupby_share" before home opens with the share's merchant and
                    // store ids.
                    if (TextUtils.isEmpty(merId)) {
                        String json = new Gson().toJson(share);
                        PrefsHelper.getInstance().putString("preferences_groupby_share", json);
                        AppHelper.openHomeWithShop(GroupBuyDialogActivity.this, share.merId, share.storeId);
                    } else {
                        if (merId.equals(share.merId)) {
                            // An empty tgId sends productId and storeId to the detail screen. A
                            // non-empty tgId sends only that id to the single group-buy screen.
                            if (TextUtils.isEmpty(share.tgId)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", share.productId);
                                bundle.putString("id_one", share.storeId);
                                navigateWithBundle(GroupbuyDetailActivity.class, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", share.tgId);
                                navigateWithBundle(GroupbuyOneActivity.class, bundle);
                            }
                        } else {
                            // A different merchant overwrites the stored "merId" and "shop_id" and
                            // saves the share JSON before the main screen opens with type 6.
                            PrefsHelper.getInstance().putString("merId", share.merId);
                            PrefsHelper.getInstance().putString("shop_id", share.storeId);
                            String json = new Gson().toJson(share);
                            PrefsHelper.getInstance().putString("preferences_groupby_share", json);
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 6);
                            navigateWithBundle(UserMainActivity.class,bundle);
                        }
                    }
                    break;
                default:
                    // Returning here skips the finish() below.
                    return;
            }
            finish();
        }
    };

    private void bindData() {
        ImageLoader.loadImageWithPlaceholder(share.userPortrait,avatarView,R.drawable.icon_default_user);
        // Share fields are concatenated as they are, with no null check.
        userNameText.setText(share.userName + "邀你参团");

        ImageLoader.loadImage(share.productCoverImg,goodsImage);
        goodsNameText.setText(share.productName);
        groupCountText.setText(share.tgNumber + "人团");
        discountPriceText.setText("￥" + NumberFormatUtils.formatPrice(share.productSystemPrice));
        // This price is drawn struck through by the paint flags set in initViews.
        originPriceText.setText("￥" + NumberFormatUtils.formatPrice(share.productPrice));
    }

    private void bindListeners() {
        closeButton.setOnClickListener(clickListener);
        lookButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.groupbuy_activity_dialog);
        Window window = this.getWindow();
        // Zero decor padding lets the content use the whole width set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // The cast truncates. For example, a 1080 px screen gives 756 px, and a 1081 px screen
        // gives 756.7, which becomes 756.
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.7);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        avatarView = (CircleImageView) findViewById(R.id.iv_header);
        userNameText = (TextView) findViewById(R.id.tv_user);

        goodsImage = (RoundedImageView) findViewById(R.id.iv_good_image);
        goodsNameText = (TextView) findViewById(R.id.tv_good_name);
        groupCountText = (TextView) findViewById(R.id.tv_guige);
        discountPriceText = (TextView) findViewById(R.id.tv_discount_price);

        originPriceText = (TextView) findViewById(R.id.tv_origin_price);
        // setFlags replaces every existing flag, so anti-aliasing is passed together with
        // strike-through.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        lookButton = (Button) findViewById(R.id.btn_look);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                String json = bundle.getString("entity");
                // A parse failure is swallowed and leaves share null, so the check below closes
                // the activity.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson gson = new Gson();
                        share = gson.fromJson(json, GroupbuyShare.class);
                    } catch (Exception e) {

                    }
                }
            }
        }
        if (null == share) {
            finish();
            return;
        }

        // This order is required because bindListeners and bindData use the view fields that
        // initViews assigns.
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
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // The extra is the JSON string onCreate parses. When it is absent or not valid,
                // the current share and views stay as they are.
                GroupbuyShare entity = null;
                try {
                    entity = new Gson().fromJson(bundle.getString("entity"), GroupbuyShare.class);
                } catch (Exception e) {
                }
                if (null != entity) {
                    share = entity;
                    // Only the views are refreshed. The listener reads share when clicked, so it
                    // picks up the new entity without rebinding.
                    bindData();
                }
            }
        }
    }
}
