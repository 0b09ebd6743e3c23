/*
 * Holds the settings for one HTTP request: the connect type, the URL, a timeout in milliseconds
 * (30000 by default), the encoding and form parameters that pile up in insertion order.
 * getParamsInStr renders the parameters as a URL-encoded body, for example "a=1&b=x+y" for the
 * values "1" and "x y", and returns an empty string if encoding fails.
 */
package net.renretix.olddatatrans;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpData {
	public static String Key_ConnectType_Get = "get";
	public static String Key_ConnectType_Post = "post";
		
	public Handler handler;
	public HttpPost httpPost;
	public String ConnectType = "";
	public String Url = "";
	private List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
	public boolean UpdateToken = false;
	public boolean AddToken = false;
	public int timeOut = 30000;
	public String encoding = "UTF-8";

	/**
	 * Repeated keys are kept, each as a separate pair.
	 */
	public void addParams(String key, String value) {
		paramsList.add(new BasicNameValuePair(key, value));
	}

	public String getParamsInStr() {
		String paramsStr = "";
		try {
			paramsStr = EntityUtils.toString(new UrlEncodedFormEntity(
					paramsList, encoding));
		} catch (Exception e) {
		}
		return paramsStr;
	}
}
