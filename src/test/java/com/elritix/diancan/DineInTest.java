/*
 * Exercises the dine-in flow screen by screen: diner count, menu, confirmation, submission, order
 * detail, payment and the paid result. Each activity is started directly from the intent the
 * previous one emitted (captured by Ui.next), so one test can follow the whole chain. Backend
 * answers are canned per path in BackendStub before the screen that requests them starts, and
 * request fields are compared afterwards. The cart lives in the "diancan_cart" preference, which a
 * successful submit clears and an invalid-dish answer prunes. Further tests cover the my-orders
 * list, validation and error dialogs, and menu paging.
 */
package com.elritix.diancan;

import static com.elritix.diancan.Ui.dialogButton;
import static com.elritix.diancan.Ui.next;
import static com.elritix.diancan.Ui.row;
import static com.elritix.diancan.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.main.UserMainActivity;
import com.elritix.mine.MyDiancanActivity;
import com.elritix.shop.ShopPayActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeMap;

public class DineInTest extends AppTestBase {

    /**
     * One dish in category c1 with list price 30 and member price 28; the menu total and the
     * submitted totalPrice use 28.
     */
    private static final String DISH = "{\"productId\":\"p1\",\"productName\":\"宫保鸡丁\",\"productCategoryId\":\"c1\",\"productPrice\":30,\"productSystemPrice\":28}";
    /**
     * Order detail template in which %d fills couponNum: 0 lets payment go straight to the pay
     * screen, while 2 brings up the coupon dialogs in dineInChecks.
     */
    private static final String ORDER = "{\"isPay\":0,\"couponNum\":%d,\"totalPrice\":30,\"vipPrice\":28,"
            + "\"dinnerOrderProducts\":[{\"productId\":\"p1\",\"productName\":\"宫保鸡丁\",\"productNum\":1,\"productPrice\":30,\"userId\":\"u1\"}],"
            + "\"dinnerOrderDesktop\":{\"storeName\":\"一号店\",\"desktopNo\":\"8\",\"orderNo\":\"D1\",\"storeId\":\"s1\"}}";

    /**
     * setClass points the intent at cls in the test application. This lets a plain Intent such as
     * table(), as well as one captured by next, start the activity.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Extras naming store s1 and table 8, which later reach the backend as storeId and desktopNo.
     */
    private static Intent table() {
        return new Intent().putExtra("id", "s1").putExtra("id_one", "8");
    }

    @Test
    public void orderAtTableSubmitAndPay() {
        Activity diners = start(DiancanDialogActivity.class, table());
        // Choosing tv_2 gives two diners, the peopleNum asserted on the submit intent.
        tap(diners.findViewById(R.id.tv_2));
        tap(diners.findViewById(R.id.btn_diancan));
        Intent menuIntent = next(diners, DiancanListActivity.class);

        BackendStub.answer("dinner/dinnerTable", "{\"categoryList\":[{\"id\":\"c1\",\"ctyName\":\"热菜\"}],\"dinnerProducts\":[" + DISH + "]}");
        Activity menu = start(DiancanListActivity.class, menuIntent);
        // waitFor finds the dish name, row climbs to its list item, and that row's add button puts
        // one portion into the cart.
        tap(row(waitFor(menu, "宫保鸡丁")).findViewById(R.id.iv_good_add));
        assertEquals("￥28.00", ((TextView) menu.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("s1", BackendStub.last("dinner/dinnerTable").fields.get("storeId"));
        tap(menu.findViewById(R.id.tv_go_pay));
        Intent submitIntent = next(menu, DiancanSubmitActivity.class);
        assertEquals(2, submitIntent.getIntExtra("peopleNum", 0));

        BackendStub.answer("dinner/dinnerOrderConfirmPage", "{\"totalPrice\":30,\"vipPrice\":28,\"userName\":\"小王\","
                + "\"dinnerOrderProducts\":[{\"productId\":\"p1\",\"productName\":\"宫保鸡丁\",\"productNum\":1,\"productPrice\":30}]}");
        BackendStub.answer("dinner/dinnerOrderSubmit", "{\"orderNo\":\"D1\"}");
        Activity submit = start(DiancanSubmitActivity.class, submitIntent);
        waitFor(submit, "小王");
        // Confirmation receives the cart as a JSON array of productId and productNum pairs.
        assertEquals("[{\"productId\":\"p1\",\"productNum\":1}]", BackendStub.last("dinner/dinnerOrderConfirmPage").fields.get("productIdNum"));
        tap(submit.findViewById(R.id.btn_submit));
        Intent hub = next(submit, UserMainActivity.class);
        assertEquals("D1", hub.getStringExtra("id"));
        // The TreeMap sorts the fields by name so the string comparison does not depend on the
        // order the form was filled. totalPrice is the member price 28 with two decimals.
        assertEquals("{desktopNo=8, peopleNum=2, productIdNum=[{\"productId\":\"p1\",\"productNum\":1}], storeId=s1, totalPrice=28.00}",
                new TreeMap<>(BackendStub.last("dinner/dinnerOrderSubmit").fields).toString());
        // A successful submit empties the stored cart.
        assertEquals("", PrefsHelper.getInstance().getString("diancan_cart"));

        BackendStub.answer("dinner/dinnerOrderDetails", String.format(ORDER, 0));
        BackendStub.answer("dinner/dinnerOrderCoupon", "{\"code\":0}");
        Activity order = start(DiancanOrderActivity.class, new Intent().putExtra("id", "D1"));
        waitFor(order, "一号店");
        tap(order.findViewById(R.id.btn_pay));
        Intent pay = next(order, ShopPayActivity.class);
        assertEquals(28.0, pay.getDoubleExtra("entity", 0), 0);
        // The coupon check sends the list totalPrice 30.00, while the pay screen received the
        // vipPrice 28.
        assertEquals("{orderNo=D1, totalPrice=30.00}", new TreeMap<>(BackendStub.last("dinner/dinnerOrderCoupon").fields).toString());

        BackendStub.answer("community/orderinfo/getDealResultForApp", "{\"orderNo\":\"D1\",\"payType\":\"微信支付\",\"totalFee\":28}");
        // The success screen shows the payType text from the deal-result answer.
        waitFor(start(DiancanPaySuccessActivity.class, new Intent().putExtra("id", "D1")), "微信支付");
    }

    @Test
    public void myDineInOrders() {
        BackendStub.answer("dinner/myDinnerList", "[{\"orderNo\":\"D1\",\"storeId\":\"s1\",\"desktopNo\":\"8\",\"storeName\":\"一号店\","
                + "\"dinnerState\":0,\"productTotalNum\":1,\"totalFee\":30,\"payableFee\":28,\"productInfos\":[{\"productName\":\"宫保鸡丁\",\"productNum\":1}]}]");
        Activity mine = Robolectric.buildActivity(MyDiancanActivity.class).setup().get();
        View item = row(waitFor(mine, "一号店"));
        waitFor(mine, "宫保鸡丁");
        assertEquals("0", BackendStub.last("dinner/myDinnerList").fields.get("dinnerTime"));
        // Each control on the order row opens a different screen. Adding dishes reopens the menu
        // for table 8, paying passes payableFee 28, and tapping the row opens the detail for D1.
        tap(item.findViewById(R.id.btn_add));
        assertEquals("8", next(mine, DiancanListActivity.class).getStringExtra("id_one"));
        tap(item.findViewById(R.id.btn_pay));
        assertEquals(28.0, next(mine, ShopPayActivity.class).getDoubleExtra("entity", 0), 0);
        tap(item);
        assertEquals("D1", next(mine, DiancanOrderActivity.class).getStringExtra("id"));
    }

    /** Diners must be chosen; invalid dishes leave the cart and end the order; a changed order asks for a refresh. */
    @Test
    public void dineInChecks() {
        Activity diners = start(DiancanDialogActivity.class, table());
        tap(diners.findViewById(R.id.btn_diancan));
        // Without a diner count the button only toasts and starts nothing.
        assertEquals("请先选择就餐人数", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(diners).peekNextStartedActivity());

        // Seeds a cart for store s1, table 8 holding one p1. Replacing DISH's closing brace adds
        // productNum to the dish object.
        PrefsHelper.getInstance().putString("diancan_cart", "{\"shopId\":\"s1\",\"tableId\":\"8\",\"count\":2,"
                + "\"categoryCounts\":{\"c1\":1},\"productMap\":{\"p1\":" + DISH.replace("}", ",\"productNum\":1}") + "}}");
        BackendStub.answer("dinner/dinnerOrderConfirmPage", "{\"userName\":\"小王\"}");
        // An answer with status 1 and the message 桌台已关闭, whose text the submit screen shows as a
        // toast.
        BackendStub.answer("dinner/dinnerOrderSubmit", 1, "桌台已关闭", "null");
        Activity submit = start(DiancanSubmitActivity.class, table().putExtra("entity", "[]"));
        waitFor(submit, "小王");
        tap(submit.findViewById(R.id.btn_submit));
        // The toast appears only after the request completes, hence the wait before the assertion.
        idleUntil(() -> "桌台已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("桌台已关闭", ShadowToast.getTextOfLatestToast());

        // The second submit reports p1 as invalid. Acknowledging the dialog closes the screen, and
        // the dish is dropped from the stored cart.
        BackendStub.answer("dinner/dinnerOrderSubmit", "{\"dinnerInvalidProducts\":[{\"productId\":\"p1\",\"productCategoryId\":\"c1\"}]}");
        tap(submit.findViewById(R.id.btn_submit));
        dialogButton(submit.getString(R.string.dialog_btn_known));
        assertTrue(submit.isFinishing());
        assertFalse(PrefsHelper.getInstance().getString("diancan_cart").contains("p1"));

        BackendStub.answer("dinner/dinnerOrderDetails", String.format(ORDER, 2));
        BackendStub.answer("dinner/dinnerOrderCoupon", "{\"code\":1}");
        Activity order = start(DiancanOrderActivity.class, new Intent().putExtra("id", "D1"));
        // couponNum 2 is rendered as the count of usable coupons.
        waitFor(order, "2张可用");
        tap(order.findViewById(R.id.btn_pay));
        // With coupons available and the coupon check answering code 1, paying offers a no-coupon
        // choice and then a refresh. The refresh reloads the order details, giving a second detail
        // request, and starts no pay screen.
        dialogButton(order.getString(R.string.dialog_btn_no_coupon));
        dialogButton(order.getString(R.string.dialog_btn_refresh));
        idleUntil(() -> BackendStub.requests().stream().filter(r -> r.path.equals("dinner/dinnerOrderDetails")).count() == 2);
        assertNull(shadowOf(order).peekNextStartedActivity());
    }

    /** With a full first page of the hot category, the end of the list asks for page 2. */
    @Test
    public void menuPagesOnFromTheFirstLoad() {
        // Twenty dishes, p1 to p20, fill the first page of the hot category whose id is -1.
        StringBuilder dishes = new StringBuilder(DISH);
        for (int i = 2; i <= 20; i++) dishes.append(",").append(DISH.replace("p1", "p" + i));
        BackendStub.answer("dinner/dinnerTable", "{\"categoryList\":[{\"id\":\"-1\",\"ctyName\":\"热销\"}],\"dinnerProducts\":[" + dishes + "]}");
        Activity menu = start(DiancanListActivity.class, table());
        waitFor(menu, "宫保鸡丁");
        ((RecyclerView) menu.findViewById(R.id.id_sticky_rv)).scrollToPosition(19);
        // Scrolling to the last of the 20 rows reaches the end of the list, which must request
        // page 2 of dinnerProductList.
        assertTrue(idleUntil(() -> BackendStub.last("dinner/dinnerProductList") != null));
        assertEquals("2", BackendStub.last("dinner/dinnerProductList").fields.get("page"));
    }
}
