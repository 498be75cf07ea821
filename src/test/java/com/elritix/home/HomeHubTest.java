/*
 * Tests the platform hub activity and its tabs. The cases are type extras that make the hub
 * forward and finish, the home tab's data request and display, the my-stores tab with favourites
 * and wallet balances, the "me" tab's grade and error handling, and sign-out. A logged-in user "7"
 * is inserted before each test, and backend answers are canned per path in BackendStub. hubOn
 * builds the hub and optionally switches tab, idling the looper so fragments and their requests
 * settle.
 */
package com.elritix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.jpush.entity.MessageEntity;
import com.elritix.login.LoginActivity;
import com.elritix.main.UserMainActivity;
import com.elritix.mine.HomeInviteActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The platform hub and its tabs: home, my stores, "me", sign out. */
public class HomeHubTest extends AppTestBase {
    /**
     * One store shared by the home and store-list answers; its distance 1200 is displayed as
     * 1.20km.
     */
    static final String STORE = "{\"merId\":\"m1\",\"storeId\":\"s1\",\"shopId\":\"s1\",\"storeName\":\"Alpha\",\"merName\":\"Alpha\",\"storeAddr\":\"Road 1\",\"distance\":1200}";

    /**
     * Runs before each test, so every hub sees a current user and session.
     */
    @Before
    public void logIn() {
        User user = new User();
        user.sysAppUserId = "7";
        user.userName = "Tom";
        UserStoreManager.insertUser(user);
        UserStoreManager.saveUserSession("7", "tok");
    }

    /**
     * 600 ms of main-looper time lets delayed work posted by the hub and its fragments run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Consumes the intent, so a second call returns the activity started after it.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * tab is a tab button view id, or 0 to stay on the first tab. The idle before the tap lets the
     * freshly set-up hub settle before switching.
     */
    static HomeActivity hubOn(int tab) {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        if (tab != 0) {
            idle();
            tap(a.findViewById(tab));
        }
        idle();
        return a;
    }

    @Test
    public void hubForwardsTypes() {
        // With type 6 the hub passes the same extra on to the user main screen and finishes; with
        // type 2 it opens login and finishes.
        HomeActivity store = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", 6)).setup().get();
        Intent next = next(store);
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("type", 0));
        assertTrue(store.isFinishing());

        HomeActivity relogin = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", 2)).setup().get();
        assertEquals(LoginActivity.class.getName(), next(relogin).getComponent().getClassName());
        assertTrue(relogin.isFinishing());
    }

    @Test
    public void homeShowsBackendDataWithoutLocationFix() {
        // The saved point is longitude then latitude, which the request below sends as two
        // separate fields.
        PrefsHelper.getInstance().putString("location_point", "120.1,30.2");
        BackendStub.answer("community/sysApp/home", "{\"sysAds\":[{\"adImg\":\"a.png\",\"jumpType\":3}],"
                + "\"desktopList\":[{\"desktopId\":88,\"desktopTitle\":\"邀请\"},{\"desktopId\":90,\"desktopTitle\":\"兑换\"}],"
                + "\"storeInfos\":[" + STORE + "],\"unreadMsgCount\":3}");
        HomeActivity a = hubOn(0);
        HomeFirstFragment first = (HomeFirstFragment) a.getSupportFragmentManager().getFragments().get(0);
        // the AMap client gets no fix here: the code's failure path falls back to the saved point
        AMapLocation noFix = new AMapLocation("");
        noFix.setErrorCode(12);
        // Calling the location callback by hand with a failed fix triggers the home request using
        // the saved point.
        first.onLocationChanged(noFix);
        assertTrue(idleUntil(() -> BackendStub.last("community/sysApp/home") != null));
        assertEquals("120.1", BackendStub.last("community/sysApp/home").fields.get("longitude"));
        assertEquals("30.2", BackendStub.last("community/sysApp/home").fields.get("latitude"));

        RecyclerView nav = a.findViewById(R.id.rv_nav);
        // The two desktop entries in the answer become two nav items.
        assertTrue(idleUntil(() -> nav.getAdapter().getItemCount() == 2));
        idle();
        // unreadMsgCount 3 shows the badge. A MessageEntity with contentType "2" posted on the
        // default EventBus hides it without further idling.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_unread_msg).getVisibility());
        MessageEntity allRead = new MessageEntity();
        allRead.contentType = "2";
        EventBus.getDefault().post(allRead);
        assertEquals(View.GONE, a.findViewById(R.id.iv_unread_msg).getVisibility());
        // The first child of the content layout is the nearby-stores section.
        View nearby = ((android.view.ViewGroup) a.findViewById(R.id.content_layout)).getChildAt(0);
        assertEquals("附近商家", text(nearby, R.id.tv_title_label));
        assertEquals("1.20km", text(nearby, R.id.tv_distance));
        assertEquals("邀请", text(nav, R.id.tv_nav));
        // Tapping the first nav entry, desktopId 88, opens the invite screen.
        tap(nav.getChildAt(0));
        assertEquals(HomeInviteActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void myStoresSyncFavouritesAndBalances() {
        // The "-1" type heads the type list, and the store request uses it. The merIds of the
        // returned stores then drive the wallet-balance request.
        BackendStub.answer("community/sysApp/getMerchantAndTypes", "[{\"dictName\":\"我的\",\"dictValue\":\"-1\"},{\"dictName\":\"美食\",\"dictValue\":\"3\"}]");
        BackendStub.answer("community/sysApp/getMerchantByType", "[" + STORE + "]");
        BackendStub.answer("community/sysApp/getWalletBalance", "[{\"merId\":\"m1\",\"accountMoney\":12.5}]");
        HomeActivity a = hubOn(R.id.rb_home_store);
        assertTrue(idleUntil(() -> BackendStub.last("community/sysApp/getWalletBalance") != null));
        assertEquals("-1", BackendStub.last("community/sysApp/getMerchantByType").fields.get("dictValue"));
        assertEquals("m1", BackendStub.last("community/sysApp/getWalletBalance").fields.get("merIds"));
        // Fetched stores are saved locally, so the first local store is Alpha.
        assertEquals("Alpha", UserStoreManager.getAllStores().get(0).merName);
        RecyclerView stores = a.findViewById(R.id.id_sticky_rv);
        assertTrue(idleUntil(() -> stores.getChildCount() == 1 && text(stores, R.id.tv_your_money).equals("钱包余额 ￥12.50")));
        assertEquals("Alpha", text(stores, R.id.tv_name));

        // Toggling the money view masks the balance and stores false under is_showMoney.
        tap(a.findViewById(R.id.tv_money_show));
        idle();
        assertEquals("钱包余额 ****", text(stores, R.id.tv_your_money));
        assertEquals(false, PrefsHelper.getInstance().getBoolean("is_showMoney", true));
    }

    @Test
    public void mineShowsGradeAndServerErrors() {
        // The first answer is an error whose message shows as a toast; tapping load-again later
        // retries against the second answer.
        BackendStub.answer("sysPersonalCenter/index", 1, "服务繁忙", "null");
        HomeActivity a = hubOn(R.id.rb_home_mine);
        assertTrue(idleUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast())));

        BackendStub.answer("sysPersonalCenter/index", "{\"gradeName\":\"金卡\",\"expireTime\":0,\"isAllowOpenShop\":0,"
                + "\"authenticationStatus\":2,\"recentOrders\":[{\"merId\":\"m1\",\"storeId\":\"s1\",\"storeName\":\"Alpha\"}]}");
        tap(a.findViewById(app.res.ViewIds.tv_load_again));
        // expireTime 0 is shown as permanent validity, and authenticationStatus 2 is copied into
        // the stored current user.
        assertTrue(idleUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_des).equals("当前等级: 金卡  有效期永久")));
        assertEquals(2, UserStoreManager.getCurrentUser().authenticationStatus);
        idle();
        // With isAllowOpenShop 0 in the answer, the open-store tap shows a dialog.
        tap(a.findViewById(R.id.tv_open_store));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signOutClearsSessionAndOpensLogin() {
        // the tab's content (with the sign-out button) shows once the personal centre has answered
        BackendStub.answer("sysPersonalCenter/index", "{\"gradeName\":\"金卡\"}");
        HomeActivity a = hubOn(R.id.rb_home_mine);
        assertTrue(idleUntil(() -> a.findViewById(R.id.btn_exit).isShown()));
        tap(a.findViewById(R.id.btn_exit));
        idle();
        // The confirmation dialog's right button confirms sign-out. Afterwards the stored user id
        // is empty, login is started and the hub finishes.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton));
        assertEquals("", UserStoreManager.getUserId());
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
