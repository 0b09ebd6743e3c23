/*
 * Reads and writes table_user around a single default user. insertUser and updateUser first clear
 * default_user on every row where it is 1, then write the given user and record its local id in
 * SettingsPrefs. queryActiveUser loads the row whose default_user is 1.
 */
package net.renretix.olddatatrans.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.renretix.olddatatrans.SettingsPrefs;

public class UserQuery {
	
	//user 表操作
	//添加用户前先取消所有现在的默认用户
	public static long insertUser(User user,SQLiteDatabase database,Context context){		
		
		ContentValues cancelvalues = new ContentValues();
		cancelvalues.put(UserColumns.defaultUserColumn, 0);			
		// Clearing first leaves the written user as the only row that can hold default_user=1, but
		// only if its own map carries 1; the User default is 0.
		database.update("table_user", cancelvalues, UserColumns.defaultUserColumn+"=?", 
				new String[]{"1"});
		
		user.clearLocalId();
		
		ContentValues values = ModelMapper.toContentValues(user);
		
		// On failure insert returns -1, and that -1 is then saved as the default local id and
		// returned.
		long localId = database.insert("table_user", UserColumns.localIdColumn, values);
		
		//保存当前用户ID到缓存
		SettingsPrefs.saveDefaultUserLocalId(context, localId);
		
		return localId;		
	}
	
	//根据用户ID来查询用户
	public static Cursor queryById(String id,SQLiteDatabase database){
			
		String querySql = "select * from table_user where " + UserColumns.idColumn + "=?";
		
		Cursor c = database.rawQuery(querySql, new String[] { id });
		
		// The returned cursor is not moved to a row, and the caller must close it.
		return c;
	}
	
	//查找当前默认用户
	public static User queryActiveUser(SQLiteDatabase database){
							
		// When no row is the default, the new User with its defaults is returned instead of null,
		// unlike the find methods in the other query classes.
		User user = new User();
		
		Cursor c = null;
		
		try {

			c = database.rawQuery("select * from table_user where "
					+ UserColumns.defaultUserColumn + "=?",
					new String[] { String.valueOf(1) });

			if (c != null && c.getCount() > 0) {

				c.moveToFirst();

				user = (User) ModelMapper.fillFromCursor(c, user);
			}

		} finally {

			if (c != null) {
				c.close();
			}
		}
		
		return user;
		
	}
	
	public static int updateUser(User user,SQLiteDatabase database,Context context){
		
		ContentValues cancelvalues = new ContentValues();
		cancelvalues.put(UserColumns.defaultUserColumn, 0);		
		database.update("table_user", cancelvalues, UserColumns.defaultUserColumn+"=?", 
				new String[]{"1"});
		
		// The where argument is the local id as text. If the user has no local id key, getString
		// gives "", no row matches and the count is 0.
		int updateCount = database.update("table_user", ModelMapper.toContentValues(user),
				UserColumns.localIdColumn + "=?",
				new String[] {String.valueOf(user.getString(UserColumns.localIdColumn)) });		
		
		//保存当前用户ID到缓存
		SettingsPrefs.saveDefaultUserLocalId(context, user.getLong(UserColumns.localIdColumn));
		
		return updateCount;
	}
	
}
