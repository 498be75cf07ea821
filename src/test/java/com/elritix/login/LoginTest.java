/*
 * Checks the four account flows: password login, SMS-code login, registration and password reset.
 * All of them share one login endpoint, one SMS endpoint and one register endpoint, and each flow
 * is told apart by the status field it sends. Each flow first hits its local input checks, seen as
 * toasts. After a stubbed success, the session must hold the canned user's id, token and name, and
 * the hub must be started next.
 */
package com.elritix.login;

import static com.elritix.SplashTest.next;
import static com.elritix.SplashTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Password login, SMS-code login, register, reset a forgotten password. */
public class LoginTest extends AppTestBase {
    /**
     * Login sends status 1 for password and 2 for SMS code. The SMS endpoint gets 0 for register,
     * 1 for reset and 2 for login, and register and reset both post to REGISTER.
     */
    static final String LOGIN = "community/sysAppUserInfo/selectUserLogin", SMS = "community/sysAppUserInfo/getMobilesValidate",
            REGISTER = "community/sysAppUserInfo/getUserRegistered";
    /**
     * The canned user whose id, token and name assertSessionAndHome reads back from the stored
     * session.
     */
    static final String USER = "{\"sysAppUserId\":\"9\",\"userAccount\":\"13800138000\",\"token\":\"tk9\",\"userName\":\"Ann\"}";

    static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /**
     * Fails unless the hub was the next started activity and the session now holds USER's values.
     */
    static void assertSessionAndHome() {
        next(HomeActivity.class);
        assertEquals("9", UserStoreManager.getUserId());
        assertEquals("tk9", UserStoreManager.getToken());
        assertEquals("Ann", UserStoreManager.getCurrentUser().userName);
    }

    @Test
    public void passwordLogin() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.btn_login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13800138000");
        click(a, R.id.btn_login);
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());

        // This answer makes the login fail with 密码错误, which the screen then shows as a toast.
        BackendStub.answer(LOGIN, 1, "密码错误", "null");
        type(a, R.id.et_password, "bad");
        click(a, R.id.btn_login);
        assertTrue(runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // The password is sent as its MD5 hash.
        assertEquals(Md5Utils.md5String("bad"), BackendStub.last(LOGIN).fields.get("password"));
        assertEquals("1", BackendStub.last(LOGIN).fields.get("status"));

        // With the user answer in place, the next attempt stores the session, opens the hub and
        // finishes the login screen.
        BackendStub.answer(LOGIN, USER);
        type(a, R.id.et_password, "good");
        click(a, R.id.btn_login);
        assertSessionAndHome();
        assertTrue(a.isFinishing());
    }

    @Test
    public void smsCodeLogin() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.btn_switch);
        // Switching to code mode hides the password field.
        assertEquals(View.GONE, a.findViewById(R.id.et_password).getVisibility());
        // A seven-digit number is refused with a toast.
        type(a, R.id.et_phone, "1380013");
        click(a, R.id.tv_sms);
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13800138000");
        click(a, R.id.tv_sms);
        // A sent code starts the button's countdown at 60s.
        assertTrue(runUntil(() -> "60s".contentEquals(((TextView) a.findViewById(R.id.tv_sms)).getText())));
        assertEquals("2", BackendStub.last(SMS).fields.get("status"));
        assertEquals("13800138000", BackendStub.last(SMS).fields.get("userAccount"));

        click(a, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        BackendStub.answer(LOGIN, USER);
        type(a, R.id.et_sms, "4321");
        click(a, R.id.btn_login);
        assertSessionAndHome();
        assertEquals("2", BackendStub.last(LOGIN).fields.get("status"));
        // SMS login sends the code as MobilesValidate with a capital M, while register sends
        // mobilesValidate.
        assertEquals("4321", BackendStub.last(LOGIN).fields.get("MobilesValidate"));
    }

    @Test
    public void register() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_phone, "13800138000");
        click(a, R.id.tv_sms);
        assertTrue(runUntil(() -> BackendStub.last(SMS) != null));
        assertEquals("0", BackendStub.last(SMS).fields.get("status"));
        type(a, R.id.et_sms, "1234");
        type(a, R.id.et_password, "secret1");
        type(a, R.id.et_password_again, "secret2");
        View submit = a.findViewById(R.id.btn_regist);
        assertFalse(submit.isEnabled()); // the terms are not accepted yet
        // Submit stays disabled until the terms are accepted; mismatched passwords are then
        // refused by toast.
        click(a, R.id.tv_agree);
        assertTrue(submit.isEnabled());
        click(a, R.id.btn_regist);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        BackendStub.answer(REGISTER, USER);
        type(a, R.id.et_password_again, "secret1");
        click(a, R.id.btn_regist);
        assertSessionAndHome();
        assertEquals("0", BackendStub.last(REGISTER).fields.get("status"));
        // Register sends the MD5 hash of the password and the code as mobilesValidate.
        assertEquals(Md5Utils.md5String("secret1"), BackendStub.last(REGISTER).fields.get("password"));
        assertEquals("1234", BackendStub.last(REGISTER).fields.get("mobilesValidate"));
    }

    @Test
    public void resetForgottenPassword() {
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(a, R.id.et_phone, "13800138000");
        click(a, R.id.tv_sms);
        assertTrue(runUntil(() -> BackendStub.last(SMS) != null));
        assertEquals("1", BackendStub.last(SMS).fields.get("status"));
        type(a, R.id.et_sms, "1234");
        type(a, R.id.et_password, "12345");
        type(a, R.id.et_password_again, "12345");
        click(a, R.id.btn_ok);
        // Five characters break the six-to-eighteen length rule.
        assertEquals("请将密码限制在6-18位", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_password, "123456");
        type(a, R.id.et_password_again, "123456");
        click(a, R.id.btn_ok);
        // A successful reset shows a dialog, so the wait polls until that dialog has its right
        // button; tapping it finishes the screen.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rightButton) != null));
        assertEquals("1", BackendStub.last(REGISTER).fields.get("status"));
        Dialog done = ShadowDialog.getLatestDialog();
        tap(done.findViewById(R.id.rightButton)); // 我知道了
        assertTrue(a.isFinishing());
    }
}
