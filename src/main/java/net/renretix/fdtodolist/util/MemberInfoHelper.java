/*
 * Downloads the current team members from the server and stores each member's user_id, nickname
 * and avatar in the user table. A request runs only while the network is connected. The response
 * listener hands the body to an AsyncTask, which parses it and writes all rows with one
 * bulkReplace call. The delayed variant debounces: each call cancels the pending run and schedules
 * a fresh one, so several calls within the delay lead to one request.
 */
package net.renretix.fdtodolist.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import cn.fenvefen.xsqlite.GroupDB;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 团队成员信息帮助类
 *
 */
public class MemberInfoHelper {

    private Context mContext;
    private RequestQueue mQueue;
    public MemberInfoHelper(Context context){
    	mContext = context;
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this helper, so
     * the delayed runnable runs on that thread.
     */
    private Handler delayHandler = new Handler();
    private Runnable delayRunnable = new Runnable(){
		@Override
		public void run() {
			updateMemberInfo();
		}
    };
    
    /**
     * 延迟更新成员信息
     * @param delayMills
     */
	public void updateMemberInfo(long delayMills){
		delayHandler.removeCallbacks(delayRunnable);
		delayHandler.postDelayed(delayRunnable,delayMills);
	}
	
	/**
	 * 更新成员信息
	 */
	public void updateMemberInfo(){
		// Without a connection the call returns silently, and nothing is rescheduled.
		if(!WebUtil.isNetworkConnected(mContext)){
			return;
		}
		Map<String,String> params = UserInfoUtil.getUserBaseAuthorityData();
		
		// Created on first use and reused by later requests from this helper.
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(mContext);
		}
		new  WebUtil(mContext, mQueue)
		.setMethod(Method.GET)
		.setLoader(null)
		.setUrl("https://api.todoapp.example/api/v6/team/user")
		.setWebCommListener(loadUserDataListener)
		.setParams(params)
		.startNetComm();
	}
	
	
	private WebUtil.WebCommListener loadUserDataListener = new WebUtil.WebCommListener() {
		@Override
		public void onSucess(String result, DialogFragment loader) {
			processUserInfo(result);
		}

		@Override
		public boolean onError(String errorCode,String result, DialogFragment loader) {
			// Request errors are ignored, and the user table keeps its previous rows.
			return true;
		}
	};
	
	/**
	 * 将接收到的团队成员信息合成User表中的数据
	 * @param jsonStr
	 */
	private void processUserInfo(String jsonStr){
		AsyncTask<String, Integer, Object> mAsyncTask = new AsyncTask<String, Integer, Object>(){
			@Override
			protected Object doInBackground(String... params) {
				try {
					JSONObject json = new JSONObject(params[0]);
					JSONObject jsonContent = json.optJSONObject("data");
					
					ArrayList<ContentValues> users = new ArrayList<ContentValues>();
					// Every key of data is expected to map to a member object. A failure while
					// reading any member stops before bulkReplace, so none of the members are
					// written.
					Iterator<?> mIterator = jsonContent.keys();
					while(mIterator.hasNext()){
						String key = (String) mIterator.next();
						JSONObject jo = jsonContent.optJSONObject(key);
						
						//	插入到User表
						ContentValues cv = new ContentValues();
						cv.put("user_id", jo.optString("user_id"));
						cv.put("nickname", jo.optString("nickname"));
						cv.put("avatar", jo.optString("avatar"));
						
						users.add(cv);
					}
					GroupDB.getInstance().bulkReplace("user", users);
				} catch (Exception e) {
					Log.e("ICY", "sync--------");
				}
				
				return null;
			}
			
			@Override
	        protected void onPostExecute(Object result) {  
				super.onPostExecute(result);
	        }
			
		};
		mAsyncTask.execute(jsonStr);
	}
}
