/*
 * Keeps a process-wide cache of key-value settings from the setting table, loaded once on first
 * use through DatabaseManager or through a database handle the caller already holds. Getters parse
 * the cached strings and fall back to a default when a key is absent or unparseable. updateSetting
 * writes the cache first and then the table. When the stored device id is missing or too short,
 * getDevId asks TableSetting to initialise the settings and reloads the whole cache.
 */
package net.renretix.olddatatrans.dbold;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.renretix.olddatatrans.data.DatabaseManager;

public class SiDSetting {
	
	/**
	 * The holder class loads on the first getInstance call, and class initialisation guarantees
	 * the single instance is built once.
	 */
	private static class SingletonHolder{
		static final SiDSetting INSTANCE = new SiDSetting();
	}
	
	private SiDSetting(){
		
	}
	
	public static SiDSetting getInstance(){
		return SingletonHolder.INSTANCE;
	}

	public static final String Value_TableName = "table_user";
	
	public static final String Tag_Meta_Model = "model";
	public static final String Tag_Meta_OS = "os";
	public static final String Tag_Meta_DevId = "devid";
	public static final String Tag_Meta_EntryPw = "entrypw";
	public static final String Tag_Meta_SyncMethod = "synmethod";
	public static final String Tag_Meta_AlertMorning = "alertmorning";
	public static final String Tag_Meta_AlertMorning_Time = "alertmorningtime";
	public static final String Tag_Meta_AlertNight = "alertnight";
	public static final String Tag_Meta_AlertWeekend = "alertweekend";
	public static final String Tag_Meta_AlertNightTime = "alertnighttime";
	public static final String Tag_Meta_AlertWeekendTime = "alertweekendtime";
	public static final String Tag_Meta_VibrateAlert = "vibratealert";
	public static final String Tag_Meta_RingAlert = "ringalert";
	public static final String Tag_Meta_RingType = "ringtype";
	public static final String Tag_Meta_Display_ShowDetail = "showdetail";
	public static final String Tag_Meta_Semantic = "semantic";
	public static final String Tag_Meta_FontSize = "fontsize";
	public static final String Tag_Meta_OpenProtection = "openprotection";
	
	public static final int Value_Synchro_Auto = 1;
	public static final int Value_Synchro_Manual = 2;
	
	public static final int Value_Semantic_Inquiry = 0;
	public static final int Value_Semantic_Open = 1;
	public static final int Value_Semantic_Close = 2;
	
	public static final int Value_Fontsize_Big = 1;
	public static final int Value_Fontsize_Medium = 2;
	public static final int Value_Fontsize_Small = 3;
	
	public static final int IntNotValued = -1;
	public static final int IntFalse = 0;
	public static final int IntTrue = 1;
	
	public static final String StrNotValued = "-1";
	
	/**
	 * Resolved when the class is initialised, from the platform's default alarm ringtone URI.
	 */
	public static final String Value_RingType_Deafult = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
	
	/**
	 * Null until one of the init methods runs; after that, only getDevId's reload replaces it.
	 */
	private Map<String, String> settings = null;
	
	/**
	 * Loads only while the cache is still null, so later calls do nothing. It locks on the
	 * DatabaseManager instance, opens it, copies each setting_meta/setting_value row into the map
	 * and closes the database, closing the cursor even if reading fails.
	 */
	public void init(Context ctx){
		if(settings==null){
			Log.i("ICY","in it read setting");
			settings = new HashMap<String, String>();
			DatabaseManager db = DatabaseManager.getInstance(ctx);
			synchronized (db) {
				db.openDatabase();
				Cursor cursor = null;
				try {
					cursor = TableSetting.getAllSetting(db.getDatabase());
					if(cursor!=null){
						int count = cursor.getCount();
						for(int i=0; i<count; i++){
							cursor.moveToPosition(i);
							settings.put(cursor.getString(cursor.getColumnIndex("setting_meta")),
									cursor.getString(cursor.getColumnIndex("setting_value")));
						}
					}
				} finally{
					if(cursor!=null){
						cursor.close();
					}
				}
				db.close();
			}
			
		}
	}
	/**
	 * Same load as init(Context), but on a database the caller owns, which is neither locked nor
	 * closed here.
	 */
	public void init(SQLiteDatabase db){
		if(settings==null){
			Log.i("ICY","in it read setting");
			settings = new HashMap<String, String>();

			Cursor cursor = null;
			try {
				cursor = TableSetting.getAllSetting(db);
				if(cursor!=null){
					int count = cursor.getCount();
					for(int i=0; i<count; i++){
						cursor.moveToPosition(i);
						settings.put(cursor.getString(cursor.getColumnIndex("setting_meta")),
								cursor.getString(cursor.getColumnIndex("setting_value")));
					}
				}
			} finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		
			
		}
	}
	
	/**
	 * Returns IntNotValued (-1) when the key is missing or not an integer, because
	 * Integer.parseInt throws on null and on text such as "abc".
	 */
	public int getIntValue(Context ctx, String meta){
		int result = SiDSetting.IntNotValued;
		init(ctx);
		
		try {
			String tempStr = settings.get(meta);
			result = Integer.parseInt(tempStr);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Missing or unparseable values give -1, as in the database overload below.
	 */
	public long getLongValue(Context ctx, String meta){
		long result = -1;
		init(ctx);
		
		try {
			String tempStr = settings.get(meta);
			result = Long.parseLong(tempStr);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public long getLongValue(SQLiteDatabase db, String meta){
		long result = -1;
		init(db);
		
		try {
			String tempStr = settings.get(meta);
			result = Long.parseLong(tempStr);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public String getStrValue(Context ctx, String meta){
		String result = SiDSetting.StrNotValued;
		init(ctx);
		
		try {
			// An absent meta yields null, since the map lookup replaces the initial StrNotValued
			// value.
			result = settings.get(meta);
		} catch (Exception e) {
		}
		
		return result;
	}
	public String getStrValue(SQLiteDatabase db, String meta){
		String result = SiDSetting.StrNotValued;
		init(db);
		
		try {
			result = settings.get(meta);
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public boolean getBooleanValue(Context ctx, String meta) {
		boolean result = false;
		init(ctx);
		
		try {
			String tempStr = settings.get(meta);
			// the night alert defaults to on when it was never stored
			if (tempStr == null)
				if (meta.equals(SiDSetting.Tag_Meta_AlertNight)) {
					// Storing the default puts "1" in both the cache and the table, so later reads
					// find it directly.
					updateSetting(ctx, SiDSetting.Tag_Meta_AlertNight, true);
					tempStr = "1";
				}
			// Any integer other than 0 counts as true; for example, "2" gives true. A missing key
			// other than the night alert, or non-numeric text, makes parseInt throw, and the
			// method returns false.
			int temp = Integer.parseInt(tempStr);

			if (temp == 0) {
				result = false;
			}else {
				result = true;
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
	public String getDevId(Context ctx){
		init(ctx);
		String tempStr =null;
		tempStr = settings.get(SiDSetting.Tag_Meta_DevId);
		
		// A device id shorter than 10 characters is treated like a missing one; for example, a
		// stored "12345" triggers TableSetting.initSetting and a full reload of the cache.
		if(tempStr==null||tempStr.length()<10){
			DatabaseManager db = DatabaseManager.getInstance(ctx);
			synchronized (db) {
				db.openDatabase();
				TableSetting.initSetting(db.getDatabase(), ctx);
				
				// The cache is rebuilt from scratch so it reflects whatever initSetting wrote. The
				// id returned is the reloaded value, which is null if the table still lacks it.
				settings = new HashMap<String, String>();
				Cursor cursor = null;
				try {
					cursor = TableSetting.getAllSetting(db.getDatabase());
					if(cursor!=null){
						int count = cursor.getCount();
						for(int i=0; i<count; i++){
							cursor.moveToPosition(i);
							settings.put(cursor.getString(cursor.getColumnIndex("setting_meta")),
									cursor.getString(cursor.getColumnIndex("setting_value")));
						}
					}
				} finally{
					if(cursor!=null){
						cursor.close();
					}
				}
				tempStr = settings.get(SiDSetting.Tag_Meta_DevId);
				db.close();
			}
		}
		
		return tempStr;
	}
	/**
	 * Same check and reload as getDevId(Context), on the caller's database, without locking or
	 * closing it.
	 */
	public String getDevId(SQLiteDatabase db, Context ctx){
		String tempStr =null;
		init(db);
		
		tempStr = settings.get(SiDSetting.Tag_Meta_DevId);
		
		if(tempStr==null||tempStr.length()<10){
			TableSetting.initSetting(db, ctx);
			settings = new HashMap<String, String>();
			Cursor cursor = null;
			try {
				cursor = TableSetting.getAllSetting(db);
				if(cursor!=null){
					int count = cursor.getCount();
					for(int i=0; i<count; i++){
						cursor.moveToPosition(i);
						settings.put(cursor.getString(cursor.getColumnIndex("setting_meta")),
								cursor.getString(cursor.getColumnIndex("setting_value")));
					}
				}
			} finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			tempStr = settings.get(SiDSetting.Tag_Meta_DevId);
		}
		
		return tempStr;
	}
	
	/**
	 * These setters put into the cache without loading it, so an init or getter call must have run
	 * first. The cache is updated before the table, so if the database write throws, the new value
	 * is already cached.
	 */
	public void updateSetting(Context ctx, String meta, int value){
		settings.put(meta, ""+value);
		updateDb(ctx, meta, ""+value);
	}
	public void updateSetting(Context ctx, String meta, String value){
		settings.put(meta, ""+value);
		updateDb(ctx, meta, value);
	}
	/**
	 * true is stored as "1" and false as "0", which getBooleanValue reads back as true and false.
	 */
	public void updateSetting(Context ctx, String meta, boolean value){
		String v = "0";
		if(value){v="1";}
		settings.put(meta, v);
		updateDb(ctx, meta, v);
	}
	/**
	 * Each write opens the database under the DatabaseManager lock and closes it afterwards, so
	 * callers need no open handle.
	 */
	private void updateDb(Context ctx, String meta, String value){
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		synchronized (db) {
			db.openDatabase();
			TableSetting.updateValue(meta, value, db.getDatabase());
			db.close();
		}
	}
	
	
}
