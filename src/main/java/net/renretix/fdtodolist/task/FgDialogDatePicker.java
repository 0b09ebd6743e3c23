/*
 * Dialog for picking a day no earlier than MyData.getDayBeginInMil(). newInstance stores the start
 * date in milliseconds under "date", and init seeds the picker and the title from it. Each change
 * in the picker recomputes curDate and the title. OK hands curDate to the hosting activity if it
 * implements DatePickerListener, and both footer buttons dismiss.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.fenvefen.xsqlite.util.MyData;

import java.util.Calendar;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.simonvt.datepicker.DatePicker;

/**
 * 弹出的日期选择框
 * 
 */
public class FgDialogDatePicker extends DialogFragment {

	public static final String Key_Date = "date";

	private TextView tvTitle;
	/**
	 * Milliseconds; it starts as the "date" argument and is replaced on each picker change.
	 */
	private long curDate;

	/**
	 * Set in onAttach; null when the activity doesn't implement the interface.
	 */
	public DatePickerListener datePickerListener;

	private DatePicker.OnDateChangedListener onDateChangeListener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Starts from the current moment and replaces only the date fields, so the result
			// keeps the current time of day. For example, picking a day at 14:30 gives that day at
			// 14:30.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			curDate = c.getTimeInMillis();

			tvTitle.setText(DateUtils.formatDateTime(getActivity(), curDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
					| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
		}
	};

	public static FgDialogDatePicker newInstance(long date) {
		FgDialogDatePicker fg = new FgDialogDatePicker();

		Bundle b = new Bundle();
		b.putLong(Key_Date, date);
		fg.setArguments(b);
		return fg;
	}

	public interface DatePickerListener {
		public void onDataResult(long result);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent because the Dialog supplies the window through setContentView.
		View view = getActivity().getLayoutInflater().inflate(R.layout.ez_dfg_datepicker, null, false);
		init(view);

		dialog.setContentView(view);
		// Taps outside do nothing, so only the footer buttons close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that doesn't implement the interface throws ClassCastException here, and
			// the listener stays null.
			datePickerListener = (DatePickerListener) activity;
		} catch (Exception e) {
			datePickerListener = null;
		}
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private void init(View v) {
		curDate = this.getArguments().getLong(Key_Date);

		DatePicker datePicker = (DatePicker) v.findViewById(R.id.datePicker);
		datePicker.setCalendarViewShown(false);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(curDate);
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), onDateChangeListener);
		datePicker.setMinDate(MyData.getDayBeginInMil());

		tvTitle = (TextView) v.findViewById(R.id.datepicker_tv_date);
		tvTitle.setText(DateUtils.formatDateTime(getActivity(), curDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));

		CWButtonBar footBar = (CWButtonBar) v.findViewById(R.id.foot);
		footBar.applyBarStyle().setButtonsVisible(true, true).setButtonTexts(R.string.cancel, R.string.ok).setButtonsClickListener(onFootBarClick);
	}

	private View.OnClickListener onFootBarClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The negative button only dismisses, and OK dismisses too after reporting.
			if (v.getId() == R.id.bt_positive) {
				if (datePickerListener != null) {
					datePickerListener.onDataResult(curDate);
				}
			}
			dismiss();
		}
	};

}
