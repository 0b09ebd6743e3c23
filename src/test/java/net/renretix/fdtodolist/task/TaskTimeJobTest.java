/*
 * Covers the task time, repeat and alert screens by clicking through them under Robolectric and
 * then reading the stored rows with SQL. Sub-screens are started for a result. Each is opened with
 * open, finished with confirm or one of its buttons, and its result passed back with handBack
 * before the parent goes on. The static helpers open, dialog, confirm, handBack and pick are also
 * used by the team test. Start and alert times are stored in seconds, so assertions divide
 * millisecond values by 60000 and stored values by 60 to compare whole minutes.
 */
package net.renretix.fdtodolist.task;

import static net.renretix.fdtodolist.task.TaskEditorJobTest.openNewTask;
import static net.renretix.fdtodolist.task.TaskEditorJobTest.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.simonvt.datepicker.TimePicker;
import net.simonvt.numberpicker.NumberPicker;

/** Task time and repeat rule, and task alert time. */
public class TaskTimeJobTest extends AppTestCase {

    @Test
    public void setsTheTimeAndAWeeklyRepeatRule() throws Exception {
        AppStart.signIn("time@example.com");
        ActivityController<Main> main = AppStart.launch();
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText("Swim");
        editor.findViewById(R.id.task_time).performClick();
        EzAcTaskTime time = open(editor, EzAcTaskTime.class);
        // Start is tomorrow at 7:30, with seconds and milliseconds left as they are now, which is
        // why start_at is compared in whole minutes.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 7);
        start.set(Calendar.MINUTE, 30);
        // Types the date and time into the time screen's picker.
        pick(time.findViewById(R.id.datePicker), start);

        time.findViewById(R.id.repeat_bar).performClick();
        EzAcTaskRepeat repeat = open(time, EzAcTaskRepeat.class);
        // The by-day option shows a RepeatWeeksDialogFragment, and idling the looper lets the
        // fragment transaction commit before dialog() looks for it.
        repeat.findViewById(R.id.ez_at_repeat_option_byday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View days = dialog(repeat, RepeatWeeksDialogFragment.class).getView();
        // Mon and Fri are clicked on top of whatever the start's weekday already selects, which
        // the expected string below models with XOR.
        days.findViewById(R.id.week_mon).performClick();
        days.findViewById(R.id.week_fri).performClick();
        days.findViewById(R.id.rightButton).performClick();
        repeat.findViewById(R.id.ez_at_repeat_end_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The end date dialog is confirmed unchanged, so its default is stored, and the test
        // expects that to be two months after start.
        dialog(repeat, DateDialogFragment.class).getDialog()
                .findViewById(R.id.rightButton).performClick();
        // Screens are confirmed and handed back innermost first: repeat to time, then time to
        // editor.
        confirm(repeat);
        handBack(time, repeat);
        confirm(time);
        handBack(editor, time);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);

        String uid = query("select uid from task where name='Swim'");
        // start_at is in seconds, so both sides become whole minutes: milliseconds / 60000 and
        // seconds / 60.
        assertEquals(start.getTimeInMillis() / 60000, Long.parseLong(query("select start_at from schedule where task_id=?", uid)) / 60);
        assertEquals("1", query("select is_repeat from schedule where task_id=?", uid));
        StringBuilder weekdays = new StringBuilder();
        // Builds the expected weekday text, one character per day from Sunday to Saturday, holding
        // the Calendar day number when on and 0 when off. With XOR, a Wednesday start gives
        // 0204060, while a Monday start turns Monday off again and gives 0000060.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            boolean on = (day == start.get(Calendar.DAY_OF_WEEK)) ^ (day == Calendar.MONDAY) ^ (day == Calendar.FRIDAY);
            weekdays.append(on ? day : 0);
        }
        assertEquals(weekdays.toString(), query("select weekday from schedule_repeat where task_id=?", uid));
        // repeat_end is expected to be the last second of the day two months after start, in
        // seconds.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 2);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        assertEquals(end.getTimeInMillis() / 1000, Long.parseLong(query("select repeat_end from schedule_repeat where task_id=?", uid)));
    }

    @Test
    public void setsAnAlertThatSchedulesAnAlarm() throws Exception {
        AppStart.signIn("alert@example.com");
        ActivityController<Main> main = AppStart.launch();
        long alertTime = createTaskWithAlert(main, "Take pills");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // alert_time is in seconds and the alarm trigger time is in milliseconds, so this checks
        // that the alarm fires exactly at the stored alert.
        assertEquals(alertTime * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void removingTheAlertOfATaskCancelsItsAlarm() throws Exception {
        AppStart.signIn("noalert@example.com");
        ActivityController<Main> main = AppStart.launch();
        createTaskWithAlert(main, "Water plants");
        // Main is back in front after the editor finished, and the board is awaited before the
        // task is opened for viewing.
        main.resume();
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Water plants"));
        EzAcTask view = TaskEditorJobTest.openRow(main, "Water plants");
        // Waits for the alert row to show before clicking it.
        AppStart.waitFor(() -> view.findViewById(R.id.task_alert).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.task_alert).performClick();
        EzAcTaskAlert alert = open(view, EzAcTaskAlert.class);
        // The test expects this option to clear the alert, leaving no schedule_alert rows and no
        // alarm once the result is handed back.
        alert.findViewById(R.id.task_alert_timed_7).performClick();
        handBack(view, alert);
        assertEquals("0", query("select count(*) from schedule_alert"));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** Creates a task from the day board with a custom alert two hours ahead; returns the stored alert time. */
    private static long createTaskWithAlert(ActivityController<Main> main, String title) throws Exception {
        EzAcTask editor = openNewTask(main);
        ((EditText) editor.findViewById(R.id.tb_task_name)).setText(title);
        editor.findViewById(R.id.alert).performClick();
        EzAcTaskAlert alert = open(editor, EzAcTaskAlert.class);
        alert.findViewById(R.id.task_alert_timed_custom).performClick();
        // The custom option shows a TimePickerDialogFragment, which only exists in the fragment
        // manager after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        // The picked alert time is two hours after now.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        View picker = dialog(alert, TimePickerDialogFragment.class).getDialog().findViewById(R.id.timepicker);
        pick((TimePicker) picker, at);
        picker.getRootView().findViewById(R.id.rightButton).performClick();
        handBack(editor, alert);
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);
        long alertTime = Long.parseLong(query("select alert_time from schedule_alert"));
        // Checks at minute precision that the stored seconds match the picked time before
        // returning them.
        assertEquals(at.getTimeInMillis() / 60000, alertTime / 60);
        return alertTime;
    }

    /** Starts the screen the activity asked for with a result, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the next activity the caller started for a result; setup() then runs the screen
        // through create, start and resume with that same intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** The shown dialog fragment of this class. */
    static <T extends Fragment> T dialog(FragmentActivity screen, Class<T> type) {
        // Returns the first attached fragment of the given type. When none is attached, for
        // example because the looper was not idled after the click that shows it, an
        // AssertionError names the type.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Presses the screen's done button. */
    static void confirm(Activity screen) {
        // Searching inside button_panel picks the screen's own rightButton, since the dialogs in
        // these tests use the same id.
        screen.findViewById(R.id.button_panel).findViewById(R.id.rightButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result back to the activity that started it. */
    static void handBack(Activity from, Activity screen) {
        // The screen must already have called finish(). Its result code and intent go to from's
        // onActivityResult, and the looper is idled so any work the result posts gets to run.
        assertEquals(true, screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types each field of the date and time into the picker's spinners, as a person would. */
    static void pick(TimePicker picker, Calendar to) {
        // The spinners sit two levels down, in the picker's first child's first child.
        ViewGroup spinners = (ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
        // Values are handed out in spinner order, so the NumberPickers must appear as year, month,
        // day, hour, minute; children that are not NumberPickers are skipped without using a
        // value.
        int[] values = {to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH),
                to.get(Calendar.HOUR_OF_DAY), to.get(Calendar.MINUTE)};
        int v = 0;
        for (int i = 0; i < spinners.getChildCount(); i++) {
            if (spinners.getChildAt(i) instanceof NumberPicker) {
                NumberPicker spinner = (NumberPicker) spinners.getChildAt(i);
                EditText input = spinner.findViewById(net.simonvt.numberpicker.R.id.np__numberpicker_input);
                input.requestFocus();
                // A spinner with displayed values gets the label at value minus its minimum, so
                // month 2 with minimum 0 gives the third label; others get the number as text.
                // Focusing, typing and then clearing focus makes the spinner take the typed text,
                // as it does for a person.
                input.setText(spinner.getDisplayedValues() != null
                        ? spinner.getDisplayedValues()[values[v] - spinner.getMinValue()] : "" + values[v]);
                input.clearFocus();
                v++;
            }
        }
    }
}
