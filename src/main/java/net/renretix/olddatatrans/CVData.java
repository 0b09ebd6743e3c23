/*
 * Shared constants: two remote addresses, a relative cache path, task status codes, a
 * network-error marker string and a cookie name.
 */
package net.renretix.olddatatrans;

public class CVData {
	public final static String SoftUpdateInfoUrl = "http://www.app-vendor.example/fdtodolist/newversioninfo.txt";
	public final static String CounterUrl = "http://www.app-vendor.example/fdtodolist/index.php";
	public final static String CacheApkUpdatePath = "fdtodolist/apk/";

	/**
	 * taskStatus values used by the AsT tasks, which set only Pre (-1), Loading (0) and Loaded
	 * (1).
	 */
	public static int AstStatus_Pre = -1;
	public static int AstStatus_Loading = 0;
	public static int AstStatus_Loaded = 1;
	public static int AstStatus_OK = 2;
	public static int AstStatus_Error = -2;

	public static String NET_CONNECT_ERROR_RETURN = "netconnecterror";
	public static String CookieName = "qiancai_cookies";
}
