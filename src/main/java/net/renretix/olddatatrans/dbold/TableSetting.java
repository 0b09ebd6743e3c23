/*
 * Writes the first-run contents of a key–value settings table, in which each row holds a
 * setting_meta key and a setting_value string. initSetting works out a device id, model and OS
 * string, then writes every default in one transaction through insertValue. insertValue becomes an
 * update when the key already exists, so running initSetting again overwrites the stored values
 * instead of adding duplicates. getAllSetting reads the table back.
 */
package net.renretix.olddatatrans.dbold;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import net.renretix.olddatatrans.DSystemSetting;

public class TableSetting {
	public static boolean initSetting(SQLiteDatabase db,Context context){
		Log.i("ICY","init write setting data");
		boolean result=true;
		String devId="";
		try{
		      // Any failure here, such as a missing telephony service or permission, is swallowed,
		      // and the id falls through to the next source.
		      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		      devId = tm.getDeviceId();
		} catch(Exception ex){
		}
		// An id shorter than 10 characters is treated as unusable, the same as null.
		if(devId==null||devId.length()<10){//无法获取电话机id，改用ANDROID_ID
			try{
				devId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			}catch(Exception ex){
			}
		}
		if(devId==null||devId.length()<10){//无法获取到id，就自行生成
			devId="";
			for(int i=0;i<16;i++){
				// (int)(Math.random()*10) yields one digit from 0 to 9, so the id is exactly
				// 16 characters.
				devId+=(int)(Math.random()*10);
			}
		}
		String model="";
		String os="";
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			model=android.os.Build.MODEL;
			// versionName and versionCode are joined with no separator, so a name ending in a
			// digit runs straight into the code.
			os="Android-" +android.os.Build.VERSION.SDK+"-"+android.os.Build.VERSION.RELEASE + "(" +pi.versionName +pi.versionCode + ")"; 
		}catch(Exception ex){
		}
		
		// If any insertValue throws, none of the defaults are kept and the method returns false.
		db.beginTransaction();
		try {
			insertValue("synmethod", "1", db);
			insertValue("vibratealert", "1", db);
			insertValue("ringalert", "1", db);
			insertValue("ringtype", SiDSetting.Value_RingType_Deafult, db);
			insertValue("fontsize", "2", db);
			insertValue("openprotection", "0", db);
			insertValue("entrypw", "", db);
			insertValue("alertmorning", "1", db);
			// These time values are milliseconds after midnight: 32400000 is 9 × 3,600,000, and
			// 81000000 is 22.5 × 3,600,000.
			insertValue("alertmorningtime", "32400000", db);//9点
			insertValue("alertnight", "1", db);
			insertValue("alertnighttime", "81000000", db);//22:30
			insertValue("alertweekend", "1", db);
			insertValue("alertweekendtime", "77400000", db);//21:30
			insertValue("showdetail", "0", db);
			insertValue("semantic", "0", db);
			
			//初始化新设置id
			insertValue("devid", devId, db);
			insertValue("model", model, db);
			insertValue("os", os, db);
			db.setTransactionSuccessful();
			result=true;
		} catch (Exception ex) {
			result=false;
			Log.e("ICY","in init setting -an fatal error!!");
		} finally {
			db.endTransaction();
		}
		
		// These two calls run whether or not the transaction committed, and they clear the
		// app-open password and the protection flag kept by DSystemSetting.
		DSystemSetting.setAppOpenPw(context, "");
		DSystemSetting.setIsAppOpenProtection(context, 0);
		return result;
	}
	
	/**
	 * Returns the new row id when the key is new. When the key already exists it returns
	 * updateValue's changed-row count instead, so callers get 1 rather than a row id.
	 */
	public static long insertValue(String meta,String value,SQLiteDatabase db){
		Cursor curSetting = null;
		long id = -1;
		try {
			curSetting = db.rawQuery("select *  from "
					+ TSetting.Value_TableName + " where "
					+ "setting_meta" + "=?",
					new String[] { meta });
			if (curSetting.getCount()>0) {
				id = updateValue(meta, value, db);
			} else {
				ContentValues mValues = new ContentValues();
				mValues.put("setting_meta", meta);
				mValues.put("setting_value", value);
				id = db.insert(TSetting.Value_TableName, "_id", mValues);
			}
		} finally {
			if (curSetting != null) {
				curSetting.close();
			}
		}
		return id;
	}
	
	/**
	 * If no row has the key, a new row is inserted, but the returned value is still the update
	 * count of 0, not the insert result.
	 */
	public static long updateValue(String meta,String value,SQLiteDatabase db){
		ContentValues mValues = new ContentValues();
		mValues.put("setting_value", value);
		int num = db.update(TSetting.Value_TableName, mValues, "setting_meta"+"=?", new String[]{meta});
		if(num<=0){
			ContentValues newValues = new ContentValues();
			newValues.put("setting_meta", meta);
			newValues.put("setting_value", value);
			db.insert(TSetting.Value_TableName, "_id", newValues);
		}
		return num;
	}
	
	/**
	 * Returns the cursor already moved to its first row, and the caller must close it.
	 */
	public static Cursor getAllSetting(SQLiteDatabase db){
		Cursor cursor = db.rawQuery("select *  from "
				+ TSetting.Value_TableName,
				null);
		if(cursor!=null){
			cursor.moveToFirst();
		}
		return cursor;
	}
}
