/*
 * Tests the coupon screens: the user's coupon list and its expired list, claiming from the list of
 * claimable coupons, and a single coupon's detail page going from claim to use. The COUPON answer
 * is shared by the three list endpoints. The next helper turns a started intent into a class, so
 * tests can compare it with assertEquals.
 */
package com.elritix.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.shop.ShopHomeActivity;
import com.elritix.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Coupons: mine by state, claim a new one, a coupon's detail and its use. */
public class CouponTest extends AppTestBase {
    /**
     * One coupon whose couponDetailId d1 is what the detail page is opened with, and whose
     * applicableType 1 is shown as 商城.
     */
    static final String COUPON = "[{\"couponId\":\"c1\",\"couponDetailId\":\"d1\",\"couponName\":\"满20减5\",\"faceValue\":5,\"applicableType\":1}]";

    /**
     * Takes the next started intent off the activity's shadow queue and returns its class, so each
     * call sees a later start.
     */
    static Class<?> next(Activity a) throws ClassNotFoundException {
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myCouponsAndExpiredOnes() throws Exception {
        BackendStub.answer("community/usercoupon/listCoupon", COUPON);
        CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_coupon);
        assertTrue(idleUntil(() -> rv.getChildCount() > 0 && text(rv, R.id.tv_coupon_name).equals("满20减5")));
        // The list asks for page "1" first.
        assertEquals("1", BackendStub.last("community/usercoupon/listCoupon").fields.get("page"));
        assertEquals("商城", text(rv, R.id.tv_use_type));
        tap(rv.getChildAt(0));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is opened with couponDetailId under the extra id_one.
        assertEquals("d1", detail.getStringExtra("id_one"));
        // The title's right button opens the expired-coupon list.
        tap(a.findViewById(R.id.tv_right));
        assertEquals(CouponInvalidActivity.class, next(a));

        BackendStub.answer("community/usercoupon/listBeOverdueCoupon", COUPON);
        CouponInvalidActivity invalid = Robolectric.buildActivity(CouponInvalidActivity.class).setup().get();
        RecyclerView list = invalid.findViewById(R.id.rv_list);
        // Expired rows show a vertical stamp made of characters joined by newlines.
        assertTrue(idleUntil(() -> list.getChildCount() > 0 && text(list, R.id.tv_use).equals("已\n失\n效")));
    }

    @Test
    public void claimNewCoupon() {
        BackendStub.answer("community/usercoupon/listReceivableCoupon", COUPON);
        // The first claim is answered with a non-default code and the message 已领完, so that message
        // is shown as a toast.
        BackendStub.answer("community/usercoupon/addUserCouponDetail", 1, "已领完", "null");
        CouponGetListActivity a = Robolectric.buildActivity(CouponGetListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        assertTrue(idleUntil(() -> rv.getChildCount() > 0 && text(rv, R.id.tv_coupon_name).equals("满20减5")));
        tap(rv.findViewById(R.id.tv_use));
        assertTrue(idleUntil(() -> "已领完".equals(ShadowToast.getTextOfLatestToast())));
        // A failed claim leaves the screen open.
        assertFalse(a.isFinishing());

        BackendStub.answer("community/usercoupon/addUserCouponDetail", "null");
        tap(rv.findViewById(R.id.tv_use));
        // A successful claim finishes the screen with RESULT_OK, so the caller can reload.
        assertTrue(idleUntil(a::isFinishing));
        assertEquals("c1", BackendStub.last("community/usercoupon/addUserCouponDetail").fields.get("couponId"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void detailClaimThenUse() throws Exception {
        // useStatus 0 makes the action button read 立即领取; one store is listed.
        BackendStub.answer("community/usercoupon/getCouponDetail", "{\"couponName\":\"满20减5\",\"useStatus\":0,\"applicableType\":1,\"storeNum\":1,"
                + "\"storeInfoList\":[{\"storeName\":\"Alpha\",\"storeAddr\":\"Road 1\"}]}");
        Intent in = new Intent().putExtra("id", "c1").putExtra("id_one", "d1");
        CouponDetailActivity a = Robolectric.buildActivity(CouponDetailActivity.class, in).setup().get();
        assertTrue(idleUntil(() -> text(a.getWindow().getDecorView(), R.id.btn_to_use).equals("立即领取")));
        // The detail is looked up by the id_one extra sent as couponDetailId.
        assertEquals("d1", BackendStub.last("community/usercoupon/getCouponDetail").fields.get("couponDetailId"));
        RecyclerView stores = a.findViewById(R.id.rv_store);
        assertTrue(idleUntil(() -> stores.getChildCount() == 1));
        // The address is shown with the 地址： prefix.
        assertEquals("地址：Road 1", text(stores, R.id.tv_store_address));
        View use = a.findViewById(R.id.btn_to_use);
        tap(use);
        // After claiming, the same button turns into 去使用 and a success toast appears.
        assertTrue(idleUntil(() -> text(a.getWindow().getDecorView(), R.id.btn_to_use).equals("去使用")));
        assertEquals("领取成功！", ShadowToast.getTextOfLatestToast());
        tap(use);
        // Using a coupon with applicableType 1 opens the shop home.
        assertEquals(ShopHomeActivity.class, next(a));
        a.onBackPressed();
        // Going back also returns RESULT_OK, so the caller sees that the coupon changed.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
