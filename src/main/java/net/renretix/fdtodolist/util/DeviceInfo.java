/*
 * Builds device and app facts, and a device id that later calls reuse. getDeviceUniqueId first
 * reads the id kept in AppPrefs. When that is missing or too short, it tries the telephony device
 * id, the hardware serial, the Wi-Fi MAC address and the Android ID, in that order. If none
 * qualifies it uses a random UUID, and it writes the chosen value back to AppPrefs. Each source
 * helper turns errors and all-zero digit strings into null. buildDeviceInfo gathers the model, the
 * OS and the app's name, version code, source and tag into one JSON object.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONObject;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.R;

public class DeviceInfo {

    /**
     * Length threshold shared by the id helpers and getDeviceUniqueId. The helpers keep values of
     * 10 or more characters, but getDeviceUniqueId needs more than 10, so a 10-character value
     * passes a helper and the next source is still tried.
     */
    private static int minIdLength = 10;

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getAndroidId(Context context) {
        String sUniqId = null;
        try {
            sUniqId = null;
            if (android.os.Build.VERSION.SDK_INT >= 9)
                sUniqId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // A digit-only value equal to zero, such as "0000", counts as no id. A digit string
            // too long for a long makes parseLong throw, and the catch below then yields null.
            if (!TextUtils.isEmpty(sUniqId)
                    && TextUtils.isDigitsOnly(sUniqId)
                    && Long.parseLong(sUniqId) == 0) {// 检查值的有效性
                sUniqId = null;
            }
        } catch (Exception ex) {
            sUniqId = null;
        }

        // Null or empty values pass through unchanged, and any non-empty value shorter than
        // minIdLength becomes null. For example, "12345" gives null, while "abcdef123456" is
        // returned as is.
        return ((TextUtils.isEmpty(sUniqId) || sUniqId.length() >= minIdLength) ? sUniqId
                : null);
    }

    /**
     * Returns null when the context or name is null, when the package is not found, or when the
     * manifest has no meta-data or no such key.
     */
    public static String readMetaDataString(Context context, String name) {
        if (context == null || name == null)
            return null;

        String meta = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (appInfo != null) {
                metaData = appInfo.metaData;
            }

            if (metaData != null) {
                meta = metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return meta;
    }

    public static String getOsName() {
        return "Android";
    }

    /** 获取设备基本信息。 */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject jsonObj = new JSONObject();

        try {
            // putOpt skips null values, so a missing soft_source or tag leaves its key out. An
            // exception partway, such as a null context, is swallowed and the fields already added
            // are kept.
            jsonObj.putOpt("dev_name", getDeviceModel());
            jsonObj.putOpt("os_name", getOsName());
            jsonObj.putOpt("os_version", getOsVersion());
            jsonObj.putOpt("soft_name", getSoftName(context));
            jsonObj.putOpt("soft_version", getSoftVersionCode(context));
            jsonObj.putOpt("soft_source", getSoftSource(context));
            jsonObj.putOpt("from_tag", getSoftTag(context));
        } catch (Exception e) {
        }

        return jsonObj;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the telephony device id and applies the same zero and length checks as getAndroidId.
     * Any exception thrown while reading it gives null.
     */
    private static String getDeviceId2(Context context) {
        String sUniqId = null;
        try {
            sUniqId = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            if (!TextUtils.isEmpty(sUniqId)
                    && TextUtils.isDigitsOnly(sUniqId)
                    && Long.parseLong(sUniqId) == 0) {// 检查值的有效性
                sUniqId = null;
            }
        } catch (Exception ex) {
            sUniqId = null;
        }

        return ((TextUtils.isEmpty(sUniqId) || sUniqId.length() >= minIdLength) ? sUniqId
                : null);
    }

    /**
     * Build.SERIAL is read only on API 9 and later. Below that the result is null.
     */
    private static String getSerialNumber() {
        String sUniqId = null;
        try {
            sUniqId = null;
            if (android.os.Build.VERSION.SDK_INT >= 9)
                sUniqId = Build.SERIAL;

            if (!TextUtils.isEmpty(sUniqId)
                    && TextUtils.isDigitsOnly(sUniqId)
                    && Long.parseLong(sUniqId) == 0) {// 检查值的有效性
                sUniqId = null;
            }
        } catch (Exception ex) {
            sUniqId = null;
        }

        return ((TextUtils.isEmpty(sUniqId) || sUniqId.length() >= minIdLength) ? sUniqId
                : null);
    }

    public static String getDeviceUniqueId(Context context) {
        String dev_id = null;
        try {
            dev_id = AppPrefs.getInstance().getString(AppPrefs.keyDevId);
        } catch (Exception ex) {
        }

        // A stored id is trusted only when it is longer than minIdLength. Every value this method
        // stores meets that rule, because each source must pass the same test and a UUID string
        // has 36 characters.
        if (!TextUtils.isEmpty(dev_id) && dev_id.length() > minIdLength) {
            return dev_id;
        }

        // Each fallback runs only when the previous source gave an empty value or one of at most
        // minIdLength characters.
        String sUniqueId = getDeviceId2(context);
        if (TextUtils.isEmpty(sUniqueId) || sUniqueId.length() <= minIdLength) {
            sUniqueId = getSerialNumber();
            if (TextUtils.isEmpty(sUniqueId) || sUniqueId.length() <= minIdLength) {
                sUniqueId = getMacAddress2(context);

                if (TextUtils.isEmpty(sUniqueId) || sUniqueId.length() <= minIdLength) {
                    sUniqueId = getAndroidId(context);
                    if (TextUtils.isEmpty(sUniqueId) || sUniqueId.length() <= minIdLength) {
                        sUniqueId = generateUuid();
                    }
                    // Saving keeps later calls from repeating the lookup, which matters most for
                    // the random UUID because it differs on every call.
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyDevId, sUniqueId);
                    return sUniqueId;
                }
            }
        }

        // Reached when the device id, the serial or the MAC address qualified.
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyDevId, sUniqueId);
        return sUniqueId;
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    private static String getMacAddress2(Context context) {
        String sUniqId = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            sUniqId = wifiInfo.getMacAddress();
            // From Android 6 on, apps get the same placeholder address on every device.
            if (!TextUtils.isEmpty(sUniqId)
                    && TextUtils.isDigitsOnly(sUniqId)
                    && Long.parseLong(sUniqId) == 0 || "02:00:00:00:00:00".equals(sUniqId)) {// 检查值的有效性
                // Java's && binds tighter than ||, so the value is cleared either when it is an
                // all-zero digit string or when it equals the fixed placeholder.
                sUniqId = null;
            }
        } catch (Exception ex) {
            sUniqId = null;
        }

        return ((TextUtils.isEmpty(sUniqId) || sUniqId.length() >= minIdLength) ? sUniqId
                : null);
    }

    /**
     * Returns the app_name resource followed by a space and the version name. If the package
     * lookup fails, only the resource name is returned.
     */
    public static String getSoftName(Context context) {
        String app_name = context.getResources().getString(R.string.app_name);

        try {
            String versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            app_name += " " + versionName;
        } catch (Exception ex) {
        }

        return app_name;
    }

    /**
     * A failed lookup, including a null metaData bundle, keeps "unknown". If the bundle exists but
     * lacks the key, Bundle.getString returns null instead.
     */
    public static String getSoftSource(Context context) {
        String soft_source = "unknown";
        try {
            soft_source = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString("soft_source");
        } catch (Exception ex) {
        }

        return soft_source;
    }

    public static String getSoftTag(Context context) {
        String softtag = "unknown";
        try {
            softtag = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString("soft_tag");
        } catch (Exception ex) {
        }

        return softtag;
    }

    /**
     * The integer version code is returned as text, for example 42 becomes "42". It is "unknown"
     * when the package lookup throws.
     */
    public static String getSoftVersionCode(Context context) {
        String version = "unknown";

        try {
            int app_version_code = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            version = app_version_code + "";
        } catch (Exception ex) {
        }

        return version;
    }
}
