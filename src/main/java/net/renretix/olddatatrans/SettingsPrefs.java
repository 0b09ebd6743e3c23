/*
 * Static writers for single values in the private "systemsettingtag_v5" preferences file: a
 * protection flag, a default user local id and an app-open password, each under its own key.
 */
package net.renretix.olddatatrans;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
	public static void saveProtectionFlag(Context context, int flag) {
		SharedPreferences data = context.getSharedPreferences("systemsettingtag_v5", Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is ignored.
		data.edit().putInt("isopenprotection", flag).commit();
	}
	
	public static void saveDefaultUserLocalId(Context context, long defaultId) {
		SharedPreferences data = context.getSharedPreferences("systemsettingtag_v5", Context.MODE_PRIVATE);
		data.edit().putLong("defaultuserlocalid", defaultId).commit();
	}
	
	public static void saveAppOpenPassword(Context context, String password) {
		SharedPreferences data = context.getSharedPreferences("systemsettingtag_v5", Context.MODE_PRIVATE);
		data.edit().putString("appopenpw", password).commit();
	}
}
