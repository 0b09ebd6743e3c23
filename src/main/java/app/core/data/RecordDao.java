/*
 * Keeps one row per team, table id and uid in the record table, noting how that item was last
 * changed locally, and announces each change with a local broadcast. Each public method looks the
 * row up with the same three-key query. It then updates the row if one is found or inserts a full
 * row if not, closes the cursor, and broadcasts the table id with a mode. Edit times are the
 * device clock plus the offset from AppPrefs. Every method uses the inherited dbHelper, which must
 * be set before the first call.
 */
package app.core.data;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import app.core.session.AppPrefs;

/**
 * Tracks local changes in the record table and broadcasts them.
 * edit_mode: 1 new, 2 modified, 3 entropy saved.
 */

public class RecordDao extends BaseModel {
    /**
     * The action of every broadcast; each call sends its own copy with its tableid and editmode
     * extras, as LocalBroadcastManager delivers later.
     */
    private Intent changeIntent = new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
    /**
     * Reassigned from the current context on every broadcast rather than fetched once.
     */
    private LocalBroadcastManager broadcastManager;


    /**
     * Sends a fresh copy of changeIntent with tableid and editmode extras, so the shared template
     * itself never carries extras.
     */
    private void broadcastChange(int tableId, int editMode) {
        broadcastManager = LocalBroadcastManager.getInstance(getContext());
        Bundle data = new Bundle();
        data.putInt("tableid", tableId);
        data.putInt("editmode", editMode);
        broadcastManager.sendBroadcast(new Intent(changeIntent).putExtras(data));
    }


    //记录被修改
    public long markEdited(long team, int tableId, String uid) {
        // Returns the update count when a row exists or the new row id when one is inserted. An
        // existing row is set to mode 2 whatever its old mode, and a missing one is inserted as
        // mode 1.
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        long row = 0;
        try {
            cursor = dbHelper.rawQuery(
                    "select * from record  where team_id =? AND table_id =? AND uid =?", new String[]{"" + team, "" + tableId, uid});
            // A match means the item already has a local change row, so only mode and time are
            // written.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                values.put("edit_mode", 2);
                // The stored time is the clock plus the AppPrefs difference: a clock of 1000 ms
                // and a difference of 250 store 1250.
                values.put("edit_time", System.currentTimeMillis() + AppPrefs.getInstance().getTimeDif());
                row = dbHelper.update("record", values, "team_id =? AND table_id = ? AND uid = ?", new String[]{"" + team, "" + tableId, uid});
            } else {
                values.put("team_id", team);
                values.put("table_id", tableId);
                values.put("uid", uid);
                values.put("edit_mode", 1);
                values.put("edit_time", System.currentTimeMillis() + AppPrefs.getInstance().getTimeDif());
                // Table ids 77 and 49 get privacy 30 and every other table gets 0. All three
                // methods use this rule on insert.
                values.put("privacy", (tableId == 77 || tableId == 49)? 30: 0);
                row = dbHelper.insert("record", values);
            }
        } finally {
            if (cursor != null) {
                // Closing in finally keeps a failing query or write from leaking the cursor. A
                // null cursor, left when rawQuery throws, is skipped.
                cursor.close();
            }
        }
        // Reached only after the cursor is closed and no exception was thrown above.
        broadcastChange(tableId, 1);
        return row;
    }


    /**
     * Returns the delete count, the update count or the new row id, depending on the branch taken.
     * A row in mode 2 or 3 is overwritten with the new entropy and edit time.
     */
    public long saveEntropy(long team, int tableId, String uid, String entropy) {
        // Stores the entropy as mode 3 and broadcasts mode 3. A row still in mode 1 is not
        // switched to mode 3: its row is deleted and no broadcast is sent.
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        long result = 0;
        try {
            cursor = dbHelper.rawQuery(
                    "select * from record  where team_id =? AND table_id =? AND uid =?", new String[]{"" + team, "" + tableId, uid});
            if (cursor.moveToFirst()) {
                int mode = cursor.getInt(cursor.getColumnIndex("edit_mode"));
                if (mode == 1) {
                    //for cancel edit note.
                    result = dbHelper.delete("record", "team_id =? AND table_id = ? AND uid = ?", new String[]{"" + team, "" + tableId, uid});
                } else {
                    values.put("edit_time", System.currentTimeMillis() + AppPrefs.getInstance().getTimeDif());
                    values.put("edit_mode", 3);
                    values.put("entropy", entropy);
                    result = dbHelper.update("record", values, "team_id =? AND table_id = ? AND uid = ?", new String[]{"" + team, "" + tableId, uid});
                    broadcastChange(tableId, 3);
                }
            } else {
                // With no row yet, the entropy is stored at once as a new mode 3 row, using the
                // same privacy rule.
                values.put("team_id", team);
                values.put("table_id", tableId);
                values.put("uid", uid);
                values.put("entropy", entropy);
                values.put("edit_mode", 3);
                values.put("edit_time", System.currentTimeMillis() + AppPrefs.getInstance().getTimeDif());
                values.put("privacy", (tableId == 77 || tableId == 49)? 30: 0);
                result = dbHelper.insert("record", values);
                broadcastChange(tableId, 3);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    //记录被修改
    public long markModified(long team, int tableId, String uid) {
        // Unlike markEdited, a row still in mode 1 keeps mode 1 and only gets a new edit time, so
        // an item created locally stays marked new. Rows in mode 2 or 3 become 2, and a missing
        // row is inserted as mode 2.
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        long row = 0;
        try {
            cursor = dbHelper.rawQuery(
                    "select * from record  where team_id =? AND table_id =? AND uid =?", new String[]{"" + team, "" + tableId, uid});
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                int oldMode = cursor.getInt(cursor.getColumnIndex("edit_mode"));
                if (oldMode != 1) {
                    values.put("edit_mode", 2);
                }
                values.put("edit_time", System.currentTimeMillis() + AppPrefs.getInstance().getTimeDif());
                row = dbHelper.update("record", values, "team_id =? AND table_id = ? AND uid = ?", new String[]{"" + team, "" + tableId, uid});
            } else {
                values.put("team_id", team);
                values.put("table_id", tableId);
                values.put("uid", uid);
                values.put("edit_mode", 2);
                values.put("edit_time", System.currentTimeMillis() + AppPrefs.getInstance().getTimeDif());
                values.put("privacy", (tableId == 77 || tableId == 49)? 30: 0);
                row = dbHelper.insert("record", values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Mode 2 is broadcast even when a mode 1 row kept its mode.
        broadcastChange(tableId, 2);
        return row;
    }
}
