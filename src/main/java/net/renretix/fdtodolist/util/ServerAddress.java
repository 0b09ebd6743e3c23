package net.renretix.fdtodolist.util;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Points the app's server calls at another server, such as the stand-in in stubs/server: the
 * system property fdtodolist.server (e.g. http://127.0.0.1:8765), read once, replaces the scheme,
 * host and port of every http(s) URL of the app's server and keeps its path and query. The app's
 * server is any host under the reserved ".example" domain, where the code's placeholder hosts
 * are, or any URL whose path starts with /api/v (the server API). Other hosts, such as the
 * sign-in, map and pay services, are left alone, and so is every URL when the property is unset.
 * The same property points the upload SDK's uploads at that server (see uploads()).
 */
public class ServerAddress {
	private static final Pattern URL = Pattern.compile("^https?://([^/?#@]*@)?([^/?#:]+)(:\\d+)?([/?#].*)?$", Pattern.CASE_INSENSITIVE);

	private static final String BASE = readBase();

	private static String readBase() {
		String base = System.getProperty("fdtodolist.server");
		if (base == null || base.trim().length() == 0) {
			return null;
		}
		base = base.trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base;
	}

	public static String resolve(String url) {
		if (BASE == null || url == null) {
			return url;
		}
		Matcher m = URL.matcher(url);
		if (!m.matches()) {
			return url;
		}
		String host = m.group(2).toLowerCase();
		String rest = m.group(4) == null ? "" : m.group(4);
		if (host.endsWith(".example") || rest.startsWith("/api/v")) {
			return BASE + rest;
		}
		return url;
	}

	/**
	 * The upload SDK's settings for the app's UploadManager: with the property set, its upload host
	 * is that server, found by the system's resolver instead of the SDK's own DNS; unset, the SDK's
	 * own host stays.
	 */
	public static Configuration uploads() {
		Configuration.Builder builder = new Configuration.Builder();
		if (BASE != null) {
			ServiceAddress host = new ServiceAddress(BASE);
			builder.zone(new Zone(host, host)).dns(null);
		}
		return builder.build();
	}
}
