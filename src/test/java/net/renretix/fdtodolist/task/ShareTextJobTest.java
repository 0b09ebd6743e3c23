package net.renretix.fdtodolist.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.data.TodoDatabase;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.R;

/** J47: text shared from another app opens the task editor with it as the title, and saves as a task. */
public class ShareTextJobTest extends AppTestCase {

    @Test
    public void sharedTextBecomesANewTask() throws Exception {
        AppStart.signIn("share1@example.com");
        AppStart.launch();

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "  Return the library books\n\n");
        share.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ComponentName target = share.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(EzAcTask.class.getName(), target.getClassName());

        Activity editor = Robolectric.buildActivity(EzAcTask.class, share.setComponent(target)).setup().get();
        AppStart.waitFor(() -> editor.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
        assertEquals("Return the library books",
                ((EditText) editor.findViewById(R.id.tb_task_name)).getText().toString());
        editor.findViewById(R.id.save).performClick();
        AppStart.waitFor(editor::isFinishing);

        try (Cursor task = TodoDatabase.getInstance().getDatabase().rawQuery("select name from task", null)) {
            assertTrue(task.moveToFirst());
            assertEquals("Return the library books", task.getString(0));
            assertEquals(1, task.getCount());
        }
    }
}
