/*
 * Model for one team's position table, table id 69, with two read queries for position screens.
 * selecPositionList ranks the team's positions by how many tasks point at them.
 * selectTaskListInPosition builds per-task maps from task, schedule, attached_task, task_user_map,
 * schedule_alert, schedule_repeat and schedule_check, expands repeating schedules and sorts them.
 * With async true either method reruns itself on an AsyncTask, returns null, and hands the list to
 * dbAsynRecv.receSelectResult if a receiver is set.
 */
package cn.fenvefen.xsqlite.model;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TPosition;
import cn.fenvefen.xsqlite.util.Access;
import cn.fenvefen.xsqlite.util.BatchData;
import cn.fenvefen.xsqlite.util.MapComparatorTimeAscRankAscAlldayFirst;
import cn.fenvefen.xsqlite.util.MyData;
import cn.fenvefen.xsqlite.util.RepeatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class MPosition extends BaseModel{

	public MPosition(String teamId) {
		this(Long.parseLong(teamId));
	}
	
	public MPosition(long teamId) {
		super();
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("position");
		pRecord=GroupDB.getMRecord();
		baseTable = new TPosition().init("position", 69, "uid",1,1,1,1);
	}

	/**
	 * Positions that have tasks come first, by descending count and carrying task_num, then the
	 * rest in name order. Example: A with 5 tasks, B with 2, C with none gives A(5), B(2), C.
	 */
	public ArrayList<Map<String, String>> selecPositionList(String teamId,boolean async){
		//支持异步
		if(!async){
			Log.d("DB", "MPosition,1-1:"+System.currentTimeMillis());
			ArrayList<Map<String, String>> resultList=new ArrayList<Map<String,String>>();
			//按岗位统计任务数
			String sql="select uid,team_id,position_id,count(uid) as task_num from task where team_id=? and position_id!=? group by position_id order by task_num desc";
			// Binding the empty string excludes tasks with an empty position_id; a NULL
			// position_id fails the comparison too.
			Cursor taskCor=GroupDB.getInstance().rawQuery(sql, new String[]{teamId,""});
			
			Cursor positionCor=GroupDB.getInstance().rawQuery("select uid,name,team_id from position where team_id=? order by name asc", new String[]{teamId});
			ArrayList<Map<String, String>> taskList=BatchData.fromCursorToList(taskCor);
			ArrayList<Map<String, String>> positionList=BatchData.fromCursorToList(positionCor);
			for(int i=0;i<taskList.size();i++){
				//有任务列表的岗位
				Map<String, String> itemMap=taskList.get(i);
				String pId=itemMap.get("position_id");
				for(int j=0;j<positionList.size();j++){
					Map<String, String> itemP=positionList.get(j);
					if(pId.equals(itemP.get("uid"))){
						itemP.put("task_num", itemMap.get("task_num"));
						resultList.add(positionList.get(j));
						// After removals, positionList holds only positions without tasks; a count
						// whose position_id has no position row is skipped.
						positionList.remove(j);
						break;
					}
				}
			}
			if(positionList.size()>0){
				for (Map<String, String> item : positionList) {
					resultList.add(item);//添加空任务的岗位
				}
			}
			Log.d("DB", "MPosition,1-2:"+System.currentTimeMillis());
			return resultList;
		}else{
			//异步执行查询
			AsyncTask<String, Integer, ArrayList> asyncTask=new AsyncTask<String, Integer, ArrayList>() {
				@Override
				protected ArrayList doInBackground(String... params) {
					return selecPositionList(params[0], false);
				}
				@Override
				protected void onPostExecute(ArrayList result) {
					super.onPostExecute(result);	
					if(dbAsynRecv!=null)
						dbAsynRecv.receSelectResult(result,0);
				}			
			};
			asyncTask.execute(teamId);
		}	
		return null;	
	}
	
	/**
	 * Returns task fields with schedule times, subtask_num, member_num, the current user's role
	 * and newest alert_time, with repeating schedules expanded, sorted, then given check state.
	 */
	public ArrayList<Map<String, String>> selectTaskListInPosition(final String teamId,final String userId,final String positionId,final int selectId,boolean async){
		//支持异步
		if(!async){
			Log.d("DB", "MPosition,2-1:"+System.currentTimeMillis());
			//查询参数
			String teamArg=String.valueOf(teamId);
			String positionArg=String.valueOf(positionId);
			String userArg=String.valueOf(userId);
			// Each embedding adds two placeholders, team then position, so every query using it
			// binds teamArg and positionArg at that spot, in left-to-right order.
			String sqlTaskIds="(select uid from task where team_id=? and position_id=?)";
			
			//step1 查找任务列表及基本属性,最好不排序，由外部决定如何显示
			String sqlTS="(select T.*, schedule_id,end_at,is_all_day,is_repeat,start_at from "
					+ "((select uid,name,position_id,privacy,project_id,rank,team_id,user_id from task where team_id=? and position_id=?)as T "
					+ " inner join (select uid as schedule_id,end_at,is_all_day,is_repeat,start_at,task_id from schedule where team_id=? and task_id in "+sqlTaskIds+") on uid=task_id"
					+ "))"
					+ " as TS";
			
			//step2 left join 统计子任务数
			String sqlTSS="select TS.*, count(subtask_id) as subtask_num from (" +sqlTS
					+ " left join (select task_id,uid as subtask_id from attached_task where team_id=? and task_id in "+sqlTaskIds+") "
					+ "on uid=task_id)"
					+" group by uid";
			
			//step3 查询成员
			Cursor corResultList=GroupDB.getInstance().rawQuery(sqlTSS,new String[]{teamArg,positionArg,teamArg,teamArg,positionArg,teamArg,teamArg,positionArg});
			// The schedule join is inner, so a task without a schedule row never appears; the left
			// join keeps tasks with no subtasks at subtask_num 0.
			ArrayList<Map<String, String>> taskTimeList=BatchData.fromCursorToList(corResultList);
			Log.d("DB", "MPosition,2-2:"+System.currentTimeMillis());
			
			String sqlM="select task_id,user_id,role from task_user_map where team_id=? and task_id in "+sqlTaskIds;
			Cursor corMember=GroupDB.getInstance().rawQuery(sqlM, new String[]{teamArg,teamArg,positionArg});
			ArrayList<Map<String, String>> memberList=BatchData.fromCursorToList(corMember);//任务成员列表
			Log.d("DB", "MPosition,2-3:"+System.currentTimeMillis());
			//step4 查询当前用户设置的提醒
			String sqlA="select alert_time,schedule_id from schedule_alert where team_id=? and user_id=? order by updated_at desc";
			Cursor corAlert=GroupDB.getInstance().rawQuery(sqlA, new String[]{teamArg,userArg});
			ArrayList<Map<String, String>> alertList=BatchData.fromCursorToList(corAlert);
			Log.d("DB", "MPosition,2-4:"+System.currentTimeMillis());
			//将成员信息、提醒信息加入任务
			ArrayList<Map<String, String>> repeatTask=new ArrayList<Map<String,String>>();
			String repeatTaskIds="";
			ArrayList<String> repeatArgs=new ArrayList<String>();
			repeatArgs.add(teamArg);
			// member_num becomes 2 when any member has the base participant role, and role comes
			// only from the current user's row. Matched members are removed, with j-- so none is
			// skipped, to shorten later scans.
			for(int i=0;i<taskTimeList.size();i++){
				Map<String, String> taskItem=taskTimeList.get(i);
				taskItem.put("member_num","1");//初始化为1个成员
				
				for(int j=0;j<memberList.size();j++)
				{
					Map<String,String> memberItem=memberList.get(j);
					if(memberItem.get("task_id").equals(taskItem.get("uid"))){
						String role=memberItem.get("role");
						if(memberItem.get("user_id").equals(userId))
							taskItem.put("role", role);
						if(role.equals(Access.ROLE_BASE_PARTICIPANT+""))
							taskItem.put("member_num","2");//只区分一个和多个成员
						memberList.remove(j);
						j--;
					}					
				}
				// alertList is ordered by updated_at descending, so the first match is the newest
				// alert for this schedule.
				for(int k=0;k<alertList.size();k++){
					if(taskItem.get("schedule_id").equals(alertList.get(k).get("schedule_id"))){
						taskItem.put("alert_time", alertList.get(k).get("alert_time"));
						alertList.remove(k);
						break;
					}
				}
				// step6 重复任务展开
				if(taskItem.get("is_repeat").equals("1")){
					// A repeating task leaves the list (i-- keeps the next item) and adds one
					// placeholder. Example: two such tasks give "?,?," trimmed to "?,?" with args
					// [team, s1, s2].
					taskTimeList.remove(i);
					repeatTask.add(taskItem);
					repeatTaskIds=repeatTaskIds+"?,";
					repeatArgs.add(taskItem.get("schedule_id"));
					i--;
				}
			}
			//释放不用的变量
			memberList.clear();
			alertList.clear();
			
			// With no repeating tasks the IN list stays empty and only the team id is bound.
			if(repeatTaskIds.length()>0)
				repeatTaskIds=repeatTaskIds.substring(0, repeatTaskIds.length()-1);
			String repeatParams="repeat_start,repeat_end,repeat_count,repeat_start_day,day_interval," +//日重复参数
					"repeat_start_week,week_interval," +//周重复参数
					"repeat_start_month,month_interval," +//月重复参数
					"repeat_start_year,year_interval," +//年重复参数
					"month,week,weekday,day"
					;
			String sqlRepeat="select "+repeatParams+",schedule_id from schedule_repeat where team_id=? and schedule_id in ("+repeatTaskIds+")";
			Cursor corRepeat=GroupDB.getInstance().rawQuery(sqlRepeat, repeatArgs.toArray(new String[repeatArgs.size()]));
			ArrayList<Map<String, String>> repeaM=BatchData.fromCursorToList(corRepeat);//重复参数列表
			Log.d("DB", "MPosition,2-5:"+System.currentTimeMillis());
			//为重复任务添加重复参数
			for(int j=0;j<repeatTask.size();j++)
			{
				Map<String,String> item=repeatTask.get(j);
				for(int k=0;k<repeaM.size();k++){
					if(repeaM.get(k).get("schedule_id").equals(item.get("schedule_id"))){
						// The key is dropped because the task already holds the same schedule_id;
						// the used row is removed to shorten later scans.
						repeaM.get(k).remove("schedule_id");
						item.putAll(repeaM.get(k));
						repeaM.remove(k);
						break;
					}
				}
			}
			//释放不用的变量
			repeaM.clear();
			//step7 展开重复任务获取当天的结果,并加入结果集，用于判断修改状态和排序
			for(int l=0;l<repeatTask.size();l++){
				// A repeating task returns only through its expansions, from 0 up to
				// MyData.getNextDay0C() divided by 1000; a null expansion adds nothing.
				ArrayList<Map<String, String>> multiTasks=RepeatHelper.repeateSchedule(repeatTask.get(l),0,MyData.getNextDay0C()/1000,true);
				if(multiTasks!=null){
					for (Map<String, String> item : multiTasks) {
						taskTimeList.add(item);
					}
				}
			}
			//释放不用的变量
			repeatTask.clear();
			
			//step8 任务排序
			Collections.sort(taskTimeList, new MapComparatorTimeAscRankAscAlldayFirst());
			
			//step9 获取任务检查状态列表
			String sqlC="select schedule_id,start_at,user_id,status as check_status from schedule_check where team_id=? and task_id in "+sqlTaskIds+" order by start_at desc";
			// Check states are attached after sorting; the arguments are the team id, then the
			// subquery's team and position.
			Cursor corCheck=GroupDB.getInstance().rawQuery(sqlC, new String[]{teamArg,teamArg,positionArg});
			ArrayList<Map<String, String>> checkList=BatchData.fromCursorToList(corCheck);//检查状态列表
			//为任务添加检查状态
			RepeatHelper.addCheckAndDateToTask(taskTimeList, checkList, userId, 0);
			checkList.clear();
			Log.d("DB", "MPosition,2-6:"+System.currentTimeMillis());
			return taskTimeList;
		}else{
			//异步执行查询
			AsyncTask<String, Integer, ArrayList<Map<String,String>>> asyncTask=new AsyncTask<String, Integer, ArrayList<Map<String,String>>>() {
				// Shadows the parameter; it is parsed from params[3] so onPostExecute can pass it
				// as searchID, and stays 0 if parsing fails.
				int selectId=0;
				@Override
				protected ArrayList<Map<String,String>> doInBackground(String... params) {
					try{
						selectId=Integer.parseInt(params[3]);
					}catch(Exception ex){}
					return selectTaskListInPosition(params[0], params[1],params[2],selectId, false);
				}
				@Override
				protected void onPostExecute(ArrayList<Map<String,String>> result) {
					super.onPostExecute(result);	
					if(dbAsynRecv!=null)
						dbAsynRecv.receSelectResult(result,selectId);
				}			
			};
			asyncTask.execute(teamId,userId,positionId,selectId+"");//注意数据类型的转换
		}		
		// Only the synchronous path returns data.
		return null;
	}
	
}
