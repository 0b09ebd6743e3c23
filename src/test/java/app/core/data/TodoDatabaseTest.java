/*
 * Saves one Note through the app's database and reads it back by name. It checks that the team id
 * given to the Note, the stored sequence and the signed-in user's id land in the row, and that
 * exactly one record row follows.
 */
package app.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.data.request.Note;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppTestCase;

public class TodoDatabaseTest extends AppTestCase {

    @Test
    public void savesANoteAndReadsItBack() {
        new TodoDatabase(RuntimeEnvironment.getApplication());
        // rows carry the signed-in user's id
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyId, "42");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginStatus, 0);
        Note note = new Note(7);
        note.putValue("name", "Buy milk");
        note.putValue("sequence", 3);
        assertTrue(note.save() >= 0);

        HashMap<String, String> row = new Note(7).findOneSync(new WhereBuilder().whereEquals("name", "Buy milk"));
        assertNotNull(row);
        // Values come back as strings: the team id 7 passed to the constructor reads as "7", and
        // the sequence 3 reads as "3".
        assertEquals("7", row.get("team_id"));
        assertEquals("3", row.get("sequence"));
        assertEquals("42", row.get("user_id"));
        // the change is logged for the next sync
        ArrayList<Map<String, String>> records = TodoDatabase.getInstance()
                .cursorToList(TodoDatabase.getInstance().rawQuery("select * from record", null));
        assertEquals(1, records.size());
    }
}
