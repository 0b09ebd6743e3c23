/*
 * Binds the schedule_alert table of one team to GroupDB and looks up a single alert row by
 * schedule and user. The lookup can run on the calling thread, or in an AsyncTask that sends the
 * map to dbAsynRecv.receFindResult with id 0.
 */
package cn.fenvefen.xsqlite.model;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.fenvefen.xsqlite.BaseModel;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.table.TScheduleAlert;
import cn.fenvefen.xsqlite.util.BatchData;

import java.util.Map;

public class MScheduleAlert extends BaseModel{

	
	
	public MScheduleAlert(String teamId) {
		this(Long.parseLong(teamId));
	}

	public MScheduleAlert(long teamId) {
		this.teamId = teamId;
		this.setDb(GroupDB.getInstance());
		this.setTableName("schedule_alert");
		this.pRecord = GroupDB.getMRecord();
		this.baseTable = new TScheduleAlert().init("schedule_alert",77,"uid",1,1,1,1);
	}

	/**按schedule_id和user_id找到alert数据，列出rowid */
	public Map<String, String> findAlertWithRowId(String schedule_id, String user_id, boolean isAsync) {
		if (isAsync) {
			AsyncTask<String, Integer, Map<String, String>> task = new AsyncTask<String, Integer, Map<String, String>>(){
				@Override
				protected Map<String, String> doInBackground(String... params) {
					return findAlertWithRowId(params[0],params[1],false);
				}
				@Override
				protected void onPostExecute(Map<String, String> result) {
					super.onPostExecute(result);
					if (dbAsynRecv != null) {
						dbAsynRecv.receFindResult(result, 0);
					}
				}
			};
			task.execute(schedule_id,user_id);
		} else {

			// Selecting rowid with * adds SQLite's rowid to the returned map next to every column.
			String sql = "select rowid,* " +
					" from schedule_alert" +
					" where schedule_id=?" +
					" and user_id=?";
			Cursor cursor = null;
			Map<String, String> result = null;
			try {
				// String.valueOf turns a null argument into the text "null", not a SQL NULL.
				cursor = GroupDB.getInstance().rawQuery(sql, new String[]{String.valueOf(schedule_id),String.valueOf(user_id)});

				// moveToFirst already fails on an empty cursor. When no row matches, result stays
				// null.
				if( cursor.moveToFirst() && cursor.getCount()>0){
					result = BatchData.fromCursorToMap(cursor);
				}
			} finally {
				if( cursor!=null ){ cursor.close(); }
			}

			return result;
		}
		// The async path returns null; the map arrives later through the receiver.
		return null;
	}

}
