/*
 * Drives the order screens under Robolectric against canned backend replies. BackendStub.answer
 * registers the reply for an endpoint path before the activity starts. The test then idles the
 * main looper until the views are filled. Taps on rows, buttons and dialogs are checked through
 * the next started intent, the latest toast and the fields of the last request sent to each path.
 * The confirm and label helpers are shared steps across the three tests.
 */
package com.elritix.order;

import static com.elritix.shop.ShopTest.next;
import static com.elritix.shop.ShopTest.row;
import static com.elritix.shop.ShopTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ViewIds;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.shop.ShopPayActivity;
import com.elritix.stub.BackendStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestBase {
    /**
     * Endpoint path of the order list, read back several times to check which query fields the
     * first load sent.
     */
    static final String LIST = "community/orderinfo/listOrderInfo";

    static void confirm() {
        // Idling first lets a dialog posted by the previous tap actually show, so getLatestDialog
        // returns it rather than an older dialog or null.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().findViewById(ViewIds.rightButton));
    }

    static String label(View row, int id) {
        // The cast assumes the id names a TextView inside row; an id that is absent from the row
        // throws a NullPointerException here.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myOrdersListByTabAndActOnAnOrder() {
        // Order o1 with status 1 renders as unpaid with a pay button. Order o2 with status 4
        // carries express data, and its expressType 2 comes back below as the id_two extra.
        BackendStub.answer(LIST, "[{\"orderNo\":\"o1\",\"orderConductStatus\":1,\"totalFee\":30,\"productCount\":2,\"productCoverImgs\":\"a.jpg,b.jpg\",\"createTime\":5},"
                + "{\"orderNo\":\"o2\",\"orderConductStatus\":4,\"expressNo\":\"e1\",\"expressType\":2}]");
        OrderListActivity a = start(OrderListActivity.class);
        RecyclerView list = a.findViewById(R.id.list_rv);
        // A count above one means both canned orders are bound, so rows 0 and 1 can be fetched.
        assertTrue(idleUntil(() -> list != null && list.getAdapter().getItemCount() > 1));
        // The first list load sends orderStatus and createTime both as "0".
        assertEquals("0", BackendStub.last(LIST).fields.get("orderStatus"));
        assertEquals("0", BackendStub.last(LIST).fields.get("createTime"));

        View unpaid = row(list, 0);
        assertEquals("待付款", label(unpaid, R.id.tv_order_status));
        tap(unpaid.findViewById(R.id.tv_bottom_right));
        Intent pay = next(a);
        assertEquals(ShopPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the order's totalFee 30 as a double extra named entity.
        assertEquals(30.0, pay.getDoubleExtra("entity", 0), 0);

        // The left button of the shipped row opens tracking and passes expressType 2 as id_two.
        tap(row(list, 1).findViewById(R.id.tv_bottom_left));
        Intent express = next(a);
        assertEquals(OrderExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals(2, express.getIntExtra("id_two", 0));

        // Cancelling goes through a confirm dialog; only after its right button is pressed does
        // cancelOrder go out carrying o1.
        tap(unpaid.findViewById(R.id.tv_bottom_mid));       // 取消订单
        confirm();
        assertTrue(idleUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("o1", BackendStub.last("community/orderinfo/cancelOrder").fields.get("orderNo"));

        // Tapping the row itself rather than one of its buttons opens the detail screen.
        tap(row(list, 1));
        assertEquals(OrderDetailActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void orderDetailConfirmsReceiptAndShowsLogistics() {
        // Status 4 with deliveryType 2 is what makes the detail show the confirm-receipt button
        // and the delivery-address label checked next.
        BackendStub.answer("community/orderinfo/getOrderDetails", "{\"orderNo\":\"o2\",\"orderConductStatus\":4,\"deliveryType\":2,"
                + "\"expressNo\":\"e1\",\"productInfoList\":[{\"productName\":\"苹果\",\"productNum\":\"2\"}]}");
        OrderDetailActivity a = start(OrderDetailActivity.class, "id", "o2");
        assertTrue(idleUntil(() -> text(a, R.id.tv_bottom_right).equals("确认收货")));
        assertEquals("外送地址", text(a, R.id.tv_send_way));
        tap(a.findViewById(R.id.tv_bottom_right));
        confirm();
        assertTrue(idleUntil(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("o2", BackendStub.last("community/orderinfo/confirmReceiptOrder").fields.get("orderNo"));

        BackendStub.answer("community/orderinfo/getExpressInfo", "{\"expressCompany\":\"顺丰\",\"expressInfos\":[{\"processInfo\":\"已签收\"}]}");
        // The tracking number travels as id_one and the express type as id_two; the header joins
        // company and number with two spaces.
        OrderExpressActivity express = start(OrderExpressActivity.class, "id_one", "e1", "id_two", 2);
        assertTrue(idleUntil(() -> text(express, R.id.tv_express_num).equals("顺丰  e1")));
        assertEquals("已签收", label(row(express.findViewById(R.id.rv_list), 0), R.id.tv_location));
    }

    @Test
    public void reviewNeedsAStoreRatingThenCommits() {
        BackendStub.answer("community/orderinfo/evaluationOrder", "{\"productInfoList\":[{\"productId\":7,\"productName\":\"苹果\"}]}");
        OrderToEvaluateActivity a = start(OrderToEvaluateActivity.class, "id", "o3");
        RecyclerView goods = a.findViewById(R.id.rv_goods);
        assertTrue(idleUntil(() -> goods.getAdapter().getItemCount() == 1));
        // Confirming before any store rating only shows the rating toast; no dialog or request
        // follows.
        tap(a.findViewById(R.id.btn_confirm));
        assertEquals("请对商家的服务做出评价", ShadowToast.getTextOfLatestToast());

        // A very-good store rating is sent as evaluateStore "1", and the good mark on the product
        // row becomes cmtLevel 1 inside the evaluateProduct JSON.
        tap(a.findViewById(R.id.tv_eva_very_good));
        tap(row(goods, 0).findViewById(R.id.tv_goods_good));
        tap(a.findViewById(R.id.btn_confirm));
        confirm();
        assertTrue(idleUntil(a::isFinishing));
        assertEquals("成功提交评价", ShadowToast.getTextOfLatestToast());
        assertEquals("1", BackendStub.last("community/orderinfo/commitEvaluationOrder").fields.get("evaluateStore"));
        assertTrue(BackendStub.last("community/orderinfo/commitEvaluationOrder").fields.get("evaluateProduct").contains("\"cmtLevel\":1"));
    }
}
