/*
 * Reads projects and their tasks for one team from GroupDB, the shared database, by running SQL
 * and then merging related rows in Java. The constructor binds the model to GroupDB, the "project"
 * table and GroupDB's record model. Each query method has two paths. The synchronous path runs the
 * queries on the calling thread and returns plain lists of column-name-to-string maps. The
 * asynchronous path starts an AsyncTask whose background step calls the same method with
 * isAsync=false, then hands the result to the inherited dbAsynRecv receiver and returns null at
 * once. The queries filter by the space_id argument, not by the teamId field.
 */
package cn.fenvefen.xsqlite.model;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TProject;
import cn.fenvefen.xsqlite.util.Access;
import cn.fenvefen.xsqlite.util.BatchData;
import cn.fenvefen.xsqlite.util.MapComparatorOnSequenceAsc;
import cn.fenvefen.xsqlite.util.MapComparatorTimeAscRankAscAlldayFirst;
import cn.fenvefen.xsqlite.util.MyData;
import cn.fenvefen.xsqlite.util.MySquence;
import cn.fenvefen.xsqlite.util.RepeatHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MProject extends BaseModel{

	
	
	/**
	 * Long.parseLong throws NumberFormatException on a null or non-numeric id, before any field is
	 * set.
	 */
	public MProject(String teamId) {
		this(Long.parseLong(teamId));
	}
	/**
	 * Every model sets the same four things here: teamId, the shared GroupDB instance, the table
	 * name and GroupDB's record model. baseTable comes from TProject initialised with the table
	 * name and "uid".
	 */
	public MProject(long teamId) { 
		this.teamId = teamId;
		this.setDb(GroupDB.getInstance());
		this.setTableName("project");
		this.pRecord = GroupDB.getMRecord();
		this.baseTable = new TProject().init("project",99,"uid",1,1,1,1);
	}

	/**
	 * 查询该团队内指定状态的项目，附带任务数量、已审核数量和排序序号
	 * isAsync=true: 异步查询，结果通过 dbAsynRecv 返回，方法返回 null
	 * @param space_id
	 * @param status
	 * @param user_id
	 * @return
	 */
	public ArrayList<Map<String, String>> selectProjectListWithDetail(String space_id,String status,String user_id, boolean isAsync) {
		// In the async case the result reaches dbAsynRecv.receSelectResult with id 0 on the UI
		// thread, and this call falls through to return null.
		if (isAsync) {
			AsyncTask<String, Integer, ArrayList> task = new AsyncTask<String, Integer, ArrayList>(){
				@Override
				protected ArrayList doInBackground(String... params) {
					// Calling back into the method with isAsync=false keeps the query logic in one
					// place and runs it off the UI thread.
					return selectProjectListWithDetail(params[0],params[1],params[2],false);
				}
				@SuppressWarnings("unchecked")
				@Override
				protected void onPostExecute(ArrayList result) {
					super.onPostExecute(result);
					// With no receiver set, the finished result is dropped.
					if (dbAsynRecv != null) {
						dbAsynRecv.receSelectResult(result, 0);
					}
				}
			};
			task.execute(space_id,status,user_id);
		} else {
			Log.d("DB", "MProject,1-1:"+System.currentTimeMillis());
			ArrayList<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
			String sql1 = "select * from project where team_id=? and status=?";

			Cursor cursor_p =GroupDB.getInstance().rawQuery(sql1, new String[]{space_id,status});
			ArrayList<Map<String, String>> project_list = BatchData.fromCursorToList(cursor_p);
			Log.d("DB", "MProject,1-2:"+System.currentTimeMillis());
			// With no projects, the task and sequence queries are skipped and an empty list is
			// returned.
			if (project_list.size()!=0) {
				String sqlT = "(select team_id,uid,project_id from task where team_id=? and project_id!='') as T";
				String sqlC = "(select task_id,status from task_user_map where team_id=? and role=? and status=?) as C";
				// Every task with a non-empty project_id is left-joined to its admin-role
				// task_user_map rows with status 1. Per project, count(T.uid) counts the joined
				// rows and total(C.status) sums the matching statuses; SQLite's total gives 0.0
				// rather than null when nothing matches. Example: tasks A and B in project P, with
				// one matching row for A, give task_num 2 and checkedtask 1.0.
				String sqlGroupBy = "select T.project_id as project_id,total( C.status) as checkedtask,count(T.uid) as task_num from  ( "+sqlT+" left join "+sqlC+" on "+"T."+"uid"+"="+"C."+"task_id"+")"+" group by T."+"project_id";

				Cursor cursorGroupBy =GroupDB.getInstance().rawQuery(sqlGroupBy,
						new String[]{space_id,space_id,Access.ROLE_BASE_ADMIN+"","1"});
				ArrayList<Map<String, String>> tasksGroupBy = BatchData.fromCursorToList(cursorGroupBy);
				Log.d("DB", "MProject,1-3:"+System.currentTimeMillis());
				// The sequences are per user, so each user can keep their own project order.
				String sql2 = "select project_id,sequence from project_user_map where team_id=? and user_id=?";
				Cursor cursor_PS =GroupDB.getInstance().rawQuery(sql2,new String[]{space_id,user_id});
				ArrayList<Map<String, String>> project_sequence_list = BatchData.fromCursorToList(cursor_PS);
				Log.d("DB", "MProject,1-4:"+System.currentTimeMillis());
				//合并数组，把project_sequence_list随机序和任务数量、已审核数量合并到project_list中,但要保证有一个随机序
				for (int i = 0; i < project_list.size(); i++) {
					Map<String, String> project_i = project_list.get(i);
					// A project with no task row never matches here, so it gets no task_num or
					// checkedtask keys at all.
					String p_id = project_i.get("uid");

					// 合并任务数量和已审核数量
					for (int j = 0; j < tasksGroupBy.size(); j++) {
						Map<String, String> ts = tasksGroupBy.get(j);
						if (p_id.equals(ts.get("project_id"))) {
							project_i.put("task_num", ts.get("task_num"));
							project_i.put("checkedtask", ts.get("checkedtask"));
							// Removing the merged row shortens later scans; this is harmless
							// because the loop breaks straight after.
							tasksGroupBy.remove(j);//已经合并了，取出从list中以加快循环速度
							break;
						}
					}

					//得到有序列表必须要有个随机序
					boolean hasIt2 = false;
					for (int j = 0; j < project_sequence_list.size(); j++) {
						Map<String, String> p_map = project_sequence_list.get(j);
						if (p_id.equals(p_map.get("project_id"))) {
							hasIt2 = true;
							project_i.put("sequence", p_map.get("sequence"));
							project_sequence_list.remove(j);
							break;
						}
					}
					// A project with no sequence row for this user gets one made from created_at.
					// If parsing fails, the exception is swallowed and the Calendar keeps the
					// current time, so the sequence is made from now.
					if (!hasIt2) {
						//按创建时间生成一个随机序
						String created_at = project_i.get("created_at");
						Calendar cd = Calendar.getInstance();
						try {
							cd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at));
						} catch (Exception e) {}
						project_i.put("sequence", MySquence.getSequence(cd.getTimeInMillis())+"");
					}
					resultList.add(project_i);
				}
				// Sorts the merged projects ascending by their sequence value.
				Collections.sort(resultList,new MapComparatorOnSequenceAsc());
				Log.d("DB", "MProject,1-5:"+System.currentTimeMillis());
			}
			return resultList;
		}
		return null;
	}

	/***
	 * 查询该团队内指定状态的项目并按序号排序，返回值是ArrayList<Map<String, String>>
	 * isAsync=true: 异步查询，结果通过 dbAsynRecv 返回，方法返回 null
	 * @param space_id
	 * @param user_id
	 * @param status
	 * @param isAsync
	 * @return
	 */
	public ArrayList<Map<String, String>> selectProjectListWithSequence(String space_id,String user_id,int status, boolean isAsync) {
		if (!isAsync) {
			Log.d("DB", "MProject,2-1:"+System.currentTimeMillis());
			String sql1 = "select * from project where team_id=? and status=?";

			String sql2 = "select project_id,sequence from project_user_map where team_id=? and user_id=?";
			// Left-joins the team's projects with this user's project_user_map rows on
			// uid=project_id, newest updated_at first. Projects with no map row come back with a
			// null sequence. Collections.sort is stable, so projects with equal sequence keep this
			// updated_at order.
			String sql = "select * from (("+sql1+")"+" left join "+"("+sql2+")"+" on "+"uid"+"="+"project_id"+")"+" order by "+"updated_at"+" desc";
			// Placeholders bind in order: team, status, team, user.
			Cursor cur =GroupDB.getInstance().rawQuery(sql,new String[]{space_id,status+"",space_id,user_id});
			ArrayList<Map<String, String>> list = BatchData.fromCursorToList(cur);
			Log.d("DB", "MProject,2-2:"+System.currentTimeMillis());

			// 没有有效序号的数据按创建时间生成一个
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				// -1 marks "no usable sequence". Empty text, text that is not all digits (which
				// includes "-5"), and digit strings too long for a long (parseLong throws, and the
				// catch swallows it) all lead to the created_at fallback.
				long seq = -1;
				try {
					String sequence = map.get("sequence");
					if( !TextUtils.isEmpty(sequence) && TextUtils.isDigitsOnly(sequence) ){
						seq = Long.parseLong(sequence);
					}
				} catch (Exception e) {}
				if (seq == -1) {
					String created_at = map.get("created_at");
					Calendar cd = Calendar.getInstance();
					try {
						cd.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at));
					} catch (Exception e) {}
					map.put("sequence",MySquence.getSequence(cd.getTimeInMillis())+"");
				}
			}
			Collections.sort(list,new MapComparatorOnSequenceAsc());
			Log.d("DB", "MProject,2-3:"+System.currentTimeMillis());
			return list;
		} else {
			AsyncTask<String, Integer, ArrayList<Map<String, String>>> task = new AsyncTask<String, Integer, ArrayList<Map<String, String>>>(){
				@Override
				protected ArrayList<Map<String, String>> doInBackground(
						String... params) {
					// status travels through execute as text and is parsed back to an int here.
					ArrayList<Map<String, String>> result = selectProjectListWithSequence(params[0], params[1],Integer.parseInt(params[2]),false);
					return result;
				}
				@Override
				protected void onPostExecute(
						ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if (dbAsynRecv!=null) {
						dbAsynRecv.receSelectResult(result, 0);
					}
				}
			};
			task.execute(space_id,user_id,status+"");
			return null;
		}
	}

	/**
	 *	统计项目的任务数量和终审的数量
	 * @param space_id
	 * @param project_id
	 * @param selectId
	 * @param isAsync
	 */
	public Map<String, String> selectTaskListInfoByProject(String space_id,String project_id,int selectId, boolean isAsync) {
		if (isAsync) {
			AsyncTask<String, Integer, Map<String, String>> task = new AsyncTask<String, Integer, Map<String, String>>(){
				// The id is kept in a field so that onPostExecute can pass the same id to
				// receFindResult.
				private int selectId_;
				@Override
				protected Map<String, String> doInBackground(
						String... params) {
					try {
						selectId_ = Integer.parseInt(params[2]);
					} catch (Exception e) {
						// Falls back to 0 if the id text fails to parse.
						selectId_ = 0;
					}
					return selectTaskListInfoByProject(params[0],params[1],selectId_,false);
				}
				@Override
				protected void onPostExecute(Map<String, String> result) {
					super.onPostExecute(result);
					if (dbAsynRecv!=null) {
						dbAsynRecv.receFindResult(result, selectId_);
					}
				}
			};
			task.execute(space_id,project_id,selectId+"");
		} else {
			Log.d("DB", "MProject,3-1:"+System.currentTimeMillis());
			Map<String, String> result = new HashMap<String, String>();

			//按项目id查询
			String sql = "select project_id,count(uid) as task_num,total(status) as final_check_num from "+
					"((select project_id,uid from task where project_id=?)"+
					" left join "+
					"(select task_id,status from task_user_map where team_id=? and task_id in " +
					"(select uid from task where project_id=?)"+
					" and role='"+Access.ROLE_BASE_ADMIN+"' and status='1') "+
					"on uid=task_id)";
			String teamArg = String.valueOf(space_id);
			String projectArg = String.valueOf(project_id);

			Cursor cur = null;
			try {
				// The arguments are project, team, project, in the order the placeholders appear.
				cur = GroupDB.getInstance().rawQuery(sql, new String[]{projectArg,teamArg,projectArg});
				if(cur.moveToFirst()){
					result.put("task_num", cur.getString(cur.getColumnIndex("task_num")));

					result.put("final_check_num", cur.getString(cur.getColumnIndex("final_check_num")));
				}
			} finally {
				// The cursor is closed even if reading a column throws; if rawQuery itself throws,
				// cur is still null.
				if( cur!=null ){ cur.close(); }
			}
			Log.d("DB", "MProject,3-2:"+System.currentTimeMillis());
			return result;
		}
		return null;
	}

	/**
	 * 查询某个项目中的任务列表
	 * @param space_id
	 * @param user_id
	 * @param project_id
	 * @param selectId
	 * @param isAsync
	 */
	public ArrayList<Map<String, String>> selectTaskListInProject(String space_id,String user_id,String project_id,int selectId, boolean isAsync) {
		if (!isAsync) {
			Log.d("DB", "MProject,4-1:"+System.currentTimeMillis());
			ArrayList<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
			String teamArg = String.valueOf(space_id);
			String projectArg = String.valueOf(project_id);

			//按项目id查询
			String sqlTaskIds = "(select uid from task where team_id=? and project_id=?)";
			// The inner join keeps only tasks that have a schedule row, and adds that schedule's
			// time and repeat columns to each task.
			String sqlTS = "(select T.*, schedule_id,end_at,is_all_day,is_repeat,start_at from "+
					"((select uid,name,position_id,privacy,project_id,rank,team_id,user_id from task where team_id=? and project_id=?)as T"+
					"  inner join "+
					"(select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where team_id=? and task_id in "+sqlTaskIds+")" +
					" on uid=task_id))"+
					" as TS";

			// The left join counts attached_task rows per task, which gives 0 when there are none;
			// GROUP BY uid collapses the result to one row per task uid.
			String sqlTSS = "select TS.*, count(subtask_id) as subtask_num from ("+sqlTS+" left join (select task_id,uid as subtask_id from attached_task where team_id=? and task_id in "+sqlTaskIds+") on uid=task_id) group by uid";

			Cursor corResultList = GroupDB.getInstance().rawQuery(sqlTSS,
					new String[]{teamArg,projectArg,teamArg,teamArg,projectArg,teamArg,teamArg,projectArg});
			resultList = BatchData.fromCursorToList(corResultList);
			Log.d("DB", "MProject,4-2:"+System.currentTimeMillis());
			String sqlM = "select task_id,user_id,role from task_user_map where team_id=? and task_id in "+sqlTaskIds;

			Cursor cursorMember = GroupDB.getInstance().rawQuery(sqlM,new String[]{teamArg,teamArg,projectArg});
			ArrayList<Map<String, String>> taskUserMapList = BatchData.fromCursorToList(cursorMember);
			Log.d("DB", "MProject,4-3:"+System.currentTimeMillis());

			// These are all of this user's alerts in the team, newest updated first, so the first
			// match found for a schedule is the latest one.
			String sqlA = "select alert_time,schedule_id from schedule_alert where team_id=? and user_id=? order by updated_at desc";

			Cursor cursorAlert = GroupDB.getInstance().rawQuery(sqlA,new String[]{teamArg,String.valueOf(user_id)});
			ArrayList<Map<String, String>> taskAlert = BatchData.fromCursorToList(cursorAlert);
			Log.d("DB", "MProject,4-4:"+System.currentTimeMillis());

			// repeatTaskIds gets one "?," per repeating task. repeatArgs starts with the team,
			// which fills the team_id placeholder in the schedule_repeat query.
			ArrayList<Map<String, String>> repeatTask = new ArrayList<Map<String, String>>();
			String repeatTaskIds = "";
			ArrayList<String> repeatArgs = new ArrayList<String>();
			repeatArgs.add(teamArg);
			//把成员信息和提醒时间合并进resultList
			for (int i = 0; i < resultList.size(); i++) {
				Map<String, String> task = resultList.get(i);
				// member_num defaults to "1" and becomes "2" as soon as any participant-role row
				// exists for the task.
				task.put("member_num", "1");
				for (int j = 0; j < taskUserMapList.size(); j++) {
					Map<String, String> m = taskUserMapList.get(j);
					if(m.get("task_id").equals(task.get("uid"))){
						//把role插入
						String role = m.get("role");
						// Only the current user's own row sets the task's role.
						if (m.get("user_id").equals(user_id)) {
							task.put("role", role);
						}
						if (role.equals(Access.ROLE_BASE_PARTICIPANT+"")) {
							task.put("member_num", "2");
						}
						taskUserMapList.remove(j);
						// Every matching row is removed, and j-- makes up for the index shift so
						// the next row is not skipped.
						j--;
					}
				}
				//提醒时间
				for (int j = 0; j < taskAlert.size(); j++) {
					if (task.get("schedule_id").equals(taskAlert.get(j).get("schedule_id"))) {
						task.put("alert_time", taskAlert.get(j).get("alert_time"));
						taskAlert.remove(j);
						break;
					}
				}

				//把需要重复计算的取出来。给repeatTask
				if (task.get("is_repeat").equals("1")) {
					resultList.remove(i);
					repeatTask.add(task);
					repeatTaskIds += "?,";
					repeatArgs.add(String.valueOf(task.get("schedule_id")));
					i--;
				}
			}
			taskUserMapList.clear();
			taskAlert.clear();

			//把repeatTask 放到 resultList
			{
				//取出重复任务
				if (repeatTaskIds.length()>0) {
					// Removes the trailing comma. Example: two repeating tasks turn "?,?," into
					// "?,?", with arguments [team, s1, s2].
					repeatTaskIds = repeatTaskIds.substring(0,repeatTaskIds.length()-1);
				}
				String selParams = "repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval," +
						"repeat_start_week,week_interval,repeat_start_month,month_interval,repeat_start_year,year_interval,month,week,weekday,day";
				String sqlRepeat = "select "+selParams+",schedule_id from schedule_repeat where team_id=? and schedule_id in ("+repeatTaskIds+")";

				Cursor cursorRepeat =GroupDB.getInstance().rawQuery(sqlRepeat,repeatArgs.toArray(new String[0]));
				ArrayList<Map<String, String>> taskRepeat = BatchData.fromCursorToList(cursorRepeat);

				Log.d("DB", "MProject,4-5:"+System.currentTimeMillis());
				//把taskRepeat和repeated_task合并
				for (int j = 0; j < repeatTask.size(); j++) {
					Map<String, String> t = repeatTask.get(j);

					for (int i = 0; i < taskRepeat.size(); i++) {
						if(taskRepeat.get(i).get("schedule_id").equals(t.get("schedule_id"))){
							Map<String, String> ty = taskRepeat.get(i);
							// The schedule_id key is dropped so that only the repeat columns are
							// copied into the task.
							ty.remove("schedule_id");
							t.putAll(ty);
							taskRepeat.remove(i);
							break;
						}
					}
				}

				taskRepeat.clear();
			}


			//展开重复任务
			for (int i = 0; i < repeatTask.size(); i++) {
				Map<String, String> task = repeatTask.get(i);
				// RepeatHelper.repeateSchedule expands each repeating task over the range from 0
				// to MyData.getNextDay0C()/1000. The returned instances are added to resultList; a
				// null result adds nothing.
				ArrayList<Map<String, String>> moreTasks = RepeatHelper.repeateSchedule(task,0, MyData.getNextDay0C()/1000,true);
				if (moreTasks != null) {
					for (Map<String, String> map : moreTasks) {
						resultList.add(map);
					}
				}
			}
			repeatTask.clear();
			// Sorting happens after the expansion, so repeat instances and single tasks are
			// ordered together.
			Collections.sort(resultList, new MapComparatorTimeAscRankAscAlldayFirst());

			//任务的check情况
			String sqlC = "select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id=? and task_id in "+sqlTaskIds+" order by start_at desc";
			Cursor cursorCheck =GroupDB.getInstance().rawQuery(sqlC,new String[]{teamArg,teamArg,projectArg});
			ArrayList<Map<String, String>> taskCheck = BatchData.fromCursorToList(cursorCheck);
			RepeatHelper.addCheckAndDateToTask(resultList, taskCheck, user_id, 0);
			taskCheck.clear();

			Log.d("DB", "MProject,4-6:"+System.currentTimeMillis());
			return resultList;
		} else {
			AsyncTask<String, Integer, ArrayList<Map<String, String>>> task = new AsyncTask<String, Integer, ArrayList<Map<String, String>>>(){
				private int selectId_;
				@Override
				protected ArrayList<Map<String, String>> doInBackground(
						String... params) {
					try {
						// params[3] carries the caller's selectId; it falls back to 0 if parsing
						// fails.
						selectId_ = Integer.parseInt(params[3]);
					} catch (Exception e) {
						selectId_ = 0;
					}
					return selectTaskListInProject(params[0], params[1],params[2],selectId_,false);
				}
				@Override
				protected void onPostExecute(
						ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if (dbAsynRecv!=null) {
						dbAsynRecv.receSelectResult(result, selectId_);
					}
				}
			};
			// The argument order here must match the params indexes read in doInBackground.
			task.execute(space_id,user_id,project_id,selectId+"");
			return null;
		}
	}


}
