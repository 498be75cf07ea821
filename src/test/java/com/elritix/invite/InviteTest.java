/*
 * Covers the invitation screen, the contribution ranking and the redemption records. Every request
 * here is scoped by the shop_id preference, which is sent as storeId. Binding an inviter goes
 * through a dialog on the invitation screen. The save response fills the inviter line and hides
 * the bind button, and a ranking row opens the contributor detail.
 */
package com.elritix.invite;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.dialogWith;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static com.elritix.point.PointTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** My store invitation, contribution ranking, redemption records. */
public class InviteTest extends AppTestBase {

    @Test
    public void bindInviterAndOpenAContributor() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
        BackendStub.answer("homePage/myInvitation/getMyInvitation", "{\"myInvitationCode\":\"AB12\",\"invitationTotal\":4,"
                + "\"contributionRankingList\":[{\"userAccount\":\"138\",\"recommendationUserId\":\"u9\"}]}");
        BackendStub.answer("homePage/myInvitation/saveInvitationInfo", "{\"invitationName\":\"李\",\"invitationAccountOrStoreName\":\"二店\"}");
        MyInviteActivity a = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(a, R.id.tv_invite_code).equals("AB12")));
        assertEquals("s1", BackendStub.last("homePage/myInvitation/getMyInvitation").fields.get("storeId"));

        // An empty code is refused by toast while the dialog stays open, so the next press reaches
        // the same input field.
        click(a, R.id.tv_invite);
        press(R.id.rightButton);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogWith(R.id.et_invate).findViewById(R.id.et_invate)).setText("XY9");
        press(R.id.rightButton);
        // The inviter line is built from the save response as the name followed by the store name
        // in parentheses.
        assertTrue(idleUntil(() -> text(a, R.id.tv_invite_me).equals("李(二店)")));
        assertEquals("XY9", BackendStub.last("homePage/myInvitation/saveInvitationInfo").fields.get("recommendInvitationCode"));
        assertEquals(View.GONE, a.findViewById(R.id.tv_invite).getVisibility());

        // The ranking row's recommendationUserId is carried to the detail screen and sent in that
        // screen's request.
        clickRow(a, R.id.rv_devote, 0);
        next(a, DevoteDetailActivity.class);
        assertTrue(idleUntil(() -> BackendStub.last("homePage/myInvitation/contributionDetails") != null));
        assertEquals("u9", BackendStub.last("homePage/myInvitation/contributionDetails").fields.get("recommendationUserId"));
    }

    @Test
    public void redemptionRecordsByPeriodAndYearlyRanking() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
        BackendStub.answer("homePage/myInvitation/redemptionRecord", "{\"totalExpenditure\":30,\"totalIncome\":50,"
                + "\"list\":[{\"productName\":\"米\",\"payableFeeBig\":10}]}");
        ExchangeRecordActivity records = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        // Income is shown with a plus sign, and expenditure as the bare number.
        assertTrue(idleUntil(() -> text(records, R.id.tv_point_shouru).equals("+50")));
        assertEquals("30", text(records, R.id.tv_point_zhichu));
        // The near-one period button reloads from a separate paged endpoint, starting at page 1
        // with dateStatus 1.
        click(records, R.id.tv_nearly_one);
        assertTrue(idleUntil(() -> BackendStub.last("homePage/myInvitation/redemptionRecordPage") != null));
        assertEquals("1", BackendStub.last("homePage/myInvitation/redemptionRecordPage").fields.get("dateStatus"));
        assertEquals("1", BackendStub.last("homePage/myInvitation/redemptionRecordPage").fields.get("page"));

        // The ranking screen asks for the current calendar year, so the expected value is computed
        // at run time.
        Robolectric.buildActivity(DevoteRankingActivity.class).setup();
        assertTrue(idleUntil(() -> BackendStub.last("homePage/myInvitation/leaderboardList") != null));
        assertEquals("" + Calendar.getInstance().get(Calendar.YEAR),
                BackendStub.last("homePage/myInvitation/leaderboardList").fields.get("contributionDate"));
    }
}
