/*
 * Lets the user toggle days of the week for a repeat rule, encoded as a seven-character string.
 * bindViews decodes the incoming string onto seven day views ordered Sunday to Saturday, and each
 * click flips one view's selected state. On submit the selection is re-encoded and passed to the
 * host activity. The views' selected flags are the only working state between opening and submit.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;

public class RepeatWeeksDialogFragment extends DialogFragment {
    private ArrayList<View> dayViews;
    /**
     * Position 0 is Sunday through position 6 Saturday. On input, a string shorter than seven
     * characters leaves the missing days unselected.
     */
    private String weeks;

    public interface OnRepeatSelectedListener {
        void onRepeatSelected(String weeks);
    }

    private OnRepeatSelectedListener listener;

    public static RepeatWeeksDialogFragment newInstance(String weeks) {
        RepeatWeeksDialogFragment frag = new RepeatWeeksDialogFragment();
        Bundle                    bundle = new Bundle();
        bundle.putString("weeks", weeks);
        frag.setArguments(bundle);
        return frag;
    }

    private void bindViews(View v) {
        // The argument must be non-null, since its length is read in the loop below.
        weeks = getArguments().getString("weeks");
        // The add order fixes the mapping from string position to day, and the encoding loop in
        // okClickListener relies on the same order.
        dayViews = new ArrayList<View>();
        dayViews.add(v.findViewById(R.id.week_sun));
        dayViews.add(v.findViewById(R.id.week_mon));
        dayViews.add(v.findViewById(R.id.week_tue));
        dayViews.add(v.findViewById(R.id.week_wed));
        dayViews.add(v.findViewById(R.id.week_thu));
        dayViews.add(v.findViewById(R.id.week_fri));
        dayViews.add(v.findViewById(R.id.week_sat));
        for (int i = 0; i < dayViews.size(); i++) {
            String sel = "0";
            if (weeks.length() > i) {
                sel = weeks.substring(i, i + 1);
            }
            // Only the exact character "0" means off, so "0X0X000" selects Monday and Wednesday
            // just as a digit string would.
            if (!sel.equals("0")) {
                dayViews.get(i).setSelected(true);
            }
            dayViews.get(i).setOnClickListener(dayClickListener);
        }
        CWButtonBar btnBar = (CWButtonBar) v.findViewById(R.id.bottom_panel);
        btnBar.applyBarStyle();
        btnBar.setButtonsVisible(true, true);
        btnBar.setButtonTexts(R.string.cancel, R.string.submit);
        btnBar.setButtonsClickListener(okClickListener);
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        try {
            listener = (OnRepeatSelectedListener) ac;
        } catch (Exception e) {
            listener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_repeatweeks, container);
        bindViews(v);
        return v;
    }

    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };
    private View.OnClickListener okClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rightButton) {
                if (listener != null) {
                    // one character per day: its 1-based index when selected, "0" otherwise
                    weeks = "";
                    for (int i = 0; i < dayViews.size(); i++) {
                        String infoval = "i:" + i + ",selected:" + dayViews.get(i).isSelected();
                        if (dayViews.get(i).isSelected()) {
                            // Index plus one, so Sunday writes "1" and Saturday "7"; Monday and
                            // Wednesday selected give "0204000".
                            weeks = weeks + String.valueOf(i + 1);
                        } else {
                            weeks = weeks + "0";
                        }
                    }
                    String infoval = "the repeat mode:" + weeks;
                    listener.onRepeatSelected(weeks);
                }
            }
            // Cancel and submit both close the dialog; only submit with a host listener reports.
            dismiss();
        }
    };
}
