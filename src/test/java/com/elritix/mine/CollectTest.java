/*
 * Tests the collected-goods list in MyCollectActivity: loading it for the current store, opening a
 * valid item, rejecting an invalid one, and removing a collection. Rows are read from the
 * RecyclerView once idleUntil shows they are bound. The request sent for each action is then
 * checked through BackendStub.last.
 */
package com.elritix.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.daoliu.DaoliuDetailActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My collected goods: list, open, remove. */
public class CollectTest extends AppTestBase {

    @Test
    public void listOpenAndRemove() {
        // The selected store is sent as storeId with the list request.
        PrefsHelper.getInstance().putString("shop_id", "s1");
        // p1 is a full entry with three collectors; p2 has only a type and no price or invitation
        // status, and it is the entry the app treats as invalid.
        BackendStub.answer("community/productcollect/selectCollectedList", "[{\"productId\":\"p1\",\"productName\":\"茶叶\",\"productType\":2,"
                + "\"invitationStatus\":1,\"productSystemPrice\":9.9,\"productPrice\":12,\"totalNum\":3},{\"productId\":\"p2\",\"productName\":\"旧货\",\"productType\":1}]");
        MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_list);
        assertTrue(idleUntil(() -> rv.getChildCount() >= 2));
        // The first load sends createTime "0".
        assertEquals("0", BackendStub.last("community/productcollect/selectCollectedList").fields.get("createTime"));
        assertEquals("s1", BackendStub.last("community/productcollect/selectCollectedList").fields.get("storeId"));
        // The collector count comes from totalNum 3.
        assertEquals("已有3人收藏", CouponTest.text(rv, R.id.tv_collect_people));
        tap(rv.getChildAt(0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DaoliuDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("id"));
        // Tapping the second, incomplete entry only shows a toast and starts nothing.
        tap(rv.getChildAt(1));
        assertEquals("该商品已失效", ShadowToast.getTextOfLatestToast());

        // Cancelling asks for confirmation first; the dialog's right button confirms.
        tap(rv.getChildAt(0).findViewById(R.id.tv_cancel));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton));
        // Once p1 is removed the first row shows the second product.
        assertTrue(idleUntil(() -> rv.getChildCount() > 0 && CouponTest.text(rv, R.id.tv_good_name).equals("旧货")));
        // The removal goes through isCollected with collectedStatus "0" and the item's own
        // productType, here 2.
        BackendStub.Request r = BackendStub.last("community/productcollect/isCollected");
        assertEquals("p1", r.fields.get("productId"));
        assertEquals("0", r.fields.get("collectedStatus"));
        assertEquals("2", r.fields.get("productType"));
    }
}
