/*
 * Fetches the team user list from the server and replaces the local "user" table with it. refresh
 * checks the network, then sends a GET SyncRequest carrying the user parameters and no dialog. On
 * success the response goes to saveUsers, which parses it on an AsyncTask and writes user_id,
 * nickname and avatar rows through replaceAll. scheduleRefresh debounces calls through a Handler,
 * so only the most recent delay stays pending.
 */
package net.renretix.fdtodolist.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.core.data.TodoDatabase;

public class TeamUserLoader{
    private Context context;
    private RequestQueue queue;
    public TeamUserLoader(Context context){
        this.context=context;
    }
    public void refresh(){
        if (!SyncRequest.isNetworkAvailable(this.context)) {
            return;
        }
        Map<String,String> params= UserInfoParser.buildUserParams();
        // Every refresh reuses the loader's one request queue.
        if(queue==null){
            queue= Volley.newRequestQueue(this.context);
        }
        SyncRequest request=new SyncRequest(this.context,queue);
        request.setMethod(Request.Method.GET);
        request.setDialog((android.support.v4.app.DialogFragment) null);
        request.setUrl("https://www.service.example/api/v6/team/user");
        request.setCallback(this.listener);
        request.setParams(params);
        request.sendRequest();
    }

    /**
     * Only onSuccess acts on the result: it passes the raw response string to saveUsers.
     */
    private SyncRequest.StatusHandler listener=new SyncRequest.StatusHandler() {
        @Override
        public boolean onStatus(String status, String desc, android.support.v4.app.DialogFragment fragment) {
            return true;
        }

        @Override
        public void onSuccess(String data, android.support.v4.app.DialogFragment fragment) {
            saveUsers(data);
        }
    };

    private void saveUsers(String response){
        new AsyncTask<String,Integer,Object>(){

            @Override
            protected Object doInBackground(String... arg0) {
                try{
                    // A parse error or a missing "data" object ends the task silently before
                    // replaceAll runs, so the stored users stay as they were.
                    JSONObject data=new JSONObject(arg0[0]);
                    JSONObject user=data.optJSONObject("data");
                    ArrayList<ContentValues> users=new ArrayList<ContentValues>();
                    // The object's keys are only used to reach each entry. The stored user_id
                    // comes from inside the entry itself.
                    for(Iterator<String> ir=user.keys();ir.hasNext();){
                        String uid=ir.next();
                        JSONObject userObj=user.optJSONObject(uid);
                        ContentValues cv=new ContentValues();
                        cv.put("user_id", userObj.optString("user_id"));
                        cv.put("nickname", userObj.optString("nickname"));
                        cv.put("avatar", userObj.optString("avatar"));
                        users.add(cv);
                    }
                    // replaceAll receives the whole list at once, and an empty "data" object
                    // passes it an empty list.
                    TodoDatabase.getInstance().replaceAll("user", users);
                }catch(Exception ex){
                }
                return null;
            }



            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
            }
        }.execute(new String[]{response});
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the loader. That thread must
     * have a looper, and scheduled refreshes run on it.
     */
    private Handler handler=new Handler();
    private Runnable refreshRunnable=new Runnable(){

        @Override
        public void run() {
            refresh();
        }

    };
    public void scheduleRefresh(long delay){
        // Removing the pending runnable first means repeated calls keep only the latest one. For
        // example, calls at 0 ms and 300 ms with delay 1000 produce a single refresh at 1300 ms.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, delay);
    }

}
