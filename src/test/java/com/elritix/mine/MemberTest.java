/*
 * Tests member grades and store opening. Buying a grade needs a city first, and a non-territory
 * grade then opens a pay dialog where Alipay and WeChat are tried. A territory grade opens an
 * application form, whose checks are tested on its own. The member level page and the
 * store-opening form come last. The tap and message helpers reach views in the pay dialog and the
 * message dialog, which are not in the activity's view tree.
 */
package com.elritix.mine;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static com.elritix.shop.ShopTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.res.ViewIds;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.config.ApiConfig;
import com.elritix.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Upgrade the member grade, the member level page and the store-opening application. */
public class MemberTest extends AppTestBase {
    static final String PAY = "sysappgraderule/exchangePay";

    /** Taps a view of the pay dialog. */
    static void tap(Dialog d, int id) {
        tap(d.findViewById(id));
    }

    /**
     * Reads the message view of the most recent dialog.
     */
    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.message)).getText().toString();
    }

    @Test
    public void gradesNeedACityAndPaymentAnswersUnpaid() {
        // One non-territory grade with gradeId 2 at 99.
        BackendStub.answer("sysappgraderule/getGradeRuleList", "{\"gradeName\":\"普通会员\",\"ruleListDTOS\":["
                + "{\"gradeId\":2,\"isTerritory\":0,\"gradeName\":\"银卡\",\"gradeMoney\":99}]}");
        ActivityController<ChongzhiGradeActivity> c = Robolectric.buildActivity(ChongzhiGradeActivity.class).setup();
        ChongzhiGradeActivity a = c.get();
        assertTrue(idleUntil(() -> text(a, R.id.tv_user_level).equals("当前等级: 普通会员")));
        clickRow(a, R.id.rv_list, 0);
        // With no city code set, tapping a grade only asks the user to set the area.
        assertEquals(a.getString(R.string.dialog_msg_area_setting1), message());

        a.cityCode = "330100"; // what the city dialog sets once the server took the city
        BackendStub.answer("sysappgraderule/getRechargeAmount", "{\"payableFee\":99,\"remark\":\"首年\"}");
        clickRow(a, R.id.rv_list, 0);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_price) != null));
        Dialog pay = ShadowDialog.getLatestDialog();
        // The payable fee of 99 is shown with two decimals.
        assertEquals("99.00", ((TextView) pay.findViewById(R.id.tv_pay_price)).getText().toString());
        assertEquals("2", BackendStub.last("sysappgraderule/getRechargeAmount").fields.get("gradeId"));
        tap(pay, R.id.btn_pay);
        // Paying with no method chosen only shows a toast.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        BackendStub.answer(PAY, "{\"zfbPayInfoDTO\":{\"orderNo\":\"o1\",\"backSign\":\"app_id=1\"}}");
        tap(pay, R.id.tv_ali);
        tap(pay, R.id.btn_pay);
        // The Alipay order comes back, but in this environment the payment itself reports failure.
        assertTrue(idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        // Alipay is sent as payType "2" and WeChat as "3".
        assertEquals("2", BackendStub.last(PAY).fields.get("payType"));

        BackendStub.answer(PAY, "{\"weChatPayInfoDTO\":{\"orderNo\":\"o1\",\"backPrepayId\":\"wx1\"}}");
        tap(pay, R.id.tv_wx);
        tap(pay, R.id.btn_pay);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(ViewIds.message) != null));
        assertEquals("3", BackendStub.last(PAY).fields.get("payType"));
        // With no WeChat app present, a dialog says it is not installed.
        assertEquals(a.getString(R.string.dialog_isnot_install_weixin), message());

        ApiConfig.pageSize = 1; // a WeChat result reported paid
        // Pausing and resuming runs the activity's resume handling, which with the value set above
        // opens the success page.
        c.pause().resume();
        assertEquals(ChongzhiSuccessActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void territoryGradesGoToTheApplyFormWhichChecksNameAndPhone() {
        // isTerritory 1 sends the user to the application form instead of the pay dialog.
        BackendStub.answer("sysappgraderule/getGradeRuleList", "{\"ruleListDTOS\":[{\"id\":\"a1\",\"gradeId\":5,\"isTerritory\":1}]}");
        ChongzhiGradeActivity g = Robolectric.buildActivity(ChongzhiGradeActivity.class).setup().get();
        g.cityCode = "330100";
        clickRow(g, R.id.rv_list, 0);
        BackendStub.answer("sysappgraderule/getLeaveWord", "{\"contactName\":\"张三\",\"contactPhone\":\"13800138000\"}");
        ChongzhiApplyActivity edit = next(g, ChongzhiApplyActivity.class);
        assertTrue(idleUntil(() -> text(edit, R.id.et_lianxi).equals("张三")));
        // The form opened from a grade loads the saved contact, using the rule's id a1.
        assertEquals("a1", BackendStub.last("sysappgraderule/getLeaveWord").fields.get("id"));
        click(edit, R.id.btn_submit);
        assertTrue(idleUntil(() -> "信息更改成功".equals(ShadowToast.getTextOfLatestToast())));
        // Submitting prefilled details reports a change and closes the form.
        assertTrue(edit.isFinishing());

        ChongzhiApplyActivity a = Robolectric.buildActivity(ChongzhiApplyActivity.class).setup().get();
        click(a, R.id.btn_submit);
        // A fresh form checks the name, then that a phone is present, then its format.
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_lianxi, "李四");
        click(a, R.id.btn_submit);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits are rejected and the eleven-digit number below is accepted.
        type(a, R.id.et_phone, "1380013800");
        click(a, R.id.btn_submit);
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13800138000");
        type(a, R.id.et_beizhu, "杭州");
        click(a, R.id.btn_submit);
        assertTrue(idleUntil(() -> "信息提交成功".equals(ShadowToast.getTextOfLatestToast())));
        // The note field is sent as contactExpain.
        assertEquals("杭州", BackendStub.last("sysappgraderule/saveLeaveWord").fields.get("contactExpain"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void memberLevelPageAndStoreOpeningApplication() {
        BackendStub.answer("community/usergraderule/getUserMemberDetails", "{\"leaguerName\":\"金卡会员\",\"memberImgUrl\":\"/m.html\"}");
        MemberLevelActivity m = Robolectric.buildActivity(MemberLevelActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(m, R.id.tv_member_level).equals("金卡会员")));
        // The member page loads memberImgUrl joined onto a base address in its web view.
        assertEquals("http://cdn.example/m.html", shadowOf((WebView) m.findViewById(R.id.wv_content)).getLastLoadedUrl());

        BackendStub.answer("sysPersonalCenter/getOpenStoreRights", "{\"contactName\":\"王五\",\"openStoreRights\":["
                + "{\"rightsName\":\"独立店铺\",\"isPossess\":1},{\"rightsName\":\"专属客服\",\"isPossess\":0}]}");
        StoreOpenActivity a = Robolectric.buildActivity(StoreOpenActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(a, R.id.et_lianxi).equals("王五")));
        View row = row(a.findViewById(R.id.rv_list), 1);
        assertEquals("专属客服", ((TextView) row.findViewById(R.id.tv_rights_name)).getText().toString());
        // A right with isPossess 0 hides its possessed mark.
        assertEquals(View.GONE, row.findViewById(R.id.iv_possess).getVisibility());
        click(a, R.id.btn_submit);
        // The contact name is prefilled, so only the phone is missing.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13900139000");
        click(a, R.id.btn_submit);
        assertTrue(idleUntil(() -> "信息提交成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13900139000", BackendStub.last("sysPersonalCenter/submitOpenShopApply").fields.get("contactPhone"));
        // A successful application closes the form.
        assertTrue(a.isFinishing());
    }
}
