/*
 * Refreshes the signed-in user's team data in the background and then, on the main thread,
 * announces completion with a local broadcast and restarts the push-tag check. The delayed
 * overload debounces requests through a shared Handler and Runnable, so several calls within the
 * delay collapse into a single refresh.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import cn.fenvefen.xsqlite.data.DUserInfo;

import com.baidu.android.pushservice.PushManager;

public class TeamInfoHelper {
    private Context mContext;
    public TeamInfoHelper(Context context){
        mContext=context;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the helper, so the helper
     * must be created on a thread with a Looper, normally the main thread.
     */
    private Handler delayHandler=new Handler();
    private Runnable delayRunnable=new Runnable() {
        @Override
        public void run() {
            updateTeamInfo();
        }
    };

    public void updateTeamInfo(){
        AsyncTask<Integer, Integer, Object> teamUpdateAsync = new AsyncTask<Integer, Integer, Object>() {
            @Override
            protected Object doInBackground(Integer... params) {
                //更新用户的团队信息
                DUserInfo.getInstance().updateTeamInfo(false);
                return null;
            }
            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the UI thread after the background update, so receivers of
                // this broadcast see the refreshed data.
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                mLocalBroadcastManager.sendBroadcast(new Intent("net.renretix.fdtodolist.team_data_change_finished"));
                //更新标签前，我们要将所有的标签重新设定一下。
                DUserInfo.getInstance().setPushTagStatus(false, false);
                //向推送服务请求标签列表
                PushManager.listTags(mContext);
            }
        };
        teamUpdateAsync.execute(0);
    }

    public void updateTeamInfo(long delayMills){
        // Cancels any pending refresh so only the latest call's delay counts. For example, calls
        // at 0 ms and 300 ms with delay 1000 give one refresh at about 1300 ms.
        delayHandler.removeCallbacks(delayRunnable);
        delayHandler.postDelayed(delayRunnable,delayMills);
    }
}
