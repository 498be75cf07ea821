/*
 * Drives the appointment screens end to end under Robolectric, with BackendStub answering each
 * backend path a test names and recording the form fields the app sends. Each test answers a path
 * before the screen that calls it is started, and starts the next screen from the intent that next
 * returns for it. Each test then checks what the screen shows or toasts and the fields of the last
 * request to that path. pickTime is shared by two tests: it runs the time picker and hands its
 * result back to an apply screen that is already running. The last test checks that the calendar
 * widget lays out its month grid before any listener is set.
 */
package com.elritix.yuyue;

import static com.elritix.diancan.Ui.dialogButton;
import static com.elritix.diancan.Ui.next;
import static com.elritix.diancan.Ui.row;
import static com.elritix.diancan.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ViewFlipper;

import org.robolectric.RuntimeEnvironment;

import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.mine.MyYuyueActivity;
import com.elritix.mine.MyYuyueDetailActivity;
import com.elritix.mine.MyYuyueToEvaActivity;
import com.elritix.stub.BackendStub;
import com.elritix.util.DateUtils;
import com.elritix.util.PrefsHelper;
import com.elritix.widget.CalendarView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TreeMap;

public class YuyueTest extends AppTestBase {

    @Before
    public void inStore() {
        // Runs before each test; s1 is the store id that the list and save requests are later
        // checked to carry as storeId.
        PrefsHelper.getInstance().putString("shop_id", "s1");
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass points the given intent at cls, so an intent taken from the previous screen
        // starts the real activity with its extras; setup drives the activity to the resumed state
        // before it is returned.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The second open day that pickTime books: the day after today, within the 28 days every month has. */
    private static int bookedDay() {
        // Always 1 to 28 and never today: on the 5th it gives 6, on the 28th 28 % 28 + 1 = 1, and
        // on the 31st 31 % 28 + 1 = 4. So the day exists in any month and is distinct from today
        // in the answer below.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1;
    }

    /**
     * Picks the 10:00 slot of the month's second open day on the time screen the apply screen opened, and hands it back.
     * A slot picked on today before the day changes is not handed back.
     */
    private static long pickTime(Activity apply) {
        // The picker must be opened from apply here, because its result is later handed back
        // against this same intent.
        tap(apply.findViewById(R.id.tv_service_time));
        Intent timeIntent = next(apply, YuyueTimeActivity.class);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH), other = bookedDay();
        // Today gets calendar id 5 and the other day id 6, with a single 09:00 slot, so the later
        // id check tells which day the app asked about.
        BackendStub.answer("my/reservation/getReservationDateTimeForApp", "{\"dateList\":[{\"reservationCalendarId\":5,\"reservationCalendarDate\":"
                + today + "},{\"reservationCalendarId\":6,\"reservationCalendarDate\":" + other + "}],\"timeList\":[{\"reservationTime\":\"09:00\",\"isReservation\":1}]}");
        Activity time = start(YuyueTimeActivity.class, timeIntent);
        waitFor(time, "09:00");
        GridView grid = time.findViewById(R.id.grid_yuyue_time);
        // Picks 09:00 on today first, so the confirm below can show that changing the day drops
        // that pick.
        tapItem(grid, 0);
        assertEquals(DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM"),
                BackendStub.last("my/reservation/getReservationDateTimeForApp").fields.get("yearAndMonth"));
        // Answered before the day is tapped, so the slots for the other day come back as 10:00.
        BackendStub.answer("my/reservation/getReservationTimeOfDateForApp", "[{\"reservationTime\":\"10:00\",\"isReservation\":1}]");
        GridView days = (GridView) ((ViewFlipper) time.findViewById(R.id.flipper)).getCurrentView();
        // The day number may sit in a nested view of the cell; climbing parents until one is a
        // direct child of the grid gives the cell itself.
        View cell = waitFor(() -> days, String.valueOf(other));
        while (cell.getParent() != days) cell = (View) cell.getParent();
        // The grid holds only its visible cells as children, so the first visible position is
        // added to turn a child index into an adapter position.
        tapItem(days, days.getFirstVisiblePosition() + days.indexOfChild(cell));
        waitFor(time, "10:00");
        assertEquals("6", BackendStub.last("my/reservation/getReservationTimeOfDateForApp").fields.get("reservationCalendarId"));
        // Confirming right after the day change must fail with the slot prompt, proving the 09:00
        // pick on today was cleared.
        tap(time.findViewById(R.id.btn_confirm));
        assertEquals("请选择到店时间点！", ShadowToast.getTextOfLatestToast());
        // Slot 0 is now 10:00 on the other day.
        tapItem(grid, 0);
        tap(time.findViewById(R.id.btn_confirm));
        Intent result = shadowOf(time).getResultIntent();
        // Delivers the picker's result to apply as a finished child would, keyed by the intent the
        // picker was started from.
        shadowOf(apply).receiveResult(timeIntent, Activity.RESULT_OK, result);
        // The entity extra carries the chosen time in milliseconds; 0 means none was set.
        return result.getLongExtra("entity", 0);
    }

    @Test
    public void bookServiceAppointment() {
        BackendStub.answer("my/reservation/listServiceItemForApp", "[{\"productId\":\"y1\",\"productName\":\"洗车\",\"productPrice\":50,\"productSystemPrice\":40}]");
        Activity list = Robolectric.buildActivity(YuyueListActivity.class).setup().get();
        tap(row(waitFor(list, "洗车")));
        // The list request must carry the store id set in inStore.
        assertEquals("s1", BackendStub.last("my/reservation/listServiceItemForApp").fields.get("storeId"));

        // The list answer gave a price of 50 and a system price of 40; this detail answer has only
        // the system price, which the screen must show as ￥40.00.
        BackendStub.answer("my/reservation/getReservationProductDetail", "{\"isValidity\":1,\"productId\":\"y1\",\"productName\":\"洗车\",\"productSystemPrice\":40}");
        Activity detail = start(YuyueDetailActivity.class, next(list, YuyueDetailActivity.class));
        waitFor(detail, "￥40.00");
        tap(detail.findViewById(R.id.btn_submit));
        Activity apply = start(YuyueApplyActivity.class, next(detail, YuyueApplyActivity.class));
        waitFor(apply, "洗车");

        long time = pickTime(apply);
        // Expected date: the current month with its day set to bookedDay at 10:00, e.g. on the
        // 31st, the 4th of this month.
        Calendar picked = Calendar.getInstance();
        picked.set(Calendar.DAY_OF_MONTH, bookedDay());
        assertEquals(DateUtils.formatMillis(picked.getTimeInMillis(), "yyyy-MM-dd") + " 10:00", DateUtils.formatMillis(time, "yyyy-MM-dd HH:mm"));
        ((EditText) apply.findViewById(R.id.et_phone)).setText("13800138000");
        BackendStub.answer("my/reservation/saveReservationForApp", "\"R1\"");
        tap(apply.findViewById(R.id.btn_submit));
        Intent success = next(apply, YuyueSuccessActivity.class);
        // A TreeMap sorts the recorded fields by name, so the check holds whatever order the app
        // sent them in and fails on any extra or missing field.
        assertEquals("{phone=13800138000, productId=y1, reservationTime=" + time + ", storeId=s1}",
                new TreeMap<>(BackendStub.last("my/reservation/saveReservationForApp").fields).toString());

        BackendStub.answer("my/reservation/getSaveReservationForApp", "{\"reservationNo\":\"R1\",\"productName\":\"洗车\",\"phone\":\"13800138000\"}");
        waitFor(start(YuyueSuccessActivity.class, success), "R1");
    }

    /** Search needs a keyword; apply needs service, time and a valid phone, in that order. */
    @Test
    public void searchAndApplyChecks() {
        Activity search = Robolectric.buildActivity(YuyueSearchActivity.class).setup().get();
        tap(search.findViewById(R.id.tv_search));
        assertEquals("请输入要搜索的预约服务", ShadowToast.getTextOfLatestToast());
        BackendStub.answer("my/reservation/selectReservationProduct", "[{\"productId\":\"y1\",\"productName\":\"洗车\"}]");
        ((EditText) search.findViewById(R.id.et_search)).setText("洗");
        // Taps the row's book button rather than the row, which goes straight to apply with the
        // product id.
        tap(row(waitFor(search, "洗车")).findViewById(R.id.tv_yuyue));
        assertEquals("y1", next(search, YuyueApplyActivity.class).getStringExtra("id"));

        // Without an id extra the apply screen has no service, the first of the three checks.
        Activity apply = Robolectric.buildActivity(YuyueApplyActivity.class).setup().get();
        tap(apply.findViewById(R.id.btn_submit));
        assertEquals("请选择预约服务", ShadowToast.getTextOfLatestToast());
        apply = start(YuyueApplyActivity.class, new Intent().putExtra("id", "y1"));
        tap(apply.findViewById(R.id.btn_submit));
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        pickTime(apply);
        tap(apply.findViewById(R.id.btn_submit));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_phone)).setText("1380013");
        tap(apply.findViewById(R.id.btn_submit));
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        // None of the failed submits may reach the save endpoint.
        assertEquals(null, BackendStub.last("my/reservation/saveReservationForApp"));
    }

    @Test
    public void myAppointmentsCancelAndReview() {
        BackendStub.answer("my/reservation/listReservationOrder", "[{\"reservationNo\":\"R1\",\"reservationName\":\"洗车\",\"reservationStatus\":0}]");
        Activity mine = Robolectric.buildActivity(MyYuyueActivity.class).setup().get();
        // Status 0 is shown as 预约成功 in the list.
        waitFor(mine, "预约成功");
        tap(row(waitFor(mine, "洗车")));
        assertEquals("0", BackendStub.last("my/reservation/listReservationOrder").fields.get("reservationStatus"));

        BackendStub.answer("my/reservation/reservationOrderDetail", "{\"reservationNo\":\"R1\",\"reservationName\":\"洗车\",\"reservationStatus\":0}");
        Activity detail = start(MyYuyueDetailActivity.class, next(mine, MyYuyueDetailActivity.class));
        tap(waitFor(detail, "取消预约"));
        // The button with the dialog_btn_cancel label carries out the cancellation: afterwards the
        // status reads 已取消 and a cancelReservation request for R1 is recorded. That path has no
        // answer, so BackendStub serves its stubs/data file, or null data with code 0.
        dialogButton(detail.getString(R.string.dialog_btn_cancel));
        waitFor(detail, "已取消");
        assertEquals("R1", BackendStub.last("my/reservation/cancelReservation").fields.get("reservationNo"));
        assertEquals("已取消预约", ShadowToast.getTextOfLatestToast());

        BackendStub.answer("my/reservation/evaluationReservationPage", "{\"storeImg\":\"s.png\"}");
        Activity eva = start(MyYuyueToEvaActivity.class, new Intent().putExtra("id", "R1"));
        // The confirm button is tapped only after the page request has gone out.
        idleUntil(() -> BackendStub.last("my/reservation/evaluationReservationPage") != null);
        // Checks run store rating first, then staff rating.
        tap(eva.findViewById(R.id.btn_confirm));
        assertEquals("请对商家的服务做出评价", ShadowToast.getTextOfLatestToast());
        tap(eva.findViewById(R.id.tv_eva_very_good));
        tap(eva.findViewById(R.id.btn_confirm));
        assertEquals("请对服务人员做出评价！", ShadowToast.getTextOfLatestToast());
        tap(eva.findViewById(R.id.tv_staff_good));
        ((EditText) eva.findViewById(R.id.et_evaluate)).setText("很好");
        tap(eva.findViewById(R.id.btn_confirm));
        dialogButton(eva.getString(R.string.dialog_ok));
        idleUntil(eva::isFinishing);
        assertEquals("成功提交评价", ShadowToast.getTextOfLatestToast());
        // The very-good store tap is recorded as evaluateStore 1 and the good staff tap as
        // evaluateEmployee 2.
        assertEquals("{evaluateContent=很好, evaluateEmployee=2, evaluateStore=1, reservationNo=R1}",
                new TreeMap<>(BackendStub.last("my/reservation/commitEvaluationReservation").fields).toString());
    }

    @Test
    public void aCalendarWithNoListenerYetLaysOutItsGrid() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No listener is set on the calendar before it is attached.
        CalendarView calendar = new CalendarView(host);
        host.setContentView(calendar);
        // Running the queued main-thread work lets the layout pass happen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewFlipper) calendar.findViewById(R.id.flipper)).getCurrentView().isLaidOut());
    }
}
