/*
 * Builds the list of a task's participants with each one's profile and check status for one
 * schedule, over the schedule_check table reached through the GroupDB singleton.
 * selectTaskUserCheckStatus has two modes. In the async mode it calls itself in the synchronous
 * mode on an AsyncTask and hands the result to dbAsynRecv. In the synchronous mode it runs three
 * queries in a fixed order: participant rows from task_user_map, then nickname and avatar from
 * user, then status, score and uid from schedule_check. Each step writes into the same row maps,
 * so each later step relies on the earlier ones.
 */
package cn.fenvefen.xsqlite.model;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TScheduleCheck;
import cn.fenvefen.xsqlite.util.Access;
import cn.fenvefen.xsqlite.util.BatchData;

import java.util.ArrayList;
import java.util.Map;

public class MScheduleCheck extends BaseModel{
	public MScheduleCheck(String teamId){
		this(Long.parseLong(teamId));
	}
	public MScheduleCheck(long teamId){
		this.teamId = teamId;
		setDb(GroupDB.getInstance());
		setTableName("schedule_check");
		pRecord = GroupDB.getMRecord();
		baseTable = new TScheduleCheck().init("schedule_check",76,"uid",1,1,1,1);
	}


	/**
	 * Returns null right away when isAsync is true, and the list arrives through dbAsynRecv with
	 * id 0. Otherwise it returns the participant list, which is empty but not null when the task
	 * has no participant rows.
	 */
	public ArrayList<Map<String,String>> selectTaskUserCheckStatus(final String taskId, final String scheduleId,final int isRepeat,final Long scheduleBegin,boolean isAsync){
		if(isAsync){
			AsyncTask<String, Integer,ArrayList> task = new AsyncTask<String, Integer,ArrayList>(){
				@Override
				protected ArrayList<Map<String,String>> doInBackground(String... arg0) {
					// Rebuilds the original arguments from the strings; a non-numeric isRepeat
					// would make Integer.parseInt throw on the background thread.
					return selectTaskUserCheckStatus(arg0[0],arg0[1],Integer.parseInt(arg0[2]),arg0[3]==null?null:Long.parseLong(arg0[3]),false);
				}
				@Override
				protected void onPostExecute(ArrayList result) {
					super.onPostExecute(result);
					if(dbAsynRecv!=null){
						dbAsynRecv.receSelectResult(result, 0);
					}
				}			
			};
			// All four arguments travel as strings and are parsed back in doInBackground, so
			// isRepeat and a non-null scheduleBegin must render as plain numbers.
			task.execute(new String[]{taskId,scheduleId,isRepeat+"",scheduleBegin==null?null:scheduleBegin+""});
			// Callers in the async mode must not use this return value; dbAsynRecv, if set, gets
			// the list in onPostExecute.
			return null;
		}else{
			Log.d("ICY", "the task id:"+taskId+",scheduleId:"+scheduleId+","
					+ "isRepeat:"+isRepeat+",scheduleBegin:"+scheduleBegin);
			Log.d("DB", "MScheduleCheck,1-1:"+System.currentTimeMillis());
			ArrayList<Map<String,String>> taskUserInfo = new ArrayList<Map<String,String>>();
			//select participants from task_user_map
			Cursor taskUserCor = GroupDB.getInstance().rawQuery("select * from task_user_map" +
										" where task_id=? and role=?",
										new String[]{taskId,Access.ROLE_BASE_PARTICIPANT+""});
			// Only rows whose role equals Access.ROLE_BASE_PARTICIPANT are returned, so other
			// roles never appear in the result.
			ArrayList<Map<String,String>> taskUserList = BatchData.fromCursorToList(taskUserCor);
			if(taskUserList.size()>0){
				String[] userIds = new String[taskUserList.size()];
				for(int i=0;i<taskUserList.size();i++){
					userIds[i] = taskUserList.get(i).get("user_id");
					// The task_user_map row maps themselves are collected, so the later put calls
					// enrich these same objects.
					taskUserInfo.add(taskUserList.get(i));
				}
				// Builds one placeholder per user id, for example "?,?,?" for three ids, so the
				// ids are bound as parameters of the IN list.
				StringBuilder marks = new StringBuilder();
				for(int i=0;i<userIds.length;i++){
					if(i>0)
						marks.append(',');
					marks.append('?');
				}
				//select user from user table
				Cursor userInfo = GroupDB.getInstance()
						.rawQuery("select * from user where user_id in ("+marks+")", userIds);
				ArrayList<Map<String,String>> userList = BatchData.fromCursorToList(userInfo);
				for(int i=0;i<userList.size();i++){
					String userId = userList.get(i).get("user_id");
					for(int j=0; j<taskUserInfo.size(); j++){
						// Only the first participant row with a matching user_id receives the
						// nickname and avatar.
						if(taskUserInfo.get(j).get("user_id").equals(userId)){
							taskUserInfo.get(j).put("nickname", userList.get(i).get("nickname"));
							taskUserInfo.get(j).put("avatar", userList.get(i).get("avatar"));
							break;
						}
					}
				}		
				//select status from schedule_check
				Cursor checkInfo;
				// For a repeating schedule, only check rows whose start_at equals scheduleBegin,
				// bound as text, are matched, so each occurrence has its own status. Non-repeating
				// schedules match on task and schedule alone.
				if(isRepeat==1)
					checkInfo = GroupDB.getInstance().rawQuery("select * from schedule_check where task_id=? and schedule_id=? and start_at=?", new String[]{taskId,scheduleId,scheduleBegin+""});
				else
					checkInfo = GroupDB.getInstance().rawQuery("select * from schedule_check where task_id=? and schedule_id=?", new String[]{taskId,scheduleId});
				ArrayList<Map<String,String>> checkInfoList = BatchData.fromCursorToList(checkInfo);
				for(int i=0; i<taskUserInfo.size(); i++){
					boolean hasCheck = false;
					for(int j=0; j<checkInfoList.size(); j++){
						// The first check row for a user wins; any later rows for the same user
						// are ignored.
						if(taskUserInfo.get(i).get("user_id").equals(checkInfoList.get(j).get("user_id"))){
							hasCheck = true;
							taskUserInfo.get(i).put("status", checkInfoList.get(j).get("status"));
							taskUserInfo.get(i).put("score", checkInfoList.get(j).get("score"));
							taskUserInfo.get(i).put("uid",checkInfoList.get(j).get("uid"));
							break;
						}
					}
					// A participant with no check row gets status "0" and has no score or uid
					// keys.
					if(!hasCheck)
						taskUserInfo.get(i).put("status","0");
				}
			}
			Log.d("DB", "MScheduleCheck,1-2:"+System.currentTimeMillis());
			return taskUserInfo;
		}
	}
	
}
