/*
 * Shows the screen after an exchange post is published. It reads the post id from the launching
 * intent, fetches matching exchange items for that id through ExchangeApi, and shows each one as a
 * card in a vertical RecyclerView. onCreate builds the views and adapter before wiring listeners,
 * because setListeners uses the back button and adapter that initViews creates. The list field
 * backs the adapter and is also what the network callback refills, and tapping a card opens
 * HuanhuoDetailActivity with that item's id.
 */
package com.elritix.huanhuo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ViewClickListener;
import app.util.DensityUtil;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import lib.adapter.recycler.base.BaseRecyclerAdapter;
import lib.adapter.recycler.base.RecyclerEvents;
import lib.adapter.recycler.base.ViewHolder;
import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ExchangeApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.DateUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.huanhuo.entity.HuanhuoItem;
import com.elritix.widget.CircleImageView;
import com.elritix.widget.NoScrollGridView;
import com.elritix.widget.TextViewPlus;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 *
 * 换货--发布--发布成功
 */

public class HuanhuoPublishSuccessActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<HuanhuoItem> adapter;
    /**
     * The adapter is given this same instance in initViews, so it must be refilled in place;
     * reassigning it would leave the adapter showing the old list.
     */
    private ArrayList<HuanhuoItem> list = new ArrayList<>();

    /**
     * Stays null when the intent or its extras are missing, and becomes "-1" only when extras
     * exist without an "id" key.
     */
    private String id;

    /**
     * One-shot flag: onCreate sets it and the first onResume clears it, so returning from the
     * detail screen does not fetch again.
     */
    private boolean needLoadData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                id = bundle.getString("id", "-1");
            }
        }
        // initViews must run before setListeners, since the listeners attach to the back button
        // and adapter that initViews creates.
        initViews();
        setListeners();
        needLoadData = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needLoadData){
            needLoadData = false;
            // The dialog shown here is closed in the API callback, on both the success and failure
            // paths.
            AppHelper.showDialog(this, R.string.dialog_loading, false);
            loadHuanhuoList();
        }
    }

    /**
     * Requests matching items for the current id, passing 1 as the second argument, and replaces
     * the list contents with the result; onResume triggers it once per activity instance.
     */
    private void loadHuanhuoList() {
        ExchangeApi.getMatchingList(id, 1, new ApiCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object res) {
                // The dialog is dismissed before the isFinishing check, so it closes even while
                // the activity is being torn down.
                AppHelper.dismissDialog();
                if (isFinishing()) return;

                if (success){
                    // On success res is cast to JsonInfo, and on failure to a String error
                    // message.
                    JsonInfo json = (JsonInfo) res;

                    // Only status code 0 is treated as data; any other code shows the server's
                    // message as a toast.
                    if (statusCode == 0){
                        ArrayList<HuanhuoItem> newData = (ArrayList<HuanhuoItem>) json.getData();

                        // Clearing first means a null data payload empties the list instead of
                        // leaving the previous items.
                        list.clear();
                        if (newData != null){
                            list.addAll(newData);
                        }

                        adapter.notifyDataSetChanged();
                    }else {
                        ToastUtil.showToast(json.getMsg());
                    }
                }else{
                    String err = (String) res;
                    ToastUtil.showToast(err);
                }

            }
        });
    }

    private void setListeners() {

        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View v) {
                onBackPressed();
            }
        });

        adapter.setOnItemClickListener(new RecyclerEvents.ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {

                // The position indexes straight into list, which is the same data the adapter
                // renders, so the tapped card and the item match.
                HuanhuoItem item = list.get(position);
                if (item != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("id",item.id);
                    navigateWithBundle(HuanhuoDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }


    private void initViews() {
        setContentView(R.layout.huanhuo_activity_publish_success);

        backButton = (ImageView) this.findViewById(R.id.iv_back);
        // Reuses the shared back view but swaps its image to the close icon; a click still calls
        // onBackPressed.
        backButton.setImageResource(R.drawable.ic_page_close);

        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText("发布成功");


        recyclerView = (RecyclerView) this.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        // Width of one picture cell: screen width minus 30dp of spacing, split into four columns
        // with integer division. For example, on a 1080 px screen where 30dp is 90 px, (1080 - 90)
        // / 4 = 247 px.
        final int imgWidth = (ScreenUtils.getScreenWidth() - DensityUtil.dipToPx(this,30.0F))/4;

        adapter = new BaseRecyclerAdapter<HuanhuoItem>(this, R.layout.huanhuo_item_home, list) {
            @Override
            protected void convert(ViewHolder holder, HuanhuoItem item, int position) {

                if (item == null)
                    return;

                CircleImageView coverView = holder.getView(R.id.iv_user_cover);

                ImageLoader.loadImage(item.userPortrait,coverView);

                holder.setText(R.id.tv_user_name, item.userName);
                holder.setText(R.id.tv_create_time,DateUtils.formatRelativeTime(item.createTime,"yyyy-MM-dd HH:mm"));

                TextView tvMoney = holder.getView(R.id.tv_money);
                TextView explain = holder.getView(R.id.tv_des);
                TextView tvProductName = holder.getView(R.id.tv_product_name);

                // The leading dash is a placeholder character that the ImageSpan below replaces
                // with a type badge, and the space keeps the badge apart from the product name.
                SpannableString name = new SpannableString("- " + item.productName);

                Drawable drawable = null;

                // publishType picks the badge and whether the price or the explanation text shows.
                // Within publishType 1, transactionType picks one of three badges, and two of
                // those show a price.
                switch (item.publishType){
                    case 1:
                        if (item.transactionType == 1){
                            tvMoney.setVisibility(View.GONE);
                            explain.setVisibility(View.VISIBLE);
                            drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type1);
                            explain.setText(!TextUtils.isEmpty(item.publishExplain) ? item.publishExplain : "无信息说明");
                            // ImageSpan sizes itself from the drawable's bounds, so the badge has
                            // no size until setBounds runs; these badges are 34 by 18 dp.
                            drawable.setBounds(0, 0,
                                    DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 34.0F),
                                    DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 18.0F));
                        }else if (item.transactionType == 2){
                            tvMoney.setVisibility(View.VISIBLE);
                            explain.setVisibility(View.GONE);
                            tvMoney.setText("￥" + NumberFormatUtils.formatPrice(item.saleAmount));
                            drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type2);
                            drawable.setBounds(0, 0,
                                    DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 34.0F),
                                    DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 18.0F));
                        }else if (item.transactionType == 3){
                            tvMoney.setVisibility(View.VISIBLE);
                            explain.setVisibility(View.GONE);
                            // Type 3 appends "/换物" to the price and uses a wider 62dp badge.
                            tvMoney.setText("￥" + NumberFormatUtils.formatPrice(item.saleAmount) + "/换物");
                            drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type3);
                            drawable.setBounds(0, 0,
                                    DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 62.0F),
                                    DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 18.0F));
                        }
                        break;
                    case 2:
                        tvMoney.setVisibility(View.GONE);
                        explain.setVisibility(View.VISIBLE);
                        explain.setText(!TextUtils.isEmpty(item.publishExplain) ? item.publishExplain : "无信息说明");
                        drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type4);
                        drawable.setBounds(0, 0,
                                DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 34.0F),
                                DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 18.0F));
                        break;
                    case 3:
                        tvMoney.setVisibility(View.GONE);
                        explain.setVisibility(View.VISIBLE);
                        drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type5);
                        explain.setText(!TextUtils.isEmpty(item.publishExplain) ? item.publishExplain : "无信息说明");
                        drawable.setBounds(0, 0,
                                DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 34.0F),
                                DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 18.0F));
                        break;
                    case 4:
                        tvMoney.setVisibility(View.GONE);
                        explain.setVisibility(View.VISIBLE);
                        drawable = getResources().getDrawable(R.drawable.huanhuo_exchange_type6);
                        explain.setText(!TextUtils.isEmpty(item.publishExplain) ? item.publishExplain : "无信息说明");
                        drawable.setBounds(0, 0,
                                DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 34.0F),
                                DensityUtil.dipToPx(HuanhuoPublishSuccessActivity.this, 18.0F));
                        break;
                }

                // With a publishType outside 1 to 4, or a transactionType outside 1 to 3 under
                // publishType 1, no drawable is chosen and the name keeps its plain dash prefix.
                if (drawable != null){
                    ImageSpan span = new ImageSpan(drawable);
                    // The span covers only index 0, the dash, so just that one character is drawn
                    // as the badge.
                    name.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                tvProductName.setText(name);


                NoScrollGridView gridView = holder.getView(R.id.grid_pictures);
                ArrayList<String> imgs = item.productImgs;
                // Visibility is set on both branches because rows are recycled and can still hold
                // the grid state of an earlier item.
                if (imgs != null && imgs.size()>0){

                    gridView.setVisibility(View.VISIBLE);

                    ArrayList<ImgBean> pictures = new ArrayList<>();

                    // Each image URL is wrapped in an ImgBean with filetype 1 to match the picture
                    // adapter's item type.
                    int size = item.productImgs.size();
                    for (int i=0;i<size;i++){
                        ImgBean pic = new ImgBean();
                        pic.uploadUrl = item.productImgs.get(i);
                        pic.filetype = 1;
                        pictures.add(pic);
                    }

                    // A new CommonAdapter is built on every bind and holds only this item's
                    // pictures.
                    gridView.setAdapter(new CommonAdapter<ImgBean>(context, R.layout.store_item_eva_pics, pictures) {

                        @Override
                        public void onViewHolderCreated(CommonViewHolder holder, View itemView) {

                            super.onViewHolderCreated(holder, itemView);

                            ViewGroup.LayoutParams params = itemView.getLayoutParams();
                            // Setting the height to imgWidth, the column width computed above,
                            // makes each cell as tall as a column is wide.
                            params.height = imgWidth;
                        }

                        @Override
                        protected void convert(CommonViewHolder holder, ImgBean item, int position) {

                            if (item != null){

                                RoundedImageView img = holder.getView(R.id.img_pic);
                                ImageLoader.loadImage(item.uploadUrl, img);
                            }
                        }
                    });

                }else{
                    gridView.setVisibility(View.GONE);
                }

                holder.setText(R.id.tv_huanwu_type, item.categoryName);
                // The quantity follows a label and two spaces; a productNum of 3 gives "数量  3".
                holder.setText(R.id.tv_huanwu_number, "数量  " + item.productNum);

                TextViewPlus location = holder.getView(R.id.tv_address);
                location.setDrawableLeft(R.drawable.home_store_location);
                location.setText(item.publishCity);

                View statusView = holder.getView(R.id.iv_status);
                // An isDelete of 0 hides the status marker, and any other value shows it.
                statusView.setVisibility(item.isDelete == 0? View.GONE:View.VISIBLE);

            }
        };

        // The layout manager is set earlier in this method, so the list can draw as soon as
        // loadHuanhuoList fills the data.
        recyclerView.setAdapter(adapter);
    }

}
