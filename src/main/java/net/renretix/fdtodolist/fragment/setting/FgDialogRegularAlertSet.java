/*
 * Shows a bottom-anchored dialog for choosing the time of one alert type, with a checkbox that
 * turns that alert on or off. newInstance packs the stored time and the type into the arguments.
 * The stored time is minutes from midnight, or -2 for none. onCreateDialog inflates the layout,
 * and init reads the arguments back to seed the picker and the checkbox. Picker changes rewrite
 * the checkbox label. The OK button reports the new value to the host activity through
 * TimePickerListener, but only when it differs from the original.
 */
package net.renretix.fdtodolist.fragment.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.fenvefen.xsqlite.data.DUserInfo;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.simonvt.datepicker.HourMinPicker;

/**
 * 定时提醒时间设置对话框，从底部弹出
 * */
public class FgDialogRegularAlertSet extends DialogFragment {

	public static final String Key_Time = "time";
	public static final String Key_Type = "type";

	private HourMinPicker timePicker;
	private CheckBox cbTitle;

	private long orgTime;// 原时间
	private String setType;
	private int hour;
	private int min;
	/**
	 * String resource for the checkbox label, formatted with hour and minute; it stays 0 if the
	 * type matches none of the three alert kinds.
	 */
	private int tipRes;

	public static FgDialogRegularAlertSet newInstance(long time, String type) {
		FgDialogRegularAlertSet fg = new FgDialogRegularAlertSet();
		Bundle b = new Bundle();
		b.putLong(Key_Time, time);
		b.putString(Key_Type, type);
		fg.setArguments(b);
		return fg;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.ez_dfg_regular_alert_set, null);
		init(view);

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// Bottom gravity, full width, a transparent background and the bottom animation together
		// make the dialog slide up from the screen edge.
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setWindowAnimations(R.style.fgd_bottom_ani);

		return dialog;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails when the activity does not implement TimePickerListener; the listener
			// is then null and OK only dismisses.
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
		orgTime = getArguments().getLong(Key_Time);
		setType = getArguments().getString(Key_Type);
		if (setType.equals(DUserInfo.ALERT_MORNING_ARRANGE)) {
			tipRes = R.string.label_dayplan_time;
		}else if(setType.equals(DUserInfo.ALERT_NIGHT_REVIEW)){
			tipRes = R.string.label_dayreview_time;
		}else if(setType.equals(DUserInfo.ALERT_WEEK_REVIEW)){
			tipRes = R.string.label_weekreview_time;
		}
		// For a type other than the three known ones, hour and min keep their previous values,
		// which start at 0.
		if (orgTime == -2) {// 没有设置过时间，使用不同类型的默认时间
			if (setType.equals(DUserInfo.ALERT_MORNING_ARRANGE)) {
				hour = 8;
				min = 30;
			} else if (setType.equals(DUserInfo.ALERT_NIGHT_REVIEW)) {
				hour = 21;
				min = 30;
			} else if (setType.equals(DUserInfo.ALERT_WEEK_REVIEW)) {
				hour = 22;
				min = 30;
			}
		} else {// 有设置过时间
			// Splits minutes from midnight, e.g. 1290 gives hour 21 and min 30.
			hour = (int) (orgTime / 60);
			min = (int) (orgTime % 60);
		}
		timePicker = (HourMinPicker) v.findViewById(R.id.timepicker);
		timePicker.init(hour, min, onTimeChangeListener);

		cbTitle = (CheckBox) v.findViewById(R.id.cb_alert_set);
		// Needs tipRes, hour and min from the steps above, so it must come after them.
		cbTitle.setText(getString(tipRes, hour, min));

		if (orgTime == -2) {// 没有设置过时间，关闭时间选择，并为不选中状态
			timePicker.setEnabled(false);
			cbTitle.setChecked(false);
		} else {// 有设置过时间时，将时间选择激活，并设为选中状态
			timePicker.setEnabled(true);
			cbTitle.setChecked(true);
		}

		cbTitle.setOnCheckedChangeListener(onCbCheckChange);

		CWButtonBar footBar = (CWButtonBar) v.findViewById(R.id.foot);
		footBar.applyBarStyle().setButtonsVisible(true, true)
				.setButtonTexts(R.string.cancel, R.string.ok)
				.setButtonsClickListener(onFootBarClick);
	}

	private HourMinPicker.OnDateChangedListener onTimeChangeListener = new HourMinPicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(HourMinPicker view, int year, int monthOfYear,
				int dayOfMonth, int hourOfDay, int min) {
			cbTitle.setText(getString(tipRes, hourOfDay, min));
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onCbCheckChange = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			timePicker.setEnabled(isChecked);
		}
	};
	
	private View.OnClickListener onFootBarClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_positive && timePickerListener != null) {
				long newTime;
				if (cbTitle.isChecked()) {
					// Encodes back to minutes from midnight, e.g. 8:30 gives 8 * 60 + 30 = 510.
					newTime = timePicker.getHourOfDay() * 60 + timePicker.getMin();
				}else{// 不提醒
					// An unchecked box reports -2, the same marker init reads as "not set".
					newTime = -2;
				}
				// An unchanged value sends no callback; any button click still dismisses the
				// dialog below.
				if (newTime != orgTime) {
					timePickerListener.onTimeResult(newTime,
							setType);
				}
			}
			dismiss();
		}
	};

	
	public TimePickerListener timePickerListener;
	public interface TimePickerListener {
		/**
		 * @param time
		 * @param type DUserInfo.ALERT_MORNING_ARRANGE, ALERT_NIGHT_REVIEW, ALERT_WEEK_REVIEW
		 */
		public void onTimeResult(long time, String type);
	}
}
