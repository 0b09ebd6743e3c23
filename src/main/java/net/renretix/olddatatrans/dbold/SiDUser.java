/*
 * Caches the default user record in a process-wide singleton. The first read loads it through
 * TableUser, either via DatabaseManager or via the caller's database, and later reads reuse it
 * until refreshDefaultUser reloads it. A token string is also held, in memory only.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import net.renretix.olddatatrans.data.DatabaseManager;

public class SiDUser {
	
	private static class SingletonHolder{
		static final SiDUser INSTANCE = new SiDUser();
	}
	
	private SiDUser(){
		
	}
	
	public static SiDUser getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	private DUser data = null;
	
	public long getDefaultUserLocalId(Context ctx){
		if(data==null){
			Log.i("ICY","in si duser in read db");
			DatabaseManager db = DatabaseManager.getInstance(ctx);
			synchronized (db) {
				db.openDatabase();
				data = TableUser.getDefaultUser(db.getDatabase());
				db.close();
			}
		}
		
		// The local id comes from the cached record's map, so a missing or non-numeric value reads
		// as 0.
		return data.getValueLong(TUser.Tag_LocalId);
	}
	
	public long getDefaultUserLocalId(SQLiteDatabase db){
		if(data==null){
			Log.i("ICY","in si duser in read db");
			data = TableUser.getDefaultUser(db);
		}
		
		return data.getValueLong(TUser.Tag_LocalId);
	}
	
	public DUser getDefaultUser(Context ctx){
		if(data==null){
			Log.i("ICY","in si duser in read db");
			DatabaseManager db = DatabaseManager.getInstance(ctx);
			synchronized (db) {
				db.openDatabase();
				data = TableUser.getDefaultUser(db.getDatabase());
				db.close();
			}
		}
		
		return data;
	}
	
	public DUser getDefaultUser(SQLiteDatabase db){
		if(data==null){
			Log.i("ICY","in si duser in read db");
			data = TableUser.getDefaultUser(db);
		}
		
		return data;
	}
	
	/**
	 * Unlike the getters, this reloads even when a user is already cached, so later reads see the
	 * current row.
	 */
	public void refreshDefaultUser(SQLiteDatabase db){
		data = TableUser.getDefaultUser(db);
	}
	
	/**
	 * Starts empty and lives only in this field; updateToken replaces it.
	 */
	private String token = "";
	
	public String getToken(){
		return token;
	}
	
	public void updateToken(String token){
		this.token = token;
	}
	
	
	
}
