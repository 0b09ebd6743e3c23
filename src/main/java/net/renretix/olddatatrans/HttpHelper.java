/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as bytes or decoded
 * text. execute and loadData turn a parameter object into either a GET URL or a POST body, set the
 * timeout, and then call requestText, which decodes what requestBytes returns. Each instance keeps
 * two values between calls: the timeout, which execute and loadData overwrite before every
 * request, and the Uri of the previous request, which is sent as the Referer header on the next
 * one. Failures are not thrown: a non-200 status or any exception gives null.
 */
package net.renretix.olddatatrans;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public final class HttpHelper {

	/**
	 * Defaults to one minute and is used for both the connect and the read timeout; execute and
	 * loadData replace it on every call.
	 */
	private int timeoutMillis = 1000 * 60;
	/**
	 * Starts as null and afterwards holds the Uri of the last request that opened a connection.
	 */
	private String referer;
	
	public static boolean isNetworkAvailable(Context context) {   
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();   
        // With no active network, getActiveNetworkInfo returns null and the method reports false.
        if (networkInfo != null)   
            return networkInfo.isAvailable();   
        else  
            return false;
    } 
	
	/**
	 * request responsebody as text,
	 * @param Uri
	 * @param postBody
	 * @param post
	 * @param encoding
	 * @return
	 */
	public String requestText(String Uri, String postBody,boolean post, String encoding){
		String data = null;
		try {
			// The result is null when requestBytes returns null, or when the encoding name is
			// unsupported, because that exception is swallowed.
			byte[] datas = requestBytes(Uri, postBody, post, encoding);
			if (datas != null)
				data = new String(datas, encoding);
		} catch (UnsupportedEncodingException e) {
		}
		return data;
	}
	
	
	public String execute(RequestParams requestParams){
		String method = requestParams.method;
		setTimeout(requestParams.timeoutMillis);
		String response = "";
		
		// Only the two RequestParams constants send a request; any other method value returns ""
		// without contacting the network.
		if(method.equals(RequestParams.METHOD_GET)){
			String url = requestParams.url;
			if(requestParams.encodeParams() != null && !requestParams.encodeParams().equals("")){
				// The encoded pairs are appended only when non-empty, so url "a" with x=1 becomes
				// "a?x=1".
				url = url + "?" + requestParams.encodeParams();
			}
			String logMessage = "load data by get,the url is:" + url;
			response = requestText(url, null, false, requestParams.encoding);
		}else if(method.equals(RequestParams.METHOD_POST)){
			String logMessage = "load data by post,the url is:" + requestParams.url + " -- data posted:" + requestParams.encodeParams();
			response = requestText(requestParams.url, requestParams.encodeParams(), true, requestParams.encoding);
		}
		
		
		return response;
	}
	
	public String loadData(HttpData httpData){
		setTimeout(httpData.timeOut);
		String response = "";
		
		// Mirrors execute but reads the URL, method, timeout and encoding from an HttpData object.
		if(httpData.ConnectType.equals(HttpData.Key_ConnectType_Get)){
			String url = httpData.Url;
			if(!httpData.getParamsInStr().equals("")){
				url = url + "?" + httpData.getParamsInStr();
			}
			response = requestText(url, null, false, httpData.encoding);
		}else if(httpData.ConnectType.equals(HttpData.Key_ConnectType_Post)){
			response = requestText(httpData.Url, httpData.getParamsInStr(), true, httpData.encoding);
		}
		
		return response;
	}
	
	
	public void setTimeout(int millis){
		timeoutMillis = millis;
	}

	
	
	/**
	 * Returns the full body only for HTTP 200; any other status, or any exception thrown in the
	 * try block, returns null.
	 */
	public byte[] requestBytes(String Uri, String postBody,
			boolean post, String encoding) {
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(net.renretix.fdtodolist.util.ServerAddress.resolve(Uri));
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(timeoutMillis);
			connection.setConnectTimeout(timeoutMillis);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1) Gecko/20090624 Firefox/3.5");

			connection.setRequestProperty("Referer", referer);
			// Every request carries the form-encoded content type, GET included.
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "*/*");

			// For POST, write the body into the connection
			if (post) {
				// setDoOutput has to come before connect and getOutputStream. A null postBody
				// throws on the write, and the outer catch turns that into a null result.
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.connect();

				OutputStream out = null;
				try {
					out = connection.getOutputStream();
					out.write(postBody.getBytes());
					out.flush();
				} finally {
					// Closing in finally releases the stream even when the write fails.
					if (out != null)
						out.close();
				}
			}

			// For GET this call is what actually sends the request.
			int ret = connection.getResponseCode();
			if (ret == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				int length = 0;
				byte[] buffer = new byte[1024];
	            ByteArrayBuffer barray = new ByteArrayBuffer(2048);
	            // Reads 1 KB chunks into a buffer that starts at 2 KB and grows; a 3000-byte body
	            // takes three reads before read returns -1.
	            while((length = in.read(buffer))!=-1){
	                barray.append(buffer, 0, length);
	            }
	            return barray.toByteArray();

			} else {
				String logMessage = "in http helper----- net error:" + connection.getResponseCode();
				return null;
			}

		} catch (Exception e) {
			String logMessage = e.getMessage() + ":" + e.getCause();
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					
				}
			if (connection != null) {
				// Runs whenever a connection was opened, including failed requests, so the next
				// call sends this Uri as its Referer.
				referer = Uri;
				connection.disconnect();
			}
				
		}
	}
}
