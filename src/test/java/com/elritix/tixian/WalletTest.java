/*
 * Tests the wallet, withdrawal, record and account-binding screens against stubbed
 * sysPersonalCenter replies. wallet stores a user with a given certification status and a session,
 * opens MyWalletActivity and waits for the available balance. withdraw opens the withdrawal page
 * from a given page reply and waits for its amount. The withdrawal tests follow the screen's
 * checks in the order it applies them, then the request's fields and the reduced balance. The
 * binding tests follow the Alipay and bank forms and the result handed back to account management.
 * A last test checks what the withdrawal page keeps after that screen returns.
 */
package com.elritix.tixian;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static com.elritix.point.PointTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.res.ViewIds;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.setting.CertificationActivity;
import com.elritix.stub.BackendStub;
import com.elritix.stub.BackendStub.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The platform wallet: earnings, withdrawal (certification and amount rules), records, bound accounts. */
public class WalletTest extends AppTestBase {
    /**
     * Several tests read back the last request on this path or check that none was sent.
     */
    static final String APPLY = "sysPersonalCenter/applyWithdrawal";

    /**
     * certification becomes the user's authenticationStatus: with 2 the withdraw button opens the
     * withdrawal page, and with 0 it brings up a prompt leading to CertificationActivity.
     */
    static MyWalletActivity wallet(int certification) {
        User user = new User();
        user.sysAppUserId = "7";
        user.authenticationStatus = certification;
        UserStoreManager.insertUser(user);
        UserStoreManager.saveUserSession("7", "tok");
        // The reply gives 150 total, 50 frozen and 100 available; the helper returns once 100 is
        // shown as ¥100.00.
        BackendStub.answer("sysPersonalCenter/walletIndex", "{\"accountTotal\":150,\"accountFreeze\":50,\"accountSurplus\":100,"
                + "\"accountTotalDirect\":80,\"freezeMoneyDes\":\"7天后结算\"}");
        MyWalletActivity a = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(a, R.id.tv_useful_price).equals("¥100.00")));
        return a;
    }

    /**
     * The page reply's money must be 100, since the helper waits for 100.00 before returning.
     */
    static TixianActivity withdraw(String page) {
        BackendStub.answer("sysPersonalCenter/cashWithdrawalPage", page);
        TixianActivity t = Robolectric.buildActivity(TixianActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(t, R.id.tv_tixian_price).equals("100.00")));
        return t;
    }

    @Test
    public void earningsWithdrawalAndItsRecord() {
        MyWalletActivity a = wallet(2);
        assertEquals("¥150.00", text(a, R.id.tv_total_price));
        assertEquals("¥80.00", text(a, R.id.tv_price_zhijie));
        // The direct and indirect earnings cards each start a screen, with type 2 and type 3
        // respectively.
        click(a, R.id.cv_zhijie);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
        click(a, R.id.cv_jianjie);
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("type", 0));
        click(a, R.id.tv_tixian);
        assertEquals(TixianActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // isBindWx 0 hides the WeChat account choice, leaving Alipay as the bound account.
        TixianActivity t = withdraw("{\"money\":100,\"minWithdrawalAmount\":10,\"isBindWx\":0,\"isBindZfb\":1,\"isBindBank\":0}");
        assertEquals(View.GONE, t.findViewById(R.id.tv_account_wx).getVisibility());
        // Entering 30 requests the tax split, and the hint shows the reply's actualAmount 27, with
        // 3 deducted.
        BackendStub.answer("sysPersonalCenter/calculateTaxPoint", "{\"subAmount\":3,\"actualAmount\":27}");
        type(t, R.id.edit_amount, "30");
        assertTrue(idleUntil(() -> text(t, R.id.tv_hint_tixian).contains("27.00")));
        type(t, R.id.et_name, "张三");
        type(t, R.id.et_phone, "13800000000");
        click(t, R.id.tv_account_zfb);
        click(t, R.id.btn_apply);
        press(ViewIds.rightButton); // 申请成功 -> 知道了
        // Choosing Alipay sends type 2, and after success the withdrawable amount falls from 100
        // to 70.
        Request sent = BackendStub.last(APPLY);
        assertEquals("2", sent.fields.get("type"));
        assertEquals("张三", sent.fields.get("contactName"));
        assertEquals("70.00", text(t, R.id.tv_tixian_price));

        // A record with cashStatus 3 reads as rejected. Its detail, fetched by cashId 9, shows the
        // reject reason and the real amount 27.
        BackendStub.answer("sysPersonalCenter/withdrawalRecordList", "[{\"cashId\":9,\"cashMoney\":30,\"cashStatus\":3}]");
        click(t, R.id.tv_right);
        TixianRecordListActivity list = next(t, TixianRecordListActivity.class);
        BackendStub.answer("sysPersonalCenter/withdrawalRecordDetail", "{\"cashId\":9,\"cashMoney\":30,\"cashMoneyReal\":27,"
                + "\"cashStatus\":3,\"rejectExplain\":\"账号有误\"}");
        clickRow(list, R.id.rv_list, 0);
        TixianRecordDetailActivity d = next(list, TixianRecordDetailActivity.class);
        assertTrue(idleUntil(() -> text(d, R.id.tv_refuse).equals("账号有误")));
        assertEquals("9", BackendStub.last("sysPersonalCenter/withdrawalRecordDetail").fields.get("cashId"));
        assertEquals("被驳回", text(d, R.id.tv_status));
        assertEquals("¥27.00", text(d, R.id.tv_shiji_money));
    }

    @Test
    public void withdrawalNeedsCertificationAndAnAllowedAmountNameAndAccount() {
        MyWalletActivity a = wallet(0);
        click(a, R.id.tv_tixian);
        press(ViewIds.rightButton); // 请先完成实名认证 -> 去认证
        assertEquals(CertificationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TixianActivity t = withdraw("{\"money\":100,\"minWithdrawalAmount\":10,\"isBindWx\":1,\"isBindZfb\":0,\"isBindBank\":0}");
        // Each amount meets its own check in turn. Empty is refused, 200 exceeds money 100, zero
        // is refused, and 5 is under minWithdrawalAmount 10, shown as 10.0. 50 passes, so the name
        // is asked for next.
        String[][] cases = {{"", "请输入需要提现的金额"}, {"200", "输入金额不能大于可提现金额"}, {"0", "提现金额不能为0"},
                {"5", "最低提现金额不能低于10.0元"}, {"50", "请输入真实姓名"}};
        for (String[] c : cases) {
            type(t, R.id.edit_amount, c[0]);
            click(t, R.id.btn_apply);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // After the amount, name, then phone, then a chosen account are checked in that order.
        type(t, R.id.et_name, "张三");
        click(t, R.id.btn_apply);
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        type(t, R.id.et_phone, "138");
        click(t, R.id.btn_apply);
        assertEquals("未选择收款账号", ShadowToast.getTextOfLatestToast());
        // A failed apply reply's message is toasted, and WeChat as the account sends type 1.
        BackendStub.answer(APPLY, 1, "余额不足", "null");
        click(t, R.id.tv_account_wx);
        click(t, R.id.btn_apply);
        assertTrue(idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", BackendStub.last(APPLY).fields.get("type"));
    }

    @Test
    public void bindingChecksItsFieldsAndABoundBankShowsOnTheAccountPage() {
        // The Alipay form checks payee, account and the QR image in turn; with no image chosen it
        // stops at the last.
        BindingAliActivity ali = Robolectric.buildActivity(BindingAliActivity.class).setup().get();
        click(ali, R.id.btn_confirm);
        assertEquals("请输入收款人", ShadowToast.getTextOfLatestToast());
        type(ali, R.id.et_receiver, "张三");
        click(ali, R.id.btn_confirm);
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        type(ali, R.id.et_account, "a@b.c");
        click(ali, R.id.btn_confirm);
        assertEquals("请选择要上传的收款二维码", ShadowToast.getTextOfLatestToast());

        // Only WeChat is marked bound, so the bank row reads unbound. Its tap starts the bank
        // form, which is built here from that same intent so its result can be handed back.
        Intent manage = new Intent().putExtra("isBindWx", 1);
        AccountManageActivity m = Robolectric.buildActivity(AccountManageActivity.class, manage).setup().get();
        assertEquals("未绑定", text(m, R.id.tv_status_bank));
        click(m, R.id.layout_bank);
        Intent asked = shadowOf(m).getNextStartedActivity();
        BindingBankActivity bank = Robolectric.buildActivity(BindingBankActivity.class, asked).setup().get();
        type(bank, R.id.et_receiver, "张三");
        // After the payee, the bank form checks card number, then bank. Once bound, the title
        // switches and confirm hides, and the request sends type 3 with the bank name.
        click(bank, R.id.btn_confirm);
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.et_account, "6222");
        click(bank, R.id.btn_confirm);
        assertEquals("请输入开户银行", ShadowToast.getTextOfLatestToast());
        type(bank, R.id.et_bank, "工商银行");
        click(bank, R.id.btn_confirm);
        assertTrue(idleUntil(() -> text(bank, R.id.tv_title).equals("银行卡")));
        Request sent = BackendStub.last("sysPersonalCenter/bindWithdrawalAccount");
        assertEquals("3", sent.fields.get("type"));
        assertEquals("工商银行", sent.fields.get("bank"));
        assertEquals(View.GONE, bank.findViewById(R.id.btn_confirm).getVisibility());
        // Going back returns RESULT_OK, and handing that to account management marks the bank as
        // bound.
        bank.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());
        shadowOf(m).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals("已绑定", text(m, R.id.tv_status_bank));
    }

    @Test
    public void editingABankAccountWithNoBankAsksForTheBank() {
        // The stored account has no bank, so the field shows 无; after tv_right, confirming asks
        // for the bank and no bind request is sent.
        BackendStub.answer("sysPersonalCenter/withdrawalAccountInfo", "{\"payee\":\"张三\",\"account\":\"6222\"}");
        BindingBankActivity bank = Robolectric.buildActivity(BindingBankActivity.class, new Intent().putExtra("isBindBank", 1)).setup().get();
        assertTrue(idleUntil(() -> text(bank, R.id.et_bank).equals("无")));
        click(bank, R.id.tv_right);
        click(bank, R.id.btn_confirm);
        assertEquals("请输入开户银行", ShadowToast.getTextOfLatestToast());
        assertNull(BackendStub.last("sysPersonalCenter/bindWithdrawalAccount"));
    }

    /** An account unbound in account management is no longer the one a withdrawal is sent to. */
    @Test
    public void accountUnboundInManagementIsNotSent() {
        // Alipay is chosen first, then account management returns an intent with only isBindWx
        // set. The earlier choice is dropped, so apply reports no account and nothing is sent.
        TixianActivity t = withdraw("{\"money\":100,\"minWithdrawalAmount\":10,\"isBindWx\":1,\"isBindZfb\":1,\"isBindBank\":0}");
        type(t, R.id.edit_amount, "50");
        type(t, R.id.et_name, "张三");
        type(t, R.id.et_phone, "13800000000");
        click(t, R.id.tv_account_zfb);
        click(t, R.id.tv_manager);
        Intent manage = shadowOf(t).getNextStartedActivity();
        shadowOf(t).receiveResult(manage, Activity.RESULT_OK, new Intent().putExtra("isBindWx", 1));
        click(t, R.id.btn_apply);
        assertEquals("未选择收款账号", ShadowToast.getTextOfLatestToast());
        assertNull(BackendStub.last(APPLY));
    }
}
