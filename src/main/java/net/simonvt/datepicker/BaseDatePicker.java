package net.simonvt.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

// CHECKSTYLE:OFF
/**
 * The year, month and day spinners and the optional calendar view beside them that DatePicker and
 * TimePicker share. The spinners are built in code; a subclass may add more spinners after them
 * with addSpinner, and tells its listener in notifyDateChanged.
 */
abstract class BaseDatePicker extends FrameLayout {

    private static final boolean DEFAULT_SPINNERS_SHOWN = true;

    private static final boolean DEFAULT_CALENDAR_VIEW_SHOWN = true;

    private static final int DEFAULT_START_YEAR = 1900;

    private static final int DEFAULT_END_YEAR = 2100;

    private static final String DATE_FORMAT = "MM/dd/yyyy";

    final LinearLayout mSpinners;

    final NumberPicker mYearSpinner;

    final NumberPicker mMonthSpinner;

    final NumberPicker mDaySpinner;

    final CalendarView mCalendarView;

    private final String[] mShortMonths;

    private final DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

    final Calendar mMinDate = Calendar.getInstance();

    private final Calendar mMaxDate = Calendar.getInstance();

    final Calendar mCurrentDate = Calendar.getInstance();

    private final NumberPicker.OnValueChangeListener mOnChangeListener;

    BaseDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePicker, defStyle, 0);
        boolean spinnersShown = a.getBoolean(R.styleable.DatePicker_dp_spinnersShown, DEFAULT_SPINNERS_SHOWN);
        boolean calendarViewShown = a.getBoolean(R.styleable.DatePicker_dp_calendarViewShown, DEFAULT_CALENDAR_VIEW_SHOWN);
        int startYear = a.getInt(R.styleable.DatePicker_dp_startYear, DEFAULT_START_YEAR);
        int endYear = a.getInt(R.styleable.DatePicker_dp_endYear, DEFAULT_END_YEAR);
        String minDate = a.getString(R.styleable.DatePicker_dp_minDate);
        String maxDate = a.getString(R.styleable.DatePicker_dp_maxDate);
        a.recycle();

        // An unparsable or missing min/max date falls back to the first day of startYear and the
        // last day of endYear.
        if (!parseDate(minDate, mMinDate)) {
            mMinDate.clear();
            mMinDate.set(startYear, Calendar.JANUARY, 1);
        }
        if (!parseDate(maxDate, mMaxDate)) {
            mMaxDate.clear();
            mMaxDate.set(endYear, Calendar.DECEMBER, 31);
        }

        mShortMonths = Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12);

        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setGravity(Gravity.CENTER);
        addView(parent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mSpinners = new LinearLayout(context);
        mSpinners.setOrientation(LinearLayout.HORIZONTAL);
        mSpinners.setGravity(Gravity.CENTER);
        parent.addView(mSpinners, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // A date spinner moves the date; any spinner, a subclass's too, tells the listener.
        mOnChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == mYearSpinner || picker == mMonthSpinner || picker == mDaySpinner) {
                    int year = mCurrentDate.get(Calendar.YEAR);
                    int month = mCurrentDate.get(Calendar.MONTH);
                    int day = mCurrentDate.get(Calendar.DAY_OF_MONTH);
                    if (picker == mYearSpinner) {
                        year = newVal;
                    } else if (picker == mMonthSpinner) {
                        month = newVal;
                    } else {
                        day = newVal;
                    }
                    setDate(year, month, day);
                    updateSpinners();
                    updateCalendarView();
                }
                notifyDateChanged();
            }
        };

        mYearSpinner = addSpinner(context);
        mMonthSpinner = addSpinner(context);
        mDaySpinner = addSpinner(context);
        mDaySpinner.setFormatter(NumberPicker.getTwoDigitFormatter());

        mCalendarView = new CalendarView(context);
        parent.addView(mCalendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mCalendarView.setMinDate(mMinDate.getTimeInMillis());
        mCalendarView.setMaxDate(mMaxDate.getTimeInMillis());
        mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int monthDay) {
                // The calendar also reports the dates the picker itself sets on it; only a
                // different day is a change.
                if (mCurrentDate.get(Calendar.YEAR) == year && mCurrentDate.get(Calendar.MONTH) == month
                        && mCurrentDate.get(Calendar.DAY_OF_MONTH) == monthDay) {
                    return;
                }
                setDate(year, month, monthDay);
                updateSpinners();
                notifyDateChanged();
            }
        });

        mSpinners.setVisibility(spinnersShown ? View.VISIBLE : View.GONE);
        setCalendarViewShown(calendarViewShown);
    }

    NumberPicker addSpinner(Context context) {
        NumberPicker spinner = new NumberPicker(context);
        spinner.setOnLongPressUpdateInterval(100);
        spinner.setOnValueChangedListener(mOnChangeListener);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        mSpinners.addView(spinner, lp);
        return spinner;
    }

    private boolean parseDate(String date, Calendar outDate) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        try {
            outDate.setTime(mDateFormat.parse(date));
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Sets the current date, moving the day back to the month's last day when the month is
     * shorter (31 January to February gives 28 or 29 February), then clamping to the min and max
     * dates.
     */
    void setDate(int year, int month, int dayOfMonth) {
        mCurrentDate.clear();
        mCurrentDate.set(year, month, 1);
        int maxDay = mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, maxDay));
        if (mCurrentDate.before(mMinDate)) {
            mCurrentDate.setTimeInMillis(mMinDate.getTimeInMillis());
        } else if (mCurrentDate.after(mMaxDate)) {
            mCurrentDate.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
    }

    /**
     * Sets the date spinner ranges for the current date: the month range is cut by the min/max
     * date only in their years, the day range only in their months. Displayed values are cleared
     * before a range changes, since their length must match the range.
     */
    void updateSpinners() {
        int year = mCurrentDate.get(Calendar.YEAR);
        int month = mCurrentDate.get(Calendar.MONTH);

        mYearSpinner.setMinValue(mMinDate.get(Calendar.YEAR));
        mYearSpinner.setMaxValue(mMaxDate.get(Calendar.YEAR));
        mYearSpinner.setWrapSelectorWheel(false);

        boolean minYear = year == mMinDate.get(Calendar.YEAR);
        boolean maxYear = year == mMaxDate.get(Calendar.YEAR);
        int minMonth = minYear ? mMinDate.get(Calendar.MONTH) : Calendar.JANUARY;
        int maxMonth = maxYear ? mMaxDate.get(Calendar.MONTH) : Calendar.DECEMBER;
        mMonthSpinner.setDisplayedValues(null);
        mMonthSpinner.setMinValue(minMonth);
        mMonthSpinner.setMaxValue(maxMonth);
        mMonthSpinner.setDisplayedValues(Arrays.copyOfRange(mShortMonths, minMonth, maxMonth + 1));

        int minDay = (minYear && month == mMinDate.get(Calendar.MONTH)) ? mMinDate.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = (maxYear && month == mMaxDate.get(Calendar.MONTH)) ? mMaxDate.get(Calendar.DAY_OF_MONTH)
                : mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDaySpinner.setMinValue(minDay);
        mDaySpinner.setMaxValue(maxDay);

        mYearSpinner.setValue(year);
        mMonthSpinner.setValue(month);
        mDaySpinner.setValue(mCurrentDate.get(Calendar.DAY_OF_MONTH));
    }

    void updateCalendarView() {
        mCalendarView.setDate(mCurrentDate.getTimeInMillis(), false, false);
    }

    // notify the client that the date (or time) has changed
    abstract void notifyDateChanged();

    public void setCalendarViewShown(boolean shown) {
        mCalendarView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
