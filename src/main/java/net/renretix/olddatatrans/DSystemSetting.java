/*
 * Reads and writes app settings in one private SharedPreferences file named by SystemSettingTag.
 * Each static method opens that file from the Context it is given. The Value_Int constants give
 * -1, 0 and 1 for empty, false and true, but the int setters store whatever value they receive.
 */
package net.renretix.olddatatrans;

import android.content.Context;
import android.content.SharedPreferences;

public class DSystemSetting {
	public static final int Value_IntEmpty = -1;
	public static final int Value_IntFalse = 0;
	public static final int Value_IntTrue = 1;
	
	/**
	 * Every method uses this file name, so changing it points them at a new file where all earlier
	 * values read as defaults.
	 */
	public static final String SystemSettingTag = "systemsettingtag_v5";
	
	public static final String Key_IsFirstUser = "firstuse";
	public static final String Key_IsAppOpenProtection = "isopenprotection";
	public static final String Key_AppOpenPw = "appopenpw";
	public static final String Key_IsPushTagSetted = "is_push_tag_setted";
	public static final String Key_AlertNotificationNum = "alert_notification_num";
	public static final String Key_DefaultUserLocalId = "defaultuserlocalid";
	
	public static void setFirstUse(Context context, int isFirstUse){
		SharedPreferences settings = context.getSharedPreferences(DSystemSetting.SystemSettingTag, Context.MODE_PRIVATE);
		// commit() writes to storage on the calling thread before returning, and its success flag
		// is not checked.
		settings.edit()
				.putInt(Key_IsFirstUser, isFirstUse)
				.commit();
	}
	
	/**
	 * Stored as a long, so it must be read back with getLong, because SharedPreferences throws
	 * ClassCastException when a value is read as another type.
	 */
	public static void setDefaultUserLocalId(Context context, long id){
		SharedPreferences settings = context.getSharedPreferences(DSystemSetting.SystemSettingTag, Context.MODE_PRIVATE);
		settings.edit()
				.putLong(Key_DefaultUserLocalId, id)
				.commit();
	}
	
	public static void setIsAppOpenProtection(Context context, int isProtect){
		SharedPreferences settings = context.getSharedPreferences(DSystemSetting.SystemSettingTag, Context.MODE_PRIVATE);
		settings.edit()
				.putInt(Key_IsAppOpenProtection, isProtect)
				.commit();
	}
	
	/**
	 * Stored exactly as passed, with no transformation.
	 */
	public static void setAppOpenPw(Context context, String pw){
		SharedPreferences settings = context.getSharedPreferences(SystemSettingTag, Context.MODE_PRIVATE);
        settings.edit()
                .putString(Key_AppOpenPw, pw)
                .commit();
	}
	
	public static void setPushTag(Context context, boolean status){
		SharedPreferences settings = context.getSharedPreferences(SystemSettingTag, Context.MODE_PRIVATE);
        settings.edit()
                .putBoolean(Key_IsPushTagSetted, status)
                .commit();
	}
	
	public static boolean isPushTagSetted(Context context){
		SharedPreferences settings = context.getSharedPreferences(SystemSettingTag, Context.MODE_PRIVATE);
        // Returns false when the key has never been written.
        return settings.getBoolean(Key_IsPushTagSetted, false);
	}

	public static void setAlertNotificationNum(Context context, int num){
		SharedPreferences settings = context.getSharedPreferences(SystemSettingTag, Context.MODE_PRIVATE);
		settings.edit()
				.putInt(Key_AlertNotificationNum, num)
				.commit();
	}

	public static int getAlertNotificationNum(Context context){
		SharedPreferences settings = context.getSharedPreferences(SystemSettingTag, Context.MODE_PRIVATE);
		// The contains check returns the same 0 that the getInt default would give, so callers
		// cannot tell an unset key from a stored 0.
		if(!settings.contains(Key_AlertNotificationNum))
			return 0;
		return settings.getInt(Key_AlertNotificationNum, 0);
	}
}
