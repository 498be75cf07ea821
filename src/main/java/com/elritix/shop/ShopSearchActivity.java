/*
 * Runs a product search screen in which each edit of the input, or a tap on the search button,
 * clears the list and asks ShopApi for page 1 of products that match the trimmed keyword.
 * Scrolling to the end asks for the page after currentPage. Responses are appended to goodItems,
 * the same list the LoadMoreAdapter draws. The text watcher, the click listener, the load-more
 * listener and the network callback all share keyword and currentPage, and a callback whose query
 * no longer equals keyword is dropped. Tapping a row opens the group-buy detail or the ordinary
 * goods detail, chosen by isTgProduct.
 */
package com.elritix.shop;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.adapter.recycler.base.ViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ShopApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.groupbuy.GroupbuyDetailActivity;
import com.elritix.shop.entity.GoodItem;
import com.elritix.util.ImageLoader;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;

import java.util.ArrayList;

/**
 * @Description: 商城搜索
 */
public class ShopSearchActivity extends BaseActivity {
    private View searchBackView;
    private EditText searchInput;
    private View searchButton;
    private RecyclerView recyclerView;
    /**
     * Trimmed text of the query now on screen; loadPage callbacks compare their own target against
     * it to drop stale responses.
     */
    private String keyword;
    private LoadMoreAdapter<GoodItem> adapter;
    /**
     * Last page of the current query that loaded successfully, and load-more asks for the one after
     * it. It is reset to 0 for a new query and only advances on a code-0 response, so a page that
     * failed is requested again.
     */
    private int currentPage;
    /**
     * Passed to the adapter by reference, so clearing or filling this list and then calling
     * notifyDataSetChanged is how the screen is updated; replacing the list object would leave the
     * adapter showing the old one.
     */
    private ArrayList<GoodItem> goodItems=new ArrayList<>();

    private ViewClickListener viewClickListener =new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_search:
                    // Reads the input again, so pressing search after typing starts a second
                    // page-1 request for the same keyword, just as the text watcher does.
                    keyword=searchInput.getText().toString().trim();
                    if(TextUtils.isEmpty(keyword)){
                        ToastUtil.showToast("请输入要搜索的商品");
                        return;
                    }
                    //设置加载更多可用
                    goodItems.clear();
                    currentPage=0;
                    // Notifies after the clear so old results disappear at once while the new
                    // request is in flight; the loading flag set next is cleared again in the
                    // callback.
                    adapter.notifyDataSetChanged();
                    adapter.setLoadMoreEnabled(true);
                    adapter.setLoading(true);
                    loadPage(1,keyword);
                    break;
            }
        }
    };

    private void loadPage(int page, String target) {
        ShopApi.listProductsByName(page, target, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object result) {
                // A response that arrives after the activity starts finishing does not touch the
                // views.
                if(isFinishing()){
                    return;
                }
                if(TextUtils.isEmpty(keyword)){
                    return;
                }
                // Stale-response guard: typing "ap" and then "app" sends two requests; when the
                // "ap" response arrives its target no longer equals keyword, so it is dropped and
                // returns before setLoading(false), leaving that to the callback of the current
                // keyword's request.
                if(!keyword.equals(target)){
                    return;

                }
                if(success){
                    JsonInfo jsonInfo= (JsonInfo) result;
                    if( code== 0){
                        ArrayList<GoodItem> arrayList = (ArrayList<GoodItem>) jsonInfo.getData();
                        // currentPage advances only here, so after a failed or dropped response
                        // load-more asks for the same page again.
                        currentPage=page;
                        //如果是第一页
                        if(page==1){
                            // Clears again even though the list was cleared before the request, so
                            // two page-1 responses for the same keyword (search pressed twice)
                            // replace each other instead of being appended twice.
                            goodItems.clear();
                            adapter.setLoadMoreEnabled(true);
                        }
                        if (arrayList != null) {
                            goodItems.addAll(arrayList);
                        }
                        adapter.notifyDataSetChanged();

                        // A page of fewer than 20 items, or no list at all, is taken as the last
                        // one; with 45 matches, pages 1 and 2 hold 20 each, page 3 holds 5 and
                        // switches load-more off; with exactly 40, page 3 comes back empty and
                        // does the same.
                        if(arrayList==null||arrayList.size()<20){
                            adapter.setLoadMoreEnabled(false);
                        }

                    }else{
                        // A non-zero code shows the server message and leaves both the list and
                        // currentPage unchanged.
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                }else{
                    ToastUtil.showToast((String) result);
                }
                // Reached after both the success and the error branch, so any response that passed
                // the guards ends the loading state.
                adapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // A network error only ends the loading state, with no toast; currentPage stays
                // the same, so the next load-more retries that page.
                adapter.setLoading(false);
            }
        });

    }

    private void bindListeners() {
        searchBackView.setOnClickListener(viewClickListener);
        searchButton.setOnClickListener(viewClickListener);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int i) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //先清空所有GoodItem
                goodItems.clear();
                currentPage=0;
                adapter.notifyDataSetChanged();
                keyword=s.toString().trim();
                if(!TextUtils.isEmpty(keyword)){
                    adapter.setLoadMoreEnabled(true);
                    adapter.setLoading(true);
                    loadPage(1,keyword);

                }else{
                    // With an empty input no request is sent, and load-more is switched off so
                    // scrolling the empty list cannot ask for a page with an empty keyword.
                    adapter.setLoadMoreEnabled(false);
                    adapter.setLoading(false);
                }
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Before any page succeeds currentPage is 0, so this asks for page 1.
                loadPage(currentPage + 1, keyword);
            }
        });

        adapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The adapter position is used directly as an index into goodItems, the list the
                // adapter was built on.
                GoodItem item = goodItems.get(position);
                if (item != null) {
                    if (item.isTgProduct == 1) {
                        // 团购
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.productId);
                        // Group-buy items also pass the shop id kept under "shop_id" in
                        // PrefsHelper as "id_one".
                        bundle.putString("id_one", PrefsHelper.getInstance().getString("shop_id"));
                        navigateWithBundle(GroupbuyDetailActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.productId);
                        navigateWithBundle(ShopGoodsDetailActivity.class, bundle);
                    }
                }
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int i) {

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.shop_activity_search_layout);
        searchBackView=findViewById(R.id.iv_back);
        searchInput=findViewById(R.id.et_search);
        // Puts focus on the input so the user can start typing as soon as the screen opens.
        searchInput.requestFocus();
        searchButton=findViewById(R.id.tv_search);

        recyclerView=findViewById(R.id.rv_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加adapter
        adapter = new LoadMoreAdapter<GoodItem>(this, recyclerView, R.layout.shop_item_search_list, goodItems) {
            @Override
            protected void convert(ViewHolder viewHolder, GoodItem goodItem, int i) {
                if(goodItem==null) return;
                RoundedImageView goodImage=(RoundedImageView) viewHolder.getView(R.id.iv_good_image);
                ImageLoader.loadImage(goodItem.productCoverImg,goodImage);
                viewHolder.setText(R.id.tv_good_name,goodItem.productName);
                TextView tvPrice = (TextView) viewHolder.getView(R.id.tv_origin_price);
                // Exact double comparison: when productPrice differs from productSystemPrice,
                // productPrice is shown struck through and productSystemPrice is shown as the
                // discount price below; when they are equal only the system price shows.
                if(goodItem.productPrice!=goodItem.productSystemPrice){
                    tvPrice.setVisibility(View.VISIBLE);
                    tvPrice.setText("￥"+ NumberFormatUtils.formatPrice(goodItem.productPrice));
                    // setFlags replaces every paint flag on this view with just strike-through and
                    // anti-alias.
                    tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }else{
                    tvPrice.setVisibility(View.GONE);
                }
                viewHolder.setText(R.id.tv_guige,goodItem.productPackage);
                viewHolder.setText(R.id.tv_discount_price,"￥"+ NumberFormatUtils.formatPrice(goodItem.productSystemPrice));
                ImageView ivShopCar = (ImageView) viewHolder.getView(R.id.iv_shop_car);
                ImageView ivGroupBuy = (ImageView) viewHolder.getView(R.id.iv_groupbuy_label);
                if (goodItem.isTgProduct == 1) {//1为团购
                    ivShopCar.setImageResource(R.drawable.home_groupbuy);
                    ivGroupBuy.setVisibility(View.VISIBLE);
                } else {
                    ivShopCar.setImageResource(R.drawable.home_shop_car);
                    ivGroupBuy.setVisibility(View.GONE);
                }

            }
        };
        // Shown by the adapter when goodItems is empty.
        adapter.setEmptyView("抱歉，未搜索到相关结果",R.drawable.empty_search);
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
    }


    @Override
    protected void onPause() {
        super.onPause();
        //关闭软键盘
        KeyboardUtil.hideKeyboard(searchInput,this);
    }
}
