/*
 * Checks HTTPS host names by delegating to HttpsURLConnection's default hostname verifier and
 * returning its result unchanged.
 */
package net.renretix.fdtodolist.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier子类对象，交由系统默认的校验器检查主机名
 * 
 */
class MyHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
