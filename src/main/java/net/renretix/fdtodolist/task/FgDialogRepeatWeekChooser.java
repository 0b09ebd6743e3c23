/*
 * Dialog for choosing the weekdays a task repeats on, coded as a string with one character per day
 * from Sunday to Saturday. The string comes in through newInstance. initView preselects each day
 * whose character isn't "0". Day taps only toggle selection, and OK rebuilds the string and hands
 * it to a hosting WeekChooserListener. Both footer buttons dismiss.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;

/**
 * 弹出的事项重复周期选择框
 * 
 */
public class FgDialogRepeatWeekChooser extends DialogFragment {

	public static final String Key_RepeatWeeks = "weeks";

	/**
	 * Position i (0 is Sunday) holds "0" for off or the digit i+1 for on, so "0230000" means
	 * Monday and Tuesday.
	 */
	private String weekRepeatMode;
	private ArrayList<View> weekBts;

	private WeekChooserListener weekChooserListener;

	public static FgDialogRepeatWeekChooser newInstance(String repeatWeeks) {
		FgDialogRepeatWeekChooser fg = new FgDialogRepeatWeekChooser();

		Bundle b = new Bundle();
		b.putString(Key_RepeatWeeks, repeatWeeks);
		fg.setArguments(b);
		return fg;
	}

	public interface WeekChooserListener {
		public void onWeekResult(String week);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.ez_dfg_repeatweekchooser, container);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			weekChooserListener = (WeekChooserListener) activity;
		} catch (Exception e) {
			weekChooserListener = null;
		}
	}

	private void initView(View v) {
		weekRepeatMode = this.getArguments().getString(Key_RepeatWeeks);

		weekBts = new ArrayList<View>();
		weekBts.add(v.findViewById(R.id.sun));
		weekBts.add(v.findViewById(R.id.mon));
		weekBts.add(v.findViewById(R.id.tue));
		weekBts.add(v.findViewById(R.id.wed));
		weekBts.add(v.findViewById(R.id.thu));
		weekBts.add(v.findViewById(R.id.fri));
		weekBts.add(v.findViewById(R.id.sat));

		for (int i = 0; i < weekBts.size(); i++) {
			String weekItems = "0";
			// Missing positions count as off, so "02" selects Monday only.
			if (weekRepeatMode.length() > i) {
				weekItems = weekRepeatMode.substring(i, i + 1);
			}
			// Any character other than "0" selects the day, not only i+1.
			if (!weekItems.equals("0")) {
				weekBts.get(i).setSelected(true);
			}
			weekBts.get(i).setOnClickListener(onWeeksClick);
		}

		CWButtonBar footBar = (CWButtonBar) v.findViewById(R.id.foot);
		footBar.applyBarStyle().setButtonsVisible(true, true).setButtonTexts(R.string.cancel, R.string.ok).setButtonsClickListener(onFootBarClick);
	}

	private View.OnClickListener onWeeksClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only toggles; the string is rebuilt when OK is tapped.
			v.setSelected(!v.isSelected());
		}
	};

	private View.OnClickListener onFootBarClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_positive) {
				// Without a listener the string isn't rebuilt, and OK just dismisses like cancel.
				if (weekChooserListener != null) {
					weekRepeatMode = "";
					for (int i = 0; i < weekBts.size(); i++) {
						Log.d("ICY", "i:" + i + ",selected:" + weekBts.get(i).isSelected());
						if (weekBts.get(i).isSelected()) {
							// Appends the day's digit, so selecting every day gives "1234567".
							weekRepeatMode += (i + 1);
						} else {
							weekRepeatMode += "0";
						}
					}
					Log.d("ICY", "the repeat mode:" + weekRepeatMode);
					weekChooserListener.onWeekResult(weekRepeatMode);
				}
			}
			dismiss();
		}
	};

}
