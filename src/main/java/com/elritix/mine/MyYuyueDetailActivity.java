/*
 * Shows the details of one reservation and lets the user act on it by cancelling, calling the
 * store or opening the evaluation screen. onCreate reads the reservation id, builds the views and
 * wires the listeners, then the first onResume fetches the detail. bindDetail fills every section
 * from the fetched data. The action button's label, set from the status, decides what a tap does.
 * A cancel or a returned evaluation marks the data as changed, so the screen that opened this one
 * receives RESULT_OK on back.
 */
package com.elritix.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import app.dialog.DialogUtils;
import app.dialog2.LoadingView;
import app.listeners.ItemClickListener;
import app.listeners.ViewClickListener;
import app.util.DensityUtil;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.base.AppHelper;
import com.elritix.common.GalleryActivity;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.YuyueDetailData;
import com.elritix.util.CommonUtils;
import com.elritix.util.DateUtils;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.util.ImageLoader;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 预约详情信息
 */
public class MyYuyueDetailActivity extends BaseActivity {

    /**
     * Scroll container whose scroll position drives the header fade set up in bindListeners.
     */
    private ScrollView scrollView;

    /**
     * Full-page loading and error overlay; its retry listener calls loadDetail again.
     */
    private LoadingView statePageHelper;
    /**
     * Set true at the end of onCreate and cleared by the first onResume, so the detail is fetched
     * once on first show and not on later resumes.
     */
    private boolean needReload;

    /**
     * Reservation id taken from the "id" extra; loadDetail and the cancel request use it, and it
     * is forwarded to the evaluation screen.
     */
    private String reservationId;
    /**
     * Last detail received; it stays null until the first successful load, and the "联系商家" action
     * reads its store phone.
     */
    private YuyueDetailData detailData;

    /**
     * Becomes true after a successful cancel or a RESULT_OK from the evaluation screen;
     * onBackPressed then reports RESULT_OK to the caller.
     */
    private boolean dataChanged;
    /**
     * Tracks whether the header currently has the transparent style, so the scroll listener swaps
     * colors and icons only when the state flips and not on every scroll event.
     */
    private boolean headerTransparent;

    private View headLayout;
    private ImageView backIcon;
    private TextView titleText;

    // 预约状态
    private ImageView statusIcon;
    private TextView statusText;
    private TextView statusExplainText;
    private Button cancelButton;

    // 预约信息
    private TextView reservationNoText;
    private TextView serviceNameText;
    private TextView reservationTimeText;
    private TextView phoneText;
    private TextView remarkText;

    // 付款信息
    private TextView consumeDetailToggle;
    private View consumeDetailLayout;
    private TextView consumeIdText;
    private TextView payWayText;
    private TextView payPriceText;
    private TextView payTimeText;
    private TextView staffText;

    // 评价信息
    private View evaluateLayout;
    private TextView storeEvaText;
    private ImageView storeEvaIcon;
    private TextView staffEvaText;
    private ImageView staffEvaIcon;
    private TextView evaluateContentText;

    private NoScrollGridView pictureGrid;
    /**
     * Backing list shared by pictureAdapter and the gallery bundle; bindEvaluation refills it in
     * place so the adapter keeps the same list.
     */
    private ArrayList<ImgBean> pictures = new ArrayList<>();
    private CommonAdapter<ImgBean> pictureAdapter;

    /**
     * One listener serves the back icon, the action button and the payment-details toggle,
     * dispatching on the view id.
     */
    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.btn_cancel:
                    handleActionButton();
                    break;
                case R.id.tv_consume_detail:
                    // Toggles the payment detail section, keeping the toggle's selected state in
                    // step with visibility (selected while the section is shown).
                    if (consumeDetailLayout.getVisibility() == View.VISIBLE) {
                        consumeDetailLayout.setVisibility(View.GONE);
                        consumeDetailToggle.setSelected(false);
                    } else {
                        consumeDetailToggle.setSelected(true);
                        consumeDetailLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Dispatches on the button's current label rather than on the stored status, so the label that
     * bindDetail writes for each status is what selects the action; any other label does nothing.
     */
    private void handleActionButton() {
        String status = cancelButton.getText().toString().trim();
        switch (status) {
            case "取消预约":
                showCancelDialog();
                break;
            case "联系商家":
                // Only reachable after a successful load, because the "联系商家" label is set only
                // inside bindDetail, so detailData is non-null here.
                CommonUtils.dialPhone(this, detailData.storePhone);
                break;
            case "立即评价":
                Bundle bundle = new Bundle();
                bundle.putString("id", reservationId);
                // Opens the evaluation screen with request code 0; its RESULT_OK comes back
                // through onActivityResult, which reloads the detail.
                navigateForResult(MyYuyueToEvaActivity.class, bundle, 0);
                break;
        }
    }

    /**
     * Fetches the reservation detail and routes the outcome: valid data hides the overlay and
     * binds the views, while a null payload, a nonzero errorNo, a failed call or a network error
     * show the error page.
     */
    private void loadDetail() {
        ReservationApi.reservationOrderDetail(this.reservationId, new ApiCallback() {
            @Override
            public void onResult(boolean isOk, int errorNo, Object data) {
                // Dismisses the blocking dialog shown by onActivityResult; on the first load no
                // such dialog is shown.
                AppHelper.dismissDialog();
                // Drops the response if the activity is already finishing, so no views are touched
                // after it closes.
                if (isFinishing()) return;

                if (isOk) {
                    JsonInfo jsonInfo = (JsonInfo) data;
                    // When isOk is true, data is a JsonInfo and errorNo 0 means success; otherwise
                    // the server message is toasted.
                    if (errorNo == 0) {
                        YuyueDetailData detail = (YuyueDetailData) jsonInfo.getData();
                        if (detail != null) {
                            statePageHelper.dismiss();

                            detailData = detail;
                            bindDetail();
                        } else {
                            statePageHelper.showError();
                        }
                    } else {
                        statePageHelper.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    // When isOk is false the callback hands over an error message string as data.
                    statePageHelper.showError();
                    ToastUtil.showToast((String) data);
                }
            }

            @Override
            public void onNetworkError() {
                statePageHelper.showError();
            }
        });
    }

    /**
     * Copies detailData into the views: base info, a status block chosen by reservationStatus, the
     * payment section only when a pay time exists, and the evaluation section only when a store
     * rating exists.
     */
    private void bindDetail() {
        reservationNoText.setText(detailData.reservationNo);
        serviceNameText.setText(detailData.reservationName);
        reservationTimeText.setText(DateUtils.formatMillis(detailData.reservationTime, "yyyy-MM-dd HH:mm"));
        phoneText.setText(detailData.phone);
        // An empty or null remark shows the placeholder "未填写备注" instead of blank text.
        remarkText.setText(TextUtils.isEmpty(detailData.leaveMessage) ? "未填写备注" : detailData.leaveMessage);

        // Statuses 0, 1 and 2 keep the action button visible with a label that selects its action.
        // Statuses 3, 4 and 5 hide it. Any other value leaves the status views unchanged.
        switch (detailData.reservationStatus) {
            case 5: // 已失效
                statusIcon.setImageResource(R.drawable.mine_yuyue_status_cancel);
                statusText.setText("已失效");
                statusExplainText.setText("预约已失效，期待您下次再来");
                cancelButton.setVisibility(View.GONE);
                break;
            case 4: // 已取消
                statusIcon.setImageResource(R.drawable.mine_yuyue_status_cancel);
                statusText.setText("已取消");
                statusExplainText.setText("预约已取消，期待您下次再来");
                cancelButton.setVisibility(View.GONE);
                break;
            case 3: // 已评价
                statusIcon.setImageResource(R.drawable.mine_yuyue_status_evaluate);
                statusText.setText("已评价");
                statusExplainText.setText("感谢您的评价，期待下次光临");
                cancelButton.setVisibility(View.GONE);
                break;
            case 2: // 待评价
                statusIcon.setImageResource(R.drawable.mine_yuyue_status_no_evaluate);
                statusText.setText("待评价");
                statusExplainText.setText("享受完此服务，您或许想说几句");
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("立即评价");
                break;
            case 1: // 预约成功
                statusIcon.setImageResource(R.drawable.mine_yuyue_status_success);
                statusText.setText("预约成功");
                statusExplainText.setText("已预约成功，期待您的光临");
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("联系商家");
                break;
            case 0:
                statusIcon.setImageResource(R.drawable.mine_yuyue_status_confirm);
                statusText.setText("待确认");
                statusExplainText.setText("商家确认中,请耐心等待...");
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("取消预约");
                break;
        }

        // A zero payTime is taken as unpaid and hides both the toggle and the section; when paid
        // the section starts expanded with the toggle left unselected.
        if (detailData.payTime != 0) {
            consumeDetailToggle.setVisibility(View.VISIBLE);
            consumeDetailLayout.setVisibility(View.VISIBLE);

            consumeIdText.setText(detailData.payTransNo);
            payWayText.setText(detailData.payType);
            // Price text is the currency sign followed by payableFee formatted by
            // NumberFormatUtils.formatPrice.
            payPriceText.setText("￥" + NumberFormatUtils.formatPrice(detailData.payableFee));
            payTimeText.setText(DateUtils.formatMillis(detailData.payTime, "yyyy-MM-dd HH:mm"));
            staffText.setText(detailData.reservationEmployeeName);
        } else {
            consumeDetailToggle.setVisibility(View.GONE);
            consumeDetailLayout.setVisibility(View.GONE);
        }

        // A zero evaluateStore hides the whole evaluation block, so bindEvaluation runs only for
        // reservations that have a store rating.
        if (detailData.evaluateStore != 0) {
            evaluateLayout.setVisibility(View.VISIBLE);
            bindEvaluation();
        } else {
            evaluateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the store and staff ratings (1 best to 5 worst) to label, color, background and icon.
     * Ratings 4 and 5 use dark text on gray and 1 to 3 use red text on orange. Values outside 1 to
     * 5 leave those views as they were.
     */
    private void bindEvaluation() {
        switch (detailData.evaluateStore) {
            case 5: // 非常不满意
                // The label starts with two full-width spaces, apparently to leave room for the
                // icon placed over the text.
                storeEvaText.setText("　　非常不满意");
                storeEvaText.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
                storeEvaText.setBackgroundResource(R.drawable.gray_shape_e6e6e6_r5);
                storeEvaIcon.setImageResource(R.drawable.store_evaluate_very_not_satisfied);
                break;
            case 4: // 不满意
                storeEvaText.setText("　　不满意");
                storeEvaText.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
                storeEvaText.setBackgroundResource(R.drawable.gray_shape_e6e6e6_r5);
                storeEvaIcon.setImageResource(R.drawable.store_evaluate_not_satisfied);
                break;
            case 3: // 一般
                storeEvaText.setText("　　一般");
                storeEvaText.setTextColor(ContextCompat.getColor(this, R.color.red_ff4c4c));
                storeEvaText.setBackgroundResource(R.drawable.orange_shape_fff0e0_r5);
                storeEvaIcon.setImageResource(R.drawable.store_evaluate_normal);
                break;
            case 2: // 满意
                storeEvaText.setText("　　满意");
                storeEvaText.setTextColor(ContextCompat.getColor(this, R.color.red_ff4c4c));
                storeEvaText.setBackgroundResource(R.drawable.orange_shape_fff0e0_r5);
                storeEvaIcon.setImageResource(R.drawable.store_evaluate_satisfied);
                break;
            case 1: // 非常满意
                storeEvaText.setText("　　非常满意");
                storeEvaText.setTextColor(ContextCompat.getColor(this, R.color.red_ff4c4c));
                storeEvaText.setBackgroundResource(R.drawable.orange_shape_fff0e0_r5);
                storeEvaIcon.setImageResource(R.drawable.store_evaluate_very_satisfied);
                break;
        }

        // Same mapping as the store rating, applied to the staff rating views.
        switch (detailData.evaluateEmployee) {
            case 5: // 非常不满意
                staffEvaText.setText("　　非常不满意");
                staffEvaText.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
                staffEvaText.setBackgroundResource(R.drawable.gray_shape_e6e6e6_r5);
                staffEvaIcon.setImageResource(R.drawable.store_evaluate_very_not_satisfied);
                break;
            case 4: // 不满意
                staffEvaText.setText("　　不满意");
                staffEvaText.setTextColor(ContextCompat.getColor(this, R.color.black_333333));
                staffEvaText.setBackgroundResource(R.drawable.gray_shape_e6e6e6_r5);
                staffEvaIcon.setImageResource(R.drawable.store_evaluate_not_satisfied);
                break;
            case 3: // 一般
                staffEvaText.setText("　　一般");
                staffEvaText.setTextColor(ContextCompat.getColor(this, R.color.red_ff4c4c));
                staffEvaText.setBackgroundResource(R.drawable.orange_shape_fff0e0_r5);
                staffEvaIcon.setImageResource(R.drawable.store_evaluate_normal);
                break;
            case 2: // 满意
                staffEvaText.setText("　　满意");
                staffEvaText.setTextColor(ContextCompat.getColor(this, R.color.red_ff4c4c));
                staffEvaText.setBackgroundResource(R.drawable.orange_shape_fff0e0_r5);
                staffEvaIcon.setImageResource(R.drawable.store_evaluate_satisfied);
                break;
            case 1: // 非常满意
                staffEvaText.setText("　　非常满意");
                staffEvaText.setTextColor(ContextCompat.getColor(this, R.color.red_ff4c4c));
                staffEvaText.setBackgroundResource(R.drawable.orange_shape_fff0e0_r5);
                staffEvaIcon.setImageResource(R.drawable.store_evaluate_very_satisfied);
                break;
        }

        // Comment text is shown only when non-empty; otherwise its view is removed from the
        // layout.
        if (!TextUtils.isEmpty(detailData.evaluateContent)) {
            evaluateContentText.setVisibility(View.VISIBLE);
            evaluateContentText.setText(detailData.evaluateContent);
        } else {
            evaluateContentText.setVisibility(View.GONE);
        }

        // evaluateImgs is a comma-separated URL list; the grid is rebuilt from it on each bind,
        // and clear() prevents duplicates when the detail is reloaded.
        if (!TextUtils.isEmpty(detailData.evaluateImgs)) {
            pictureGrid.setVisibility(View.VISIBLE);
            pictures.clear();
            // String.split drops trailing empty entries, so "a.jpg,b.jpg," gives two pictures,
            // while "a.jpg,,b.jpg" gives three with an empty middle URL.
            String[] pictureArray = detailData.evaluateImgs.split(",");
            for (int i = 0; i < pictureArray.length; i++) {
                ImgBean bean = new ImgBean();
                bean.uploadUrl = pictureArray[i];
                bean.filetype = 1;
                pictures.add(bean);
            }
            pictureAdapter.notifyDataSetChanged();
        } else {
            pictureGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after initViews, since every listener here is attached to views that initViews
     * looks up.
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(clickListener);
        consumeDetailToggle.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);

        pictureGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes the whole picture list plus the tapped index, so the gallery can open at
                // that picture and page through the rest.
                bundle.putParcelableArrayList("list_entity", pictures);
                bundle.putInt("position", position);
                navigateWithBundle(GalleryActivity.class, bundle);
            }
        });

        //滑动监听
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // With header height hhh the fade runs over the first 2*hhh pixels of scroll;
                // outside that range (including scrollY 0) alpha stays 1 and the header style is
                // left as it was.
                int hhh = headLayout.getHeight();
                int yyy = scrollView.getScrollY();
                float alpha = 1.0f;
                if (yyy > 0 && yyy <= hhh * 2) {
                    if (yyy < hhh) {
                        // Below one header height the header turns transparent with a white title
                        // and white back icon, fading out as the user scrolls.
                        if (!headerTransparent) {
                            headerTransparent = true;
                            headLayout.setBackgroundColor(0);
                            titleText.setTextColor(0xFFFFFFFF);
                            backIcon.setImageResource(R.drawable.ic_back_white);
                        }
                        // Example: hhh 100 and scrollY 25 give alpha (100-25)/100 = 0.75; scrollY
                        // 90 gives 0.1, nearly invisible.
                        alpha = (float) (hhh - yyy) / hhh;
                    } else {
                        if (headerTransparent) {
                            headerTransparent = false;
                            headLayout.setBackgroundColor(0xFFFFFFFF);
                            titleText.setTextColor(0xFF000000);
                            backIcon.setImageResource(R.drawable.ic_back);
                        }
                        // Between one and two header heights the white header fades back in: hhh
                        // 100 and scrollY 150 give 1 - (200-150)/100 = 0.5, reaching 1 at scrollY
                        // 200.
                        alpha = 1.0f - (float) (hhh * 2 - yyy) / hhh;
                    }
                }
                // Alpha is applied on every scroll event, even when the style flags did not
                // change.
                headLayout.setAlpha(alpha);
            }
        });

    }

    /**
     * Sets the layout, looks up all views, and builds the picture grid adapter over the shared
     * pictures list; it must precede bindListeners and any bind call.
     */
    private void initViews() {
        setContentView(R.layout.mine_activity_my_yuyue_detail);

        scrollView = findViewById(R.id.scrollView);

        statusIcon = findViewById(R.id.iv_status);
        statusText = findViewById(R.id.tv_status);
        statusExplainText = findViewById(R.id.tv_status_explain);
        cancelButton = findViewById(R.id.btn_cancel);

        reservationNoText = findViewById(R.id.tv_yuyue_id);
        serviceNameText = findViewById(R.id.tv_yuyue_service);
        reservationTimeText = findViewById(R.id.tv_yuyue_time);
        phoneText = findViewById(R.id.tv_yuyue_phone);
        remarkText = findViewById(R.id.tv_yuyue_remark);

        consumeDetailToggle = findViewById(R.id.tv_consume_detail);
        consumeDetailLayout = findViewById(R.id.layout_consume_detail);
        consumeIdText = findViewById(R.id.tv_consume_id);
        payWayText = findViewById(R.id.tv_pay_way);
        payPriceText = findViewById(R.id.tv_pay_price);
        payTimeText = findViewById(R.id.tv_pay_time);
        staffText = findViewById(R.id.tv_staff);

        evaluateLayout = findViewById(R.id.layout_evaluate);
        storeEvaText = findViewById(R.id.tv_store_eva);
        storeEvaIcon = findViewById(R.id.iv_store_eva);
        staffEvaText = findViewById(R.id.tv_staff_eva);
        staffEvaIcon = findViewById(R.id.iv_staff_eva);
        evaluateContentText = findViewById(R.id.tv_eva_content);
        pictureGrid = findViewById(R.id.grid_pictures);

        // Three columns share the screen width minus 60dp of spacing; e.g. a 1080px screen at
        // density 3 gives (1080 - 180) / 3 = 300px per cell.
        final int itemSize = (ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(this, 60.0f)) / 3;
        pictureAdapter = new CommonAdapter<ImgBean>(this, R.layout.store_item_eva_pics, pictures) {
            @Override
            public void onViewHolderCreated(CommonViewHolder holder, View itemView) {
                super.onViewHolderCreated(holder, itemView);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // Sets each cell's height to the computed width share so the picture cells come
                // out square-sized.
                layoutParams.height = itemSize;
            }

            @Override
            protected void convert(CommonViewHolder holder, ImgBean imgBean, int position) {
                // Null entries are skipped, leaving the recycled cell's previous image in place.
                if (imgBean != null) {
                    RoundedImageView imgPic = holder.getView(R.id.img_pic);
                    ImageLoader.loadImage(imgBean.uploadUrl, imgPic);
                }
            }
        };
        pictureGrid.setAdapter(pictureAdapter);

        // Header views are looked up last; the scroll listener and the click listener both rely on
        // them being set before bindListeners runs.
        headLayout =  findViewById(R.id.layout_head);
        backIcon = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
    }


    // 显示取消预约对话框
    private void showCancelDialog() {
        // Asks for confirmation first; the cancel request is sent from the callback passed as the
        // dialog's NegativeCallback.
        DialogUtils.showTitledMessageDialog(this, "取消预约", "您确定要取消此次预约吗？",
                R.string.dialog_second_confirm, R.string.dialog_btn_cancel, false,
                null, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onClick() {
                        // 确定取消预约
                        AppHelper.showLoadingDialog(MyYuyueDetailActivity.this, R.string.dialog_submiting);
                        // On success the status block is updated locally to the cancelled look and
                        // the button hidden, without refetching the detail.
                        ReservationApi.cancelReservation(reservationId, new ApiCallback() {
                            @Override
                            public void onResult(boolean isOk, int errorNo, Object data) {
                                AppHelper.dismissDialog();
                                // Skips UI updates if the activity is already closing when the
                                // response arrives.
                                if (isFinishing()) return;

                                if (isOk) {
                                    JsonInfo jsonInfo = (JsonInfo) data;
                                    if (errorNo == 0) {
                                        ToastUtil.showToast("已取消预约");
                                        // 更新UI
                                        dataChanged = true;
                                        statusIcon.setImageResource(R.drawable.mine_yuyue_status_cancel);
                                        statusText.setText("已取消");
                                        statusExplainText.setText("预约已取消，期待您下次再来");
                                        cancelButton.setVisibility(View.GONE);
                                    } else {
                                        ToastUtil.showToast(jsonInfo.getMsg());
                                    }
                                } else {
                                    ToastUtil.showToast((String) data);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the evaluation screen triggers a reload; its dialog is dismissed
        // in loadDetail's onResult, and the following onResume does not reload again because
        // needReload is already false.
        if (resultCode == RESULT_OK) {
            dataChanged = true;
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            loadDetail();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set only when something changed; otherwise the caller receives the default
        // result.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the reservation id from the launch extras; without extras reservationId stays null
        // and the load request is sent with null.
        Intent intent;
        intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                reservationId = bundle.getString("id");
            }
        }

        // Retry from the error page reruns loadDetail directly.
        statePageHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        // The loading overlay is shown before the views exist and stays until loadDetail succeeds.
        statePageHelper.show();

        // initViews must come before bindListeners because the listeners are attached to the views
        // it finds.
        initViews();
        bindListeners();

        // Defers the first fetch to onResume, which clears this flag so later resumes do not
        // refetch.
        needReload = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading overlay as the activity is destroyed.
        if (statePageHelper != null) {
            statePageHelper.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only on the first resume after onCreate, so the detail is requested once per
        // activity instance from here.
        if (needReload) {
            needReload = false;
            loadDetail();
        }

    }


}
