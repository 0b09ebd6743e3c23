package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

// CHECKSTYLE:OFF
/**
 * A date and time picker: year, month and day spinners followed by hour and minute spinners,
 * with an optional calendar view beside them. toggleIsAllDay hides the hour and minute for
 * all-day tasks. The spinners are built in code.
 */
public class TimePicker extends BaseDatePicker {

    private final NumberPicker mHourSpinner;

    private final NumberPicker mMinSpinner;

    private final TextView mHourMinColon;

    private OnDateChangedListener mOnDateChangedListener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.datePickerStyle);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Hours use a 24-hour range from 0 to 23, minutes 0 to 59, both shown with two digits.
        mHourSpinner = addSpinner(context);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setMaxValue(23);
        mHourSpinner.setFormatter(NumberPicker.getTwoDigitFormatter());

        mHourMinColon = new TextView(context);
        mHourMinColon.setText(":");
        mSpinners.addView(mHourMinColon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mMinSpinner = addSpinner(context);
        mMinSpinner.setMinValue(0);
        mMinSpinner.setMaxValue(59);
        mMinSpinner.setFormatter(NumberPicker.getTwoDigitFormatter());

        // The picker starts at today (clamped to the range), 00:00, with no listener.
        init(mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                mCurrentDate.get(Calendar.DAY_OF_MONTH), 0, 0, null);
    }

    // notify the client that the date or time has changed
    @Override
    void notifyDateChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChanged(this, mCurrentDate.get(Calendar.YEAR),
                    mCurrentDate.get(Calendar.MONTH), mCurrentDate.get(Calendar.DAY_OF_MONTH),
                    getHourOfDay(), getMin());
        }
    }

    public int getHourOfDay() {
        return mHourSpinner.getValue();
    }

    public int getMin() {
        return mMinSpinner.getValue();
    }

    /**
     * Initialize the state.
     *
     * @param year The initial year.
     * @param monthOfYear The initial month, starting with 0 like Calendar.MONTH.
     * @param dayOfMonth The initial day of the month.
     * @param hourOfDay The initial hour of the day.
     * @param minute The initial minute.
     * @param onDateChangedListener How user is notified date is changed by user, can be null.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
            OnDateChangedListener onDateChangedListener) {
        setDate(year, monthOfYear, dayOfMonth);
        updateSpinners();
        updateCalendarView();
        mHourSpinner.setValue(hourOfDay);
        mMinSpinner.setValue(minute);
        mOnDateChangedListener = onDateChangedListener;
    }

    /**
     * An all-day pick has no time of day: the hour and minute spinners are hidden.
     */
    public void toggleIsAllDay(boolean isAllDay) {
        int visibility = isAllDay ? View.GONE : View.VISIBLE;
        mHourSpinner.setVisibility(visibility);
        mHourMinColon.setVisibility(visibility);
        mMinSpinner.setVisibility(visibility);
    }

    /**
     * The callback used to indicate the user changed the date or time.
     */
    public interface OnDateChangedListener {

        /**
         * Called upon a date or time change.
         *
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility with
         *            {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         * @param hourOfDay The hour of the day that was set.
         * @param minute The minute that was set.
         */
        void onDateChanged(TimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
    }
}
