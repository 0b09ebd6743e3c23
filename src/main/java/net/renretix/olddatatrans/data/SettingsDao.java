/*
 * Stores app settings as meta/value rows. saveSetting inserts a row for a new meta or updates an
 * existing one, updateSetting updates and falls back to an insert, and queryAllSettings returns
 * every row. initSettings builds a device id and model and os strings, writes the full default set
 * in one transaction, and then resets the open-password and protection preferences.
 */
package net.renretix.olddatatrans.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import net.renretix.olddatatrans.SettingsPrefs;

/**
 * 存取配置信息到数据库中
 * */
public class SettingsDao {
	

	/**
	 * The result is the new row id on the insert path but the count of changed rows on the update
	 * path, so its meaning depends on which path ran.
	 */
	public static long saveSetting(String meta,String value,SQLiteDatabase database){
		
		Cursor cursor = null;
		
		long id = 0;
		
		try{
			
			String sql = "select * from " + SettingSchema.TABLE_NAME +
			 " where setting_meta=?";
			
			cursor = database.rawQuery(sql, new String[]{meta});
			
			// A meta that already exists, even in more than one row, goes to updateSetting, which
			// rewrites every matching row.
			if(cursor.getCount() > 0){
				
				id = updateSetting(meta, value, database);
				
			}else{
				
				ContentValues values = new ContentValues();				
				values.put("setting_meta", meta);
				values.put("setting_value", value);
				
				// SQLiteDatabase.insert returns -1 on failure instead of throwing.
				id = database.insert(SettingSchema.TABLE_NAME,
						"_id", values);	
			}
			
			
		}finally{
			
			if(cursor != null){				
				cursor.close();				
			}			
		}
		
		
		return id;
		
	}
	
	/**
	 * Returns the count of updated rows, not a row id. When the count is 0 the method inserts a
	 * row and still returns 0, so a caller cannot tell an insert from a miss.
	 */
	public static long updateSetting(String meta,String value,SQLiteDatabase database){
		
		long updateId = 0;
		
		// 如果修改条数为0，则说明没有这条数据，需要插入
		ContentValues values = new ContentValues();

		values.put("setting_value", value);

		String srcphoneWhere = "setting_meta=?";

		updateId = database.update(SettingSchema.TABLE_NAME,
				values, srcphoneWhere, new String[] { meta });

		if (updateId <= 0) {

			values = new ContentValues();
			values.put("setting_meta", meta);
			values.put("setting_value", value);

			database.insert(SettingSchema.TABLE_NAME,
					"_id", values);
		}
		
		return updateId;
		
	}
	
	/**
	 * The cursor is moved to its first row and left open, and the caller must close it. With no
	 * rows, moveToFirst returns false and the cursor is empty.
	 */
	public static Cursor queryAllSettings(SQLiteDatabase database){
		
		Cursor cursor = null;

		String sql = "select * from " + SettingSchema.TABLE_NAME;
		cursor = database.rawQuery(sql, null);

		if (cursor != null) {

			cursor.moveToFirst();
		}

		return cursor;
		
	}
	
	/**
	 * 初始化配置信息的键值对
	 * */
	public static boolean initSettings(SQLiteDatabase database,Context context){
		
		// Stays false unless every write inside the transaction finishes; the preference resets
		// after the transaction run either way.
		boolean initSucc = false;
		
		String deviceId = "";

		try {

			// Any failure reading the telephony id, such as a missing service or a denied
			// permission, is swallowed, and the fallbacks below take over.
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();

		} catch (Exception e) {
		}
		
		// An id shorter than 10 characters is treated as unusable, so the Android ID is tried
		// next; if that is also null or short, a random id is built below.
		if (deviceId == null || deviceId.length() < 10) {
			
			try {
				
				deviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);

			} catch (Exception e) {

			}
			
		}
		if (deviceId == null || deviceId.length() < 10) {
			
			deviceId = "";
			
			// Each step appends (int)(random*10), one digit from 0 to 9, so the id is exactly 16
			// characters long.
			for (int i = 0; i < 16; i++) {
				
				deviceId += (int)(Math.random() * 10);
			}
			
		}
		
		String model = "";
		String os = "";

		try {
			
			// If the package lookup throws, the assignments after it are skipped, so model and os
			// both stay empty.
			PackageManager pkgMgr = context.getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(
					context.getPackageName(), 0);

			model = android.os.Build.MODEL;

			// Example: SDK 19, release 4.4, versionName 1.2 and versionCode 5 give
			// Android-19-4.4(1.25), because the name and code are joined with no separator.
			os = "Android-" + Build.VERSION.SDK + "-"
					+ Build.VERSION.RELEASE + "(" + pkgInfo.versionName
					+ pkgInfo.versionCode + ")";

		} catch (Exception e) {

		}
		
		// All defaults are written in one transaction. If any saveSetting throws,
		// setTransactionSuccessful is skipped, endTransaction rolls every write back, and the
		// method returns false.
		database.beginTransaction();
			
        try{           
             
        	// saveSetting updates rows that already exist, so running this again overwrites the
        	// stored values with these defaults, devid included.
        	SettingsDao.saveSetting("synmethod", "1", database);    
        	SettingsDao.saveSetting("vibratealert", "1", database);    
        	SettingsDao.saveSetting("ringalert", "1", database);  
        	SettingsDao.saveSetting("ringtype", SettingsCache.DEFAULT_RINGTONE_URI, database);  
        	SettingsDao.saveSetting("fontsize", "2", database);  
        	SettingsDao.saveSetting("openprotection", "0", database);
        	SettingsDao.saveSetting("entrypw", "", database);
        	SettingsDao.saveSetting("alertmorning", "1", database);
        	SettingsDao.saveSetting("alertmorningtime", "32400000", database);
        	SettingsDao.saveSetting("alertnight", "1", database);
        	SettingsDao.saveSetting("alertnighttime", "81000000", database);
        	SettingsDao.saveSetting("alertweekend", "1", database);
        	SettingsDao.saveSetting("alertweekendtime", "77400000", database);
        	SettingsDao.saveSetting("showdetail", "0", database);
        	SettingsDao.saveSetting("semantic", "0", database);
        	SettingsDao.saveSetting("devid",deviceId, database);    
        	SettingsDao.saveSetting("model", model, database);    
        	SettingsDao.saveSetting("os", os, database);        	       
        	
            database.setTransactionSuccessful();  
            
            initSucc = true;
            
        }catch(Exception e){
        	// 写入失败时返回false
        }finally{
            database.endTransaction();            
        }	
        
       // These preference resets run after the transaction whatever its outcome, so they happen
       // even when the database writes were rolled back.
       SettingsPrefs.saveAppOpenPassword(context, "");
       SettingsPrefs.saveProtectionFlag(context, 0);
        
        return initSucc;
	}
}
