/*
 * Month calendar widget that shows one 42-cell grid inside a ViewFlipper. The displayed month is
 * kept as monthOffset, a count of months from today's month, and computeYearMonth turns that
 * offset into year and month. Each month change builds a fresh grid and CalendarAdapter through
 * createGridView, inserts the grid after the current one, animates to it and removes the old one.
 * The arrow buttons and horizontal flings navigate, and the previous button is off at offset 0.
 * Cell views come from OnMonthChangeListener.getItemView, and taps on days of the shown month go
 * to OnDateClickListener.
 */
package com.elritix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elritix.R;
import com.elritix.util.DateUtils;

import java.util.Date;

public class CalendarView extends LinearLayout implements View.OnClickListener {

    /**
     * Months from today's month to the displayed one; 0 means today's month, and the previous
     * button is disabled there.
     */
    private int monthOffset = 0;
    private Context context;

    private TextView titleView;
    private ImageView prevButton, nextButton;

    private ViewFlipper flipper;
    private NoScrollGridView gridView;
    private CalendarAdapter adapter;

    private GestureDetector gestureDetector;
    /**
     * Always 0 after createGridView, so every new grid is inserted at index 1, right after the
     * grid being shown.
     */
    private int gridIndex = 0;
    private OnMonthChangeListener monthChangeListener;
    private OnDateClickListener dateClickListener;
    /**
     * Displayed year and 1-based month; day is the selected day, which stays 0 until
     * setSpecificTime or setSelectedDay sets it.
     */
    private int year, month, day; //当前年月日
    /**
     * Captured once in initToday at construction; computeYearMonth measures every offset from
     * these.
     */
    private int todayYear, todayMonth, todayDay; //今天年月日

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        View view = View.inflate(context, R.layout.calendar_home_layout, this);
        titleView = (TextView) view.findViewById(R.id.currentMonth);
        prevButton = (ImageView) view.findViewById(R.id.prevMonth);
        nextButton = (ImageView) view.findViewById(R.id.nextMonth);

        // The calendar opens on today's month (offset 0), so going back is disabled at first.
        prevButton.setEnabled(false);

        initToday();

        gestureDetector = new GestureDetector(context, new GestureListener());
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // Clears any children from the layout so the flipper holds exactly one grid.
        flipper.removeAllViews();
        createGridView();
        flipper.addView(gridView);
        adapter.notifyDataSetChanged();

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        updateTitle();

    }

    private void initToday() {
        // Reads the parts by formatting as yyyy-MM-dd and splitting on dashes, so month comes out
        // 1-based.
        String dateStr = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        todayYear = year = Integer.parseInt(dateStr.split("-")[0]);
        todayMonth = month = Integer.parseInt(dateStr.split("-")[1]);
        todayDay = Integer.parseInt(dateStr.split("-")[2]);

    }

    public String getCurrentDate() {
        if (year == 0 || month == 0 || day == 0) return null;
        // Zero-pads month and day, so month 3 and day 5 end in "-03-05"; returns null while day is
        // still 0.
        return year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextMonth:
                showNextMonth(gridIndex);
                break;
            case R.id.prevMonth:
                showPrevMonth(gridIndex);
                break;
        }

    }

    public int getDay(int position) {
        // Position runs from 0 to 41 over the current adapter's table, which also holds the days
        // of the neighbouring months that fill the grid.
        return adapter.dayNumbers[position];
    }

    public void setChangeMonth(OnMonthChangeListener onMonthChangeListener) {
        this.monthChangeListener = onMonthChangeListener;
    }

    public void setClickDataListener(OnDateClickListener onDateClickListener) {
        this.dateClickListener = onDateClickListener;
    }

    /**
     * Jumps straight to the month of the timestamp without animation and without calling the month
     * listener. The offset is set first, and the previous button is enabled only when the offset
     * is positive.
     */
    public void setSpecificTime(long timestamp) {
        String date = DateUtils.formatDate(new Date(timestamp), "yyyy-MM-dd");
        String dates[] = date.split("-");
        monthOffset = DateUtils.monthsBetween(System.currentTimeMillis(), timestamp);
        prevButton.setEnabled(monthOffset > 0);
        flipper.removeAllViews();
        this.year = Integer.parseInt(dates[0]);
        this.month = Integer.parseInt(dates[1]);
        this.day = Integer.parseInt(dates[2]);
        // Must come after year and month are set, because the new CalendarAdapter builds its table
        // from them in its constructor.
        createGridView();
        flipper.addView(gridView);
        updateTitle();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling of more than 40 px to the left shows the next month, and one to the right
            // goes back only when monthOffset is not 0. Both cases report the fling as handled.
            if (e1.getX() - e2.getX() > 40) {
                showNextMonth(gridIndex);
                return true;
            } else if (e1.getX() - e2.getX() < -40) {
                if (monthOffset != 0)
                    showPrevMonth(gridIndex);
                return true;
            }
            return false;
        }
    }

    /**
     * The order matters: the offset changes first, the year and month are recomputed, and only
     * then is the grid built, because its adapter reads them.
     */
    private void showNextMonth(int gridIndex) {
        monthOffset++;
        computeYearMonth(); // 通过monthOffset计算year和month的具体值

        createGridView();
        flipper.addView(gridView, gridIndex + 1);
        if (monthOffset > 0) {
            prevButton.setEnabled(true);
        }
        updateTitle();
        flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
        flipper.showNext();
        // After showNext the new grid is child 1; removing child 0 leaves it as the only child.
        flipper.removeViewAt(0);

        if (monthChangeListener != null)
            monthChangeListener.onNextMonth(year, month);
    }

    private void showPrevMonth(int gridIndex) {
        monthOffset--;
        computeYearMonth(); // 通过monthOffset计算year和month的具体值

        createGridView();
        // The new grid also goes after the old one. showPrevious from child 0 wraps round to the
        // last child, which is the new grid, and removeViewAt(0) then drops the old grid.
        flipper.addView(gridView, gridIndex + 1);
        if (monthOffset == 0) {
            prevButton.setEnabled(false);
        }
        updateTitle();

        flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);

        if (monthChangeListener != null)
            monthChangeListener.onPrevMonth(year, month);
    }

    // 通过monthOffset来计算month和year
    private void computeYearMonth() {
        // Java division and remainder truncate toward zero, hence the three cases. Today's month
        // 11 with offset 3 gives 14, which is month 2 of the next year. Offset 1 gives 12, which
        // stays month 12 of the same year. Today's month 2 with offset -3 gives -1, which becomes
        // month 11 of the previous year.
        month = todayMonth + monthOffset;
        if (month > 0) {
            if (month % 12 == 0) {
                year = todayYear + month / 12 - 1;
                month = 12;
            } else {
                year = todayYear + month / 12;
                month = month % 12;
            }
        } else {
            year = todayYear - 1 + month / 12;
            month = 12 + month % 12;
        }
    }

    private void updateTitle() {
        // The title is year, 年, two-digit month, 月.
        String monthStr = String.format("%02d", month);
        titleView.setText(year + "年" + monthStr + "月");
    }

    private void createGridView() {
        gridIndex = 0;
        // Inflated unattached; the caller adds it to the flipper at the right index.
        gridView = (NoScrollGridView) LayoutInflater.from(context).inflate(R.layout.calendar_date_grid_layout, this, false);
        gridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the grid goes to the gesture detector so a fling can change the
                // month.
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the adapter field at tap time, which belongs to the only grid left. Cells
                // before the first day or after the last day belong to the neighbouring months and
                // are ignored.
                int day = adapter.getDayNumber(position);
                int startPosition = adapter.getFirstDayPosition();
                int endPosition = adapter.getLastDayPosition();

                if (position >= startPosition && position <= endPosition) {
                    if (dateClickListener != null)
                        dateClickListener.onDateClick(year, month, day);
                }
            }
        });

        // One adapter per grid, built after year and month are current.
        adapter = new CalendarAdapter();
        gridView.setAdapter(adapter);
    }

    public boolean isInMonthPosition(int position) {
        return adapter.isInCurrentMonth(position);
    }

    public boolean isTodayPosition(int position) {
        return adapter.isTodayCell(position);
    }

    public void setSelectedDay(int day) {
        this.day = day;
        // Only stores the day and redraws; the cell views from the listener decide how the
        // selection looks.
        adapter.notifyDataSetChanged();
    }


    private class CalendarAdapter extends BaseAdapter {
        /**
         * Holds whether the displayed year is a leap year, so inside the adapter the enclosing
         * year has to be written CalendarView.this.year.
         */
        private boolean year = false;
        private int daysInMonth = 0;
        private int firstDayOffset = 0;
        private int prevMonthDays = 0;
        /**
         * 42 cells make six rows of seven, enough for any month's leading gap plus its days.
         */
        private int[] dayNumbers = new int[42];

        public CalendarAdapter() {
            super();

            computeMonth(CalendarView.this.year, CalendarView.this.month);
        }

        private void computeMonth(int year, int month) {

            this.year = DateUtils.isLeapYear(year);
            this.daysInMonth = DateUtils.daysInMonth(this.year, month);
            // Number of leading cells before day 1, as used by fillDayNumbers and the position
            // checks.
            this.firstDayOffset = DateUtils.firstDayOfWeek(year, month);

            prevMonthDays = DateUtils.daysInMonth(this.year, month - 1);

            fillDayNumbers(year, month);
        }

        /**
         * With firstDayOffset 3, prevMonthDays 31 and daysInMonth 30, cells 0 to 2 get 29 to 31,
         * cells 3 to 32 get 1 to 30, and cells 33 to 41 get 1 to 9.
         */
        private void fillDayNumbers(int year, int month) {
            int fill = 1;
            for (int i = 0; i < dayNumbers.length; i++) {
                if (i < firstDayOffset) {
                    dayNumbers[i] = prevMonthDays - firstDayOffset + 1 + i;
                } else if (i < daysInMonth + firstDayOffset) {
                    dayNumbers[i] = i - firstDayOffset + 1;
                } else {
                    dayNumbers[i] = fill;
                    fill++;
                }
            }
        }

        public int getDayNumber(int position) {
            return dayNumbers[position];
        }

        public int getLastDayPosition() {
            // With the example above this is 3 + 30 - 1 = 32, the cell holding day 30.
            return firstDayOffset + daysInMonth - 1;
        }

        public int getFirstDayPosition() {
            return firstDayOffset;
        }

        public boolean isInCurrentMonth(int position) {
            return position < firstDayOffset + daysInMonth && position >= firstDayOffset;
        }

        @Override
        public int getCount() {
            return dayNumbers.length;
        }

        @Override
        public Object getItem(int position) {
            return dayNumbers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cell views come entirely from the month-change listener. Without one, the cell is
            // an empty view.
            if (monthChangeListener != null)
                convertView = monthChangeListener.getItemView(position, convertView, parent);
            else if (convertView == null)
                convertView = new View(context);
            return convertView;
        }

        /**
         * Returns false whenever the displayed year and month differ from today's.
         */
        public boolean isTodayCell(int position) {
            if (todayYear == CalendarView.this.year && todayMonth == CalendarView.this.month) {
                return todayDay == position;
            }
            return false;
        }
    }

    /**
     * Besides the month callbacks, this listener supplies the view for every one of the 42 cells.
     */
    public interface OnMonthChangeListener {
        void onPrevMonth(int year, int month);

        void onNextMonth(int year, int month);

        View getItemView(int position, View convertView, ViewGroup parent);

    }

    public interface OnDateClickListener {
        /**
         * Day is the table value of a tapped cell inside the displayed month, paired with the
         * displayed year and month.
         */
        void onDateClick(int year, int month, int day);
    }
}
