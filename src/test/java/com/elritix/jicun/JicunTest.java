/*
 * Follows stored goods from the store summary to one product's record and on to its take-out list.
 * Each screen is checked for the text it shows and for the fields of its request. The record
 * screen is built from the very intent the home screen started, so the extra it reads is the one
 * the row tap produced.
 */
package com.elritix.jicun;

import static com.elritix.diancan.Ui.next;
import static com.elritix.diancan.Ui.row;
import static com.elritix.diancan.Ui.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JicunTest extends AppTestBase {

    @Test
    public void storedGoodsRecords() {
        PrefsHelper.getInstance().putString("shop_id", "s1");
        BackendStub.answer("community/registerOrder/selectMyRegisterInfo", "{\"storeId\":\"s1\",\"storeName\":\"一号店\",\"pickUpCode\":\"6688\",\"hotLine\":\"0571\","
                + "\"registerProductInfoList\":[{\"productId\":\"w1\",\"productName\":\"红酒\",\"surplusNumber\":2}]}");
        Activity home = Robolectric.buildActivity(JicunHomeActivity.class).setup().get();
        // The pick-up code and the remaining count come from the store answer; surplusNumber 2
        // yields 当前剩余2件.
        waitFor(home, "6688");
        waitFor(home, "当前剩余2件");
        assertEquals("s1", BackendStub.last("community/registerOrder/selectMyRegisterInfo").fields.get("storeId"));
        tap(row(waitFor(home, "红酒")));
        // The tapped product's id reaches the record screen as the id_one extra.
        Intent records = next(home, JicunRecordActivity.class);
        assertEquals("w1", records.getStringExtra("id_one"));

        BackendStub.answer("community/registerOrder/selectRegisterRecord", "{\"registerProductInfo\":{\"productName\":\"红酒\",\"surplusNumber\":2},"
                + "\"registerRecordDetails\":[{\"registerNumber\":3,\"expireDays\":-4,\"registerFee\":5}]}");
        // The captured intent gets an explicit class before the record screen is built from it.
        Activity record = Robolectric.buildActivity(JicunRecordActivity.class,
                records.setClass(RuntimeEnvironment.getApplication(), JicunRecordActivity.class)).setup().get();
        // expireDays -4 is shown as overdue by four days, and registerFee 5 as ￥5.00 with two
        // decimals.
        waitFor(record, "已逾期4天");
        waitFor(record, "￥5.00");

        BackendStub.answer("community/registerOrder/selectRegisterRecordPage", "{\"registerRecordDetailDTOS\":[{\"takeOutNumber\":1,\"surplusNumber\":1}]}");
        // Take-out opens a list that pages with registerType 2.
        tap(record.findViewById(R.id.tv_quchu));
        waitFor(record, "取出数量");
        idleUntil(() -> BackendStub.last("community/registerOrder/selectRegisterRecordPage") != null);
        assertEquals("2", BackendStub.last("community/registerOrder/selectRegisterRecordPage").fields.get("registerType"));
    }
}
