/*
 * Drives the list screens reached from the home hub through Robolectric. BackendStub holds a
 * canned answer per endpoint and records each request, so the tests can read back the form fields
 * that were sent. Each test builds a screen and waits until rows bind. It then checks the bound
 * text, taps a row or button, and inspects the next started intent or the stored state. AT
 * supplies the coordinate extra that the search and nearby screens read, while STORE, idle and
 * next are shared from the hub test.
 */
package com.elritix.home;

import static com.elritix.home.HomeHubTest.STORE;
import static com.elritix.home.HomeHubTest.idle;
import static com.elritix.home.HomeHubTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.UserStoreManager;
import com.elritix.msg.HomeMsgActivity;
import com.elritix.msg.MessageSysListActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The screens the hub opens: search, nearby, recent stores, revenue feed, message centre. */
public class HomeListsTest extends AppTestBase {
    /**
     * The extra holds longitude and latitude joined by a comma; the search and nearby tests expect
     * 120.1 and 30.2 back in their request fields, so the order matters.
     */
    static final Intent AT = new Intent().putExtra("entity", "120.1,30.2");

    /** The list once it shows rows rows holding view item (a loading footer holds none). */
    static RecyclerView listOf(android.app.Activity a, int id, int rows, int item) {
        RecyclerView list = a.findViewById(id);
        // Requiring the last wanted row to hold the item view, instead of only counting children,
        // stops a loading footer from ending the wait early; with rows 2 there must be at least
        // two children and the second must be a bound item.
        assertTrue(idleUntil(() -> list.getChildCount() >= rows && list.getChildAt(rows - 1).findViewById(item) != null));
        return list;
    }

    @Test
    public void searchMerchantsAndSaveOne() {
        HomeStoresSearchActivity a = Robolectric.buildActivity(HomeStoresSearchActivity.class, AT).setup().get();
        idle();
        // Tapping search with the box empty only shows a prompt toast.
        tap(a.findViewById(R.id.tv_search));
        assertEquals("请输入要搜索的商品", ShadowToast.getTextOfLatestToast());

        // Both answers are registered before typing, because setting the text alone triggers the
        // search with no button tap.
        BackendStub.answer("community/sysApp/searchMerchant", "[" + STORE + "]");
        BackendStub.answer("community/sysApp/changeMerchantCollect", STORE);
        ((EditText) a.findViewById(R.id.et_search)).setText("Al");
        RecyclerView list = listOf(a, R.id.rv_search, 1, R.id.tv_name);
        BackendStub.Request sent = BackendStub.last("community/sysApp/searchMerchant");
        assertEquals("Al", sent.fields.get("merName"));
        assertEquals("120.1", sent.fields.get("longitude"));
        assertEquals("Alpha", text(list, R.id.tv_name));

        // The collect toggle posts isCollect 1, and the test waits until the local store table
        // holds exactly that one store.
        tap(list.findViewById(R.id.iv_store_contrl));
        assertTrue(idleUntil(() -> UserStoreManager.getAllStores().size() == 1));
        assertEquals("1", BackendStub.last("community/sysApp/changeMerchantCollect").fields.get("isCollect"));
    }

    @Test
    public void nearbyMerchantOpensStoreMode() {
        BackendStub.answer("community/sysApp/moreNearbyStore", "[" + STORE + "]");
        HomeStoreNearbyActivity a = Robolectric.buildActivity(HomeStoreNearbyActivity.class, AT).setup().get();
        RecyclerView list = listOf(a, R.id.rv_list, 1, R.id.tv_distance);
        assertEquals("30.2", BackendStub.last("community/sysApp/moreNearbyStore").fields.get("latitude"));
        assertEquals("1.20km", text(list, R.id.tv_distance));
        // Tapping a nearby store switches the hub into store mode: HomeActivity starts with type 6
        // and the store's merId is written to preferences.
        tap(list.getChildAt(0));
        Intent next = next(a);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("type", 0));
        assertEquals("m1", PrefsHelper.getInstance().getString("merId"));
    }

    @Test
    public void recentStoresAndRevenueFeed() {
        BackendStub.answer("sysPersonalCenter/recentOrderList", "[{\"merId\":\"m1\",\"storeId\":\"s1\",\"storeName\":\"Alpha\"}]");
        HomeRecentStoreActivity recent = Robolectric.buildActivity(HomeRecentStoreActivity.class).setup().get();
        assertEquals("Alpha", text(listOf(recent, R.id.rv_list, 1, R.id.tv_name), R.id.tv_name));
        // The recent list asks for page 1, and the revenue feed below asks for 25 rows a page.
        assertEquals("1", BackendStub.last("sysPersonalCenter/recentOrderList").fields.get("page"));

        BackendStub.answer("community/sysApp/revenueInfoList", "[{\"information\":\"Tom 赚了 5 元\"}]");
        HomeShouyiListActivity feed = Robolectric.buildActivity(HomeShouyiListActivity.class).setup().get();
        assertEquals("Tom 赚了 5 元", text(listOf(feed, R.id.rv_list, 1, R.id.tv_content), R.id.tv_content));
        assertEquals("25", BackendStub.last("community/sysApp/revenueInfoList").fields.get("limit"));
    }

    @Test
    public void messageCentreOpensItsLists() {
        BackendStub.answer("sysPersonalCenter/sysMessageCenter", "[{\"messageType\":\"1\",\"messageTypeName\":\"系统消息\","
                + "\"unreadMsgCount\":2,\"messageContent\":\"hi\",\"createTime\":1600000000000},"
                + "{\"messageType\":\"2\",\"messageTypeName\":\"留言\",\"createTime\":0}]");
        HomeMsgActivity a = Robolectric.buildActivity(HomeMsgActivity.class).setup().get();
        RecyclerView list = listOf(a, R.id.rv_message, 2, R.id.tv_message_content);
        // The second entry has no messageContent, so its row shows the placeholder text; the first
        // entry's unread count 2 and its type name go to the system message list as extras.
        assertEquals("暂无消息", text(list.getChildAt(1), R.id.tv_message_content));
        tap(list.getChildAt(0));
        Intent next = next(a);
        assertEquals(MessageSysListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("number", 0));
        assertEquals("系统消息", next.getStringExtra("name"));
    }
}
