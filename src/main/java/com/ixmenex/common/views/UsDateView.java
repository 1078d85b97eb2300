/*
 * Holds two Calendars, from and to, and shows each as yyyy-MM-dd. Single mode only hides the to
 * text and tilde, so the to date is still kept and readable. Every setter changes a calendar and
 * then calls show. A date picked in the picker is also reported to the listener with its old and
 * new yyyyMMdd values. Both dates start on today.
 */
package com.ixmenex.common.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A titled date, or a from-to range in SELECTION_MODE_RANGE; dates are given and read as
 * yyyyMMdd. Tapping a date (or the side button, for the first date) opens a date picker; a picked
 * date is reported to the date-selected listener.
 */
public class UsDateView extends AbstView {
    public static final int SELECTION_MODE_SINGLE = 0;
    public static final int SELECTION_MODE_RANGE = 1;

    public enum Type {
        FROM, TO;

        public Type reverse() {
            return this == FROM ? TO : FROM;
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Type type, String dateBefore, String dateSelected);
    }

    private final Calendar mFrom = Calendar.getInstance();
    private final Calendar mTo = Calendar.getInstance();
    private final TextView mFromText;
    private final TextView mToText;
    private final TextView mTilde;
    private OnDateSelectedListener mOnDateSelectedListener;

    public UsDateView(Context context) {
        this(context, null);
    }

    public UsDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout dates = new LinearLayout(context);
        mFromText = new TextView(context);
        mTilde = new TextView(context);
        mTilde.setText(" ~ ");
        mToText = new TextView(context);
        dates.addView(mFromText);
        dates.addView(mTilde);
        dates.addView(mToText);
        setContent(dates);
        // Replaces the search icon that AbstView gives the side button.
        mSideButton.setImageResource(android.R.drawable.ic_menu_my_calendar);
        mFromText.setOnClickListener(v -> showPicker(Type.FROM));
        mToText.setOnClickListener(v -> showPicker(Type.TO));
        // The side button always edits the from date, even in range mode.
        setOnButtonClickListener(v -> showPicker(Type.FROM));
        setSelectionMode(SELECTION_MODE_SINGLE);
        setToday();
    }

    public void setSelectionMode(int mode) {
        // Any mode other than SELECTION_MODE_RANGE is treated as single.
        mTilde.setVisibility(mode == SELECTION_MODE_RANGE ? VISIBLE : GONE);
        mToText.setVisibility(mode == SELECTION_MODE_RANGE ? VISIBLE : GONE);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    public OnDateSelectedListener getOnDateSelectedListener() {
        return mOnDateSelectedListener;
    }

    public String getDateText() {
        return getFromDateText();
    }

    public String getFromDateText() {
        return format(mFrom);
    }

    public String getToDateText() {
        return format(mTo);
    }

    /** Sets the (first) date, yyyyMMdd; a value that is not a date is ignored. */
    public void setDate(String date) {
        setDate(Type.FROM, date);
    }

    public void setDate(Type type, String date) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            // Non-lenient parsing rejects an out-of-range month or day instead of rolling it into
            // the next month. Such a value, or null, leaves the calendar and the display
            // unchanged.
            parser.setLenient(false);
            calendar(type).setTime(parser.parse(date));
        } catch (Exception e) {
            return;
        }
        show();
    }

    public void setToday() {
        mFrom.setTimeInMillis(System.currentTimeMillis());
        // Both dates keep the current time of day; day() strips it when days are counted.
        mTo.setTimeInMillis(System.currentTimeMillis());
        show();
    }

    /** Moves one date by amount of a Calendar field, e.g. (TO, Calendar.DATE, 7). */
    public void addCalendar(Type type, int field, int amount) {
        // Calendar.add carries over, so adding 1 to DATE on a month's last day moves into the next
        // month.
        calendar(type).add(field, amount);
        show();
    }

    /** Whole days from the from date to the to date. */
    public long getDaysBetweenFromTo() {
        // Both ends are pinned to noon, so an hour's daylight-saving shift cannot cut a day off.
        // From on a 1st and to on the 8th gives 7, equal dates give 0, and from after to gives a
        // negative count.
        return TimeUnit.MILLISECONDS.toDays(day(mTo) - day(mFrom));
    }

    private static long day(Calendar calendar) {
        // Works on a clone so the stored calendar keeps its time of day.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private Calendar calendar(Type type) {
        return type == Type.TO ? mTo : mFrom;
    }

    private void showPicker(Type type) {
        Calendar calendar = calendar(type);
        new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            // The old value is read before the calendar changes, so the listener gets both the
            // previous and the new date.
            String before = format(calendar);
            // DatePicker's month is zero-based like Calendar.MONTH, so it passes straight through.
            calendar.set(year, month, day);
            show();
            if (mOnDateSelectedListener != null) mOnDateSelectedListener.onDateSelected(type, before, format(calendar));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void show() {
        mFromText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(mFrom.getTime()));
        // Both texts are redrawn even when the to text is hidden, so it is current when range mode
        // is turned on.
        mToText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(mTo.getTime()));
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(calendar.getTime());
    }
}
