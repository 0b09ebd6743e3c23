/*
 * Lets the user pick how a task repeats and when the repetition ends, then returns the rule to the
 * caller. onCreate reads an existing rule map and a start time from the intent and derives the
 * repeat type, end time and weekday pattern from them. initViews then wires the option and end
 * rows before applying that type. setRepeatType is the central step: it rebuilds repeatParams for
 * the chosen type, marks the matching option row and resets the end time to a default from
 * bindButtons. The date and weekday dialogs answer through onDateSelected and onRepeatSelected,
 * and confirm adds the start and end bounds in seconds before putting the map in the result.
 */
package net.renretix.fdtodolist.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.schedule.repeat.TimeUtil;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.util.RepeatUtils;
import net.renretix.fdtodolist.util.SerializableMap;
import com.umeng.analytics.MobclickAgent;

public class EzAcTaskRepeat extends TaskBaseActivity implements DateDialogFragment.OnDateSelectedListener,
		RepeatWeeksDialogFragment.OnRepeatSelectedListener {
	private Context context;

	/**
	 * Option rows in the order none, daily, monthly, yearly, workdays, chosen weekdays;
	 * setRepeatType selects one of them and deselects the rest.
	 */
	private ArrayList<View> repeatViews;
	/**
	 * The never and end-date rows, disabled and deselected while repeatType is 0.
	 */
	private ArrayList<View> enableViews;

	/**
	 * Start of the repetition in milliseconds: the current time unless the intent passes
	 * start_time.
	 */
	private long startTime;
	/**
	 * End of the repetition in milliseconds, where 0 means no end; it is converted to seconds only
	 * in confirm.
	 */
	private long endTime;
	// 0 none, 1 daily, 2 monthly, 3 yearly, 4 chosen weekdays, 5 workdays
	private int repeatType;
	/**
	 * Seven-character pattern with one position per weekday, holding that day's number when chosen
	 * and 0 otherwise, like the workday pattern "0234560". It is emptied whenever the type is not
	 * 4.
	 */
	private String weekdays = null;
	/**
	 * Rule map that is sent back in the result; setRepeatType clears and refills it on every call.
	 */
	private Map<String, String> repeatParams;

	/**
	 * Stores the end time and shows it. With no repetition both rows are deselected, and with an
	 * end of 0 only the never row is selected; both cases fall through to reset the date text to
	 * the no-end label. Otherwise the date row is selected and shows the formatted date.
	 */
	private void updateEndTime(long time) {
		endTime = time;
		LinearLayout never = (LinearLayout) findViewById(R.id.ez_at_repeat_end_never);
		LinearLayout date = (LinearLayout) findViewById(R.id.ez_at_repeat_end_date);
		TextView tvDate = (TextView) findViewById(R.id.ez_at_repeat_end_date_value);
		TextView tvTip = (TextView) findViewById(R.id.ez_at_repeat_end_date_tip);
		if (repeatType == 0) {
			never.setSelected(false);
		} else if (endTime == 0) {
			never.setSelected(true);
		} else {
			never.setSelected(false);
			date.setSelected(true);
			tvDate.setText(DateUtils.formatDateTime(this, endTime, DateUtils.FORMAT_SHOW_WEEKDAY
					| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
					| DateUtils.FORMAT_ABBREV_MONTH));
			// Returns early so the no-end label below does not overwrite the formatted date.
			return;
		}
		date.setSelected(false);
		tvDate.setText(R.string.eza_repeat_end_noend);
	}

	private View.OnClickListener optionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The weekday option opens a picker instead of setting a type directly; the type
			// becomes 4 only when onRepeatSelected answers.
			if (v.getId() == R.id.ez_at_repeat_option_byday) {
				// Seeds a pattern holding just the start day when none is set; for example,
				// getDayOfWeek returning 3 turns an empty string into "0030000".
				if (weekdays.length() < 7) {
					int weekday = RepeatUtils.getDayOfWeek(startTime);
					for (int i = 0; i < 7; ++i) {
						if (i + 1 == weekday) {
							weekdays += weekday;
						} else {
							weekdays += "0";
						}
					}
				}
				FragmentManager fragmentManager = getSupportFragmentManager();
				RepeatWeeksDialogFragment dialogFragment = RepeatWeeksDialogFragment.newInstance(weekdays);
				dialogFragment.show(fragmentManager, "");
			} else {
				// Any other row, including the none row, keeps type 0.
				int type = 0;
				switch (v.getId()) {
				case R.id.ez_at_repeat_option_daily:
					type = 1;
					break;
				case R.id.ez_at_repeat_option_fixyear:
					type = 3;
					break;
				case R.id.ez_at_repeat_option_monthly:
					type = 2;
					break;
				case R.id.ez_at_repeat_option_workday:
					type = 5;
					break;
				}
				setRepeatType(type);
			}
		}
	};

	private View.OnClickListener endClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ez_at_repeat_end_never) {
				updateEndTime(0);
			} else if (v.getId() == R.id.ez_at_repeat_end_date) {
				// Opens the picker at the current end date, or at the type's default end when no
				// end is set.
				long time = (endTime == 0 ? bindButtons() : endTime);
				FragmentManager fragmentManager = getSupportFragmentManager();
				DateDialogFragment dialogFragment = DateDialogFragment.newInstance(time);
				dialogFragment.show(fragmentManager, "");
			}
		}

	};

	// Default end date for the current repeat type, counted from the start time.
	private long bindButtons() {
		// Returned unchanged only for type 0, where no end applies.
		long et = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		switch (repeatType) {
		case 1:
			// Calendar clamps the day to the target month's length, so a start on 31 January gives
			// an end on 28 or 29 February.
			calendar.add(Calendar.MONTH, 1);
			et = calendar.getTimeInMillis();
			break;
		case 4:
		case 5:
			calendar.add(Calendar.MONTH, 2);
			et = calendar.getTimeInMillis();
			break;
		case 2:
			calendar.add(Calendar.MONTH, 6);
			et = calendar.getTimeInMillis();
			break;
		case 3:
			calendar.add(Calendar.YEAR, 3);
			et = calendar.getTimeInMillis();
			break;
		}
		return et;
	}

	private void initViews() {
		setTitleText(R.string.eza_repeat);
		setBarText(net.simonvt.datepicker.R.string.cancel, R.string.finish);

		repeatViews = new ArrayList<View>();
		repeatViews.add(findViewById(R.id.ez_at_repeat_option_none));
		repeatViews.add(findViewById(R.id.ez_at_repeat_option_daily));
		repeatViews.add(findViewById(R.id.ez_at_repeat_option_monthly));
		repeatViews.add(findViewById(R.id.ez_at_repeat_option_fixyear));
		repeatViews.add(findViewById(R.id.ez_at_repeat_option_workday));
		repeatViews.add(findViewById(R.id.ez_at_repeat_option_byday));
		for (int i = 0; i < repeatViews.size(); ++i) {
			repeatViews.get(i).setOnClickListener(optionClickListener);
		}
		LinearLayout never = (LinearLayout) findViewById(R.id.ez_at_repeat_end_never);
		LinearLayout date = (LinearLayout) findViewById(R.id.ez_at_repeat_end_date);
		enableViews = new ArrayList<View>();
		enableViews.add(never);
		enableViews.add(date);
		never.setOnClickListener(endClickListener);
		date.setOnClickListener(endClickListener);

		// setRepeatType replaces the end time with a default one
		long savedEndTime = endTime;
		// Reapplies the type read in onCreate so that the matching row is selected and
		// repeatParams is rebuilt from scratch for that type.
		setRepeatType(repeatType);

		// Restores the end that came with the rule, or 0 for no end, in place of the default that
		// setRepeatType just set.
		updateEndTime(savedEndTime);
	}

	@Override
	public void onDateSelected(long date) {
		updateEndTime(date);
	};

	@Override
	public void onRepeatSelected(String days) {
		// An all-zero pattern from the dialog means no day was chosen, so repetition is turned
		// off.
		if (days.equals("0000000")) {
			repeatType = 0;
		} else {
			repeatType = 4;
			weekdays = days;
		}
		setRepeatType(repeatType);
	};

	@Override
	protected void confirm() {
		Intent mIntent = new Intent();
		Bundle mBundle = new Bundle();

		// With no repetition the bundle stays empty, so the caller finds no repeat_data.
		if (repeatType != 0) {
			// The start is snapped to the beginning of its day, in seconds.
			long rs = TimeUtil.toDayStartSeconds(startTime);
			repeatParams.put("repeat_start", "" + rs);
			if (endTime != 0) {
				// A chosen end moves to the end of that day, in seconds. A value of 0 is kept as
				// is so it still means no end; onCreate multiplies by 1000 again when the rule
				// comes back in.
				endTime = TimeUtil.toDayEndSeconds(endTime);
			}
			repeatParams.put("repeat_end", "" + endTime);

			SerializableMap serializableMap = new SerializableMap();
			serializableMap.setMap(repeatParams);
			mBundle.putSerializable("repeat_data", serializableMap);
		}
		mIntent.putExtras(mBundle);
		setResult(RESULT_OK, mIntent);
		super.confirm();
	}

	/**
	 * Each call discards the previous entries and writes only the keys for the new type;
	 * repeat_start and repeat_end are added later, in confirm.
	 */
	public void setRepeatType(int type) {
		repeatType = type;

		if (repeatType != 4) {
			weekdays = "";
		}

		if (repeatParams == null)
			repeatParams = new HashMap<String, String>();
		repeatParams.clear();

		Calendar calendar = Calendar.getInstance();

		LinearLayout currentLayout = null;
		TextView day = (TextView) findViewById(R.id.ez_at_repeat_dayofweek);
		switch (repeatType) {
		case 0: {
			currentLayout = (LinearLayout) findViewById(R.id.ez_at_repeat_option_none);
		}
			break;
		case 1: {
			currentLayout = (LinearLayout) findViewById(R.id.ez_at_repeat_option_daily);
			// Stores the start day's midnight in seconds together with a one-day interval of 86400
			// seconds.
			repeatParams.put("repeat_start_day", "" + TimeUtil.startOfDayMillis(startTime) / 1000L);
			repeatParams.put("day_interval", "" + (1 * 24 * 3600));
		}
			break;
		case 2: {
			currentLayout = (LinearLayout) findViewById(R.id.ez_at_repeat_option_monthly);
			repeatParams.put("repeat_start_year", "" + RepeatUtils.getYear(startTime));
			repeatParams.put("repeat_start_month", "" + RepeatUtils.getMonth(startTime));
			repeatParams.put("month_interval", "" + 1);
			repeatParams.put("day", "" + RepeatUtils.getDayOfMonth(startTime));
		}
			break;
		case 3: {
			currentLayout = (LinearLayout) findViewById(R.id.ez_at_repeat_option_fixyear);
			repeatParams.put("repeat_start_year", "" + RepeatUtils.getYear(startTime));
			repeatParams.put("year_interval", "" + 1);
			repeatParams.put("month", "" + RepeatUtils.getMonth(startTime));
			repeatParams.put("day", "" + RepeatUtils.getDayOfMonth(startTime));
		}
			break;
		case 5: {
			currentLayout = (LinearLayout) findViewById(R.id.ez_at_repeat_option_workday);
			// Weekly rules anchor on the start of the week in seconds and use a 604800-second
			// interval.
			repeatParams.put("repeat_start_week", "" + RepeatUtils.getStartOfWeek(startTime) / 1000L);
			repeatParams.put("week_interval", "" + (7 * 24 * 3600));
			repeatParams.put("weekday", "0234560");
		}
			break;
		case 4: {
			currentLayout = (LinearLayout) findViewById(R.id.ez_at_repeat_option_byday);
			repeatParams.put("repeat_start_week", "" + RepeatUtils.getStartOfWeek(startTime) / 1000L);
			repeatParams.put("week_interval", "" + (7 * 24 * 3600));
			repeatParams.put("weekday", weekdays);
			// Only this type shows the chosen days as short names.
			day.setText(RepeatUtils.getShortWeekdayNames(weekdays));
		}
			break;
		}

		if (currentLayout != null) {
			currentLayout.setSelected(true);
			for (int i = 0; i < repeatViews.size(); ++i) {
				if (currentLayout != repeatViews.get(i)) {
					repeatViews.get(i).setSelected(false);
				}
			}
		}

		// Turning repetition off forces the end to 0 and disables both end rows.
		if (repeatType == 0) {
			updateEndTime(0);
			for (int i = 0; i < enableViews.size(); ++i) {
				enableViews.get(i).setEnabled(false);
				enableViews.get(i).setSelected(false);
			}
		} else {
			for (int i = 0; i < enableViews.size(); ++i) {
				enableViews.get(i).setEnabled(true);
			}
			// Any type change replaces the end with the type's default, which is why initViews
			// saves the end before this call and restores it after.
			endTime = bindButtons();
			updateEndTime(endTime);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezat_repeat);
		context = this;

		startTime = System.currentTimeMillis();
		endTime = 0;
		repeatType = 0;

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			if (bundle.containsKey("repeat_data")) {
				SerializableMap serializableMap = (SerializableMap) bundle.getSerializable("repeat_data");
				repeatParams = serializableMap.getMap();
			}
			if (bundle.containsKey("start_time")) {
				startTime = bundle.getLong("start_time");
			}
		}

		if (repeatParams == null) {
			repeatType = 0;
			endTime = 0;
			repeatParams = new HashMap<String, String>();
		} else {
			// The type is derived from the keys of the incoming rule; repeat_end arrives in
			// seconds, so a nonzero value is turned into milliseconds below.
			repeatType = RepeatUtils.getRepeatType(repeatParams);
			endTime = Long.parseLong(repeatParams.get("repeat_end"));
			if (endTime != 0)
				endTime *= 1000;
			weekdays = repeatParams.get("weekday");
		}
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking is paired by name, so onResume starts the same page name that is ended
		// here.
		MobclickAgent.onPageEnd("TaskAttrRepeat");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TaskAttrRepeat");
		MobclickAgent.onResume(this);
	}
}
