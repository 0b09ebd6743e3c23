/*
 * Reads and writes rows of table_affair on a database the caller supplies, in three layers. The
 * Raw methods touch only table_affair. The WithRec methods wrap them and log each change through
 * TableModify.addModifyRecord, with mode 1 for an insert, 2 for an update and 3 for a delete. The
 * WithTR methods run WithRec work inside one transaction and turn any exception into a false
 * result. processByDownLoadData applies downloaded changes through the Raw layer only, so those
 * changes write no modify records.
 */
package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.olddatatrans.IEntityData;
import net.renretix.olddatatrans.MapEntityData;

public class TableAffair {

    /**
     * Builds the column values from the whole DAffair through MetaComm and returns the new row id,
     * which SQLiteDatabase.insert reports as -1 on failure; affair_id is the null-column hack for
     * an otherwise empty row.
     */
    private static long insertAffairRaw(DAffair data, SQLiteDatabase db) {
        ContentValues mValues = MetaComm.getContentValues(data);
        return db.insert("table_affair", "affair_id", mValues);
    }

    /**
     * Writes only when the DAffair reports changes and otherwise returns 0 without touching the
     * database; the WithRec layer uses the returned count to decide whether to log.
     */
    public static int updateAffairByIdRaw(DAffair data, SQLiteDatabase db) {
        int num = 0;
        if (data.isChanged()) {
            // The timestamp is set before the values are built so the new time goes out in the
            // same update.
            data.setValue(System.currentTimeMillis(), "dev_update_time");
            ContentValues mValues = MetaComm.getContentValues(data);
            num = db.update("table_affair", mValues, "affair_id=?",
                    new String[] { data.getValueStr("affair_id") });
        }
        return num;
    }

    /**
     * Changes only project_id of the matching affair and returns the number of rows updated, which
     * is 0 when aid matches nothing.
     */
    public static int updateAffairProjectIdRaw(String aid, String newPId, SQLiteDatabase db) {
        ContentValues mValues = new ContentValues();
        mValues.put("project_id", newPId);
        return db.update("table_affair", mValues, "affair_id = ?", new String[] { aid });
    }

    /**
     * Works like the project update but on position_id.
     */
    public static int updateAffairPositionIdRaw(String aid, String newPId, SQLiteDatabase db) {
        ContentValues mValues = new ContentValues();
        mValues.put("position_id", newPId);
        return db.update("table_affair", mValues, "affair_id = ?", new String[] { aid });
    }

    /**
     * Returns the number of rows deleted; the related schedules, media and labels are left in
     * place.
     */
    public static int delAffairByIdRaw(String aid, SQLiteDatabase db) {
        return db.delete("table_affair", "affair_id=?", new String[] { aid });
    }

    // it doesn't support transaction.
    public static long insertAffairWithRec(DAffair data, SQLiteDatabase db) {
        // The modify record is written whatever id the insert returned, so a caller that needs
        // success must check the id, as the transactional insert does.
        long id = insertAffairRaw(data, db);
        TableModify.addModifyRecord(1, data.getValueStr("affair_id"), 1, db);
        return id;
    }

    // not support transaction
    public static int updateAffairByIdWithRec(DAffair data, SQLiteDatabase db) {
        int num = updateAffairByIdRaw(data, db);

        if (num > 0) {// update successfully
            TableModify.addModifyRecord(1, data.getValueStr("affair_id"), 2, db);
        }
        return num;
    }

    // not support transaction
    public static int updateAffairProjectWithRec(String aid, String newPId, SQLiteDatabase db) {
        int num = updateAffairProjectIdRaw(aid, newPId, db);

        if (num > 0) { // update successfully
            TableModify.addModifyRecord(1, aid, 2, db);
        }
        return num;
    }

    // not support transaction
    public static int updateAffairPositionWithRec(String aid, String newPId, SQLiteDatabase db) {
        int num = updateAffairPositionIdRaw(aid, newPId, db);

        if (num > 0) { // update successfully
            TableModify.addModifyRecord(1, aid, 2, db);
        }
        return num;
    }

    // not support transaction
    public static int delAffairByIdWithRec(String aid, SQLiteDatabase db) {
        int num = delAffairByIdRaw(aid, db);

        if (num > 0) {// delete successfully
            TableModify.addModifyRecord(1, aid, 3, db);
        }
        return num;
    }

    // not support transaction
    public static int delAffairAndRelatedContentWithRec(String aid, SQLiteDatabase db) {
        // Related rows are removed only when the affair row existed, so a second call for the same
        // aid deletes nothing and logs nothing.
        int num = delAffairByIdWithRec(aid, db);

        if (num > 0) {// delete affair successfully
            // delete the related schedule
            TableSchedule.delScheduleByAffairIdWithRec(aid, db);

            // delete the related media
            TableMedia.delMediaByAffairIdWithRec(aid, db);

            // delete the related label
            TableRLabelAffair.delRelationByAffairIdWithRec(aid, db);
        }
        return num;
    }

    // use transaction to ensure data's synchronization
    public static boolean insertAffair_Media_Schedule_RTA_WithTR(DAffair affairData, ArrayList<DMedia> mediaList,
            ArrayList<DSchedule> scheduleList, ArrayList<DRLabelAffair> rLAList, SQLiteDatabase db, Context context) {
        boolean result = true;
        // Every step below shares one transaction. If any step throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the affair together with its media, schedules and
        // label relations.
        db.beginTransaction();
        try {
            // insert signals failure by returning -1 rather than throwing, so the -1 is turned
            // into an exception to force the rollback.
            if (insertAffairWithRec(affairData, db) == -1) {
                throw new IllegalStateException("affair insert returned -1");
            }
            TableMedia.insertMediasWithRec(mediaList, db);
            TableSchedule.insertSchedulesWithRec(scheduleList, db, context);
            TableRLabelAffair.insertRelationsWithRec(rLAList, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("ICY", "in insert affair and related--an fatal error!!");
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public static boolean updateAffairByIdWithTR(DAffair data, SQLiteDatabase db) {
        boolean result = true;
        db.beginTransaction();
        try {
            // The update count is ignored, so true comes back even when nothing changed or no row
            // matched; only an exception yields false.
            updateAffairByIdWithRec(data, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("ICY", "in update affair--an fatal error!!");
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public static boolean delAffairAndRelatedContentWithTR(String aid, SQLiteDatabase db) {
        boolean result = true;
        db.beginTransaction();
        try {
            delAffairAndRelatedContentWithRec(aid, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("ICY", "in insert affair and related--an fatal error!!");
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns the first matching row as a DAffair, or null when affair_id matches no row, and
     * always closes the cursor.
     */
    public static DAffair getAffairById(String id, SQLiteDatabase db) {

        DAffair data = null;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select *  from table_affair where affair_id=? ", new String[] { id });
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    data = (DAffair) MetaComm.getDataFromCursor(cursor, new DAffair());
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return data;
    }

    /**
     * Any number of matching rows above zero counts as existing.
     */
    public static boolean isAffairExist(String id, SQLiteDatabase db) {

        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select *  from table_affair where affair_id=? ", new String[] { id });
            if (cursor.getCount() > 0) {
                result = true;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    // query the data corresponding to a project
    public static Cursor getAffairByProjectId(String pid, SQLiteDatabase db) {
        // The cursor comes back open and already moved to its first row, and the caller must close
        // it; on an empty result moveToFirst simply returns false.
        Cursor cursor = db.rawQuery("select *  from table_affair where project_id=? ",
                new String[] { pid });
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    // query the affairs corresponding to a position
    public static Cursor getAffairByPositionId(String pid, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select *  from table_affair where position_id=? ",
                new String[] { pid });
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    // query the affairs of the default user
    public static Cursor getAffair(SQLiteDatabase db) {
        // Rows are filtered by the default user's local id, which is looked up through SiDUser on
        // each call.
        long userLocalId = SiDUser.getInstance().getDefaultUserLocalId(db);
        Cursor cursor = db.rawQuery("select *  from table_affair where user_local_id=?",
                new String[] { String.valueOf(userLocalId) });
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    // process the download data: add, update or delete the data
    // editMode: the edit mode for this download data: add/modify/delete
    // contentId: the id string of this download data
    // data: the data map corresponding to this data
    public static int processByDownLoadData(int editMode, String contentId, Map<String, String> data, SQLiteDatabase db) {
        Log.d("ICY", "");

        // The result is the number of rows deleted or updated, or 1 for a successful insert, and 0
        // when nothing was written.
        int result = 0;
        if (editMode == 3) { // delete this data--record
            // The delete uses the Raw call, so no modify record is written and the related
            // schedules, media and labels stay.
            result = delAffairByIdRaw(contentId, db);
        } else { // add or update data
            // convert the web map data into DAffair
            IEntityData srcData = new MapEntityData();
            srcData.putData(data);
            DAffair dAffair = (DAffair) MetaComm.getDataFromWebEntity(srcData, new DAffair());
            // The owner and id are forced onto the converted object and override whatever the map
            // carried under those columns.
            dAffair.setValue(SiDUser.getInstance().getDefaultUserLocalId(db), "user_local_id");
            dAffair.setValue(contentId, "affair_id");

            // For example, with editMode 2 and a contentId already stored, the row is updated and
            // the update count is returned. With an unknown contentId the same data is inserted
            // instead, so add and modify are treated alike.
            if (isAffairExist(contentId, db)) { // the update data
                result = updateAffairByIdRaw(dAffair, db);
            } else { // insert the data
                long newId = insertAffairRaw(dAffair, db);
                Log.d("ICY", "the insert affair id:" + newId);
                // A failed insert gives -1 and leaves result at 0.
                if (newId > 0) {
                    result = 1;
                }

            }
        }
        Log.d("ICY", "local user id:" + SiDUser.getInstance().getDefaultUserLocalId(db));
        Log.d("ICY", "the process affair result:" + result);
        return result;
    }
}
