/*
 * Robolectric tests that drive the store-facing screens against BackendStub: the store home in
 * UserMainActivity, its retry after a lost network, store details and reviews, the cart, the
 * message centre, and the mine tab with the hub's new-intent routing. Each test registers canned
 * answers with BackendStub.answer before the screen asks for them, builds the activity and waits
 * for text to appear. It then checks the request fields the app sent, read through
 * BackendStub.last, and the activity the screen started next. Before every test, store s1 is put
 * in preferences, and several tests check that it comes back as storeId.
 */
package com.elritix.main;

import static com.elritix.diancan.Ui.dialogButton;
import static com.elritix.diancan.Ui.find;
import static com.elritix.diancan.Ui.next;
import static com.elritix.diancan.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.cart.CartActivity;
import com.elritix.diancan.DiancanOrderActivity;
import com.elritix.login.LoginActivity;
import com.elritix.msg.MessageMerListActivity;
import com.elritix.order.OrderListActivity;
import com.elritix.shop.ShopGoodsDetailActivity;
import com.elritix.shop.ShopHomeActivity;
import com.elritix.shop.ShopSubmitOrderActivity;
import com.elritix.store.StoreDetailActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class StoreJobsTest extends AppTestBase {

    /**
     * Runs before every test, so each screen below starts with store s1 selected.
     */
    @Before
    public void inStore() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
    }

    @Test
    public void storeHomeShowsStoreBannersEntriesAndGoods() {
        // The home answer holds one banner, one desktop entry titled 商城 and one product, so each
        // part of the page has exactly one thing to find.
        BackendStub.answer("home/page/getHomePageForApp", "{\"storeInfo\":{\"storeId\":\"s1\",\"merName\":\"老王\",\"storeName\":\"一号店\",\"doBusiness\":1},"
                + "\"bannerList\":[{\"coverImg\":\"b.png\"}],\"desktopList\":[{\"desktopId\":34,\"desktopTitle\":\"商城\"}],"
                + "\"productAll\":[{\"productId\":\"p1\",\"productName\":\"苹果\",\"productSystemPrice\":2.5,\"productPrice\":2.5}]}");
        UserMainActivity hub = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // The greeting is built from merName in storeInfo, so its appearance shows the whole home
        // answer was parsed.
        waitFor(hub, "欢迎光临,老王");
        assertEquals("s1", BackendStub.last("home/page/getHomePageForApp").fields.get("storeId"));
        // One element in bannerList gives an adapter count of 1.
        assertEquals(1, ((ViewPager) hub.findViewById(R.id.banner)).getAdapter().getCount());
        // The tap goes to the title text's parent view, the entry tile, rather than to the text
        // itself.
        tap(((View) waitFor(hub, "商城").getParent()));
        next(hub, ShopHomeActivity.class);
        // The product list is shown on the hub itself, so the product row is found there and not
        // on the shop home.
        tap(((View) waitFor(hub, "苹果").getParent()));
        assertEquals("p1", next(hub, ShopGoodsDetailActivity.class).getStringExtra("id"));

        // a sort tab asks the server for that order
        BackendStub.answer("community/productinfo/productAll", "[{\"productId\":\"p2\",\"productName\":\"香蕉\"}]");
        tap(hub.findViewById(R.id.tv_new_goods));
        waitFor(hub, "香蕉");
        // The new-goods tab sends sort value "1" with its request.
        assertEquals("1", BackendStub.last("community/productinfo/productAll").fields.get("sort"));
    }

    @Test
    public void storeHomeRetriesAfterNoNetwork() {
        // The active network info is saved here so it can be put back once the activity has been
        // built offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the first home load cannot run, so a dialog offering a refresh is
        // shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        UserMainActivity hub = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        // The answer is registered only after the network is back, so the refresh tap is what
        // fetches it.
        BackendStub.answer("home/page/getHomePageForApp", "{\"storeInfo\":{\"storeId\":\"s1\",\"merName\":\"老王\",\"storeName\":\"一号店\",\"doBusiness\":1}}");
        dialogButton(hub.getString(R.string.dialog_btn_refresh));
        waitFor(hub, "欢迎光临,老王");
    }

    @Test
    public void storeDetailsLocationAndReviews() {
        // evaluateTotal 12 is what the waitFor on "12" below finds.
        BackendStub.answer("home/page/getStoreInfo", "{\"storeName\":\"一号店\",\"storeAddr\":\"西湖路1号\",\"storePhone\":\"0571\",\"carouselImg\":\"a.png\",\"evaluateTotal\":12}");
        // The counts list gives one total of 12 for type 0 and 10 for type 1; the type-1 filter is
        // labelled "非常满意 10".
        BackendStub.answer("home/page/listEvaluationByStore", "{\"evalutionStoreCounts\":[{\"evaluateStore\":0,\"count\":12},{\"evaluateStore\":1,\"count\":10}],"
                + "\"evaluationStoreLists\":[{\"userName\":\"小李\",\"evaluateStore\":1,\"evaluateContent\":\"很好\"}]}");
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class).setup().get();
        waitFor(detail, "西湖路1号");
        waitFor(detail, "12");
        tap(detail.findViewById(R.id.tv_copy));         // no map app here
        assertEquals("请先安装第三方导航软件", ShadowToast.getTextOfLatestToast());

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(detail, "很好");
        tap(waitFor(detail, "非常满意 10"));
        // Tapping the type-1 filter reloads reviews with evaluateStore "1"; idleUntil waits until
        // that request has been recorded.
        idleUntil(() -> "1".equals(BackendStub.last("home/page/listEvaluationByStore").fields.get("evaluateStore")));
        assertEquals("s1", BackendStub.last("home/page/listEvaluationByStore").fields.get("storeId"));
    }

    @Test
    public void cartCountRemoveAndCheckout() {
        // Two cart rows: c1 is checked with 2 units at 2.5, and c2 is unchecked with 1 unit at 1.
        BackendStub.answer("community/shopcart/list", "{\"storeName\":\"一号店\",\"validProductList\":["
                + "{\"shopCartId\":\"c1\",\"productId\":\"p1\",\"productName\":\"苹果\",\"productSystemPrice\":2.5,\"productPrice\":2.5,\"productNumber\":2,\"isCheck\":1},"
                + "{\"shopCartId\":\"c2\",\"productId\":\"p2\",\"productName\":\"香蕉\",\"productSystemPrice\":1,\"productPrice\":1,\"productNumber\":1,\"isCheck\":0}]}");
        Activity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The title counts units over every row, checked or not: 2 + 1 = 3.
        waitFor(cart, "购物车(3)");
        // The total counts only checked rows: 2 × 2.5 = 5.00.
        waitFor(cart, "¥5.00");

        // The stub answers the new quantity 3 for c1, so the title becomes 3 + 1 = 4.
        BackendStub.answer("community/shopcart/updateNumber", "3");
        tap(((View) waitFor(cart, "苹果").getParent()).findViewById(R.id.tv_plus));
        waitFor(cart, "购物车(4)");
        // The plus button sends status "1" with updateNumber.
        assertEquals("1", BackendStub.last("community/shopcart/updateNumber").fields.get("status"));

        tap(cart.findViewById(R.id.tv_right));                  // 管理: the button deletes
        // In manage mode the pay button deletes, and a confirm dialog comes first.
        tap(cart.findViewById(R.id.btn_go_pay));
        dialogButton(cart.getString(R.string.dialog_ok));
        idleUntil(() -> BackendStub.last("community/shopcart/delete") != null);
        // Only the checked row, c1, is sent for deletion.
        assertEquals("c1", BackendStub.last("community/shopcart/delete").fields.get("shopCartIds"));

        tap(cart.findViewById(R.id.tv_right));                  // 完成: back to checkout
        // This answer carries a non-default code and message, so the check fails and the message
        // is shown in a dialog.
        BackendStub.answer("community/productinfo/checkProductValidity", 0, "商品已下架", "0");
        tap(cart.findViewById(R.id.btn_go_pay));
        idleUntil(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "商品已下架") != null);
        // A failed validity check starts no activity.
        assertNull(shadowOf(cart).peekNextStartedActivity());
        BackendStub.answer("community/productinfo/checkProductValidity", "1");
        tap(cart.findViewById(R.id.btn_go_pay));
        idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        // The order page receives the checked cart id as its entity extra.
        assertEquals("c1", next(cart, ShopSubmitOrderActivity.class).getStringExtra("entity"));
    }

    @Test
    public void messageCentreWithUnreadBadge() {
        // Two message types with 2 and 3 unread.
        BackendStub.answer("community/appuserinfomessage/getMessageCenter", "[{\"messageType\":\"1\",\"messageTypeName\":\"订单消息\",\"unreadMsgCount\":2},"
                + "{\"messageType\":\"2\",\"messageTypeName\":\"活动消息\",\"unreadMsgCount\":3}]");
        // The type extra of 3 opens the hub on the messages tab.
        UserMainActivity hub = Robolectric.buildActivity(UserMainActivity.class, new Intent().putExtra("type", 3)).setup().get();
        // The badge sums unread counts over all types: 2 + 3 = 5.
        waitFor(hub, "5");                                        // the messages tab's badge
        tap(((View) waitFor(hub, "订单消息").getParent()));
        Intent list = next(hub, MessageMerListActivity.class);
        // The list is opened with the messageType of the tapped row as its type extra.
        assertEquals("1", list.getStringExtra("type"));

        BackendStub.answer("community/appuserinfomessage/listMessageInfo", "{\"messageInfoList\":[{\"messageContent\":\"您的订单已发货\"}]}");
        // The list activity is built from the intent the hub started, so the type carries through
        // to its request.
        waitFor(Robolectric.buildActivity(MessageMerListActivity.class, list).setup().get(), "您的订单已发货");
        assertEquals("1", BackendStub.last("community/appuserinfomessage/listMessageInfo").fields.get("messageType"));
    }

    @Test
    public void hubExtrasAndMineTab() {
        BackendStub.answer("community/sysdesktop/getMyCenterForApp", "{\"gradeInfo\":{\"leaguerName\":\"金卡会员\"},\"pendPaymentOrderNum\":1}");
        UserMainActivity hub = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // The fourth tab child is the mine tab, which loads getMyCenterForApp.
        tap(((ViewGroup) hub.findViewById(R.id.layout_tab)).getChildAt(3));
        waitFor(hub, "金卡会员");
        tap(waitFor(hub, hub.getString(R.string.main_mine_order)));
        next(hub, OrderListActivity.class);

        // A new intent with type 4 opens the order with the given id.
        hub.onNewIntent(new Intent().putExtra("type", 4).putExtra("id", "o1"));
        assertEquals("o1", next(hub, DiancanOrderActivity.class).getStringExtra("id"));
        // After the type-4 route the mine tab is no longer selected.
        assertFalse(((ViewGroup) hub.findViewById(R.id.layout_tab)).getChildAt(3).isSelected());

        // Type 2 sends the user to login, and the hub finishes itself.
        hub.onNewIntent(new Intent().putExtra("type", 2));
        next(hub, LoginActivity.class);
        assertTrue(hub.isFinishing());
    }
}
