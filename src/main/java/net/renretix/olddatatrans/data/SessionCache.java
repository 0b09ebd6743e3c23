/*
 * Process-wide singleton that caches the active user record read through
 * UserQuery.queryActiveUser, plus a current user id string that callers set. The user is loaded
 * lazily and reused until setInfo reloads it. A null query result leaves the cache empty, so the
 * next call queries again.
 */
package net.renretix.olddatatrans.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 登录用户信息缓存
 **/
public class SessionCache {
	private User info;
	private String currentUserId;
	private SessionCache() {
		info = null;
		currentUserId = "";
	}

	private static class Holder {
		static final SessionCache INSTANCE = new SessionCache();
	}

	public static SessionCache getInstance() {
		return Holder.INSTANCE;
	}
	
	/**
	 * Uses the caller's database to fill the cache when it is empty. Returns the user's local id,
	 * or 0L when no active user exists.
	 */
	public long getVersion(SQLiteDatabase db){
		if( null==info ){
			info = UserQuery.queryActiveUser(db);
		}
		if( null==info ){
			return 0L;
		}
		return info.getLong(UserColumns.localIdColumn);
	}
	
	public String getCurrentUserId()
	{
		return currentUserId;
	}

	/**
	 * Unlike getVersion, this opens and closes the database itself under the manager's lock.
	 */
	public User loadInfo(Context context) {
		if (info == null) {
			DatabaseManager manager = DatabaseManager.getInstance(context);
			synchronized (manager) {
				manager.openDatabase();
				info = UserQuery.queryActiveUser(manager.getDatabase());
				manager.close();
			}
		}
		return info;
	}
	
	public void setCurrentUserId(String currentUserID)
	{
		this.currentUserId = currentUserID;
	}
	public void setInfo(SQLiteDatabase db){
		info = UserQuery.queryActiveUser(db);
	}
}
