/*
 * onCreate creates the request queue and opens the authorization page in a WebView; authClient
 * catches the move to the redirect address, onRedirect takes the code from its query and
 * requestToken posts it to the token endpoint. Each path ends in setResult and finish, with
 * RESULT_CANCELED for a missing code, an unreadable reply or a network error.
 */
package net.renretix.fdtodolist.opensocial.douban;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Douban OAuth2 sign-in: shows Douban's authorization page, trades the returned code for a token
 * and hands access_token, douban_user_id and expires_in back to the caller as the result.
 */
public class DoubanOAuth extends Activity {
	private static final String API_KEY = "YOUR_DOUBAN_API_KEY";
	private static final String API_SECRET = "YOUR_DOUBAN_API_SECRET";
	private static final String REDIRECT_URL = "http://sns.whalecloud.com/douban/callback";
	private static final String AUTHORIZE_URL = "https://www.douban.com/service/auth2/auth";
	private static final String TOKEN_URL = "https://www.douban.com/service/auth2/token";

	private RequestQueue requestQueue;

	private WebViewClient authClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the redirect is intercepted; returning true stops the WebView from loading it,
			// while every other page of the sign-in loads normally.
			if (url.startsWith(REDIRECT_URL)) {
				onRedirect(Uri.parse(url));
				return true;
			}
			return false;
		}
	};

	private void onRedirect(Uri uri) {
		String code = uri.getQueryParameter("code");
		// A redirect without a code cancels the sign-in without contacting the token endpoint.
		if (TextUtils.isEmpty(code)) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		requestToken(code);
	}

	private void requestToken(final String code) {
		StringRequest request = new StringRequest(Request.Method.POST, TOKEN_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							Intent data = new Intent();
							// getString throws when access_token is missing, which the catch turns
							// into a cancel; the optString fields become empty text instead, and
							// expires_in is passed on as text.
							data.putExtra("access_token", obj.getString("access_token"));
							data.putExtra("douban_user_id", obj.optString("douban_user_id"));
							data.putExtra("expires_in", obj.optString("expires_in"));
							setResult(RESULT_OK, data);
						} catch (Exception e) {
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setResult(RESULT_CANCELED);
						finish();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley sends these as the form-encoded body of the POST; under OAuth2
				// redirect_uri has to equal the one sent with the authorization request.
				Map<String, String> params = new HashMap<String, String>();
				params.put("client_id", API_KEY);
				params.put("client_secret", API_SECRET);
				params.put("redirect_uri", REDIRECT_URL);
				params.put("grant_type", "authorization_code");
				params.put("code", code);
				return params;
			}
		};
		requestQueue.add(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before the page loads, as requestToken adds to it.
		requestQueue = Volley.newRequestQueue(this);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(authClient);
		webView.loadUrl(AUTHORIZE_URL + "?client_id=" + API_KEY + "&redirect_uri=" + Uri.encode(REDIRECT_URL)
				+ "&response_type=code");
	}

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			// Stopping the queue halts its dispatcher threads when the activity goes away.
			requestQueue.stop();
		}
		super.onDestroy();
	}
}
