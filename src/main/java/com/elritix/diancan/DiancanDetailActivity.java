/*
 * Shows one product of a store. It reads the store, category and product ids from the launching
 * intent, fetches the product, and fills an image pager, the name, package, sold count, prices and
 * a detail page in a WebView. A loading view covers the screen until the fetch succeeds and offers
 * a retry on failure, except for a product marked invalid. A cart controller bound to the store
 * and category keeps the add-to-cart button and the plus/minus counter in step with this product's
 * quantity. The buttons pass it a MenuBean built from the fetched details.
 */
package com.elritix.diancan;

import android.content.Intent;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.listeners.ViewClickListener;
import app.dialog2.LoadingView;

import com.dbysmg.base.view.BaseActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.DinnerApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.ImgBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.entity.MenuBean;
import com.elritix.diancan.entity.MenuDetail;
import com.elritix.util.IgnoreSslWebViewClient;
import com.elritix.util.ImageLoader;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;

import java.util.ArrayList;

public class DiancanDetailActivity extends BaseActivity{
  private ImageView backButton,rightButton;
  private FrameLayout headLayout;

  private ViewPager imagePager;
  private ImagePagerAdapter imageAdapter;
  private TextView imageCounter;


  private TextView nameView;
  private TextView specView;
  private TextView soldView;
  private TextView priceView;
  private TextView originPriceView;


  private Group cartGroup;
  private ImageView reduceButton;
  private TextView cartCountView;
  private ImageView addButton;
  private TextView addCartView;
  private WebView webView;


  private ViewGroup outFrame;
  private ShoppingCartController cartManager;
  private LoadingView loadingView;
  private MenuDetail menuDetail;
  private String storeId,categoryId,productId;
  private MenuBean menuItem;
  private ArrayList<ImgBean> imageList=new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Extras "id", "id_one" and "id_two" carry the store, category and product ids; any that is
    // absent stays null.
    Intent intent=getIntent();
    if(intent!=null){
      Bundle bundle=intent.getExtras();
      if(bundle!=null){
        storeId=bundle.getString("id");
        categoryId=bundle.getString("id_one");
        productId=bundle.getString("id_two");
      }
    }
    initViews();
    bindListeners();

    loadingView=new LoadingView(this, new LoadingView.RetryListener() {
      @Override
      public void onRetry() {
        loadDetail();
      }
    });
    loadingView.show();
    // The first onResume then starts the fetch; later resumes do not reload.
    needsRefresh=true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the loading view and the cart controller along with the activity.
    if(loadingView!=null){
      loadingView.dismiss();
    }
    if(cartManager!=null)cartManager.destroy();
  }

  private boolean needsRefresh;
  @Override
  protected void onResume() {
    super.onResume();
    if(needsRefresh){
      needsRefresh=false;
      loadDetail();
    }
  }

  /**
   * Shared by the first load and the retry button. Success closes the loading view and binds the
   * data; every other outcome leaves the loading view in its error state.
   */
  private void loadDetail(){
    DinnerApi.getProductDetail(storeId, productId, new ApiCallback() {
      @Override
      public void onNetworkError() {
        loadingView.showError();
      }

      @Override
      public void onResult(boolean success, int rspCode, Object result) {
        AppHelper.dismissDialog();
        // If the activity is finishing, stops here, so the views of a closing screen are not
        // touched.
        if(isFinishing())return;
        if(success){
          // On success the result is a JsonInfo; on failure it is a message string, which is shown
          // as a toast.
          JsonInfo jsonInfo= (JsonInfo) result;
          if(rspCode==0){
            MenuDetail productInfo= (MenuDetail) jsonInfo.getData();
            if(productInfo!=null){
              menuDetail=productInfo;
              // Only isValidity 1 counts as an existing product. Otherwise retry is turned off,
              // and a not-found message with an empty-state image replaces the default error.
              if(menuDetail.isValidity==1){
                loadingView.dismiss();
                bindDetail();
                return;
              }else{
                loadingView.setRetryEnabled(false);
                loadingView.setErrorText("该商品不存在");
                loadingView.setErrorImageRes(R.drawable.icon_empty_default);
              }
            }
            // Reached when the data is null or the product is invalid.
            loadingView.showError();
          }else{
            loadingView.showError();
            ToastUtil.showToast(jsonInfo.getMsg());
          }
        }else{
          loadingView.showError();
          ToastUtil.showToast((String) result);
        }
      }
    });
  }

  private void initCart() {
    outFrame= (ViewGroup) findViewById(R.id.outframe);
    cartManager=new ShoppingCartController(this);
    cartManager.setListener(new ShoppingCartController.CartChangeListener() {
      @Override
      public void onCartChanged(int totalGoodsCount, MenuBean menuItem) {
        // Ignores the passed item and looks up this product in the cart: if absent, only the add
        // button shows; if present, the counter shows with its quantity.
        MenuBean menu=cartManager.getProduct(productId);
        if(menu==null){
          addCartView.setVisibility(View.VISIBLE);
          cartGroup.setVisibility(View.GONE);
        }else{
          addCartView.setVisibility(View.GONE);
          cartGroup.setVisibility(View.VISIBLE);
          cartCountView.setText(""+menu.productNum);
        }
      }
    });
    cartManager.init(outFrame, storeId, categoryId);
  }

  /**
   * Runs only after a valid fetch. The MenuBean copies the fields the cart uses, so the add and
   * reduce buttons act on this product.
   */
  private void bindDetail(){
    menuItem=new MenuBean();
    menuItem.productCategoryId=menuDetail.productCategoryId;
    menuItem.productId=menuDetail.productId;
    menuItem.productSystemPrice=menuDetail.productSystemPrice;
    menuItem.productPrice=menuDetail.productPrice;
    menuItem.productName=menuDetail.productName;
    menuItem.productCoverImg=menuDetail.productCoverImg;
    menuItem.productPackage=menuDetail.productPackage;

    imageList.clear();

    // Image URLs arrive comma-separated: "a.jpg,b.jpg" gives two pages and a counter of 1/2, while
    // an empty or null string gives no pages and hides the counter.
    if(!TextUtils.isEmpty(menuDetail.productImgs)){
      String[] imgs=menuDetail.productImgs.split(",");
      for(int i=0;i<imgs.length;i++){
        ImgBean img=new ImgBean();
        img.uploadUrl=imgs[i];
        img.filetype=1;
        imageList.add(img);
      }
    }

    if(imageList.size()>0){
      imageCounter.setVisibility(View.VISIBLE);
      imageCounter.setText("1/"+ imageList.size());
    }else{
      imageCounter.setVisibility(View.GONE);
    }
    // The pager reads imageList directly, so it must be notified after the list is refilled.
    imageAdapter.notifyDataSetChanged();

    nameView.setText(menuDetail.productName);
    specView.setText(menuDetail.productPackage);
    soldView.setText("已售"+menuDetail.saledNumber);

    priceView.setText("￥"+ NumberFormatUtils.formatPrice(menuDetail.productSystemPrice));
    // The system price is shown as the price to pay; the other price appears struck through only
    // when the two differ.
    if(menuDetail.productPrice!=menuDetail.productSystemPrice){
      originPriceView.setVisibility(View.VISIBLE);
      originPriceView.setText("￥"+ NumberFormatUtils.formatPrice(menuDetail.productPrice));
    }else{
      originPriceView.setVisibility(View.GONE);
    }

    webView.loadUrl(AppHelper.getImageUrl(menuDetail.productDetail));

  }

  private void bindListeners() {
    backButton.setOnClickListener(clickListener);
    rightButton.setOnClickListener(clickListener);

    imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // The counter is 1-based: page 0 of 3 shows 1/3.
        imageCounter.setText((position+1)+"/"+DiancanDetailActivity.this.imageList.size());
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    addButton.setOnClickListener(clickListener);
    reduceButton.setOnClickListener(clickListener);
    addCartView.setOnClickListener(clickListener);
  }

  private void initViews() {
    setContentView(R.layout.diancan_activity_detail_layout);
    backButton=findViewById(R.id.toolbar_left);
    rightButton=findViewById(R.id.toolbar_right);

    headLayout=findViewById(R.id.layout_head);
    // Sets the header height to the screen width, which makes the image area square; the cast
    // works because CollapsingToolbarLayout.LayoutParams extends FrameLayout.LayoutParams.
    FrameLayout.LayoutParams headLayoutParams= (CollapsingToolbarLayout.LayoutParams) headLayout.getLayoutParams();
    headLayoutParams.height= ScreenUtils.getScreenWidth();
    headLayout.setLayoutParams(headLayoutParams);
    imagePager=findViewById(R.id.viewpager);
    imageAdapter=new ImagePagerAdapter();
    imagePager.setAdapter(imageAdapter);
    imageCounter=findViewById(R.id.tv_num);



    nameView=findViewById(R.id.tv_good_name);
    specView=findViewById(R.id.tv_guige);
    soldView=findViewById(R.id.tv_sold_num);
    
    priceView=findViewById(R.id.tv_price);
    originPriceView=findViewById(R.id.tv_origin_price);
    // setFlags replaces the paint's flags with strike-through plus anti-aliasing.
    originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);


    cartGroup=findViewById(R.id.group_add_cart);
    reduceButton=findViewById(R.id.iv_reduce);
    cartCountView=findViewById(R.id.tv_cart_num);
    addButton=findViewById(R.id.iv_add);
    TextView limitView=findViewById(R.id.tv_limit);
    addCartView=findViewById(R.id.tv_add_cart);


    webView=findViewById(R.id.webView);
    WebSettings settings = webView.getSettings();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      // Lets HTTPS pages load HTTP resources in compatibility mode, a setting that exists from
      // Lollipop on.
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    webView.setWebChromeClient(new WebChromeClient());
    webView.setWebViewClient(new IgnoreSslWebViewClient() {
      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels that load instead of continuing.
        handler.cancel();
      }
    });
    // Runs last, after the views that the cart listener updates have been found.
    initCart();
  }

  public class ImagePagerAdapter extends PagerAdapter {
    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
      // Each page is a fresh ImageView added to the container and returned as the page's key.
      ImageView imageView=new ImageView(container.getContext());
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      ImgBean bean=imageList.get(position);
      if(bean!=null){
        ImageLoader.loadImage(bean.uploadUrl, imageView);
      }
      container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      return imageView;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View)object);
    }

    @Override
    public int getCount() {
      return imageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      // instantiateItem returns the page view itself as its key, so an identity check is enough.
      return view==object;
    }


  }

  ViewClickListener clickListener=new ViewClickListener() {
    @Override
    public void onViewClicked(View v) {
      // Back finishes the screen; reduce, add and add-to-cart pass this product's MenuBean to the
      // cart controller, which then triggers the listener set in initCart.
      switch (v.getId()){
        case R.id.toolbar_left:
          finish();
          break;
        case R.id.iv_reduce:
          cartManager.reduceProduct(menuItem, true);
          break;
        case R.id.iv_add:
        case R.id.tv_add_cart:
          cartManager.addProduct(menuItem, true);
          break;
      }
    }
  };


}
