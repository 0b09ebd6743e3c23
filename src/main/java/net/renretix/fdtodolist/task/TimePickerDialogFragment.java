/*
 * Shows a bottom-anchored dialog where the user picks a date and time, starting from the
 * epoch-millisecond value passed to newInstance, and reports the chosen value when OK is pressed.
 * onCreateDialog inflates the layout and calls initViews, which reads the "date" argument into
 * selectedTime, seeds the picker and fills the summary text. Each picker change rebuilds
 * selectedTime and refreshes that text. The listener is taken from the host activity in onAttach,
 * which the fragment lifecycle runs before onCreateDialog. The host must implement
 * OnTimeSetListener to get the result; otherwise the listener stays null and OK only closes the
 * dialog.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.Calendar;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.simonvt.datepicker.TimePicker;

/**
 * 提醒时间设置
 */
public class TimePickerDialogFragment extends DialogFragment {

	/**
	 * Stores the starting time in the fragment arguments under "date", so the value survives
	 * fragment re-creation; initViews reads it back with the same key.
	 */
	public static TimePickerDialogFragment newInstance(long date) {
		TimePickerDialogFragment f = new TimePickerDialogFragment();
		Bundle args = new Bundle();
		args.putLong("date", date);
		f.setArguments(args);
		return f;
	}

	/**
	 * Epoch milliseconds of the current pick. It is seeded from the argument, replaced on every
	 * picker change and handed to the listener on OK.
	 */
	private long selectedTime;
	private TextView dateTimeView;

	/**
	 * Sets both selectedTime and dateTimeView, which the picker listener relies on, so this has to
	 * run before the picker can report any change.
	 */
	private void initViews(View targetView) {
		selectedTime = getArguments().getLong("date");
		
		TimePicker timePicker = (TimePicker)targetView.findViewById(R.id.timepicker);
		timePicker.setCalendarViewShown(false);
		Calendar originCal = Calendar.getInstance();
		originCal.setTimeInMillis(selectedTime);
		// Values go in exactly as Calendar returns them, so the month is zero-based, and
		// onDateChanged receives the same zero-based month back.
		timePicker.init(originCal.get(Calendar.YEAR), originCal.get(Calendar.MONTH), originCal.get(Calendar.DAY_OF_MONTH),
						originCal.get(Calendar.HOUR_OF_DAY), originCal.get(Calendar.MINUTE), dateChangedListener);
		
		dateTimeView = (TextView)targetView.findViewById(R.id.date_time);
		// Uses a 24-hour clock with abbreviated weekday and month. onDateChanged repeats the same
		// flag set, so the initial text and the updated text look alike.
		String showText = DateUtils.formatDateTime(getActivity(), selectedTime, DateUtils.FORMAT_SHOW_WEEKDAY 
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR 
				| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH 
				| DateUtils.FORMAT_SHOW_TIME);
		dateTimeView.setText(showText);
		
		CWButtonBar buttonBar = (CWButtonBar)targetView.findViewById(R.id.cw_buttonbar);
		buttonBar.applyBarStyle();
		buttonBar.setButtonsVisible(true, true);
		// The cancel label comes from the picker library's resources and the OK label from the
		// app's own resources.
		buttonBar.setButtonTexts(net.simonvt.datepicker.R.string.cancel, R.string.ok);
		buttonBar.setButtonsClickListener(confirmClickListener);
	}

	private TimePicker.OnDateChangedListener dateChangedListener = new TimePicker.OnDateChangedListener() {
		
		@Override
		public void onDateChanged(TimePicker view, int year, int monthOfYear,
				int dayOfMonth, int hour, int minute) {
			// Starts from the current moment and overwrites only year through minute. Seconds and
			// milliseconds of "now" are therefore kept in selectedTime.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			selectedTime = cal.getTimeInMillis();
			String showText = DateUtils.formatDateTime(getActivity(), selectedTime, DateUtils.FORMAT_SHOW_WEEKDAY 
					| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_24HOUR 
					| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH 
					| DateUtils.FORMAT_SHOW_TIME);
			dateTimeView.setText(showText);
		}
	};

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the right (OK) button reports the time; dismiss() runs for every button.
			if (v.getId() == R.id.rightButton) {
				if (listener != null) {
					listener.onTimeSet(selectedTime);
				}
			}
			dismiss();
		}
	};

	/**
	 * Assigned in onAttach and null when the host activity does not implement the interface.
	 */
	public TimePickerDialogFragment.OnTimeSetListener listener;

	public interface OnTimeSetListener {

		void onTimeSet(long timeInMillis);
	}

	/**
	 * Builds a plain Dialog with no title and a transparent background, so the inflated layout
	 * supplies all visuals. The window fills the screen width, wraps its height, sits at the
	 * bottom and uses the BottomDialogWindowAnim animation style.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_timepicker, null);
		initViews(view);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.BottomDialogWindowAnim);

		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast throws ClassCastException when the activity does not implement
			// OnTimeSetListener; the catch turns that into a null listener.
			listener = (TimePickerDialogFragment.OnTimeSetListener) activity;
		} catch (Exception e) {
			listener = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
