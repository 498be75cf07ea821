/*
 * Covers the account screens that change the password, change the phone number and delete the
 * account. Each test starts from the user and session written in logIn, fills fields, asks for SMS
 * codes through the shared SMS path and confirms through a dialog. assertBackToHub then checks
 * that the screen hands off to HomeActivity with type 2 and that the stored user id is cleared.
 * The status field of the SMS request tells the purposes apart: 3 for the password, 4 for the old
 * phone, 2 for the new phone and 5 for deletion.
 */
package com.elritix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.Md5Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Change password, change phone, delete the account. */
public class AccountTest extends AppTestBase {
    /**
     * One endpoint serves every SMS code request; only its status field differs between the
     * screens.
     */
    static final String SMS = "community/appuserinfo/getMobilesValidateLogin";

    @Before
    public void logIn() {
        User user = new User();
        user.sysAppUserId = "7";
        user.userAccount = "13800138000";
        user.userName = "Tom";
        UserStoreManager.insertUser(user);
        UserStoreManager.saveUserSession("7", "tok");
    }

    public static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Waits for a CustomDialog (one with the right button) and presses that button. */
    public static void pressDialog() {
        // Only the latest dialog is inspected, so a dialog without rightButton keeps the wait
        // going until a CustomDialog appears.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rightButton) != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton));
    }

    static void assertBackToHub(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        // An empty user id after the hand-off shows that the session was cleared.
        assertEquals("", UserStoreManager.getUserId());
    }

    @Test
    public void changePassword() {
        ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        assertEquals("138****8000", ((TextView) a.findViewById(R.id.tv_phone)).getText().toString());
        click(a, R.id.tv_sms);
        assertTrue(idleUntil(() -> BackendStub.last(SMS) != null));
        assertEquals("3", BackendStub.last(SMS).fields.get("status"));

        type(a, R.id.et_sms, "1234");
        type(a, R.id.et_password, "abc");
        type(a, R.id.et_password_again, "abc");
        click(a, R.id.btn_ok);
        // "abc" has 3 characters, outside the 6-18 range, so the length check fires before the
        // match check.
        assertEquals("请将密码限制在6-18位", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_password, "abcdef");
        click(a, R.id.btn_ok);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_password_again, "abcdef");
        click(a, R.id.btn_ok);
        pressDialog();
        BackendStub.Request sent = BackendStub.last("community/appuserinfo/updatePassword");
        // The password is sent as its MD5 from Md5Utils, while the SMS code is sent as typed.
        assertEquals(Md5Utils.md5String("abcdef"), sent.fields.get("password"));
        assertEquals("1234", sent.fields.get("MobilesValidate"));
        assertBackToHub(a);
    }

    @Test
    public void changePhone() {
        ChangePhoneActivity a = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        click(a, R.id.tv_new_sms);
        // A code for the new number is refused until the old phone's code has been entered.
        assertEquals("请输入原手机的验证码", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_old_sms);
        assertTrue(idleUntil(() -> BackendStub.last(SMS) != null));
        assertEquals("4", BackendStub.last(SMS).fields.get("status"));

        type(a, R.id.et_old_sms, "1111");
        type(a, R.id.et_new_phone, "12345");
        click(a, R.id.tv_new_sms);
        // "12345" fails the phone number check, and no request is sent.
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_new_phone, "13900139000");
        click(a, R.id.tv_new_sms);
        // Two requests means the old-phone code and this one; the rejected attempt added nothing.
        assertTrue(idleUntil(() -> BackendStub.requests().size() == 2));
        BackendStub.Request code = BackendStub.last(SMS);
        assertEquals("2", code.fields.get("status"));
        assertEquals("13900139000", code.fields.get("userAccount"));
        assertEquals("1111", code.fields.get("mobilesValidate"));

        // a non-zero code shows the server's msg and stays
        BackendStub.answer("community/appuserinfo/updateAccount", 1, "验证码错误", "null");
        type(a, R.id.et_new_sms, "2222");
        click(a, R.id.btn_ok);
        assertTrue(idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        BackendStub.answer("community/appuserinfo/updateAccount", "null");
        click(a, R.id.btn_ok);
        pressDialog();
        assertEquals("2222", BackendStub.last("community/appuserinfo/updateAccount").fields.get("MobilesValidate"));
        assertBackToHub(a);
    }

    @Test
    public void deleteAccount() {
        LogOffActivity a = Robolectric.buildActivity(LogOffActivity.class).setup().get();
        click(a, R.id.btn_ok);
        // An empty code is rejected locally, before any SMS is requested.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_sms);
        assertTrue(idleUntil(() -> BackendStub.last(SMS) != null));
        assertEquals("5", BackendStub.last(SMS).fields.get("status"));
        type(a, R.id.et_sms, "5555");
        click(a, R.id.btn_ok);
        pressDialog();  // 确定要注销该账号？
        pressDialog();  // 账号已注销
        assertEquals("5555", BackendStub.last("community/appuserinfo/getUserLogout").fields.get("MobilesValidate"));
        assertBackToHub(a);
    }
}
