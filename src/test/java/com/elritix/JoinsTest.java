/*
 * Drives several screens with Robolectric and checks that each one starts the expected next
 * activity with the expected extras. Backend answers are registered with BackendStub before a
 * screen is built. Each test builds activities directly, waits with idleUntil until background
 * answers reach the main looper, then reads the started intents through shadows. opens is the
 * shared step: tap a view, then check the class of the activity it started. Two tests cover the
 * update download: one takes the link from the version check, the other reads a body with no
 * declared length from a local HttpServer.
 */
package com.elritix;

import static com.elritix.diancan.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.home.HomeFirstFragment;
import com.elritix.home.HomeShouyiListActivity;
import com.elritix.home.HomeStoresAllActivity;
import com.elritix.mine.HomeInviteActivity;
import com.elritix.mine.HomeInviteContactsActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;
import com.elritix.yuyue.YuyueApplyActivity;
import com.elritix.yuyue.YuyueServiceListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** Screens joined where the code shows they belong. */
public class JoinsTest extends AppTestBase {

    /**
     * tap first checks that the view is shown and has a size, and clears the click throttle.
     * getNextStartedActivity then removes the intent from from's queue, so a later call sees the
     * start after it. The intent is returned so callers can check its extras. If nothing was
     * started, next is null and the next line throws NullPointerException rather than failing an
     * assertion.
     */
    static Intent opens(Activity from, int id, Class<?> expected) {
        tap(from.findViewById(id));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void newerVersionWithLinkDownloadsAndInstalls() {
        String link = BackendStub.url() + "app/b.apk";
        // The version answer carries the download link, androidVersionsNumber 311 and
        // androidMandatoryUpdate 0, and the splash is expected to open DownLoadDialogActivity from
        // it.
        BackendStub.answer(SplashTest.VERSION, "{\"androidDownloadLink\":\"" + link + "\",\"androidVersionsNumber\":311,\"androidMandatoryUpdate\":0}");
        // is_first true is what the privacy dialog's agree button stores, and the three
        // permissions are granted. Together they let the splash go on to the version check without
        // the dialog or a permission request.
        PrefsHelper.getInstance().putBoolean("is_first", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent download = SplashTest.next(DownLoadDialogActivity.class);
        // The download screen receives the link unchanged as the "entity" string extra.
        assertEquals(link, download.getStringExtra("entity"));

        // With package installs allowed, the downloader is expected to start an install intent by
        // itself. idleUntil polls for about 5 s at most until one shows up in its queue.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity downloader = Robolectric.buildActivity(DownLoadDialogActivity.class, download).setup().get();
        assertTrue(idleUntil(() -> shadowOf(downloader).peekNextStartedActivity() != null));
        Intent install = shadowOf(downloader).getNextStartedActivity();
        // The file is named com.elritix.apk under Download, not b.apk as in the link, and is
        // handed over through the app's file provider with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.elritix.fileprovider/external_files/Download/com.elritix.apk", install.getData().toString());
    }

    /** A download served without a content length still finishes and offers the install. */
    @Test
    public void downloadWithoutContentLengthStillFinishes() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort(). sendResponseHeaders with length 0 makes the server use chunked
        // encoding, so no Content-Length goes out. The handler then writes 100 zero bytes and
        // closes the exchange.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/b.apk", ex -> { ex.sendResponseHeaders(200, 0); ex.getResponseBody().write(new byte[100]); ex.close(); });
        server.start();
        // Installs are not allowed here, so the end of the download is judged by tv_install
        // becoming visible.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        Intent download = new Intent().putExtra("entity", "http://127.0.0.1:" + server.getAddress().getPort() + "/b.apk");
        Activity downloader = Robolectric.buildActivity(DownLoadDialogActivity.class, download).setup().get();
        assertTrue(idleUntil(() -> downloader.findViewById(R.id.tv_install).isShown()));
        server.stop(0);
    }

    @Test
    public void homeOpensAllStoresAndRevenueFeed() {
        // The session is saved before HomeActivity is built, so the hub's requests go out as user
        // 7 with token tok.
        UserStoreManager.saveUserSession("7", "tok");
        // the revenue card shows only once the home data brings revenue entries
        BackendStub.answer("community/sysApp/home", "{\"revenueInfos\":[{\"information\":\"Tom 赚了 5 元\"}]}");
        // The merchant types and the merchants of a type feed the stores tab. The wait below ends
        // once UserStoreManager holds the single merchant m1.
        BackendStub.answer("community/sysApp/getMerchantAndTypes", "[{\"dictName\":\"我的\",\"dictValue\":\"-1\"}]");
        BackendStub.answer("community/sysApp/getMerchantByType", "[{\"merId\":\"m1\",\"merName\":\"Alpha\"}]");
        HomeActivity hub = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(idleUntil(() -> UserStoreManager.getAllStores().size() == 1));   // the stores tab, never shown, synced them
        // btn_add on the hub opens the all-stores screen, which must come to show the merchant
        // name Alpha.
        Intent all = opens(hub, R.id.btn_add, HomeStoresAllActivity.class);
        waitFor(Robolectric.buildActivity(HomeStoresAllActivity.class, all).setup().get(), "Alpha");
        // home data loads once the location client answers (here without a fix)
        AMapLocation noFix = new AMapLocation("");
        // Error code 12 is set on a location with an empty provider. It is passed straight to
        // onLocationChanged of the manager's first fragment rather than waiting for the location
        // client.
        noFix.setErrorCode(12);
        ((HomeFirstFragment) hub.getSupportFragmentManager().getFragments().get(0)).onLocationChanged(noFix);
        // cv_shouyi becomes visible only after the home answer with revenueInfos is applied, and
        // tapping it opens the revenue list.
        assertTrue(idleUntil(() -> hub.findViewById(R.id.cv_shouyi).isShown()));
        opens(hub, R.id.cv_shouyi, HomeShouyiListActivity.class);
    }

    @Test
    public void inviteOpensContactsWithTheInviteText() {
        // READ_CONTACTS is granted up front, and the tap below is expected to start
        // HomeInviteContactsActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        BackendStub.answer("sysPersonalCenter/invitationInfo", "{\"invitationCode\":\"C1\",\"inviteMsg\":\"来逛逛\"}");
        HomeInviteActivity invite = Robolectric.buildActivity(HomeInviteActivity.class).setup().get();
        // Waiting until tv_invite_code reads C1 means the invitation answer has been applied, so
        // inviteMsg is loaded before the tap passes it on as "entity".
        assertTrue(idleUntil(() -> "C1".equals(((TextView) invite.findViewById(R.id.tv_invite_code)).getText().toString())));
        assertEquals("来逛逛", opens(invite, R.id.tv_invite_contacts, HomeInviteContactsActivity.class).getStringExtra("entity"));
    }

    @Test
    public void appointmentPicksItsService() {
        // The apply screen is opened for service id 5. Tapping tv_service_type must pass that same
        // id on to the service picker.
        YuyueApplyActivity apply = Robolectric.buildActivity(YuyueApplyActivity.class,
                new Intent().putExtra("id", "5").putExtra("name", "洗车")).setup().get();
        Intent pick = opens(apply, R.id.tv_service_type, YuyueServiceListActivity.class);
        assertEquals("5", pick.getStringExtra("id"));
        // The two activities were built separately, so the picker's result (id 9, name 剪发) is
        // delivered by hand, and the apply screen writes the name into tv_service_type.
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", "9").putExtra("name", "剪发"));
        assertEquals("剪发", ((TextView) apply.findViewById(R.id.tv_service_type)).getText().toString());
    }
}
