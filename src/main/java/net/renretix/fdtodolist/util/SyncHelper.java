/*
 * Runs a background two-way sync between local database tables and a remote service, driven by
 * delayed Handler tasks. scheduleSync posts one of three delayed runnables, or records the delay
 * while a run is active. Each run resets state, packs the local change log and team sync counters
 * on a worker thread, and posts them. Each successful response is applied in order: teams,
 * acknowledged uploads, downloaded rows, then team counters. While the server reports remaining
 * data, a follow-up request sends the counters and the server's sync tag. The run ends through
 * finishSync, which broadcasts the exit and any changed table ids; delays recorded meanwhile are
 * then rescheduled.
 */
package net.renretix.fdtodolist.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import app.schedule.repeat.DbHelper;
import app.schedule.repeat.TimeUtils;

public class SyncHelper {
	/**
	 * Static, so a run active on any instance makes scheduleSync on every instance record its
	 * delay instead of posting. resetState sets it true and finishSync sets it false.
	 */
	private static boolean syncing = false;// 是否正在同步

	/**
	 * applyUpResults compares change-log edit times against this value. Rows edited at or after it
	 * keep their change-log entry, so edits made mid-run are uploaded again later.
	 */
	private long syncStartTime = 0;// 同步开始的时间

	/**
	 * Taken from each server response and sent back by uploadAfterDown in the next request.
	 */
	private String syncTag = null;// 同步的tag

	/**
	 * Team-counter payload last seen by shouldRetryAfterDown, plus its call count. The count stops
	 * follow-up requests by the ninth call at the latest.
	 */
	private JSONObject lastSyncPayload = null;// 上一次同步的数据
	private int payloadRepeats = 0;// 重复的次数

	/**
	 * The same pair for shouldRetryBeforeUpload, which the first upload of each run uses.
	 */
	private JSONObject lastTeamPayload = null;// 上一次同步的团队同步量的数据
	private int teamPayloadRepeats = 0;// 重复的次数

	/**
	 * 本次同步是否改变了本地的数据
	 */
	private boolean hasChanges = false;

	/**
	 * 本次同步改变了哪几个表
	 */
	private String changedTableIds = "";

	/**
	 * 同步的请求队列
	 */
	private RequestQueue requestQueue;

	/**
	 * 同步期间被延后的同步请求的延时列表
	 */
	private final ArrayList<Long> pendingSyncDelays = new ArrayList<Long>();

	private Context context;

	/**
	 * Every request this instance sends goes through this Volley queue, which is bound to the
	 * given context.
	 */
	public SyncHelper(Context context) {
		this.context = context;
		this.requestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * 重置同步相关的变量
	 */
	private void resetState() {
		// runScheduledSync calls this before the first upload, so each run starts with empty
		// comparison payloads, zero counters and no changed tables.
		lastTeamPayload = null;
		teamPayloadRepeats = 0;
		lastSyncPayload = null;
		payloadRepeats = 0;
		changedTableIds = "";
		hasChanges = false;
		syncStartTime = System.currentTimeMillis()
				+ AppPrefs.getInstance().getTimeDif();// 使用服务器的时间作为同步的时间参考,尽量减少误差
		syncTag = null;

		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("net.renretix.fdtodolist.sync_enter"));// 进入同步模式通知，开始同步

		// Cancels all three tiers, so requests posted before this run do not start a second
		// overlapping run. Requests arriving later are recorded instead, because syncing becomes
		// true below.
		handler.removeCallbacks(fastSyncTask);
		handler.removeCallbacks(normalSyncTask);
		handler.removeCallbacks(slowSyncTask);

		// Drops delays left from an earlier run, so flushPendingSyncs only replays requests made
		// during this run.
		pendingSyncDelays.clear();

		syncing = true;// 设定为正在同步状态
	}

	/**
	 * 开启同步任务
	 * */
	public void scheduleSync(long delay) {
		// While a run is active the delay is only recorded. flushPendingSyncs replays it when the
		// run ends through onSyncError or onSyncAbort.
		if (syncing) {
			pendingSyncDelays.add((Long) delay);
			return;
		}
		// Any delay other than exactly 1000 or 5000 ms falls to the 30 s tier; for example, 2000
		// waits 30000 ms. Removing the same runnable before posting restarts its timer, so two
		// scheduleSync(5000) calls 2 s apart yield one run 5 s after the second.
		int value = 1000;
		Runnable runnable = fastSyncTask;
		if (delay == 1000l) {
			handler.removeCallbacks(fastSyncTask);
			value = 1000;
			runnable = fastSyncTask;// 紧急状态，1秒后启动同步
		} else if (delay == 5000l) {
			handler.removeCallbacks(normalSyncTask);
			value = 5000;
			runnable = normalSyncTask;// 普通状态，5秒后启动同步
		} else {
			handler.removeCallbacks(slowSyncTask);
			value = 30000;
			runnable = slowSyncTask;// 滞后状态，30秒后启动同步
		}
		handler.postDelayed(runnable, value);
	}

	/**
	 * 重新安排同步期间被延后的同步任务，并清空队列
	 */
	private void flushPendingSyncs() {
		// Runs after finishSync has cleared syncing, so each replayed delay is posted rather than
		// recorded into this list again. At most 50 entries are replayed and then the whole list
		// is cleared. Each tier's runnable replaces its earlier post, so at most three runs end up
		// pending.
		if (pendingSyncDelays.size() > 0) {
			try {
				int count = pendingSyncDelays.size();
				if (count > 50) {
					// 最多只处理50个延时
					count = 50;
				}
				for (int i = 0; i < count; i++) {
					// Guards against the list shrinking during the loop. An exception from a
					// replay is swallowed, and the list is still cleared.
					if (i < pendingSyncDelays.size()) {
						scheduleSync(pendingSyncDelays.get(i));
					}
				}
			} catch (Exception ex) {
			}
			pendingSyncDelays.clear();
		}
	}

	/**
	 * 调度同步任务的Handler
	 */
	private Handler handler = new Handler();

	/**
	 * 快速同步的任务
	 */
	private Runnable fastSyncTask = new Runnable() {

		// All three tasks run the same sync. They are separate objects so each tier can be
		// cancelled and reposted on its own.
		@Override
		public void run() {
			runScheduledSync();
		}
	};
	/**
	 * 普通同步的任务
	 */
	private Runnable normalSyncTask = new Runnable() {

		@Override
		public void run() {
			runScheduledSync();
		}
	};
	/**
	 * 慢速同步的任务
	 */
	private Runnable slowSyncTask = new Runnable() {

		@Override
		public void run() {
			runScheduledSync();
		}
	};

	/**
	 * Runs on the Handler's thread when a posted task fires. resetState must come first so syncing
	 * is set before startUpload hands work to a background task.
	 */
	private void runScheduledSync() {
		resetState();

		startUpload();// 发送上传的请求
	}

	/**
	 * 上传同步数据
	 * */
	private void startUpload() {
		// Without a network the run ends at once, and recorded delays are not replayed on this
		// path.
		if (!SyncRequest.isNetworkAvailable(context)) {
			//无网络，终止同步
			finishSync();
			return;
		}

		// 异步处理数据模型的打包，避免前台用户界面的卡顿
		new AsyncTask<Integer, Integer, Map<String, String>>() {
			// On a worker thread this builds the user parameters, the change-log records as
			// "_data", and the team counters as "entropy" when shouldRetryBeforeUpload allows.
			// With no non-deleted team the counters are empty and "entropy" is left out, so
			// postSync ends the run as an error.
			@Override
			protected Map<String, String> doInBackground(Integer... params) {
				try {
					// 开始打包数据
					Map<String, String> map = UserInfoParser.buildUserParams();

					// 收集需要同步的数据
					JSONArray jRecords = collectRecords();

					// 收集需要同步的团队同步量
					JSONObject jEntropy = collectTeamEntropy();

					// Right after resetState the stored payload is null and the count becomes 1.
					// This therefore holds whenever at least one non-deleted team exists.
					if (shouldRetryBeforeUpload(jEntropy)) {
						map.put("entropy", jEntropy.toString());
					}

					// 封装的数据
					map.put("_data", jRecords.toString());

					return map;
				} catch (Exception ex) {
					// 同步出错
					finishSync();//终止同步状态
					// Ends the run and replays recorded delays here. The null return then makes
					// onPostExecute call finishSync once more.
					onSyncError();//触发同步出错时的处理
					String log = "sync error, 1:" + ex.toString();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				// Back on the main thread, a map goes to postSync and null ends the run.
				if (result != null) {
					// 开始发送同步请求
					postSync(result);
				} else {
					finishSync();
				}
			}
		}.execute(0);
	}

	/**
	 * 结束同步的状态，清理同步变量
	 * */
	private void finishSync() {
		// Broadcasts the changed-table list only if an apply step changed local data, then always
		// broadcasts the exit, then resets every per-run field. It does not replay recorded
		// delays; callers that need that follow it with onSyncError or onSyncAbort.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		if (hasChanges) {
			// 本地数据有变动发送通知
			Intent intent = new Intent("net.renretix.fdtodolist.down_sync_new_data");
			Bundle bundle = new Bundle();
			// changedTableIds is comma-terminated, for example "11,12,".
			bundle.putString("tableids", changedTableIds);
			intent.putExtras(bundle);
			lbm.sendBroadcast(intent);
		}
		lbm.sendBroadcast(new Intent("net.renretix.fdtodolist.sync_exit"));// 结束同步通知

		syncing = false;// 取消同步状态
		changedTableIds = "";
		hasChanges = false;
		lastTeamPayload = null;
		teamPayloadRepeats = 0;
		lastSyncPayload = null;
		payloadRepeats = 0;
		syncStartTime = 0;
		syncTag = null;
		syncing = false;
	}

	/**
	 * 同步时需要同步的数据，封装成记录的集合
	 * */
	private JSONArray collectRecords() throws JSONException {
		// Reads the whole change-log table; each row names a record uid, its table id, an edit
		// mode and an edit time. Mode 3 rows are sent as deletions carrying only uid and team_id.
		// Rows with any other mode are sent with the full current row of their target table.
		JSONArray jRecords = new JSONArray();
		Cursor cursor = null;
		try {
			// 查询出record表
			cursor = TodoDatabase.getInstance().rawQuery(
					"select * from record", null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// 同步的数据最终包装成JSON格式
					// 例：{"table":1,"mode":1,"edit_time":1390553488340,"data":{"content":"1","select":0,"team_id":0,"pos_id":0,"note":"","h":"1","uid":"c78045ec38ad81","finish_time":"","repeat_end":"","year":2014,"alarm":"","flags":0,"finished":0,"reserved":"","do_time":"","hide":0,"m":"1"}},
					String uid = cursor.getString(cursor
							.getColumnIndex("uid"));
					int tableId = cursor.getInt(cursor
							.getColumnIndex("table_id"));
					int mode = cursor.getInt(cursor
							.getColumnIndex("edit_mode"));

					// Rows without a uid are skipped. A continue inside this do-while still
					// advances through moveToNext.
					if (TextUtils.isEmpty(uid)) {
						continue;
					}

					JSONObject jRecord = new JSONObject();
					JSONObject jData = new JSONObject();

					jRecord.put("table", tableId);// 表名
					jRecord.put("mode", mode);// 编辑模式
					long editTime = cursor.getLong(cursor
							.getColumnIndex("edit_time"));
					jRecord.put("edit_time", editTime);// 编辑时间

					if (mode == 3) {
						// 删除数据的封装格式:
						// {"table":1,"mode":1,"edit_time":1390553488340,"data":{"uid":"abcdefg",team_id:1}}
						jData.put("uid", uid);
						jData.put("team_id", cursor.getInt(cursor
								.getColumnIndex("team_id")));
						// For deletions the counter is read from the change-log row itself and
						// placed at record level.
						long entropy = cursor.getLong(cursor
								.getColumnIndex("entropy"));
						jRecord.put("entropy", entropy);// 这一个属性不在表的data里面封装，单独封装
					} else {
						// 添加或者更新数据
						// 查询该模型对应对应的表
						String strTable = DbHelper.tableName(tableId);
						Cursor cur = TodoDatabase.getInstance().rawQuery(
								"select * from " + strTable + " where "
										+ "uid" + "=?",
								new String[] { uid });
						try {
							// A change-log row whose data row no longer exists is left out of the
							// upload, and the finally block still closes cur.
							if (cur == null || !cur.moveToFirst()) {
								// 对应的数据不存在，不上传该记录
								continue;
							}
							// 数据对应模型对应对应表的所有字段
							for (int i = 0; i < cur.getColumnCount(); i++) {
								// Every column is sent as a string, whatever its stored type.
								jData.put(cur.getColumnName(i),
										cur.getString(i));
							}
							// Moves entropy out of data to record level, matching the deletion
							// format above.
							if (jData.has("entropy")) {
								long entropy = jData.optLong("entropy");
								jData.remove("entropy");
								jRecord.put("entropy", entropy);
							}
						} finally {
							if (cur != null) {
								cur.close();
							}
						}
					}
					jRecord.put("data", jData);
					jRecords.put(jRecord);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return jRecords;
	}

	/**
	 * 需要同步的团队的同步量,包装的格式为{"t1":12345,"t2":65432}
	 * */
	private JSONObject collectTeamEntropy() throws JSONException {
		// Includes only teams whose status is not -1. For example, a team with id 3 and
		// lasy_sync_entropy 120 gives {"t3":120}. An empty result makes both shouldRetry methods
		// return false.
		JSONObject jEntropy = new JSONObject();
		Cursor cursor = null;
		try {
			// 查询出未删除的团队
			cursor = TodoDatabase.getInstance().rawQuery(
					"select * from team where status!=?",
					new String[] { "-1" });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String teamId = cursor.getString(cursor
							.getColumnIndex("id"));
					long entropy = cursor.getLong(cursor
							.getColumnIndex("lasy_sync_entropy"));
					jEntropy.put("t"+teamId, entropy);// 例：{"t1":234688}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return jEntropy;
	}

	/**
	 * 向服务器post同步的请求
	 * */
	private void postSync(Map<String, String> params) {
		// Both the first upload and each follow-up come through here, and the network is checked
		// again before every request.
		if (!SyncRequest.isNetworkAvailable(context)) {
			finishSync();
			return;
		}

		// Without "entropy" no request is made, and the run ends through onSyncError, which
		// replays recorded delays. This is how the follow-up loop stops once shouldRetryAfterDown
		// returns false.
		if (params.containsKey("entropy")) {
			// 团队的同步量的参数不为空的时候才发送请求
			SyncRequest syncReq = new SyncRequest(context, requestQueue);
			syncReq.setMethod(Request.Method.POST);
			syncReq.setDialog(null);// 后台的同步
			syncReq.setUrl("https://www.tasksync.example/api/v6/sync/do");
			syncReq.setCallback(syncCallback);
			syncReq.setParams(params);

			// 超时时间设定为5分钟
			syncReq.setTimeout(5 * 60 * 1000);
			// The response arrives through syncCallback.
			syncReq.sendRequest();
		} else {
			finishSync();
			onSyncError();
		}
	}

	/**
	 * 服务器返回的同步响应的回调函数
	 * */
	private SyncRequest.StatusHandler syncCallback = new SyncRequest.StatusHandler() {

		// processDownResponse applies a successful response on a worker thread.
		@Override
		public void onSuccess(String result, DialogFragment responseFragment) {
			// 同步成功
			processDownResponse(result);
		}

		@Override
		public boolean onStatus(String status, String result, DialogFragment responseFrgament) {
			// 服务器返回错误信息
			String log = "sync error,2:" + result;
			// Status "5" returns false and does nothing else, so the run is neither ended nor
			// continued here. "10039" and any other status both end the run and replay recorded
			// delays. They differ only in the boolean returned to SyncRequest.
			if (status.equals("5")) {
				// 状态5不作为同步错误处理
				return false;
			} else if (status.equals("10039")) {
				finishSync();
				onSyncError();
				return false;
			} else {
				// 其他错误，结束同步状态
				finishSync();
				onSyncError();
				return true;
			}
		}
	};

	/**
	 * 处理服务器返回的数据、团队信息的更新、团队的同步量的更新
	 * */
	private void processDownResponse(final String result) {
		// 异步处理下行的同步数据，用户界面流畅度优先
		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				// Applies the response in a fixed order: team list, acknowledgements of uploaded
				// rows, downloaded rows, then team counters. The counters are applied only when
				// the downloaded rows were, so a failed row transaction leaves the stored counters
				// unchanged.
				boolean success = false;
				try {
					// 包装成jsonObject对象
					JSONObject jItem = new JSONObject(params[0]);
					// 获取团队数据
					JSONArray jTeams = jItem.optJSONArray("team");
					// 已经上传成功的本地数据
					JSONArray jUpResults = jItem.optJSONArray("data");
					// 需要下行的数据
					JSONArray jRecords = jItem.optJSONArray("down");
					// 需要更新的团队的同步量
					JSONArray jTeamEntropy = jItem.optJSONArray("down_extra");

					// 服务器指定的标签，再次上传时带上该tag
					syncTag = jItem.optString("sync_tag");

					// 应用团队信息，包括删除团队等
					applyTeams(jTeams);

					// 处理已经上传了的的数据
					applyUpResults(jUpResults);

					// 处理需要下行的数据
					success = applyRecords(jRecords);

					if (success) {
						// 下行的数据已经处理完毕
						// 处理下行的团队的同步量
						success = applyTeamEntropy(jTeamEntropy);
					}

				} catch (Exception e) {
					// 处理同步请求出错
					finishSync();
					onSyncError();
					String err = "SyncHelper:process down datay error"
							+ e.toString();
					success = false;
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// true means some team still has remaining data, so another request follows. false
				// covers both normal completion and failure.
				if (result) {
					// 下行数据处理成功
					// 开始再次上传本地的增量数据
					uploadAfterDown();
				} else {
					finishSync();
					onSyncAbort();
				}
			}
		}.execute(result);
	}

	/*
	 * brief 应用团队信息
	 */
	private boolean applyTeams(JSONArray jTeams) {
		// A null or empty team list returns before any change, so local teams are never marked
		// deleted from an empty response.
		if (jTeams == null) {
			return true;
		}
		if (jTeams.length() == 0) {
			return true;
		}
		try {
			TodoDatabase.getInstance().getDatabase().beginTransaction();
			// 循环处理
			JSONObject jTeam = null;
			// Upserts each team's status by updating on id and inserting when no row matched.
			for (int i = 0; i < jTeams.length(); i++) {
				jTeam = jTeams.optJSONObject(i);
				String teamId = jTeam.optString("team_id");
				int status = jTeam.optInt("status");
				ContentValues values = new ContentValues();// 更新的数据
				values.put("status", status);
				int result = TodoDatabase.getInstance().update(
						"team", values,
						"id=?", new String[] { teamId });
				if (result <= 0) {
					values.put("id", teamId);
					TodoDatabase.getInstance().insert(
							"team", values);
				}
			}

			// 标记服务器上已不存在的团队为删除
			Cursor cursor = TodoDatabase.getInstance().rawQuery(
					"select * from team where status!=?",
					new String[] { "-1" });
			try {
				if (cursor != null && cursor.moveToFirst()) {
					do {
						// Any non-deleted local team whose id is absent from the response is set
						// to status -1. This counts as a local change with table id "12". Teams
						// the loop above just set to -1 are already excluded by the query.
						int teamId = cursor.getInt(cursor
								.getColumnIndex("id"));
						boolean remove = true;
						for (int i = 0; i < jTeams.length(); i++) {
							jTeam = jTeams.optJSONObject(i);
							if (teamId == jTeam.optInt("team_id")) {
								remove = false;
								break;
							}
						}
						if (remove) {
							// 需要删除的
							ContentValues values = new ContentValues();
							values.put("status", -1);
							TodoDatabase.getInstance().update(
									"team",
									values, "id=?",
									new String[] { "" + teamId });
							hasChanges = true;
							addTableId("12");
						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// An exception skips setTransactionSuccessful, so endTransaction in finally ends the
			// transaction without committing and the method returns false.
			TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			String err = "syncHelper:process down team data error"
					+ e.toString();
		} finally {
			TodoDatabase.getInstance().getDatabase().endTransaction();
		}
		return false;
	}

	private void addTableId(String tableId) {
		// Builds a comma-terminated list and skips an id already present in the string. For
		// example, adding "11", "12", "11" gives "11,12,".
		if (!changedTableIds.contains(tableId)) {
			changedTableIds += tableId + ",";
		}
	}

	/*
	 * brief 应用上传后的结果到本地
	 */
	private boolean applyUpResults(JSONArray jUpResults) {
		// A null or empty acknowledgement list counts as success.
		if (jUpResults == null) {
			return true;
		}
		if (jUpResults.length() == 0) {
			return true;
		}
		try {
			TodoDatabase.getInstance().getDatabase().beginTransaction();
			JSONObject jItem = null;// 同步成功的数据
			for (int i = 0; i < jUpResults.length(); i++) {
				jItem = jUpResults.optJSONObject(i);
				// 获取数据对象的主键id
				String idKey = "uid";
				// Prefers the "id" field over "uid" when present. The change log is still searched
				// by uid using that value.
				if (jItem.has("id")) {
					idKey = "id";
				}
				String id = jItem.optString(idKey);
				int result = jItem.optInt("status");//数据上传的状态，未使用
				long entropy = jItem.optLong("entropy");

				if (TextUtils.isEmpty(id)) {
					continue;
				}
				// 查询该记录对应的本地数据
				Cursor cursor = TodoDatabase.getInstance()
						.rawQuery(
								"select * from record where uid=?",
								new String[] { id });
				try {
					if (cursor != null && cursor.moveToFirst()) {
						// Example: in a run that started at 1000, a row edited at 1200 keeps its
						// change-log entry, so the newer edit goes up in a later run. A row edited
						// at 900 is cleared.
						long editTime = cursor.getLong(cursor.getColumnIndex("edit_time"));
						int editMode = cursor.getInt(cursor.getColumnIndex("edit_mode"));
						// 本次同步开始后又被修改过的数据，保留同步记录
						if (editTime < syncStartTime) {
							// 本次同步开始后未被修改过，清除同步记录
							if (editMode == 3) {
								//该记录已经被删除
								TodoDatabase.getInstance().delete("record",
										"uid=?", new String[] { id });
							} else {
								// For non-deletions the server's counter is written into the data
								// row, keyed by the same id field, before the change-log row is
								// removed.
								int tableId = cursor.getInt(cursor.getColumnIndex("table_id"));
								// 该数据已经同步成功，删除同步成功的缓存数据
								ContentValues values = new ContentValues();
								values.put("entropy", entropy);
								// update entropy
								TodoDatabase.getInstance()
										.update(DbHelper.tableName(tableId), values, idKey + "=?",
												new String[] { id });
								TodoDatabase.getInstance()
										.delete("record", "uid=?",
												new String[] { id });
							}
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			String err = "SyncHelper:process down up result data error"
					+ e.toString();
		} finally {
			TodoDatabase.getInstance().getDatabase().endTransaction();
		}
		return false;
	}

	/*
	 * brief 应用服务器下行的修改
	 * @return 处理是否成功
	 */
	private boolean applyRecords(JSONArray jRecords) {
		// A null or empty list means nothing to download and counts as success.
		if (jRecords == null) {
			return true;
		}
		if (jRecords.length() == 0) {
			return true;
		}
		try {

			// hasChanges is set before the transaction, so it stays set even if applying fails
			// later.
			if (jRecords.length() > 0) {
				hasChanges = true;
			}
			// 开始进行数据更新，单起一个事务，以提高执行效率
			TodoDatabase.getInstance().getDatabase().beginTransaction();
			JSONObject jRecord = null, jData = null;
			int tableId = 0, mode = 0;
			for (int i = 0; i < jRecords.length(); i++) {
				jRecord = jRecords.optJSONObject(i);
				jData = jRecord.optJSONObject("data");//存放的实体数据
				tableId = jRecord.optInt("table_id");
				mode = jRecord.optInt("edit_mode");
				long entropy = jRecord.optLong("sync_entropy");
				long userId = jRecord.optLong("login_id");//记录userid用于缓存的清理
				// The record-level sync_entropy is copied into the data object, so toContentValues
				// receives it with the rest of the row.
				jData.put("entropy", entropy);
				// 获取参数的主键id
				String idKey = "uid";
				if (jData.has("id")) {
					idKey = "id";
				}
				String id = jData.optString(idKey);
				if (TextUtils.isEmpty(id)) {
					continue;
				}
				if(idKey.equals("uid")){
					//本地是否还有该数据未上传的同步记录
					Cursor cur = TodoDatabase.getInstance().rawQuery("select * from record"
							+" where "+"uid"+"=?", new String[]{id});
					try {
						// Only uid-keyed rows are checked against the change log. A pending local
						// edit wins over the download, unless login_id differs from the stored
						// login id. In that case the change-log row is deleted and the download is
						// applied.
						if(cur != null && cur.moveToFirst()){
							if(userId != AppPrefs.getInstance().getLong(AppPrefs.keyLoginId)){
								//不是当前用户的数据，清理缓存
								TodoDatabase.getInstance().delete("record",
										"uid" + "=?", new String[]{id});
							} else {
								//当前用户还有未上传的修改，不应用该下行数据
								continue;
							}
						}
					} finally {
						if(cur != null){
							cur.close();
						}
					}
				}
				String tableName = DbHelper.tableName(tableId);
				// Rows whose table id DbHelper cannot resolve are skipped and not counted as
				// changed.
				if (TextUtils.isEmpty(tableName)) {
					continue;
				}
				if (mode == 3) {
					TodoDatabase.getInstance().delete(tableName, idKey + "=?",
							new String[] { id });
				} else {
					try {
						// For table 12, an icon address is built from id and icon_version when the
						// version passes isDigitsOnly. Any error here is ignored and the row is
						// still applied.
						if (tableId == 12) {
							// icon的下载地址由程序生成
							String iconVersion = jData
									.optString("icon_version");
							if (TextUtils.isDigitsOnly(iconVersion)) {
								jData.put(
										"icon",
										"http://s.tasksync.example/icon/g"
												+ jData.optString("id")
												+ ".jpg?v=" + iconVersion);
							}
						}
					} catch (Exception ex) {
					}

					// 更新记录的序列号
					if (tableId == 11
							&& jData.optString("user_id").equals(
									AppPrefs.getInstance().getLocalUserId())) {
						// For table 11 rows whose user_id equals the local user id, the sequence
						// is replaced by the current tick count.
						jData.put("sequence",
								String.valueOf(TimeUtils.currentTicks()));
					}

					ContentValues values = DbHelper.toContentValues(tableId,
							jData, new String[] {});

					// 查询是否该记录已经存在

					Cursor cur = TodoDatabase
							.getInstance()
							.rawQuery(
									"select " + idKey + " from " + tableName
											+ " where " + idKey + "=?",
									new String[] { id });
					try {
						// Updates when a row with this id exists and inserts otherwise.
						if (cur != null && cur.getCount() > 0) {
							TodoDatabase.getInstance().update(tableName,
									values, idKey + "=?", new String[] { id });
						} else {
							TodoDatabase.getInstance()
									.insert(tableName, values);
						}
					} finally {
						if (cur != null) {
							cur.close();
						}
					}

				}
				// Every applied row, deletions included, adds its table id to the broadcast list.
				addTableId(String.valueOf(tableId));
			}
			TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			String err = "SyncHelper:process down data error" + e.toString();
		} finally {
			TodoDatabase.getInstance().getDatabase().endTransaction();
		}
		return false;
	}

	/*
	 * brief 应用团队下行的同步量
	 * @return 是否还有需要同步的数据
	 */
	private boolean applyTeamEntropy(JSONArray jTeamEntropy) {
		// The return value means "more to sync", not "applied". A null or empty list, or no team
		// with remain > 0, returns false, and processDownResponse then calls finishSync and
		// onSyncAbort. That is how the upload/download loop ends.
		if (jTeamEntropy == null) {
			return false;
		}

		if (jTeamEntropy.length() == 0) {
			return false;
		}

		// Each entry stores the server counter and the device time for its team, inserting the
		// team row if absent. Example: entries with remain 0 and 3 give true, so uploadAfterDown
		// follows.
		boolean needRail = false;
		try {
			TodoDatabase.getInstance().getDatabase().beginTransaction();
			JSONObject jItem = null;
			for (int i = 0; i < jTeamEntropy.length(); i++) {
				jItem = jTeamEntropy.optJSONObject(i);
				String teamId = jItem.optString("team_id");
				long entropy = jItem.optLong("entropy");
				int remain = jItem.optInt("remain");
				long syncTime = System.currentTimeMillis();

				ContentValues values = new ContentValues();
				values.put("lasy_sync_entropy", entropy);
				values.put("last_sync_time", syncTime);
				int result = TodoDatabase.getInstance().update(
						"team", values,
						"id=?", new String[] { teamId });
				if (result < 1) {
					values.put("id", teamId);
					TodoDatabase.getInstance().insert(
							"team", values);
				}
				if (remain > 0) {
					needRail = true;//还有需要同步的数据
				}
			}
			TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
			return needRail;
		} catch (Exception e) {
			String err = "SyncHelper:process down team entropy error"
					+ e.toString();
		} finally {
			TodoDatabase.getInstance().getDatabase().endTransaction();
		}
		return needRail;
	}

	/**
	 * @return 计算和更新本次同步是否和上一次同步时候相同
	 * */
	private boolean shouldRetryAfterDown(JSONObject entropyObj) {
		// Follow-up counterpart of shouldRetryBeforeUpload, with its own stored payload and
		// counter. Null or empty counters return false, so postSync ends the run.
		if (entropyObj == null) {
			return false;
		}

		if (entropyObj.length() == 0) {
			return false;
		}

		boolean nextEntropyExists = false;
		if (lastSyncPayload != null) {
			boolean mismatch = false;
			// Payloads count as equal only when they have the same number of keys and equal string
			// values for every stored key.
			if (lastSyncPayload.length() == entropyObj.length()) {
				Iterator<String> i = lastSyncPayload.keys();
				while (i.hasNext()) {
					String key = i.next().toString();
					String value = lastSyncPayload.optString(key);
					String newValue = entropyObj.optString(key);
					if (!newValue.equals(value)) {
						mismatch = true;
						break;
					}
				}
				if (!mismatch) {
					// 数组相同
					nextEntropyExists = true;
				}
			}
		}
		if (!nextEntropyExists) {
			lastSyncPayload = entropyObj;
		}

		// The counter grows on every call. On the first call the payload is stored, the count is
		// 1, and the result is true. If each later payload is identical, the eighth call returns
		// false because 8 < 8 fails. If each later payload differs, the ninth call returns false.
		payloadRepeats++;

		if (nextEntropyExists) {
			// 有相同的，达到8次将停止该次重试
			return payloadRepeats < 8;
		} else {
			// 没有相同的数据，超过8次停止
			return payloadRepeats <= 8;
		}
	}

	/**
	 * 计算和更新本次同步是否和上一次同步时候相同
	 * */
	private boolean shouldRetryBeforeUpload(JSONObject entropyObj) {
		// startUpload calls this right after resetState. The stored payload is null there, so any
		// non-empty counters return true.
		if (entropyObj == null) {
			return false;
		}

		if (entropyObj.length() == 0) {
			return false;
		}

		boolean nextEntropyExists = false;
		if (lastTeamPayload != null) {
			boolean mismatch = false;
			if (lastTeamPayload.length() == entropyObj.length()) {
				Iterator<String> i = lastTeamPayload.keys();
				while (i.hasNext()) {
					String key = i.next().toString();
					String value = lastTeamPayload.optString(key);
					String newValue = entropyObj.optString(key);
					if (!newValue.equals(value)) {
						mismatch = true;
						break;
					}
				}
				if (!mismatch) {
					// 相同的
					nextEntropyExists = true;
				}
			}
		}
		if (!nextEntropyExists) {
			lastTeamPayload = entropyObj;
		}

		teamPayloadRepeats++;

		if (nextEntropyExists) {
			// 前后发送相同的数据，达到8次将停止重试
			return teamPayloadRepeats < 8;
		} else {
			// 和之前的同步数据都不同
			return teamPayloadRepeats <= 8;
		}
	}

	/**
	 * 下行数据处理成功之后
	 * 开始再次上传本地的增量数据
	 * 主要步骤：从本地收集团队同步量
	 * 收集完成后，开始上传
	 * */
	private void uploadAfterDown() {
		// Runs after a successful download whose counters reported remaining data.
		if (!SyncRequest.isNetworkAvailable(context)) {
			finishSync();
			return;
		}
		new AsyncTask<Integer, Integer, Map<String, String>>() {
			// Builds the follow-up request from user parameters, the server's sync tag, and the
			// team counters while shouldRetryAfterDown allows. No "_data" change-log records are
			// sent in this request.
			@Override
			protected Map<String, String> doInBackground(Integer... params) {
				try {
					// 在线程中收集数据，防止卡顿
					Map<String, String> map = UserInfoParser.buildUserParams();
					JSONObject jEntropy = collectTeamEntropy();
					if (shouldRetryAfterDown(jEntropy)) {
						map.put("entropy", jEntropy.toString());
					}
					map.put("sync_tag", syncTag);
					return map;
				} catch (Exception ex) {
					//同步出错
					finishSync();
					onSyncError();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				if (result != null) {
					postSync(result);
				} else {
					finishSync();
				}
			}
		}.execute(0);
	}

	/**
	 * 同步出错的时候调用
	 * 重新安排同步期间被延后的同步任务
	 * */
	private void onSyncError() {
		// Called after finishSync, so syncing is already false and the replayed delays are posted.
		flushPendingSyncs();
	}

	/**
	 * Reached both when applying a response fails and when the server reports nothing remaining,
	 * so recorded delays are replayed at the normal end of a run too.
	 */
	private void onSyncAbort() {
		// 下行数据处理失败时调用
		flushPendingSyncs();
	}
}
