/*
 * Counts a remaining time down once per second and shows it either as zero-padded numbers on
 * rounded dark badges or through a tick listener. setLeaveTime (seconds) or setTime (absolute
 * epoch millis) splits the time into the days, hours, minutes and seconds fields and redraws at
 * once. start then posts the first tick one second later. Each tick decrements the fields with
 * borrowing, redraws and reposts itself until all four fields reach zero, then fires the end
 * listener. stop, which also runs on detach, halts the countdown by dropping pending messages.
 */
package com.elritix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.log.DebugLog;

import com.elritix.R;

public class CountDownTimerView extends AppCompatTextView {
    /**
     * start and stop set both flags together. tick checks stopped first and then running, so
     * either flag on its own ends the loop.
     */
    private boolean running = false;
    public boolean stopped;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;
    private OnTickListener tickCallback;
    private OnCountdownEndListener endCallback;

    /**
     * Chooses between an hours:minutes:seconds display, where days stay 0 and hours can exceed 23,
     * and a days/hours/minutes/seconds display. It defaults to false.
     */
    private boolean showDays;

    /**
     * Message what 1 is the only tick message. The no-argument Handler is bound to the looper of
     * the thread that creates the view, so ticks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tick();
            }
        }
    };

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Borrows down the chain of units; for example, 1:00:00 becomes 0:59:59. tick calls this only
     * when some field is non-zero.
     */
    private void decrementTime() {
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                // Without showDays, hours are the highest unit and are not wrapped back to 23.
                if (hours < 0 && showDays) {//显示天数
                    hours = 23;
                    days--;
                }
            }
        }
    }

    private void splitTime(int leaveTime) {
        // Negative input, such as a target time already in the past, is clamped to 0 so the
        // display shows all zeros.
        leaveTime = leaveTime > 0 ? leaveTime : 0;
        int d = 0;
        int h = 0;
        int m = 0;
        int s = 0;

        // The seconds left over after whole hours.
        int modSecond = leaveTime % 3600;

        if (leaveTime >= 3600) {
            h = leaveTime / 3600;
            // Example with showDays: 90061 s gives h 25, which splits into 1 day and 1 hour;
            // modSecond 61 then gives 1 minute and 1 second. Without showDays the same input shows
            // 25 hours.
            if (showDays && h >= 24) {//显示天数
                d = h / 24;
                h = h % 24;
            }
            if (modSecond != 0) {
                if (modSecond >= 60) {
                    m = modSecond / 60;
                    s = modSecond % 60;
                    s = s == 0 ? 0 : s;
                } else {
                    s = modSecond;
                }
            } else {
                m = 0;
                s = 0;
            }
        } else {
            // Under one hour, for example 125 s gives 2 minutes and 5 seconds with hours at 0.
            m = leaveTime / 60;
            s = leaveTime % 60;
            if (s != 0) {
                h = 0;
            } else {
                h = 0;
                s = 0;
            }
        }

        days = d;
        hours = h;
        minutes = m;
        seconds = s;
        // Redraws immediately, so a newly loaded time is visible before start is called.
        refreshText();
    }

    public void start() {
        this.running = true;
        this.stopped = false;
        // Dropping any pending tick first keeps repeated start calls from running two tick chains
        // at once.
        handler.removeMessages(1);
        // The first decrement happens one second after start, not immediately.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    public void tick() {
        if (stopped) {
            return;
        }
        if (running) {
            // At zero, the final state is drawn, every pending message is dropped and the end
            // listener runs. Nothing is reposted, so the chain ends.
            if (minutes == 0 && seconds == 0 && days == 0 && hours == 0) {
                refreshText();
                handler.removeCallbacksAndMessages(null);
                if (endCallback != null) {
                    endCallback.onCountdownEnd();
                }
            } else {
                decrementTime();
                refreshText();
                // Each tick schedules only the next one. The chain continues until the zero branch
                // or stop ends it.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }


    public void refreshText() {
        String sResult = "";
        // Values under 10 get a leading zero; larger values print in full, so hours of 123 take
        // three digits, which moves the span offsets below.
        String d = days < 10 ? "0" + days : "" + days;
        String h = hours < 10 ? "0" + hours : "" + hours;
        String m = minutes < 10 ? "0" + minutes : "" + minutes;
        String s = seconds < 10 ? "0" + seconds : "" + seconds;

        if (tickCallback != null) {
            // When a tick listener is set, it takes over the display and the text itself is not
            // updated.
            tickCallback.onTick(days, hours, minutes, seconds);
            return;
        } else {
            if (!showDays) {
                // For example, " 05 : 03 : 09 " has its digits at indices 1-2, 6-7 and 11-12,
                // which gives the spans [1,3), [6,8) and [11,13) below.
                sResult = " " + h + " : " + m + " : " + s + " ";
            } else
                sResult = " " + d + " 天 " + h + " 时 " + m + " 分 " + s + " 秒 ";
        }
        SpannableStringBuilder spannbleString = new SpannableStringBuilder(sResult);
        if (!showDays) {
            // Each extra hour digit shifts every later number one index to the right. Three digits
            // use [1,4), [7,9) and [12,14); four digits use [1,5), [8,10) and [13,15).
            if (hours > 999) {
                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 1, 5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 8, 10,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 13, 15,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            } else if (hours > 99) {
                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 1, 4,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 7, 9,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 12, 14,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 1, 3,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 6, 8,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 11, 13,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        } else {
            // In the days format, each number is followed by a space, a unit character and a
            // space, so numbers start 5 apart: [1,3), [6,8), [11,13) and [16,18), each shifted by
            // one for three-digit days. Hours here run 0-23, so only the width of days varies.
            if (days > 99) {
                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 1, 4,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 7, 9,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 12, 14,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 17, 19,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            } else if (days < 100) {
                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 1, 3,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 6, 8,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 11, 13,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                spannbleString.setSpan(new RoundBackgroundSpan(getResources().getColor(R.color.black_333333)), 16, 18,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            }

        }

        this.setText(spannbleString);
    }

    /*
    继承ReplacementSpan动态绘制圆角背景
     */
    public class RoundBackgroundSpan extends ReplacementSpan {

        private final int color;

        /**
         * Badge colour as a resolved ARGB int, not a resource id.
         */
        public RoundBackgroundSpan(int color) {
            super();
            this.color = color;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            // The badge reaches 3px beyond the text on each side and fills the line from top to
            // bottom.
            RectF rect = new RectF(x - 3, top, x
                    + measureText(paint, text, start, end) + 3, bottom);
            // The paint passed in is recoloured for the badge and then set to white for the
            // digits.
            paint.setColor(color);
            //背景圆角
            canvas.drawRoundRect(rect, 8, 8, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, start, end, x, y, paint);

        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {//width
            // Reserves the text width plus 5px, rounded. draw paints the badge from 3px left of x
            // to 3px past the text.
            return Math.round(measureText(paint, text, start, end)) + 5;
        }

        private float measureText(Paint paint, CharSequence text, int start,
                                  int end) {
            return paint.measureText(text, start, end);
        }

    }

    public void stop() {
        this.running = false;
        // Setting stopped makes a tick that is already being handled return at once.
        this.stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLog.verbose("CountDownTimerView", "onDetachedFromWindow");
        // Stopping on detach drops queued messages, so no more ticks run for a view that has left
        // the window.
        stop();
    }

    public void setCallback(OnTickListener callback) {
        this.tickCallback = callback;
    }

    public void setEndCallback(OnCountdownEndListener callback) {
        this.endCallback = callback;
    }

    public void setLeaveTime(int time) {
        // Takes the seconds remaining and only loads and draws them; call start to begin counting.
        splitTime(time);
    }

    public void setTime(long time) {
        // The target is absolute epoch millis. The difference is truncated to whole seconds, so
        // 2500 ms ahead gives 2, and a past target gives a negative value that splitTime clamps to
        // 0.
        int timeDiff = (int) ((time - System.currentTimeMillis()) / 1000);
        splitTime(timeDiff);
    }

    public interface OnTickListener {
        void onTick(int days, int hours, int minutes, int seconds);
    }

    public interface OnCountdownEndListener {
        void onCountdownEnd();
    }

}
