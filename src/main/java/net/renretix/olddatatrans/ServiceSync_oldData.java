/*
 * Moves a user's data out of the old local database. Pending change rows are uploaded to the sync
 * server in batches, a move request follows, and then the old database is deleted and completion
 * is broadcast. startSyncFlow logs in when no token is stored; otherwise it counts the pending
 * rows and sends prepare-sync, whose answer either starts the upload loop or goes straight to the
 * move request. The loop loads up to 200 rows, posts them, deletes the acknowledged rows and
 * repeats until none are left. syncStep is broadcast as progress and decides where a re-login
 * resumes; failures end in finishWithError.
 */
package net.renretix.olddatatrans;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.olddatatrans.data.Affair;
import net.renretix.olddatatrans.data.AffairQuery;
import net.renretix.olddatatrans.data.CallbackTask;
import net.renretix.olddatatrans.data.DatabaseManager;
import net.renretix.olddatatrans.data.Label;
import net.renretix.olddatatrans.data.LabelQuery;
import net.renretix.olddatatrans.data.LabelSchema;
import net.renretix.olddatatrans.data.MediaQuery;
import net.renretix.olddatatrans.data.Model;
import net.renretix.olddatatrans.data.ModelMapper;
import net.renretix.olddatatrans.data.ModifyQuery;
import net.renretix.olddatatrans.data.PositionQuery;
import net.renretix.olddatatrans.data.PositionSchema;
import net.renretix.olddatatrans.data.Project;
import net.renretix.olddatatrans.data.ProjectQuery;
import net.renretix.olddatatrans.data.ProjectSchema;
import net.renretix.olddatatrans.data.RLabelAffairQuery;
import net.renretix.olddatatrans.data.Schedule;
import net.renretix.olddatatrans.data.ScheduleQuery;
import net.renretix.olddatatrans.data.SessionCache;
import net.renretix.olddatatrans.data.SettingsCache;
import net.renretix.olddatatrans.data.TagRelationSchema;
import net.renretix.olddatatrans.data.UserColumns;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceSync_oldData extends Service {
	
	/**
	 * 0 when idle, 1 once startSyncFlow's checks pass, 2 while uploading; broadcastStep sets it,
	 * and both finishing paths reset it to 0.
	 */
	private int syncStep = 0;
	private Context appContext;
	private LocalBroadcastManager broadcaster;
	private RequestQueue queue;
	
	/**
	 * Server-issued tag from prepare-sync, sent with every upload batch of the same run.
	 */
	private String syncTag = "";
	/**
	 * Last sync_require from prepare-sync: 1 or 3 means upload, 0 or 2 means go straight to the
	 * move request.
	 */
	private int syncRequire = 0;
	
	private String loginUrl = "https://www.legacy-sync.example/api/v5/user/login";
	private String prepareSyncUrl = "https://www.legacy-sync.example/api/v5/sync/preparesync";
	private String upSyncUrl = "https://www.legacy-sync.example/api/v5/sync/upsync";
	
	/**
	 * Replaced by the start intent's "type" extra when present, and sent unchanged as "type" in
	 * the move request.
	 */
	private String syncType = "n";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}

	/**
	 * The default onStartCommand routes here. A null intent or missing extras throws inside the
	 * try, the exception is ignored and the previous type is kept. A start that arrives while
	 * syncStep is 1 or 2 only updates the type and does not restart the running flow.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		try
		{
			Bundle args = intent.getExtras();
			if (args.containsKey("type")) {
				syncType = args.getString("type");
			}
		}catch(Exception e)
		{
			
		}
		
		if (syncStep <= 0) {
			startSyncFlow();
		}
	}
	
	// continue with the upload when it was interrupted there, otherwise restart the whole flow
	private void resumeSync() {
		if (syncStep == 2) {
			startUpload();
		}else {
			startSyncFlow();
		}
	}
	
	/**
	 * The success end point, reached from the move request's onSuccess. Failures to delete the old
	 * database or to reset the stored flag are swallowed, so neither one blocks the finished
	 * broadcast or stopSelf.
	 */
	private void finishTransfer() {
		
		try
		{
			this.deleteDatabase("ezdo");
		}catch(Exception e)
		{
			
		}
		
		try
		{
			AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyHaveV5Data, Integer.valueOf(0));
		}catch(Exception e)
		{
			
		}
		
		Intent intentDataBroadcast = new Intent();
		intentDataBroadcast.setAction("com.qiancaishu.inten.action.olddata_TransFinished");
		broadcaster.sendBroadcast(intentDataBroadcast);
		
		syncStep = 0;
		stopSelf();
	}
	
	/**
	 * Used when prepare-sync or an upload returns status 3 or 4.
	 */
	private void notifyBackupError() {
		finishWithError(1);
	}
	
	/**
	 * Broadcasts the error action with "errorcode": 0 no network, 1 status 3 or 4, 2 prepare-sync,
	 * 3 upload or row deletion, 5 login, 6 no stored user (id "-1"), 7 move request rejected.
	 * Resetting syncStep lets the next start run the whole flow from the beginning.
	 */
	private void finishWithError(int errorcode) {
		Intent intentDataBroadcast = new Intent();
		intentDataBroadcast.setAction("com.qiancaishu.inten.action.olddata_sync_error");
		Bundle args = new Bundle();
		args.putInt("errorcode", errorcode);
		intentDataBroadcast.putExtras(args);
		broadcaster.sendBroadcast(intentDataBroadcast);
		
		syncStep = 0;
		stopSelf();
	}
	
	/**
	 * The final server call. It runs when prepare-sync reports nothing to upload or when the
	 * pending rows run out, and statusHandler then finishes or fails the service. The Volley queue
	 * is created once, reused for later calls and stopped in onDestroy.
	 */
	private void sendMoveRequest() {
		Map<String, String> params = new HashMap<String, String>();
		Model userInfo = SessionCache.getInstance().loadInfo(appContext);
		params.put("user_id", userInfo.getString(UserColumns.idColumn));
		params.put("type", syncType);
		
		String strTest = "old data trans, the type is:" + syncType;
		
		if (queue == null) {
			queue = Volley.newRequestQueue(appContext);
		}
		SyncRequest netHelper = new SyncRequest(appContext, queue);
		netHelper.setMethod(com.android.volley.Request.Method.POST);
		netHelper.setDialog((DialogFragment) null);
		netHelper.setUrl("https://www.planner-service.example/api/v6/open/move");
		netHelper.setCallback(statusHandler);
		netHelper.setParams(params);
		netHelper.sendRequest();
	}
	
	/**
	 * Logs in with the stored email and password. A transport failure (null or empty response), a
	 * call on the listener set through setSuccessCallback, or any status other than 1 ends with
	 * code 5. On status 1 the token and id are saved, and resumeSync continues from the current
	 * step.
	 */
	private void requestLogin() {
		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder.setStartCallback(new ResultCallback() {
			public void onResult(Object response) {
				
			}
		});
		requestBuilder.setFailCallback(new ResultCallback() {
			public void onResult(Object response) {
				finishWithError(5);
			}
		});
		requestBuilder.setSuccessCallback(new ResultCallback() {
			public void onResult(Object response) {
				finishWithError(5);
			}
		});
		requestBuilder.setErrorCallback(new ResultCallback() {
			public void onResult(Object response) {
				ResponseData result = (ResponseData)response;
				int status = result.getInt("status");
				if (status != 1) {
					finishWithError(5);
				}else{
					// The returned token is stored as the current user id, which later requests
					// send as "token", with the account's id that they send as "user_id".
					SessionCache.getInstance().setCurrentUserId(result.getString("token"));
					SessionCache.getInstance().loadInfo(appContext).setString(result.getString("id"), UserColumns.idColumn);
					resumeSync();
				}
			}
		});
		
		// All three requests use this same parser: the body is read as a JSON object into a
		// MapResponseData, which the status callbacks then read.
		requestBuilder.setParser(new ResponseParser() {
			public ResponseData parse(String src) {
				ResponseData response = new MapResponseData();
				response.setData(JsonUtils.parseJsonMap(src, null));
				return response;
			}
		});
		
		RequestParams userParams = new RequestParams();
		userParams.method = RequestParams.METHOD_POST;
		Model user = SessionCache.getInstance().loadInfo(appContext);
		

		userParams.addParam("email", user.getString(UserColumns.emailColumn));
		userParams.addParam("pw", user.getString(UserColumns.passwordColumn));
		userParams.url = loginUrl;
		requestBuilder.setRequest(userParams);
		
		requestBuilder.execute();
	}
	
	/**
	 * Tells the server how many changes are waiting and the last entropy point; the server's
	 * answer picks the next step.
	 */
	private void requestPrepareSync(String userId, String devId, String token, String lastEntropy, String upsyncSize) {
		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder.setStartCallback(new ResultCallback() {
			public void onResult(Object response) {
				
			}
		});
		requestBuilder.setFailCallback(new ResultCallback() {
			public void onResult(Object response) {
				finishWithError(2);
			}
		});
		requestBuilder.setSuccessCallback(new ResultCallback() {
			public void onResult(Object response) {
				finishWithError(2);
			}
		});
		requestBuilder.setErrorCallback(new ResultCallback() {
			public void onResult(Object response) {
				MapResponseData result = (MapResponseData)response;
				int status = result.getInt("status");
				if (status == 1) {
					syncRequire = result.getInt("sync_require");
					// Example: status 1 with sync_require 3 stores sync_tag and starts uploading;
					// sync_require 0 goes to the move request; any value other than 0 to 3 fails
					// with code 2.
					if (syncRequire == 1 || syncRequire == 3) {
						syncTag = result.getString("sync_tag");
						startUpload();
					}else if(syncRequire == 2 || syncRequire == 0) {
						sendMoveRequest();
					}else {
						finishWithError(2);
					}
				}else if (status == 3 || status == 4) {
					notifyBackupError();
				}else if (status == 7 || status == 8) {
					requestLogin();
				}else {
					finishWithError(2);
				}
			}
		});
		
		requestBuilder.setParser(new ResponseParser() {
			public ResponseData parse(String src) {
				ResponseData response = new MapResponseData();
				response.setData(JsonUtils.parseJsonMap(src, null));
				return response;
			}
		});
		
		RequestParams prepareParams = new RequestParams();
		prepareParams.method = RequestParams.METHOD_POST;
		
		prepareParams.addParam("user_id", userId);
		prepareParams.addParam("dev_id", devId);
		prepareParams.addParam("token", token);
		prepareParams.addParam("last_entropy", lastEntropy);
		prepareParams.addParam("upsync_data_size", upsyncSize);
		prepareParams.url = prepareSyncUrl;
		requestBuilder.setRequest(prepareParams);
		
		requestBuilder.execute();
	}
	
	/**
	 * Posts one batch as a JSON array string under "upsync_data", together with the tag from
	 * prepare-sync.
	 */
	private void requestUpSync(String userId, String devId, String token, String syncTag, JSONArray uploadData) {
		
		RequestBuilder requestBuilder = new RequestBuilder();
		requestBuilder.setStartCallback(new ResultCallback() {
			public void onResult(Object response) {
				
			}
		});
		requestBuilder.setFailCallback(new ResultCallback() {
			public void onResult(Object response) {
				finishWithError(3);
			}
		});
		requestBuilder.setSuccessCallback(new ResultCallback() {
			public void onResult(Object response) {
				finishWithError(3);
			}
		});
		requestBuilder.setErrorCallback(new ResultCallback() {
			public void onResult(Object response) {
				MapResponseData result = (MapResponseData)response;
				int status = result.getInt("status");
				result.getString("upsync_results");
				// On status 1 the server's upsync_results go to DeleteUploadedTask, which removes
				// the acknowledged rows before the next batch.
				if (status == 1) {
					String results = result.getString("upsync_results");
					upSyncResults(results);
				}else if(status == 3 || status == 4) {
					notifyBackupError();
				}else if(status == 7 || status == 8) {
					requestLogin();
				}else {
					finishWithError(3);
				}
			}
		});
		
		requestBuilder.setParser(new ResponseParser() {
			public ResponseData parse(String src) {
				ResponseData response = new MapResponseData();
				response.setData(JsonUtils.parseJsonMap(src, null));
				return response;
			}
		});
		
		RequestParams uploadParams = new RequestParams();
		uploadParams.method = RequestParams.METHOD_POST;
		
		uploadParams.addParam("user_id", userId);
		uploadParams.addParam("dev_id", devId);
		uploadParams.addParam("token", token);
		uploadParams.addParam("sync_tag", syncTag);
		uploadParams.addParam("upsync_data", uploadData.toString());
		uploadParams.url = upSyncUrl;
		requestBuilder.setRequest(uploadParams);
		
		requestBuilder.execute();
	}
	
	/**
	 * The next batch starts only from the delete task's listener, after the acknowledged rows are
	 * gone, so the reload does not pick them up again.
	 */
	private void upSyncResults(String results) {
		CallbackTask deleteTask = new DeleteUploadedTask();
		deleteTask.setListener(upSyncDataCallback);
		deleteTask.executeTask(results);
	}
	
	/**
	 * Records the step as well as broadcasting it, so resumeSync and onStart see the new value.
	 */
	private void broadcastStep(String event, int step) {
		Intent intent = new Intent();
		intent.setAction(event);
		Bundle args = new Bundle();
		args.putInt("syncstep", step);
		intent.putExtras(args);
		broadcaster.sendBroadcast(intent);
		syncStep = step;
	}
	
	/**
	 * The checks run in order: no stored user (id "-1") fails with 6, and no network fails with 0;
	 * otherwise step 1 is broadcast. An empty current user id means there is no token yet, so
	 * login comes first and then resumes back here. With a token, the pending rows are counted off
	 * the main thread and entropyCallback sends prepare-sync.
	 */
	private void startSyncFlow() {
		Model userInfo = SessionCache.getInstance().loadInfo(appContext);
		SettingsCache.getInstance().loadSettings(appContext);
		
        if (userInfo.getString(UserColumns.idColumn).equals("-1")) {
        	finishWithError(6);
        }else{
        
        	if (!HttpHelper.isNetworkAvailable(appContext))
        	{
        		finishWithError(0); 
        	}else{
        		broadcastStep("com.qiancaishu.inten.action.olddata_sync_Running", 1);
        		if (SessionCache.getInstance().getCurrentUserId().equals("")) {
        			requestLogin();
        		}else{
            		CallbackTask countTask = new CountPendingTask();
            		countTask.setListener(entropyCallback);
            		countTask.executeTask("");
        		}
        	}
        }
	}
	
	/**
	 * Each round reloads all pending rows; in cursorCallback, an empty cursor ends the loop with
	 * the move request.
	 */
	private void startUpload() {
		broadcastStep("com.qiancaishu.inten.action.olddata_sync_Running", 2);
		
		CallbackTask task = new LoadPendingTask();
		task.setListener(cursorCallback);
		task.executeTask("");
	}
	
	/**
	 * Receives the row count from CountPendingTask and sends it, together with the stored last
	 * entropy, both as decimal strings.
	 */
	private CallbackTask.Listener entropyCallback = new CallbackTask.Listener() {
		public void onStart() {
			
		}
		
		public void onResult(Object object) {
			int count = (Integer)object;
			Model userInfo = SessionCache.getInstance().loadInfo(appContext);
			
			requestPrepareSync(userInfo.getString(UserColumns.idColumn), SettingsCache.getInstance().getDevId(appContext), SessionCache.getInstance().getCurrentUserId(),
					userInfo.getLong(UserColumns.lastSyncEntropyColumn) + "", count + "");
		}
	};
	
	/**
	 * Receives the open cursor from LoadPendingTask and owns it: the finally block closes it on
	 * every path, including the early return after a read error.
	 */
	private CallbackTask.Listener cursorCallback = new CallbackTask.Listener() {
		public void onStart() {
			
		}
		
		public void onResult(Object object) {
			Cursor pending = (Cursor)object;
			
			try
			{
				// Example: with 450 pending rows and every uid acknowledged, the rounds send 200,
				// 200 and 50 rows, the fourth load finds none, and the move request follows.
				if (pending.getCount() > 0) {
					DatabaseManager database = DatabaseManager.getInstance(appContext);
					JSONArray dataArray = new JSONArray();
					
					// Locks the shared DatabaseManager instance, as the background tasks do, while
					// payloads are read from it.
					synchronized (database) {
		        		database.openDatabase();
		        		try
		        		{
		        			// at most 200 pending changes are sent per request
		        			for (int index = 0; index < pending.getCount() && index < 200; index++) {
		        				pending.moveToPosition(index);
		        				JSONObject itemData = new JSONObject();
		        				itemData.put("content_type", pending.getString(pending.getColumnIndex(net.renretix.olddatatrans.data.SyncRequest.CONTENT_TYPE_COLUMN)));
		        				itemData.put("uid", pending.getString(pending.getColumnIndex(net.renretix.olddatatrans.data.SyncRequest.UID_COLUMN)));
		        				itemData.put("edit_mode", pending.getString(pending.getColumnIndex(net.renretix.olddatatrans.data.SyncRequest.EDIT_MODE_COLUMN)));
		        				itemData.put("edit_time", pending.getString(pending.getColumnIndex(net.renretix.olddatatrans.data.SyncRequest.EDIT_TIME_COLUMN)));
		        				// content_type is read twice: as a string for the item and as an
		        				// int to pick the model in buildSyncPayload.
		        				itemData.put("content_data", buildSyncPayload(pending.getInt(pending.getColumnIndex(net.renretix.olddatatrans.data.SyncRequest.CONTENT_TYPE_COLUMN)), pending.getString(pending.getColumnIndex(net.renretix.olddatatrans.data.SyncRequest.UID_COLUMN)), database.getDatabase()));
		        				
		        				dataArray.put(itemData);
		        				
		        			}
		        		}catch(Exception ex) {
		        			// the flow ends here: no upload of a partial batch after the error
		        			database.close();
		        			finishWithError(3);
		        			return;
		    			}
						database.close();
					}
					
					Model userInfo = SessionCache.getInstance().loadInfo(appContext);
					requestUpSync(userInfo.getString(UserColumns.idColumn), SettingsCache.getInstance().getDevId(appContext), SessionCache.getInstance().getCurrentUserId(),
							syncTag, dataArray);
					
				}else {
					sendMoveRequest();
				}
			}finally
			{
				if (pending != null) {
					pending.close();
				}
			}
		}
	};
	
	/**
	 * Looks up the record a change row points at, by content type 1 to 7 and uid, removes its
	 * local id key from the value map, and converts it with ModelMapper. Types 1, 2, 5 and 7 also
	 * clear the user local id, and type 7 clears the id as well. Any other type gives an empty
	 * JSON object.
	 */
	private JSONObject buildSyncPayload(int contentType, String uid, SQLiteDatabase database) {
		JSONObject dataItem;
		
		Model oModel = null;
		
		switch (contentType) {
		case 1:
			oModel = AffairQuery.findAffair(uid, database);
			if (oModel != null) {
				((Affair)oModel).clearUserLocalId();
				
				HashMap<String, String> tempMap = oModel.getValues();
				tempMap.remove("affair_id");
				oModel.setValues(tempMap);
			}
			break;
			
		case 2:
			oModel = LabelQuery.findLabel(uid, database);
			if (oModel != null) {
				((Label)oModel).clearUserLocalId();
				
				HashMap<String, String> tempMap = oModel.getValues();
				tempMap.remove(LabelSchema.LABEL_ID_COLUMN);
				oModel.setValues(tempMap);
			}
			break;

		case 3:
			oModel = MediaQuery.findMedia(uid, database);
			if (oModel != null) {				
				HashMap<String, String> tempMap = oModel.getValues();
				tempMap.remove(net.renretix.olddatatrans.data.SyncParams.MEDIA_ID_COLUMN);
				oModel.setValues(tempMap);
			}
			break;
			
		case 4:
			oModel = PositionQuery.findPosition(uid, database);
			if (oModel != null) {				
				HashMap<String, String> tempMap = oModel.getValues();
				tempMap.remove(PositionSchema.POSITION_ID_COLUMN);
				oModel.setValues(tempMap);
			}
			break;
			
		case 5:
			oModel = ProjectQuery.findProject(uid, database);
			if (oModel != null) {
				((Project)oModel).clearUserLocalId();
				
				HashMap<String, String> tempMap = oModel.getValues();
				tempMap.remove(ProjectSchema.PROJECT_ID_COLUMN);
				oModel.setValues(tempMap);
			}
			break;
			
		case 6:
			oModel = RLabelAffairQuery.findRLabelAffair(uid, database);
			if (oModel != null) {				
				HashMap<String, String> tempMap = oModel.getValues();
				tempMap.remove(TagRelationSchema.RLABELAFFAIR_ID_COLUMN);
				oModel.setValues(tempMap);
			}
			break;
			
		case 7:
			oModel = ScheduleQuery.findSchedule(uid, database);
			if (oModel != null) {
				((Schedule)oModel).clearUserLocalId();
				((Schedule)oModel).clearId();				
				HashMap<String, String> tempMap = oModel.getValues();
				tempMap.remove("schedule_id");
				oModel.setValues(tempMap);
			}
			break;
			
		default:
			return new JSONObject();
		}
		
		dataItem = ModelMapper.toJson(oModel);
		return dataItem;
	}
	
	/**
	 * Counts the pending change rows for prepare-sync; a null cursor counts as 0, and the cursor
	 * is closed before the database.
	 */
	private class CountPendingTask extends CallbackTask {
		protected Object doInBackground(String... arg) {
			int count = 0;
			
			DatabaseManager database = DatabaseManager.getInstance(appContext);
			synchronized (database) {
        		database.openDatabase();
        		Cursor pending = null;
        		try
        		{
        			pending = ModifyQuery.queryModify(database.getDatabase());
        			if (pending != null) {
        				count = pending.getCount();
        			}
        		}finally
        		{
        			if (pending != null) {
        				pending.close();
        			}
        		}
        		
				database.close();
			}
			
			return count;
		}
	}
	
	/**
	 * Returns the pending cursor still open; cursorCallback has to close it.
	 */
	private class LoadPendingTask extends CallbackTask {
		protected Object doInBackground(String... arg) {
			Cursor pending = null;
			
			DatabaseManager database = DatabaseManager.getInstance(appContext);
			synchronized (database) {
        		database.openDatabase();
        		pending = ModifyQuery.queryModify(database.getDatabase());
				database.close();
			}
			return pending;
		}
	}
	
	/**
	 * Takes the upsync_results JSON list and, in one transaction, deletes the change row for each
	 * entry's uid. An empty list returns false, which ends the sync with code 3. Entries without a
	 * uid are skipped. An exception leaves the transaction unmarked, so endTransaction rolls back
	 * all deletions and false is returned.
	 */
	private class DeleteUploadedTask extends CallbackTask {
		protected Object doInBackground(String... arg) {
			boolean result = false;
			ArrayList<Map<String, String>> results = JsonUtils.parseJsonList(arg[0], null);
			
			if (results.size() == 0) {
				return false;
			}
			
			DatabaseManager database = DatabaseManager.getInstance(appContext);
			synchronized (database) {
        		database.openDatabase();
        		database.getDatabase().beginTransaction();
        		try
        		{
        			for (int index = 0; index < results.size(); index++) {
        				String uid = results.get(index).get("uid");
        				if (uid != null) {
        					ModifyQuery.deleteModify(uid, database.getDatabase());
        				}
        			}
        			
        			database.getDatabase().setTransactionSuccessful();
        			result = true;
        		}catch(Exception ex) {
    			}finally
    			{
    				database.getDatabase().endTransaction();
    			}
				database.close();
			}
			return result;
		}
	}
	
    /**
     * True starts the next upload round; false fails with code 3.
     */
    private CallbackTask.Listener upSyncDataCallback = new CallbackTask.Listener() {
    	public void onStart() {
    		
    	}
    	
		public void onResult(Object object) {
			boolean result = (Boolean)object;
			if (result) {
				startUpload();
			}else{
				finishWithError(3);
			}
		}
	};
	
	/**
	 * Handles the move request's result: success completes the transfer, and any reported status
	 * fails with code 7.
	 */
	private SyncRequest.StatusHandler statusHandler = new SyncRequest.StatusHandler() {
		public void onSuccess(String message, android.support.v4.app.DialogFragment dialog) {
			if (dialog != null) {
				dialog.dismiss();
			}
			
			finishTransfer();
		}
		
		public boolean onStatus(String status, String message, android.support.v4.app.DialogFragment dialog) {
			if (dialog != null) {
				dialog.dismiss();
			}
			
			finishWithError(7);
			return false;
		}
	};

}
