/*
 * Lets the user pick an appointment day on a calendar and a time slot in a grid, then returns the
 * chosen moment to the caller as epoch milliseconds. On first resume, loadMonth fetches the
 * current month's bookable days and a slot list. Tapping a day runs loadTimes for that day's
 * slots. Paging months runs resetDate, which clears all state and reloads. statusMap,
 * selectedDate, selectedTime and timeList are shared by the network callbacks, the calendar cell
 * renderer and the grid adapter, so each change is followed by a calendar redraw or
 * notifyDataSetChanged.
 */
package com.elritix.yuyue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.list.CommonAdapter;
import adapter.list.CommonViewHolder;
import app.listeners.ViewClickListener;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.api.ApiCallback;
import com.elritix.api.ReservationApi;
import com.elritix.base.AppHelper;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.DateUtils;
import com.elritix.util.DensityUtils;
import com.elritix.util.ScreenUtils;
import com.elritix.util.ToastUtil;
import com.elritix.widget.CalendarView;
import com.elritix.widget.NoScrollGridView;
import com.elritix.yuyue.entity.YuyueData;
import com.elritix.yuyue.entity.YuyueStatus;
import com.elritix.yuyue.entity.YuyueTime;

import java.util.ArrayList;
import java.util.HashMap;

public class YuyueTimeActivity extends BaseActivity {

    private View backView;

    private CalendarView calendarView;

    private NoScrollGridView timeGrid;

    private CommonAdapter<YuyueTime> timeAdapter;
    /**
     * Backing list handed to timeAdapter; it is only cleared and refilled in place and never
     * reassigned, so the adapter always sees the current slots.
     */
    private ArrayList<YuyueTime> timeList = new ArrayList<>();

    private Button confirmButton;

    /**
     * Set in onCreate and consumed in onResume, so the month is fetched once per creation rather
     * than every time the screen comes back to the front.
     */
    private boolean needLoad;
    /**
     * Held by reference; the adapter and the grid click handler compare it with == against list
     * items, so it only matches objects still in timeList.
     */
    private YuyueTime selectedTime;
    /**
     * Day number of the highlighted day, compared with day-of-month values in the cell renderer; 0
     * after resetDate until a month response arrives.
     */
    private int selectedDate;
    /**
     * Counts slot requests, so only the response to the latest one is shown.
     */
    private int timesRequest;
    /**
     * Keyed by reservationCalendarDate; a day is clickable and drawn dark only when it has an
     * entry here.
     */
    private HashMap<Integer, YuyueStatus> statusMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        needLoad = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needLoad) {
            needLoad = false;
            // Produces the "yyyy-MM" month key that loadMonth sends, the same shape resetDate
            // builds from the calendar's year and month.
            loadMonth(DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM"));
        }
    }

    private ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClicked(View v) {
            // Back finishes with no result set, so the caller gets the default cancelled result;
            // confirm finishes only after both checks pass; any other id returns without
            // finishing.
            switch (v.getId()) {
                case R.id.iv_back:
                    break;
                case R.id.btn_confirm:
                    if (selectedTime == null) {
                        ToastUtil.showToast("请选择到店时间点！");
                        return;
                    }
                    String date = calendarView.getCurrentDate();
                    if (date == null) {
                        ToastUtil.showToast("日期有误！");
                        return;
                    }
                    // Joins the calendar's date with the slot text, for example a date ending in
                    // "-05" plus "09:30", and parses the pair with the matching pattern.
                    long timeMillis = DateUtils.parseMillis(date + " " + selectedTime.reservationTime, "yyyy-MM-dd HH:mm");
                    Intent intent = new Intent();
                    intent.putExtra("entity", timeMillis);
                    setResult(RESULT_OK, intent);
                    break;
                default:
                    return;
            }
            finish();
        }
    };

    /**
     * Clears the selection, slots, highlighted day and statuses before fetching the new month, so
     * days from the old month are neither highlighted nor clickable meanwhile.
     */
    private void resetDate(String date) {
        selectedTime = null;
        timeList.clear();
        timeAdapter.notifyDataSetChanged();
        selectedDate = 0;
        statusMap.clear();
        loadMonth(date);
    }

    private void loadMonth(String date) {
        // The loading dialog shown here is dismissed at the start of the callback.
        AppHelper.showLoadingDialog(this, R.string.dialog_loading);
        ReservationApi.getReservationDateTime(date, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                // Dismisses the dialog first, then skips all view updates if the activity is
                // already closing.
                if (isFinishing()) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (code == 0) {
                        YuyueData yuyueData = (YuyueData) info.getData();
                        if (yuyueData != null) {
                            ArrayList<YuyueStatus> dateList = yuyueData.dateList;
                            if (dateList != null) {
                                for (int i = 0; i < dateList.size(); i++) {
                                    YuyueStatus status = dateList.get(i);
                                    statusMap.put(status.reservationCalendarDate, status);
                                    // The first returned day becomes the preselected one; with an
                                    // empty or null dateList, selectedDate keeps its earlier
                                    // value.
                                    if (i == 0) {
                                        selectedDate = status.reservationCalendarDate;
                                    }
                                }
                            }
                            // Setting the selected day redraws the calendar, which also repaints
                            // the day colours from the statusMap just filled.
                            calendarView.setSelectedDay(selectedDate);
                            timeList.clear();
                            if (yuyueData.timeList != null) {
                                timeList.addAll(yuyueData.timeList);
                            }
                            timeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    private void loadTimes(int dateNum) {
        // Each call takes a new number, and the callback keeps its own copy; for example, tapping
        // day 5 then day 6 issues requests 1 and 2, so a late reply to 1 finds timesRequest at 2
        // and is dropped.
        final int request = ++timesRequest;
        ReservationApi.getReservationTimeOfDate(dateNum, new ApiCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                AppHelper.dismissDialog();
                if (isFinishing() || request != timesRequest) {
                    return;
                }
                if (success) {
                    JsonInfo info = (JsonInfo) data;
                    if (code == 0) {
                        ArrayList<YuyueTime> dataList = (ArrayList<YuyueTime>) info.getData();
                        if (dataList != null) {
                            // Appends without clearing, because onDateClick empties timeList
                            // before calling loadTimes.
                            timeList.addAll(dataList);
                            timeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(info.getMsg());
                    }
                } else {
                    ToastUtil.showToast((String) data);
                }
            }
        });
    }

    private void bindListeners() {
        backView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        calendarView.setClickDataListener(new CalendarView.OnDateClickListener() {
            @Override
            public void onDateClick(int year, int month, int day) {
                // The calendar reports a day of month, which is looked up directly as the
                // statusMap key; days with no status do nothing.
                YuyueStatus status = statusMap.get(day);
                if (status != null) {
                    selectedDate = day;
                    calendarView.setSelectedDay(selectedDate);
                    selectedTime = null;
                    timeList.clear();
                    timeAdapter.notifyDataSetChanged();
                    // Slots are requested by the day's calendar id, not by its day number.
                    loadTimes(status.reservationCalendarId);
                }
            }
        });

        // Width of one of seven columns after 8dp of padding; for example, a 1080px screen at
        // density 3 gives (1080 - 24) / 7 = 150 by integer division.
        final int itemHeight = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(8.0F)) / 7;
        calendarView.setChangeMonth(new CalendarView.OnMonthChangeListener() {
            @Override
            public View getItemView(int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(YuyueTimeActivity.this).inflate(R.layout.calendar_item_txt_layout,
                            parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.tv_text);
                textView.setHeight(itemHeight);
                // Cells outside the shown month are blanked with a white background, because
                // recycled views may still hold an earlier day's look.
                if (calendarView.isInMonthPosition(index)) {
                    int dayNum = calendarView.getDay(index);
                    textView.setText(dayNum + "");
                    YuyueStatus status = statusMap.get(dayNum);
                    // Days without a status are drawn grey; the selected day then overrides the
                    // text with white on the selected circle.
                    textView.setTextColor(status != null ? 0xff333333 : 0xffcccccc);
                    if (selectedDate == dayNum) {
                        textView.setTextColor(0xffffffff);
                        textView.setBackgroundResource(R.drawable.calendar_circle_shape_selected);
                    } else {
                        textView.setBackgroundColor(0xffffffff);
                    }
                    // Today is labelled with text instead of its number and gets the disabled
                    // circle only when it is not selected, so the selected circle wins.
                    if (calendarView.isTodayPosition(dayNum)) {
                        textView.setText("今天");
                        if (selectedDate != dayNum) {
                            textView.setBackgroundResource(R.drawable.calendar_circle_shape_disable);
                        }
                    }
                } else {
                    textView.setText("");
                    textView.setBackgroundColor(0xffffffff);
                }
                return convertView;
            }

            @Override
            public void onNextMonth(int year, int month) {
                // The month is zero-padded to match "yyyy-MM"; for example, month 3 becomes "03".
                resetDate(year + "-" + String.format("%02d", month));
            }

            @Override
            public void onPrevMonth(int year, int month) {
                resetDate(year + "-" + String.format("%02d", month));
            }
        });

        timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YuyueTime time = timeList.get(position);
                if (time != null) {
                    // An isReservation of 0 marks an unavailable slot, so taps on it are ignored.
                    if (time.isReservation == 0) {
                        return;
                    }
                    // Tapping the already selected slot does not deselect it or redraw the grid.
                    if (selectedTime != time) {
                        selectedTime = time;
                        timeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    private void initViews() {
        setContentView(R.layout.yuyue_activity_time_layout);
        backView = findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("预约时间");

        calendarView = (CalendarView) findViewById(R.id.calendar);

        timeGrid = (NoScrollGridView) findViewById(R.id.grid_yuyue_time);
        // convert resets the selected, enabled and badge state on every bind, because holder views
        // are reused across positions.
        timeAdapter = new CommonAdapter<YuyueTime>(this, R.layout.yuyue_item_time_layout, timeList) {
            @Override
            protected void convert(CommonViewHolder holder, YuyueTime yuyueTime, int position) {
                if (yuyueTime != null) {
                    TextView timeView = (TextView) holder.getView(R.id.tv_yuyue_time);
                    ImageView stateView = (ImageView) holder.getView(R.id.iv_yuyue_state);
                    timeView.setText(yuyueTime.reservationTime);
                    timeView.setSelected(false);
                    timeView.setEnabled(yuyueTime.isReservation == 1);
                    stateView.setVisibility(View.GONE);
                    if (selectedTime != null) {
                        if (selectedTime == yuyueTime) {
                            timeView.setSelected(true);
                            stateView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        timeGrid.setAdapter(timeAdapter);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }
}
