/*
 * Wraps one Volley string request per configured call: chained setters fill in the url, method,
 * params, listener, loader and timeout, then startNetComm queues the request. Replies are JSON
 * with a "status" field. "0" goes to the listener's onSucess; any other status, an empty body, a
 * parse failure or a transport error goes to the listener's onError, and only when that returns
 * false does this class dismiss the loader and show a toast. A status of "5" can instead start a
 * re-login whose new token is written into the shared params map before startNetComm runs again.
 * silenceLogin performs the same login on its own and reports problems only through toasts.
 */
package net.renretix.fdtodolist.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.fenvefen.xsqlite.data.DUserInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.StatusWeb;

import org.json.JSONObject;

public class WebUtil {
	private Context mContext;
    private RequestQueue rq;
    private String url;
    private int method;
    private Map<String, String> params;
    private WebCommListener webCommListener;
    private DialogFragment loader;
    /**
     * When true, a status "5" reply that the listener leaves unhandled starts autoRefreshToken
     * instead of showing the expired-token tip.
     */
    private boolean autoRefreshToken = true;
    public static final String WebLogTag = "WEB";
    /**
     * Counts re-login attempts over this instance's whole life and is never reset, so once five
     * refreshes have run, the sixth status "5" reports a generic error instead.
     */
    private int curRefreshTokenTimes = 0;
    private static final int MaxRefreshTokenTimes = 5;
    /**
     * Initial timeout in milliseconds handed to DefaultRetryPolicy in startNetComm.
     */
    private int timeOut = 2500;
    
    /**
     * Both callbacks receive the raw response body. onError returns true when it has handled the
     * failure itself; returning false lets WebUtil dismiss the loader and show a toast.
     */
    public interface WebCommListener {
    	public void onSucess(String response, DialogFragment loader);
    	public boolean onError(String sErrorcode, String message, DialogFragment loader);
    }
    
	public WebUtil(Context context, RequestQueue requestQueue) {
		mContext = context;
        rq = requestQueue;
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise returns
	 * whether the active network is available.
	 */
	public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
	
	/**
	 * Each setter returns this, so a call can be configured in one chain before startNetComm.
	 */
	public WebUtil setUrl(String url) {
		this.url = url;
		return this;
	}
	
	public WebUtil setMethod(int method) {
		this.method = method;
		return this;
	}
	
	public WebUtil setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}
	
	public WebUtil setWebCommListener(WebCommListener listener) {
		webCommListener = listener;
		return this;
	}
	
	public WebUtil setLoader(DialogFragment DialogFragment) {
		this.loader = DialogFragment;
		return this;
	}
	/**
	 * Passing false makes a status "5" reply show the re-login tip without contacting the login
	 * endpoint.
	 */
	public WebUtil setAutoRefreshToken(boolean bAuto)
	{
		autoRefreshToken = bAuto;
		return this;
	}
	public WebUtil setTimeOut(int nTimeOut)
	{
		timeOut = nTimeOut;
		return this;
	}
	/**
	 * onUpdateTokenResponse can call this again after a refresh; each call queues a new request
	 * built from the current url and params fields.
	 */
	public void startNetComm() {
		Log.i(WebLogTag, "WebUtil, api is:" + url);
		Log.i(WebLogTag, "WebUtil, Start connect->, The params:" + (params == null ? null : params.keySet()));
		
		// Built locally so that a retry after a token refresh starts from the original url
		String requestUrl = url + "?p=A";
		// GET pairs are appended after the fixed first pair, each value URL-encoded; for example,
		// url "…/list" with {name: "a b"} becomes "…/list?p=A&name=a%20b". Other methods send only
		// the fixed pair in the query.
		if (method == Request.Method.GET && params != null) {
			for (String key : params.keySet()) {
				requestUrl += "&";
				requestUrl += key;
				requestUrl += "=";
				requestUrl += Uri.encode(params.get(key));
			}
		}
		
		 // The url passes through ServerAddress.resolve before use. The params map is sent as the
		 // form body only for POST; for any other method Volley's default body params apply.
		 StringRequest sr = new StringRequest(method, ServerAddress.resolve(requestUrl), onResponse, onError) {
			@Override
		    protected Map<String, String> getParams() throws AuthFailureError {
				return method == Request.Method.POST ? params : super.getParams();
			}
       	};
    	// One retry with multiplier 1: with the default 2500 ms, the first attempt times out at
    	// 2500 ms and the retry at 5000 ms, after which onError fires.
    	sr.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1));
        // 添加到队列中去
       	rq.add(sr);
	}
	
	/**
	 * Dispatches on the JSON "status" string; a body that is empty, lacks "status" or fails to
	 * parse is routed through handleExceptionError with code "-1".
	 */
	private Response.Listener<String> onResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
        	Log.i(WebLogTag, "WebUtil, Finish connect<-, The response:" + s);
    		if (TextUtils.isEmpty(s)) {
				handleExceptionError("-1", mContext.getString(R.string.server_exception_try_again), loader);
        	} else {
        		try {
					JSONObject jsonContent = new JSONObject(s);
					if(jsonContent.has("status")) {
						String sErrorcode = jsonContent.optString("status");
        				if (TextUtils.isEmpty(sErrorcode)) {
        					handleExceptionError("-1", s, loader);
        				} else if (sErrorcode.equals("0")) {
        					if (webCommListener != null) {
        						webCommListener.onSucess(s, loader);
        					}
        				} else {
        					// A non-zero status reaches the listener first. With no listener
        					// nothing further happens, and the default handling below, including
        					// the token refresh, runs only when the listener returns false.
        					if (webCommListener != null && !webCommListener.onError(sErrorcode, s, loader)) {
	        					if (loader != null) {
	                            	loader.dismiss();
	                        	}
        						
	        					String tip;
        						if (sErrorcode.equals("1"))
                            		tip = mContext.getString(R.string.server_unknown_error);
                            	else if (sErrorcode.equals("3"))
                            		tip = mContext.getString(R.string.data_passed_invalidate);
                            	else if (sErrorcode.equals("5")) {
                            		// Returns early so no toast is shown while the re-login is in
                            		// flight; the loader has already been dismissed above, and the
                            		// refresh outcome decides what the caller sees next.
                            		if (autoRefreshToken) {
										autoRefreshToken();
										return;
									} 
                            		tip = mContext.getString(R.string.tip_token_expired_relog);
                            	} 
                            	else if (sErrorcode.equals("11")) {
									tip = mContext.getString(R.string.server_maintenance);
								}
                            	else if (sErrorcode.equals("13")) {
									tip = mContext.getString(R.string.server_busy);
								}
                            	else if(StatusWeb.messages.containsKey(sErrorcode)){
									tip = StatusWeb.messages.get(sErrorcode);
								}else
                            		tip = mContext.getString(R.string.server_exception_try_again);
	        					Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
        					}
        				}
					} else {
        				handleExceptionError("-1", mContext.getString(R.string.server_exception_try_again), loader);
					}
        		} catch (Exception ex) {
        			handleExceptionError("-1", mContext.getString(R.string.net_error_parse_error), loader);
        		}
        	}
        }
    };
    
    /**
     * Transport failures, including the final timeout, are reported with code "-1" and the
     * VolleyError text.
     */
    private Response.ErrorListener onError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(WebLogTag, "error message:" + error.toString());
            handleExceptionError("-1", error.toString(), loader);
        }
    };
    
    /**
     * Handles the re-login reply. On "0" the new token replaces "token" in the shared params map
     * and the original request is queued again; any exception thrown here, including from that map
     * update, ends in handleExceptionError with the exception text.
     */
    private Response.Listener<String> onUpdateTokenResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
        	Log.i(WebLogTag, "WebUtile, Auto update token finished, the response:" + s);
    		if (TextUtils.isEmpty(s)) {
    			handleExceptionError("-1", mContext.getString(R.string.server_exception_try_again), loader);
        	} else {
        		try {
					JSONObject jsonContent = new JSONObject(s);
					if(jsonContent.has("status")) {
						String sErrorcode = jsonContent.optString("status");
        				if (TextUtils.isEmpty(sErrorcode)) {
        					handleExceptionError("-1", mContext.getString(R.string.server_exception_try_again), loader);
        				} else if (sErrorcode.equals("0")) {

        					params.put("token", jsonContent.optString("token"));
        					startNetComm();
        					// Login state is updated after the retry is queued; with Volley's
        					// main-thread delivery, the retry's reply cannot arrive before this
        					// method returns.
        					DUserInfo.getInstance().set(DUserInfo.LOGIN_STATUS, 0);
							LogRegiHelper.processResult(s, true, false);
        				} else {

        					// Unlike onResponse, a failed refresh never starts another refresh,
        					// and "10039" gets its own re-login message.
        					if (webCommListener == null || webCommListener.onError(sErrorcode, s, loader)) {
								return;
							}
        					
        					if (loader != null) {
                            	loader.dismiss();
                        	}
        					String tip;
                    		if (sErrorcode.equals("1"))
        						tip = mContext.getString(R.string.server_unknown_error);
							else if (sErrorcode.equals("3"))
								tip = mContext.getString(R.string.data_passed_invalidate);
							else if (sErrorcode.equals("5"))
								tip = mContext.getString(R.string.tip_token_expired_relog);
							else if (sErrorcode.equals("10039"))
								tip = mContext.getString(R.string.account_or_pw_exception_loginagain);
                    		else if (sErrorcode.equals("11")) {
								tip = mContext.getString(R.string.server_maintenance);
							}
                    		else if (sErrorcode.equals("13")) {
								tip = mContext.getString(R.string.server_busy);
							}
                    		else if(StatusWeb.messages.containsKey(sErrorcode)){
								tip = StatusWeb.messages.get(sErrorcode);
							}else
                        	    tip = mContext.getString(R.string.server_exception_try_again);
                    		Toast.makeText(mContext, tip, Toast.LENGTH_LONG).show();
        				}
					} else {
						handleExceptionError("-1", mContext.getString(R.string.server_exception_try_again), loader);
					}
        		} catch (Exception ex) {
        			handleExceptionError("-1", ex.toString(), loader);
        		}
        	}
        }
    };
    
    /**
     * A transport failure of the refresh request is reported like any other error.
     */
    private Response.ErrorListener onUpdateTokenError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	handleExceptionError("-1", error.toString(), loader);
        }
    };
    
    /**
     * Each call counts against MaxRefreshTokenTimes before any request is made.
     */
    private void autoRefreshToken() {
    	curRefreshTokenTimes++;
    	if (curRefreshTokenTimes > MaxRefreshTokenTimes) {
    		handleExceptionError("-1", mContext.getString(R.string.server_exception_try_again), loader);
    		return;
    	}
    	
        String url;
        final int accountType = DUserInfo.getInstance().getAsInt(DUserInfo.LOGIN_ACCOUNT_TYPE);
        // An account type of -1 means a local email/password account and uses the login endpoint;
        // any other value uses the open-account endpoint.
        if (accountType == -1) {
            url = "https://www.todoapp.example/api/v6/user/login";
        } else {
            url = "https://www.todoapp.example/api/v6/user/open";
        }
        // No retry policy is set here, so Volley's default policy applies to the refresh request.
        StringRequest sr = new StringRequest(Request.Method.POST, ServerAddress.resolve(url), onUpdateTokenResponse, onUpdateTokenError) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
            	// The form body is built fresh from DUserInfo each time Volley asks for it.
            	Map<String, String> mParams = new HashMap<String, String>();
            	mParams.put("login_id", DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID));
            	mParams.put("dev_id", DUserInfo.getInstance().getAsStr(DUserInfo.DEV_ID));

                if (accountType == -1) {//local
                	mParams.put("email", DUserInfo.getInstance().getAsStr(DUserInfo.EMAIL));
                	mParams.put("password", DUserInfo.getInstance().getPassword());
                } else {
                    // If the stored open-account JSON fails to parse, none of the open_* keys are
                    // added; if it lacks an "_openData" object, open_type and open_id are kept and
                    // _openData is left out, because the exception is swallowed.
                    try {
                        JSONObject openData = new JSONObject(DUserInfo.getInstance().getAsStr(DUserInfo.OPEN_ACCOUNT_INFO));
                        mParams.put("open_type", openData.optString("open_type"));
                        mParams.put("open_id", openData.optString("open_id"));
                        mParams.put("_openData", openData.optJSONObject("_openData").toString());
                    } catch (Exception ex) {
                    	
                    }
                }
                mParams.put("_data", DeviceUtil.getDevInfo(mContext).toString());
                Log.i(WebLogTag, "WebUtile, Auto update token start, the params:" + mParams.keySet().toString());
            	return mParams;
            }
        };
        rq.add(sr);
    }
    
    /**
     * Silent-login replies never go through the listener's onError: every failure is shown
     * directly as a toast, and the loader is not dismissed.
     */
    private Response.Listener<String> onSilenceLoginResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
        	Log.i(WebLogTag, "WebUtile, Silence login finished, the response:" + s);
    		if (TextUtils.isEmpty(s)) {
    			Toast.makeText(mContext, R.string.server_exception_try_again, Toast.LENGTH_LONG).show();
        	} else {
        		try {
					JSONObject jsonContent = new JSONObject(s);
					if(jsonContent.has("status")) {
						String sErrorcode = jsonContent.optString("status");
        				if (TextUtils.isEmpty(sErrorcode)) {
        					Toast.makeText(mContext, R.string.server_exception_try_again, Toast.LENGTH_LONG).show();
        				} else if (sErrorcode.equals("0")) {
        					// Same bookkeeping as a successful refresh, then the listener gets the
        					// login body as its success response.
        					DUserInfo.getInstance().set(DUserInfo.LOGIN_STATUS, 0);
							LogRegiHelper.processResult(s, true, false);

							if (webCommListener != null) {
								webCommListener.onSucess(s, loader);
							}
						} else {
							// Any non-zero status is treated as bad credentials.
							Toast.makeText(mContext, R.string.account_or_pw_exception_loginagain, Toast.LENGTH_LONG).show();
        				}
					} else {
						Toast.makeText(mContext, R.string.server_exception_try_again, Toast.LENGTH_LONG).show();
					}
        		} catch (Exception ex) {
        			Toast.makeText(mContext, ex.toString(), Toast.LENGTH_LONG).show();
        		}
        	}
        }
    };
    
    private Response.ErrorListener onSilenceLoginError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Queues a login using the stored credentials, independent of the url and params fields;
     * without a network it returns silently, with no toast or callback.
     */
    public void silenceLogin() {
    	if (!isNetworkConnected(mContext)) {
			return;
		}
    	
        String url;
        final int accountType = DUserInfo.getInstance().getAsInt(DUserInfo.LOGIN_ACCOUNT_TYPE);
        if (accountType == -1) url = "https://www.todoapp.example/api/v6/user/login";
        else url = "https://www.todoapp.example/api/v6/user/open";
        
        StringRequest sr = new StringRequest(Request.Method.POST, ServerAddress.resolve(url), onSilenceLoginResponse, onSilenceLoginError) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
            	Map<String, String> mParams = new HashMap<String, String>();
            	mParams.put("login_id", DUserInfo.getInstance().getAsStr(DUserInfo.USER_DEV_ID));
            	mParams.put("dev_id", DUserInfo.getInstance().getAsStr(DUserInfo.DEV_ID));

                if (accountType == -1) {//local
                	mParams.put("email", DUserInfo.getInstance().getAsStr(DUserInfo.EMAIL));
                	mParams.put("password", DUserInfo.getInstance().getPassword());
                } else {
                    try {
                        JSONObject openData = new JSONObject(DUserInfo.getInstance().getAsStr(DUserInfo.OPEN_ACCOUNT_INFO));
                        mParams.put("open_type", openData.optString("open_type"));
                        mParams.put("open_id", openData.optString("open_id"));
                        mParams.put("_openData", openData.optJSONObject("_openData").toString());
                    } catch (Exception ex) {
                    	
                    }
                }
                mParams.put("_data", DeviceUtil.getDevInfo(mContext).toString());
                Log.i(WebLogTag, "WebUtile, Silence login start, the params:" + mParams.keySet().toString());
            	return mParams;
            }
        };
        rq.add(sr);
    }
    
    /**
     * Shared fallback for failures: the listener decides first, and the loader is dismissed and
     * the message toasted only when it returns false. With no listener registered, the failure is
     * neither shown nor reported.
     */
    private void handleExceptionError(String sErrorcode, String message, DialogFragment loader) {
    	if ((webCommListener != null) &&
    			(!webCommListener.onError(sErrorcode, message, loader))) {
    		if (loader != null) {
				loader.dismiss();
			}
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    	}
    }
}
