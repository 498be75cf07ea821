/*
 * Drives the share-to-earn screens end to end under Robolectric. The goods list opens a detail
 * page. That page's share button fetches a share word, and its buy sheet leads to a submit page
 * and then to the shop pay screen. answerGood stubs the detail, submit-page and submit-order
 * replies the tests share, and the assertions read back the fields each screen sent. One test
 * feeds a pasted share entry to the dialog activity so the order carries the sharer's id. Two more
 * check a title with an empty part after the semicolon, and a buy sheet not being restored after
 * recreation.
 */
package com.elritix.share;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.press;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.shop.ShopPayActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Share-to-earn goods, and its ￥code￥ dialog. */
public class ShareTest extends AppTestBase {

    /**
     * Sets merId and shop_id before any screen starts, then stubs three sysAppShare replies; the
     * detail's backFee 1.5 and surplusSellNum 2 drive the share label and the buy cap checked
     * below.
     */
    private void answerGood() {
        PrefsHelper.getInstance().putString("merId", "m1");
        PrefsHelper.getInstance().putString("shop_id", "s1");
        BackendStub.answer("sysAppShare/productDetail", "{\"productId\":\"g1\",\"productName\":\"茶\",\"isValidity\":1,\"surplusSellNum\":2,"
                + "\"canSellNum\":5,\"productSharePrice\":5,\"productPrice\":6,\"backFee\":1.5,\"endTime\":600000}");
        BackendStub.answer("sysAppShare/shareSubmitPage", "{\"receiverInfo\":{\"receiverName\":\"王\",\"receiverPhone\":\"139\","
                + "\"receiverDistrict\":\"西湖区\",\"receiverAddress\":\"1号\"},\"passCheckProductInfoDTO\":{\"productSystemPrice\":5,\"productNum\":1}}");
        BackendStub.answer("sysAppShare/shareSubmitOrder", "\"o2\"");
    }

    @Test
    public void shareTheWordsAndBuyWithinTheStock() {
        answerGood();
        BackendStub.answer("sysAppShare/productList", "[{\"productId\":\"g1\",\"productName\":\"茶\",\"canSellNum\":5,\"surplusSellNum\":2}]");
        BackendStub.answer("sysAppShare/getShareWord", "\"￥s1￥\"");

        ShareListActivity list = Robolectric.buildActivity(ShareListActivity.class).setup().get();
        clickRow(list, R.id.rv_list, 0);
        ShareDetailActivity detail = next(list, ShareDetailActivity.class);
        // backFee 1.5 is shown to two decimals, so the share button reads 分享赚1.50元 once the detail
        // reply has been applied.
        assertTrue(idleUntil(() -> text(detail, R.id.btn_share).equals("分享赚1.50元")));

        click(detail, R.id.btn_share);
        press(R.id.rightButton);  // 去分享, past the upgrade prompt
        // Choosing the WeChat friend target ends in the not-installed toast in this test
        // environment, and the share word request must still have carried productId g1.
        press(R.id.tv_wx_friend);
        assertTrue(idleUntil(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("g1", BackendStub.last("sysAppShare/getShareWord").fields.get("productId"));

        // The count starts at one and the first add makes two, which equals surplusSellNum. The
        // second add is refused with the over-quantity toast, so the submit page is requested with
        // num 2.
        click(detail, R.id.btn_buy);
        press(R.id.iv_add);
        press(R.id.iv_add);  // 2 left
        assertEquals("超出数量啦", ShadowToast.getTextOfLatestToast());
        press(R.id.btn_buy_sure);
        ShareSubmitActivity submit = next(detail, ShareSubmitActivity.class);
        assertTrue(idleUntil(() -> text(submit, R.id.tv_name).equals("王")));
        assertEquals("2", BackendStub.last("sysAppShare/shareSubmitPage").fields.get("num"));
        click(submit, R.id.tv_submit);
        assertTrue(idleUntil(submit::isFinishing));
        // The order's address joins receiverDistrict and receiverAddress: 西湖区 followed by 1号.
        assertEquals("西湖区1号", BackendStub.last("sysAppShare/shareSubmitOrder").fields.get("address"));
        Intent pay = shadowOf(submit).getNextStartedActivity();
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("o2", pay.getStringExtra("id"));
    }

    @Test
    public void pastedCodeBuysForTheSharer() {
        answerGood();
        // The same entry is delivered twice, first at launch with another userName and then
        // unchanged through newIntent, so the label must follow the newer intent.
        String share = "{\"type\":3,\"merId\":\"m1\",\"storeId\":\"s1\",\"productId\":\"g1\","
                + "\"shareUserId\":\"u9\",\"userName\":\"李\",\"productName\":\"茶\"}";
        ActivityController<ShareGoodDialogActivity> controller = Robolectric.buildActivity(ShareGoodDialogActivity.class,
                new Intent().putExtra("entity", share.replace("李", "张"))).setup();
        ShareGoodDialogActivity dialog = controller.get();
        assertEquals("张邀你购买", text(dialog, R.id.tv_user));
        controller.newIntent(new Intent().putExtra("entity", share));
        assertEquals("李邀你购买", text(dialog, R.id.tv_user));
        click(dialog, R.id.btn_look);
        ShareDetailActivity detail = next(dialog, ShareDetailActivity.class);
        assertTrue(idleUntil(() -> text(detail, R.id.tv_good_name).equals("茶")));
        click(detail, R.id.btn_buy);
        press(R.id.btn_buy_sure);
        ShareSubmitActivity submit = next(detail, ShareSubmitActivity.class);
        assertTrue(idleUntil(() -> text(submit, R.id.tv_name).equals("王")));
        click(submit, R.id.tv_submit);
        assertTrue(idleUntil(submit::isFinishing));
        // shareUserId u9 from the pasted entry travels through the detail and submit screens into
        // the order request.
        assertEquals("u9", BackendStub.last("sysAppShare/shareSubmitOrder").fields.get("shareUserId"));
    }

    @Test
    public void aTitleWithAnEmptySubtitleOpens() {
        BackendStub.answer("sysAppShare/productList", "[]");
        // The name extra holds a title and an empty part after the semicolon; only the part before
        // it becomes the title, and the screen still opens with an empty list reply.
        ShareListActivity list = Robolectric.buildActivity(ShareListActivity.class, new Intent().putExtra("name", "分享赚;")).setup().get();
        assertEquals("分享赚", text(list, R.id.tv_title));
    }

    @Test
    public void aBuyDialogOpenOnRotationCloses() {
        answerGood();
        ActivityController<ShareDetailActivity> controller = Robolectric.buildActivity(ShareDetailActivity.class,
                new Intent().putExtra("id", "g1")).setup();
        assertTrue(idleUntil(() -> text(controller.get(), R.id.tv_good_name).equals("茶")));
        click(controller.get(), R.id.btn_buy);
        // recreate rebuilds the activity as a rotation would; an empty fragment list shows the buy
        // sheet that was open is not restored.
        controller.recreate();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
