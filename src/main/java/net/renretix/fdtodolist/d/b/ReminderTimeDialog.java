/*
 * Lets the user switch a reminder on or off and pick its hour and minute. The incoming time is
 * hour*60+minute, with -2 meaning switched off, and the type key chooses both the label format and
 * the default time used when the reminder is off. The checkbox enables the picker, and picker
 * changes rewrite the checkbox label. The confirm button turns the picker back into minutes and
 * calls the host's ReminderTimeListener only if the value changed.
 */
package net.renretix.fdtodolist.d.b;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.simonvt.datepicker.HourMinPicker;
import net.renretix.fdtodolist.R;

public class ReminderTimeDialog extends DialogFragment {
	
	public interface ReminderTimeListener{
		void onTimeSelected(long timeId,String keyId);
	}
	
	public ReminderTimeListener listener;
	private HourMinPicker timePicker;
	private CheckBox checkBox;
	
	/**
	 * Value given to newInstance: hour*60+minute, or -2 when the reminder is off.
	 */
	private long time;
	/**
	 * Preference key of the reminder, expected to be one of the three alert keys checked in
	 * initViews.
	 */
	private String type;
	
	/**
	 * Format resource that takes hour and minute, chosen from type.
	 */
	private int labelResId;
	
	private HourMinPicker.OnDateChangedListener timeChangedListener = new HourMinPicker.OnDateChangedListener(){

		@Override
		public void onDateChanged(HourMinPicker view, int year,
				int monthOfYear, int dayOfmonth, int hourOfDay, int min) {
			// The label follows the picker; moving it to 7:05, for example, formats the label with
			// 7 and 5.
			checkBox.setText( getString(labelResId,hourOfDay, min) );
		}
	};
	
	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking greys out the picker but keeps its values for when the box is checked
			// again.
			timePicker.setEnabled(isChecked);
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.rightButton){
				long selectedTime = 0;
				if( checkBox.isChecked() ){
					// For example, 21:30 gives 21*60+30 = 1290.
					selectedTime = timePicker.getHourOfDay()*60+timePicker.getMin();
				}
				else{
					// -2 marks the reminder as switched off
					selectedTime = -2;
				}
				// An unchanged value sends no callback, for example leaving an off reminder off
				// (-2 on both sides).
				if( selectedTime != time){
					if(listener != null){
						listener.onTimeSelected( selectedTime, type);
					}
				}
			}
			// Every click, cancel included, dismisses the dialog; only the right button can report
			// a new time.
			dismiss();
		}
	};
	
	public static ReminderTimeDialog newInstance(long time,String keyId) {
		ReminderTimeDialog fragment = new ReminderTimeDialog();
		Bundle b = new Bundle();
		b.putLong("time", time);
		b.putString("type", keyId);
		fragment.setArguments(b);
		return fragment;
	}
	
	private int hour,minute;
	
	/**
	 * Reads the arguments, works out hour and minute, then wires the picker, checkbox and buttons,
	 * so newInstance must have supplied both arguments.
	 */
	private void initViews(View view){
		this.time = getArguments().getLong("time");
		this.type = getArguments().getString("type");
		if( this.type.equals( AppPrefs.keyAlertMorningArrange ) ){
			this.labelResId = 2131558645;
		}
		else if( this.type.equals( AppPrefs.keyAlertNightReview ) ){
			this.labelResId = 2131558646;
		}
		else if( this.type.equals( AppPrefs.keyAlertWeekReview ) ){
			this.labelResId = 2131558753;
		}
		
		// An off reminder opens on a suggested time for its type, so checking the box shows a
		// usable value.
		if( this.time == -2 ){//default
			if( this.type.equals( AppPrefs.keyAlertMorningArrange ) ){
				hour = 8;
				minute = 30;
			}
			else if( this.type.equals( AppPrefs.keyAlertNightReview ) ){
				hour = 21;
				minute = 30;
			}
			else if( this.type.equals( AppPrefs.keyAlertWeekReview ) ){
				hour = 22;
				minute = 30;
			}
		}
		else{
			// For example, 510 gives hour 8 and minute 30.
			hour = (int) (time/60);
			minute = (int) (time%60);
		}
		this.timePicker = (HourMinPicker)view.findViewById(2131231477);
		timePicker.init(hour, minute, this.timeChangedListener);
		this.checkBox = (CheckBox)view.findViewById(2131230856);
		this.checkBox.setText( getString(labelResId,hour, minute) );
		if( this.time == -2 ){
			timePicker.setEnabled(false);
			checkBox.setChecked(false);
		}
		else{
			timePicker.setEnabled(true);
			checkBox.setChecked(true);
		}
		// Attached last, so the setChecked calls above do not fire checkedListener.
		checkBox.setOnCheckedChangeListener(checkedListener);
		//confirm ui
		CWButtonBar btnBar = (CWButtonBar)view.findViewById(2131231084);
		btnBar.applyBarStyle();
		btnBar.setButtonsVisible(true, true);
		// The left button cancels and the right button confirms.
		btnBar.setButtonTexts(R.string.cancel, 2131558804);
		btnBar.setButtonsClickListener(clickListener);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(2131361924, null);
		initViews(v);
		final Dialog d = new Dialog( getActivity() );
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(v);
		d.getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		d.getWindow().setWindowAnimations(2131624413);
		return d;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// Without the interface the cast fails, listener stays null and the chosen time is not
			// reported.
			listener = (ReminderTimeListener)activity;
		}
		catch (Exception e) {
			listener = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
