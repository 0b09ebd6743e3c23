/*
 * Removes local data for teams whose row in "team" has status -1. cleanInvalidTeams lists those
 * team ids and opens one transaction. Inside it, deleteTeamData deletes every team_id-keyed row
 * from the record, note, project, task, schedule and attachment tables and their map tables, then
 * the team row itself. Finally it deletes users that no longer appear in any team mapping. With
 * async true, the same work runs on an AsyncTask background thread.
 */
package net.renretix.fdtodolist.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;

import app.core.data.TodoDatabase;
import app.schedule.repeat.DbHelper;

public class TeamDataCleaner {

  /**
   * Expects to run inside the transaction opened by cleanInvalidTeams, so all tables for all
   * exiting teams are removed together or not at all.
   */
  private static void deleteTeamData(String teamId){
    //从本地删除其数据
    TodoDatabase.getInstance().delete("record", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("team_user_map", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("note", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("position", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("tag", "team_id=?",
      new String[]{teamId});

    TodoDatabase.getInstance().delete("project", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("project_user_map", "team_id=?",
      new String[]{teamId});

    TodoDatabase.getInstance().delete("task", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("task_tag_map", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("task_user_map", "team_id=?",
      new String[]{teamId});

    TodoDatabase.getInstance().delete("schedule", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("schedule_alert", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("schedule_repeat", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("schedule_check", "team_id=?",
      new String[]{teamId});

    TodoDatabase.getInstance().delete("attached_task", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("attached_task_check", "team_id=?",
      new String[]{teamId});
    TodoDatabase.getInstance().delete("attached_content", "team_id=?",
      new String[]{teamId});

    // The team table is keyed by "id", not "team_id", so it gets its own clause.
    TodoDatabase.getInstance().delete("team", "id=?",
      new String[]{teamId});

    // This runs after this team's team_user_map rows are gone, so users who belonged only to this
    // team are dropped. It is not limited to one team: any user left unmapped is removed.
    TodoDatabase.getInstance().delete("user", "user_id not in (select user_id from team_user_map)", null);
  }

  public static void cleanInvalidTeams(boolean async){
    if(async) {
      // The background task calls back into this method with false, so the query and the deletes
      // run off the calling thread.
      new AsyncTask<Integer, Integer, Object>() {
        @Override
        protected Object doInBackground(Integer... params) {
          cleanInvalidTeams(false);
          return null;
        }
      }.execute(0);
    } else {
      //判断有无主动退出的团队的数据
      ArrayList<Map<String, String>> exitTeams = DbHelper.cursorToList(
        TodoDatabase.getInstance().rawQuery(
          "select id from team where status=?",
          new String[]{"-1"}));

      // No exiting teams means no transaction is opened.
      if(exitTeams.size() > 0) {
        try {
          TodoDatabase.getInstance().getDatabase().beginTransaction();
          for (int i = 0; i < exitTeams.size(); i++) {
            deleteTeamData(exitTeams.get(i).get("id"));
          }
          // Reached only when every delete succeeded. If any delete throws, the exception is
          // dropped and endTransaction rolls back the deletions for all listed teams.
          TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
        } catch (Exception e){
        } finally{
          TodoDatabase.getInstance().getDatabase().endTransaction();
        }
      }
    }
  }

}
