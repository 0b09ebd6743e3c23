/*
 * Reads and writes table_position and, for local edits, mirrors each change into the change log
 * through TableModify.addModifyRecord with target type 4. Three layers build on each other. Raw
 * methods touch only the table. WithRec methods call a Raw method and log an add, edit or delete
 * only when it affected a row. WithTR methods wrap a WithRec call in a transaction so the row
 * change and its log row commit or roll back together. Queries filter by the default user's local
 * id, and processByDownLoadData applies server data through Raw methods only, so downloaded
 * changes are not logged.
 */
package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Map;

import net.renretix.olddatatrans.IEntityData;
import net.renretix.olddatatrans.MapEntityData;

/**
 * 该类提供对地址标签表的操作类
 * 
 */
public class TablePosition{

	
	/************************************************未处理后台/本地状态*********************************************************/
	/**
	 * 插入地址标签
	 * 
	 * @param data
	 *            地址标签数据
	 * @param db
	 * @return
	 */
	public static long insertPositionRaw(DPosition data, SQLiteDatabase db) {
		// Columns come from MetaComm.getContentValues; the new row id is returned, or -1 when
		// SQLite rejects the insert.
		ContentValues mValues = MetaComm.getContentValues(data);
		return db.insert("table_position", TPosition.Tag_Id, mValues);
	}

	
	/**
	 * 更新地址标签
	 * 
	 * @param data
	 *            地址标签数据
	 * @param db
	 * @return
	 */
	public static int updatePositionRaw(DPosition data, SQLiteDatabase db) {
		int num = 0;
		// Nothing is written and 0 is returned when data.isChanged() is false, which also makes
		// the WithRec caller skip its log entry.
		if (data.isChanged()) {
			ContentValues mValues = MetaComm.getContentValues(data);
			num = db.update("table_position", mValues,
					new StringBuilder(TPosition.Tag_Id ).append("=?").toString(),
					new String[] { data.getValueStr(TPosition.Tag_Id) });
		}
		return num;
	}

	
	/**
	 * 删除指定id的地址标签
	 * 
	 * 
	 * @param id
	 *             地址标签id(serverside ID)
	 * @param db
	 * @return
	 */
	public static int delPositionRaw(String id, SQLiteDatabase db) {
		// Returns the number of rows removed, which is 0 when the id is absent.
		return db.delete("table_position", new StringBuilder(TPosition.Tag_Id).append("=?").toString(),
				new String[] { id });
	}

	
	
	
	
	
	
	/************************************************已经处理本地/服务器状态*********************************************************/
	/**
	 * 插入地址标签
	 * 
	 * @param data
	 *            地址标签数据
	 * @param db
	 * @return
	 */
	public static long insertPositionWithRec(DPosition data, SQLiteDatabase db) {
		// The row is inserted first, then, when it went in, an add record (type 4, mode 1) is written keyed by the
		// data's own id.
		long mid = TablePosition.insertPositionRaw(data, db);
		// 目标类型4：地址标签，修改模式1：添加
		if (mid != -1) {
			TableModify.addModifyRecord(4, data.getValueStr(TPosition.Tag_Id),
					1, db);
		}
		return mid;
	}

	
	/**
	 * 更新地址标签
	 * 
	 * @param data
	 *            地址标签数据
	 * @param db
	 * @return
	 */
	public static int updatePositionWithRec(DPosition data, SQLiteDatabase db) {
		// A zero count, from unchanged data or a missing id, means no edit record is written.
		int mid = TablePosition.updatePositionRaw(data, db);
		if (mid > 0) {
			// 修改模式2：编辑
			TableModify.addModifyRecord(4, data.getValueStr(TPosition.Tag_Id),
					2, db);
		}
		return mid;
	}
	

	
	/**
	 * 删除指定id的地址标签并添加修改记录
	 * @param pid
	 * @param db
	 * @return
	 */
	public static int delPostionWithRec(String pid, SQLiteDatabase db) {
		
		// The log row is keyed by pid itself and written only when a row was removed, so deleting
		// an unknown id leaves the log untouched.
		int num = TablePosition.delPositionRaw(
				pid, db);
		if (num > 0) {
			// 修改模式3：删除
			TableModify.addModifyRecord(
					4, pid,
					3, db);
		}
		return num;
	}
	
	
	/**
	 * 删除指定id的地址标签以及be updated task
	 * @param pid
	 * @param db
	 * @return
	 */
	public static int delPostionAndUpdateAffairWithRec(String pid, SQLiteDatabase db) {
		Cursor cur = null;
		int num = TablePosition.delPositionRaw(
				pid, db);
		if (num > 0) {
			
			// After the delete record is logged, each affair found by this position id is
			// reassigned to "-1" through TableAffair.
			TableModify.addModifyRecord(
					4, pid,
					3, db);
			try {
				cur= TableAffair.getAffairByPositionId(pid, db);
				if (cur.getCount() > 0) {
					// The cursor is walked by index with moveToPosition; the affair updates go
					// through the same db, so inside a WithTR wrapper they share its transaction.
					for (int i = 0; i < cur.getCount(); i++) {
						cur.moveToPosition(i);
						String aid = cur.getString(cur
								.getColumnIndex("affair_id"));
						// "-1"表示无地址标签
						TableAffair.updateAffairPositionWithRec(aid, "-1", db);
					}
				}
			} finally {
				if (cur != null)
					cur.close();
			}
			
		}
		return num;
	}
	

	/**
	 * 插入地址标签和修改记录（事务处理）
	 * 
	 * @param data
	 * @param db
	 * @return
	 */
	public static boolean insertPositionWithTR(DPosition data, SQLiteDatabase db) {
		// Any exception from the insert or its log write skips setTransactionSuccessful, so
		// endTransaction rolls both back and false is returned. The result reflects only whether
		// something threw, not the row id from the insert.
		db.beginTransaction();
		boolean result=false;
		try {
			 TablePosition.insertPositionWithRec(data, db);
			 result =true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result =false;
			Log.d("ICY", "in insert position -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 更新地址标签和修改记录（事务处理）
	 * 
	 * @param data
	 * @param db
	 * @return
	 */
	public static boolean updatePositionWithTR(DPosition data, SQLiteDatabase db) {
		// True whenever no exception occurs, including when updatePositionWithRec changed 0 rows.
		db.beginTransaction();
		boolean result=false;
		try {
			TablePosition.updatePositionWithRec(data, db);
			 result =true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result =false;
			Log.d("ICY", "in update position  -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}

	
	/**
	 * 删除地址标签和修改记录、任务关联部分（事务处理）
	 * 
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean delPositionWithTR(String id, SQLiteDatabase db) {
		// Runs the delete that also detaches affairs, so the position delete, its log row and
		// every affair reassignment commit as one unit.
		db.beginTransaction();
		boolean result =false;
		try {
			 TablePosition.delPostionAndUpdateAffairWithRec(id, db);
			result =true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result =false;
			Log.d("ICY", "in del position  -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}

	
	/**
	 * 删除地址标签和相关内容（事务处理）
	 * 
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean delPositionAndRelatedByIdWithTR(String id, SQLiteDatabase db) {
		// Unlike delPositionWithTR, affairs under this position are deleted together with their
		// related content rather than reassigned.
		db.beginTransaction();
		boolean result=false;
		Cursor cur = null;
		try {
			 TablePosition.delPostionWithRec(id, db);
			
			try {
				// The affair lookup runs even when delPostionWithRec removed nothing, so affairs
				// still pointing at an id with no position row are deleted too.
				cur=TableAffair.getAffairByPositionId(id, db);
				if (cur.getCount() > 0) {
					for (int i = 0; i < cur.getCount(); i++) {
						cur.moveToPosition(i);
						String aid = cur.getString(cur
								.getColumnIndex("affair_id"));
						TableAffair.delAffairAndRelatedContentWithRec(aid, db);
					}
				}
			} finally {
				if (cur != null)
					cur.close();
			}
			 result =true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result =false;
			Log.d("ICY", "in del position and related  -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	

	/************************************************以下为普通查询操作*************************************************/
	/**
	 * 从数据库中获取指定id的标签数据
	 * 
	 * @param id
	 * @param db
	 * @return
	 */
	public static DPosition getPositionById(String id, SQLiteDatabase db) {
		DPosition data = null;
		// The id "-1" stands for no position and returns null without a query; id must be non-null
		// because equals is called on it.
		if (!id.equals("-1")) {
			Cursor cur = null;
			try {
				cur =db.rawQuery("select * "
					+ " from table_position where " 
					+ TPosition.Tag_Id + "=? ", new String[] { id });
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					// Only the first matching row is mapped into a new DPosition through
					// MetaComm.getDataFromCursor.
					data = (DPosition) (MetaComm.getDataFromCursor(cur, new DPosition()));
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return data;
	}

	
	/**
	 * 判断指定id的标签数据是否存在
	 * 
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean isPositionExist(String id, SQLiteDatabase db) {
		boolean result=false;
		// Uses the same "-1" shortcut as getPositionById, so that id always yields false.
		if (!id.equals("-1")) {
			Cursor cur = null;
			try {
				cur = db
					.rawQuery("select *  from table_position where " 
							+ TPosition.Tag_Id + "=? ", new String[] { id });
				if (cur.getCount() > 0) {
					result=true;
				}
			} finally {
				if (cur != null)
					cur.close();
			}
			
		}
		return result;
	}
	
	

	
	/**
	 * 获得所有地址标签（简化型）
	 * 
	 * @param db
	 * @return
	 */
	public static Cursor getAllPositionSimple(SQLiteDatabase db) {
		long userId = SiDUser.getInstance().getDefaultUserLocalId(db);
		// This cursor is returned unmoved, unlike the other list queries, so the caller must
		// position it before reading and must close it.
		Cursor cur = db
				.rawQuery("select * " 
						+ " from table_position where " 
						+ TPosition.Tag_UserLocalId + "=?",
						new String[] { String.valueOf(userId) });

		return cur;
	}
	
	
	
	/**
	 * 获得所有地址标签（详细型）
	 * 
	 * @param db
	 * @return
	 */
	public static Cursor getAllPosition(SQLiteDatabase db) {
		long userId = SiDUser.getInstance().getDefaultUserLocalId(db);
		// The id column is renamed to TPosition.Tag_Id_ForLV, so readers must use that alias
		// rather than TPosition.Tag_Id.
		Cursor cur = db.rawQuery("select " 
				+ TPosition.Tag_Id + " as " + TPosition.Tag_Id_ForLV + "," 
				+ TPosition.Tag_Name + "," 
				+ TPosition.Tag_UserLocalId + "," 
				+ TPosition.Tag_Latitude + "," 
				+ TPosition.Tag_Longitude 
				+ " from table_position where " 
				+ TPosition.Tag_UserLocalId + "=?", new String[] { String.valueOf(userId) });

		if (cur != null) {// 先判断是否为空，防止移动游标时触发空指针
			cur.moveToFirst();
		}
		return cur;
	}
	


	/**
	 * 获得所有地址标签,该地址下的任务中的所有已完成的任务数,和所有的任务数(动态统计)
	 * 
	 * @param db
	 * @return
	 */
	public static Cursor getAllPositionAndAffairInfo(SQLiteDatabase db) {
		long userId = SiDUser.getInstance().getDefaultUserLocalId(db);
		// Left joins keep positions with no affairs or schedules, and grouping by position id
		// yields one row per position, highest id first. The finished count sums finished_status
		// and the total counts schedule ids, e.g. three schedules with statuses 1, 0, 1 give 2 and
		// 3. A position with no schedules gets a count of 0 and a NULL sum. The other schedule
		// columns come from one row of each group.
		String sql = "select " 
				+ "table_position." + TPosition.Tag_Id + " as " + TPosition.Tag_Id_ForLV +"," 
				+ "table_position." + TPosition.Tag_Name + "," 
				+ "table_position." + TPosition.Tag_UserLocalId +"," 
				+ "table_affair.affair_id," 
				+ "table_schedule.schedule_id," 
				+ "table_schedule.start_time," 
				+ "table_schedule.end_time," 
				+ "table_schedule.finished_status," 
				+ "table_schedule.finished_time," 
				+ "sum(table_schedule.finished_status) as " + TPosition.Tag_FinishedAffairNumAtPosition +"," 
				+ "count(table_schedule.schedule_id) as " + TPosition.Tag_AffairNumAtPosition 
				+ " from (table_position" 
				+ " left join table_affair on table_position." + TPosition.Tag_Id + "=table_affair.position_id left join " 
				+ "table_schedule on table_schedule.task_id=table_affair.affair_id)" 
				+ " where " 
				+ "table_position." + TPosition.Tag_UserLocalId + "=? group by table_position." + TPosition.Tag_Id 
				+ " order by table_position." + TPosition.Tag_Id + " desc";
		Cursor cur = db.rawQuery(sql,
						new String[] { String.valueOf(userId) });

		if (cur != null) {// 先判断是否为空，防止移动游标时触发空指针
			cur.moveToFirst();
		}
		return cur;
	}
	

	
	

	/**
	 * 根据标签名称和当前用户id获取对应标签id,此函数有必要公开为public吗？
	 * 
	 * @param db
	 * @param position
	 * @return
	 */
	public static String getPositionId(SQLiteDatabase db, String position) {
		long userId = SiDUser.getInstance().getDefaultUserLocalId(db);
		// "-1" is returned when no row matches the name for the current user; when names repeat,
		// the first row wins.
		String id = "-1";
		Cursor cur = null;
		try {
			cur = db.rawQuery("select * "
					+ " from table_position where " 
					+ TPosition.Tag_Name + "=? and " + TLabel.Tag_UserLocalId + "=?",
					new String[] { position, String.valueOf(userId) });
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				id = cur.getString(cur.getColumnIndex(TPosition.Tag_Id));
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return id;
	}
	

	
	
	
	/**
	 * 该函数是从服务器端下载那边调用的，专门用来处理下载的数据
	 * @param editMode
	 * @param dataId
	 * @param data
	 * @param db
	 * @return
	 */
	public static int processByDownLoadData(int editMode, String dataId,
			Map<String, String> data,SQLiteDatabase db){
		int result=0;
		// Mode 3 deletes through the Raw method, so a server delete writes no change-log row; any
		// other mode is treated as add-or-update.
		if(editMode==3)
			//删除标签
			result=TablePosition.delPositionRaw(dataId, db);
		else{
			//根据传过来的属性值先创建相应的position
			IEntityData de = new MapEntityData();
			((MapEntityData)de).putData(data);
			DPosition dp= (DPosition)MetaComm.getDataFromWebEntity(de, new DPosition());
			//更新其中的userLocalId
			dp.setValue(SiDUser.getInstance().getDefaultUserLocalId(db), TPosition.Tag_UserLocalId);
			//更新其中的serverId为客户端的Id
			dp.setValue(dataId, TPosition.Tag_Id);
			//已存在则更新，否则插入
			if(TablePosition.isPositionExist(dataId, db)){
				result=TablePosition.updatePositionRaw(dp, db);
			}else if(TablePosition.insertPositionRaw(dp, db)>0){
				result=1;
			}
		}
		return result;
	}
	
	
	
	
}
