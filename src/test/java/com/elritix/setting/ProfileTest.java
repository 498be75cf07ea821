/*
 * Covers editing the profile and real-name certification. logIn writes a user and session before
 * each test. picked writes a small JPEG and wraps it in the intent an image picker returns, and
 * pressSure confirms the date picker. Changes are checked three ways: in the views, in the fields
 * of the last updateUserInfo or upload request, and in UserStoreManager's current user, which each
 * successful edit updates.
 */
package com.elritix.setting;

import static com.elritix.setting.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.stub.BackendStub;
import com.elritix.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Edit the profile, real-name certification. */
public class ProfileTest extends AppTestBase {
    /**
     * Every profile edit goes through this endpoint, so the last request to it reflects the latest
     * change.
     */
    static final String INFO = "community/appuserinfo/updateUserInfo";

    @Before
    public void logIn() {
        User user = new User();
        user.sysAppUserId = "7";
        user.userName = "Tom";
        UserStoreManager.insertUser(user);
        UserStoreManager.saveUserSession("7", "tok");
    }

    /** A small JPEG on disk, as a picker would hand it back. */
    static Intent picked(String name) throws Exception {
        // The file lives in the temp directory under the caller's name; later calls with the same
        // name overwrite it.
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 40 by 30 pixels at JPEG quality 90 is enough for the upload paths to read a real
            // image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    static void pressSure() {
        // Idling first lets the picker dialog show, so getLatestDialog returns it rather than an
        // older dialog.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
    }

    @Test
    public void editProfile() throws Exception {
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("Tom", text(a, R.id.tv_nick_name));

        click(a, R.id.layout_gender);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_female));
        assertTrue(idleUntil(() -> "女".equals(text(a, R.id.tv_gender))));
        // Choosing female sends userGender "1" and stores 1 on the current user.
        assertEquals("1", BackendStub.last(INFO).fields.get("userGender"));
        assertEquals(1, UserStoreManager.getCurrentUser().userGender);

        click(a, R.id.layout_birthday);
        pressSure();
        assertTrue(idleUntil(() -> !text(a, R.id.tv_birthday).isEmpty()));
        // The birthday is sent as epoch millis, and the view text is compared with that same value
        // formatted, so the test does not depend on the current date.
        long birthday = Long.parseLong(BackendStub.last(INFO).fields.get("userBirthday"));
        assertEquals(DateUtils.formatMillis(birthday, "yyyy-MM-dd"), text(a, R.id.tv_birthday));

        // avatar: picked, uploaded to the image server stand-in, its path sent to the API
        BackendStub.reply("jc_up/img/up.do", "{\"flag\":1,\"data\":{\"path\":\"http://img/a.jpg\"}}");
        click(a, R.id.layout_photo);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked("avatar.jpg"));
        assertTrue(idleUntil(() -> "http://img/a.jpg".equals(UserStoreManager.getCurrentUser().userPortrait)));
        assertEquals("0", BackendStub.last(INFO).fields.get("type"));
        // The upload is a form whose first field is named file.
        assertEquals("file", BackendStub.last("jc_up/img/up.do").fields.keySet().iterator().next());

        click(a, R.id.layout_nickname);
        Intent nick = shadowOf(a).getNextStartedActivity();
        assertEquals("Tom", nick.getStringExtra("name"));
        UserNickNameActivity n = Robolectric.buildActivity(UserNickNameActivity.class, nick).setup().get();
        // An empty nickname and an 11-character one are refused, since the limit is 10; "Jerry" is
        // accepted and returned as the name extra.
        type(n, R.id.et_nick_name, "");
        click(n, R.id.btn_save);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(n, R.id.et_nick_name, "ABCDEFGHIJK");
        click(n, R.id.btn_save);
        assertEquals("昵称长度请控制在10个字符内", ShadowToast.getTextOfLatestToast());
        type(n, R.id.et_nick_name, "Jerry");
        click(n, R.id.btn_save);
        assertTrue(idleUntil(n::isFinishing));
        assertEquals("Jerry", shadowOf(n).getResultIntent().getStringExtra("name"));
        assertEquals("Jerry", UserStoreManager.getCurrentUser().userName);
    }

    @Test
    public void aBirthdayPickerOpenOnRotationClosesAndOpensAgain() {
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        click(controller.get(), R.id.layout_birthday);
        // After recreation no fragment remains, so the open picker is dropped rather than
        // restored; opening it again still sends the update.
        controller.recreate();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
        click(controller.get(), R.id.layout_birthday);
        pressSure();
        assertTrue(idleUntil(() -> BackendStub.last(INFO) != null));
    }

    @Test
    public void certifyThenShowTheDetail() throws Exception {
        CertificationActivity a = Robolectric.buildActivity(CertificationActivity.class).setup().get();
        click(a, R.id.btn_confirm);
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());

        String papers = "authentication/submitPapers";
        // The front-side reply carries name and paperId; the upload is sent with the session token
        // tok as authorization.
        BackendStub.reply(papers, "{\"flag\":0,\"data\":{\"name\":\"张三\",\"paperId\":\"110101199001011234\"}}");
        click(a, R.id.iv_camera_0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, picked("front.jpg"));
        assertTrue(idleUntil(() -> "识别成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(BackendStub.last(papers).fields.containsKey("papersFrontImg"));
        assertEquals("tok", BackendStub.last(papers).authorization);
        click(a, R.id.btn_confirm);
        assertEquals("请上传身份证背面照", ShadowToast.getTextOfLatestToast());

        // An endTime of -1 is shown as permanent on both the form and the detail screen.
        BackendStub.reply(papers, "{\"flag\":0,\"data\":{\"endTime\":-1}}");
        click(a, R.id.iv_camera_1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, picked("back.jpg"));
        // Clearing the toast first stops the wait from passing on the front side's identical
        // success toast.
        ShadowToast.reset();
        assertTrue(idleUntil(() -> "识别成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(BackendStub.last(papers).fields.containsKey("papersBehindImg"));
        // With both sides recognised, the first confirm fills in the recognised details and the
        // second asks to submit; success leaves authenticationStatus 2 on the stored user.
        click(a, R.id.btn_confirm);
        assertEquals("张三", text(a, R.id.tv_user_name_value));
        assertEquals("永久", text(a, R.id.tv_time_value));
        click(a, R.id.btn_confirm);
        AccountTest.pressDialog();  // 确定提交认证？
        assertTrue(idleUntil(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, UserStoreManager.getCurrentUser().authenticationStatus);

        BackendStub.answer("authentication/authenticationInfo", "{\"name\":\"张三\",\"paperId\":\"110101199001011234\",\"endTime\":-1}");
        CertificationDetailActivity d = Robolectric.buildActivity(CertificationDetailActivity.class).setup().get();
        assertTrue(idleUntil(() -> "张三".equals(text(d, R.id.tv_content_name))));
        assertEquals("永久", text(d, R.id.tv_time_value));
    }
}
