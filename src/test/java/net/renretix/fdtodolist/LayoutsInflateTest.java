/*
 * Inflates every layout constant of the generated R.layout class that has an XML file under
 * src/main/res/layout into a new FrameLayout. The inflater comes from a set-up FragmentActivity.
 * Failures are collected with their innermost cause rather than stopping at the first one. The
 * test then asserts that none failed and that more than 200 layouts were inflated.
 */
package net.renretix.fdtodolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every layout in res/layout inflates, with the activity's inflater, into a parent. */
public class LayoutsInflateTest extends AppTestCase {

    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            // Fields without a matching file under this relative path are skipped and not counted.
            // The path is resolved against the working directory.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue;
            }
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
                inflated++;
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                // Both the outer exception and its innermost cause go into the message, so a
                // wrapped error still shows where it began.
                failures.add(field.getName() + ": " + e + " <- " + cause);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
        // Stops the test passing vacuously, for example when the path matches no file and the loop
        // inflates nothing.
        assertTrue(inflated > 200);
    }
}
