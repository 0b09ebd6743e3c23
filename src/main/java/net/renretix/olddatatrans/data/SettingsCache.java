/*
 * Singleton that caches every settings row as a map from setting_meta to setting_value, read once
 * through SettingsDao.queryAllSettings. Both getters call loadSettings first, so the map is
 * present before any read. getDevId also runs SettingsDao.initSettings and rereads the whole map
 * when the stored device id is missing or shorter than ten characters.
 */
package net.renretix.olddatatrans.data;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;

import java.util.HashMap;
import java.util.Map;

public class SettingsCache {
	/**
	 * Null until the first load. It is volatile so that a map published under the manager's lock
	 * is seen by other threads at the unlocked null check in loadSettings.
	 */
	private volatile Map<String, String> settings;
	public static final String DEFAULT_RINGTONE_URI = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_ALARM).toString();
	private SettingsCache() {
		settings = null;
	}

	private static class Holder {
		static final SettingsCache INSTANCE = new SettingsCache();
	}

	public static SettingsCache getInstance() {
		return Holder.INSTANCE;
	}

	public String getDevId(Context context) {
		loadSettings(context);
		String value = settings.get("devid");
		// A value under ten characters counts as missing. The refreshed map replaces the cache
		// entirely, so later getSetting calls see the initialised values too.
		if( value==null || value.length()<10 )//如果还没有取到ID的话...
		{
			DatabaseManager manager = DatabaseManager.getInstance(context);
			synchronized (manager) 
			{
				manager.openDatabase();
				SettingsDao.initSettings(manager.getDatabase(), context);
				Map<String, String> loaded = new HashMap<String, String>();
				Cursor cursor = null;
				try 
				{
					cursor = SettingsDao.queryAllSettings(manager.getDatabase());
					
					if (cursor != null) 
					{
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							// If two rows share a setting_meta, the later row's value overwrites
							// the earlier one.
							loaded.put(
									cursor.getString(cursor
											.getColumnIndex("setting_meta")),
									cursor.getString(cursor
											.getColumnIndex("setting_value")));
						}
					}
				} 
				finally 
				{
					if (cursor != null)
						cursor.close();
				}
				settings = loaded;
				value = settings.get("devid");
				manager.close();
			}
		}
		return value;
	}

	public String getSetting(Context context, String key) {
		loadSettings(context);
		try {
			return settings.get(key);
		} catch (Exception e) {
			return "-1";
		}
	}

	public void loadSettings(Context context) {
		if (settings == null) {

			Map<String, String> loaded = new HashMap<String, String>();

			DatabaseManager manager = DatabaseManager.getInstance(context);
			synchronized (manager) {
				// Second check under the lock, because another thread may have finished loading
				// while this one waited. The early return skips opening the database.
				if (settings != null)
					return;
				manager.openDatabase();
				Cursor cursor = null;
				try {
					cursor = SettingsDao.queryAllSettings(manager.getDatabase());
					if (cursor != null) {
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							loaded.put(
									cursor.getString(cursor
											.getColumnIndex("setting_meta")),
									cursor.getString(cursor
											.getColumnIndex("setting_value")));
						}
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
				settings = loaded;
				manager.close();
			}
		}
	}
}
