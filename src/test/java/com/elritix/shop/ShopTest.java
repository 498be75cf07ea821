/*
 * Tests the shop's browsing screens and provides helpers that other shop tests import. row forces
 * a RecyclerView through measure and layout so the row at a position exists to tap. start builds
 * an activity from name-value extras. next pops the next intent an activity has started. The tests
 * cover the mall home with its categories, cart count and search, and the all-goods and
 * special-price lists. They also cover the product page with collect, add-to-cart and the buy-now
 * sheet, a product no longer valid, and a category tap while offline.
 */
package com.elritix.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ShopTest extends AppTestBase {
    /**
     * A product selling at 8 against a list price of 10, reused by the list, search and category
     * replies below.
     */
    static final String GOOD = "{\"productId\":\"p1\",\"productName\":\"苹果\",\"productSystemPrice\":8,\"productPrice\":10}";

    /** Lays the list out and returns the row at pos. */
    public static View row(RecyclerView list, int pos) {
        // The explicit measure and layout at a fixed 1080 x 4000 give the list view holders for
        // the rows that fit. A position outside them yields no holder, and reading its itemView
        // then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }


    /** Starts cls with extras given as name, value pairs (String, Integer or Double values). */
    public static <T extends Activity> T start(Class<T> cls, Object... extras) {
        // Extras come in name, value pairs: an Integer goes in as int and a Double as double.
        // Anything else is cast to String, so another value type throws ClassCastException, and an
        // odd count reads past the array end.
        Bundle bundle = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            String key = (String) extras[i];
            Object value = extras[i + 1];
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Double) bundle.putDouble(key, (Double) value);
            else bundle.putString(key, (String) value);
        }
        // The intent names cls explicitly, and setup takes the activity through create, start and
        // resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(bundle);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Pops the next intent started from a, returning null once none is left, so each call consumes
     * one start.
     */
    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Stores s1 as the chosen shop before each test; the mall request is later checked to carry it
     * as storeId.
     */
    @Before
    public void chooseStore() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
    }

    @Test
    public void mallListsCategoriesAndGoodsSearchesAndAddsToCart() {
        // The first category, id -1, is the one shown on opening, and shopCartNum 3 sets the cart
        // badge; the add-to-cart reply 4 is the new count.
        BackendStub.answer("community/productcategory/getOnlineMartForApp", "{\"categoryList\":[{\"id\":\"-1\",\"ctyName\":\"热销\"},"
                + "{\"id\":\"c2\",\"ctyName\":\"水果\"}],\"productList\":[" + GOOD + "],\"shopCartNum\":3}");
        BackendStub.answer("community/shopcart/addShopCart", "4");
        ShopHomeActivity home = start(ShopHomeActivity.class);
        assertTrue(idleUntil(() -> text(home, R.id.tv_cart_number).equals("3")));
        assertEquals("s1", BackendStub.last("community/productcategory/getOnlineMartForApp").fields.get("storeId"));
        assertEquals("热销", text(home, R.id.tv_type));

        View good = row(home.findViewById(R.id.id_sticky_rv), 0);
        assertEquals("￥8.00", ((TextView) good.findViewById(R.id.tv_discount_price)).getText().toString());
        // Tapping add sends the row's productId. The badge moves from 3 to the reply's 4 only
        // after time passes, so the poll below advances the looper on each try.
        tap(good.findViewById(R.id.iv_good_add));
        assertTrue(idleUntil(() -> BackendStub.last("community/shopcart/addShopCart") != null));
        assertEquals("p1", BackendStub.last("community/shopcart/addShopCart").fields.get("productId"));
        assertTrue(idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the fly-to-cart animation
            return text(home, R.id.tv_cart_number).equals("4");
        }));

        // Tapping the second category row requests goods by its id, c2, and the header takes its
        // name.
        tap(row(home.findViewById(R.id.rv_left), 1));
        assertTrue(idleUntil(() -> BackendStub.last("community/productcategory/listProductByCategoryIdForApp") != null));
        assertEquals("c2", BackendStub.last("community/productcategory/listProductByCategoryIdForApp").fields.get("productCategoryId"));
        assertEquals("水果", text(home, R.id.tv_type));

        ShopSearchActivity search = start(ShopSearchActivity.class);
        // An empty search field is refused with a toast; setting the text then starts the search
        // with no further tap.
        tap(search.findViewById(R.id.tv_search));
        assertEquals("请输入要搜索的商品", ShadowToast.getTextOfLatestToast());
        BackendStub.answer("community/productcategory/listProductByProductNameForApp", "[" + GOOD + "]");
        ((EditText) search.findViewById(R.id.et_search)).setText("苹果");
        RecyclerView found = search.findViewById(R.id.rv_search);
        assertTrue(idleUntil(() -> found.getAdapter().getItemCount() > 1));
        assertEquals("苹果", BackendStub.last("community/productcategory/listProductByProductNameForApp").fields.get("productName"));
        // A result row opens the product page with its productId as the id extra.
        tap(row(found, 0));
        assertEquals("p1", next(search).getStringExtra("id"));
    }

    @Test
    public void allGoodsAndSpecialsLoadTheirLists() {
        // When first opened, the all-goods list requests its products with sort 0.
        BackendStub.answer("community/productinfo/productAll", "[" + GOOD + "]");
        ShopAllListActivity all = start(ShopAllListActivity.class);
        RecyclerView list = all.findViewById(R.id.rv_list);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 0));
        assertEquals("0", BackendStub.last("community/productinfo/productAll").fields.get("sort"));

        // The special list's title comes from the reply's activityType, and its request carries
        // the id extra as activityId.
        BackendStub.answer("community/productinfo/listActivityProduct", "{\"activityType\":\"限时特价\",\"activityProductList\":[" + GOOD + "]}");
        SpecialPriceListActivity special = start(SpecialPriceListActivity.class, "id", "a9");
        assertTrue(idleUntil(() -> text(special, R.id.tv_title).equals("限时特价")));
        assertEquals("a9", BackendStub.last("community/productinfo/listActivityProduct").fields.get("activityId"));
        tap(row(special.findViewById(R.id.list_rv), 0));
        assertEquals(ShopGoodsDetailActivity.class.getName(), next(special).getComponent().getClassName());
    }

    @Test
    public void productPageCollectsAddsToCartAndBuysNow() {
        // Two image names give the 1/2 pager label; productLimitNumber 5 less saleProductNum 3
        // leaves 2 that may still be bought.
        BackendStub.answer("community/productinfo/getProductInfoDetail", "{\"productName\":\"苹果\",\"isValidity\":1,\"productSystemPrice\":8,"
                + "\"productPrice\":10,\"productLimitNumber\":5,\"saleProductNum\":3,\"shopCartNum\":2,\"productImgs\":\"a.jpg,b.jpg\"}");
        ShopGoodsDetailActivity page = start(ShopGoodsDetailActivity.class, "id", "p1");
        assertTrue(idleUntil(() -> text(page, R.id.tv_good_name).equals("苹果")));
        assertEquals("p1", BackendStub.last("community/productinfo/getProductInfoDetail").fields.get("productId"));
        assertEquals("1/2", text(page, R.id.tv_num));
        assertEquals("每人限购5件", text(page, R.id.tv_limit));

        // Collecting sends collectedStatus 1 and selects the toolbar icon once the reply arrives.
        BackendStub.answer("community/productcollect/isCollected", "1");
        tap(page.findViewById(R.id.toolbar_collect));
        assertTrue(idleUntil(() -> page.findViewById(R.id.toolbar_collect).isSelected()));
        assertEquals("1", BackendStub.last("community/productcollect/isCollected").fields.get("collectedStatus"));

        BackendStub.answer("community/shopcart/addShopCart", "3");
        tap(page.findViewById(R.id.tv_add_cart));
        assertTrue(idleUntil(() -> text(page, R.id.tv_cart_number).equals("3")));
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());

        // The buy-now sheet is a dialog that appears after the looper idles. Starting at one, the
        // first add reaches 2 and the second is stopped, so the order screen gets entity p1,2 and
        // type 1.
        tap(page.findViewById(R.id.tv_buy_now));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.iv_add));
        tap(sheet.findViewById(R.id.iv_add));      // stops at the 2 still allowed
        tap(sheet.findViewById(R.id.btn_buy_sure));
        Intent order = next(page);
        assertEquals(ShopSubmitOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("p1,2", order.getStringExtra("entity"));
        assertEquals(1, order.getIntExtra("type", 0));
    }

    @Test
    public void aProductNoLongerSoldSaysSo() {
        // isValidity 0 brings up an error dialog and hides the bottom bar, so nothing can be
        // bought.
        BackendStub.answer("community/productinfo/getProductInfoDetail", "{\"isValidity\":0}");
        ShopGoodsDetailActivity page = start(ShopGoodsDetailActivity.class, "id", "p1");
        assertTrue(idleUntil(() -> BackendStub.last("community/productinfo/getProductInfoDetail") != null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该商品不存在", ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.tv_error)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void anOfflineCategoryTapLeavesTheGoodsShown() {
        BackendStub.answer("community/productcategory/getOnlineMartForApp", "{\"categoryList\":[{\"id\":\"-1\",\"ctyName\":\"热销\"},"
                + "{\"id\":\"c2\",\"ctyName\":\"水果\"}],\"productList\":[" + GOOD + "]}");
        ShopHomeActivity home = start(ShopHomeActivity.class);
        assertTrue(idleUntil(() -> text(home, R.id.tv_type).equals("热销")));
        View fruit = row(home.findViewById(R.id.rv_left), 1);
        // Clearing the active network makes the device offline before the category tap; the tap
        // must leave the loading view hidden and the goods list visible.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(fruit);
        assertEquals(View.GONE, home.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_sticky_rv).getVisibility());
    }
}
