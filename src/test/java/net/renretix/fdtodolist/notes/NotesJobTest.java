/*
 * Robolectric tests of the notes screen, which is reached through Main's drawer. Each test signs
 * in, opens notes, and writes a note through the editor that the add button starts. It then reads
 * the note back from Main's list, which is refreshed by pausing and resuming Main. The helpers
 * take each started activity from the shadow of the activity that started it. So a test must
 * consume each start in order before it looks for the next one.
 */
package net.renretix.fdtodolist.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/** Notes from the drawer: create, edit, delete. */
public class NotesJobTest extends AppTestCase {


    /**
     * getNextStartedActivity removes the intent it returns, so a second call yields the next
     * start, not the same one. The named class is built with that intent and set up through
     * resume, so its views exist as soon as this returns.
     */
    private static Activity started(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    /** Signs in, opens the notes section from the drawer and writes a note there. */
    private static ActivityController<Main> openNotesAndWrite(String email, String note) throws Exception {
        // The steps keep the app's order: sign in before launching, open the drawer, then pick the
        // notes entry. Each click is followed by a settle, so the next view can be found.
        AppStart.signIn(email);
        ActivityController<Main> main = AppStart.launch();
        main.get().findViewById(R.id.space9_mark).performClick();
        AppStart.settle(main.get());
        main.get().findViewById(R.id.linerNotes).performClick();
        AppStart.settle(main.get());
        main.get().findViewById(com.telly.floatingaction.R.id.add).performClick();
        Activity edit = started(main.get());
        ((EditText) edit.findViewById(R.id.editText)).setText(note);
        edit.findViewById(R.id.rightButton).performClick();
        // A finishing editor means the save was accepted and no dialog or error kept it open.
        assertTrue(edit.isFinishing());
        return main;
    }

    private static ListView listShowing(ActivityController<Main> main, int count) throws Exception {
        // The test relies on the pause and resume cycle to bring the list up to date, and then
        // polls the adapter until it holds exactly count rows.
        main.pause().resume();
        ListView list = main.get().findViewById(2131231285);
        AppStart.waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** Opens the first note of the list and waits until its text is loaded. */
    private static FragmentActivity openFirst(ListView list, Main main) throws Exception {
        // This clicks row 0 with position 0 and id 0, the item the list shows first.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FragmentActivity edit = (FragmentActivity) started(main);
        EditText text = edit.findViewById(R.id.editText);
        // The editor fills its text after it starts, so this waits for any text. It therefore only
        // suits notes that are not empty.
        AppStart.waitFor(() -> text.length() > 0);
        return edit;
    }

    @Test
    public void writeEditAndDeleteANote() throws Exception {
        // Each test uses its own account, so notes from other tests do not change the counts.
        ActivityController<Main> main = openNotesAndWrite("notes1@example.com", "Buy seeds");
        ListView list = listShowing(main, 1);
        assertTrue(AppStart.visibleTexts(main.get()).contains("Buy seeds"));

        FragmentActivity edit = openFirst(list, main.get());
        assertEquals("Buy seeds", ((EditText) edit.findViewById(R.id.editText)).getText().toString());
        ((EditText) edit.findViewById(R.id.editText)).setText("Buy tomato seeds");
        edit.findViewById(R.id.rightButton).performClick();
        assertTrue(edit.isFinishing());
        // Still one row after the edit shows that saving changes the note in place instead of
        // adding a second one.
        listShowing(main, 1);
        AppStart.waitFor(() -> AppStart.visibleTexts(main.get()).contains("Buy tomato seeds"));

        edit = openFirst(list, main.get());
        edit.findViewById(R.id.button_cancel).performClick();
        // Idling the main looper lets the confirmation dialog's fragment transaction commit, so
        // getFragments can see it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) edit.getSupportFragmentManager().getFragments().get(0);
        // The dialog's left button confirms the delete, after which the editor finishes and the
        // list falls to zero.
        confirm.getView().findViewById(R.id.leftButton).performClick();
        assertTrue(edit.isFinishing());
        listShowing(main, 0);
    }

    @Test
    public void savingAnEmptiedNoteDeletesIt() throws Exception {
        ActivityController<Main> main = openNotesAndWrite("notes2@example.com", "Call Anna");
        // The note is opened, not created, so the empty save below acts on a stored note.
        FragmentActivity edit = openFirst(listShowing(main, 1), main.get());
        ((EditText) edit.findViewById(R.id.editText)).setText("");
        edit.findViewById(R.id.rightButton).performClick();
        assertTrue(edit.isFinishing());
        listShowing(main, 0);
    }
}
