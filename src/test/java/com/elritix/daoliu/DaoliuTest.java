/*
 * Covers the flash-sale purchase path from the merchant list through the detail screen and
 * quantity sheet to order submission and the pay screen. Every backend answer is canned in
 * BackendStub, and the request fields are checked afterwards. DETAIL ends on an open buyLimit key,
 * so each test appends its own value and the closing brace. A separate test checks that a title
 * extra with nothing after its semicolon still gives a plain title on both list screens.
 */
package com.elritix.daoliu;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static com.elritix.point.PointTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.mine.ChongzhiGradeActivity;
import com.elritix.shop.ShopPayActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buy a flash-sale item. */
public class DaoliuTest extends AppTestBase {
    /**
     * Left unterminated on purpose: appending "0}" or "2}" completes it with that buyLimit. With
     * limitNum 3 and saleProductNum 1, the detail screen reports a limit of 3 with 1 already
     * bought.
     */
    private static final String DETAIL = "{\"productId\":\"d1\",\"productName\":\"米\",\"isValidity\":1,\"limitNum\":3,\"saleProductNum\":1,"
            + "\"canSellNum\":10,\"surplusSellNum\":5,\"productDivertPrice\":9.5,\"productPrice\":12,\"deliveryType\":\"配送\","
            + "\"systemTime\":0,\"endTime\":600000,\"buyLimit\":";

    @Test
    public void buyWithinTheLimitAndSubmit() {
        // The list request reads the store id from this preference, as the storeId assertion below
        // shows.
        PrefsHelper.getInstance().putString("shop_id", "s1");
        BackendStub.answer("divert/merProductList", "[{\"productId\":\"d1\",\"productName\":\"米\",\"canSellNum\":10,\"surplusSellNum\":5}]");
        BackendStub.answer("divert/divertProductDetail", DETAIL + "0}");
        BackendStub.answer("divert/divertSubmitPage", "{\"receiverInfo\":{\"receiverName\":\"王\",\"receiverPhone\":\"139\",\"receiverDistrict\":\"西湖区\","
                + "\"receiverAddress\":\"1号\",\"longitude\":120.5,\"latitude\":30.25},\"sendGoodsFee\":2,"
                + "\"passCheckProductInfoDTO\":{\"productName\":\"米\",\"productSystemPrice\":9.5,\"productPrice\":12,\"productNum\":2}}");
        BackendStub.answer("divert/divertSubmitOrder", "\"o1\"");

        DaoliuListMerActivity list = Robolectric.buildActivity(DaoliuListMerActivity.class).setup().get();
        clickRow(list, R.id.rv_list, 0);
        assertEquals("s1", BackendStub.last("divert/merProductList").fields.get("storeId"));
        DaoliuDetailActivity detail = next(list, DaoliuDetailActivity.class);
        assertTrue(idleUntil(() -> text(detail, R.id.tv_limit).equals("每人限购3件，您已购买1件")));

        click(detail, R.id.btn_buy);
        // Starting from one, a second tap would make 3, but only 2 more may be bought (3 allowed
        // minus 1 bought). The second tap is therefore refused with a toast and the quantity stays
        // at 2.
        press(R.id.iv_add);
        press(R.id.iv_add);  // 3 allowed, 1 bought
        assertEquals("不能超出限购数量", ShadowToast.getTextOfLatestToast());
        press(R.id.btn_buy_sure);
        DaoliuSubmitActivity submit = next(detail, DaoliuSubmitActivity.class);
        assertTrue(idleUntil(() -> text(submit, R.id.tv_name).equals("王")));
        // The quantity chosen in the sheet reaches the submit-page request as num.
        assertEquals("2", BackendStub.last("divert/divertSubmitPage").fields.get("num"));
        // Matches productNum 2 × productSystemPrice 9.5 plus sendGoodsFee 2: 19 + 2 = 21.00, which
        // is also the amount handed to the pay screen below.
        assertEquals("￥21.00", text(submit, R.id.tv_total));

        click(submit, R.id.tv_submit);
        // The submit screen finishes only after the order id comes back, so waiting for
        // isFinishing also waits for the order request.
        assertTrue(idleUntil(submit::isFinishing));
        BackendStub.Request sent = BackendStub.last("divert/divertSubmitOrder");
        assertEquals("2", sent.fields.get("deliveryType"));
        // The address field joins receiverDistrict and receiverAddress with no separator.
        assertEquals("西湖区1号", sent.fields.get("address"));
        Intent pay = shadowOf(submit).getNextStartedActivity();
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("o1", pay.getStringExtra("id"));
        assertEquals(21.0, pay.getDoubleExtra("entity", 0), 0.001);
    }

    @Test
    public void serverBuyLimitOffersTheUpgrade() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
        // With buyLimit 2, the buy button raises a dialog instead of the quantity sheet, and its
        // right button leads to the member grade screen.
        BackendStub.answer("divert/divertProductDetail", DETAIL + "2}");
        Intent intent = new Intent().putExtra("id", "d1");
        DaoliuDetailActivity detail = Robolectric.buildActivity(DaoliuDetailActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> text(detail, R.id.tv_good_name).equals("米")));
        click(detail, R.id.btn_buy);
        press(R.id.rightButton);  // 去升级
        assertEquals("您的购买次数已用完，需升级更高等级会员才可继续购买",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(ChongzhiGradeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** A list title whose subtitle part is empty still opens both flash-sale lists. */
    @Test
    public void listTitleWithAnEmptySubtitle() {
        // The name extra has a title before the semicolon and nothing after it; both list screens
        // must still show only the part before it.
        Intent intent = new Intent().putExtra("name", "限时抢购;");
        DaoliuListSysActivity sys = Robolectric.buildActivity(DaoliuListSysActivity.class, intent).setup().get();
        assertEquals("限时抢购", text(sys, R.id.tv_title));
        DaoliuListMerActivity mer = Robolectric.buildActivity(DaoliuListMerActivity.class, intent).setup().get();
        assertEquals("限时抢购", text(mer, R.id.tv_title));
    }
}
