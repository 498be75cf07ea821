/*
 * Drives the three delivery-address screens against BackendStub answers under BASE: the manage
 * list, the add/edit form and the order picker. HOME is an available default address with every
 * field set, and FAR is an unavailable one with only a name and id. HOME is also parsed with Gson
 * into the AddressBean the edit screen receives. The form reports what it did through the result's
 * "type" extra: 101 after adding and 103 after deleting. The list fetches again when given 102.
 * list and row advance the main looper 100 ms before each read so that adapter updates and layout
 * have run.
 */
package com.elritix.address;

import static com.elritix.setting.AccountTest.click;
import static com.elritix.setting.AccountTest.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.address.entity.AddressBean;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Delivery addresses: list, add, edit, delete, pick one for an order. */
public class AddressTest extends AppTestBase {
    static final String BASE = "community/appuserreceiveraddress/";
    static final String HOME = "{\"receiverAddressId\":\"a1\",\"receiverName\":\"张三\",\"receiverPhone\":\"13800138000\","
            + "\"receiverDistrict\":\"北京市北京市东城区\",\"receiverAddress\":\"1号\",\"receiverStatus\":1,\"isAvailable\":1}";
    static final String FAR = "{\"receiverAddressId\":\"a2\",\"receiverName\":\"李四\",\"isAvailable\":0}";

    /**
     * Every read advances the clock by 100 ms, so calling list repeatedly also lets delayed posts
     * run.
     */
    static RecyclerView list(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a.findViewById(R.id.list_rv);
    }

    /**
     * getChildAt counts laid-out children, so pos matches an adapter position only while the list
     * sits at its top.
     */
    static String row(Activity a, int pos, int id) {
        return ((TextView) list(a).getChildAt(pos).findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsAddressesAndReloadsAfterAnEdit() {
        BackendStub.answer(BASE + "listAddress", "[" + HOME + "]");
        AddressManageActivity a = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        assertTrue(idleUntil(() -> list(a).getChildCount() > 0));
        assertEquals("张三", row(a, 0, R.id.tv_receiver));
        // tv_address joins receiverDistrict and receiverAddress with no separator: 北京市北京市东城区 + 1号.
        assertEquals("北京市北京市东城区1号", row(a, 0, R.id.tv_address));

        // Tapping a row opens the form in edit mode, with the row's AddressBean as the Parcelable
        // "entity".
        tap(list(a).getChildAt(0));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("a1", ((AddressBean) edit.getParcelableExtra("entity")).receiverAddressId);

        // A RESULT_OK carrying type 102 makes the list fetch again. The stub then holds two
        // requests, and the last listAddress asks for page 1.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("type", 102));
        assertTrue(idleUntil(() -> BackendStub.requests().size() == 2));
        assertEquals("1", BackendStub.last(BASE + "listAddress").fields.get("page"));
    }

    @Test
    public void addChecksTheFormThenSends() {
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
        // The form checks fields in order: receiver, phone, area, house number. Each failure shows
        // a toast and sends nothing, and the seven-digit 1380013 fails the phone check.
        click(a, R.id.btn_save);
        assertEquals("请输入收货联系人", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_receiver, "张三");
        type(a, R.id.et_phone, "1380013");
        click(a, R.id.btn_save);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13800138000");
        click(a, R.id.btn_save);
        assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());

        // the area comes from CitySelector, filled from the city.json asset
        click(a, R.id.tv_area);
        // Idling lets the city selector's dialog come up. Confirming with tv_sure without changing
        // anything fills tv_area with 北京市北京市东城区.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        assertEquals("北京市北京市东城区", ((TextView) a.findViewById(R.id.tv_area)).getText().toString());
        click(a, R.id.btn_save);
        assertEquals("请输入门牌号", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_house_num, "1号");
        // Toggling tv_default_address is what makes the add request carry receiverStatus 1.
        click(a, R.id.tv_default_address);
        click(a, R.id.btn_save);
        assertTrue(idleUntil(a::isFinishing));
        BackendStub.Request sent = BackendStub.last(BASE + "add");
        // A new address has no id yet, so the add request sends no receiverAddressId.
        assertNull(sent.fields.get("receiverAddressId"));
        assertEquals("北京市北京市东城区", sent.fields.get("receiverDistrict"));
        assertEquals("1", sent.fields.get("receiverStatus"));
        assertEquals(101, shadowOf(a).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void editAndDelete() {
        // Gson turns HOME into the same bean the list would pass. Given it as "entity", the form
        // opens as 编辑地址 with its fields filled in.
        AddressBean bean = new com.google.gson.Gson().fromJson(HOME, AddressBean.class);
        Intent in = new Intent().putExtra("entity", bean);
        AddressAddActivity a = Robolectric.buildActivity(AddressAddActivity.class, in).setup().get();
        assertEquals("编辑地址", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1号", ((TextView) a.findViewById(R.id.et_house_num)).getText().toString());
        // In edit mode tv_right deletes. The confirm dialog must be accepted before deleteById is
        // sent with id a1 and the form finishes with type 103.
        click(a, R.id.tv_right);
        pressDialog();  // 确定删除该地址
        assertTrue(idleUntil(a::isFinishing));
        assertEquals("a1", BackendStub.last(BASE + "deleteById").fields.get("receiverAddressId"));
        assertEquals(103, shadowOf(a).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void pickOnlyAnAvailableAddressForAnOrder() {
        // The saved shop_id is sent as storeId, so the server can tell which addresses that store
        // can deliver to.
        PrefsHelper.getInstance().putString("shop_id", "s1");  // ordering in store s1
        BackendStub.answer(BASE + "listSelectAddress", "[" + HOME + "," + FAR + "]");
        AddressSelectActivity a = Robolectric.buildActivity(AddressSelectActivity.class).setup().get();
        assertTrue(idleUntil(() -> list(a).getChildCount() > 1));
        assertEquals("s1", BackendStub.last(BASE + "listSelectAddress").fields.get("storeId"));
        // Row 1 is FAR with isAvailable 0, and tapping it leaves the screen open. Row 0, HOME, is
        // returned as the result's "entity".
        tap(list(a).getChildAt(1));
        assertFalse(a.isFinishing());
        tap(list(a).getChildAt(0));
        assertTrue(a.isFinishing());
        AddressBean picked = shadowOf(a).getResultIntent().getParcelableExtra("entity");
        assertEquals("a1", picked.receiverAddressId);
    }
}
