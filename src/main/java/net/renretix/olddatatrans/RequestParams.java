/*
 * Collects the HTTP method, URL, 30-second timeout, response encoding and ordered name-value pairs
 * for one request. encodeParams turns the pairs into form-encoded text for a query string or a
 * POST body.
 */
package net.renretix.olddatatrans;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RequestParams {
	
	/**
	 * HttpHelper.execute sends a request only when method equals one of these.
	 */
	public static String METHOD_GET = "get";
	public static String METHOD_POST = "post";
	public String method = "";
	public String url = "";
	private List<NameValuePair> params = new ArrayList();
	public int timeoutMillis = 30 * 1000;
	public String encoding = "UTF-8";

	public void addParam(String name, String val){
		params.add(new BasicNameValuePair(name, val));
	}
	public RequestParams(){
		
	}
	
	public String encodeParams(){
		String data = "";
		try {
			// Always encoded as UTF-8, whatever the encoding field says; duplicates keep their
			// order, and "b c" encodes as "b+c". Any failure returns "".
			data = EntityUtils.toString(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			
		}
		return data;
	}
	
}
