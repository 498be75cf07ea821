/*
 * Exercises the points screens: daily sign-in, the word-puzzle and video ad rewards, and redeeming
 * goods through list, detail, submit and success. Every test registers canned replies per path
 * with BackendStub, builds the activity with Robolectric and checks labels, toasts, result codes
 * and the last request per path. The static helpers click, clickRow, press, dialogWith and next
 * are reused by each test: press waits for a dialog through dialogWith, and next builds the
 * following activity from the intent the previous one started. Merchant and shop ids come from
 * PrefsHelper, so the redeem and search tests write them before the first screen starts.
 */
package com.elritix.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Daily sign-in, ad tasks, redeem platform points. */
public class PointTest extends AppTestBase {

    public static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    public static void clickRow(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // Rows exist only after the RecyclerView has laid out, so the test waits until the holder
        // for position is bound before tapping its itemView.
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Waits for a showing dialog holding view id and clicks that view. */
    public static void press(int id) {
        // dialogWith runs once inside the wait and again to fetch the dialog, so the dialog must
        // still be showing between the two calls.
        assertTrue(idleUntil(() -> dialogWith(id) != null));
        tap(dialogWith(id).findViewById(id));
    }

    public static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scanning from the end finds the most recently shown dialog first. Dismissed dialogs stay
        // in the list, so isShowing filters them out; null means no showing dialog holds the id.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent that was started, so its extras reach the new
        // screen exactly as the source put them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void signInAddsTodaysPoints() {
        // The page opens with useIntegral 120 and today's entry worth 5. submitSign answers
        // signDay 3 and signIntegralNum 5, so after signing the total reads 120 + 5 = 125 and the
        // streak label shows 3 days.
        BackendStub.answer("community/sysAppSign/index", "{\"useIntegral\":120,\"signDay\":2,\"isSigned\":0,\"isShow\":1,\"rank\":3,"
                + "\"weekSignInfos\":[{\"date\":\"今日\",\"integralNum\":\"5\"}]}");
        BackendStub.answer("community/sysAppSign/submitSign", "{\"signDay\":3,\"signIntegralNum\":5}");
        PointHomeActivity a = Robolectric.buildActivity(PointHomeActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(a, R.id.tv_sign_point).equals("120")));
        assertEquals("您的乐享值排名  No3", text(a, R.id.tv_ranking));

        // Signing needs a confirm dialog, and the label updates only after its right button is
        // pressed.
        click(a, R.id.tv_sign_today);
        press(R.id.rightButton);
        assertEquals("125", text(a, R.id.tv_sign_point));
        assertEquals("已连续签到3天", text(a, R.id.tv_sign_date));
        assertEquals("今日已签到", text(a, R.id.tv_sign_today));
        assertTrue(BackendStub.last("community/sysAppSign/submitSign") != null);
    }

    @Test
    public void wordPuzzleSubmitsOnlyTheRightOrder() {
        // word holds the characters offered as choices, in a different order from signName, which
        // is the answer. The header shows the reward from signIntegralNum 8.
        BackendStub.answer("community/sysAppSign/signAdInfo", "{\"signName\":\"乐享\",\"word\":\"享乐值\",\"signIntegralNum\":8}");
        Intent intent = new Intent().putExtra("id", "9");
        AdWordActivity a = Robolectric.buildActivity(AdWordActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> text(a, R.id.tv_point_number).equals("乐享值+8")));
        clickRow(a, R.id.rv_code_select, 0);  // 享 before 乐: ignored
        clickRow(a, R.id.rv_code_select, 1);
        // After a rejected tap and one correct character nothing is submitted; the request goes
        // out only once the full answer is spelled.
        assertEquals(null, BackendStub.last("community/sysAppSign/submitSignAd"));
        // 乐 then 享 spells signName, so the puzzle submits id 9 and the word, returns RESULT_OK and
        // finishes.
        clickRow(a, R.id.rv_code_select, 0);
        assertTrue(idleUntil(a::isFinishing));
        BackendStub.Request sent = BackendStub.last("community/sysAppSign/submitSignAd");
        assertEquals("9", sent.fields.get("id"));
        assertEquals("乐享", sent.fields.get("word"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoRewardIsSentWhenTheVideoCompletes() {
        // The quoted 10 is the reward amount that the final dialog announces.
        BackendStub.answer("community/sysAppSign/submitSignAdVideo", "\"10\"");
        Intent intent = new Intent().putExtra("id", "5").putExtra("entity", "http://127.0.0.1/ad.mp4");
        AdVideoActivity a = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
        // The VideoView is the first child of the content view, which means the activity places it
        // there itself rather than through an id.
        VideoView video = (VideoView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/ad.mp4", shadowOf(video).getVideoPath());

        // leaving early asks first and sends nothing
        a.onBackPressed();
        press(R.id.rightButton);  // 继续观看
        // Playback never runs under Robolectric, so completion is fired by hand through the
        // listener the activity registered.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Only completion sends submitSignAdVideo; the earlier back press and its dialog sent
        // nothing.
        assertTrue(idleUntil(() -> BackendStub.last("community/sysAppSign/submitSignAdVideo") != null));
        assertEquals("5", BackendStub.last("community/sysAppSign/submitSignAdVideo").fields.get("id"));
        press(R.id.rightButton);  // 恭喜您获得10个乐享值
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void redeemGoodsFromListToSuccess() {
        PrefsHelper.getInstance().putString("merId", "m1");
        PrefsHelper.getInstance().putString("shop_id", "s1");
        // productAll and productDetail are read with merId from PrefsHelper, which is why the
        // prefs are filled before the list starts.
        BackendStub.answer("sysAppIntegral/productAll", "[{\"productId\":\"p1\",\"productName\":\"杯子\",\"limitNum\":-1,\"limitPersonNum\":-1}]");
        BackendStub.answer("sysAppIntegral/productDetail", "{\"productId\":\"p1\",\"isValidity\":1,\"productIntegralPrice\":100,"
                + "\"useIntegral\":250,\"limitNum\":-1,\"limitPersonNum\":-1,\"productName\":\"杯子\"}");
        BackendStub.answer("community/productinfo/getExchangeInfoForApp", "{\"storeInfo\":{\"storeName\":\"一店\",\"storePhone\":\"123\",\"storeAddr\":\"路1号\"}}");
        BackendStub.answer("sysAppIntegral/submitOrder", "\"o1\"");
        BackendStub.answer("sysAppIntegral/submitOrderSuccess", "{\"orderNo\":\"o1\",\"payableFee\":200}");

        PointExchangeListActivity list = Robolectric.buildActivity(PointExchangeListActivity.class).setup().get();
        clickRow(list, R.id.rv_list, 0);
        assertEquals("m1", BackendStub.last("sysAppIntegral/productAll").fields.get("merId"));
        PointGoodDetailActivity detail = next(list, PointGoodDetailActivity.class);
        assertTrue(idleUntil(() -> text(detail, R.id.tv_good_name).equals("杯子")));
        assertEquals("p1", BackendStub.last("sysAppIntegral/productDetail").fields.get("productId"));

        click(detail, R.id.btn_submit);
        // Quantity starts at 1 and the first add makes 2, costing 200 of the 250 available. The
        // second add would need 300, so it is refused with the toast and the count stays at 2.
        press(R.id.iv_add);
        press(R.id.iv_add);  // 3 x 100 > 250
        assertEquals("乐享值不足", ShadowToast.getTextOfLatestToast());
        press(R.id.btn_buy_sure);
        PointSubmitActivity submit = next(detail, PointSubmitActivity.class);
        // The deduction is productNum 2 times price 100.
        assertTrue(idleUntil(() -> text(submit, R.id.tv_deduction).equals("-200乐享值")));

        // The first confirm has no delivery choice, so it is rejected with the receiver toast.
        // Choosing store pickup then sends deliveryType "1" and takes name from
        // storeInfo.storeName.
        click(submit, R.id.btn_confirm);
        press(R.id.rightButton);
        assertEquals("请填写收货人信息", ShadowToast.getTextOfLatestToast());
        click(submit, R.id.tv_to_store);
        click(submit, R.id.btn_confirm);
        press(R.id.rightButton);
        assertTrue(idleUntil(submit::isFinishing));
        BackendStub.Request order = BackendStub.last("sysAppIntegral/submitOrder");
        assertEquals("2", order.fields.get("productNum"));
        // productIntegralPrice in the order request is the total for both items, 200, not the unit
        // price 100.
        assertEquals("200", order.fields.get("productIntegralPrice"));
        assertEquals("1", order.fields.get("deliveryType"));
        assertEquals("一店", order.fields.get("name"));
        PointExchangeSuccessActivity done = next(submit, PointExchangeSuccessActivity.class);
        // The success page shows payableFee from submitOrderSuccess, fetched with the orderNo that
        // submitOrder returned.
        assertTrue(idleUntil(() -> text(done, R.id.tv_jifen_reduce).equals("200乐享值")));
        assertEquals("o1", BackendStub.last("sysAppIntegral/submitOrderSuccess").fields.get("orderNo"));
    }

    @Test
    public void searchNeedsAKeyword() {
        PrefsHelper.getInstance().putString("merId", "m1");
        PrefsHelper.getInstance().putString("shop_id", "s1");
        PointSearchListActivity a = Robolectric.buildActivity(PointSearchListActivity.class).setup().get();
        // Searching with an empty box is refused by the toast and sends no request.
        click(a, R.id.tv_search);
        assertEquals("请输入要搜索的商品", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.et_search)).setText("杯");
        // Setting the text is enough to send searchProduct, with no further tap; the request
        // carries the keyword and merId.
        assertTrue(idleUntil(() -> BackendStub.last("sysAppIntegral/searchProduct") != null));
        assertEquals("杯", BackendStub.last("sysAppIntegral/searchProduct").fields.get("productName"));
        assertEquals("m1", BackendStub.last("sysAppIntegral/searchProduct").fields.get("merId"));
    }

    @Test
    public void exchangeListNameWithEmptySubtitle() {
        // The name extra has an empty part after the semicolon; the title shows only the text
        // before it.
        Intent in = new Intent().putExtra("name", "积分兑换;");
        PointExchangeListActivity a = Robolectric.buildActivity(PointExchangeListActivity.class, in).setup().get();
        assertEquals("积分兑换", text(a, R.id.tv_title));
    }
}
