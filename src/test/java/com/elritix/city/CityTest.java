/*
 * Drives the publish flow on the exchange home screen for a logged-in user who has no city yet.
 * Tapping publish first leads through a prompt into the province/city/area wheel selector.
 * Confirming the selection sends the chosen area to the backend stub and stores its code on the
 * current user. The test then checks that the same publish tap, which started nothing the first
 * time, now opens the publish screen.
 */
package com.elritix.city;

import static com.elritix.setting.AccountTest.click;
import static com.elritix.setting.AccountTest.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.database.User;
import com.elritix.database.UserStoreManager;
import com.elritix.huanhuo.HuanhuoHomeActivity;
import com.elritix.huanhuo.HuanhuoPublishActivity;
import com.elritix.stub.BackendStub;
import com.jq.wheelview.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Set my city and area with CitySelector (city.json), before publishing an exchange. */
public class CityTest extends AppTestBase {

    @Test
    public void areaPickedFromTheAssetsReachesTheServerAndUnlocksPublishing() {
        // The user row plus the session make UserStoreManager report user "7" as current, so the
        // later cityCode check reads this user.
        User user = new User();
        user.sysAppUserId = "7";
        UserStoreManager.insertUser(user);
        UserStoreManager.saveUserSession("7", "tok");
        HuanhuoHomeActivity a = Robolectric.buildActivity(HuanhuoHomeActivity.class).setup().get();
        click(a, R.id.layout_publish);
        pressDialog();  // 请先设置您所在的城市 -> 去设置
        // Idling the main looper lets the selector dialog opened from the prompt be created before
        // ShadowDialog looks it up.
        shadowOf(Looper.getMainLooper()).idle();

        // 广东省 / 深圳市 / 南山区: each wheel refills the ones after it
        Dialog selector = ShadowDialog.getLatestDialog();
        ((WheelView) selector.findViewById(R.id.id_province)).setCurrentItem(3);
        ((WheelView) selector.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) selector.findViewById(R.id.id_area)).setCurrentItem(2);
        // The sure button does not send at once: a second confirmation naming the city and area
        // must be accepted first.
        tap(selector.findViewById(R.id.tv_sure));
        pressDialog();  // 确定将所在地区设置为深圳市-南山区吗？

        // The cityCode update arrives after the confirmation dialog asynchronously, so the test
        // polls with idleUntil instead of asserting at once.
        assertTrue(idleUntil(() -> "440305".equals(UserStoreManager.getCurrentUser().cityCode)));
        BackendStub.Request sent = BackendStub.last("exchangeGoods/changeCity");
        assertEquals("南山区", sent.fields.get("cityName"));
        assertEquals("440305", sent.fields.get("cityCode"));
        // The first publish tap only led into city setup and started no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.layout_publish);
        assertEquals(HuanhuoPublishActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
