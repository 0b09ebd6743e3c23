/*
 * Wraps a Volley string request whose JSON reply carries a "status" field. Status "0" goes to the
 * caller's StatusHandler, and other statuses become toasts unless the handler consumes them. The
 * caller sets method, URL, params, dialog and handler through chained setters, then calls
 * sendRequest. When a reply has status "5", autoUpdateToken posts a login request, writes the
 * returned token into the same params map and resends the original request. silentLogin sends that
 * login request on its own, with nothing to resend. All listeners share this instance's callback,
 * dialog and context fields.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.StatusWeb;

import org.json.JSONObject;

public class SyncRequest {
	/**
	 * Passed to every handler call and dismissed before a toast is shown for a status the handler
	 * did not take; may be null.
	 */
	private android.support.v4.app.DialogFragment dialog;
	/**
	 * A Volley Request.Method constant. Left unset it is 0, which Volley treats as GET. Only GET
	 * appends params to the URL, and only POST sends them as form fields.
	 */
	private int method;
	private String url;
	/**
	 * tokenListener puts a refreshed token into this same map under "token", so the map the caller
	 * passed in changes as well.
	 */
	private Map<String, String> params;
	private StatusHandler callback;
	private Context context;
	private RequestQueue requestQueue;

	// 是否自动登录
	private boolean autoLogin = true;
	// 重试次数
	private int retryCount = 0;
	// 超时时间
	private int timeout = 5 * 60 * 1000;
	
	/**
	 * Parses the reply as JSON. Empty text, a missing or empty status, or a parse failure all go
	 * to showError with status "-1", so the handler sees "-1" for every local failure.
	 */
	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			String logMessage = "WebUtil, Finish connect<-, The response:" + response;

			String msg = null;

			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.has("status")) {
						String status = jsonobj.optString("status");
						if (TextUtils.isEmpty(status)) {
							showError("-1", response, dialog);
							return;
						}
						// Status "0" is success: the handler is called and nothing is shown or
						// dismissed.
						if (status.equals("0")) {
							if (callback != null) {
								callback.onSuccess(response, dialog);
							}
							
							return;
						} else {
							// A handler returning true takes over the non-zero status and
							// suppresses the dismiss and toast. With no handler, the status is
							// dropped without any message.
							if (callback == null || callback.onStatus(status, response, dialog)) {
								return;
							}

							if (dialog != null) {
								dialog.dismiss();
							}

							// Statuses with their own branch map to string resources. Any other
							// status is looked up in StatusWeb.messages, and if it is absent there
							// the generic web_status_uncertainErr text is shown.
							if (status.equals("1")) {
								msg = context.getString(R.string.web_status_parmInit);
							} else if (status.equals("3")) {
								msg = context.getString(R.string.web_status_parmLimits);
							} else if (status.equals("5")) {// token过期
								// Refreshes the token and resends instead of reporting; the dialog
								// has already been dismissed by this point.
								if (autoLogin) {
									autoUpdateToken();
									return;
								} else {
									msg = context.getString(R.string.web_status_accountDevLoginErr);
								}
							} else if (status.equals("11")) {// 数据库操作失败
								msg = context.getString(R.string.web_status_dbErr);
							} else if (status.equals("13")) {// 不支持此应用
								msg = context.getString(R.string.web_status_appNotSupported);
							} else if (StatusWeb.messages.containsKey(status)) {
								msg = StatusWeb.messages.get(status);
							} else {
								msg = context.getString(R.string.web_status_uncertainErr);
							}

							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						showError("-1", context.getString(R.string.web_status_uncertainErr), dialog);
					}
				} catch (Exception e) {
					// This catch also covers exceptions thrown inside the handler's onSuccess or
					// onStatus, which are then reported as a JSON parse error.
					showError("-1", context.getString(R.string.json_parse_error), dialog);
					return;
				}
			} else {
				showError("-1", context.getString(R.string.web_status_uncertainErr), dialog);
			}
		}
	};
	
	/**
	 * Volley network, timeout and HTTP errors reach the handler as status "-1", with the error's
	 * text as the message.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String logMessage = "error message:" + error.toString();
			showError("-1", error.toString(), dialog);
		}
	};
	
	// 更新用户的token后重新提交请求
	private Response.Listener<String> tokenListener = new Response.Listener<String>() {
		// Handles the login reply to a request issued by autoUpdateToken.
		@Override
		public void onResponse(String response) {
			String logMessage = "WebUtile, Auto update token finished, the response:" + response;
			
			String msg;

			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsobj = new JSONObject(response);
					if (jsobj.has("status")) {
						String status = jsobj.optString("status");
						
						if (TextUtils.isEmpty(status)) {
							showError("-1", context.getString(R.string.web_status_uncertainErr), dialog);
							return;
						}
						
						if (status.equals("0")) {
							// The fresh token replaces the "token" entry before resending, so the
							// retry carries it: in the query string for GET, in the form body for
							// POST.
							params.put("token", jsobj.optString("token"));
							
							// The resent request goes through responseListener again, so another
							// status "5" triggers a further refresh until retryCount passes 5.
							sendRequest();
							
							// The login status is stored and the login reply is applied to local
							// data right after the resend is queued, not after the resend
							// completes.
							AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginStatus, 0);
							
							// 处理响应数据
							UserTeamSync.applyServerData(response, true, false);
							return;
						} else {
							// Unlike responseListener, a status "5" here is reported rather than
							// retried, so a failing login does not start another refresh.
							if (callback == null || callback.onStatus(status, response, dialog)) {
								return;
							}
							
							if (dialog != null) {
								dialog.dismiss();
							}
							
							if (status.equals("1")) {
								msg = context.getString(R.string.web_status_parmInit);
							} else if (status.equals("3")) {
								msg = context.getString(R.string.web_status_parmLimits);
							} else if (status.equals("5")) {// token过期
								msg = context.getString(R.string.web_status_accountDevLoginErr);
							} else if (status.equals("10039")) {
								msg = context.getString(R.string.web_status_tokenErr);
							} else if (status.equals("11")) {// 数据库操作失败
								msg = context.getString(R.string.web_status_dbErr);
							} else if (status.equals("13")) {// 不支持此应用
								msg = context.getString(R.string.web_status_appNotSupported);
							} else if (StatusWeb.messages.containsKey(status)) {
								msg = StatusWeb.messages.get(status);
							} else {
								msg = context.getString(R.string.web_status_uncertainErr);
							}

							Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
						}
					} else {
						showError("-1", context.getString(R.string.web_status_uncertainErr), dialog);
					}
				} catch (Exception e) {
					// Here the exception text itself is shown, not the json_parse_error resource.
					showError("-1", e.toString(), dialog);
				}
			} else {
				showError("-1", context.getString(R.string.web_status_uncertainErr), dialog);
			}
		}
	};
	
	/**
	 * Login request failures are reported the same way as request failures, with status "-1".
	 */
	private Response.ErrorListener tokenErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showError("-1", error.toString(), dialog);
		}
	};
	
	// 静默登录监听
	private Response.Listener<String> silentLoginListener = new Response.Listener<String>() {
		// On failure this reports only by toast: the handler is never told and the dialog is
		// neither passed nor dismissed. On success it stores the login status and applies the
		// reply before calling onSuccess.
		@Override
		public void onResponse(String response) {
			String logMessage = "WebUtile, Silence login finished, the response:" + response;
			
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsobj = new JSONObject(response);
					if (jsobj.has("status")) {
						String status = jsobj.optString("status");
						
						if (TextUtils.isEmpty(status)) {
							Toast.makeText(context, R.string.web_status_uncertainErr, Toast.LENGTH_LONG).show();
							return;
						}
						
						if (status.equals("0")) {
							AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginStatus, 0);
							
							// 处理响应数据
							UserTeamSync.applyServerData(response, true, false);
							
							if (callback != null) {
								callback.onSuccess(response, dialog);
							}
							
							return;
						} else {
							Toast.makeText(context, R.string.web_status_tokenErr, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, R.string.web_status_uncertainErr, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, R.string.web_status_uncertainErr, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Response.ErrorListener silentLoginErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * The context supplies toasts and strings; the queue runs every request this instance sends.
	 */
	public SyncRequest(Context context, RequestQueue queue) {
		this.context = context;
		this.requestQueue = queue;
	}
	
	public SyncRequest setDialog(android.support.v4.app.DialogFragment dialog) {
		this.dialog = dialog;
		
		return this;
	}

	public SyncRequest setMethod(int method) {
		this.method = method;
		
		return this;
	}
	
	public SyncRequest setUrl(String url) {
		this.url = url;
		
		return this;
	}
	
	public SyncRequest setParams(Map<String, String> params) {
		this.params = params;
		
		return this;
	}

	public SyncRequest setCallback(StatusHandler callback) {
		this.callback = callback;
		
		return this;
	}
	
	/**
	 * Milliseconds, used as the initial Volley timeout; the default is five minutes.
	 */
	public SyncRequest setTimeout(int timeout) {
		this.timeout = timeout;
		
		return this;
	}
	
	/**
	 * retryCount is changed only here and never reset, so it counts refreshes over this instance's
	 * whole life. The sixth call reports a generic error instead of posting.
	 */
	private void autoUpdateToken() {
		if (++retryCount > 5) {
			showError("-1", context.getString(R.string.web_status_uncertainErr), dialog);
			return;
		}
		
		// Account type -1 selects email and password login. Any other value selects the
		// open-account endpoint with the stored open_type, open_id and _openData.
		final int loginType = AppPrefs.getInstance().getInt(AppPrefs.keyLoginAccountType);
		
		String tokenUrl = "https://www.tasks.example/api/v6/user/login";
		if (loginType != -1) {
			tokenUrl = "https://www.tasks.example/api/v6/user/open";
		}
		
		StringRequest tokenRequest = new StringRequest(StringRequest.Method.POST, ServerAddress.resolve(tokenUrl), tokenListener, tokenErrorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> tokenParams = new HashMap<String, String>();

				tokenParams.put("login_id", AppPrefs.getInstance().getString(AppPrefs.keyLoginId));
				tokenParams.put("dev_id", AppPrefs.getInstance().getString(AppPrefs.keyDevId));
				
				if (loginType == -1) {
					tokenParams.put("email", AppPrefs.getInstance().getString(AppPrefs.keyEmail));
					tokenParams.put("password", AppPrefs.getInstance().getPassword());
				} else {
					// If the stored open-account JSON cannot be read, some or all of the open
					// fields are left out and the request still goes out.
					try {
						final JSONObject openAccountInf = new JSONObject(AppPrefs.getInstance().getString(AppPrefs.keyOpenAccountInfo));
						tokenParams.put("open_type", openAccountInf.optString("open_type"));
						tokenParams.put("open_id", openAccountInf.optString("open_id"));
						tokenParams.put("_openData", openAccountInf.optJSONObject("_openData").toString());
					} catch (Exception e) {
					}
				}

				tokenParams.put("_data", DeviceInfo.buildDeviceInfo(context).toString());

				String logMessage = "WebUtile, Auto update token start, the params:" + tokenParams.toString();

				return tokenParams;
			}
		};
		
		requestQueue.add(tokenRequest);
	}
	
	/**
	 * onStatus receives every non-zero status and every local failure as "-1". Returning true
	 * means the handler dealt with it, so no dismiss or toast follows.
	 */
	public interface StatusHandler {
		void onSuccess(String response, android.support.v4.app.DialogFragment dialog);
		boolean onStatus(String status, String response, android.support.v4.app.DialogFragment dialog);
	}
	
	// WIFI或移动网络是否可用
	public static boolean isNetworkAvailable(Context context) {
		// Returns false for a null context or when there is no active network, or the active one
		// is not available.
		if (context != null)  {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkinfo = cm.getActiveNetworkInfo();

			if (networkinfo != null && networkinfo.isAvailable()){
				return true;
			}
		}

		return false;
	}
	
	// 静默登录
	public void silentLogin() {
		// Without a network, the silent login is skipped with no toast and no callback.
		if (!isNetworkAvailable(context)) {
			return;
		}
		
		final int loginType = AppPrefs.getInstance().getInt(AppPrefs.keyLoginAccountType);
		
		String silentUrl = "https://www.tasks.example/api/v6/user/login";
		if (loginType != -1) {
			silentUrl = "https://www.tasks.example/api/v6/user/open";
		}
		
		StringRequest tokenRequest = new StringRequest(StringRequest.Method.POST, ServerAddress.resolve(silentUrl), silentLoginListener, silentLoginErrorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> tokenParams = new HashMap<String, String>();

				tokenParams.put("login_id", AppPrefs.getInstance().getString(AppPrefs.keyLoginId));
				tokenParams.put("dev_id", AppPrefs.getInstance().getString(AppPrefs.keyDevId));
				
				if (loginType == -1) {
					tokenParams.put("email", AppPrefs.getInstance().getString(AppPrefs.keyEmail));
					tokenParams.put("password", AppPrefs.getInstance().getPassword());
				} else {
					try {
						final JSONObject openAccountInf = new JSONObject(AppPrefs.getInstance().getString(AppPrefs.keyOpenAccountInfo));
						tokenParams.put("open_type", openAccountInf.optString("open_type"));
						tokenParams.put("open_id", openAccountInf.optString("open_id"));
						tokenParams.put("_openData", openAccountInf.optJSONObject("_openData").toString());
					} catch (Exception e) {
					}
				}

				tokenParams.put("_data", DeviceInfo.buildDeviceInfo(context).toString());
				
				String logMessage = "WebUtile, Silence login start, the params:" + tokenParams.toString();

				return tokenParams;
			}
		};
		
		requestQueue.add(tokenRequest);
	}
	
	public void sendRequest() {
		String apiLog = "WebUtil, api is:" + url;
		String paramsLog = "WebUtil, Start connect->, The params:" + params;
		
		// Every URL gets a fixed first query parameter so GET params can always be joined with
		// "&". For example, params {a: "x y"} give url?p=A&a=x%20y.
		String requestUrl = url + "?p=A";
		if (method == Request.Method.GET && params != null) {
			for (String key : params.keySet()) {
				requestUrl += "&";
				requestUrl += key;
				requestUrl += "=";
				requestUrl += Uri.encode(params.get(key));
			}
		}
		
		StringRequest stringRequest = new StringRequest(method, ServerAddress.resolve(requestUrl), responseListener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// POST sends params as form fields; other methods fall back to Volley's default,
				// which supplies no body params.
				if (method == Method.POST) {
					return params;
				} else {
					return super.getParams();
				}
			}
		};

		// One retry. With the default backoff multiplier of 1, a 300000 ms timeout becomes 600000
		// ms for the retry.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(this.timeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		requestQueue.add(stringRequest);
	}
	
	/**
	 * Follows the same contract as a non-zero status. The handler may consume it, a missing
	 * handler drops it, and otherwise the dialog is dismissed and msg is toasted.
	 */
	private void showError(String status, String msg, android.support.v4.app.DialogFragment dialog) {
		if (callback == null || callback.onStatus(status, msg, dialog)) {
			return;
		}
		
		if (dialog != null) {
			dialog.dismiss();
		}
		
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
		return;
	}
}
