/*
 * Tests the store wallet: recharging through WalletHomeActivity, the ledger list and one entry's
 * detail. Recharge checks run in a fixed order before any payment request. An Alipay attempt
 * reports failure, while the resume path credits the chosen tier. The ledger is checked both for
 * what it passes to the detail page and for what each tab requests.
 */
package com.elritix.mine;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static com.elritix.point.PointTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.res.ViewIds;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.config.ApiConfig;
import com.elritix.stub.BackendStub;
import com.elritix.stub.BackendStub.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The store wallet: recharge choices, the ledger and one entry's detail. */
public class StoreWalletTest extends AppTestBase {
    /**
     * The wallet payment endpoint.
     */
    static final String PAY = "community/userwalletdetail/walletPay";

    @Test
    public void rechargeNeedsTierTermsAndMethodAndAlipayAnswersUnpaid() {
        // A balance of 100 and one tier paying 50 with a bonus of 5.
        BackendStub.answer("community/userwalletdetail/getAccountWallet", "{\"accountMoney\":100,\"aliPayType\":2,"
                + "\"walletRecharges\":[{\"rechargeId\":\"r1\",\"rechargeMoney\":50,\"payMoney\":50,\"largessMoney\":5}]}");
        ActivityController<WalletHomeActivity> c = Robolectric.buildActivity(WalletHomeActivity.class).setup();
        WalletHomeActivity a = c.get();
        // The balance is shown with two decimals.
        assertTrue(idleUntil(() -> text(a, R.id.tv_coin_num).equals("100.00")));
        // With this answer the WeChat option is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_wx).getVisibility());
        click(a, R.id.btn_add);
        // The recharge checks run in order: a tier, then agreement to the terms, then a payment
        // method.
        assertEquals("请选择充值的档位", ShadowToast.getTextOfLatestToast());
        clickRow(a, R.id.rv_add, 0);
        click(a, R.id.btn_add);
        assertEquals("需要先同意相关条款才能继续充值！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_agree);
        click(a, R.id.btn_add);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        BackendStub.answer(PAY, "{\"zfbPayInfoDTO\":{\"orderNo\":\"o1\",\"backSign\":\"app_id=1\"}}");
        click(a, R.id.tv_ali);
        click(a, R.id.btn_add);
        assertTrue(idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        Request sent = BackendStub.last(PAY);
        // The request carries Alipay as payType "2" and the chosen tier's rechargeId.
        assertEquals("2", sent.fields.get("payType"));
        assertEquals("r1", sent.fields.get("rechargeId"));

        ApiConfig.pageSize = 1; // a WeChat result reported paid
        c.pause().resume();
        // A success dialog is shown, and closing it refreshes the balance.
        press(ViewIds.rightButton); // 充值成功 -> 知道了
        // The new balance is 100 + 50 paid + 5 bonus = 155.00.
        assertEquals("155.00", text(a, R.id.tv_coin_num));
    }

    @Test
    public void ledgerByTabAndOneEntrysDetail() {
        // The first load returns both the tab types and the first entries.
        BackendStub.answer("community/userwalletdetail/listWalletFromFirstClick", "{\"walletTypeList\":[{\"dictValue\":\"1\",\"dictName\":\"充值\"},"
                + "{\"dictValue\":\"2\",\"dictName\":\"消费\"}],\"walletDetailList\":[{\"accountDetailId\":\"d1\",\"orderNo\":\"o1\","
                + "\"accountTypeName\":\"充值\",\"accountMoneyNum\":55,\"surplusAccountMoney\":155}]}");
        WalletDetailListActivity a = Robolectric.buildActivity(WalletDetailListActivity.class).setup().get();
        clickRow(a, R.id.rv_detail, 0);
        // The detail answer has no orderNo, so o1 below can only come from the list entry.
        BackendStub.answer("community/userwalletdetail/getWalletDetail", "{\"accountTypeName\":\"充值\",\"accountMoneyNum\":55,\"payTypeName\":\"支付宝\"}");
        WalletDetailItemActivity d = next(a, WalletDetailItemActivity.class);
        assertTrue(idleUntil(() -> text(d, R.id.tv_pay_type).equals("支付宝")));
        // A recharge amount of 55 is shown with a plus sign and two decimals.
        assertEquals("+55.00", text(d, R.id.tv_detail_num));
        assertEquals("o1", text(d, R.id.tv_order_no));
        // The detail is fetched by the entry's accountDetailId.
        assertEquals("d1", BackendStub.last("community/userwalletdetail/getWalletDetail").fields.get("accountDetailId"));

        clickRow(a, R.id.rv_tab, 1);
        assertTrue(idleUntil(() -> BackendStub.last("community/userwalletdetail/listWalletDetail") != null));
        Request page = BackendStub.last("community/userwalletdetail/listWalletDetail");
        // The second tab sends its dictValue "2" as accountType and starts again at page "1".
        assertEquals("2", page.fields.get("accountType"));
        assertEquals("1", page.fields.get("page"));
    }
}
