/*
 * Runs SplashActivity from launch to its next screen against BackendStub answers. Covered are the
 * privacy dialog's two buttons and its agreement link, the permission request, the version and
 * intoInit requests, and the guide, ad and login endings. Tests start either from startFirstTime,
 * which returns the dialog a fresh install shows, or from startLoggedIn, which presets consent,
 * permissions and a session. runUntil and next are shared helpers, also used by JoinsTest. They
 * move the main looper's clock forward in 100 ms steps so the splash's delayed work fires, and
 * they catch activity starts from any activity through the application's shadow.
 */
package com.elritix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.elritix.common.CommonWebActivity;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.login.LoginActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Launch (privacy dialog, permissions, version check, intoInit, guide / ad / login) and the agreement page. */
public class SplashTest extends AppTestBase {
    /**
     * Request paths as BackendStub records them; JoinsTest uses VERSION to answer the version
     * check.
     */
    static final String VERSION = "community/sysappversion/getNewVersionForSysApp", INIT = "community/sysApp/intoInit";
    /**
     * Set by startFirstTime and startLoggedIn so tests can inspect the splash's requests and
     * whether it is finishing.
     */
    private SplashActivity splash;

    /** Lets the splash's timers run until cond holds. */
    public static boolean runUntil(BooleanSupplier cond) {
        // Each poll moves the main looper's clock 100 ms ahead before testing cond. With
        // idleUntil's limit of about 500 polls, this covers roughly 50 s of delayed posts, such as
        // the ad's 3 s countdown, in about 5 s of wall time.
        return idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    /** The next screen the app starts (system screens such as the permission request skipped). */
    public static Intent next(Class<?> expected) {
        // A one-element array holds the match because a lambda cannot assign a local. Intents
        // without a component, such as the system permission screen, are popped and dropped, so
        // later checks never see them.
        Intent[] next = new Intent[1];
        assertTrue(runUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        }));
        // Fails with both class names if a different screen was started.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Nothing is preset: no is_first and no granted permissions, so setup shows the privacy dialog
     * and getLatestDialog returns it.
     */
    private Dialog startFirstTime() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return ShadowDialog.getLatestDialog();
    }

    /** A later launch: consent given before, permissions granted, a user logged in. */
    private void startLoggedIn() {
        // is_first true is the flag the agree button stores, checked in the first test below. The
        // session is user 7 with token "old".
        PrefsHelper.getInstance().putBoolean("is_first", true);
        UserStoreManager.saveUserSession("7", "old");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void agreeAsksPermissionsChecksVersionAndOpensLogin() {
        // Agreeing stores is_first and asks for the three permissions in a single request.
        tap(startFirstTime().findViewById(R.id.rightButton)); // 同意
        assertTrue(PrefsHelper.getInstance().getBoolean("is_first", false));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        // new int[3] is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every permission
        // counts as granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);

        next(LoginActivity.class);
        // The version check is the first request, and intoInit only follows it.
        assertEquals(Arrays.asList(VERSION, INIT), Arrays.asList(BackendStub.requests().get(0).path, BackendStub.requests().get(1).path));
        assertEquals("1", BackendStub.last(INIT).fields.get("type")); // no guide shown yet: ask for it
        // A first launch has no saved session, so intoInit carries no token field.
        assertNull(BackendStub.last(INIT).fields.get("token"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void rejectClosesTheApp() {
        // Rejecting finishes the splash before any request goes out.
        tap(startFirstTime().findViewById(R.id.leftButton)); // 不同意
        assertTrue(splash.isFinishing());
        assertTrue(BackendStub.requests().isEmpty());
    }

    @Test
    public void agreementLinkOpensTheWebPage() {
        BackendStub.answer("community/appuserinfo/getRegistrationAgreement", "{\"agreementUrl\":\"https://shop.test/agree.html\"}");
        // The dialog text holds ClickableSpans. Calling the first span's onClick sends
        // getRegistrationAgreement with type 1, and the answer's agreementUrl is handed on to
        // CommonWebActivity.
        TextView content = startFirstTime().findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);

        Intent web = next(CommonWebActivity.class);
        assertEquals("1", BackendStub.last("community/appuserinfo/getRegistrationAgreement").fields.get("type"));
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, web).setup().get();
        // The web page's title names both documents, joined with "|".
        assertEquals("服务协议|隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://shop.test/agree.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void guideAdsOpenTheGuideBanner() {
        // intoInit with status 1 and two guideAds leads to Banner2Activity. The image paths arrive
        // in order as the "entity" string list, and the saved token "old" is sent.
        BackendStub.answer(INIT, "{\"status\":1,\"guideAds\":[{\"adImg\":\"/g1.png\"},{\"adImg\":\"/g2.png\"}]}");
        startLoggedIn();
        Intent guide = next(Banner2Activity.class);
        assertEquals(Arrays.asList("/g1.png", "/g2.png"), guide.getStringArrayListExtra("entity"));
        assertEquals("old", BackendStub.last(INIT).fields.get("token"));

        Banner2Activity banner = Robolectric.buildActivity(Banner2Activity.class, guide).setup().get();
        TextView button = banner.findViewById(R.id.btn);
        // On the first of the two guide pages the button reads 下一页. On the last it reads 立即体验, and
        // a tap there opens home.
        assertEquals("下一页", button.getText().toString());
        tap(button);
        assertEquals("立即体验", button.getText().toString());
        tap(button);
        next(HomeActivity.class);
    }

    @Test
    public void splashAdCountsDownThenOpensHome() {
        // status 1 with token "new" replaces the saved "old" token. sysAd's adId 3 is kept in
        // prefs under "adId", and the ad screen opens.
        BackendStub.answer(INIT, "{\"status\":1,\"token\":\"new\",\"sysAd\":{\"adId\":3,\"adImg\":\"/ad.png\",\"jumpType\":0}}");
        startLoggedIn();
        Intent ad = next(BannerActivity.class);
        assertEquals("new", UserStoreManager.getToken());
        assertEquals(3, PrefsHelper.getInstance().getLongWithDefault("adId", 0));

        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, ad).setup().get();
        // The countdown starts at 3 s. runUntil advances the clock until the ad screen finishes
        // itself.
        assertEquals("跳过 3s", ((TextView) banner.findViewById(R.id.tv_jump)).getText().toString());
        assertTrue(runUntil(banner::isFinishing));
        // The splash and the ad screen were built separately, so the ad's result intent is handed
        // to the splash with receiveResult, which then opens home.
        shadowOf(splash).receiveResult(ad, Activity.RESULT_OK, shadowOf(banner).getResultIntent());
        next(HomeActivity.class);
    }

    @Test
    public void accountUsedElsewhereGoesToLogin() {
        // status 2 clears the saved user id to an empty string and sends the user to login instead
        // of home.
        BackendStub.answer(INIT, "{\"status\":2}");
        startLoggedIn();
        next(LoginActivity.class);
        assertEquals("", UserStoreManager.getUserId());
    }
}
