package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.Calendar;

// CHECKSTYLE:OFF
/**
 * A date picker made of year, month and day spinners, with an optional calendar view beside them.
 * The spinners are built in code. setShowItem hides single spinners, for example the day spinner
 * when only a month is picked.
 */
public class DatePicker extends BaseDatePicker {

    private OnDateChangedListener mOnDateChangedListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.datePickerStyle);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The picker starts at today (clamped to the range) with no listener.
        init(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH), null);
    }

    // notify the client that the date has changed
    @Override
    void notifyDateChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChanged(this, mCurrentDate.get(Calendar.YEAR),
                    mCurrentDate.get(Calendar.MONTH), mCurrentDate.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Initialize the state.
     *
     * @param year The initial year.
     * @param monthOfYear The initial month, starting with 0 like Calendar.MONTH.
     * @param dayOfMonth The initial day of the month.
     * @param onDateChangedListener How user is notified date is changed by user, can be null.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        setDate(year, monthOfYear, dayOfMonth);
        updateSpinners();
        updateCalendarView();
        mOnDateChangedListener = onDateChangedListener;
    }

    /**
     * Moves the picker to a date and tells the listener, unless the date is the current one.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        if (mCurrentDate.get(Calendar.YEAR) == year && mCurrentDate.get(Calendar.MONTH) == month
                && mCurrentDate.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
            return;
        }
        setDate(year, month, dayOfMonth);
        updateSpinners();
        updateCalendarView();
        notifyDateChanged();
    }

    /**
     * Sets the earliest date that can be picked; a current date before it moves up to it.
     *
     * @param minDate The minimal date in milliseconds since the epoch; its time of day is ignored.
     */
    public void setMinDate(long minDate) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(minDate);
        mMinDate.clear();
        mMinDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        setDate(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH));
        mCalendarView.setMinDate(mMinDate.getTimeInMillis());
        updateSpinners();
        updateCalendarView();
    }

    /**
     * Shows or hides the year, month and day spinners.
     */
    public void setShowItem(boolean showYear, boolean showMonth, boolean showDay) {
        mYearSpinner.setVisibility(showYear ? View.VISIBLE : View.GONE);
        mMonthSpinner.setVisibility(showMonth ? View.VISIBLE : View.GONE);
        mDaySpinner.setVisibility(showDay ? View.VISIBLE : View.GONE);
    }

    /**
     * The callback used to indicate the user changed the date.
     */
    public interface OnDateChangedListener {

        /**
         * Called upon a date change.
         *
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility with
         *            {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
