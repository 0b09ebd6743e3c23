/*
 * Shows a bottom dialog for picking a date and time, starting from the epoch-millisecond value
 * passed to newInstance. init seeds the TimePicker from that value and shows it, formatted, as the
 * title. Each picker change rebuilds curTime and refreshes the title. The positive footer button
 * hands curTime to the host activity through TimePickerListener, while the other button only
 * dismisses.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.simonvt.datepicker.TimePicker;

public class FgDialogTimePicker extends DialogFragment {
	public static final String Key_Date = "date";
	private TextView tvTitle;
	/**
	 * Millisecond time currently selected. It starts from the argument and is overwritten on every
	 * picker change, so the positive button reports the latest selection.
	 */
	private long curTime;

	/**
	 * Filled in onAttach when the activity implements TimePickerListener; otherwise it is null and
	 * the positive button only closes the dialog.
	 */
	public TimePickerListener timePickerListener;

	public static FgDialogTimePicker newInstance(long date) {
		FgDialogTimePicker fg = new FgDialogTimePicker();
		Bundle b = new Bundle();
		b.putLong(Key_Date, date);
		fg.setArguments(b);
		return fg;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.ez_dfg_timepicker, null);
		init(view);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setWindowAnimations(R.style.fgd_bottom_ani);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			timePickerListener = (TimePickerListener) activity;
		} catch (Exception e) {
			timePickerListener = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private void init(View v) {
		curTime = getArguments().getLong(Key_Date);
		TimePicker datePicker = (TimePicker) v.findViewById(R.id.datePicker);
		datePicker.setCalendarViewShown(false);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curTime);
		// The month is passed here as Calendar's zero-based value, and onDateChanged writes it
		// back the same way, so both directions stay consistent.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), onTimeChangeListener);
		tvTitle = (TextView) v.findViewById(R.id.datepicker_tv_date);
		// Shows weekday, date with year and 24-hour time, with weekday and month abbreviated.
		// onDateChanged uses the same flags, so the title keeps its look after a change.
		tvTitle.setText(DateUtils.formatDateTime(getActivity(), curTime,
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_SHOW_WEEKDAY
						| DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_24HOUR
						| DateUtils.FORMAT_ABBREV_WEEKDAY
						| DateUtils.FORMAT_ABBREV_MONTH));
		CWButtonBar footBar = (CWButtonBar) v.findViewById(R.id.foot);
		footBar.applyBarStyle().setButtonsVisible(true, true)
				.setButtonTexts(R.string.cancel, R.string.ok)
				.setButtonsClickListener(onFootBarClick);
	}

	private TimePicker.OnDateChangedListener onTimeChangeListener = new TimePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(TimePicker view, int year, int monthOfYear,
				int dayOfMonth, int hourOfDay, int min) {
			// Only year through minute are set, so seconds and milliseconds come from the clock at
			// the moment of the change.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DATE, dayOfMonth);
			c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c.set(Calendar.MINUTE, min);
			curTime = c.getTimeInMillis();
			String timeStr = DateUtils.formatDateTime(getActivity(), curTime,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_WEEKDAY
							| DateUtils.FORMAT_SHOW_YEAR
							| DateUtils.FORMAT_24HOUR
							| DateUtils.FORMAT_ABBREV_WEEKDAY
							| DateUtils.FORMAT_ABBREV_MONTH);
			tvTitle.setText(timeStr);
		}
	};

	private View.OnClickListener onFootBarClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the positive button delivers a result; any other click, or a missing listener,
			// just closes the dialog.
			if (v.getId() == R.id.bt_positive && timePickerListener != null) {
				timePickerListener.onTimeResult(curTime);
			}
			dismiss();
		}
	};

	public interface TimePickerListener {
		void onTimeResult(long time);
	}
}
