/*
 * Deletes a project or one task along with every row attached to a task, inside one SQLite
 * transaction, and writes a deletion entry into the record table for each removed row. delProject
 * and delTask either work synchronously or rerun themselves with isAysnc false on an AsyncTask and
 * pass the outcome to receOperateResult. After a committed synchronous delete they send local
 * broadcasts carrying tableid and editmode 3. delTaskRaw fixes the order in which child tables are
 * cleared, and rawDelRecord decides whether each record entry is dropped, updated or inserted.
 */
package cn.fenvefen.xsqlite.data;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.fenvefen.xsqlite.DbAsynRecv;
import cn.fenvefen.xsqlite.GroupDB;

import java.util.ArrayList;
import java.util.Map;

/***
 * 数据库批量操作
 * */
public class DbBatchOperator implements DbAsynRecv{
	
	/**
	 * Deletes every task matched on both team_id and project_id, then the project row, in one
	 * transaction. With isAysnc true it returns true at once, and the real outcome reaches
	 * receOperateResult with searchID 0.
	 */
	public boolean delProject(long spaceId,String projectId,boolean isAysnc){
		boolean ret=true;
		if(isAysnc){
			/**异步执行*/
			AsyncTask<String, Integer, Boolean> asyncTask=new AsyncTask<String, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					return delProject(Long.parseLong(params[0]), params[1], false);					
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);	
					receOperateResult(result, 0);
				}			
			};
			// AsyncTask here takes String parameters, so spaceId travels as text and is parsed
			// back with Long.parseLong.
			asyncTask.execute(spaceId+"",projectId);
		}else{
			/**同步执行*/
			int taskNum=0;
			/**删除任务组对应的所有数据*/
			SQLiteDatabase db = GroupDB.getInstance().getRawDb();
			// setTransactionSuccessful comes only after tasks and project are both handled, so an
			// exception anywhere rolls back every delete and record write together.
			db.beginTransaction();
			try {
				//找出该大任务组的所有小任务
				String sqlTasks="select uid,entropy from task where team_id=? and project_id=?";
				Cursor corTasks = null;
				try{
					corTasks = db.rawQuery(sqlTasks, new String[] {spaceId+"",projectId});
					if (corTasks.moveToFirst()) {
						// taskNum later decides whether the task change notice is sent at all.
						taskNum=corTasks.getCount();
						do{
							/**step1：删除任务*/
							delTaskRaw(db,spaceId,corTasks.getString(corTasks.getColumnIndex("uid")),corTasks.getString(corTasks.getColumnIndex("entropy")));
						}while(corTasks.moveToNext());
					}				
				}finally{
					if (corTasks != null) {
						corTasks.close();
					}
				}
				//删除大任务
				/**step2：删除任务组及其记录*/
				String sqlProject = "select entropy from project where uid=?";
				Cursor corProject = null;
				try{
					corProject = db.rawQuery(sqlProject, new String[] { projectId});
					// The project is deleted and logged under table id 99 only when its row
					// exists; a missing project still leaves its tasks deleted and committed.
					if (corProject.moveToFirst()) {
						db.delete("project", "uid=?",new String[]{projectId});
						rawDelRecord(db, spaceId, 99, projectId, corProject.getString(corProject.getColumnIndex("entropy")));
					}				
				}finally{
					if(corProject!=null){
						corProject.close();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				// The exception is swallowed; with setTransactionSuccessful skipped,
				// endTransaction rolls back.
				ret = false;
			} finally {
				db.endTransaction();
			}
			
			// The tableid 89 notice is sent only when taskNum is above zero; the tableid 99 notice
			// is always sent after a commit.
			if(ret){
				Intent operateRecordChangedIntent=new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
				LocalBroadcastManager mLocalBroadcastManager=LocalBroadcastManager.getInstance(GroupDB.getInstance().getContext());
                //发送任务变化通知
				if(taskNum>0){
					Bundle b=new Bundle();
					b.putInt("tableid", 89);
					b.putInt("editmode", 3);
					operateRecordChangedIntent.putExtras(b);
					mLocalBroadcastManager.sendBroadcast(operateRecordChangedIntent);//通知广播接收者								
				}
                // A fresh intent carries tableid 99, so the queued task notice keeps tableid 89.
                operateRecordChangedIntent=new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
                Bundle b=new Bundle();
				b.putInt("tableid", 99);
				b.putInt("editmode", 3);
                operateRecordChangedIntent.putExtras(b);
                mLocalBroadcastManager.sendBroadcast(operateRecordChangedIntent);//通知广播接收者
			}
		}
		return ret;
	}
	
	/**
	 * Same sync/async split as delProject. A task id with no row deletes nothing, yet still
	 * returns true and still sends the tableid 89 notice.
	 */
	public boolean delTask(long spaceId, String taskId,
			boolean isAysnc) {
		boolean ret = true;
		if(isAysnc){
			/**异步执行*/
			AsyncTask<String, Integer, Boolean> asyncTask=new AsyncTask<String, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					return delTask(Long.parseLong(params[0]),params[1], false);					
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);				
					receOperateResult(result, 0);
				}			
			};
			asyncTask.execute(spaceId+"",taskId);
		}else{
			/**同步执行*/
			/**删除任务对应的所有数据*/
			SQLiteDatabase db = GroupDB.getInstance().getRawDb();
			db.beginTransaction();
			try {
				delTaskRaw(db, spaceId, taskId);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ret = false;
			} finally {
				db.endTransaction();
			}
			
			if(ret){
				Intent operateRecordChangedIntent=new Intent("net.renretix.fdtodolist.action_operaterecordchanged");
				Bundle b=new Bundle();
				b.putInt("tableid", 89);//数据表id
				b.putInt("editmode", 3);//3:删除
				operateRecordChangedIntent.putExtras(b);						
				LocalBroadcastManager mLocalBroadcastManager;
				mLocalBroadcastManager=LocalBroadcastManager.getInstance(GroupDB.getInstance().getContext());
				mLocalBroadcastManager.sendBroadcast(operateRecordChangedIntent);//通知广播接收者
			}	
		}
		return ret;
	}
	
	/**删除任务相关数据，需开启事务
	 * taskId 任务uid
	 * */
	private static void rawDelTaskAttrs(long spaceId,String taskId,String tableName,int tableId,
			String keyTaskId,String keyUid,String keyEntropy,SQLiteDatabase db){
		//删除各属性列表
			String sql="select "+keyUid+","+keyEntropy+" from "+tableName+" where "+keyTaskId+"=?";
			Cursor cor=null;
			try{
				cor=db.rawQuery(sql, new String[] {taskId});
				if(cor.moveToFirst()){
					do{
						rawDelRecord(db,spaceId,tableId,cor.getString(cor.getColumnIndex(keyUid)),cor.getString(cor.getColumnIndex(keyEntropy)));
					}while(cor.moveToNext());
				}
			}finally{
				if(cor!=null){
					cor.close();
				}
			}
			db.delete(tableName, keyTaskId+"=?", new String[] {taskId});
	}
	
	private static void delTaskRaw(SQLiteDatabase db, long spaceId,
			String taskId) {
		// The task's entropy is read first; an id with no task row leaves the database untouched.
		String sqlFindTask = "select uid,entropy from task where uid=?";
		Cursor taskCor = null;
		try{
			taskCor = db.rawQuery(sqlFindTask, new String[] { taskId });
			if (taskCor.moveToFirst()) {
				String taskEntropy = taskCor.getString(taskCor.getColumnIndex("entropy"));
				// Closed before the nested deletes so the cursor is not held open during them; the
				// finally block closes it again.
				taskCor.close();		
				delTaskRaw(db, spaceId, taskId, taskEntropy);
			}
		}finally{
			if (taskCor != null) {
				taskCor.close();
			}
		}		
	}
	
	/**
	 * Child tables are cleared before the task row, each logged under its own table id; the task's
	 * own record comes last with table id 89.
	 */
	private static void delTaskRaw(SQLiteDatabase db, long spaceId,
			String taskId, String taskEntropy) {		
		/**step1：删除任务检查点*/
		rawDelTaskAttrs(spaceId, taskId, "attached_task_check",83,"task_id","uid","entropy", db);
		/**step2：删除子任务*/
		rawDelTaskAttrs(spaceId, taskId, "attached_task",87,"task_id","uid","entropy", db);
		/**step3：删除附件*/
		rawDelTaskAttrs(spaceId, taskId, "attached_content",86,"task_id","uid","entropy", db);
		/**step5：删除任务标签关联*/
		rawDelTaskAttrs(spaceId, taskId, "task_tag_map", 84,"task_id","uid","entropy",db);			
		/**step6：删除任务成员关联*/
		rawDelTaskAttrs(spaceId, taskId, "task_user_map", 88,"task_id","uid","entropy",db);
		/**step7：删除提醒*/
		rawDelTaskAttrs(spaceId, taskId, "schedule_alert", 77,"task_id","uid","entropy",db);
		/**step8：删除重复任务*/
		rawDelTaskAttrs(spaceId, taskId, "schedule_repeat", 78,"task_id","uid","entropy",db);
		/**step9：删除日程检查状态*/
		rawDelTaskAttrs(spaceId, taskId, "schedule_check", 76,"task_id","uid","entropy",db);
		/**step10：删除日程*/
		rawDelTaskAttrs(spaceId, taskId, "schedule", 79,"task_id","uid","entropy",db);
		/**step11：删除任务及其记录*/
		db.delete("task", "uid=?",new String[]{taskId});
		rawDelRecord(db, spaceId, 89, taskId, taskEntropy);
	}
	
	/**删除表中数据时，记录删除信息
	 * @param theDb
	 *            数据库
	 * @param teamId
	 *            团队id
	 * @param tableId
	 *            编辑的表id
	 * @param uid
	 *            主键值
	 * @param entropy
	 *            同步状态数
	 * */
	private static long rawDelRecord(SQLiteDatabase theDb, long teamId,int tableId, String uid, String entropy) {
		// An existing record with edit_mode 1 is deleted and the row count returned, so a task
		// added and then deleted before any sync leaves no record. Any other existing record
		// becomes edit_mode 3 with a new edit_time and entropy, returning the updated count. With
		// no record, a new edit_mode 3 row is inserted and its row id returned, or -1 if insert
		// fails.
		long ret;
		ContentValues data = new ContentValues();
		Cursor cursor = null;
		try {
			cursor = theDb
					.rawQuery(
							"select * from record  where table_id =? AND uid =?",
							new String[] { tableId + "", uid });
			if (cursor.moveToFirst()) {// 已经存在此记录
				if (cursor.getInt(cursor.getColumnIndex("edit_mode")) == 1) {// 上次是新增
					// 上次是新增，再删除，则不同步该记录。
					ret = theDb.delete("record", "table_id = ? AND uid = ?",
							new String[] { tableId + "", uid });
				} else {
					// The current epoch millis plus DUserInfo's getTimeDiff value; the insert
					// branch uses the same sum.
					data.put("edit_time", System.currentTimeMillis()+DUserInfo.getInstance().getTimeDiff());
					data.put("edit_mode", 3);
					//删除实体时的熵值
					data.put("entropy", entropy);//实体原始entropy
					ret = theDb.update("record", data,
							"table_id = ? AND uid = ?",
							new String[] { tableId + "", uid });
				}
				return ret;
			} else {// 不存在此记录
				data.put("team_id", teamId);
				data.put("table_id", tableId);
				data.put("uid", uid);
				data.put("entropy", entropy);
				data.put("edit_mode", 3);
				data.put("edit_time", System.currentTimeMillis()+DUserInfo.getInstance().getTimeDiff());
				// Table ids 77 and 49 (schedule_alert and note) get privacy 30; all others get 0.
				if(tableId==77||tableId==49){				
					//提醒和笔记的记录使用私有标记
					data.put("privacy", 30);
				}else{
					data.put("privacy", 0);
				}
				ret = theDb.insert("record", null, data);
				return ret;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void receObjectResult(ArrayList<ArrayList> obj, int searchID) {
		
	}

	@Override
	public void receFindResult(Map<String, String> obj, int searchID) {
		
	}

	@Override
	public void receSelectResult(ArrayList<Map<String, String>> obj,
			int searchID) {
		
	}

	/**
	 * Left empty, so the result that the async paths hand over here is dropped.
	 */
	@Override
	public void receOperateResult(boolean obj, int searchID) {
		
	}

}
