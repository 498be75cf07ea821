/*
 * Walks a points exchange from the goods list through detail, quantity choice and order submission
 * to the success screen. The list is scoped by the shop_id preference. The chosen quantity flows
 * into the submit screen's deduction and into the saved order. The order id returned by the save
 * is then used by the success screen to fetch the remaining points.
 */
package com.elritix.jifen;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static com.elritix.point.PointTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Exchange store points for goods. */
public class JifenTest extends AppTestBase {

    @Test
    public void exchangeWithinTheLimitAndDeliver() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
        BackendStub.answer("community/productinfo/listIntegralExchange", "[{\"productId\":\"g1\",\"productName\":\"米\"}]");
        BackendStub.answer("community/productinfo/getIntegralProductDetail", "{\"productId\":\"g1\",\"productName\":\"米\",\"isValidity\":1,"
                + "\"productSystemPrice\":10,\"integralNum\":100,\"productLimitNumber\":3,\"saleProductNumber\":1}");
        BackendStub.answer("community/productinfo/getExchangeInfoForApp", "{\"receiverInfo\":{\"receiverName\":\"王\",\"receiverPhone\":\"139\","
                + "\"receiverDistrict\":\"西湖区\",\"receiverAddress\":\"1号\",\"longitude\":120.5,\"latitude\":30.25}}");
        BackendStub.answer("community/productinfo/saveExchangeForApp", "\"e1\"");
        BackendStub.answer("community/productinfo/getSaveExchangeForApp", "{\"orderNo\":\"e1\",\"integralNum\":80}");

        JifenListActivity list = Robolectric.buildActivity(JifenListActivity.class).setup().get();
        clickRow(list, R.id.list_rv, 0);
        assertEquals("s1", BackendStub.last("community/productinfo/listIntegralExchange").fields.get("storeId"));
        JifenDetailActivity detail = next(list, JifenDetailActivity.class);
        assertTrue(idleUntil(() -> text(detail, R.id.tv_good_name).equals("米")));

        click(detail, R.id.btn_submit);
        // The buy dialog starts at one unit; productLimitNumber 3 minus saleProductNumber 1 leaves
        // two, so the first add reaches 2 and the second is refused with a toast.
        press(R.id.iv_add);
        press(R.id.iv_add);  // limit 3, one already taken
        assertEquals("不能超过限购数量", ShadowToast.getTextOfLatestToast());
        press(R.id.btn_buy_sure);
        JifenSubmitActivity submit = next(detail, JifenSubmitActivity.class);
        assertTrue(idleUntil(() -> text(submit, R.id.tv_name).equals("王")));
        // Two units at productSystemPrice 10 make 20, shown as the deduction.
        assertEquals("-20积分", text(submit, R.id.tv_deduction));

        click(submit, R.id.btn_confirm);
        press(R.id.rightButton);
        assertTrue(idleUntil(submit::isFinishing));
        BackendStub.Request sent = BackendStub.last("community/productinfo/saveExchangeForApp");
        // The order carries quantity 2 and total 20, deliveryType 2, and an address joined from
        // receiverInfo's district and street.
        assertEquals("2", sent.fields.get("productNum"));
        assertEquals("20", sent.fields.get("productSystemPrice"));
        assertEquals("2", sent.fields.get("deliveryType"));
        assertEquals("西湖区1号", sent.fields.get("address"));
        assertEquals("120.5", sent.fields.get("longitude"));
        // The success screen looks up the order by the e1 id the save returned and shows the
        // remaining 80 points.
        JifenExchangeSuccessActivity done = next(submit, JifenExchangeSuccessActivity.class);
        assertTrue(idleUntil(() -> text(done, R.id.tv_jifen_remain).equals("80积分")));
        assertEquals("e1", BackendStub.last("community/productinfo/getSaveExchangeForApp").fields.get("orderNo"));
    }
}
