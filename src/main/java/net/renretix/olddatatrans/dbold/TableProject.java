/*
 * Handles the project table named by DProject.Value_TableName in the same three layers as the
 * position code. Raw methods change only that table. WithRec methods add a change-log entry of
 * target type 5 through TableModify.addModifyRecord when a row was affected. WithTR methods run a
 * WithRec call inside one transaction so the table and the log stay in step. Queries return only
 * rows of the default user, and processByDownLoadData applies server records through Raw methods,
 * leaving the log untouched.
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
 * 该类提供对项目表的操作类
 * 
 */
public class TableProject{

	
	/************************************************未处理后台/本地状态*********************************************************/
	/**
	 * 插入项目
	 * 
	 * @param data
	 *            项目数据
	 * @param db
	 * @return
	 */
	public static long insertProjectRaw(DProject data, SQLiteDatabase db) {
		// Returns the new row id, or -1 if SQLite rejects the insert; TProject.Tag_Id is passed as
		// the null-column hack for an empty value set.
		ContentValues mValues = MetaComm.getContentValues(data);
		return db.insert(DProject.Value_TableName, TProject.Tag_Id, mValues);
	}

	
	/**
	 * 更新项目
	 * 
	 * @param data
	 *            项目数据
	 * @param db
	 * @return
	 */
	public static int updateProjectRaw(DProject data, SQLiteDatabase db) {
		int num = 0;
		// Unchanged data skips the write and returns 0, which stops updateProjectWithRec from
		// logging an edit.
		if (data.isChanged()) {
			ContentValues mValues = MetaComm.getContentValues(data);
			num = db.update(DProject.Value_TableName, mValues,
					new StringBuilder(TProject.Tag_Id ).append("=?").toString(),
					new String[] { data.getValueStr(TProject.Tag_Id) });
		}
		return num;
	}

	
	/**
	 * 删除指定id的项目
	 * 
	 * 
	 * @param id
	 *             项目id(serverside ID)
	 * @param db
	 * @return
	 */
	public static int delProjectRaw(String id, SQLiteDatabase db) {
		// The count of removed rows is returned, 0 for an unknown id.
		return db.delete(DProject.Value_TableName, new StringBuilder(TProject.Tag_Id).append("=?").toString(),
				new String[] { id });
	}

	
	
	
	
	
	
	/************************************************已经处理本地/服务器状态*********************************************************/
	/**
	 * 插入项目
	 * 
	 * @param data
	 *            项目数据
	 * @param db
	 * @return
	 */
	public static long insertProjectWithRec(DProject data, SQLiteDatabase db) {
		// The project row is inserted first, then, if the insert succeeded, an add record (type 5,
		// mode 1) is written using the project's id.
		long mid = TableProject.insertProjectRaw(data, db);
		if (mid != -1) {
			// 目标类型5：项目，修改模式1：添加
			TableModify.addModifyRecord(5, data.getValueStr(TProject.Tag_Id),
					1, db);
		}
		return mid;
	}

	
	/**
	 * 更新项目
	 * 
	 * @param data
	 *            项目数据
	 * @param db
	 * @return
	 */
	public static int updateProjectWithRec(DProject data, SQLiteDatabase db) {
		// An edit record is logged only for a positive row count, and addModifyRecord keeps a
		// pending add (mode 1) as an add.
		int mid = TableProject.updateProjectRaw(data, db);
		if (mid > 0) {
			// 修改模式2：编辑
			TableModify.addModifyRecord(5, data.getValueStr(TProject.Tag_Id),
					2, db);
		}
		return mid;
	}
	

	
	/**
	 * 删除指定id的项目并添加修改记录
	 * @param pid
	 * @param db
	 * @return
	 */
	public static int delProjectWithRec(String pid, SQLiteDatabase db) {
		
		// The delete record is keyed by the passed pid and written only after a row went away.
		int num = TableProject.delProjectRaw(
				pid, db);
		if (num > 0) {
			// 修改模式3：删除
			TableModify.addModifyRecord(
					5, pid,
					3, db);
		}
		return num;
	}
	
	
	/**
	 * 删除指定id的项目以及be updated task
	 * @param pid
	 * @param db
	 * @return
	 */
	public static int delProjectAndUpdateAffairWithRec(String pid, SQLiteDatabase db) {
		Cursor cur = null;
		int num = TableProject.delProjectRaw(
				pid, db);
		if (num > 0) {
			
			// The log entry is written before the affairs are touched; each affair with this
			// project id is then set to "-1", meaning no project.
			TableModify.addModifyRecord(
					5, pid,
					3, db);
			try {
				cur= TableAffair.getAffairByProjectId(pid, db);
				if (cur.getCount() > 0) {
					// Indexing with moveToPosition visits every returned affair, and all updates
					// share db and therefore the caller's transaction.
					for (int i = 0; i < cur.getCount(); i++) {
						cur.moveToPosition(i);
						String aid = cur.getString(cur
								.getColumnIndex("affair_id"));
						// "-1"表示无项目
						TableAffair.updateAffairProjectWithRec(aid, "-1", db);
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
	 * 插入项目和修改记录（事务处理）
	 * 
	 * @param data
	 * @param db
	 * @return
	 */
	public static boolean insertProjectWithTR(DProject data, SQLiteDatabase db) {
		db.beginTransaction();
		boolean result=false;
		try {
			 // Unlike the update and delete wrappers, the result also checks the row id: a
			 // rejected insert that throws nothing returns false, though the transaction is still
			 // marked successful.
			 result = TableProject.insertProjectWithRec(data, db) != -1;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result =false;
			Log.d("ICY", "in insert project -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 更新项目和修改记录（事务处理）
	 * 
	 * @param data
	 * @param db
	 * @return
	 */
	public static boolean updateProjectWithTR(DProject data, SQLiteDatabase db) {
		// Any exception rolls back both the project update and its log row; true means only that
		// nothing threw, even if no row changed.
		db.beginTransaction();
		boolean result=false;
		try {
			TableProject.updateProjectWithRec(data, db);
			 result =true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result =false;
			Log.d("ICY", "in update project  -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}

	
	/**
	 * 删除项目和修改记录、任务关联部分（事务处理）
	 * 
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean delProjectWithTR(String id, SQLiteDatabase db) {
		// Wraps the variant that reassigns affairs, so the project delete, its log entry and each
		// affair update commit or roll back together.
		db.beginTransaction();
		boolean result =false;
		try {
			 TableProject.delProjectAndUpdateAffairWithRec(id, db);
			result =true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result =false;
			Log.d("ICY", "in del project  -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}

	
	/**
	 * 删除项目和相关内容（事务处理）
	 * 
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean delProjectAndRelatedByIdWithTR(String id, SQLiteDatabase db) {
		// Affairs under the project are removed with their related content instead of being
		// detached.
		db.beginTransaction();
		boolean result=false;
		Cursor cur = null;
		try {
			 TableProject.delProjectWithRec(id, db);
			
			try {
				// This lookup runs whether or not the project row existed, so leftover affairs
				// that reference the id are still deleted.
				cur=TableAffair.getAffairByProjectId(id, db);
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
			Log.d("ICY", "in del project and related  -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	

	/************************************************以下为普通查询操作*************************************************/
	/**
	 * 从数据库中获取指定id的项目数据
	 * 
	 * @param id
	 * @param db
	 * @return
	 */
	public static DProject getProjectById(String id, SQLiteDatabase db) {
		DProject data = null;
		// "-1" short-circuits to null with no query, and a null id would throw at equals.
		if (!id.equals("-1")) {
			Cursor cur = null;
			try {
				cur =db.rawQuery("select * "
					+ " from " + DProject.Value_TableName + " where " 
					+ TProject.Tag_Id + "=? ", new String[] { id });
				if (cur != null && cur.getCount() > 0) {
					cur.moveToFirst();
					data = (DProject) (MetaComm.getDataFromCursor(cur, new DProject()));
				}
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		return data;
	}

	
	
	/**
	 * 根据项目名称和当前用户id获取对应项目id,此函数有必要公开为public吗？
	 * 
	 * @param projectName
	 * @param db
	 * @return
	 */
	public static String getProjectId(String projectName, SQLiteDatabase db) {
		long userId = SiDUser.getInstance().getDefaultUserLocalId(db);
		// Defaults to "-1" when no row matches the name for the current user; the first match wins
		// if names repeat.
		String id = "-1";
		Cursor cur = null;
		try {
			cur = db.rawQuery("select * "
					+ " from " + DProject.Value_TableName + " where " 
					+ TProject.Tag_Name + "=? and " + TLabel.Tag_UserLocalId + "=?",
					new String[] { projectName, String.valueOf(userId) });
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				id = cur.getString(cur.getColumnIndex(TProject.Tag_Id));
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return id;
	}
	
	
	/**
	 * 判断指定id的项目数据是否存在
	 * 
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean isProjectExist(String id, SQLiteDatabase db) {
		boolean result=false;
		// "-1" never counts as existing, and no query is run for it.
		if (!id.equals("-1")) {
			Cursor cur = null;
			try {
				cur = db
					.rawQuery("select *  from "
							+ DProject.Value_TableName + " where " 
							+ TProject.Tag_Id + "=? ", new String[] { id });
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
	 * 获得所有项目（简化型）
	 * 
	 * @param db
	 * @return
	 */
	public static Cursor getAllProjectSimple(SQLiteDatabase db) {
		long userId = SiDUser.getInstance().getDefaultUserLocalId(db);
		Cursor cur = db
				.rawQuery("select * " 
						+ " from "	+ DProject.Value_TableName + " where " 
						+ TProject.Tag_UserLocalId + "=?",
						new String[] { String.valueOf(userId) });
		// Unlike the position simple query, this cursor is moved to its first row before it is
		// returned; the caller closes it.
		if (cur != null) {// 先判断是否为空，防止移动游标时触发空指针
			cur.moveToFirst();
		}
		return cur;
	}
	
	
	
	/**
	 * 获得所有项目（详细型）
	 * 
	 * @param db
	 * @return
	 */
	public static Cursor getAllProject(SQLiteDatabase db) {
		long userId = SiDUser.getInstance().getDefaultUserLocalId(db);
		// The id is exposed under the alias TProject.Tag_Id_ForGrid, alongside the Tag_Name,
		// Tag_Color and Tag_Privacy columns.
		Cursor cur = db.rawQuery("select " 
				+ TProject.Tag_Id + " as " + TProject.Tag_Id_ForGrid + "," 
				+ TProject.Tag_UserLocalId + "," 
				+ TProject.Tag_Name + "," 
				+ TProject.Tag_Color + "," 
				+ TProject.Tag_Privacy
				+ " from " + DProject.Value_TableName + " where " 
				+ TProject.Tag_UserLocalId + "=?", new String[] { String.valueOf(userId) });

		if (cur != null) {// 先判断是否为空，防止移动游标时触发空指针
			cur.moveToFirst();
		}
		return cur;
	}

	

	/**
	 * 获得所有项目,该项目下的任务中的所有已完成的任务数,和所有的任务数(动态统计)
	 * 
	 * @param db
	 * @return
	 */
	public static Cursor getAllProjectAndAffairInfo(SQLiteDatabase db) {
		long userId = SiDUser.getInstance().getDefaultUserLocalId(db);
		// Produces one row per project, highest id first. Left joins keep projects with no
		// affairs. The finished total sums finished_status and the overall total counts schedule
		// ids, so two schedules with statuses 1 and 0 give 1 of 2, while a project with none gives
		// a count of 0 and a NULL sum. Unaggregated schedule columns come from one row of the
		// group.
		String sql = "select " 
				+ DProject.Value_TableName + "." + TProject.Tag_Id + " as " + TProject.Tag_Id_ForGrid +"," 
				+ DProject.Value_TableName + "." + TProject.Tag_Name + "," 
				+ DProject.Value_TableName + "." + TProject.Tag_UserLocalId +"," 
				+ "table_affair.affair_id," 
				+ "table_schedule.schedule_id," 
				+ "table_schedule.start_time," 
				+ "table_schedule.end_time," 
				+ "table_schedule.finished_status," 
				+ "table_schedule.finished_time," 
				+ "sum(table_schedule.finished_status) as " + TProject.Tag_FinishedAffairNumInProject +"," 
				+ "count(table_schedule.schedule_id) as " + TProject.Tag_AffairNumInProject 
				+ " from (" + DProject.Value_TableName 
				+ " left join table_affair on " + DProject.Value_TableName + "." + TProject.Tag_Id + "=table_affair.project_id left join " 
				+ "table_schedule on table_schedule.task_id=table_affair.affair_id)" 
				+ " where " 
				+ DProject.Value_TableName + "." + TProject.Tag_UserLocalId + "=? group by " + DProject.Value_TableName + "." + TProject.Tag_Id 
				+ " order by " +  DProject.Value_TableName + "." + TProject.Tag_Id + " desc";
		Cursor cur = db.rawQuery(sql,
						new String[] { String.valueOf(userId) });

		if (cur != null) {// 先判断是否为空，防止移动游标时触发空指针
			cur.moveToFirst();
		}
		return cur;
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
		// A server delete (mode 3) goes through delProjectRaw, so no change-log row is created;
		// other modes rebuild a DProject from the map.
		if(editMode==3)
			//删除项目
			result=TableProject.delProjectRaw(dataId, db);
		else{
			//根据传过来的属性值先创建相应的project
			IEntityData de=new MapEntityData();
			((MapEntityData)de).putData(data);
			DProject dp= (DProject)MetaComm.getDataFromWebEntity(de, new DProject());
			//更新其中的userLocalId
			dp.setValue(SiDUser.getInstance().getDefaultUserLocalId(db), TProject.Tag_UserLocalId);
			//更新其中的serverId为客户端的Id
			dp.setValue(dataId, TProject.Tag_Id);
			//已存在则更新，否则插入
			if(TableProject.isProjectExist(dataId, db)){
				result=TableProject.updateProjectRaw(dp, db);
			}else if(TableProject.insertProjectRaw(dp, db)>0){
				result=1;
			}
		}
		return result;
	}
	
}
