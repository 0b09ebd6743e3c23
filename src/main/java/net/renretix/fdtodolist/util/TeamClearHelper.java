/*
 * Removes teams and every row tied to them from the local database, either one team by id or all
 * teams whose status is "-1". Both public entry points can hand the work to an AsyncTask, whose
 * background step calls the same method again with isAsync false. The synchronous path opens a
 * transaction and then calls rawClearTeam, which relies on that caller-owned transaction. A thrown
 * exception skips setTransactionSuccessful, so the end call in finally closes a transaction that
 * was never marked successful.
 */
package net.renretix.fdtodolist.util;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.util.BatchData;

import java.util.ArrayList;
import java.util.Map;

public class TeamClearHelper {
	/**
	 * When isAsync is true this returns at once and the delete happens later on a background
	 * thread, so callers cannot assume the rows are gone on return.
	 */
	public static void delTeamAndTheDate(final String team_id,boolean isAsync){
		if(isAsync){
			AsyncTask<String, Integer, Object> teamDelTask =new AsyncTask<String, Integer, Object>() {
				@Override
				protected Object doInBackground(String... params) {
					delTeamAndTheDate(params[0],false);
					return null;
				}
			};
			teamDelTask.execute(team_id);
		}else{
			try {
				GroupDB.getInstance().getRawDb().beginTransaction();
				rawClearTeam(team_id);
				GroupDB.getInstance().getRawDb().setTransactionSuccessful();
			}catch (Exception e){
				// The failure is only logged; no exception reaches the caller.
				Log.e("TeamClearHelper", "delTeamAndTheDate failed, team " + team_id + " not removed", e);
			}	finally {
				GroupDB.getInstance().getRawDb().endTransaction();
			}
		}
	}
	public static void clearTeam(boolean isAsync){
		if(isAsync){
			AsyncTask<Integer, Integer, Object> teamClearAsync = new AsyncTask<Integer, Integer, Object>() {
				@Override
				protected Object doInBackground(Integer... params) {
					clearTeam(false);
					return null;
				}
			};
			teamClearAsync.execute(0);
		}else{
			// Teams to purge are those flagged with status -1, and their ids are collected into a
			// list before any delete starts.
			Cursor curWillDelTeam = GroupDB
					.getInstance()
					.rawQuery("select id from team where status=?", new String[] { "-1" });
			ArrayList<Map<String, String>> willDelTeamIds = BatchData.fromCursorToList(curWillDelTeam);
			// With no flagged teams, no transaction is opened at all.
			if(willDelTeamIds.size()>0){
				try {
					// One transaction covers all flagged teams, so a failure on any of them leaves
					// the whole batch unmarked as successful.
					GroupDB.getInstance().getRawDb().beginTransaction();
					for(int i=0;i<willDelTeamIds.size();i++){
						String spaceId=willDelTeamIds.get(i).get("id");
						rawClearTeam(spaceId);
					}
					GroupDB.getInstance().getRawDb().setTransactionSuccessful();
				} catch (Exception e) {
					Log.e("TeamClearHelper", "clearTeam failed, marked teams not removed", e);
				} finally{
					GroupDB.getInstance().getRawDb().endTransaction();
				}
			}
		}
	}
	/**
	 * Deletes in a fixed order: every child table matched on team_id, then the team row itself,
	 * then users. It must run inside a transaction opened by the caller.
	 */
	private static void rawClearTeam(String spaceId) {
		// 如果 删除后，任何 team_user_map 还引用了这个用户，就不需要删除这个用户的信息
		// 这里不需要事物的处理，因为开启事物的逻辑已经到了调用这个方法的地方在实现了。
		GroupDB.getInstance().delete("record", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("team_user_map", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("note", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("position", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("tag", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("project", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("project_user_map", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("task", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("task_tag_map", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("task_user_map", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("schedule", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("schedule_alert", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("schedule_repeat", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("schedule_check", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("attached_task", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("attached_task_check", "team_id=?",new String[] { spaceId });

		GroupDB.getInstance().delete("attached_content", "team_id=?",new String[] { spaceId });

		// 最后删除团队
		GroupDB.getInstance().delete("team", "id=?", new String[] { spaceId });

		// 删除用户信息表中，用户属于所要删除的team的数据信息
		String delUserSql = "user_id not in (select user_id from team_user_map)";
		// This runs after this team's team_user_map rows are gone, so it drops every user no
		// longer referenced by any remaining membership, not only members of this team. Users
		// shared with another team survive.
		GroupDB.getInstance().delete("user", delUserSql, null);
	}
}
