/*
 * Shows one withdrawal record, fetched by the id passed in the launch extras. A LoadingView covers
 * the content from onCreate until the first successful reply. A missing record, a non-zero code, a
 * failed call or a network error switches it to an error state whose retry calls loadRecord again.
 * The record's status code picks the status text, its colour and which extra section appears.
 * Tapping the capture image opens the gallery with that single image.
 */
package com.elritix.tixian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.TixianApi;
import com.elritix.base.AppHelper;
import com.elritix.common.GalleryActivity;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.tixian.entity.TixianRecord;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;

import java.util.ArrayList;

/**
 * 提现记录详情
 */
public class TixianRecordDetailActivity extends BaseActivity {

    private View mBackBtn;

    private TextView mStatusTv;
    private TextView mAmountTv;
    private TextView mTaxTv;
    private TextView mRealMoneyTv;
    private TextView mTimeTv;

    private View mRefuseLayout;
    private TextView mRefuseTv;

    private View mSuccessLayout;
    private TextView mNumberTv;
    private ImageView mCaptureIv;

    /**
     * Set from payImg on every successful load, whatever the status; the gallery opens only when
     * it is non-empty.
     */
    private String mCaptureUrl;
    private LoadingView mStateLayout;
    /**
     * Taken from the "id" extra, and 0 when the extra or the bundle is missing.
     */
    private long mRecordId;

    /**
     * Cleared on the first onResume so that returning from the gallery does not refetch the
     * record.
     */
    private boolean mNeedToRefresh;

    // View监听器
    private ViewClickListener mClickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                // 返回
                case R.id.iv_back:
                    finish();
                    break;
                // 查看图片
                case R.id.iv_capture:
                    if (!TextUtils.isEmpty(mCaptureUrl)) {
                        // 图片浏览
                        ImgBean imgBean = new ImgBean();
                        imgBean.filetype = 1;
                        imgBean.uploadUrl = mCaptureUrl;

                        // A one-item list with position 0 makes the gallery open on that image.
                        ArrayList<ImgBean> imgList = new ArrayList<>();
                        imgList.add(imgBean);

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("list_entity", imgList);
                        bundle.putInt("position", 0);
                        navigateWithBundle(GalleryActivity.class, bundle);
                    }
                    break;
            }
        }
    };

    /**
     * 加载记录
     */
    private void loadRecord() {
        TixianApi.withdrawalRecordDetail(mRecordId, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo json = (JsonInfo) data;
                    if (code == 0) {
                        TixianRecord mData = (TixianRecord) json.getData();
                        if (mData != null) {
                            // The loading cover is removed only when a record actually arrived;
                            // every other outcome below shows the error state instead.
                            mStateLayout.dismiss();
                            mAmountTv.setText("¥" + NumberFormatUtils.formatPrice(mData.cashMoney));
                            mTaxTv.setText("¥" + NumberFormatUtils.formatPrice(mData.cashMoneyTax));
                            mRealMoneyTv.setText("¥" + NumberFormatUtils.formatPrice(mData.cashMoneyReal));
                            mTimeTv.setText(DateUtils.formatMillis(mData.cashApplyTime, "yyyy-MM-dd HH:mm"));

                            mCaptureUrl = mData.payImg;

                            // Status codes other than 1, 2 and 3 leave the status text and both
                            // extra sections as the layout set them.
                            switch (mData.cashStatus) {
                                // 处理中
                                case 1:
                                    mStatusTv.setText("处理中");
                                    mStatusTv.setTextColor(ContextCompat.getColor(TixianRecordDetailActivity.this, R.color.blue_2ea4ff));
                                    break;
                                // 提现成功
                                case 2:
                                    mStatusTv.setText("提现成功");
                                    mStatusTv.setTextColor(ContextCompat.getColor(TixianRecordDetailActivity.this, R.color.black_333333));
                                    mSuccessLayout.setVisibility(View.VISIBLE);
                                    // Only the success state shows the transaction id and loads
                                    // payImg into the image view.
                                    mNumberTv.setText(mData.transactionId);
                                    // 加载图片
                                    ImageLoader.loadImage(mData.payImg, mCaptureIv);
                                    break;
                                // 被驳回
                                case 3:
                                    mStatusTv.setText("被驳回");
                                    mStatusTv.setTextColor(ContextCompat.getColor(TixianRecordDetailActivity.this, R.color.red_ff4c4c));
                                    // 驳回层
                                    mRefuseLayout.setVisibility(View.VISIBLE);
                                    mRefuseTv.setText(mData.rejectExplain);
                                    break;
                            }
                        } else {
                            mStateLayout.showError();
                        }
                    } else {
                        mStateLayout.showError();
                        ToastUtil.showToast(json.getMsg());
                    }
                } else {
                    mStateLayout.showError();
                    ToastUtil.showToast((String) data);
                }
            }

            @Override
            public void onNetworkError() {
                mStateLayout.showError();
            }
        });
    }

    /**
     * 初始化监听器
     */
    private void bindListeners() {
        mBackBtn.setOnClickListener(mClickListener);
        mCaptureIv.setOnClickListener(mClickListener);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        setContentView(R.layout.tixian_activity_record_detail);
        // 头部
        mBackBtn = findViewById(R.id.iv_back);
        ((TextView) findViewById(R.id.tv_title)).setText("提现记录");
        mStatusTv = (TextView) findViewById(R.id.tv_status);
        mAmountTv = (TextView) findViewById(R.id.tv_amount);
        mTaxTv = (TextView) findViewById(R.id.tv_suidian);
        mRealMoneyTv = (TextView) findViewById(R.id.tv_shiji_money);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        // 拒绝原因
        mRefuseLayout = findViewById(R.id.layout_refuse);
        mRefuseTv = (TextView) findViewById(R.id.tv_refuse);
        // 提现成功
        mSuccessLayout = findViewById(R.id.layout_success);
        mNumberTv = (TextView) findViewById(R.id.tv_number);
        mCaptureIv = (ImageView) findViewById(R.id.iv_capture);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 接收提现记录ID
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mRecordId = bundle.getLong("id", 0);
            }
        }
        // 加载View
        initViews();

        bindListeners();

        // Created after the layout is set. Its retry listener is the only other path that calls
        // loadRecord.
        mStateLayout = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadRecord();
            }
        });
        // Shows the loading state before the request starts in onResume.
        mStateLayout.show();

        mNeedToRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNeedToRefresh) {
            mNeedToRefresh = false;
            loadRecord();
        }
    }
}
