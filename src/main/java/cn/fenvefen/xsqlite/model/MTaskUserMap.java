/*
 * Model for task_user_map that builds a task's member list with profiles, and the task list for a
 * team member. Each of its two queries can run on an AsyncTask that calls the synchronous form and
 * hands the result to dbAsynRecv. selectTaskListInUser follows a set order of steps. It joins
 * tasks, schedules and subtask counts, then tags member data. Next it moves repeating tasks aside,
 * merges their schedule_repeat rules and expands them into occurrences. It then sorts the whole
 * list and attaches the user's check status.
 */
package cn.fenvefen.xsqlite.model;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.table.TTaskUserMap;
import cn.fenvefen.xsqlite.util.Access;
import cn.fenvefen.xsqlite.util.BatchData;
import cn.fenvefen.xsqlite.util.MapComparatorTimeAscRankAscAlldayFirst;
import cn.fenvefen.xsqlite.util.MyData;
import cn.fenvefen.xsqlite.util.RepeatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class MTaskUserMap extends BaseModel{
	public MTaskUserMap(String teamId){
		this(Long.parseLong(teamId));
	}
	public MTaskUserMap(long teamId){
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("task_user_map");
		pRecord = GroupDB.getMRecord();
		baseTable = new TTaskUserMap().init("task_user_map",88,"uid",1,1,1,1);
	}
	
	//find target_user_list
	public ArrayList<Map<String,String>> getFullUserList(final String taskId, final int role,boolean isAsync){
		// In the async mode the result is delivered with id 0 and null is returned. In the sync
		// mode, rows matching task_id and role are enriched with nickname and avatar from the user
		// table.
		if(isAsync){
			AsyncTask<Integer, Integer,ArrayList> task = new AsyncTask<Integer, Integer,ArrayList>(){
				@Override
				protected ArrayList<Map<String,String>> doInBackground(Integer... params) {
					return getFullUserList(taskId,role,false);
				}
				@Override
				protected void onPostExecute(ArrayList result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null){
						dbAsynRecv.receSelectResult(result, 0);
					}
				}			
			};
			// The argument 0 is not read; doInBackground uses the captured taskId and role.
			task.execute(0);
			return null;
		}else{
			Log.d("DB", "MTaskUserMap,1-1:"+System.currentTimeMillis());
			Condition c = new Condition();
			c.rawAdd("task_id", taskId).rawAdd("role",role);
			ArrayList<Map<String,String>> participateUser =  select(c);
			if(participateUser!=null){
				if(participateUser.size()>0){
					String[] userIds = new String[participateUser.size()];
					for(int i=0;i<participateUser.size();i++)
						userIds[i] = participateUser.get(i).get("user_id");
					StringBuilder marks = new StringBuilder();
					for(int i=0;i<userIds.length;i++){
						if(i>0)
							marks.append(',');
						marks.append('?');
					}
					Cursor corUser = GroupDB.getInstance()
							.rawQuery("select * from user where user_id in ("+marks+")", userIds);
					ArrayList<Map<String,String>> userInfo = BatchData.fromCursorToList(corUser);
					if(userInfo!=null){
						if(userInfo.size()>0){
							for(int i=0;i<participateUser.size();i++){
								Map<String,String> item = participateUser.get(i);
								for(int j=0;j<userInfo.size();j++){
									// Only the first user row with the same user_id is copied into
									// each member row.
									if(item.get("user_id").equals(userInfo.get(j).get("user_id"))){
										item.put("nickname", userInfo.get(j).get("nickname"));
										item.put("avatar", userInfo.get(j).get("avatar"));
										break;
									}
								}
							}
						}
					}
				}
			}
			Log.d("DB", "MTaskUserMap,1-2:"+System.currentTimeMillis());
			return participateUser;
		}
	}

	/**
	 * Returns null in the async mode; dbAsynRecv then gets the list together with selectId, so
	 * callers can tell apart several requests in flight.
	 */
	public ArrayList<Map<String,String>> selectTaskListInUser(final String teamId, 
																final String userId, 
																final int selectId,
																boolean isAsync){
		if(isAsync){
			AsyncTask<String, Integer,ArrayList<Map<String,String>>> task = new AsyncTask<String, Integer,ArrayList<Map<String,String>>>(){
				// Holds the parsed id so that onPostExecute reports the same value. If parsing
				// fails it stays 0.
				private int selectId =0;
				@SuppressWarnings("unchecked")
				@Override
				protected ArrayList<Map<String, String>> doInBackground(
						String... params) {
					try{selectId = Integer.parseInt(params[2]);}catch(Exception e){}
					return selectTaskListInUser(params[0],params[1],selectId,false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null){
						dbAsynRecv.receSelectResult(result, selectId);
					}
				}			
			};
			task.execute(new String[]{teamId,userId,selectId+""});
			return null;
		}else{
			Log.d("DB", "MTaskUserMap,2-1:"+System.currentTimeMillis());
			// This subquery takes two parameters (team_id, user_id) and is embedded three times in
			// the main query.
			String sqlTaskIds = "(select task_id from task_user_map where team_id=? and user_id=?)";
			String sqlTS = "(select T.*, schedule_id,end_at,is_all_day,is_repeat,start_at from "
					+ "((select uid,name,position_id,privacy,project_id,rank,team_id,user_id from task where team_id=? and uid in "+sqlTaskIds
					+ ")as T "
					+ " inner join (select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where team_id=? and task_id in "+sqlTaskIds+") "
					+ "on uid=task_id)) as TS";
			// The left join keeps tasks that have no subtasks, and count(subtask_id) gives them 0.
			// Grouping by uid gives one row per task and schedule pair.
			String sqlTSS = "select TS.*, count(subtask_id) as subtask_num from (" + sqlTS + " left join (select task_id,uid as subtask_id from attached_task where team_id=? and task_id in "+sqlTaskIds+") on uid=task_id) group by uid";
			// The nine arguments follow placeholder order: team, then subquery (team, user), and
			// this pattern repeats for task, schedule and attached_task.
			Cursor corResultList = GroupDB.getInstance().rawQuery(sqlTSS,
					new String[]{teamId,teamId,userId,teamId,teamId,userId,teamId,teamId,userId});
			ArrayList<Map<String,String>> resultList = BatchData.fromCursorToList(corResultList);
			Log.d("DB", "MTaskUserMap,2-2:"+System.currentTimeMillis());

			ArrayList<Map<String,String>> repeatTask = new ArrayList<Map<String,String>>();
			String repeatTaskIds="";
			ArrayList<String> repeatArgs = new ArrayList<String>();
			repeatArgs.add(teamId);
			String sqlM = "select task_id,user_id,role from task_user_map where team_id=? and task_id in "+sqlTaskIds;
			Cursor corMember = GroupDB.getInstance().rawQuery(sqlM, new String[]{teamId,teamId,userId});
			ArrayList<Map<String,String>> memberList = BatchData.fromCursorToList(corMember);
			Log.d("DB", "MTaskUserMap,2-3:"+System.currentTimeMillis());
			for(int i=0;i<resultList.size();i++){
				Map<String,String> taskItem = resultList.get(i);
				// member_num is "1" by default and becomes "2" once any member row of the task has
				// the participant role.
				taskItem.put("member_num", "1");
				for(int j=0;j<memberList.size();j++){
					Map<String,String> memberItem = memberList.get(j);
					if(memberItem.get("task_id").equals(taskItem.get("uid"))){
						String role = memberItem.get("role");
						// The row's role is only filled when the listed user is the logged-in
						// user.
						if(userId.equals(DUserInfo.getInstance().getUserIdAsStr())){
							if(memberItem.get("user_id").equals(userId))
								taskItem.put("role",role);
						}
						if(role.equals(Access.ROLE_BASE_PARTICIPANT+"")){
							taskItem.put("member_num","2");
						}
						// Matched member rows are removed so later tasks scan a shorter list; j--
						// compensates for the shift after removal.
						memberList.remove(j);
						j--;
					}
				}
				// Repeating tasks are taken out of resultList, and i-- keeps the loop from
				// skipping the next row. Each adds one placeholder and one schedule_id argument
				// after the leading teamId.
				if(taskItem.get("is_repeat").equals("1")){
					resultList.remove(i);
					repeatTask.add(taskItem);
					repeatTaskIds+="?,";
					repeatArgs.add(taskItem.get("schedule_id"));
					i--;
				}
			}
			memberList.clear();
			//repeat,
			if(repeatTaskIds.length()>0){
				// Drops the trailing comma, so two repeating tasks give "?,?".
				repeatTaskIds = repeatTaskIds.substring(0,repeatTaskIds.length()-1);
			}
			String repeatParams2 = "repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval,"
					+ "repeat_start_week,week_interval,repeat_start_month,month_interval,repeat_start_year,"
					+ "year_interval,month,week,weekday,day";
			String sqlRepeat = "select "+repeatParams2+",schedule_id from schedule_repeat where team_id=? and schedule_id in ("+repeatTaskIds+")";
			Cursor corRepeat = GroupDB.getInstance().rawQuery(sqlRepeat, repeatArgs.toArray(new String[repeatArgs.size()]));
			ArrayList<Map<String,String>> repeaM = BatchData.fromCursorToList(corRepeat);
			Log.d("DB", "MTaskUserMap,2-4:"+System.currentTimeMillis());
			for(int i=0;i<repeatTask.size();i++){
				Map<String,String> item= repeatTask.get(i);
				for(int j=0; j<repeaM.size(); j++){
					if(repeaM.get(j).get("schedule_id").equals(item.get("schedule_id"))){
						// The schedule_id key is removed before putAll, so only the rule fields
						// are merged into the task. The matched rule row is then dropped, so each
						// rule row serves only one task.
						repeaM.get(j).remove("schedule_id");
						item.putAll(repeaM.get(j));
						repeaM.remove(j);
						break;
					}
				}
			}
			repeaM.clear();
			//将repeat重复
			long repeatEndInSec = (long)(MyData.getNextDay0C()/1000);
			for(int i=0; i<repeatTask.size(); i++){
				// Each repeating task is replaced by the occurrence maps that
				// RepeatHelper.repeateSchedule returns, and these are appended to resultList.
				ArrayList<Map<String,String>> multiTasks = RepeatHelper.repeateSchedule(repeatTask.get(i), 
																					0, 
																					repeatEndInSec,
																					true);
				for(Map<String,String> item : multiTasks)
					resultList.add(item);
			}
			//end repeat
			repeatTask.clear();
			// Sorting after the expansion interleaves the occurrences with the one-off tasks.
			Collections.sort(resultList, new MapComparatorTimeAscRankAscAlldayFirst());
			//寻找对应任务的所有check-status
			String sqlC = "select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id=? and user_id=? and task_id in "+sqlTaskIds+" order by start_at desc";  
			Cursor corCheck = GroupDB.getInstance().rawQuery(sqlC,new String[]{teamId,userId,teamId,userId});
			ArrayList<Map<String,String>> checkList = BatchData.fromCursorToList(corCheck);
			RepeatHelper.addCurUserCheckAndDateToTask(resultList, checkList,userId,0L);
			checkList.clear();
			Log.d("DB", "MTaskUserMap,2-5:"+System.currentTimeMillis());
			return resultList;			
		}
	}
}
