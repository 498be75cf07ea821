/*
 * Searches one restaurant's menu by keyword with paged loading, and lets the user change cart
 * quantities through a ShoppingCartController attached to this page. Typing or tapping search
 * clears the list, resets pageIndex and requests page 1, and load-more requests pageIndex + 1. A
 * response is used only while keyword still equals the keyword it was sent with. Every cart change
 * refreshes the whole list so each row's quantity follows the cart. Restaurant and table ids come
 * from the "id" and "id_one" extras and are handed to the cart controller and to the detail page.
 */
package com.elritix.diancan;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.DinnerApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.entity.MenuBean;
import com.elritix.util.DensityUtils;
import com.elritix.util.ImageLoader;
import com.elritix.util.KeyboardUtil;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.LoadMoreAdapter;
import com.elritix.widget.roundimage.RoundedImageView;
import app.listeners.ViewClickListener;
import lib.adapter.recycler.base.ViewHolder;
import java.util.ArrayList;

/**
 * 点餐搜索列表页
 */

public class DiancanSearchActivity extends BaseActivity {


    private String tableId;//桌台id

    private ViewGroup outerFrame;
    private View backButton;

    private EditText searchInput;//搜索框
    private View searchButton;

    private RecyclerView resultList;
    /**
     * Backed directly by menuItems: the list is changed in place and the adapter is told with
     * notifyDataSetChanged, so the two must never be replaced separately.
     */
    private LoadMoreAdapter<MenuBean> resultAdapter;
    private ArrayList<MenuBean> menuItems = new ArrayList<>();
    private String restaurantId;

    private ShoppingCartController cartManager;//购物车

    /**
     * Current search text; loadResults drops any response sent for a different keyword.
     */
    private String keyword;//搜索的关键词
    /**
     * Last page number loaded successfully, 0 when nothing is loaded; load-more asks for pageIndex
     * + 1.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                restaurantId = bundle.getString("id");
                tableId = bundle.getString("id_one");
            }
        }

        // Extras must be read first because initViews passes restaurantId and tableId to the cart
        // controller; bindListeners must follow initViews because it uses the views and
        // resultAdapter created there.
        initViews();

        bindListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cartManager != null) {
            cartManager.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the page leaves the foreground, since the search box
        // requests focus on creation.
        KeyboardUtil.hideKeyboard(searchInput,this);

    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.tv_search) {
                keyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.showToast("请输入要搜索的商品");
                    return;
                }

                // Old results and paging are reset before the new request, so page 1 of the new
                // query never mixes with a previous query's rows.
                menuItems.clear();
                pageIndex = 0;
                resultAdapter.notifyDataSetChanged();
                resultAdapter.setLoadMoreEnabled(true);
                // Marks a request in flight; the result and network-error paths of loadResults
                // turn it off again.
                resultAdapter.setLoading(true);
                loadResults(1, keyword);
            }
        }
    };

    /**
     * 搜索列表数据加载
     * @param pageno
     */
    private void loadResults(final int pageno, final String searchKeyword) {
        DinnerApi.searchProduct(pageno, restaurantId, searchKeyword, new ApiCallback() {
            @Override
            public void onResult(boolean flag, int code, Object object) {
                if (isFinishing()) return;
                if (TextUtils.isEmpty(keyword)) return;
                // Drops stale replies: typing "a" then "ab" sends two requests, and if the "a"
                // reply arrives last, keyword is "ab", so it is ignored.
                if (!keyword.equals(searchKeyword)) return;//表示关键词变了

                if (flag) {
                    JsonInfo jsonInfo = (JsonInfo) object;
                    if (code == 0) {
                        ArrayList<MenuBean> datas = (ArrayList<MenuBean>) jsonInfo.getData();
                        // pageIndex advances only on a successful reply, so a failed load-more
                        // asks for the same page again next time.
                        pageIndex = pageno;

                        // The first page replaces the list and re-enables load-more, even if
                        // load-more rows were already shown.
                        if (pageno == 1) {
                            menuItems.clear();
                            resultAdapter.setLoadMoreEnabled(true);
                        }

                        if (datas != null) {
                            menuItems.addAll(datas);
                        }

                        resultAdapter.notifyDataSetChanged();

                        //分页个数
                        int pageSize = 20;
                        // A short page ends paging: 20 items keeps load-more on, while 7 items or
                        // a null list turns it off. A final page of exactly 20 therefore costs one
                        // more request that returns fewer.
                        if (datas == null || datas.size() < pageSize) {
                            resultAdapter.setLoadMoreEnabled(false);
                        }

                    } else {
                        ToastUtil.showToast(jsonInfo.getMsg());
                    }
                } else {
                    // When the request itself fails, the callback object is the error message
                    // string.
                    ToastUtil.showToast((String) object);
                }

                // Reached after both success and server error codes, so the loading indicator
                // stops in either case.
                resultAdapter.setLoading(false);
            }

            @Override
            public void onNetworkError() {
                // A network error only stops the loading indicator; menuItems and pageIndex stay
                // as they were.
                resultAdapter.setLoading(false);
            }
        });
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit clears the current results first, including edits that leave the box
                // empty.
                menuItems.clear();
                pageIndex = 0;
                resultAdapter.notifyDataSetChanged();


                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    resultAdapter.setLoadMoreEnabled(true);
                    resultAdapter.setLoading(true);
                    loadResults(1, keyword);
                } else {
                    // An empty box sends no request and switches off load-more and loading,
                    // leaving the empty list.
                    resultAdapter.setLoadMoreEnabled(false);
                    resultAdapter.setLoading(false);
                }

            }
        });


        resultAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses the current keyword; if the text changes before the reply arrives, the
                // keyword check in loadResults discards it.
                loadResults(pageIndex + 1, keyword);
            }
        });

        resultAdapter.setOnItemClickListener(new LoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The adapter shares menuItems, so the click position indexes it directly.
                MenuBean bean = menuItems.get(position);
                if (bean != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", restaurantId);
                    bundle.putString("id_one", tableId);
                    bundle.putString("id_two", bean.productId);
                    // The detail page receives restaurant, table and product ids under "id",
                    // "id_one" and "id_two".
                    navigateWithBundle(DiancanDetailActivity.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.diancan_activity_search_layout);
        outerFrame = (ViewGroup) findViewById(R.id.outframe);
        backButton = findViewById(R.id.iv_back);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.requestFocus();
        searchButton = findViewById(R.id.tv_search);

        // Computed once and captured by the decoration below as a 60dp bottom gap in pixels.
        final int offset = DensityUtils.dpToPx(60.0F);
        resultList = (RecyclerView) findViewById(R.id.rv_search);
        resultList.setLayoutManager(new LinearLayoutManager(this));

        // 最后一项底部留出空白
        resultList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);
                // Only the row whose adapter position is the last menu index gets the gap; with an
                // empty list no row is offset.
                if (menuItems.size() > 0) {
                    if (position == menuItems.size() - 1) {
                        outRect.bottom = offset;
                    }
                }

            }
        });

        resultAdapter = new LoadMoreAdapter<MenuBean>(this, resultList, R.layout.diancan_item_good, menuItems) {
            @Override
            protected void convert(ViewHolder holder, final MenuBean menuBean, int position) {
                if (menuBean != null) {
                    RoundedImageView roundedImage = holder.getView(R.id.iv_cart_img);
                    ImageLoader.loadImage(menuBean.productCoverImg, roundedImage);
                    holder.setText(R.id.tv_good_name, menuBean.productName);

                    TextView originPrice = holder.getView(R.id.tv_origin_price);
                    // When the two prices differ, productPrice is shown struck through as the
                    // original price and productSystemPrice as the price paid. Equal prices hide
                    // the original-price view.
                    if (menuBean.productPrice != menuBean.productSystemPrice) {
                        originPrice.setVisibility(View.VISIBLE);
                        originPrice.setText("￥" + NumberFormatUtils.formatPrice(menuBean.productPrice));
                        originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    } else {
                        originPrice.setVisibility(View.GONE);
                    }

                    holder.setText(R.id.tv_guige, menuBean.productPackage);
                    holder.setText(R.id.tv_discount_price, "￥" + NumberFormatUtils.formatPrice(menuBean.productSystemPrice));

                    Group group = holder.getView(R.id.group);
                    ImageView reduceImage = holder.getView(R.id.iv_good_reduce);
                    // The bean goes in the view's tag, so the click handler acts on whatever item
                    // this recycled row currently shows.
                    reduceImage.setTag(menuBean);
                    reduceImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MenuBean bean = (MenuBean) v.getTag();
                            cartManager.reduceProduct(bean, true);
                        }
                    });
                    TextView itemNum = holder.getView(R.id.tv_good_num);
                    final ImageView addImg = holder.getView(R.id.iv_good_add);
                    addImg.setTag(menuBean);
                    addImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MenuBean bean = (MenuBean) v.getTag();
                            cartManager.addProductWithAnimation(bean, (ImageView) v);
                        }
                    });

                    // Quantity comes from the cart controller by productId, not from the search
                    // result. A product not in the cart hides the quantity group.
                    MenuBean bean = cartManager.getProduct(menuBean.productId);
                    if (bean == null) {//不在购物车中
                        group.setVisibility(View.GONE);

                    } else {//在购物车
                        group.setVisibility(View.VISIBLE);
                        itemNum.setText(bean.productNum + "");
                    }
                }

            }
        };
        resultAdapter.setEmptyView("抱歉，未搜索到相关结果", R.drawable.empty_search);
        resultList.setAdapter(resultAdapter);

        // Created after resultAdapter because its change listener refreshes that adapter; init
        // receives the root frame plus the restaurant and table ids.
        cartManager = new ShoppingCartController(this);
        cartManager.init(outerFrame, restaurantId, tableId);
        cartManager.setListener(new ShoppingCartController.CartChangeListener() {
            @Override
            public void onCartChanged(int change, MenuBean item) {

                // Any cart change, from this page or the controller, rebinds every row so each
                // shown count matches the cart.
                resultAdapter.notifyDataSetChanged();

            }
        });

    }


}
