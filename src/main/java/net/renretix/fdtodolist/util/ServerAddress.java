package net.renretix.fdtodolist.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Points the app's server calls at another server, such as the stand-in in stubs/server: the
 * system property fdtodolist.server (e.g. http://127.0.0.1:8765), read once, replaces the scheme,
 * host and port of every http(s) URL of the app's server and keeps its path and query. The app's
 * server is any host under the reserved ".example" domain, where the code's placeholder hosts
 * are, or any URL whose path starts with /api/v (the server API). Other hosts, such as the
 * sign-in, map and pay services, are left alone, and so is every URL when the property is unset.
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
}
