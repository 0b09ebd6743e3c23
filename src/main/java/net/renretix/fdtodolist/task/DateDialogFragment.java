/*
 * Shows a dialog where the user picks a day no earlier than today and reports it as epoch
 * milliseconds. newInstance stores the starting time in the arguments, onCreateDialog inflates the
 * layout, and bindViews seeds the picker and the label from that value. The date-change listener
 * keeps selectedDate and the label in step with the picker. The button bar listener hands
 * selectedDate to the host activity on submit, but only if that activity implements
 * OnDateSelectedListener, which onAttach checks.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Calendar;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;
import net.simonvt.datepicker.DatePicker;

import app.schedule.repeat.TimeUtil;

public class DateDialogFragment extends DialogFragment {
    private TextView dateText;
    /**
     * Epoch milliseconds. It starts as the argument value and is replaced on every picker change,
     * so an untouched dialog returns the original time exactly.
     */
    private long selectedDate;

    public interface OnDateSelectedListener{
        void onDateSelected(long date);
    }

    /**
     * Set from the host activity in onAttach. It stays null when the activity does not implement
     * the interface, and then submit only closes the dialog.
     */
    public OnDateSelectedListener listener;

    public static DateDialogFragment newInstance(long date){
        DateDialogFragment frag=new DateDialogFragment();
        Bundle bundle=new Bundle();
        bundle.putLong("date",date);
        frag.setArguments(bundle);
        return frag;
    }

    private void bindViews(View v){
        selectedDate = getArguments().getLong("date");

        DatePicker datePicker = (DatePicker)v.findViewById(R.id.datetime_selector);
        datePicker.setCalendarViewShown(false);
        Calendar cl = Calendar.getInstance();
        // The picker works in year, month and day fields, so the millisecond value is split
        // through a Calendar in the default time zone. Calendar.MONTH is zero-based, as the
        // picker's init expects.
        cl.setTimeInMillis(selectedDate);
        datePicker.init(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), dateChangedListener);
        // Days before the start of today cannot be picked.
        datePicker.setMinDate(TimeUtil.todayStartMillis());
        dateText = (TextView)v.findViewById(R.id.today_text);
        dateText.setText(DateUtils.formatDateTime(getActivity(), selectedDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
        CWButtonBar btnBar = (CWButtonBar) v.findViewById(R.id.bottom_panel);
        btnBar.applyBarStyle();
        btnBar.setButtonsVisible(true, true);
        btnBar.setButtonTexts(R.string.cancel, R.string.submit);
        btnBar.setButtonsClickListener(okClickListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_selectdate, null, false);
        bindViews(v);
        dlg.setContentView(v);
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        try {
            listener = (OnDateSelectedListener) ac;
        } catch (Exception e) {
            listener = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the right (submit) button reports; any other button just falls through to
            // dismiss.
            if (v.getId() == R.id.rightButton) {
                if (listener != null) {
                    listener.onDateSelected(selectedDate);
                }
            }
            dismiss();
        }
    };

    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
            // getInstance starts at the current moment and only year, month and day are replaced,
            // so the result keeps the current time of day, not the time of day from the argument.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            selectedDate = c.getTimeInMillis();
            dateText.setText(DateUtils.formatDateTime(getActivity(), selectedDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
        }
    };
}
