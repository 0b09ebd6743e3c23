/*
 * Shows a time-of-day picker as two spinners: hours from 0 to 23 and minutes from 0 to 59, each
 * drawn with two digits. The constructor inflates the layout and gives both spinners one shared
 * value-change listener. It then calls init(0, 0, null), so the view starts at 00:00 with no
 * listener. A value change from either spinner goes through notifyDateChanged, which sends an
 * accessibility selection event and then passes the current hour and minute to the registered
 * listener. The enabled state is kept in a local flag and copied onto both spinners.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

// CHECKSTYLE:OFF
public class HourMinPicker extends FrameLayout {

    private static final String LOG_TAG = HourMinPicker.class.getSimpleName();

    private static final boolean DEFAULT_ENABLED_STATE = true;

    private static final boolean DEFAULT_SPINNERS_SHOWN = true;

    private static final boolean DEFAULT_CALENDAR_VIEW_SHOWN = true;

    private static final int DEFAULT_START_YEAR = 1900;

    private static final int DEFAULT_END_YEAR = 2100;

    private static final String DATE_FORMAT = "MM/dd/yyyy";

    private final NumberPicker mHourSpinner;
    private final NumberPicker mMinSpinner;
    private final TextView mHourMinColon;

    private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);

    private OnDateChangedListener mOnDateChangedListener;

    private Locale mCurrentLocale;

    private boolean mIsEnabled = DEFAULT_ENABLED_STATE;

    public HourMinPicker(Context context) {
        this(context, null);
    }

    public HourMinPicker(Context context, AttributeSet attrs) {
        // The two-argument constructor uses R.attr.datePickerStyle as the default style attribute,
        // so a theme's date picker style also applies to this view.
        this(context, attrs, R.attr.datePickerStyle);
    }

    public HourMinPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are resolved against the DatePicker styleable, with defStyle as the theme
        // attribute and no default style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePicker, defStyle, 0);

        // the attribute values are read but not applied
        a.getBoolean(R.styleable.DatePicker_dp_spinnersShown, DEFAULT_SPINNERS_SHOWN);
        a.getBoolean(R.styleable.DatePicker_dp_calendarViewShown, DEFAULT_CALENDAR_VIEW_SHOWN);
        a.getInt(R.styleable.DatePicker_dp_startYear, DEFAULT_START_YEAR);
        a.getInt(R.styleable.DatePicker_dp_endYear, DEFAULT_END_YEAR);
        a.getString(R.styleable.DatePicker_dp_minDate);
        a.getString(R.styleable.DatePicker_dp_maxDate);

        a.getResourceId(R.styleable.DatePicker_dp_internalLayout, R.layout.hour_min_picker);

        // The TypedArray goes back to the framework pool here and must not be read after this
        // call.
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the inflated layout to this view lets the findViewById calls below reach the
        // hour, minute and colon children, so inflation has to come before those lookups.
        inflater.inflate(R.layout.hour_min_picker, this, true);

        // Both spinners share one listener, so a change in either one produces the same callback
        // carrying the full current time.
        NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                notifyDateChanged();
            }
        };

        // hour
        mHourSpinner = (NumberPicker) findViewById(R.id.hour);
        mHourSpinner.setMinValue(0);
        mHourSpinner.setMaxValue(23);
        mHourSpinner.setFormatter(NumberPicker.getTwoDigitFormatter());
        // Holding down a spinner's step control repeats the step every 100 milliseconds.
        mHourSpinner.setOnLongPressUpdateInterval(100);
        mHourSpinner.setOnValueChangedListener(onChangeListener);

        // minutes
        mMinSpinner = (NumberPicker) findViewById(R.id.min);
        mMinSpinner.setMinValue(0);
        mMinSpinner.setMaxValue(59);
        mMinSpinner.setFormatter(NumberPicker.getTwoDigitFormatter());
        mMinSpinner.setOnLongPressUpdateInterval(100);
        mMinSpinner.setOnValueChangedListener(onChangeListener);

        mHourMinColon = (TextView) findViewById(R.id.colon);

        // This runs only after both spinners are assigned, because init writes to them; the picker
        // starts at 00:00 and no listener is set.
        init(0, 0, null);
    }

    // notify the client that the date has changed
    private void notifyDateChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnDateChangedListener != null) {
            // Year, month and day are always sent as 0; at hour 9 and minute 5 the listener
            // receives (this, 0, 0, 0, 9, 5).
            mOnDateChangedListener.onDateChanged(this, 0, 0, 0, getHourOfDay(), getMin());
        }
    }

    private void updateSpinners(int hour, int min) {
            mHourSpinner.setValue(hour);
            mMinSpinner.setValue(min);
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
     * @param hour The initial hour of the day.
     * @param minute The initial minute.
     * @param onDateChangedListener How user is notified date is changed by user, can be null.
     */
    public void init(int hour, int minute, OnDateChangedListener onDateChangedListener) {
        updateSpinners(hour, minute);

        // A null listener is allowed; notifyDateChanged checks for it and in that case only sends
        // the accessibility event.
        mOnDateChangedListener = onDateChangedListener;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // When the value has not changed, the method returns early and nothing is passed on to the
        // view or the spinners.
        if (mIsEnabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        mHourSpinner.setEnabled(enabled);
        mMinSpinner.setEnabled(enabled);
        mIsEnabled = enabled;
    }

    /**
     * The callback used to indicate the user changed the time.
     */
    public interface OnDateChangedListener {

        /**
         * Called upon a time change.
         *
         * @param view The view associated with this listener.
         * @param year Always 0.
         * @param monthOfYear Always 0.
         * @param dayOfMonth Always 0.
         * @param hoursOfDay The hour of the day that was set.
         * @param minute The minute that was set.
         */
        void onDateChanged(HourMinPicker view, int year, int monthOfYear, int dayOfMonth, int hoursOfDay, int minute);
    }


}
