/*
 * Tests the shop checkout and payment screens against stubbed replies on the endpoints named by
 * PAGE, PAY_PAGE and PAY. The submit-order screen is checked for its total across delivery, coupon
 * and pickup. It is also checked for its minimum-order and address rules, and for handing the
 * order number and final amount to ShopPayActivity. pay() opens that pay screen for order o1 with
 * an amount of 30.0 and waits until its pay button is enabled. The tests then drive wallet, Alipay
 * and WeChat choices and read the payType sent. The last test lets the order's countdown run out.
 */
package com.elritix.shop;

import static com.elritix.shop.ShopTest.next;
import static com.elritix.shop.ShopTest.row;
import static com.elritix.shop.ShopTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.stub.BackendStub;
import com.elritix.stub.BackendStub.Request;
import com.elritix.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopOrderPayTest extends AppTestBase {
    static final String PAGE = "community/productinfo/directSubmitOrderPage";
    static final String PAY_PAGE = "community/productinfo/payPage";
    static final String PAY = "community/productinfo/orderPay";

    /**
     * Puts store s1 in preferences before each test, so a shop id is present before any screen
     * starts.
     */
    @Before
    public void chooseStore() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
    }

    /**
     * Stubs the pay-page reply with prePay and waits for the pay button to become enabled, which
     * the tests take as the page having loaded. The 30.0 passed as entity is the order total the
     * later assertions expect.
     */
    static ShopPayActivity pay(String prePay) {
        BackendStub.answer(PAY_PAGE, prePay);
        ShopPayActivity a = start(ShopPayActivity.class, "id", "o1", "entity", 30.0, "type", 1);
        assertTrue(idleUntil(() -> a.findViewById(R.id.btn_pay).isEnabled()));
        return a;
    }

    /**
     * Returns the latest dialog's message, or an empty string when that dialog has no message
     * view, so a polling condition can compare it directly.
     */
    static String dialogText() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(ViewIds.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void orderTotalsDeliveryOrPickupAndGoesToPay() {
        BackendStub.answer(PAGE, "{\"receiverInfo\":{\"receiverName\":\"张三\",\"receiverPhone\":\"138\",\"receiverDistrict\":\"西湖区\","
                + "\"receiverAddress\":\"1号\"},\"storeInfo\":{\"storeName\":\"一店\",\"storePhone\":\"0571\",\"storeAddr\":\"2号\"},"
                + "\"productInfoList\":[{\"productId\":\"p1\",\"productNum\":2,\"productSystemPrice\":8,\"productPrice\":10}],"
                + "\"sendGoodsFee\":3,\"minStartSendFee\":10,\"couponNum\":1}");
        ShopSubmitOrderActivity a = start(ShopSubmitOrderActivity.class, "type", 1, "entity", "p1,2");
        assertTrue(idleUntil(() -> text(a, R.id.tv_total).equals("￥19.00")));     // 2 x 8 + 3 delivery
        assertEquals("2", BackendStub.last(PAGE).fields.get("productNum"));
        // The discount is list price less selling price times quantity: (10 - 8) x 2 = 4.00.
        assertEquals("已优惠4.00", text(a, R.id.tv_total_discount));
        assertEquals("张三", text(a, R.id.tv_name));

        // The coupon screen is built from the very intent the order screen started, and its result
        // is fed back through receiveResult as a real return would be.
        tap(a.findViewById(R.id.tv_coupon));
        Intent pick = next(a);
        assertTrue(pick.getStringExtra("entity").contains("\"productId\":\"p1\""));
        BackendStub.answer("community/usercoupon/listCouponSubmitOrderNew", "[{\"couponDetailId\":\"cd1\",\"faceValue\":5,\"status\":1}]");
        ShopCouponListActivity coupons = Robolectric.buildActivity(ShopCouponListActivity.class, pick).setup().get();
        RecyclerView list = coupons.findViewById(R.id.rv_list);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() > 1));
        tap(row(list, 0));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("￥14.00", text(a, R.id.tv_total));                        // less the 5 coupon

        // Switching to pickup drops the 3 delivery fee, 14 - 3 = 11, and the store's name takes
        // the receiver slot.
        tap(a.findViewById(R.id.tv_to_store));
        assertEquals("￥11.00", text(a, R.id.tv_total));
        assertEquals("一店", text(a, R.id.tv_name));
        BackendStub.answer("community/productinfo/directSubmitOrder", "{\"orderNo\":\"o1\",\"shopCartNum\":0}");
        tap(a.findViewById(R.id.tv_submit));
        assertTrue(idleUntil(a::isFinishing));
        // The sent order carries deliveryType 1 for pickup, the total to two decimals, the chosen
        // coupon, and the store address 2号 rather than the receiver's.
        Request sent = BackendStub.last("community/productinfo/directSubmitOrder");
        assertEquals("1", sent.fields.get("deliveryType"));
        assertEquals("11.00", sent.fields.get("totalFee"));
        assertEquals("cd1", sent.fields.get("couponDetailId"));
        assertEquals("2号", sent.fields.get("address"));
        Intent pay = next(a);
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("o1", pay.getStringExtra("id"));
        // The pay screen gets the order number as id and the amount as a double entity, the same
        // 11.00 that was sent.
        assertEquals(11.0, pay.getDoubleExtra("entity", 0), 0);
    }

    @Test
    public void deliveryNeedsAnAddressAndTheMinimumAndARefusedOrderSaysWhy() {
        // With no receiverInfo, and minStartSendFee 20 above the 8.00 total, the submit label
        // shows the minimum and the control is disabled.
        BackendStub.answer(PAGE, "{\"storeInfo\":{\"storeName\":\"一店\",\"storePhone\":\"0571\",\"storeAddr\":\"2号\"},\"productInfoList\":[{\"productNum\":1,\"productSystemPrice\":8,"
                + "\"productPrice\":8}],\"minStartSendFee\":20}");
        ShopSubmitOrderActivity a = start(ShopSubmitOrderActivity.class, "type", 1, "entity", "p1,1");
        assertTrue(idleUntil(() -> text(a, R.id.tv_total).equals("￥8.00")));
        assertFalse(a.findViewById(R.id.tv_submit).isEnabled());
        assertEquals("满20.00起送\n(不含配送费)", text(a, R.id.tv_submit));
        // A tap on it still reports the missing receiver details as a toast.
        tap(a.findViewById(R.id.tv_submit));
        assertEquals("请填写收货人信息", ShadowToast.getTextOfLatestToast());

        // After switching to pickup the order goes out; a reply carrying only msg is shown as a
        // toast and no pay screen is started.
        tap(a.findViewById(R.id.tv_to_store));
        BackendStub.answer("community/productinfo/directSubmitOrder", "{\"msg\":\"商品已下架\"}");
        tap(a.findViewById(R.id.tv_submit));
        assertTrue(idleUntil(() -> "商品已下架".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(next(a));
    }

    @Test
    public void walletCoinsPayTheOrderToTheSuccessPage() {
        // accountPrice 50 covers the 30.00 order, so the wallet is preselected and nothing is left
        // to pay; endTime 900000 ms reads as 15 minutes 0 seconds.
        ShopPayActivity a = pay("{\"isAllowWallet\":1,\"accountMoney\":50,\"accountPrice\":50,\"aliPayType\":2,\"orderType\":1,\"endTime\":900000}");
        assertTrue(a.findViewById(R.id.iv_qianbao_select).isSelected());
        assertEquals("￥0", text(a, R.id.tv_need_pay));
        assertEquals("剩15分0秒自动关闭", text(a, R.id.tv_time));
        BackendStub.answer(PAY, "{\"orderNo\":\"o1\"}");
        tap(a.findViewById(R.id.btn_pay));
        assertTrue(idleUntil(a::isFinishing));
        // A wallet-only payment sends isWallet 1 with payType 5, and the entity amount 30.0
        // formatted as 30.00.
        Request sent = BackendStub.last(PAY);
        assertEquals("1", sent.fields.get("isWallet"));
        assertEquals("5", sent.fields.get("payType"));
        assertEquals("30.00", sent.fields.get("totalPrice"));
        Intent success = next(a);
        assertEquals(ShopPaySuccessActivity.class.getName(), success.getComponent().getClassName());

        // The success page loads its result by the id handed over, and shows the wallet share in
        // front of the total.
        BackendStub.answer("community/orderinfo/getDealResultForApp", "{\"orderNo\":\"o1\",\"payType\":\"社区币\",\"totalFee\":30,\"walletFee\":30}");
        ShopPaySuccessActivity done = start(ShopPaySuccessActivity.class, "id", success.getStringExtra("id"));
        assertTrue(idleUntil(() -> text(done, R.id.tv_order_id).equals("o1")));
        assertEquals("(含30.00个社区币)￥30.00", text(done, R.id.tv_pay_amount));
    }

    @Test
    public void payNeedsAMethodAndAlipayAndWechatAnswerUnpaid() {
        // accountPrice 10 is below the 30.00 total, so paying with the wallet alone is refused.
        // Tapping the wallet row again deselects it, leaving no method chosen.
        ShopPayActivity a = pay("{\"isAllowWallet\":1,\"accountPrice\":10,\"aliPayType\":2,\"wxPayType\":3,\"endTime\":900000}");
        tap(a.findViewById(R.id.btn_pay));
        assertEquals("荷包余额不足，请追加选择剩余金额的支付方式", ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.layout_my_qianbao));
        tap(a.findViewById(R.id.btn_pay));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // An answer given a code, a message and null data stubs a failed reply, and its message is
        // toasted; choosing Alipay sends payType 2.
        BackendStub.answer(PAY, 1, "订单已关闭", "null");
        tap(a.findViewById(R.id.tv_ali));
        tap(a.findViewById(R.id.btn_pay));
        assertTrue(idleUntil(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("2", BackendStub.last(PAY).fields.get("payType"));

        // A signed Alipay reply still ends in the payment-failed toast.
        BackendStub.answer(PAY, "{\"zfbPayInfoDTO\":{\"orderNo\":\"o1\",\"backSign\":\"app_id=1\"}}");
        tap(a.findViewById(R.id.btn_pay));
        assertTrue(idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));

        // WeChat sends payType 3 and ends in the not-installed dialog; across all these attempts
        // no next screen is started.
        BackendStub.answer(PAY, "{\"weChatPayInfoDTO\":{\"orderNo\":\"o1\",\"backPrepayId\":\"wx1\"}}");
        tap(a.findViewById(R.id.tv_wx));
        tap(a.findViewById(R.id.btn_pay));
        assertTrue(idleUntil(() -> "3".equals(BackendStub.last(PAY).fields.get("payType"))));
        assertTrue(idleUntil(() -> dialogText().equals(a.getString(R.string.dialog_isnot_install_weixin))));
        assertNull(next(a));
    }

    @Test
    public void aClosedOrderLeavesThePayScreen() {
        // endTime 2000 ms runs out within the three seconds the main looper is advanced, so the
        // screen toasts the closed order and finishes.
        ShopPayActivity a = pay("{\"aliPayType\":2,\"orderType\":1,\"endTime\":2000}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
