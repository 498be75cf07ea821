/*
 * Tests the invite page and the points statement. On the invite page the code is copied to the
 * clipboard, and binding an inviter is checked for an empty code, a rejected code and an accepted
 * one. The points statement is checked to ask for the current month and to load the income tab's
 * details. Dialog and click helpers come from PointTest.
 */
package com.elritix.mine;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.dialogWith;
import static com.elritix.point.PointTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Invite friends and bind my inviter, my points statement. */
public class InvitePointTest extends AppTestBase {
    /**
     * The bind-inviter endpoint, answered three different ways below.
     */
    static final String WRITE = "sysPersonalCenter/writeInvitationCode";

    @Test
    public void inviteFriendsAndBindInviter() {
        BackendStub.answer("sysPersonalCenter/invitationInfo", "{\"invitationCode\":\"C1\",\"inviteCount\":1,\"userInvitedMe\":\"\","
                + "\"inviteUserInfos\":[{\"userName\":\"Tom\"}]}");
        HomeInviteActivity a = Robolectric.buildActivity(HomeInviteActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(a, R.id.tv_invite_code).equals("C1")));
        // The invite count appears in brackets in the label.
        assertEquals("已邀请人数 (1)", text(a, R.id.tv_invite_number));
        click(a, R.id.btn_copy);
        assertEquals("C1", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        click(a, R.id.tv_invite);
        press(R.id.rightButton);
        // Confirming with an empty code only shows a prompt and sends nothing.
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        // The input field is looked up inside the dialog that holds it, not in the activity.
        EditText input = dialogWith(R.id.et_invate).findViewById(R.id.et_invate);
        input.setText("BAD");
        BackendStub.answer(WRITE, 1, "邀请码不存在", "null");
        press(R.id.rightButton);
        assertTrue(idleUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast())));
        // After a rejected code the bind entry stays visible, so the user can try again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_invite).getVisibility());

        // The success answer is the inviter's name as a JSON string.
        BackendStub.answer(WRITE, "\"Bob\"");
        input.setText("OK7");
        press(R.id.rightButton);
        assertTrue(idleUntil(() -> text(a, R.id.tv_invite_man).equals("Bob")));
        assertEquals("OK7", BackendStub.last(WRITE).fields.get("invitationCode"));
        // Once an inviter is bound the bind entry is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_invite).getVisibility());
    }

    @Test
    public void pointStatementOfTheMonthByType() {
        BackendStub.answer("community/userintegraldetail/myIntegralForApp", "{\"integralNum\":35,"
                + "\"integralList\":[{\"integralDetailTypeStr\":\"签到\",\"integralDetailQuantity\":5}]}");
        MyPointActivity a = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(a, R.id.tv_useful_point).equals("35")));
        // The expected month is computed the same way at run time, yyyy-MM of today.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertEquals(month, BackendStub.last("community/userintegraldetail/myIntegralForApp").fields.get("queryDate"));

        click(a, R.id.tv_point_in);
        assertTrue(idleUntil(() -> BackendStub.last("community/userintegraldetail/listIntegralDetailForApp") != null));
        BackendStub.Request page = BackendStub.last("community/userintegraldetail/listIntegralDetailForApp");
        // The income tab asks for inout type "2", starting at page "1", for the same month.
        assertEquals("2", page.fields.get("integralDetailInoutType"));
        assertEquals("1", page.fields.get("page"));
        assertEquals(month, page.fields.get("queryDate"));
    }
}
