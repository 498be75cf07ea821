/*
 * Covers group buying in two directions. In the first, a group is opened from the list, its share
 * code is copied, and the order is submitted and handed to payment. In the reverse path, a code
 * placed on the clipboard is picked up by a foreground activity, looked up on the backend and
 * turned into an invite dialog that leads to joining an existing group. Backend answers are canned
 * per path in BackendStub, and request fields are checked after each step. tgId tells the paths
 * apart: it is absent when opening a group and t9 when joining one.
 */
package com.elritix.groupbuy;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.press;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.UserStoreManager;
import com.elritix.shop.ShopPayActivity;
import com.elritix.stub.BackendStub;
import com.elritix.widget.CountDownTimerView;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Group buy and a ￥code￥ on the clipboard. */
public class GroupbuyTest extends AppTestBase {
    /**
     * A receiver fragment without surrounding braces, spliced into the submit-page answer.
     */
    private static final String ADDRESS = "\"receiverInfo\":{\"receiverName\":\"王\",\"receiverPhone\":\"139\",\"receiverDistrict\":\"西湖区\","
            + "\"receiverAddress\":\"1号\",\"longitude\":120.5,\"latitude\":30.25}";

    @Test
    public void startAGroupShareItAndPay() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
        BackendStub.answer("community/systgactivity/listTgProducts", "{\"activityProductList\":[{\"productId\":\"p1\",\"productName\":\"米\"}]}");
        BackendStub.answer("community/systgactivity/tgProductDetail", "{\"productId\":\"p1\",\"productName\":\"米\",\"isValidity\":1,"
                + "\"productSystemPrice\":8,\"productPrice\":10,\"buyPrice\":9,\"tgBuyings\":[{\"tgId\":\"t9\",\"userName\":\"李\",\"needNumber\":1}]}");
        BackendStub.answer("community/systgactivity/getShareWord", "\"￥w1￥\"");
        BackendStub.answer("community/systgactivity/tgSubmitPage", "{" + ADDRESS + ",\"productName\":\"米\",\"productSystemPrice\":8}");
        BackendStub.answer("community/systgactivity/tgOnSubmit", "{\"orderNo\":\"g1\"}");

        GroupbuyListActivity list = Robolectric.buildActivity(GroupbuyListActivity.class, new Intent().putExtra("id", "a1")).setup().get();
        clickRow(list, R.id.rv_list, 0);
        assertEquals("a1", BackendStub.last("community/systgactivity/listTgProducts").fields.get("activityId"));
        GroupbuyDetailActivity detail = next(list, GroupbuyDetailActivity.class);
        // The open-group button shows productSystemPrice 8 with two decimals, not buyPrice 9 or
        // productPrice 10.
        assertTrue(idleUntil(() -> text(detail, R.id.btn_group).equals("一键开团 ￥8.00")));

        // The toolbar action opens the share sheet, whose copy item fetches the share word and
        // puts it on the clipboard labelled "share".
        click(detail, R.id.toolbar_right);
        press(R.id.tv_copy);
        assertTrue(idleUntil(() -> "复制口令成功".equals(ShadowToast.getTextOfLatestToast())));
        ClipData clip = ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("share", clip.getDescription().getLabel());
        assertEquals("￥w1￥", clip.getItemAt(0).getText().toString());
        BackendStub.Request word = BackendStub.last("community/systgactivity/getShareWord");
        assertEquals("p1", word.fields.get("productId"));
        // Opening a new group sends no tgId, either for the share word or for the order below.
        assertFalse(word.fields.containsKey("tgId"));

        click(detail, R.id.btn_group);
        GroupbuySubmitActivity submit = next(detail, GroupbuySubmitActivity.class);
        assertTrue(idleUntil(() -> text(submit, R.id.tv_name).equals("王")));
        click(submit, R.id.tv_submit);
        assertTrue(idleUntil(submit::isFinishing));
        BackendStub.Request sent = BackendStub.last("community/systgactivity/tgOnSubmit");
        assertEquals("s1", sent.fields.get("storeId"));
        assertEquals("2", sent.fields.get("deliveryType"));
        assertFalse(sent.fields.containsKey("tgId"));
        Intent pay = shadowOf(submit).getNextStartedActivity();
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("g1", pay.getStringExtra("id"));
        // The pay screen gets order g1 and the amount 8.0, the same price shown on the open-group
        // button.
        assertEquals(8.0, pay.getDoubleExtra("entity", 0), 0.001);
    }

    @Test
    public void pastedCodeOpensTheGroupToJoin() {
        // A session and merId m1 are in place, the same merchant the share-word answer returns.
        UserStoreManager.saveUserSession("7", "tok");
        PrefsHelper.getInstance().putString("merId", "m1");
        BackendStub.answer("community/systgactivity/tgInfoByShareWord", "{\"type\":1,\"merId\":\"m1\",\"storeId\":\"s1\",\"productId\":\"p1\","
                + "\"tgId\":\"t9\",\"productName\":\"米\",\"userName\":\"李\",\"tgNumber\":3}");
        BackendStub.answer("community/systgactivity/tgOrderInfo", "{\"productId\":\"p1\",\"storeId\":\"s1\",\"tgId\":\"t9\",\"productName\":\"米\","
                + "\"tgNumber\":3,\"tgPartakeNumber\":1,\"needNumber\":2,\"systemTime\":0,\"endTime\":3660000}");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds text around the code, and the request below shows that only w1, the
        // part between the ￥ signs, is sent as shareWord.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "快来拼团￥w1￥"));
        // The static foreground flag is set before the activity is built, so the clipboard check
        // runs with the app marked as in the foreground.
        BaseActivity.isInForeground = true;

        GroupbuyListActivity any = Robolectric.buildActivity(GroupbuyListActivity.class).setup().get();
        // One second of looper time lets the clipboard check run. Consuming the code leaves the
        // clipboard empty, which the next wait detects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(idleUntil(() -> clipboard.getPrimaryClip().getItemAt(0).getText().length() == 0));
        assertEquals("w1", BackendStub.last("community/systgactivity/tgInfoByShareWord").fields.get("shareWord"));
        GroupBuyDialogActivity dialog = next(any, GroupBuyDialogActivity.class);
        assertEquals("李邀你参团", text(dialog, R.id.tv_user));

        click(dialog, R.id.btn_look);
        GroupbuyOneActivity group = next(dialog, GroupbuyOneActivity.class);
        assertTrue(idleUntil(() -> text(group, R.id.btn_join).equals("立即参团")));
        assertEquals("t9", BackendStub.last("community/systgactivity/tgOrderInfo").fields.get("tgId"));
        CountDownTimerView countdown = group.findViewById(R.id.tv_countdown);
        // endTime 3660000 minus systemTime 0 is 3660 seconds, shown as 01 : 01 : 00.
        // setLeaveTime(3600) then redraws exactly one hour.
        assertEquals("01 : 01 : 00", countdown.getText().toString().trim());
        countdown.setLeaveTime(3600);
        assertEquals("01 : 00 : 00", countdown.getText().toString().trim());
        click(group, R.id.btn_join);
        GroupbuySubmitActivity submit = next(group, GroupbuySubmitActivity.class);
        assertTrue(idleUntil(() -> BackendStub.last("community/systgactivity/tgSubmitPage") != null));
        // Joining carries tgId t9 through to the submit-page request.
        assertEquals("t9", BackendStub.last("community/systgactivity/tgSubmitPage").fields.get("tgId"));
    }
}
