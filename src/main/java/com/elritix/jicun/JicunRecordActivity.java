/*
 * Shows one stored product's history at one store under two tabs: deposits (type 1) and take-outs
 * (type 2). onCreate reads the store and product ids from the extras. On first resume loadDetail
 * fetches the product summary, the hotline and an initial batch of records. selectTab and the
 * load-more listener page through records with loadRecords, using the last row's time as the
 * cursor. The records list backs the adapter, and tabType decides both the header labels and which
 * fields each row shows. A batch shorter than 20 rows turns load-more off.
 */
package com.elritix.jicun;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.LoadingView;
import app.listeners.ViewClickListener;

import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.RegisterOrderApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jicun.entity.JicunRecord;
import com.elritix.jicun.entity.JicunRecordBean;
import com.elritix.jicun.entity.ProductInfo;
import com.elritix.util.CommonUtils;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * 寄存记录
 */
public class JicunRecordActivity extends BaseActivity{
    private View backView;
    private Button callButton;
    private RoundedImageView productImage;
    private TextView  productTitleView, productNumberView;
    /**
     * The tabs' selected state is what the click handler checks to ignore taps on the tab already
     * showing.
     */
    private View inTab, inIndicator, outTab, outIndicator;
    private RecyclerView recordList;
    private LoadMoreAdapter<JicunRecordBean> adapter;

    //列表表头的显示项
    private TextView timeHeader, countHeader, thirdHeader, feeHeader;

    /**
     * Set in onCreate and cleared on the first onResume, so loadDetail runs automatically only
     * once.
     */
    private boolean needLoad;

    private LoadingView stateHelper;

    private ArrayList<JicunRecordBean> records = new ArrayList<>();


    /**
     * Filled from the extras "id" and "id_one"; they stay null when the intent has no extras.
     */
    public String storeId, productId;

    /**
     * 1：寄存 2：取出
     */
    private int tabType = 1;


    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.btn_call:
                    CommonUtils.dialPhone(JicunRecordActivity.this, (String) callButton.getTag());
                    break;
                case R.id.tv_jicun:
                    // Tapping the current tab returns early, so its list is not cleared and
                    // fetched again.
                    if(inTab.isSelected()) return;
                    selectTab(1);
                    break;
                case R.id.tv_quchu:
                    if(outTab.isSelected()) return;
                    selectTab(2);
                    break;
            }
        }
    };

    /**
     * Unlike loadRecords, it drives the full-screen state view, and it fills records without
     * consulting tabType.
     */
    private void loadDetail() {
        RegisterOrderApi.getRegisterRecord(storeId, productId, new ApiCallback() {
            @Override
            public void onNetworkError() {
                stateHelper.showError();
            }

            @Override
            public void onResult(boolean success, int code, Object obj) {
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if (code == 0) {
                        JicunRecord data = (JicunRecord) jsonInfo.getData();
                        if (data != null) {
                            stateHelper.dismiss();
                            ProductInfo productInfo = data.registerProductInfo;
                            if(productInfo != null){
                                ImageLoader.loadImage(productInfo.productCoverImg, productImage);
                                productTitleView.setText(data.registerProductInfo.productName);
                                productNumberView.setText("当前剩余" + data.registerProductInfo.surplusNumber +"件");
                            }
                            callButton.setTag(data.hotLine);
                            records.clear();
                            if (data.registerRecordDetails!= null) {
                                records.addAll(data.registerRecordDetails);
                            }
                            // A threshold of 20 rows decides paging. For example, 12 rows turn
                            // load-more off, while exactly 20 leave it on, and the next page is
                            // asked for with the last row's time.
                            if(records.size() < 20){
                                adapter.setLoadMoreEnabled(false);
                            }else{
                                adapter.setLoadMoreEnabled(true);
                            }
                            adapter.notifyDataSetChanged();
                            adapter.setLoading(false);
                        } else {
                            stateHelper.showError();
                        }
                    } else {
                        stateHelper.showError();
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    stateHelper.showError();
                    ToastUtil.showToast((String) obj);
                }
            }
        });
    }

    private void loadRecords(final long time) {
        // Captures the tab at request time. If the user switches from deposits to take-outs while
        // a page is in flight, the check below drops the deposit reply instead of appending it to
        // the take-out list.
        final int requestType = tabType;
        RegisterOrderApi.getRegisterRecordPage(storeId, productId, tabType, time, new ApiCallback() {

            @Override
            public void onNetworkError() {
                adapter.setLoading(false);
            }

            @Override
            public void onResult(boolean success, int code, Object obj) {
                if(isFinishing() || requestType != tabType){
                    return;
                }
                if(success) {
                    JsonInfo jsonInfo = (JsonInfo) obj;
                    if(code == 0){
                        JicunRecord data = (JicunRecord) jsonInfo.getData();
                        // Time 0 marks a first page, so the list is reset and load-more is
                        // re-enabled; the check below turns it off again if the page is short.
                        if(time == 0){
                            records.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if(data!= null && data.registerRecordDetailDTOS != null){
                            records.addAll(data.registerRecordDetailDTOS);
                        }
                        adapter.notifyDataSetChanged();
                        // Missing data or a page under 20 rows ends paging. For example, a second
                        // page of 7 rows disables further loads.
                        if(data ==null || data.registerRecordDetailDTOS == null
                                || data.registerRecordDetailDTOS.size() < 20){
                            adapter.setLoadMoreEnabled(false);
                        }
                    }
                    else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                }
                else {
                    ToastUtil.showToast((String) obj);
                }
                // Reached on every outcome except finishing or a reply for the other tab, whose
                // own request clears the flag.
                adapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        inTab.setOnClickListener(clickListener);
        outTab.setOnClickListener(clickListener);
        callButton.setOnClickListener(clickListener);
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The cursor is 0 for an empty list. Otherwise it is the last row's registerTime
                // on the deposit tab or its takeOutTime on the take-out tab. A null last row also
                // gives 0, which loadRecords treats as a first page and clears the list.
                long time = 0;
                if(records.size() > 0){
                    JicunRecordBean bean = records.get(records.size()-1);
                    if(bean != null){
                        time = tabType==1? bean.registerTime : bean.takeOutTime;
                    }
                }
                loadRecords(time);
            }
        });
    }

    /**
     * The header is a copy of the row layout whose labels are rewritten per tab, and the fee
     * column is hidden for take-outs. The list is then emptied before loadMore, so the listener
     * computes cursor 0 and starts from the first page of the new tab.
     */
    private void selectTab(int type) {
        tabType = type;
        if (type == 1) {
            inTab.setSelected(true);
            inIndicator.setVisibility(View.VISIBLE);
            outTab.setSelected(false);
            outIndicator.setVisibility(View.GONE);
            timeHeader.setText("寄存时间");
            countHeader.setText("数量");
            thirdHeader.setText("有效期");
            feeHeader.setText("寄存费");
            feeHeader.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            outTab.setSelected(true);
            outIndicator.setVisibility(View.VISIBLE);
            inTab.setSelected(false);
            inIndicator.setVisibility(View.GONE);
            timeHeader.setText("取出时间");
            countHeader.setText("取出数量");
            thirdHeader.setText("剩余数量");
            feeHeader.setVisibility(View.GONE);
        }
        records.clear();
        adapter.notifyDataSetChanged();
        adapter.loadMore();
    }

    private void initViews() {
        setContentView(R.layout.jicun_activity_record);

        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("寄存记录");

        callButton = (Button) findViewById(R.id.btn_call);

        productImage = (RoundedImageView) findViewById(R.id.tv_jicun_image);
        productTitleView = (TextView) findViewById(R.id.tv_jicun_title);
        productNumberView = (TextView) findViewById(R.id.tv_jicun_number);

        inTab = findViewById(R.id.tv_jicun);
        // Marks the deposit tab selected up front; selectTab(1) at the end of initViews sets the
        // same state.
        inTab.setSelected(true);
        inIndicator = findViewById(R.id.iv_jicun_state);
        outTab = findViewById(R.id.tv_quchu);
        outIndicator = findViewById(R.id.iv_quchu_state);
        recordList = (RecyclerView) findViewById(R.id.rv_record);
        adapter = new LoadMoreAdapter<JicunRecordBean>(this, recordList, R.layout.jicun_item_record_list, records) {
            @Override
            protected void convert(ViewHolder holder, JicunRecordBean jicunRecordBean, int position) {
                if(jicunRecordBean == null){
                    return;
                }
                View itemView = holder.getView(R.id.out_frame);
                // Rows alternate between a filled and an outlined background by even or odd
                // position.
                itemView.setBackgroundResource(position%2==0? R.drawable.orange_shape_ffe6cc: R.drawable.orange_shape_ffe6cc_stroke);
                TextView lastView = (TextView) holder.getView(R.id.tv_4);
                TextView thirdView = (TextView) holder.getView(R.id.tv_3);
                // tabType is read at bind time, so rows must be cleared whenever the tab changes;
                // otherwise old rows would render with the other tab's fields.
                if(tabType==1){
                    holder.setText(R.id.tv_1, DateUtils.formatMillis(jicunRecordBean.registerTime, "yyyy-MM-dd"));
                    holder.setText(R.id.tv_2,jicunRecordBean.registerNumber+"");
                    int color;
                    // A positive expireDays shows the days left in black. Zero or below shows
                    // "overdue |n| days" in red, so -3 becomes 已逾期3天 and 0 becomes 已逾期0天.
                    if(jicunRecordBean.expireDays >0){
                        thirdView.setText(jicunRecordBean.expireDays+"天");
                        color = ContextCompat.getColor(JicunRecordActivity.this, R.color.black_333333);
                    }else{
                        thirdView.setText("已逾期" + Math.abs(jicunRecordBean.expireDays) +"天");
                        color = ContextCompat.getColor(JicunRecordActivity.this, R.color.red_ff4c4c);
                    }
                    thirdView.setTextColor(color);
                    lastView.setVisibility(View.VISIBLE);
                    lastView.setText("￥" + NumberFormatUtils.formatPrice(jicunRecordBean.registerFee));
                }else {
                    holder.setText(R.id.tv_1, DateUtils.formatMillis(jicunRecordBean.takeOutTime, "yyyy-MM-dd"));
                    holder.setText(R.id.tv_2,jicunRecordBean.takeOutNumber+"");
                    thirdView.setText(jicunRecordBean.surplusNumber+"");
                    thirdView.setTextColor(ContextCompat.getColor(JicunRecordActivity.this, R.color.black_333333));
                    lastView.setVisibility(View.GONE);
                }
            }
        };

        // Inflated from the row layout so the header columns line up with the rows; passing the
        // parent with attach set to false gives it list layout params without adding it.
        View header = LayoutInflater.from(this).inflate(R.layout.jicun_item_record_list, recordList, false);
        timeHeader = (TextView) header.findViewById(R.id.tv_1);
        countHeader = (TextView) header.findViewById(R.id.tv_2);
        thirdHeader = (TextView) header.findViewById(R.id.tv_3);
        feeHeader = (TextView) header.findViewById(R.id.tv_4);

        adapter.setHeaderView(header);
        adapter.setEmptyText("暂无记录");
        recordList.setAdapter(adapter);

        // Writes the deposit labels into the header and empties the list before any data arrives.
        selectTab(1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent!= null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                storeId = bundle.getString("id");
                productId = bundle.getString("id_one");
            }
        }
        // The ids are read first because every request this screen makes sends storeId and
        // productId.
        initViews();
        bindListeners();
        stateHelper = new LoadingView(this, new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        stateHelper.show();
        needLoad = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that did not reach the state view's creation;
        // dismissing keeps the overlay from outliving the activity.
        if(stateHelper != null){
            stateHelper.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needLoad){
            needLoad = false;
            // The first resume triggers loadDetail, which also supplies the hotline tag that
            // btn_call reads.
            loadDetail();
        }
    }
}
