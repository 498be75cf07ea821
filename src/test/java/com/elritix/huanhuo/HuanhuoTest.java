/*
 * Exercises the barter board end to end: browsing and replying to a message, publishing with a
 * photo, and the publish limit and form checks. A session for user 7 is saved before each test.
 * The publish screen reads its draft from the preference key huanhuo-7. Backend answers are
 * registered before each screen is built, and the tests then read the recorded request fields to
 * check what each screen sent.
 */
package com.elritix.huanhuo;

import static com.elritix.point.PointTest.click;
import static com.elritix.point.PointTest.press;
import static com.elritix.point.PointTest.clickRow;
import static com.elritix.point.PointTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Display;
import android.widget.EditText;
import android.widget.GridView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.UserStoreManager;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The barter board. */
public class HuanhuoTest extends AppTestBase {

    @Before
    public void logIn() {
        // The user id 7 here matches the 7 in the draft key huanhuo-7 used by the publish tests.
        UserStoreManager.saveUserSession("7", "tok");
    }

    @Test
    public void browseTheBoardAndAnswerAMessage() {
        BackendStub.answer("exchangeGoods/exchangeProductListNew", "[{\"id\":\"h1\",\"productName\":\"字典\",\"publishType\":2,\"userName\":\"李\"}]");
        BackendStub.answer("exchangeGoods/exchangeProductDetail", "{\"productName\":\"字典\",\"publishType\":2,\"publishExplain\":\"求一本字典\","
                + "\"sysAppUserId\":\"8\",\"leaveCount\":1,\"publishSuperiorLeaveInfos\":[{\"id\":\"l1\",\"leaveId\":\"u8\",\"leaveName\":\"赵\",\"leaveContent\":\"有\"}]}");

        HuanhuoHomeActivity home = Robolectric.buildActivity(HuanhuoHomeActivity.class).setup().get();
        // Opening the board sends regionId 0; tapping the first row starts the detail screen,
        // whose request carries that row's id h1.
        clickRow(home, R.id.rv_list, 0);
        assertEquals("0", BackendStub.last("exchangeGoods/exchangeProductListNew").fields.get("regionId"));
        HuanhuoDetailActivity detail = next(home, HuanhuoDetailActivity.class);
        assertTrue(idleUntil(() -> text(detail, R.id.tv_look_des).equals("求一本字典")));
        // With publishType 2, the explanation heading reads 找货说明.
        assertEquals("找货说明", text(detail, R.id.tv_exchange));
        assertEquals("h1", BackendStub.last("exchangeGoods/exchangeProductDetail").fields.get("id"));

        clickRow(detail, R.id.rv_leave_list, 0);  // answer 赵
        Display display = ShadowDisplay.getDefaultDisplay();  // the keyboard comes up over 300 px: the input bar shows
        // Shrinking the display by 300 px and requesting layout makes the decor view measure
        // smaller. The detail screen takes that as the soft keyboard opening and shows the reply
        // bar.
        shadowOf(display).setHeight(display.getHeight() - 300);
        detail.getWindow().getDecorView().requestLayout();
        assertTrue(idleUntil(() -> detail.findViewById(R.id.layout_leave).isShown()));
        ((EditText) detail.findViewById(R.id.et_leave)).setText("还在");
        click(detail, R.id.tv_send);
        // leaveCount 1 plus the sent reply gives 留言(2); the request names the tapped message l1 as
        // superiorId and its author u8 as replyId.
        assertTrue(idleUntil(() -> text(detail, R.id.tv_leave_number).equals("留言(2)")));
        BackendStub.Request sent = BackendStub.last("exchangeGoods/writeLeave");
        assertEquals("l1", sent.fields.get("superiorId"));
        assertEquals("u8", sent.fields.get("replyId"));
        assertEquals("还在", sent.fields.get("leaveContent"));
    }

    @Test
    public void publishADonationWithAPhoto() throws Exception {
        // surplusNum 2 lets publishing go ahead, and the tip text is shown as the hint.
        BackendStub.answer("exchangeGoods/publishLimit", "{\"surplusNum\":2,\"tip\":\"本月还可发布2次\"}");
        // The upload endpoint is registered with reply and its whole body, flag and data wrapper
        // included, unlike the answer calls; the returned path is later sent as productImgs.
        BackendStub.reply("jc_up/img/up.do", "{\"flag\":1,\"data\":{\"path\":\"http://img/fan.jpg\"}}");
        BackendStub.answer("exchangeGoods/publishProduct", "\"h2\"");
        // The draft pre-fills every field except the explanation, so the first confirm stops on
        // that check.
        PrefsHelper.getInstance().putString("huanhuo-7", "{\"publishType\":3,\"categoryType\":5,\"categoryTypeName\":\"家电\",\"productName\":\"电扇\","
                + "\"productPackage\":\"台式\",\"number\":1,\"productDesc\":\"九成新\",\"cityCode\":\"330100\",\"cityName\":\"浙江-杭州\","
                + "\"lianxiName\":\"王\",\"lianxiPhone\":\"139\"}");
        HuanhuoPublishActivity publish = Robolectric.buildActivity(HuanhuoPublishActivity.class).setup().get();
        assertTrue(idleUntil(() -> text(publish, R.id.tv_hint).equals("本月还可发布2次")));
        assertEquals("电扇", text(publish, R.id.et_huowu_name));

        click(publish, R.id.btn_confirm);
        assertEquals("说明信息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_description)).setText("送给需要的人");

        GridView grid = publish.findViewById(R.id.grid_add_pictures);
        // With no pictures yet, the grid holds only the add cell.
        assertTrue(idleUntil(() -> grid.getChildCount() == 1));
        tapItem(grid, 0);  // the add cell
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(System.getProperty("java.io.tmpdir"), "fan.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker result points at a small JPEG written to the temp directory; once it is
        // accepted, the counter shows one picture out of four.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals("1/4", text(publish, R.id.tv_img_number));

        click(publish, R.id.btn_confirm);
        press(R.id.rightButton);  // 确定
        // Confirm opens a dialog; its right button submits, and the screen finishes.
        assertTrue(idleUntil(publish::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        BackendStub.Request sent = BackendStub.last("exchangeGoods/publishProduct");
        // categoryType from the draft is sent as categoryId, and cityCode is sent as
        // publishCityCode.
        assertEquals("3", sent.fields.get("publishType"));
        assertEquals("5", sent.fields.get("categoryId"));
        assertEquals("http://img/fan.jpg", sent.fields.get("productImgs"));
        assertEquals("送给需要的人", sent.fields.get("publishExplain"));
        assertEquals("330100", sent.fields.get("publishCityCode"));
        // The new id h2 returns in the result intent, and the draft is cleared to an empty string.
        assertEquals("h2", shadowOf(publish).getResultIntent().getStringExtra("id"));
        assertEquals("", PrefsHelper.getInstance().getString("huanhuo-7"));
    }

    @Test
    public void publishingStopsAtTheLimitAndChecksTheForm() {
        // With surplusNum 0 the screen shows a limit dialog at once, and dismissing that dialog
        // finishes the screen.
        BackendStub.answer("exchangeGoods/publishLimit", "{\"surplusNum\":0}");
        HuanhuoPublishActivity full = Robolectric.buildActivity(HuanhuoPublishActivity.class).setup().get();
        press(R.id.rightButton);  // 知道了
        assertTrue(full.isFinishing());

        // surplusNum -1 does not block the form, so the field checks below still run.
        BackendStub.answer("exchangeGoods/publishLimit", "{\"surplusNum\":-1}");
        PrefsHelper.getInstance().putString("huanhuo-7", "{\"publishType\":2,\"categoryType\":5,\"categoryTypeName\":\"家电\",\"productName\":\"电扇\","
                + "\"productPackage\":\"台式\",\"number\":0}");
        HuanhuoPublishActivity publish = Robolectric.buildActivity(HuanhuoPublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.et_huowu_number)).setText("0");
        click(publish, R.id.btn_confirm);
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_huowu_number)).setText("99999999999");
        click(publish, R.id.btn_confirm);
        assertEquals("请输入正确的商品数量", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_huowu_number)).setText("1");
        ((EditText) publish.findViewById(R.id.et_description)).setText("要一台");
        click(publish, R.id.btn_confirm);
        // The draft has no city, so a valid count and explanation still stop at the address check.
        assertEquals("请选择发布地址", ShadowToast.getTextOfLatestToast());
    }
}
