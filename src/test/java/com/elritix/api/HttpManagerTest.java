/*
 * Checks the HTTP layer through StoreApi.getNewVersion and ExchangeApi.changeCity, whose outcomes
 * land in callback as a success flag, a code and a payload appended to results. The first test
 * covers a normal answer with its session headers, a non-zero code that still reaches the
 * callback, and a body that cannot be parsed. The second test covers code 401 with and without a
 * logged-in user. Host is an empty BaseActivity subclass that gives the loading dialog and the hub
 * start a real activity to work from.
 */
package com.elritix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.common.entity.Verson;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HttpManagerTest extends AppTestBase {
    private static final String VERSION = "community/sysappversion/getNewVersionForSysApp";
    /**
     * Each entry is {success, code, payload}. The payload is a JsonInfo on an answer, or the
     * connect_error text when parsing fails.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final ApiCallback callback = new ApiCallback() {
        @Override
        public void onResult(boolean success, int code, Object object) {
            results.add(new Object[]{success, code, object});
        }
    };

    @Test
    public void answersReachTheCallbackAndHeadersGoOut() {
        UserStoreManager.saveUserSession("7", "tok");
        BackendStub.answer(VERSION, "{\"androidVersionsName\":\"2.0\"}");
        StoreApi.getNewVersion(callback);
        assertTrue(idleUntil(() -> results.size() == 1));
        JsonInfo<Verson> info = (JsonInfo<Verson>) results.get(0)[2];
        assertEquals("2.0", info.getData().androidVersionsName);
        // The saved token goes out as the authorization header. merId is sent as an empty string
        // rather than left out.
        assertEquals("tok", BackendStub.last(VERSION).authorization);
        assertEquals("", BackendStub.last(VERSION).merId);

        // a non-zero code still reaches the callback, with the server's msg
        BackendStub.answer("exchangeGoods/changeCity", 500, "城市未开通", "null");
        ExchangeApi.changeCity("杭州", "330100", callback);
        assertTrue(idleUntil(() -> results.size() == 2));
        assertEquals(500, results.get(1)[1]);
        assertEquals("城市未开通", ((JsonInfo<?>) results.get(1)[2]).getMsg());
        assertEquals("杭州", BackendStub.last("exchangeGoods/changeCity").fields.get("cityName"));

        // a body that is no envelope ends in the error handler
        BackendStub.reply(VERSION, "<html>");
        StoreApi.getNewVersion(callback);
        assertTrue(idleUntil(() -> results.size() == 3));
        assertEquals(false, results.get(2)[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connect_error), results.get(2)[2]);
    }

    @Test
    public void sessionCodesSendALoggedInUserBackToTheHub() {
        Activity top = Robolectric.buildActivity(Host.class).setup().get();
        // Code 401 is answered while the loading dialog is up and no session exists.
        BackendStub.answer(VERSION, 401, "", "null");
        AppHelper.showLoadingDialog(top, R.string.dialog_loading);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StoreApi.getNewVersion(callback);
        // Without a user, a 401 only dismisses the loading dialog. Nothing is started, no toast is
        // shown, and results stays empty.
        assertTrue(idleUntil(() -> !dialog.isShowing()));       // no user: only the dialog goes
        assertNull(shadowOf(top).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        // With a user, the same 401 toasts, clears the user id and starts HomeActivity with type
        // 2. The callback is still not called, so results is empty after both calls.
        UserStoreManager.saveUserSession("7", "tok");
        StoreApi.getNewVersion(callback);
        assertTrue(idleUntil(() -> shadowOf(top).peekNextStartedActivity() != null));
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserStoreManager.getUserId());
        assertTrue(results.isEmpty());
    }

    public static class Host extends BaseActivity {
    }
}
