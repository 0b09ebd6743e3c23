/*
 * Keeps the local record table in step with edits. The table is a change log with one row per team
 * id, table id and uid. Each of r_add, r_update and r_del first queries for that row. It then
 * either updates the row or inserts a full one with privacy and edit_time. Where it finishes, it
 * posts a local broadcast with the table id and an edit mode. The edit_mode column folds
 * successive edits: a row still marked new stays new on update and is removed outright on delete.
 * All database work goes through the inherited db, and the broadcast uses the inherited context.
 */
package cn.fenvefen.xsqlite;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.fenvefen.xsqlite.cv.CVDataAction;
import cn.fenvefen.xsqlite.cv.CVRecord;
import cn.fenvefen.xsqlite.data.DUserInfo;

public class XMRecord extends BaseModel{
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * One Intent is reused for every broadcast; each send replaces the same two extras.
     */
    private Intent operateRecordChangedIntent = new Intent(CVDataAction.Action_OperateRecordChanged);

    public XMRecord(){}

    /**
     * Logs a creation. If a row already exists, edit_mode becomes modify and edit_time is
     * refreshed; otherwise a full row is inserted as new. Returns the update count or the insert
     * row id, and broadcasts the new mode on both paths.
     */
    public long r_add(long team_id, int table_id, String uuid){

        ContentValues data = new ContentValues();
        Cursor cursor = null;
        long result;
        try{
            cursor = db.rawQuery("select * from record  where team_id =? AND table_id =? AND uid =?",
                    new String[]{""+team_id, ""+table_id, uuid});


            if(cursor.moveToFirst() && cursor.getCount()>0){
                data.put("edit_mode", CVRecord.EDIT_MODE_MODIFY);
                // edit_time is the device clock in milliseconds plus the offset that DUserInfo
                // holds.
                data.put("edit_time", System.currentTimeMillis()+ DUserInfo.getInstance().getTimeDiff());
                result = db.update("record", data, "team_id =? AND table_id = ? AND uid = ?",
                        new String[]{""+team_id, ""+table_id, uuid});
            }else{
                data.put("team_id", team_id);
                data.put("table_id", table_id);
                data.put("uid", uuid);
                data.put("edit_mode", CVRecord.EDIT_MODE_NEW);
                data.put("edit_time", System.currentTimeMillis()+ DUserInfo.getInstance().getTimeDiff());

                //私人表单独处理
                if(table_id == 77 || table_id == 49){
                    data.put("privacy", CVRecord.PRIVACY_SYNC_PRIVATE);
                }else{
                    data.put("privacy", CVRecord.PRIVACY_SYNC_ALL);
                }
                result = db.insert("record", data);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        sendRecordChangeBroadCast(table_id, CVRecord.EDIT_MODE_NEW);
        return result;
    }

    /**
     * Logs a modification; when no row exists, one is inserted directly in modify mode.
     */
    public long r_update(long team_id, int table_id, String uuid){

        ContentValues data = new ContentValues();
        Cursor cursor = null;
        long result;
        try{
            cursor = db.rawQuery("select * from record  where team_id =? AND table_id =? AND uid =?",
                    new String[]{""+team_id, ""+table_id, uuid});


            if(cursor.moveToFirst() && cursor.getCount()>0){
                //只有当上个编辑动作不是新建时才修改动作为更新
                int lastEditMode = cursor.getInt(cursor.getColumnIndex("edit_mode"));
                // Example: a row added locally (mode 1) and then edited keeps mode 1, so it stays
                // a creation in the log; a row at mode 2 or 3 is set to 2.
                if(lastEditMode != CVRecord.EDIT_MODE_NEW){
                    data.put("edit_mode", CVRecord.EDIT_MODE_MODIFY);
                }
                data.put("edit_time", System.currentTimeMillis()+ DUserInfo.getInstance().getTimeDiff());
                result = db.update("record", data, "team_id =? AND table_id = ? AND uid = ?",
                        new String[]{""+team_id, ""+table_id, uuid});
            }else{
                data.put("team_id", team_id);
                data.put("table_id", table_id);
                data.put("uid", uuid);
                data.put("edit_mode", CVRecord.EDIT_MODE_MODIFY);
                data.put("edit_time", System.currentTimeMillis()+ DUserInfo.getInstance().getTimeDiff());

                //私人表单独处理
                if(table_id == 77 || table_id == 49){
                    data.put("privacy", CVRecord.PRIVACY_SYNC_PRIVATE);
                }else{
                    data.put("privacy", CVRecord.PRIVACY_SYNC_ALL);
                }

                result = db.insert("record", data);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        sendRecordChangeBroadCast(table_id, CVRecord.EDIT_MODE_MODIFY);
        return result;
    }


    /**
     * Logs a deletion and stores the given entropy. Returns the delete count, the update count or
     * the insert row id, depending on the path taken.
     */
    public long r_del(long team_id, int table_id, String uuid, String entropy){

        ContentValues data = new ContentValues();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("select * from record  where team_id =? AND table_id =? AND uid =?",
                    new String[]{""+team_id, ""+table_id, uuid});


            if(cursor.moveToFirst()){
                //只有当上个编辑动作为新建时直接删除记录，其他动作时修改动作为删除
                int lastEditMode = cursor.getInt(cursor.getColumnIndex("edit_mode"));
                // A row still in new mode is deleted outright, leaving no log entry; this path
                // returns without sending a broadcast.
                if(lastEditMode == CVRecord.EDIT_MODE_NEW){
                    return db.delete("record", "team_id =? AND table_id = ? AND uid = ?",
                            new String[]{"" + team_id, "" + table_id, uuid});
                }

                data.put("edit_time", System.currentTimeMillis()+ DUserInfo.getInstance().getTimeDiff());
                data.put("edit_mode", CVRecord.EDIT_MODE_DELETE);
                data.put("entropy", entropy);

                long result = db.update("record", data, "team_id =? AND table_id = ? AND uid = ?",
                        new String[]{""+team_id, ""+table_id, uuid});

                sendRecordChangeBroadCast(table_id, CVRecord.EDIT_MODE_DELETE);
                return result;
            }else{
                // With no existing row, a delete entry is inserted with all key columns so the
                // removal is still recorded.
                data.put("team_id", team_id);
                data.put("table_id", table_id);
                data.put("uid", uuid);
                data.put("entropy", entropy);
                data.put("edit_mode", CVRecord.EDIT_MODE_DELETE);
                data.put("edit_time", System.currentTimeMillis()+ DUserInfo.getInstance().getTimeDiff());

                //私人表单独处理
                if(table_id == 77 || table_id == 49){
                    data.put("privacy", CVRecord.PRIVACY_SYNC_PRIVATE);
                }else{
                    data.put("privacy", CVRecord.PRIVACY_SYNC_ALL);
                }

                long result = db.insert("record", data);

                sendRecordChangeBroadCast(table_id, CVRecord.EDIT_MODE_DELETE);
                return result;
            }
        } finally {
            // This also runs when a branch returns early, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the table id and edit mode into the shared intent and sends it through the
     * process-local broadcast manager, so only receivers in this app get it.
     */
    private void sendRecordChangeBroadCast(int tableId, int editMode){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        Bundle b = new Bundle();
        b.putInt(CVDataAction.ExtraDataKey_TableId, tableId);
        b.putInt(CVDataAction.ExtraDataKey_EditMode, editMode);
        operateRecordChangedIntent.putExtras(b);
        mLocalBroadcastManager.sendBroadcast(operateRecordChangedIntent);
    }
}
