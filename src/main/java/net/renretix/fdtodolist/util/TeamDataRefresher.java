/*
 * Reloads team data through AppPrefs.loadTeams on an AsyncTask background thread. Afterwards, on
 * the main thread, it sends an in-process broadcast that team data has changed, updates the login
 * state in AppPrefs, and asks the push service to list its tags. The context given to the
 * constructor is used for both the broadcast and the push call.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.baidu.android.pushservice.PushManager;

import app.core.session.AppPrefs;

/**
 * 后台重新加载团队数据，完成后发出通知
 */
public class TeamDataRefresher {

  private Handler handler = new Handler();
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      refreshTeamData();
    }
  };

  private Context context;

  public TeamDataRefresher(Context c){
    this.context = c;
  }

  /**
   * Each call starts a new task, so overlapping calls reload teams more than once.
   */
  public void refreshTeamData(){
    new AsyncTask<Integer, Integer, Object>() {
      @Override
      protected Object doInBackground(Integer... params) {
        AppPrefs.getInstance().loadTeams(false);
        return null;
      }

      @Override
      protected void onPostExecute(Object o) {
        // LocalBroadcastManager delivers only to receivers registered in this app process.
        // Listeners must register for this exact action string.
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
          "net.renretix.fdtodolist.team_data_change_finished"));

        AppPrefs.getInstance().setLoginState(false, false);
        PushManager.listTags(context);
      }
    }.execute(0);

  }
}
