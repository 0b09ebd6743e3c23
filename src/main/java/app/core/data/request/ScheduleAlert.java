/*
 * Binds a BaseModel to the schedule_alert table and adds findAlert, which looks up one user's
 * alert row for a schedule. Called with async true, findAlert reruns itself synchronously on an
 * AsyncTask and returns null at once; the result later reaches the inherited listener through
 * onMapLoaded.
 */
package app.core.data.request;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.Map;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.schedule.repeat.DbHelper;

public class ScheduleAlert extends BaseModel {

    public ScheduleAlert(long teamId) {
        this.teamId = teamId;
        setDbHelper(TodoDatabase.getInstance());
        setTableName("schedule_alert");
        syncer = TodoDatabase.getRecordDao();
        this.schema = new app.db.schema.ScheduleAlert();
        this.schema.configure("schedule_alert", 77, "uid", 1, 1, 1, 1);

    }

    public ScheduleAlert(String teamId) {
        this(Long.parseLong(teamId));
    }

    /**
     * Returns the matching row as a column-to-value map, or null when no row matches; when async
     * is true the return is always null.
     */
    public Map<String, String> findAlert(String scheduleId, String userId, boolean async) {
        if (async) {
            new AsyncTask<String, Integer, Map<String, String>>() {

                @Override
                protected Map<String, String> doInBackground(String... params) {
                    // The background call passes async false, so it runs the query path below
                    // instead of starting another task.
                    Map<String, String> map = findAlert(params[0], params[1], false);
                    return map;
                }

                @Override
                protected void onPostExecute(Map<String, String> map) {
                    super.onPostExecute(map);
                    if (listener != null) {
                        // Runs on the main thread; a null map is passed through unchanged when
                        // nothing was found.
                        listener.onMapLoaded(map, 0);
                    }
                }
            }.execute(scheduleId, userId);
            return null;
        }
        // rowid is selected explicitly because SQLite does not include it in *, so the map also
        // carries the row's rowid.
        String sql = "select rowid,*  from schedule_alert where schedule_id=? and user_id=?";
        Cursor cursor = null;
        Map<String, String> alert = null;
        try {
            cursor = TodoDatabase.getInstance().rawQuery(sql, new String[]{scheduleId, userId});
            // moveToFirst is false on an empty cursor, so alert stays null; otherwise the cursor
            // sits on the first row when converted.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                alert = DbHelper.cursorToMap(cursor);
            }
        } finally {
            // The finally block closes the cursor even if conversion throws; cursor stays null if
            // rawQuery itself throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return alert;
    }
}
