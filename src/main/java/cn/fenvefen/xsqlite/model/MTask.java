/*
 * Reads tasks and their schedules from the database returned by GroupDB.getInstance() and shapes
 * them into lists of string maps for search, counts, widget, rank and timeline views. Most query
 * methods take isAsyn: when true they start an AsyncTask that calls the same method with isAsyn
 * false in the background, deliver the result through the inherited dbAsynRecv, and return null at
 * once. Synchronous paths fetch one-off schedules by time in SQL, merge repeat schedules with
 * their schedule_repeat rules, expand them into occurrences with RepeatHelper, and then attach
 * schedule_check data. Literal values reach the SQL through quote.
 */
package cn.fenvefen.xsqlite.model;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TTask;
import cn.fenvefen.xsqlite.util.Access;
import cn.fenvefen.xsqlite.util.BatchData;
import cn.fenvefen.xsqlite.util.MapComparatorOnSequenceDesc;
import cn.fenvefen.xsqlite.util.MapComparatorTimeAscRankAscAlldayFirst;
import cn.fenvefen.xsqlite.util.MapComparatorTimeDescRankAscAlldayFirst;
import cn.fenvefen.xsqlite.util.MyData;
import cn.fenvefen.xsqlite.util.RepeatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every query here calls GroupDB.getInstance().rawQuery directly; synchronous calls return their
 * lists, asynchronous ones hand them to dbAsynRecv.
 */
public class MTask extends BaseModel{
	/**
	 * A null or empty teamId falls back to team 0; any other text goes through Long.parseLong, so
	 * a non-numeric id throws NumberFormatException before init runs.
	 */
	public MTask(String teamId){
		if(!TextUtils.isEmpty(teamId)){
			init(Long.parseLong(teamId));
		}else{
			init(0);
		}
	}
	/**
	 * Numeric form of the constructor; passes the id straight to init.
	 */
	public MTask(long teamId){
		init(teamId);
	}
	/**
	 * Sets the team, database, table name, record object and table description through members
	 * inherited from BaseModel; both constructors end here, so this is the single place that setup
	 * happens.
	 */
	public void init(long teamId) {
		this.teamId=teamId;
		setDb(GroupDB.getInstance());
		setTableName("task");
		this.pRecord=GroupDB.getMRecord();
		TTask tTask= new TTask();
		// The table description comes from TTask.init with the table name "task" and the column
		// "uid", and is kept in baseTable.
		this.baseTable=tTask.init("task", 89, "uid", 1, 1,1,1);
	}
	
	
	/*****
	 * SELECT * 
	 * FROM ( 
	 * ( SELECT uid,name,team_id,rank FROM task WHERE name LIKE ? ) 
	 * LEFT JOIN ( SELECT icon,id FROM team ) ON team_id=id 
	 * LEFT JOIN (SELECT uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id FROM schedule) ON uid=task_id ) 
	 * ORDER BY start_at ASC
	 * 
	 * @param searchString
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> searchTask(final String searchString,
			boolean isAsyn) {
		// Stays null on the asynchronous path, which is why that path returns null and the caller
		// must wait for dbAsynRecv.
		ArrayList<Map<String, String>> taskList = null;
		
		if(isAsyn){
			// The background task calls searchTask again with isAsyn false, so the SQL below runs
			// off the main thread and only the callback runs on it.
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask = new AsyncTask<String,Integer,ArrayList<Map<String, String>>>(){
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					return searchTask(params[0],false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					// The result goes to receSelectResult with id 0; nothing is delivered when no
					// receiver is set.
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, 0);
				}
			};
			asyncTask.execute(searchString);
		}else{
			Log.d("DB","MTask,1-1:"+System.currentTimeMillis());
			// Three derived tables are joined: tasks whose name matches, their team icon, and
			// their schedules. Left joins keep a task with no team row or no schedule, leaving
			// those columns null, while a task with several schedules yields one row per schedule.
			String sqlT="(" +
					"select uid,name,team_id,rank from task where name like ?" +
					")" ;
			String sqlTE=
					"(" +
					"select icon,id from team" +
					")";
			String sqlTE_S=
					"(" +
					"select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule" +
					")";
			String sqlETS=
					"select * from ("+
					sqlT+
					" left join "+
					sqlTE+
					" on team_id=id"+
					" left join "+
					sqlTE_S+
					" on uid=task_id"+
					") order by start_at asc";
			// The search text is bound as a parameter wrapped in percent signs, so it matches
			// anywhere in the name; "rep" becomes "%rep%", and a null searchString becomes
			// "%null%" through string concatenation.
			Cursor corList=GroupDB.getInstance().rawQuery(sqlETS, new String[]{"%"+searchString+"%"});
			Log.d("DB","MTask,1-2:"+System.currentTimeMillis());
			// Rows arrive ordered by start_at ascending and become one map per row, read below by
			// column name.
			taskList = BatchData.fromCursorToList(corList);
		}
		return taskList;
	}
	
	/*****
	 * 
	 * @param uid
	 * @param beginTimeInSec
	 * @param endTimeInSec
	 * @param isAsyn
	 * @return
	 */
	public Map<String, String> getAllSpaceTaskAbstract(final String uid,final long beginTimeInSec,
			final long endTimeInSec,boolean isAsyn) {
		
		// Synchronous path: counts the occurrences of the user's schedules inside [beginTimeInSec,
		// endTimeInSec) and how many were checked off, returning both as strings under "task_num"
		// and "checkedtask".
		if(!isAsyn){
			Log.d("DB","MTask,2-1:"+System.currentTimeMillis());
			ArrayList<Map<String, String>> taskList=new ArrayList<Map<String,String>>();
			ArrayList<Map<String, String>> repeat_taskList= null;
			Map<String, String> result=new HashMap<>();
			int task_num=0;
			int checkednum=0;
			// Subquery of every task id mapped to the user; it is reused in three queries so they
			// all cover the same task set.
			String sqlUtIds="(select task_id from task_user_map where user_id="+quote(uid)+")";
			// One-off schedules are filtered to the window in SQL, but repeat schedules (is_repeat
			// '1') are fetched regardless of time, because their occurrences can only be computed
			// once their rules are loaded.
			String sqlST="select * from ("+
					"(select uid,name,position_id,privacy,project_id,rank,"+
					"team_id,user_id,weight from task where uid in "+sqlUtIds+") "+
					"inner join "+
					"(select uid as schedule_id,end_at,"+
					"is_all_day,is_repeat,start_at,task_id from schedule where task_id in "+sqlUtIds+
					" and ( (start_at<'"+endTimeInSec+
					"' and start_at>='"+beginTimeInSec+
					"' and is_repeat='0') or (is_repeat='1')))"+
					" on uid=task_id)";
			Cursor scheduleCor = GroupDB.getInstance().rawQuery(sqlST, null);
			taskList = BatchData.fromCursorToList(scheduleCor);
			Log.d("DB","MTask,2-2:"+System.currentTimeMillis());
			//put all repeat_task and relative shedule into repeat_taskList.
			repeat_taskList=new ArrayList<>();
			String repeatSIds="";
			// Moves repeat rows out of taskList and collects their quoted schedule ids into a
			// comma list for the IN clause below.
			for(int i=0;i<taskList.size();i++){
				Map<String, String> item_task=taskList.get(i);
				if(item_task.get("is_repeat").equals("1")){//is_repeat
					taskList.remove(i);
					// Stepping i back after remove keeps the loop on the element that shifted into
					// slot i; for [A(repeat), B], removing A at i=0 sets i to -1, the increment
					// brings it to 0, and B is still examined.
					i--;
					repeat_taskList.add(item_task);
					repeatSIds+=quote(item_task.get("schedule_id"))+",";
				}
			}
			// Drops the trailing comma, turning "'s1','s2'," into "'s1','s2'".
			if(repeatSIds.length()>0){
				repeatSIds=repeatSIds.substring(0,repeatSIds.length()-1);
			}

			String repeatParams2="repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"+
					"repeat_start_week,week_interval,repeat_start_month,month_interval,"+
					"repeat_start_year,year_interval,month,week,weekday,day";
			// Loads the recurrence rule columns for every repeat schedule collected above, keeping
			// schedule_id so each rule can be matched back.
			String sqlRepeat="select "+repeatParams2+",schedule_id from "+
					"schedule_repeat where schedule_id in"+
					" ("+repeatSIds+")";
			Cursor corRepeat=GroupDB.getInstance().rawQuery(sqlRepeat, null);
			ArrayList<Map<String, String>> repeat_List=BatchData.fromCursorToList(corRepeat);
			//combine repeat schedule, then get multi schedule
			Log.d("DB","MTask,2-3:"+System.currentTimeMillis());
			// Joins each repeat schedule to the first rule row with the same schedule_id; the
			// rule's schedule_id key is removed before putAll, so only rule columns are added.
			for(int i =0;i<repeat_taskList.size();i++){
				Map<String, String> item=repeat_taskList.get(i);
				for(int j=0;j<repeat_List.size();j++){
					if(repeat_List.get(j).get("schedule_id").equals(item.get("schedule_id"))){
						repeat_List.get(j).remove("schedule_id");
						item.putAll(repeat_List.get(j));
						// A matched rule row is removed from repeat_List, shrinking the search for
						// later schedules, so each rule is merged into at most one schedule map.
						repeat_List.remove(j);
						break;//stop recycling.
					}
				}
			}
			//expand repeat schedules between beginTimeInSec and endTimeInSec.
			for(int i=0;i<repeat_taskList.size();i++){
				// The false flag is passed through unchanged to RepeatHelper; a null return counts
				// as no occurrences.
				ArrayList<Map<String, String>> multi_tasks=RepeatHelper.repeateSchedule(repeat_taskList.get(i), beginTimeInSec, endTimeInSec,false);
				if(multi_tasks!=null){
					task_num+=multi_tasks.size();
				}
			}
			// Adds the one-off rows left in taskList; for example, 3 one-off rows plus one repeat
			// schedule expanding to 5 occurrences gives task_num 8.
			task_num+=taskList.size();
			
			// Counts check rows with status '1' for the user's tasks whose start_at lies in the
			// same half-open window.
			String sqlC="select  count(uid) as checkedtask from schedule_check where user_id="+quote(uid)+
					" and start_at>='"+beginTimeInSec+
					"' and start_at<'"+endTimeInSec+
					"' and status='1' and task_id in "+sqlUtIds;
			Cursor corCheck=null;
			// The try/finally closes the cursor even when reading the count fails; with no row the
			// count stays 0.
			try{
				corCheck=GroupDB.getInstance().rawQuery(sqlC, null);
				if(corCheck.moveToFirst()){
					checkednum=corCheck.getInt(corCheck.getColumnIndex("checkedtask"));
				}
			}finally{
				if(corCheck!=null){
					corCheck.close();
				}
			}
			// Both counts are stored as decimal strings to fit the Map<String,String> result.
			result.put("checkedtask",""+checkednum);
			result.put("task_num", task_num+"");
			Log.d("DB","MTask,2-4:"+System.currentTimeMillis());
			return result;
		}else{
			// Asynchronous path: the times travel as strings because the AsyncTask params are
			// String, and are parsed back before the synchronous call.
			AsyncTask<String,Integer,Map<String,String>> asyncTask=new AsyncTask<String,Integer,Map<String,String>>(){
				@Override
				protected Map<String, String> doInBackground(String... params) {
					long beginTimeInSec=Long.parseLong(params[1]);
					long endTimeInSec=Long.parseLong(params[2]);
					return getAllSpaceTaskAbstract(params[0], beginTimeInSec, endTimeInSec, false);
				}
				@Override
				protected void onPostExecute(Map<String, String> result) {
					super.onPostExecute(result);
					// Delivered through receFindResult rather than receSelectResult because the
					// result is a single map; the id is always 0.
					if(dbAsynRecv!=null)dbAsynRecv.receFindResult(result, 0);
				}
			};
			asyncTask.execute(uid,""+beginTimeInSec,""+endTimeInSec);
		}
		// Reached only after the asynchronous task has been started.
		return null;
	}
	
	
	/*****
	 * 
	 * @param uid
	 * @param beginTimeInSec
	 * @param endTimeInSec
	 * @param searchId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> getAllSpaceTaskForWidgetByTime(final String uid,final long beginTimeInSec,
			final long endTimeInSec,final int searchId,boolean isAsyn) {
		// Stays null unless the synchronous path fills it.
		ArrayList<Map<String, String>> taskList=null;
		// With no user id the receiver, if any, gets null with this searchId even on the
		// synchronous path, and the method returns null without querying.
		if(TextUtils.isEmpty(uid)){
			if(dbAsynRecv!=null) {dbAsynRecv.receSelectResult(null, searchId);}
			return null;
		}
		if(!isAsyn){
			Log.d("DB","MTask,3-1:"+System.currentTimeMillis());
			// The lower bound for one-off schedules is 0 rather than beginTimeInSec, so every
			// one-off schedule starting before endTimeInSec is fetched, including ones before the
			// window; those land in the earlier group below.
			long selectBeginInSec=0;
			taskList=new ArrayList<Map<String,String>>();
			// Only mappings with status '0' are included here, unlike getAllSpaceTaskAbstract,
			// which takes every mapping of the user.
			String sqlUtIds ="(select task_id from task_user_map where user_id="+quote(uid)+" and status='0')";
			String sqlT = "select * from ("+	
						"(select uid,name,position_id,privacy,project_id,"+
						"rank,team_id,user_id,weight from task where uid in "+sqlUtIds+") "+
						"inner join "+
						"(select uid as schedule_id,end_at,"+
						"is_all_day,is_repeat,start_at,task_id from schedule "+
						"where start_at<'"+endTimeInSec+
						"' and start_at>='"+selectBeginInSec+
						"' and is_repeat='0') on uid=task_id)";	
			Cursor corTask = GroupDB.getInstance().rawQuery(sqlT, null);
			taskList = BatchData.fromCursorToList(corTask);
			Log.d("DB","MTask,3-2:"+System.currentTimeMillis());
			//add repeateSchedule into timeLineFormat.
			String repeatParams2="repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"+
					"repeat_start_week,week_interval,repeat_start_month,month_interval,"+
					"repeat_start_year,year_interval,month,week,weekday,day";
			// Keeps repeat rules that can produce an occurrence in the window: the rule starts no
			// later than endTimeInSec and either has repeat_end '0' or ends on or after
			// beginTimeInSec. Each rule is left-joined to its repeating schedule row for times and
			// task_id.
			String sqlRS="(" +
					"select schedule_id,"+repeatParams2+",end_at,is_all_day,is_repeat,start_at,task_id "+
					"from ("+
					"(select schedule_id,"+repeatParams2+
					" from schedule_repeat where repeat_start<='"+endTimeInSec+"' and "+
					"(repeat_end='0' or repeat_end>='"+beginTimeInSec+"')"+
					")"+
					" left join "+
					"(select uid,end_at,is_all_day,is_repeat,start_at,task_id from schedule where is_repeat='1') on schedule_id=uid" +
					")" +
					")";
			String sqlUT="(" +
					"select uid,name,position_id,privacy,project_id," +
					"rank,team_id,user_id,weight from task where uid in "+sqlUtIds+
					")";
			// The inner join keeps only rules whose task is among the user's mapped tasks and adds
			// the task columns to each rule row.
			String sqlRT="select * from "+
						"("+
						sqlUT+" inner join "+sqlRS+" on uid=task_id"+
						")";
			Cursor corRepeatTask=GroupDB.getInstance().rawQuery(sqlRT, null);
			ArrayList<Map<String, String>> repeatTask=BatchData.fromCursorToList(corRepeatTask);
			Log.d("DB","MTask,3-3:"+System.currentTimeMillis());
			//==for schedule check
			String sqlSC = "select * from schedule_check where start_at>='"+beginTimeInSec+"'" +
					" and start_at<='"+endTimeInSec+"' and user_id="+quote(uid);
			// Check rows of the user with start_at in the window, both ends inclusive here, used
			// when occurrences are added.
			Cursor corCheck = GroupDB.getInstance().rawQuery(sqlSC, null);
			ArrayList<Map<String, String>> scheduleCheckList = BatchData.fromCursorToList(corCheck);
			Log.d("DB","MTask,3-4:"+System.currentTimeMillis());
			//===for repeate_task
			for(int i =0;i<repeatTask.size();i++){
				// Each repeat row is expanded into occurrences in the window; a null result skips
				// the row.
				ArrayList<Map<String, String>> repeateSchedule=RepeatHelper.repeateSchedule(repeatTask.get(i), beginTimeInSec, endTimeInSec,false);
				if(repeateSchedule==null)continue;
				for(int j=0;j<repeateSchedule.size();j++){
					// Each occurrence is passed with taskList and the check rows to
					// RepeatHelper.ifNotCheckedThenInsert, so taskList itself is the list that
					// helper adds to.
					RepeatHelper.ifNotCheckedThenInsert(repeateSchedule.get(j), taskList, scheduleCheckList,uid);
				}
			}
			
			// Non-empty results are regrouped under date header maps; an empty taskList is
			// returned as is, without headers.
			if(taskList.size()>0){
				ArrayList<Map<String, String>> filteredTaskList=new ArrayList<Map<String,String>>();
				// The helpers' millisecond day boundaries are divided by 1000 to compare with
				// start_at, which is in seconds.
				long todayTimeInSec=MyData.getDayBeginInMil()/1000;
				long tommTimeInSec=MyData.getNextDay0C()/1000;
				long timeBeforInSec=0;
				// Header maps carry is_date "1" and the day start in day_time; the third header
				// uses 0 as its day_time.
				Map<String, String> dataToday=new HashMap<>();
				dataToday.put("is_date", "1");
				dataToday.put("day_time", ""+todayTimeInSec);
				Map<String, String> dataTomm=new HashMap<>();
				dataTomm.put("is_date", "1");
				dataTomm.put("day_time", ""+tommTimeInSec);
				Map<String, String> dataBefore=new HashMap<>();
				dataBefore.put("is_date", "1");
				dataBefore.put("day_time", ""+timeBeforInSec);
				
				// Headers start in the order today, tomorrow, earlier; items are inserted relative
				// to them, so they act as fixed anchors in the final list.
				filteredTaskList.add(dataToday);
				filteredTaskList.add(dataTomm);
				filteredTaskList.add(dataBefore);
				
				ArrayList<Map<String, String>> beforList=new ArrayList<>();
				ArrayList<Map<String, String>> todayList=new ArrayList<>();
				ArrayList<Map<String, String>> tommList=new ArrayList<>();
				
				// Buckets by start_at: at or after the next-day boundary goes to tommList, from
				// today's start up to that boundary to todayList, everything else to beforList. An
				// item starting exactly at tommTimeInSec goes to tommList; one a second before
				// todayTimeInSec goes to beforList. A non-numeric start_at throws
				// NumberFormatException.
				for(int i=0;i<taskList.size();i++){
					Map<String, String> item=taskList.get(i);
					long item_time_insec=Long.parseLong(item.get("start_at"));
					if(item_time_insec>=tommTimeInSec){
						tommList.add(item);
					}else if(item_time_insec>=todayTimeInSec&&item_time_insec<tommTimeInSec){
						todayList.add(item);
					}else{
						beforList.add(item);
					}
				}

				Collections.sort(todayList, new MapComparatorTimeAscRankAscAlldayFirst());
				for(Map<String, String> item:todayList){
					// Each today item is inserted just before the tomorrow header; inserting the
					// sorted items one by one at that spot keeps their ascending order.
					int index=filteredTaskList.indexOf(dataTomm);
					filteredTaskList.add(index, item);
				}
				todayList.clear();
				Collections.sort(tommList, new MapComparatorTimeAscRankAscAlldayFirst());
				// Items from tomorrow onward go just before the earlier header, so they sit
				// between the tomorrow and earlier headers in ascending order.
				for(Map<String, String> item:tommList){
					int index=filteredTaskList.indexOf(dataBefore);
					filteredTaskList.add(index, item);
				}
				tommList.clear();
				//desc comprator.
				Collections.sort(beforList, new MapComparatorTimeDescRankAscAlldayFirst());
				// Earlier items, sorted newest first, are appended after the earlier header,
				// giving [today header, today items, tomorrow header, later items, earlier header,
				// past items].
				for(Map<String, String> item:beforList){
					filteredTaskList.add(item);
				}
				beforList.clear();
				Log.d("DB","MTask,3-5-1:"+System.currentTimeMillis());
				return filteredTaskList;
			}
			Log.d("DB","MTask,3-5-2:"+System.currentTimeMillis());
			// Only reached with an empty taskList.
			return taskList;
		}else{
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask=new AsyncTask<String,Integer,ArrayList<Map<String, String>>>(){
				// Set in doInBackground and read in onPostExecute, so the callback reports the
				// searchId the caller passed.
				private int searchId;
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					long beginTimeInSec=Long.parseLong(params[1]);
					long endTimeInSec=Long.parseLong(params[2]);
					searchId=Integer.parseInt(params[3]);
					return getAllSpaceTaskForWidgetByTime(params[0], beginTimeInSec, endTimeInSec, searchId, false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, searchId);
				}
			};
			// All four arguments are sent as strings and parsed back by index in doInBackground.
			asyncTask.execute(uid,""+beginTimeInSec,""+endTimeInSec,""+searchId);
		}
		return null;
	}
	
	
	/*****
	 * 
	 * @param uid
	 * @param beginTimeInSec
	 * @param endTimeInSec
	 * @param searchId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> getAllSpaceTaskByTime2(final String uid,final long beginTimeInSec,
			final long endTimeInSec,final int searchId,boolean isAsyn) {
		ArrayList<Map<String, String>> taskList=null;
		// Synchronous path: returns one map per occurrence in the window, one-off and expanded
		// repeat alike, each with "status" "0" or that of its matching check row; unlike
		// getAllSpaceTaskAbstract it keeps the occurrences instead of counting them.
		if(!isAsyn){
			Log.d("DB","MTask,4-1:"+System.currentTimeMillis());
			taskList=new ArrayList<Map<String,String>>();
			String sqlUtIds ="(select task_id from task_user_map where user_id="+quote(uid)+")";
			// Same split as getAllSpaceTaskAbstract: one-off schedules are windowed in SQL while
			// every repeat schedule of the user's tasks is fetched.
			String sqlT = "select * from ("+	
						"(select uid,name,position_id,privacy,project_id,"+
						"rank,team_id,user_id,weight from task where uid in "+sqlUtIds+") "+
						"inner join "+
						"(select uid as schedule_id,end_at,"+
						"is_all_day,is_repeat,start_at,task_id from schedule "+
						"where task_id in "+sqlUtIds+" and "+
						"( (start_at<'"+endTimeInSec+
						"' and start_at>='"+beginTimeInSec+
						"' and is_repeat='0') or (is_repeat='1'))) on uid=task_id)";	
			Cursor corTask = GroupDB.getInstance().rawQuery(sqlT, null);
			taskList = BatchData.fromCursorToList(corTask);
			Log.d("DB","MTask,2-2:"+System.currentTimeMillis());
			//put all repeat_task and relative shedule into repeat_taskList.
			ArrayList<Map<String, String>> repeat_taskList=new ArrayList<>();
			String repeatSIds="";
			// Repeat rows leave taskList here and come back only as expanded occurrences further
			// down; the i-- keeps the shifted element from being skipped.
			for(int i=0;i<taskList.size();i++){
				Map<String, String> item_task=taskList.get(i);
				if(item_task.get("is_repeat").equals("1")){//is_repeat
					taskList.remove(i);
					i--;
					repeat_taskList.add(item_task);
					repeatSIds+=quote(item_task.get("schedule_id"))+",";
				}
			}
			if(repeatSIds.length()>0){
				repeatSIds=repeatSIds.substring(0,repeatSIds.length()-1);
			}

			String repeatParams2="repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"+
					"repeat_start_week,week_interval,repeat_start_month,month_interval,"+
					"repeat_start_year,year_interval,month,week,weekday,day";
			String sqlRepeat="select "+repeatParams2+",schedule_id from "+
					"schedule_repeat where schedule_id in"+
					" ("+repeatSIds+")";
			Cursor corRepeat=GroupDB.getInstance().rawQuery(sqlRepeat, null);
			ArrayList<Map<String, String>> repeat_List=BatchData.fromCursorToList(corRepeat);
			//combine repeat schedule, then get multi schedule
			Log.d("DB","MTask,2-3:"+System.currentTimeMillis());
			// Copies each repeat schedule's rule columns into its map before expansion, since
			// RepeatHelper reads schedule and rule from one map.
			for(int i =0;i<repeat_taskList.size();i++){
				Map<String, String> item=repeat_taskList.get(i);
				for(int j=0;j<repeat_List.size();j++){
					if(repeat_List.get(j).get("schedule_id").equals(item.get("schedule_id"))){
						repeat_List.get(j).remove("schedule_id");
						item.putAll(repeat_List.get(j));
						repeat_List.remove(j);
						break;//stop recycling.
					}
				}
			}
			//expand repeat schedules between beginTimeInSec and endTimeInSec.
			for(int i=0;i<repeat_taskList.size();i++){
				// Occurrences are appended, so taskList holds the one-off rows first and the
				// occurrences after, not in time order.
				ArrayList<Map<String, String>> multi_tasks=RepeatHelper.repeateSchedule(repeat_taskList.get(i), beginTimeInSec, endTimeInSec,false);
				if(multi_tasks!=null){
					for(Map<String, String> item:multi_tasks){
						taskList.add(item);
					}
				}
			}
			// ===filter.
			String sqlC="select * from schedule_check where user_id="+quote(uid)+
					" and start_at>='"+beginTimeInSec+
					"' and start_at<'"+endTimeInSec+
					"' and status='1' and task_id in "+sqlUtIds;
			// Only checks with status '1' in the window are loaded, so any status copied below is
			// '1' and unmatched items keep "0".
			Cursor corCheck=GroupDB.getInstance().rawQuery(sqlC, null);
			ArrayList<Map<String, String>> checkList =BatchData.fromCursorToList(corCheck);
			// Every item starts at status "0"; a check row matches when schedule_id and start_at
			// are both equal as strings, so an occurrence needs exactly its check row's start_at.
			// A matched row is removed, so each check marks at most one item.
			for(int i=0;i<taskList.size();i++){
				Map<String, String> itemTask=taskList.get(i);
				String scheduleId=itemTask.get("schedule_id");
				String startAt=itemTask.get("start_at");
				itemTask.put("status", "0");
				for(int j=0;j<checkList.size();j++){
					Map<String, String> itemCheck=checkList.get(j);
					String scheduleId2=itemCheck.get("schedule_id");
					String startAt2=itemCheck.get("start_at");
					if(scheduleId.equals(scheduleId2)&&startAt.equals(startAt2)){
						itemTask.put("status", itemCheck.get("status"));
						checkList.remove(j);
						break;
					}
				}
			}	
			return taskList;
		}else{
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask=new AsyncTask<String,Integer,ArrayList<Map<String, String>>>(){
				// Holds the searchId parsed in doInBackground for onPostExecute; starts at 0.
				private int selectId=0;
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					long beginTime=Long.parseLong(params[1]);
					long endTime=Long.parseLong(params[2]);
					selectId=Integer.parseInt(params[3]);
					return getAllSpaceTaskByTime2(params[0], beginTime, endTime, selectId, false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, selectId);
				}
			};
			asyncTask.execute(uid,""+beginTimeInSec,""+endTimeInSec,""+searchId);
		}
		return null;
	}
	
	
	
	/*****
	 * 
	 * @param uid
	 * @param beginTimeInSec
	 * @param endTimeInSec
	 * @param searchId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> getAllSpaceTaskByTime(final String uid,final long beginTimeInSec,
			final long endTimeInSec,final int searchId,boolean isAsyn) {
		ArrayList<Map<String, String>> taskList=null;
		// Synchronous path: like getAllSpaceTaskByTime2, but fetches the user's role per schedule
		// and leaves check matching to RepeatHelper.addCheckAndDateToTask.
		if(!isAsyn){
			Log.d("DB","MTask,4-1:"+System.currentTimeMillis());
			taskList=new ArrayList<Map<String,String>>();
			String sqlUtIds ="(select task_id from task_user_map where user_id="+quote(uid)+")";
				//查询出需要展现的日程
			String sqlSR="(select schedule_id,end_at,is_all_day,is_repeat,start_at,S.task_id as task_id,role from "+
						"((select uid as schedule_id,end_at,"+//select schedule info.
						"is_all_day,is_repeat,start_at,task_id from schedule "+
							"where (task_id in "+sqlUtIds+" and ( (start_at<'"+endTimeInSec+
						"' and start_at>='"+beginTimeInSec+
						"' and is_repeat='0') or (is_repeat='1')) )"+")as S left join "+
						"(select task_id,role from task_user_map where user_id="+quote(uid)+") as U "+
						" on S.task_id=U.task_id"+
						")"+
					")";
			//查询任务基本信息
			String sqlSRT=
					"select uid,name,position_id,privacy,project_id," +
					"rank,team_id,user_id,role," +
					"schedule_id,end_at,is_all_day,is_repeat,start_at from " +
					"("+
						sqlSR+
					" left join "+
					"(select uid,name,position_id,privacy,project_id,rank,team_id,user_id from task)"+
					" on task_id=uid)";
			// The schedule subquery left-joins the user's task_user_map row for role and then the
			// task row; the column list has no weight, and a schedule whose task row is missing
			// still appears with null task columns.
			Cursor corTaskList = GroupDB.getInstance().rawQuery(sqlSRT, null);
			taskList = BatchData.fromCursorToList(corTaskList);
			Log.d("DB","MTask,4-2:"+System.currentTimeMillis());
			//put all repeat_task and relative shedule into repeat_taskList.
			ArrayList<Map<String, String>> repeat_taskList=new ArrayList<>();
			String repeatSIds="";
			// Splits repeat rows out as in the other time methods; the i-- after remove keeps the
			// next element from being skipped.
			for(int i=0;i<taskList.size();i++){
				Map<String, String> item_task=taskList.get(i);
				if(item_task.get("is_repeat").equals("1")){//is_repeat
					taskList.remove(i);
					i--;
					repeat_taskList.add(item_task);
					repeatSIds+=quote(item_task.get("schedule_id"))+",";
				}
			}
			if(repeatSIds.length()>0){
				repeatSIds=repeatSIds.substring(0,repeatSIds.length()-1);
			}
			String repeatParams2="repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"+
					"repeat_start_week,week_interval,repeat_start_month,month_interval,"+
					"repeat_start_year,year_interval,month,week,weekday,day";
			String sqlRepeat="select "+repeatParams2+",schedule_id from "+
					"schedule_repeat where schedule_id in"+
					" ("+repeatSIds+")";
			Cursor corRepeat=GroupDB.getInstance().rawQuery(sqlRepeat, null);
			ArrayList<Map<String, String>> repeat_List=BatchData.fromCursorToList(corRepeat);
			//combine repeat schedule, then get multi schedule
			Log.d("DB","MTask,4-3:"+System.currentTimeMillis());
			// Merges each repeat schedule with its first matching rule row and removes that rule
			// row once used.
			for(int i =0;i<repeat_taskList.size();i++){
				Map<String, String> item=repeat_taskList.get(i);
				for(int j=0;j<repeat_List.size();j++){
					if(repeat_List.get(j).get("schedule_id").equals(item.get("schedule_id"))){
						repeat_List.get(j).remove("schedule_id");
						item.putAll(repeat_List.get(j));
						repeat_List.remove(j);
						break;//stop recycling.
					}
				}
			}
			//expand repeat schedules between beginTimeInSec and endTimeInSec.
			for(int i=0;i<repeat_taskList.size();i++){
				// Occurrences inside the window are appended after the one-off rows.
				ArrayList<Map<String, String>> multi_tasks=RepeatHelper.repeateSchedule(repeat_taskList.get(i), beginTimeInSec, endTimeInSec,false);
				if(multi_tasks!=null){
					for(int j=0;j<multi_tasks.size();j++){
						taskList.add(multi_tasks.get(j));
					}
				}
			}
			// ===filter.
			String sqlC="select schedule_id,start_at,user_id,status as check_status from schedule_check where user_id="+quote(uid)+
			" and task_id in "+sqlUtIds+
			" order by start_at desc";
			// This check query has no time bounds: it returns every check row of the user's tasks,
			// newest start_at first, with status renamed check_status.
			Cursor corCheck=GroupDB.getInstance().rawQuery(sqlC, null);
			ArrayList<Map<String, String>> checklist =BatchData.fromCursorToList(corCheck);
			// Attaches check and date data to the list in place, with 0 as the last argument.
			RepeatHelper.addCheckAndDateToTask(taskList, checklist, uid, 0);
			Log.d("DB","MTask,4-4:"+System.currentTimeMillis());
			return taskList;
		}else{
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask=new AsyncTask<String,Integer,ArrayList<Map<String, String>>>(){
				// Receives the searchId in doInBackground so onPostExecute can report it.
				private int selectId=0;
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					long beginTime=Long.parseLong(params[1]);
					long endTime=Long.parseLong(params[2]);
					selectId=Integer.parseInt(params[3]);
					return getAllSpaceTaskByTime(params[0], beginTime, endTime, selectId, false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, selectId);
				}
			};
			asyncTask.execute(uid,""+beginTimeInSec,""+endTimeInSec,""+searchId);
		}
		return null;
	}
	
	
	/*****
	 * Select all Repeat Task and their relative Attribution.
	 * 
	 * @param teamIdInput
	 * @param uid
	 * @param selectId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> getAllRepeatTasksWithAttr(final String teamIdInput,final String uid,final int selectId,
			boolean isAsyn) {
		Log.d("DB","MTask,5-1:"+System.currentTimeMillis());
		//select all repeat schedules with their related info.
		String sqlUTIds= "(select task_id from task_user_map where team_id="+quote(teamIdInput)+" and "+"user_id"+"="+quote(uid)+")";
		// S: repeating schedules of the team whose task is mapped to the user in this team.
		String sqlS = "(" +//select repeat schedules info.
					"select uid as schedule_id,end_at,"+
					"is_all_day,is_repeat,start_at,task_id from schedule where "+
					"team_id="+quote(teamIdInput)+
					" and "+
					"is_repeat"+"='"+1+"'"+
					" and "+
					"task_id"+" in "+sqlUTIds+
					") as S";
		// T: task columns for the same task set; joined to S on task_id=uid it forms T_S, one row
		// per repeat schedule.
		String sqlT = "(select uid,name,position_id,privacy,project_id,"+//select task base info
					"rank,team_id,user_id,weight from task where team_id="+quote(teamIdInput)+
					" and "+
					"uid"+" in "+sqlUTIds+
					") as T";
		String sqlT_S ="("+
						"select T.*,schedule_id,end_at,is_all_day,is_repeat,start_at from ("+
						sqlS+
						" inner join "+
						sqlT+
						" on "+"task_id"+"="+"uid"+
						"))"+
						" as T_S";//task'full info + shedule's info = full schedule info
		// RO: the user's role per task, inner-joined, so a schedule without a role row for the
		// user drops out.
		String sqlRO= "("+
					"select task_id,role from task_user_map where team_id="+quote(teamIdInput)+" and "+"user_id"+"="+quote(uid)+
					")";
		String sqlT_S_RO=
					"("+
					"select T_S.*,role from "+
					"("+
					sqlT_S+
					" inner join "+sqlRO+" on "+"task_id"+"="+"uid"+
					")) as T_S_RO";//full schedule info + role
		String sqlSUB= "(select task_id,uid as subtask_id from attached_task where team_id="+quote(teamIdInput)+" and "+
					"task_id"+" in "+sqlUTIds+")";
		// Left-joins attached_task and counts subtask rows per uid; grouping by uid leaves one row
		// per task, so a task with two repeating schedules yields a single row from here on. Two
		// attached rows give subtask_num 2; none gives 0, since count skips the null subtask_id.
		String sqlT_S_RO_SUB="(" +
					"select T_S_RO.*, count(subtask_id) as subtask_num from (" +
					sqlT_S_RO+" left join "+sqlSUB+
					" on "+"uid"+"="+"task_id"+")" +
					" group by "+"uid"+
				") as T_S_RO_SUB";// union the subtask_num.
		String sqlM= "(select task_id,user_id as member_id from task_user_map where team_id="+quote(teamIdInput)+" and "+
				"task_id"+" in "+sqlUTIds+")";
		// Adds member_num the same way from every task_user_map row of the task in this team; the
		// previous step is already one row per task, so three mapped users give 3.
		String sqlT_S_RO_SUB_M="(" +
				"select T_S_RO_SUB.*, count(member_id) as member_num from (" +
				sqlT_S_RO_SUB+" left join "+sqlM+
				" on "+"uid"+"="+"task_id"+")" +
				" group by "+"uid"+
			") as T_S_RO_SUB_M";// union the member_num.
		
		String sqlR=
				"("+
					"select schedule_id,repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"+
					"repeat_start_week,week_interval,repeat_start_month,month_interval,repeat_start_year,"+
					"year_interval,month,week,weekday,day"+
					" from schedule_repeat where team_id="+quote(teamIdInput)+" and "+"task_id"+" in "+sqlUTIds+")"+
				" as R";
		// Inner join with the rule rows in R by schedule_id, so a schedule with no schedule_repeat
		// row is left out.
		String sqlT_S_RO_SUB_M_R="select T_S_RO_SUB_M.*,"+
				"repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"+
				"repeat_start_week,week_interval,repeat_start_month,month_interval,repeat_start_year,"+
				"year_interval,month,week,weekday,day from ("+sqlT_S_RO_SUB_M+" inner join "+sqlR+
				" on "+" T_S_RO_SUB_M."+"schedule_id"+"="+"R."+"schedule_id"+
				")";//task info + role + schedule info= big_table;
		
		Cursor corRepeatTask = GroupDB.getInstance().rawQuery(sqlT_S_RO_SUB_M_R, null);
		ArrayList<Map<String, String>> repeatTasklist=BatchData.fromCursorToList(corRepeatTask);
		Log.d("DB","MTask,5-2:"+System.currentTimeMillis());
		// Alerts are fetched only when there is at least one repeat task; every branch returns
		// repeatTasklist.
		if(repeatTasklist.size()!=0){
			// Alerts are ordered by updated_at descending, so the first alert found for a schedule
			// is its most recently updated one.
			String sqlA="select "+"alert_time"+","+"schedule_id"+" from schedule_alert"+
					" where team_id="+quote(teamIdInput)+" and "+"user_id"+"="+quote(uid)+" order by "+"updated_at"+" desc";
			Cursor corAlert = GroupDB.getInstance().rawQuery(sqlA, null);
			ArrayList<Map<String, String>> alertList =BatchData.fromCursorToList(corAlert);
			Log.d("DB","MTask,5-3:"+System.currentTimeMillis());
			if(alertList.size()!=0){
				//join the two list by ScheduleId
				for(int i =0;i<repeatTasklist.size();i++){
					Map<String, String> item=repeatTasklist.get(i);
					String scheduleId=item.get("schedule_id");
					for(int j=0;j<alertList.size();j++){
						Map<String, String> alertItem = alertList.get(j);
						// The matched alert loses its schedule_id key and is removed from
						// alertList before alert_time is copied, so each alert reaches at most one
						// schedule map.
						if(alertItem.get("schedule_id").equals(scheduleId)){
							alertItem.remove("schedule_id");
							alertList.remove(alertItem);
							item.putAll(alertItem);
							break;
						}
					}
				}
				Log.d("DB","MTask,5-4:"+System.currentTimeMillis());
				return repeatTasklist;
			}else{
				return repeatTasklist;
			}
		}else{
			return repeatTasklist;
		}
	}
	
	
	/*****
	 * 
	 * @param teamId
	 * @param uid
	 * @param beginTimeInSec
	 * @param endTimeInSec
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<ArrayList> getTaskByTimeInFd(final String teamId,final String uid,final long beginTimeInSec,
			final long endTimeInSec,final boolean isAsyn) {
		// Synchronous path: returns four lists of the team's occurrences for the user, split by
		// rank 1 to 4, each ordered by sequence descending.
		if(!isAsyn){//
			Log.d("DB","MTask,6-1:"+System.currentTimeMillis());
			long selectBeginInSec=beginTimeInSec;
			// When the window starts today the lower bound for one-off schedules drops to 0, so
			// earlier one-off schedules are fetched as well; otherwise the window start is used.
			if(MyData.isTodayInSec(beginTimeInSec)){
				selectBeginInSec=0;
			}
			ArrayList<ArrayList> lists_forRank=new ArrayList<ArrayList>();
			ArrayList<Map<String, String>> taskList= new ArrayList<Map<String,String>>();
			// Only the user's mappings in this team with status '0' count, in every query that
			// reuses this subquery.
			String sqlUtIds="(" +
					"select task_id from task_user_map where team_id="+quote(teamId) +
					" and user_id="+quote(uid)+" and "+"status"+"='0'"+
					")";
			String sqlT = "select * from ("+
							"(select uid,name,position_id,privacy,project_id,"+
							"rank,team_id,user_id,weight from task where team_id="+quote(teamId)+" and uid in "+sqlUtIds+") "+
							"inner join "+
							"(select uid as schedule_id,end_at,"+
							"is_all_day,is_repeat,start_at,task_id from schedule "+
							"where team_id="+quote(teamId)+" and start_at<'"+endTimeInSec+
							"' and start_at>='"+selectBeginInSec+
							"' and is_repeat='0') on uid=task_id)";	
			Cursor corTask=GroupDB.getInstance().rawQuery(sqlT, null);
			taskList = BatchData.fromCursorToList(corTask);
			Log.d("DB","MTask,6-2:"+System.currentTimeMillis());
			//===add repeateSchedule into timeLineFormat.
			ArrayList<Map<String, String>> repeatTaskList=null;
			// Rule columns shared by the repeat query, which keeps rules that start by
			// endTimeInSec and either have repeat_end '0' or end no earlier than beginTimeInSec.
			String repeatParams2="repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"+
					"repeat_start_week,week_interval,repeat_start_month,month_interval,"+
					"repeat_start_year,year_interval,month,week,weekday,day";
			//合并两个表（repeat，schedule）变成在片段时间(begin~end)里的repeat schedule,并取相关字段
			String sqlRS="(" +
					"select schedule_id,"+repeatParams2+",end_at,is_all_day,is_repeat,start_at,task_id "+
					"from ("+
					"(select schedule_id,"+repeatParams2+
					" from schedule_repeat where team_id="+quote(teamId)+" and repeat_start<='"+endTimeInSec+"' and "+
					"(repeat_end='0' or repeat_end>='"+beginTimeInSec+"')"+
					")"+
					" left join "+
					"(select uid,end_at,is_all_day,"+
					"is_repeat,start_at,task_id from schedule where team_id="+quote(teamId)+" and is_repeat='1') on schedule_id=uid" +
					")" +
					")";
			//repeat 表没有与 task 相关的字段，关联 task 表取任务信息
			String sqlUT="(" +
					"select uid,name,position_id,privacy,project_id, " +
					"rank,team_id,user_id,weight from task where team_id="+quote(teamId)+" and uid in "+sqlUtIds+
					")";
			// The inner join attaches task columns to each qualifying rule and drops rules whose
			// task is not in sqlUtIds.
			String sqlRT="select * from ("+
					sqlUT+" inner join "+sqlRS+" on uid=task_id"+
					")";
			Cursor corRepeatTask=GroupDB.getInstance().rawQuery(sqlRT, null);
			repeatTaskList=BatchData.fromCursorToList(corRepeatTask);
			Log.d("DB","MTask,6-3:"+System.currentTimeMillis());
			//(for role and sequence)
			String taskRole="select * from task_user_map where team_id="+quote(teamId)+
			" and user_id="+quote(uid)+" and "+"status"+"='0'";
			// Mapping rows of the user in this team, the source of role and sequence for both the
			// one-off and the repeat lists.
			Cursor corTaskRole=GroupDB.getInstance().rawQuery(taskRole, null);
			ArrayList<Map<String, String>> taskRoleList=BatchData.fromCursorToList(corTaskRole);
			//join tasks and their role and sequence
			for(int i =0;i<taskList.size();i++){
				// Copies role and sequence from the first mapping row whose task_id equals the
				// item's uid; an item with no such row gets neither key.
				String taskId=taskList.get(i).get("uid");
				for(int j=0;j<taskRoleList.size();j++){
					if(taskRoleList.get(j).get("task_id").equals(taskId)){
						taskList.get(i).put("role", taskRoleList.get(j).get("role"));
						taskList.get(i).put("sequence", taskRoleList.get(j).get("sequence"));
						break;//stop recycling.
					}
				}
			}
			// Done before expansion below, so the maps handed to RepeatHelper already hold role
			// and sequence.
			for(int i =0;i<repeatTaskList.size();i++){
				String taskId=repeatTaskList.get(i).get("uid");
				for(int j=0;j<taskRoleList.size();j++){
					if(taskRoleList.get(j).get("task_id").equals(taskId)){
						repeatTaskList.get(i).put("role", taskRoleList.get(j).get("role"));
						repeatTaskList.get(i).put("sequence", taskRoleList.get(j).get("sequence"));
						break;//stop recycling.
					}
				}
			}
			//==for schedule check
			String sqlSC="select * from schedule_check where "+
					"team_id="+quote(teamId)+" and start_at>='"+beginTimeInSec+"'"+
					" and start_at<='"+endTimeInSec+"' and user_id="+quote(uid);
			// Check rows of the user in this team with start_at in the window, both ends
			// inclusive.
			Cursor corCheck=GroupDB.getInstance().rawQuery(sqlSC, null);
			ArrayList<Map<String, String>> scheduleCheckList = BatchData.fromCursorToList(corCheck);
			//===for repeate_task
			Log.d("DB","MTask,6-4:"+System.currentTimeMillis());
			for(int i =0;i<repeatTaskList.size();i++){
				// Occurrences go to RepeatHelper.ifNotCheckedThenInsert with taskList as the
				// target list, as in getAllSpaceTaskForWidgetByTime.
				ArrayList<Map<String, String>> repeateSchedule=RepeatHelper.repeateSchedule(repeatTaskList.get(i), beginTimeInSec, endTimeInSec,false);
				if(repeateSchedule==null)continue;
				for(int j=0;j<repeateSchedule.size();j++){
					RepeatHelper.ifNotCheckedThenInsert(repeateSchedule.get(j), taskList, scheduleCheckList,uid);
				}
			}
			
			// Sorting before bucketing means every rank list keeps the sequence-descending order.
			Collections.sort(taskList, new MapComparatorOnSequenceDesc());
			ArrayList<Map<String, String>> tasks_rank1=new ArrayList<Map<String,String>>();
			ArrayList<Map<String, String>> tasks_rank2=new ArrayList<Map<String,String>>();
			ArrayList<Map<String, String>> tasks_rank3=new ArrayList<Map<String,String>>();
			ArrayList<Map<String, String>> tasks_rank4=new ArrayList<Map<String,String>>();
			for(int i=0;i<taskList.size();i++){
				int taskRank=1;
				// If rank does not parse, taskRank stays 1 and the item goes to the first list; if
				// rank parses but start_at does not, the exception is swallowed after taskRank is
				// set. Ranks other than 1 to 4 end up in no list.
				try{
					taskRank=Integer.parseInt(taskList.get(i).get("rank")); 
					Long.parseLong(taskList.get(i).get("start_at"));
				}catch(Exception e){
				}
				if(taskRank==1){
					tasks_rank1.add(taskList.get(i));
				}else if(taskRank==2){
					tasks_rank2.add(taskList.get(i));
				}else if(taskRank==3){
					tasks_rank3.add(taskList.get(i));
				}else if(taskRank==4){
					tasks_rank4.add(taskList.get(i));
				}
			}
			// The outer list always has four entries in rank order, even when some are empty.
			lists_forRank.add(tasks_rank1);
			lists_forRank.add(tasks_rank2);
			lists_forRank.add(tasks_rank3);
			lists_forRank.add(tasks_rank4);
			Log.d("DB","MTask,6-5:"+System.currentTimeMillis());
			return lists_forRank;
		}else{
			AsyncTask<String,Integer,ArrayList<ArrayList>> asyncTask=new AsyncTask<String,Integer,ArrayList<ArrayList>>(){
				@Override
				protected ArrayList<ArrayList> doInBackground(String... params) {
					long beginTime=Long.parseLong(params[2]);
					long endTime=Long.parseLong(params[3]);
					return getTaskByTimeInFd(params[0],params[1],beginTime, endTime, false);
				}
				@Override
				protected void onPostExecute(ArrayList<ArrayList> result) {
					super.onPostExecute(result);
					// Delivered through receObjectResult with id 0 because the result is a list of
					// lists.
					if(dbAsynRecv!=null)dbAsynRecv.receObjectResult(result, 0);
				}
			};
			// Team, user and both times are passed as strings, with the times at params 2 and 3.
			asyncTask.execute(teamId,uid,""+beginTimeInSec,""+endTimeInSec);
		}
		return null;
	}
	
	
	/*****
	 * get both unfinished single task and repeat taks.
	 * 
	 * @param spaceId
	 * @param uid
	 * @param beginTimeInSec
	 * @param endTimeInSec
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> getUnfinishedTaskByTime(final String spaceId,final String uid,final long beginTimeInSec,
			final long endTimeInSec,boolean isAsyn) {
		// Synchronous path: one-off schedules in [beginTimeInSec, endTimeInSec) plus repeat
		// occurrences in the window for tasks mapped to the user in this space with status '0';
		// unlike getTaskByTimeInFd there is no widening to 0, no role join, no sort and no rank
		// split.
		if(!isAsyn){
			Log.d("DB","MTask,7-1:"+System.currentTimeMillis());
			long selectBeginInSec=beginTimeInSec;
			ArrayList<Map<String, String>> taskList= new ArrayList<Map<String,String>>();
			ArrayList<Map<String, String>> repeatTaskList=null;
			// The space id serves as team_id in every query of this method.
			String sqlUtIds ="(select task_id from task_user_map where team_id="+quote(spaceId)+" and user_id="+quote(uid)+" and "+"status"+"='0')";
			String sqlT = 
					"select * from ("+
							"(select uid,name,position_id,privacy,project_id,"+
							"rank,team_id,user_id,weight from task where team_id="+quote(spaceId)+" and uid in "+sqlUtIds+") "+
							"inner join "+
							"(select uid as schedule_id,end_at,"+
							"is_all_day,is_repeat,start_at,task_id from schedule "+
							"where team_id="+quote(spaceId)+" and start_at<'"+endTimeInSec+
							"' and start_at>='"+selectBeginInSec+
							"' and is_repeat='0') on uid=task_id)";	
			Cursor corTask=GroupDB.getInstance().rawQuery(sqlT, null);
			taskList = BatchData.fromCursorToList(corTask);
			Log.d("DB","MTask,7-2:"+System.currentTimeMillis());
			//add repeateSchedule into timeLineFormat.
			String repeatParams2="repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"+
					"repeat_start_week,week_interval,repeat_start_month,month_interval,"+
					"repeat_start_year,year_interval,month,week,weekday,day";
			
			//合并两个表（repeat，schedule）变成在片段时间(begin~end)里的repeat schedule,并取相关字段
			String sqlRS="(" +
					"select schedule_id,"+repeatParams2+",end_at,is_all_day,is_repeat,start_at,task_id "+
					"from ("+
					"(select schedule_id,"+repeatParams2+
					" from schedule_repeat where team_id="+quote(spaceId)+" and repeat_start<='"+endTimeInSec+"' and "+
					"(repeat_end='0' or repeat_end>='"+beginTimeInSec+"')"+
					")"+
					" left join "+
					"(select uid,end_at,is_all_day,"+
					"is_repeat,start_at,task_id from schedule where team_id="+quote(spaceId)+" and is_repeat='1')" +
					" on schedule_id=uid" +
					")" +
					")";
			//repeat 表没有与 task 相关的字段，关联 task 表取任务信息
			String sqlUT="(" +
					"select uid,name,position_id,privacy,project_id, " +
					"rank,team_id,user_id,weight from task where team_id="+quote(spaceId)+" and uid in "+sqlUtIds+
					")";
			// Each rule row that may reach the window is joined to its task; rules whose task is
			// not in sqlUtIds are dropped.
			String sqlRT="select * from "+
						"("+
						sqlUT+" inner join "+sqlRS+" on uid=task_id"+
						")";
			Cursor corRepeatTask=GroupDB.getInstance().rawQuery(sqlRT, null);
			repeatTaskList=BatchData.fromCursorToList(corRepeatTask);
			Log.d("DB","MTask,7-3:"+System.currentTimeMillis());
			//==for schedule check
			String sqlSC="select * from schedule_check where "+
					"team_id="+quote(spaceId)+" and start_at>='"+beginTimeInSec+"'"+
					" and start_at<='"+endTimeInSec+"' and user_id="+quote(uid);
			// Checks of the user in the space with start_at in the window, both ends inclusive.
			Cursor corCheck=GroupDB.getInstance().rawQuery(sqlSC, null);
			ArrayList<Map<String, String>> scheduleCheckList = BatchData.fromCursorToList(corCheck);
			//===for repeate_task
			Log.d("DB","MTask,7-4:"+System.currentTimeMillis());
			// Expanded occurrences reach taskList only through
			// RepeatHelper.ifNotCheckedThenInsert, after the one-off rows.
			for(int i =0;i<repeatTaskList.size();i++){
				ArrayList<Map<String, String>> repeateSchedule=RepeatHelper.repeateSchedule(repeatTaskList.get(i), beginTimeInSec, endTimeInSec,false);
				if(repeateSchedule==null)continue;
				for(int j=0;j<repeateSchedule.size();j++){
					RepeatHelper.ifNotCheckedThenInsert(repeateSchedule.get(j), taskList, scheduleCheckList,uid);
				}
			}
			Log.d("DB","MTask,7-5:"+System.currentTimeMillis());
			// Rows keep the order in which they were added; no sort is applied.
			return taskList;
		}else{
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask=new AsyncTask<String,Integer,ArrayList<Map<String,String>>>(){
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					long beginTime=Long.parseLong(params[2]);
					long endTime=Long.parseLong(params[3]);
					return getUnfinishedTaskByTime(params[0],params[1],beginTime, endTime, false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					// Delivered through receSelectResult with id 0.
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, 0);
				}
			};
			asyncTask.execute(spaceId,uid,""+beginTimeInSec,""+endTimeInSec);
		}
		return null;
	}
	
	
	/*****
	 * 
	 * @param spaceId
	 * @param uid
	 * @param baseTimeInSec
	 * @param maxRowNum
	 * @param minRowNum
	 * @param selectId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> selectTasksWithAttrBothWayInTimeline(final String spaceId,final String uid,final long baseTimeInSec, final int maxRowNum,final int minRowNum,
			final int selectId,boolean isAsyn) {
		// Synchronous path: builds a timeline around baseTimeInSec from one-off schedules before
		// and after it, attributes for those tasks, and repeat occurrences covering the same
		// range, then attaches check data.
		if(!isAsyn){
			Log.d("DB","MTask,8-1:"+System.currentTimeMillis());
			// All repeat tasks of the user in the space, with rules and alerts, are loaded once
			// and expanded for both directions.
			ArrayList<Map<String, String>> repeatTaskList=getAllRepeatTasksWithAttr(spaceId,uid,selectId,false);
			// Earlier one-offs come back ascending and may be trimmed to whole days; the future
			// list below is handled the same way.
			ArrayList<Map<String, String>> taskList_pre =selectPreviousTasksWithScheduleNoRepeat(spaceId,uid,baseTimeInSec,maxRowNum,minRowNum,selectId,false);
			ArrayList<Map<String, String>> taskList_future =selectFutureTasksWithScheduleNoRepeat(spaceId,uid,baseTimeInSec,maxRowNum,minRowNum,selectId,false);
			Log.d("DB","MTask,8-2:"+System.currentTimeMillis());
			//==============================add session: get tasks' Attribution
			//get the task ids from the result of the two sql ,and select their Attrs.
			String taskIds="";
			// Collects the quoted task ids of both lists into one comma list so a single attribute
			// query covers them.
			for(int i=0;i<taskList_pre.size();i++){
				taskIds+=quote(taskList_pre.get(i).get("uid"))+",";
			}
			for(int i=0;i<taskList_future.size();i++){
				taskIds+=quote(taskList_future.get(i).get("uid"))+",";
			}
			if(taskIds.length()>0){
				taskIds=taskIds.substring(0, taskIds.length()-1);
			}
			// One attribute row per task: role, subtask_num, member_num and, where present,
			// alert_time.
			ArrayList<Map<String, String>> taskAttrList=getAttrForTaskByTaskIds(spaceId,uid,taskIds);
			// Copies each task's attribute row into the first previous item with that uid; the row
			// is then removed, so a task appearing more than once gets its attributes on only one
			// item.
			for(int i =0;i<taskList_pre.size();i++){
				Map<String, String> item=taskList_pre.get(i);
				String scheduleId=item.get("uid");
				for(int j=0;j<taskAttrList.size();j++){
					Map<String, String> alertItem = taskAttrList.get(j);
					if(alertItem.get("task_id").equals(scheduleId)){
						alertItem.remove("task_id");
						taskAttrList.remove(j);
						item.putAll(alertItem);
						break;
					}
				}
			}
			
			// With no earlier one-offs, RepeatHelper.repeatPreForCertenNum is asked for minRowNum
			// occurrences counted from baseTimeInSec.
			if(taskList_pre.size()==0){
				if(repeatTaskList.size()>0){
					ArrayList<Map<String, String>> multiRepeatTaskList=RepeatHelper.repeatPreForCertenNum(repeatTaskList, baseTimeInSec, minRowNum);
					for(Map<String, String> item:multiRepeatTaskList){
						taskList_pre.add(item);
					}
					multiRepeatTaskList.clear();
				}
			}else{
				// Index 0 is the earliest item because the list is ascending; repeat occurrences
				// are expanded from the start of that item's day up to baseTimeInSec, covering the
				// same days as the one-offs.
				long minTimeInPre=Long.parseLong(taskList_pre.get(0).get("start_at"));
				long repeatBeginTimeInSecInPre=MyData.getDayBeginInSecFromSec(minTimeInPre);
				if(repeatTaskList.size()>0){
					for(int i=0;i<repeatTaskList.size();i++){
						ArrayList<Map<String, String>> multiRepeatTaskList_pre=RepeatHelper.repeateSchedule(repeatTaskList.get(i),repeatBeginTimeInSecInPre, baseTimeInSec,false);
							for(Map<String, String> item:multiRepeatTaskList_pre){
								taskList_pre.add(item);
							}
						multiRepeatTaskList_pre.clear();
					}
				}
				// If the list is still shorter than minRowNum, only the shortfall is requested
				// from that day start; with minRowNum 10 and 7 items it asks for 3.
				if(taskList_pre.size()<minRowNum&&repeatTaskList.size()>0){
					ArrayList<Map<String, String>> multiRepeatTaskList_pre=RepeatHelper.repeatPreForCertenNum(repeatTaskList, repeatBeginTimeInSecInPre, minRowNum-taskList_pre.size());
					for(Map<String, String> item:multiRepeatTaskList_pre){
						taskList_pre.add(item);
					}
					multiRepeatTaskList_pre.clear();
				}
			}
			// Attribute rows already used by the previous list are gone, so future items receive
			// only rows not consumed above.
			for(int i=0;i<taskList_future.size();i++){
				Map<String, String> item=taskList_future.get(i);
				String scheduleId=item.get("uid");
				for(int j=0;j<taskAttrList.size();j++){
					Map<String, String> alertItem = taskAttrList.get(j);
					if(alertItem.get("task_id").equals(scheduleId)){
						alertItem.remove("task_id");
						taskAttrList.remove(j);
						item.putAll(alertItem);
						break;
					}
				}
			}
			// Mirror of the previous side: with no later one-offs, minRowNum occurrences from
			// baseTimeInSec are requested from repeatFutrueForCertenNum.
			if(taskList_future.size()==0){
				if(repeatTaskList.size()>0){
					ArrayList<Map<String, String>> multiRepeatTaskList_future=RepeatHelper.repeatFutrueForCertenNum(repeatTaskList, baseTimeInSec, minRowNum);
					for(Map<String, String> item:multiRepeatTaskList_future){
						taskList_future.add(item);
					}
					multiRepeatTaskList_future.clear();
				}
			}else{
				// The last item is the latest; expansion runs from baseTimeInSec to the start of
				// the day after it, so the last one-off day is covered in full.
				long maxTimeInFuture=Long.parseLong(taskList_future.get(taskList_future.size()-1).get("start_at"));
				long repeatEndTimeInSecInFutrue=MyData.getNextDayBeginInSecFromSec(maxTimeInFuture);
				if(repeatTaskList.size()>0){
					for(int i=0;i<repeatTaskList.size();i++){
						ArrayList<Map<String, String>> multiRepeatTaskList_future=RepeatHelper.repeateSchedule(repeatTaskList.get(i),baseTimeInSec, repeatEndTimeInSecInFutrue,false);
							for(Map<String, String> item:multiRepeatTaskList_future){
								taskList_future.add(item);
							}
						multiRepeatTaskList_future.clear();
					}
				}
				// Tops the future side up to minRowNum from that next-day boundary; with minRowNum
				// 10 and 4 items it asks for 6.
				if(taskList_future.size()<minRowNum&&repeatTaskList.size()>0){
					ArrayList<Map<String, String>> multiRepeatTaskList_future=RepeatHelper.repeatFutrueForCertenNum(repeatTaskList, repeatEndTimeInSecInFutrue, minRowNum-taskList_future.size());
					for(Map<String, String> item:multiRepeatTaskList_future){
						taskList_future.add(item);
					}
					multiRepeatTaskList_future.clear();
				}
			}
			// Future items are appended to the previous list, which becomes the single result.
			for(Map<String, String> item:taskList_future){
				taskList_pre.add(item);
			}
			taskList_future.clear();
			// When nothing was found either way, the result is one date header for the day of
			// baseTimeInSec, so the caller always receives at least one row.
			if(taskList_pre.size()==0){
				Map<String, String> dayItem=new HashMap<>();
				dayItem.put("is_date", "1");
				dayItem.put("day_time", ""+MyData.getDayBeginInSecFromSec(baseTimeInSec));
				taskList_pre.add(dayItem);
				return taskList_pre;
			}
			// After sorting, the first and last start_at give the check window: from the first
			// item's day start to the start of the day after the last item.
			Collections.sort(taskList_pre, new MapComparatorTimeAscRankAscAlldayFirst());
			long firstScheduleTimeInSec=Long.parseLong(taskList_pre.get(0).get("start_at"));
			firstScheduleTimeInSec=MyData.getDayBeginInSecFromSec(firstScheduleTimeInSec);
			long lastScheduleTimeInSec=Long.parseLong(taskList_pre.get(taskList_pre.size()-1).get("start_at"));
			lastScheduleTimeInSec=MyData.getNextDayBeginInSecFromSec(lastScheduleTimeInSec);
			// Check rows of the user in the space inside that window, newest first, with status
			// renamed check_status.
			String sqlC="select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id="+quote(spaceId)+
					" and user_id="+quote(uid)+" and start_at>='"+firstScheduleTimeInSec+
					"' and start_at<'"+lastScheduleTimeInSec+
					"' order by start_at desc";
			Cursor corCheck=GroupDB.getInstance().rawQuery(sqlC,null);
			ArrayList<Map<String, String>> checklist =BatchData.fromCursorToList(corCheck);
			// The base time is passed here, whereas the single-direction variants pass 0.
			RepeatHelper.addCheckAndDateToTask(taskList_pre,checklist, uid,baseTimeInSec);
			checklist.clear();
			Log.d("DB","MTask,8-3:"+System.currentTimeMillis());
			return taskList_pre;
		}else{
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask=new AsyncTask<String,Integer,ArrayList<Map<String, String>>>(){
				// Holds selectId between doInBackground and onPostExecute.
				private int selectId=0;
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					String spaceId=params[0];
					String uid=params[1];
					long baseTimeInSec=Long.parseLong(params[2]);
					int maxRowNum=Integer.parseInt(params[3]);
					int minRowNum=Integer.parseInt(params[4]);
					selectId=Integer.parseInt(params[5]);
					return selectTasksWithAttrBothWayInTimeline(spaceId,uid,baseTimeInSec, maxRowNum, minRowNum, selectId, false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, selectId);
				}
			};
			// Six arguments are sent as strings in the fixed order doInBackground reads by index.
			asyncTask.execute(spaceId,uid,""+baseTimeInSec,""+maxRowNum,""+minRowNum,""+selectId);
		}
		return null;
	}
	
	
	
	/*****
	 * 
	 * @param spaceId
	 * @param uid
	 * @param baseTimeInSec
	 * @param maxRowNum
	 * @param minRowNum
	 * @param selectId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> selectTasksWithAttrInFutrue(final String spaceId,final String uid,final long baseTimeInSec, final int maxRowNum,
			final int minRowNum,final int selectId,
			boolean isAsyn) {
		// Synchronous path: the future half of selectTasksWithAttrBothWayInTimeline, without a
		// date header when the result is empty.
		if(!isAsyn){
			Log.d("DB","MTask,9-1:"+System.currentTimeMillis());
			ArrayList<Map<String, String>> repeatTaskList=getAllRepeatTasksWithAttr(spaceId,uid,selectId,false);
			// One-off schedules at or after baseTimeInSec, ascending, possibly cut back to whole
			// days by reformFutureList.
			ArrayList<Map<String, String>> taskList =selectFutureTasksWithScheduleNoRepeat(spaceId,uid,baseTimeInSec,maxRowNum,minRowNum,selectId,false);
			String taskIds="";
			for(int i=0;i<taskList.size();i++){
				taskIds+=quote(taskList.get(i).get("uid"))+",";
			}
			if(taskIds.length()>0){
				taskIds=taskIds.substring(0, taskIds.length()-1);
			}
			// Attribute rows are merged into the first item with each task's uid and removed once
			// used.
			ArrayList<Map<String, String>> taskAttrList=getAttrForTaskByTaskIds(spaceId,uid,taskIds);
			for(int i =0;i<taskList.size();i++){
				Map<String, String> item=taskList.get(i);
				String scheduleId=item.get("uid");
				for(int j=0;j<taskAttrList.size();j++){
					Map<String, String> alertItem = taskAttrList.get(j);
					if(alertItem.get("task_id").equals(scheduleId)){
						alertItem.remove("task_id");
						taskAttrList.remove(j);
						item.putAll(alertItem);
						break;
					}
				}
			}
			
			// Without one-offs, minRowNum repeat occurrences are requested from baseTimeInSec
			// onward.
			if(taskList.size()==0){
				if(repeatTaskList.size()>0){
					ArrayList<Map<String, String>> multiRepeatTaskList_future=RepeatHelper.repeatFutrueForCertenNum(repeatTaskList, baseTimeInSec, minRowNum);
					for(Map<String, String> item:multiRepeatTaskList_future){
						taskList.add(item);
					}
					multiRepeatTaskList_future.clear();
				}
			}else{
				// With one-offs, repeats are expanded from baseTimeInSec to the start of the day
				// after the latest one, then topped up to minRowNum from that boundary.
				long maxTimeInFuture=Long.parseLong(taskList.get(taskList.size()-1).get("start_at"));
				long repeatEndTimeInSecInFutrue=MyData.getNextDayBeginInSecFromSec(maxTimeInFuture);
				if(repeatTaskList.size()>0){
					for(int i=0;i<repeatTaskList.size();i++){
						ArrayList<Map<String, String>> multiRepeatTaskList_future=RepeatHelper.repeateSchedule(repeatTaskList.get(i),baseTimeInSec, repeatEndTimeInSecInFutrue,false);
							for(Map<String, String> item:multiRepeatTaskList_future){
								taskList.add(item);
							}
						multiRepeatTaskList_future.clear();
					}
				}
				if(taskList.size()<minRowNum&&repeatTaskList.size()>0){
					ArrayList<Map<String, String>> multiRepeatTaskList_future=RepeatHelper.repeatFutrueForCertenNum(repeatTaskList, repeatEndTimeInSecInFutrue, minRowNum-taskList.size());
					for(Map<String, String> item:multiRepeatTaskList_future){
						taskList.add(item);
					}
					multiRepeatTaskList_future.clear();
				}
			}
			
			// An empty list is returned as is and no check query runs.
			if(taskList.size()==0){
				return taskList;
			}else{
				// The sorted ends define the check window from the first item's day start to the
				// day after the last item.
				Collections.sort(taskList, new MapComparatorTimeAscRankAscAlldayFirst());
				long firstScheduleTimeInSec=Long.parseLong(taskList.get(0).get("start_at"));
				firstScheduleTimeInSec=MyData.getDayBeginInSecFromSec(firstScheduleTimeInSec);
				long lastScheduleTimeInSec=Long.parseLong(taskList.get(taskList.size()-1).get("start_at"));
				lastScheduleTimeInSec=MyData.getNextDayBeginInSecFromSec(lastScheduleTimeInSec);
				String sqlC="select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id="+quote(spaceId)+
						" and user_id="+quote(uid)+" and start_at>='"+firstScheduleTimeInSec+
						"' and start_at<'"+lastScheduleTimeInSec+
						"' order by start_at desc";
				Cursor corCheck=GroupDB.getInstance().rawQuery(sqlC, null);
				ArrayList<Map<String, String>> checklist=BatchData.fromCursorToList(corCheck);
				// Check data is attached in place with 0 as the last argument.
				RepeatHelper.addCheckAndDateToTask(taskList, checklist, uid,0);
				checklist.clear();
				Log.d("DB","MTask,9-2:"+System.currentTimeMillis());
				return taskList;
			}
		}else{
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask=new AsyncTask<String,Integer,ArrayList<Map<String, String>>>(){
				private int selectId=0;
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					String spaceId=params[0];
					String uid=params[1];
					long baseTimeInSec=Long.parseLong(params[2]);
					int maxRowNum=Integer.parseInt(params[3]);
					int minRowNum=Integer.parseInt(params[4]);
					selectId=Integer.parseInt(params[5]);
					return selectTasksWithAttrInFutrue(spaceId,uid,baseTimeInSec, maxRowNum, minRowNum, selectId, false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, selectId);
				}
			};
			// Parameters travel as strings in the order doInBackground parses them.
			asyncTask.execute(spaceId,uid,""+baseTimeInSec,""+maxRowNum,""+minRowNum,""+selectId);
		}
		return null;
	}
	
	
	
	/*****
	 * 
	 * @param spaceId
	 * @param uid
	 * @param baseTimeInSec
	 * @param maxRowNum
	 * @param minRowNum
	 * @param selectId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> selectTasksWithAttrInPrevious(final String spaceId,final String uid,final long baseTimeInSec, final int maxRowNum,
			final int minRowNum,final int selectId,
			boolean isAsyn) {
		// Synchronous path: the earlier half of selectTasksWithAttrBothWayInTimeline, returning an
		// empty list rather than a date header when nothing is found.
		if(!isAsyn){
			Log.d("DB","MTask,10-1:"+System.currentTimeMillis());
			ArrayList<Map<String, String>> repeatTaskList=getAllRepeatTasksWithAttr(spaceId,uid,selectId,false);
			// Earlier one-offs, ascending, possibly trimmed by reformPreviousList.
			ArrayList<Map<String, String>> taskList =selectPreviousTasksWithScheduleNoRepeat(spaceId,uid,baseTimeInSec,maxRowNum,minRowNum,selectId,false);
			
			String taskIds="";
			for(int i=0;i<taskList.size();i++){
				taskIds+=quote(taskList.get(i).get("uid"))+",";
			}
			if(taskIds.length()>0){
				taskIds=taskIds.substring(0, taskIds.length()-1);
			}
			// Same attribute merge as the future variant; each attribute row is consumed by its
			// first match.
			ArrayList<Map<String, String>> taskAttrList=getAttrForTaskByTaskIds(spaceId,uid,taskIds);
			for(int i =0;i<taskList.size();i++){
				Map<String, String> item=taskList.get(i);
				String scheduleId=item.get("uid");
				for(int j=0;j<taskAttrList.size();j++){
					Map<String, String> alertItem = taskAttrList.get(j);
					if(alertItem.get("task_id").equals(scheduleId)){
						alertItem.remove("task_id");
						taskAttrList.remove(j);
						item.putAll(alertItem);
						break;
					}
				}
			}
			// Without one-offs, minRowNum earlier repeat occurrences are requested, counted back
			// from baseTimeInSec.
			if(taskList.size()==0){
				if(repeatTaskList.size()>0){
					ArrayList<Map<String, String>> multiRepeatTaskList=RepeatHelper.repeatPreForCertenNum(repeatTaskList, baseTimeInSec, minRowNum);
					for(Map<String, String> item:multiRepeatTaskList){
						taskList.add(item);
					}
					multiRepeatTaskList.clear();
				}
			}else{
				// With one-offs, expansion starts at the day of the earliest one and stops at
				// baseTimeInSec, and any shortfall below minRowNum is then requested from that day
				// start.
				long minTimeInPre=Long.parseLong(taskList.get(0).get("start_at"));
				long repeatBeginTimeInSecInPre=MyData.getDayBeginInSecFromSec(minTimeInPre);
				if(repeatTaskList.size()>0){
					for(int i=0;i<repeatTaskList.size();i++){
						ArrayList<Map<String, String>> multiRepeatTaskList_pre=RepeatHelper.repeateSchedule(repeatTaskList.get(i),repeatBeginTimeInSecInPre, baseTimeInSec,false);
						for(Map<String, String> item:multiRepeatTaskList_pre){
							taskList.add(item);
						}
						multiRepeatTaskList_pre.clear();
					}
				}
				if(taskList.size()<minRowNum&&repeatTaskList.size()>0){
					ArrayList<Map<String, String>> multiRepeatTaskList_pre=RepeatHelper.repeatPreForCertenNum(repeatTaskList, repeatBeginTimeInSecInPre, minRowNum-taskList.size());
					for(Map<String, String> item:multiRepeatTaskList_pre){
						taskList.add(item);
					}
					multiRepeatTaskList_pre.clear();
				}
			}
			
			// Empty results skip the check query.
			if(taskList.size()==0){
				return taskList;
			}else{
				// Sorting ascending makes the first and last items the ends of the check window.
				Collections.sort(taskList, new MapComparatorTimeAscRankAscAlldayFirst());
				long firstScheduleTimeInSec=Long.parseLong(taskList.get(0).get("start_at"));
				firstScheduleTimeInSec=MyData.getDayBeginInSecFromSec(firstScheduleTimeInSec);
				long lastScheduleTimeInSec=Long.parseLong(taskList.get(taskList.size()-1).get("start_at"));
				lastScheduleTimeInSec=MyData.getNextDayBeginInSecFromSec(lastScheduleTimeInSec);
				String sqlC="select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id="+quote(spaceId)+
						" and user_id="+quote(uid)+" and start_at>='"+firstScheduleTimeInSec+
						"' and start_at<'"+lastScheduleTimeInSec+
						"' order by start_at desc";
				Cursor corCheck=GroupDB.getInstance().rawQuery(sqlC, null);
				ArrayList<Map<String, String>> checklist=BatchData.fromCursorToList(corCheck);
				RepeatHelper.addCheckAndDateToTask(taskList, checklist, uid,0);
				checklist.clear();
				Log.d("DB","MTask,10-2:"+System.currentTimeMillis());
				return taskList;
			}
		}else{
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask=new AsyncTask<String,Integer,ArrayList<Map<String, String>>>(){
				private int selectId=0;
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					String spaceId=params[0];
					String uid=params[1];
					long baseTimeInSec=Long.parseLong(params[2]);
					int maxRowNum=Integer.parseInt(params[3]);
					int minRowNum=Integer.parseInt(params[4]);
					selectId=Integer.parseInt(params[5]);
					return selectTasksWithAttrInPrevious(spaceId,uid, baseTimeInSec, maxRowNum, minRowNum, selectId, false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, selectId);
				}
			};
			// Sent as strings, parsed back by index.
			asyncTask.execute(spaceId,uid,""+baseTimeInSec,""+maxRowNum,""+minRowNum,""+selectId);
		}
		return null;
	}
	
	
	/*****
	 * 
	 * @param spaceId
	 * @param uid
	 * @param baseTimeInSec
	 * @param maxRowNum
	 * @param minRowNum
	 * @param selectId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> selectPreviousTasksWithScheduleNoRepeat(final String spaceId,final String uid,final long baseTimeInSec,final int maxRowNum, 
			final int minRowNum,final int selectId,boolean isAsyn) {
		// Returns the user's one-off schedules in the space before baseTimeInSec with task
		// columns, at most maxRowNum before reshaping; minRowNum only matters when the reform step
		// runs.
		Log.d("DB","MTask,11-1:"+System.currentTimeMillis());
		String sqlUTIds="(select task_id from task_user_map where team_id="+quote(spaceId)+" and user_id="+quote(uid)+")";
		// Takes the latest maxRowNum schedules before the base time (descending with a limit); the
		// outer query reorders the joined rows ascending.
		String sqlS="(select uid as schedule_id,end_at,"+//select schedule info.
				"is_all_day,is_repeat,start_at,task_id from schedule "+
				"where team_id="+quote(spaceId)+" and start_at<'"+baseTimeInSec+"' and is_repeat='0' and task_id in "+
				sqlUTIds+
				" order by start_at desc limit '"+maxRowNum+
				"') as S";
		String sqlT="(" + //查询任务基本信息
					"select uid,name,position_id,privacy,project_id," +
					"rank,team_id,user_id,weight from task where team_id="+quote(spaceId)+" and uid in "+sqlUTIds+
					") as T";
		// The limit applies to schedules before the join with tasks, so fewer than maxRowNum rows
		// come back when a schedule has no matching task row.
		String sqlT_S="select T.*,"+
					"schedule_id,end_at,is_all_day,is_repeat,start_at from ("+sqlS+" inner join "+sqlT+" on task_id=uid) "+
					"order by start_at asc";
		Cursor corResult =GroupDB.getInstance().rawQuery(sqlT_S, null);
		ArrayList<Map<String, String>> resultList =BatchData.fromCursorToList(corResult);
		// Exactly maxRowNum rows means the limit may have cut the earliest day partway, so the
		// list goes to reformPreviousList; with maxRowNum 20, 20 rows are reshaped and 19 are
		// returned as is.
		if(resultList.size() == maxRowNum){
			resultList =reformPreviousList(resultList, spaceId,uid,baseTimeInSec,minRowNum);
		}
		Log.d("DB","MTask,11-2:"+System.currentTimeMillis());
		return resultList;
	}
	
	
	/*****
	 * 
	 * @param spaceId
	 * @param uid
	 * @param baseTimeInSec
	 * @param maxRowNum
	 * @param minRowNum
	 * @param selectId
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> selectFutureTasksWithScheduleNoRepeat(final String spaceId,final String uid,final long baseTimeInSec,final int maxRowNum, 
			final int minRowNum,final int selectId,boolean isAsyn) {
		// Mirror of selectPreviousTasksWithScheduleNoRepeat for schedules at or after
		// baseTimeInSec.
		Log.d("DB","MTask,12-1:"+System.currentTimeMillis());
		String sqlUTIds="(select task_id from task_user_map where team_id="+quote(spaceId)+" and user_id="+quote(uid)+")";
		// Takes the earliest maxRowNum schedules from the base time on, ascending.
		String sqlS="(select uid as schedule_id,end_at,"+//select schedule info.
				"is_all_day,is_repeat,start_at,task_id from schedule "+
				"where team_id="+quote(spaceId)+" and start_at>='"+baseTimeInSec+"' and is_repeat='0' and task_id in "+
				sqlUTIds+
				" order by start_at asc limit '"+maxRowNum+
				"') as S";
		String sqlT="(select uid,name,position_id,privacy,project_id,"+ //查询任务基本信息
					"rank,team_id,user_id,weight from task where team_id="+quote(spaceId)+" and uid in "+sqlUTIds+
					") as T";
		String sqlT_S="select T.*,"+
				"schedule_id,end_at,is_all_day,is_repeat,start_at from ("+sqlS+" inner join "+sqlT+" on task_id=uid) "+
				"order by start_at asc";
		Cursor corResult =GroupDB.getInstance().rawQuery(sqlT_S, null);
		ArrayList<Map<String, String>> resultList =BatchData.fromCursorToList(corResult);
		// A full page may end partway through its last day, so reformFutureList reshapes it.
		if(resultList.size() == maxRowNum){
			resultList =reformFutureList(resultList, spaceId,uid,baseTimeInSec,minRowNum);
		}
		Log.d("DB","MTask,12-2:"+System.currentTimeMillis());
		return resultList;
	}
	
	
	/*****
	 * 
	 * @param list_pre
	 * @param spaceId
	 * @param uid
	 * @param baseTimeInSec
	 * @param minRowNum
	 * @return
	 */
	public ArrayList<Map<String, String>> reformPreviousList(ArrayList<Map<String, String>> list_pre,final String spaceId,final String uid,final long baseTimeInSec,
			final int minRowNum) {
		// Start of the day before baseTimeInSec, compared with the earliest item's day to decide
		// between trimming and re-querying.
		long curDayInSec=MyData.getPreDayBeginInSecFromSec(baseTimeInSec);
		long firstItemTimeInSec=Long.parseLong(list_pre.get(0).get("start_at"));
		long firstItemDayBeginInSec=MyData.getDayBeginInSecFromSec(firstItemTimeInSec);
		// When the earliest item is not on the day before the base, its day may be incomplete
		// because of the limit, so all its items are dropped from the front. Example: base
		// Wednesday 09:00, maxRowNum 3, rows Monday 10:00, Tuesday 08:00, Tuesday 18:00: Monday
		// goes and the two Tuesday rows stay.
		if(!MyData.isSameDayInSec(curDayInSec,firstItemTimeInSec)){
			do{
				list_pre.remove(0);
				if(list_pre.size()==0){
					break;
				}
				// Removal continues while the new front item shares the removed day, and stops at
				// an item of another day or when the list empties.
				long tempItemTimeInSec=Long.parseLong(list_pre.get(0).get("start_at"));
				if(MyData.isSameDayInSec(firstItemTimeInSec, tempItemTimeInSec)&&list_pre.size()>0){
					continue;
				}else{
					break;
				}
			}while(true);
			// If trimming left fewer than minRowNum rows, the list is replaced by every one-off
			// from the start of the dropped day up to the base time, with no limit; in the example
			// with minRowNum 5 that is everything from Monday 00:00 to Wednesday 09:00.
			if(list_pre.size()<minRowNum){
				list_pre=selectTasksWithScheduleNoRepeatByTime(spaceId, uid,firstItemDayBeginInSec,baseTimeInSec);
			}
			return list_pre;
		}else{
			// When the earliest item is already on the day before the base, the page is discarded
			// and re-queried from that day's start to the base, restoring rows of that day cut by
			// the limit.
			list_pre.clear();
			list_pre=selectTasksWithScheduleNoRepeatByTime(spaceId, uid,firstItemDayBeginInSec,baseTimeInSec);
			return list_pre;
		}
	}
	
	
	
	
	/*****
	 * 
	 * @param list_future
	 * @param spaceId
	 * @param uid
	 * @param baseTimeInSec
	 * @param minRowNum
	 * @return
	 */
	public ArrayList<Map<String, String>> reformFutureList(ArrayList<Map<String, String>> list_future,final String spaceId,final String uid,final long baseTimeInSec,
			final int minRowNum) {
		// The list is ascending, so its last item is the latest one-off in the page.
		long lastItemTimeInSec=Long.parseLong(list_future.get(list_future.size()-1).get("start_at"));
		long lastItemDayBeginInSec=MyData.getDayBeginInSecFromSec(lastItemTimeInSec);
		// When the latest item is not on the base day, its day may be incomplete, so its trailing
		// items are removed. Example: base Monday 09:00, maxRowNum 3, rows Monday 10:00, Tuesday
		// 08:00, Wednesday 12:00: the Wednesday row is dropped.
		if(!MyData.isSameDayInSec(baseTimeInSec,lastItemTimeInSec)){
			do{
				list_future.remove(list_future.size()-1);
				if(list_future.size()==0){
					break;
				}
				// Stops once the new last item falls on another day or the list is empty.
				long tempItemTimeInSec=Long.parseLong(list_future.get(list_future.size()-1).get("start_at"));
				if(MyData.isSameDayInSec(lastItemTimeInSec, tempItemTimeInSec)&&list_future.size()>0){
					continue;
				}else{
					break;
				}
			}while(true);
			// With too few rows left, the list is replaced by all one-offs from the base up to the
			// start of the dropped day; in the example with minRowNum 5 that is Monday 09:00 up to
			// Wednesday 00:00.
			if(list_future.size()<minRowNum){
				list_future=selectTasksWithScheduleNoRepeatByTime(spaceId, uid,baseTimeInSec,lastItemDayBeginInSec);
			}
			return list_future;
		}else{
			// When the latest item is on the base day, the page is replaced by every one-off from
			// the base to the start of the next day, so the rest of that day is not cut off.
			list_future.clear();
			list_future=selectTasksWithScheduleNoRepeatByTime(spaceId, uid,baseTimeInSec,MyData.getNextDayBeginInSecFromSec(lastItemTimeInSec));
			return list_future;
		}
	}
	
	
	/*****
	 * common:
	 * 
	 * @param spaceId
	 * @param uid
	 * @param beginTimeInSec
	 * @param endTimeInSec
	 * @return
	 */
	public ArrayList<Map<String, String>> selectTasksWithScheduleNoRepeatByTime(final String spaceId,final String uid,final long beginTimeInSec,final long endTimeInSec){
			// Unlimited query for one-off schedules of the user's tasks in the space with start_at
			// in [beginTimeInSec, endTimeInSec), joined to task columns and ordered ascending;
			// both reform helpers use it to replace a page.
			Log.d("DB","MTask,13-1:"+System.currentTimeMillis());
			String sqlUTIds="(select task_id from task_user_map where team_id="+quote(spaceId)+" and user_id="+quote(uid)+")";
			String sqlS="(select uid as schedule_id,end_at,"+
					"is_all_day,is_repeat,start_at,task_id from schedule where team_id="+quote(spaceId)+" and start_at>='"+beginTimeInSec+
					"' and start_at<'"+endTimeInSec+
					"' and is_repeat='0' and task_id in "+sqlUTIds+") as S";
			String sqlT="(select uid,name,position_id,privacy,project_id,"+ //查询任务基本信息
						"rank,team_id,user_id,weight from task where team_id="+quote(spaceId)+" and uid in "+sqlUTIds+
						") as T";
			String sqlT_S="select T.*,"+
					"schedule_id,end_at,is_all_day,is_repeat,start_at "+
					"from ("+sqlS+
					" inner join "+sqlT+
					" on task_id=uid) "+
					"order by start_at asc";
			Cursor corResult = GroupDB.getInstance().rawQuery(sqlT_S, null);
			ArrayList<Map<String, String>> resultList=BatchData.fromCursorToList(corResult);
			Log.d("DB","MTask,13-2:"+System.currentTimeMillis());
			return resultList;
	}
	
	
	
	/**
	 *
	 * @param spaceId
	 * @param uid
	 * @param taskIds
	 * @return
	 */
	public ArrayList<Map<String, String>> getAttrForTaskByTaskIds(final String spaceId,final String uid,String taskIds){
		// taskIds must already be a comma list of quoted ids, as the timeline methods build it; it
		// is spliced unchanged into three IN clauses.
		Log.d("DB","MTask,14-1:"+System.currentTimeMillis());
		// R: the user's role row per task, so only tasks where the user has a mapping produce an
		// attribute row.
		String sqlRO="(select task_id,role from task_user_map where task_id in ("+
					taskIds+")"+" and "+"user_id"+"="+quote(uid)+") as R";
		String sqlSUB="(select task_id,uid from attached_task where task_id in ("+
					taskIds+")) as S";
		// Counts attached_task rows per task into subtask_num; the left join keeps tasks without
		// subtasks at 0.
		String sqlRO_SUB="(" + //查询任务角色及子任务数
					"select  R.*, count(uid) as subtask_num from ("+
						sqlRO+" left join "+sqlSUB+
						" on R.task_id=S.task_id)"+
						" group by R.task_id"+
						") as RS";
		String sqlM="(select task_id,user_id from task_user_map where task_id in ("+
				taskIds+")) as M";
		// Counts every mapping row per task into member_num; the previous step is already one row
		// per task, so subtasks do not multiply the count.
		String sqlRO_SUB_M="select RS.*, count(user_id) as member_num from ("+
				sqlRO_SUB+" left join "+sqlM+
				" on RS.task_id=M.task_id)"+
				" group by RS.task_id";
		// Alerts of the user for these tasks, newest updated_at first, so the first match per task
		// is its latest alert.
		String sqlAlert="select alert_time,task_id from schedule_alert where "+
					"user_id"+"="+quote(uid)+" and "+
					"task_id"+" in ("+taskIds+")"+
					" order by "+"updated_at"+" desc";
		//select basic ,the num-members and num-subtask.
		Cursor corTaskAttr=GroupDB.getInstance().rawQuery(sqlRO_SUB_M, null);
		//get the alert-time
		Cursor corAlert=GroupDB.getInstance().rawQuery(sqlAlert, null);
		ArrayList<Map<String, String>> taskAttrList=BatchData.fromCursorToList(corTaskAttr);
		ArrayList<Map<String, String>> alertInfoList=BatchData.fromCursorToList(corAlert);
		//combine the alert-time element
		for(int i=0;i<taskAttrList.size();i++){
			// Copies the first matching alert's alert_time into each attribute row; that alert
			// loses its task_id and is removed, so each alert fills at most one row.
			Map<String, String> item=taskAttrList.get(i);
			for(int j=0;j<alertInfoList.size();j++){
				String taskId =item.get("task_id");
				Map<String, String> alertItem = alertInfoList.get(j);
				if(alertItem.get("task_id").equals(taskId)){
					alertItem.remove("task_id");
					alertInfoList.remove(alertItem);
					item.putAll(alertItem);
					break;
				}
			}
		}
		// Unused alerts are discarded; rows without a match have no alert_time key.
		alertInfoList.clear();
		Log.d("DB","MTask,14-2:"+System.currentTimeMillis());
		return taskAttrList;
	}
	
	
	
	/*****
	 * 
	 * @param spaceId
	 * @param userId
	 * @param startTimeInSec
	 * @param endTimeInSec
	 * @param finishStatus
	 * @param isAsyn
	 * @return
	 */
	public ArrayList<Map<String, String>> getTimelineTasks(final String spaceId,final String userId,final long startTimeInSec,final long endTimeInSec,final int finishStatus,boolean isAsyn) {
		// Synchronous path: one-off schedules of the space in [startTimeInSec, endTimeInSec) for
		// tasks mapped to the user, with member, subtask and alert flags, plus expanded repeat
		// occurrences, sorted and passed with finishStatus to RepeatHelper.addCheckAndDateToTask.
		if(!isAsyn){
			ArrayList<Map<String, String>> resultList=new ArrayList<Map<String,String>>();
			//查询所有日程列表
			String sqlStIds="(select task_id from schedule where team_id="+quote(spaceId)+
					" and is_repeat='0' and start_at>='"+startTimeInSec+
					"' and start_at<'"+endTimeInSec+"')";
			// Task ids that have a one-off schedule in the window and a mapping for userId; this
			// set drives every later query.
			String sqlRTIds="(select task_id from task_user_map where user_id="+quote(userId)+
					" and task_id in "+sqlStIds+")";
			String sqlT="(select name,position_id,privacy,"+
					"project_id,rank,team_id,uid,user_id,weight "+
					"from task where uid in "+sqlRTIds+") ";
			// For the tasks chosen above, only the non-repeat schedule rows inside the window are
			// joined; repeat rows are expanded below.
			String sqlS="(select end_at,is_all_day,"+
					"is_repeat,start_at,task_id,uid as schedule_id from schedule where is_repeat='0' and start_at>=? and start_at<? and task_id in "+
					sqlRTIds+") ";
			// Inner join of task columns with their window schedules, so a task with two schedules
			// in the window yields two rows.
			String sqlTS="select * " +
					" from (" +
					sqlT+
					" inner join "+
					sqlS+
					" on uid=task_id)";
			// The two placeholders in the schedule subquery are bound to the window bounds.
			Cursor corTS = GroupDB.getInstance().rawQuery(sqlTS, new String[]{""+startTimeInSec, ""+endTimeInSec});
			//将任务及其日程列表合成到resultList当中
			resultList = BatchData.fromCursorToList(corTS);
			//查成员列表
			String sqlM="select task_id,user_id,role from task_user_map where team_id="+quote(spaceId)+
					" and task_id in "+sqlRTIds;
			// All mapping rows of those tasks in the space, read for the user's role and for
			// member_num.
			Cursor corM=GroupDB.getInstance().rawQuery(sqlM, null);
			ArrayList<Map<String, String>>taskMembers=BatchData.fromCursorToList(corM);
			//查子任务列表
			String sqlSub="select task_id,uid as subtask_id from attached_task where team_id="+quote(spaceId)+
					"" +
					" and task_id in "+sqlRTIds;
			// Attached tasks of the same set, used only to flag whether a task has any.
			Cursor corSub=GroupDB.getInstance().rawQuery(sqlSub, null);
			ArrayList<Map<String, String>>taskSub=BatchData.fromCursorToList(corSub);
			//查所有日程对应的提醒时间
			String sqlAlert="select alert_time,schedule_id,task_id from schedule_alert"+
					" where team_id="+quote(spaceId)+
					" and user_id="+quote(userId)+
					" order by updated_at desc";
			// Every alert of the user in the space, newest first, not limited to the task set.
			Cursor corAlert=GroupDB.getInstance().rawQuery(sqlAlert, null);
			ArrayList<Map<String, String>> taskAlert=BatchData.fromCursorToList(corAlert);
			//将三个查询列表合并到日程列表
			for(int i=0;i<resultList.size();i++){
				//Resolve the extra data.
				Map<String, String> item = resultList.get(i);
				String taskId=item.get("uid");
				
				//子任务？
				for(int j=0;j<taskSub.size();j++){
					// subtask_num becomes "1" at the first attached row, marking presence rather
					// than a count.
					Map<String, String> alertItem = taskSub.get(j);
					if(alertItem.get("task_id").equals(taskId)){
						item.put("subtask_num","1");
						break;
					}
				}
				//提醒？
				for(int j=0;j<taskAlert.size();j++){
					// The first, most recently updated alert of the task is copied and removed, so
					// a second row of the same task takes that task's next alert if there is one.
					Map<String, String> alertItem = taskAlert.get(j);
					if(alertItem.get("task_id").equals(taskId)){
						item.put("alert_time",alertItem.get("alert_time"));
						taskAlert.remove(j);
						break;
					}
				}
				//任务权限？
				for(int j=0;j<taskMembers.size();j++){
					// Scans every mapping row of the task without stopping: the role comes from
					// the row for userId, and member_num becomes "2" whenever any row's role
					// equals Access.ROLE_BASE_PARTICIPANT.
					Map<String, String> alertItem = taskMembers.get(j);
					if(alertItem.get("task_id").equals(item.get("uid"))){
						String role=alertItem.get("role");
						if(alertItem.get("user_id").equals(userId))
							item.put("role", role);
						if(role.equals(""+Access.ROLE_BASE_PARTICIPANT)){
							item.put("member_num","2");
						}
					}
				}
			}
			// The helper lists are emptied once merged.
			taskSub.clear();
			taskAlert.clear();
			taskMembers.clear();
			
			//获取所有重复性日程
			ArrayList<Map<String, String>> repeatTaskList=getAllRepeatTasksWithAttr(spaceId,userId,0,false);
			// Repeat tasks come from getAllRepeatTasksWithAttr, which already carries role,
			// subtask_num, member_num and alert_time, and each is expanded within the same window.
			if(repeatTaskList.size()>0){
				for(int i=0;i<repeatTaskList.size();i++){
					ArrayList<Map<String, String>> multiTask=RepeatHelper.repeateSchedule(repeatTaskList.get(i),startTimeInSec,endTimeInSec,false);
					for(Map<String, String> item:multiTask){
						resultList.add(item);
					}
					multiTask.clear();
				}
			}
			repeatTaskList.clear();
			// Sorting before checks are attached interleaves one-off rows and occurrences by time.
			Collections.sort(resultList, new MapComparatorTimeAscRankAscAlldayFirst());
			//获取完成状态 
			String sqlC="select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id="+quote(spaceId)+
					" and user_id="+quote(userId)+" and start_at>='"+startTimeInSec+
					"' and start_at<'"+endTimeInSec+
					"' order by start_at desc";
			// Checks of the user in the space within the window, newest first, with status renamed
			// check_status.
			Cursor corCheck=GroupDB.getInstance().rawQuery(sqlC, null);
			ArrayList<Map<String, String>> checklist=BatchData.fromCursorToList(corCheck);
			// This overload takes finishStatus as an extra argument after startTimeInSec.
			RepeatHelper.addCheckAndDateToTask(resultList, checklist, userId, startTimeInSec,finishStatus);
			checklist.clear();
			return resultList;
		}else{
			AsyncTask<String,Integer,ArrayList<Map<String, String>>> asyncTask=new AsyncTask<String,Integer,ArrayList<Map<String, String>>>(){
				@Override
				protected ArrayList<Map<String, String>> doInBackground(String... params) {
					String spaceId=params[0];
					String userId=params[1];
					long startTimeInSec=Long.parseLong(params[2]);
					long endTimeInSec=Long.parseLong(params[3]);
					int finishStatus=Integer.parseInt(params[4]);
					return getTimelineTasks(spaceId,userId,startTimeInSec,endTimeInSec,finishStatus,false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null)dbAsynRecv.receSelectResult(result, 0);
				}
			};
			// Five arguments are sent as strings and read by index in doInBackground.
			asyncTask.execute(spaceId,userId,""+startTimeInSec,""+endTimeInSec,""+finishStatus);
			return null;
		}
	}
	
	/**
	 * Turns any value into an SQL string literal through DatabaseUtils.sqlEscapeString, which
	 * wraps it in single quotes and doubles embedded quotes; 12 becomes '12', and null becomes
	 * 'null' through String.valueOf.
	 */
	private static String quote(Object value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
}
