/*
 * Takes a task, or every task of a project, and deletes its child rows and its own row. Each
 * deleted row is logged in the record table under a numeric table id with edit_mode 3.
 * transferProject and transferSingleTask wrap this work in one SQLite transaction, optionally on
 * an AsyncTask, and after a commit send local broadcasts naming the affected table id.
 * transferTaskChildren runs a fixed list of child tables through transferRows, which logs each
 * matching row via saveRecord before deleting them. saveRecord decides whether an existing log
 * entry is dropped, updated or a new one inserted.
 */
package app.core.session;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import app.core.data.ResultListener;
import app.core.data.TodoDatabase;

import java.util.ArrayList;
import java.util.Map;

public class TaskRecordSync implements ResultListener {

    /**
     * The ResultListener callbacks are empty here.
     */
    @Override
    public void onMapLoaded(Map<String, String> map, int flag) {

    }

    @Override
    public void onListLoaded(ArrayList<Map<String, String>> list, int flag) {

    }

    @Override
    public void onNestedListLoaded(ArrayList<ArrayList> list, int flag) {

    }

    /**
     * Reads the uid and entropy columns of every row in tableName whose fieldName equals uid, logs
     * each one, then deletes them all in one statement. Table and column names are spliced into
     * the SQL text; only the match value is bound.
     */
    private static void transferRows(long teamId, String uid, String tableName, int tableId, String fieldName, String fieldUID,
                                     String fieldEntropy, SQLiteDatabase database) {
        Cursor cursor = null;
        String columns = fieldUID + "," + fieldEntropy;
        String sql = "select " + columns + " from " + tableName + " where " + fieldName + "=?";
        try {
            cursor = database.rawQuery(sql, new String[]{uid});
            if (cursor.moveToFirst()) {
                do {
                    String rsUid = cursor.getString(cursor.getColumnIndex(fieldUID));
                    String rsEntropy = cursor.getString(cursor.getColumnIndex(fieldEntropy));
                    saveRecord(database, teamId, tableId, rsUid, rsEntropy);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // Deletion runs after the cursor is closed and after every matching row has been logged.
        database.delete(tableName, fieldName + "=?", new String[]{uid});
    }

    private static long saveRecord(SQLiteDatabase database, long teamId, int tableId, String uid, String entropy) {
        ContentValues values = new ContentValues();
        long rs = -1;
        Cursor cursor = null;
        try {
            String sql = "select * from record  where table_id =? AND uid =?";
            cursor = database.rawQuery(sql, new String[]{tableId + "", uid});
            if (cursor.moveToFirst()) {
                // An existing entry with edit_mode 1 is deleted outright, and rs becomes the
                // delete count. Otherwise it is switched to mode 3 with fresh entropy and edit
                // time, keeping its team_id.
                if (cursor.getInt(cursor.getColumnIndex("edit_mode")) == 1) {
                    rs = database.delete("record", "table_id = ? AND uid = ?", new String[]{tableId + "", uid});
                } else {
                    // Edit time is device millis plus the stored offset, for example 1,000,000 +
                    // 2,500 = 1,002,500.
                    values.put("edit_time", System.currentTimeMillis() + AppPrefs.getInstance().getTimeDif());
                    values.put("edit_mode", 3);
                    values.put("entropy", entropy);
                    rs = database.update("record", values, "table_id = ? AND uid = ?", new String[]{tableId + "", uid});
                }
            } else {
                values.put("team_id", teamId);
                values.put("table_id", tableId);
                values.put("uid", uid);
                values.put("entropy", entropy);
                values.put("edit_mode", 3);
                values.put("edit_time", System.currentTimeMillis() + AppPrefs.getInstance().getTimeDif());
                // Table ids 77 and 49 get privacy 30; all others get 0.
                values.put("privacy", tableId == 77 || tableId == 49 ? 30 : 0);

                rs = database.insert("record", null, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Returns the affected row count for delete or update, the insert result for a new row, or
        // -1 if the select found a row but neither branch assigned rs.
        return rs;
    }

    public boolean transferProject(final long teamId, final String projectUid, boolean background) {
        // In background mode the arguments travel to the AsyncTask as strings and are parsed back.
        // The call returns true at once, and the real result goes to notifySyncResult on the main
        // thread.
        if (background) {
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return transferProject(Long.parseLong(params[0]), params[1], false);
                }

                @Override
                protected void onPostExecute(Boolean rs) {
                    super.onPostExecute(rs);
                    notifySyncResult(rs, 0);
                }}.execute(teamId + "", projectUid);
            return true;
        }
        boolean rs = false;
        int transferCount = 0;
        // 项目下的任务
        SQLiteDatabase database = TodoDatabase.getInstance().getDatabase();
        database.beginTransaction();
        Cursor cursor = null;
        try {
            // Only tasks already in this team and project are transferred; transferCount holds
            // their number for the broadcast below.
            String sql = "select uid,entropy from task where team_id=? and project_id=?";
            cursor = database.rawQuery(sql, new String[]{teamId + "", projectUid});
            if (cursor.moveToFirst()) {
                transferCount = cursor.getCount();
                do {
                    transferTaskChildren(database, teamId, cursor.getString(cursor.getColumnIndex("uid")), cursor.getString(cursor.getColumnIndex("entropy")));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            // 删除项目
            cursor = database.rawQuery("select entropy from project where uid=?", new String[]{projectUid});
            // The project row is deleted and logged under table id 99 only if it exists.
            if (cursor.moveToFirst()) {
                database.delete("project", "uid=?", new String[]{projectUid});
                saveRecord(database, teamId, 99, projectUid, cursor.getString(cursor.getColumnIndex("entropy")));
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            // An exception skips this line, so endTransaction rolls back every delete and log
            // write and rs stays false.
            database.setTransactionSuccessful();
            rs = true;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }
        // Broadcasts go out only after a commit: one for table 89 when at least one task moved,
        // and always one for table 99.
        if (rs) {
            Intent intent = new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(TodoDatabase.getInstance().getContext());
            if (transferCount > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("tableid", 89);
                bundle.putInt("editmode", 3);
                intent.putExtras(bundle);
                manager.sendBroadcast(intent);
            }

            // A fresh Intent is used because the first already carries table 89 extras.
            intent = new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
            Bundle bundle = new Bundle();
            bundle.putInt("tableid", 99);
            bundle.putInt("editmode", 3);
            intent.putExtras(bundle);
            manager.sendBroadcast(intent);
        }
        return rs;
    }

    public boolean transferSingleTask(long teamId, String taskUid, boolean background) {
        if (background) {
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    return transferSingleTask(Long.parseLong(params[0]), params[1], false);
                }

                @Override
                protected void onPostExecute(Boolean rs) {
                    super.onPostExecute(rs);
                    notifySyncResult(rs, 0);
                }
            }.execute(teamId + "", taskUid);
            return true;
        }
        boolean rs = false;
        // 任务
        SQLiteDatabase database = TodoDatabase.getInstance().getDatabase();
        database.beginTransaction();
        try {
            // A uid with no task row changes nothing, yet the transaction still commits and the
            // broadcast is still sent.
            transferTask(database, teamId, taskUid);
            database.setTransactionSuccessful();
            rs = true;
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
        if (rs) {
            Intent intent = new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
            Bundle bundle = new Bundle();
            bundle.putInt("tableid", 89);
            bundle.putInt("editmode", 3);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(TodoDatabase.getInstance().getContext()).sendBroadcast(intent);
        }
        return rs;
    }

    public void notifySyncResult(boolean rs, int flag) {
        throw null;
    }

    private static void transferTask(SQLiteDatabase database, long teamId, String taskUid) {
        // 任务
        String taskEntropy = null;
        Cursor cursor = null;
        try {
            // 任务
            cursor = database.rawQuery("select uid,entropy from task where uid=?", new String[]{taskUid});
            if (cursor.moveToFirst()) {
                taskEntropy = cursor.getString(cursor.getColumnIndex("entropy"));
                // The cursor is closed before the child transfers, which open their own cursors on
                // the same database.
                cursor.close();
                cursor = null;
                transferTaskChildren(database, teamId, taskUid, taskEntropy);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void transferTaskChildren(SQLiteDatabase database, long teamId, String taskUid, String taskEntropy) {
        // Each child table is matched on task_id. All child rows are logged and removed before the
        // task row itself is deleted and logged under table id 89. schedule is handled after its
        // alert, repeat and check rows.
        transferRows(teamId, taskUid, "attached_task_check", 83, "task_id", "uid", "entropy", database);
        transferRows(teamId, taskUid, "attached_task", 87, "task_id", "uid", "entropy", database);
        transferRows(teamId, taskUid, "attached_content", 86, "task_id", "uid", "entropy", database);
        transferRows(teamId, taskUid, "task_tag_map", 84, "task_id", "uid", "entropy", database);
        // 用户
        transferRows(teamId, taskUid, "task_user_map", 88, "task_id", "uid", "entropy", database);
        // 日程
        transferRows(teamId, taskUid, "schedule_alert", 77, "task_id", "uid", "entropy", database);
        transferRows(teamId, taskUid, "schedule_repeat", 78, "task_id", "uid", "entropy", database);
        transferRows(teamId, taskUid, "schedule_check", 76, "task_id", "uid", "entropy", database);
        transferRows(teamId, taskUid, "schedule", 79, "task_id", "uid", "entropy", database);
        // 删除
        database.delete("task", "uid=?", new String[]{taskUid});
        saveRecord(database, teamId, 89, taskUid, taskEntropy);
    }
}
