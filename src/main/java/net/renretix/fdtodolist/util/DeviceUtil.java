/*
 * Collects device and app details for the current installation. getInitDevId returns a stored
 * device id or picks a new one from IMEI, hardware serial, Wi-Fi MAC, Android ID and finally a
 * random UUID, and saves the choice in DUserInfo so later calls reuse it. Each id getter returns
 * null for unavailable, all-zero or too-short values, and each swallows its exceptions. The other
 * methods read build properties, package version data and manifest meta-data, and getDevInfo
 * bundles them into a JSON object.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.fenvefen.xsqlite.data.DUserInfo;

import java.util.UUID;

import net.renretix.fdtodolist.R;

import org.json.JSONObject;

public class DeviceUtil {
    /**
     * Returned by the soft version, source and tag getters when the package or meta-data lookup
     * throws.
     */
    private static final String DefaultAppMetaData = "unknown";

    /**
     * The getters reject ids shorter than this, and getInitDevId also rejects ids of exactly this
     * length.
     */
    private static int MinDevIdLength = 10;

    /**
     * Reads the telephony device id, and any exception from the service lookup or the read yields
     * null.
     */
    private static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();

            // An all-digit id equal to zero, such as "000000000000000", counts as absent. A digit
            // string too long for a long makes parseLong throw, so it also ends as null through
            // the catch.
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)
                    && Long.parseLong(id) == 0)
                id = null;
        } catch (Exception e) {
            id = null;
        }
        if (!TextUtils.isEmpty(id) && id.length() < MinDevIdLength)
            id = null;
        return id;
    }

    private static String getAndroidId(Context context) {
        String id = null;
        try {
            // The lookup runs only on Gingerbread or later, and otherwise the id stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)
                    && Long.parseLong(id) == 0)
                id = null;
        } catch (Exception e) {
            id = null;
        }
        if (!TextUtils.isEmpty(id) && id.length() < MinDevIdLength)
            id = null;
        return id;
    }

    private static String getSerial() {
        String id = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                id = Build.SERIAL;
            // Applies the same zero and length filter as the other getters.
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)
                    && Long.parseLong(id) == 0)
                id = null;
        } catch (Exception e) {
            id = null;
        }
        if (!TextUtils.isEmpty(id) && id.length() < MinDevIdLength)
            id = null;
        return id;
    }

    private static String getMacAddress(Context context) {
        String id = null;
        try {
            WifiManager wm = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            id = info.getMacAddress();
            // From Android 6 on, apps get the same placeholder address on every device.
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)
                    && Long.parseLong(id) == 0 || "02:00:00:00:00:00".equals(id))
                id = null;
        } catch (Exception e) {
            id = null;
        }
        if (!TextUtils.isEmpty(id) && id.length() < MinDevIdLength)
            id = null;
        return id;
    }

    /**
     * Returns a different value on every call, so it stays stable only because getInitDevId saves
     * it.
     */
    private static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Keeps the stored id only if it is longer than MinDevIdLength, and a failing read of it
     * counts as absent. Otherwise each source is tried in turn and the first id longer than 10
     * characters is saved. For example, a 10-character serial passes getSerial's own check but is
     * still skipped here in favour of the MAC address.
     */
    public static String getInitDevId(Context context) {
        String id = null;
        try {
            id = DUserInfo.getInstance().getAsStr(DUserInfo.DEV_ID);
        } catch (Exception ex) {
        }
        if (TextUtils.isEmpty(id) || id.length() <= MinDevIdLength) {
            id = getIMEI(context);
            if (TextUtils.isEmpty(id) || id.length() <= MinDevIdLength) {
                id = getSerial();
                if (TextUtils.isEmpty(id) || id.length() <= MinDevIdLength) {
                    id = getMacAddress(context);
                    if (TextUtils.isEmpty(id) || id.length() <= MinDevIdLength) {
                        id = getAndroidId(context);
                        if (TextUtils.isEmpty(id)
                                || id.length() <= MinDevIdLength) {
                            id = getUUID();
                            DUserInfo.getInstance().set(DUserInfo.DEV_ID, id);
                        } else {
                            DUserInfo.getInstance().set(DUserInfo.DEV_ID, id);
                        }
                    } else {
                        DUserInfo.getInstance().set(DUserInfo.DEV_ID, id);
                    }
                } else {
                    DUserInfo.getInstance().set(DUserInfo.DEV_ID, id);
                }
            } else {
                DUserInfo.getInstance().set(DUserInfo.DEV_ID, id);
            }
        }
        return id;
    }

    public static String getDevName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Appends the version name, giving e.g. "<app name> 1.2", and returns just the app name if the
     * package lookup fails.
     */
    public static String getSoftName(Context context) {
        String softName = context.getResources().getString(R.string.app_name);
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            softName = softName + " " + packageInfo.versionName;
        } catch (Exception e) {
        }
        return softName;
    }

    public static String getSoftVersion(Context context) {
        String softVersion = DefaultAppMetaData;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The integer versionCode is turned into a decimal string.
            softVersion = packageInfo.versionCode + "";
        } catch (Exception e) {
        }
        return softVersion;
    }

    public static String getSoftSource(Context ctx) {
        String softSource = DefaultAppMetaData;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // With no meta-data bundle the NullPointerException is caught and "unknown" is
            // returned. If the bundle lacks the key, getString returns null instead.
            softSource = appInfo.metaData.getString("soft_source");
        } catch (Exception e) {
        }
        return softSource;
    }

    public static String getSoftTag(Context ctx) {
        String softTag = DefaultAppMetaData;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Same fallback rules as getSoftSource, applied to the "soft_tag" key.
            softTag = appInfo.metaData.getString("soft_tag");
        } catch (Exception e) {
        }
        return softTag;
    }

    /**
     * Works like getMetaValue, but every failure, including absent meta-data or null arguments,
     * ends as null through the catch.
     */
    public static String getMetaValue2(Context ctx, String key) {
        String metaValue = null;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            metaValue = appInfo.metaData.getString(key);
        } catch (Exception e) {
        }
        return metaValue;
    }

    /**
     * Checks the arguments and the meta-data bundle explicitly and catches only
     * NameNotFoundException.
     */
    public static String getMetaValue(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        String metaValue = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    metaValue = metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return metaValue;
    }

    public static JSONObject getDevInfo(Context ctx) {
        JSONObject jsonData = new JSONObject();
        try {
            // putOpt skips null values, so a missing soft_source or from_tag is left out rather
            // than set to null. Any exception leaves only the keys added so far.
            jsonData.putOpt("dev_name", getDevName());
            jsonData.putOpt("os_name", getOsName());
            jsonData.putOpt("os_version", getOsVersion());
            jsonData.putOpt("soft_name", getSoftName(ctx));
            jsonData.putOpt("soft_version", getSoftVersion(ctx));
            jsonData.putOpt("soft_source", getSoftSource(ctx));
            jsonData.putOpt("from_tag", getSoftTag(ctx));
        } catch (Exception ex) {
        }
        return jsonData;
    }
}
