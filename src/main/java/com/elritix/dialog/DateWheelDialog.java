/*
 * Shows a bottom dialog with year, month and day wheels that lets the user pick a date between a
 * lower and an upper bound, and reports it to a listener in milliseconds. A builder collects the
 * bounds, the starting date, the listener, the wheel height, the cyclic flag and which wheels
 * appear, and the fragment reads it when the dialog is created. Each wheel shows a numeric range
 * whose start depends on the bounds, so a wheel index is an offset from that start. onChanged
 * turns indices back into values; a year change rebuilds the month range and then the day range,
 * and a month change rebuilds the day range.
 */
package com.elritix.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.listeners.ViewClickListener;

import com.jq.wheelview.adapters.NumericWheelAdapter;
import com.jq.wheelview.wheel.OnWheelChangedListener;
import com.jq.wheelview.wheel.WheelView;
import com.elritix.R;

import java.util.Calendar;

public class DateWheelDialog extends DialogFragment implements OnWheelChangedListener {

  /**
   * Called on confirm, before the dialog is dismissed, with the picked date at 09:00 local time.
   */
  public interface DateSelectedListener {
    void onDateSelected(DateWheelDialog dialog,long timestamp);
  }


  private Calendar maxCalendar = Calendar.getInstance();
  private Calendar minCalendar = Calendar.getInstance();
  private Calendar selectedCalendar = Calendar.getInstance();

  /**
   * Months in these fields run from 1 to 12, unlike Calendar.MONTH, so every read from a Calendar
   * adds 1 and every write subtracts 1.
   */
  private int maxYear, maxMonth, maxDay;
  private int minYear,minMonth, minDay;
  private int selectedYear,selectedMonth,selectedDay;

  private long selectedMillis;
  private DateWheelDialogBuilder builder;

  private WheelView yearWheel, monthWheel, dayWheel;
  private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;

  private static DateWheelDialog newInstance(DateWheelDialogBuilder builder) {
    DateWheelDialog fragment=new DateWheelDialog();
    fragment.builder=builder;
    return fragment;
  }

  @Override
  public void onChanged(WheelView wheel, int oldValue, int newValue) {
    // Maps a wheel index back to a value by adding the start of that wheel's range: the year wheel
    // starts at minYear, the month wheel starts at minMonth only in minYear, and the day wheel
    // starts at minDay only in the minimum year and month. For example, with a minimum of 15 March
    // 2020, month index 2 is May in 2020 but March in 2021.
    switch ((wheel.getId())) {
      case R.id.year:
        int newYear=minYear + newValue;
        onYearChanged(newYear);
        break;
      case R.id.month:
        onMonthChanged(newValue + (selectedYear == minYear ? minMonth : 1));
        break;
      case  R.id.day:
        selectedDay = newValue + (selectedYear == minYear && selectedMonth == minMonth ? minDay : 1);
        break;
    }
  }

  /**
   * Cancel closes without reporting; confirm reports the date and then closes.
   */
  private ViewClickListener clickListener = new ViewClickListener() {
    @Override
    public void onViewClicked(View v) {
      switch (v.getId()) {
        case R.id.tv_cancel:
          dismiss();
          break;
        case R.id.tv_sure:
          submit();
          break;
      }
    }
  };

  /**
   * Needs the builder set first, because every bound and setting comes from it; the min, max and
   * selected fields are filled here before the adapters are built from them.
   */
  View createContentView() {
    View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_date_picker_layout, null);
    layout.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
    layout.findViewById(R.id.tv_sure).setOnClickListener(clickListener);
    yearWheel = layout.findViewById(R.id.year);
    monthWheel = layout.findViewById(R.id.month);
    dayWheel = layout.findViewById(R.id.day);

    // 1: year, month and day; 2: year and month; 3: month and day
    switch (builder.type) {
      case 2:
        yearWheel.setVisibility(View.VISIBLE);
        monthWheel.setVisibility(View.VISIBLE);
        dayWheel.setVisibility(View.GONE);
        break;
      case 3:
        yearWheel.setVisibility(View.GONE);
        monthWheel.setVisibility(View.VISIBLE);
        dayWheel.setVisibility(View.VISIBLE);
        break;
      case 1:
        yearWheel.setVisibility(View.VISIBLE);
        monthWheel.setVisibility(View.VISIBLE);
        dayWheel.setVisibility(View.VISIBLE);
        break;
    }

    yearWheel.setVisibleItems(builder.visibleItems);
    monthWheel.setVisibleItems(builder.visibleItems);
    dayWheel.setVisibleItems(builder.visibleItems);
    maxCalendar.setTimeInMillis(builder.maxTime);
    maxYear = maxCalendar.get(Calendar.YEAR);
    maxMonth = maxCalendar.get(Calendar.MONTH) + 1;
    maxDay = maxCalendar.get(Calendar.DAY_OF_MONTH);

    minCalendar.setTimeInMillis(builder.minTime);
    minYear = minCalendar.get(Calendar.YEAR);
    minMonth = minCalendar.get(Calendar.MONTH) + 1;
    minDay = minCalendar.get(Calendar.DAY_OF_MONTH);

    selectedCalendar.setTimeInMillis(builder.selectedTime);
    selectedYear = selectedCalendar.get(Calendar.YEAR);
    selectedMonth = selectedCalendar.get(Calendar.MONTH) + 1;
    selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

    yearAdapter = new NumericWheelAdapter(getContext(), minYear, maxYear, "%4d", "年");
    yearWheel.setViewAdapter(yearAdapter);

    // The month range narrows only in the boundary years: up to maxMonth in maxYear, from minMonth
    // in minYear. If minYear equals maxYear, the first branch applies both bounds.
    if (maxYear == selectedYear) {
      monthAdapter = new NumericWheelAdapter(getContext(), minYear == selectedYear ? minMonth : 1, maxMonth, "%2d", "月");
    } else if (minYear == selectedYear) {
      monthAdapter = new NumericWheelAdapter(getContext(), minMonth, 12, "%2d", "月");
    } else {
      monthAdapter = new NumericWheelAdapter(getContext(), 1, 12, "%2d", "月");
    }
    monthWheel.setViewAdapter(monthAdapter);

    // getActualMaximum gives the length of the selected month, for instance 29 for February 2024
    // and 28 for February 2023.
    if (maxYear == selectedYear && maxMonth == selectedMonth) {
      dayAdapter = new NumericWheelAdapter(getContext(), (minYear == selectedYear && minMonth == selectedMonth) ? minDay : 1, maxDay, "%2d", "日");
    } else if (minYear == selectedYear && minMonth == selectedMonth) {
      dayAdapter = new NumericWheelAdapter(getContext(), minDay, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%2d", "日");
    } else {
      dayAdapter = new NumericWheelAdapter(getContext(), 1, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%2d", "日");
    }
    dayWheel.setViewAdapter(dayAdapter);

    yearWheel.addChangingListener(this);
    monthWheel.addChangingListener(this);
    dayWheel.addChangingListener(this);

    yearWheel.setCyclic(builder.cyclic);
    monthWheel.setCyclic(builder.cyclic);
    dayWheel.setCyclic(builder.cyclic);

    // Uses the same offsets as onChanged in reverse: with a minimum of 15 March 2020 and a
    // selection of 20 March 2020, the month index is 0 and the day index is 5.
    yearWheel.setCurrentItem(selectedYear-minYear);
    monthWheel.setCurrentItem(selectedMonth - (selectedYear == minYear ? minMonth : 1));
    dayWheel.setCurrentItem(selectedDay - (selectedYear == minYear && selectedMonth == minMonth ? minDay : 1));

    return layout;
  }

  /**
   * Null until onCreateDialog first runs; after that it is reused, and isShowing reads it.
   */
  private Dialog dialog;

  public boolean isShowing() {
    if (dialog == null) {
      return false;
    }
    return dialog.isShowing();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Sets the host activity's window to keep the soft keyboard hidden.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Rebuilt by the framework (after a rotation, say) there is no builder and no listener to
    // report to, so the picker closes instead of showing.
    if (builder == null) {
      setShowsDialog(false);
      dismiss();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The dialog is built only once; the content view is added only when a context exists, because
    // inflation and the adapters need one.
    if (dialog == null) {
      dialog = new Dialog(getActivity(), R.style.Dialog_Bottom);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);
      if (getContext() != null) {
        dialog.setContentView(createContentView());
      }
    }
    return dialog;
  }


  /**
   * clear resets every field, milliseconds included, so the result depends only on the values set
   * next. 5 May 2020, for example, becomes that day at 09:00:00 in the default time zone.
   */
  void submit() {
    Calendar calendar=Calendar.getInstance();
    calendar.clear();
    calendar.set(selectedYear,selectedMonth-1, selectedDay, 9, 0, 0);
    selectedMillis=calendar.getTimeInMillis();
    if (builder.listener != null) {
      builder.listener.onDateSelected(this,selectedMillis);
    }
    dismiss();
  }
  /**
   * Takes a month from 1 to 12. Picking a different month resets selectedDay to the first allowed
   * day: minDay in the minimum month, 1 otherwise. This matches the day wheel being moved to its
   * first item below.
   */
  public void onMonthChanged(int newValue) {
    if (getContext() == null) {
      return;
    }
    if (newValue != selectedMonth) {
      this.selectedMonth = newValue;
      if(selectedYear==minYear&&selectedMonth==minMonth){
        selectedDay=minDay;
      }else{
        selectedDay=1;
      }
    }
    // Setting day 1 keeps the calendar on a valid date in the chosen month. A previous day such as
    // 31 therefore cannot roll it into the next month and give getActualMaximum the wrong month's
    // length.
    selectedCalendar.set(selectedYear, selectedMonth-1, 1);


    // Type 2 hides the day wheel, so its range is left unchanged.
    if (builder.type != 2) {
      int startDay, endDay;
      if (selectedYear == maxYear && selectedMonth == maxMonth) {
        startDay = (selectedYear == minYear && selectedMonth == minMonth) ? minDay : selectedCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        endDay = maxDay;
      } else if (selectedYear == minYear && selectedMonth == minMonth) {
        startDay = minDay;
        endDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      } else {
        startDay = selectedCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        endDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
      }
      dayAdapter = new NumericWheelAdapter(getContext(), startDay, endDay, "%2d", "日");
      dayWheel.setViewAdapter(dayAdapter);
      dayWheel.setCurrentItem(0);
    }
  }

  /**
   * Takes the actual year, not an index. A different year rebuilds the month range: up to maxMonth
   * in maxYear, from minMonth in minYear, and both when the two are equal. It then moves the month
   * wheel to its first item, selects that month, and lets onMonthChanged rebuild the days.
   */
  public void onYearChanged(int newValue) {
    if (getContext() == null) {
      return;
    }
    if (newValue != selectedYear) {
      this.selectedYear = newValue;
      if (selectedYear == maxYear) {
        selectedMonth = selectedYear == minYear ? minMonth : 1;
        monthAdapter = new NumericWheelAdapter(getContext(), selectedMonth, maxMonth, "%2d", "月");
      } else if (selectedYear == minYear) {
        selectedMonth = minMonth;
        monthAdapter = new NumericWheelAdapter(getContext(), minMonth, 12, "%2d", "月");
      } else {
        selectedMonth=1;
        monthAdapter = new NumericWheelAdapter(getContext(), 1, 12, "%2d", "月");
      }
      monthWheel.setViewAdapter(monthAdapter);
      monthWheel.setCurrentItem(0);
      onMonthChanged(selectedMonth);
    }
  }
  @Override
  public void onResume() {
    super.onResume();
    // Makes the dialog window span the screen width, fit its content in height and sit at the
    // bottom.
    Window window = getDialog().getWindow();
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    window.setGravity(Gravity.BOTTOM);
  }

  /**
   * Defaults: now as both the upper bound and the selected time, the epoch as the lower bound,
   * non-cyclic wheels, all three wheels shown, and 0 visible items.
   */
  public static class DateWheelDialogBuilder{
    private DateSelectedListener listener;
    private long maxTime,minTime,selectedTime;
    private int visibleItems;
    private boolean cyclic;
    private int type;

    public DateWheelDialog build(){
      return DateWheelDialog.newInstance(this);
    }

    public DateWheelDialogBuilder() {
      maxTime=System.currentTimeMillis();
      minTime=0;
      selectedTime=System.currentTimeMillis();
      cyclic=false;
      visibleItems=0;
      this.type=1;
    }

    public DateWheelDialogBuilder setListener( DateSelectedListener listener) {
      this.listener = listener;
      return this;
    }

    public DateWheelDialogBuilder setSelectedTime(long selectedTime) {
      // A time later than maxTime as it stands at this call is ignored, and the previous selection
      // is kept.
      if(selectedTime>maxTime)return this;
      this.selectedTime = selectedTime;
      return this;
    }

    public DateWheelDialogBuilder setMinTime(long minTime) {
      this.minTime = minTime;
      return this;
    }

    public DateWheelDialogBuilder setVisibleItems(int visibleItems) {
      this.visibleItems = visibleItems;
      return this;
    }


  }

}
