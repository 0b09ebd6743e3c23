/*
 * Fragment that signs a user in or registers them, either by email and password or through a
 * Douban, Weibo or QQ authorization, and then posts the result to the app's account server. Every
 * path ends in a SyncRequest that uses apiCallback. A successful reply goes to
 * handleLoginResponse. On a worker thread it clears local data if the user id changed, then stores
 * the login type, open-account info, password and team data in AppPrefs. It then broadcasts the
 * login and opens the main screen. loginType and openData are set by whichever login path ran last
 * and are read when the reply arrives. openMode, read from the arguments in onCreateView, picks
 * the layout, the register or login endpoint and the analytics page name.
 */
package net.renretix.fdtodolist.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.widget.LoginButton;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.opensocial.weibo.WeiboTokenStore;
import net.renretix.fdtodolist.util.DeviceInfo;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.util.UserTeamSync;

import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AccountFragment2 extends Fragment {
    private EditText emailField;
    private EditText passwordField;
    private EditText confirmField;

    private Button loginButton;
    private Button registerButton;
    private Button switchToLogin;
    private Button switchToRegister;
    private Button accountButton;
    private ImageButton qqLoginButton;
    private ImageButton doubanLoginButton;
    private LoginButton weiboLoginButton;

    private RequestQueue requestQueue;
    private Oauth2AccessToken weiboToken;
    private WeiboLoginListener weiboListener = new WeiboLoginListener();

    /**
     * Static so ClickHandler and QqLoginHandler can reach it; each initViews call replaces it with
     * a new client.
     */
    static Tencent tencentClient;
    /**
     * Token, open id and expiry from the Douban authorization result; filled in onActivityResult
     * and read by fetchDoubanUser and loginWithDouban.
     */
    private JSONObject doubanData;

    /**
     * The dialog shown most recently; it is handed to each SyncRequest and dismissed here on the
     * failure paths.
     */
    private LoadingDialog progressDialog;

    /**
     * Read from the "openmode" argument in onCreateView, before initViews runs; mode 4 also makes
     * initViews submit the stored credentials.
     */
    private int openMode;   // 1: 登录，2: 注册，4: 自动登录

    /**
     * Open-account record that handleLoginResponse persists after a third-party login; the QQ and
     * Weibo paths rebuild it, and onActivityResult rebuilds it for Douban.
     */
    private JSONObject openData = null;
    private int loginType = -1;   // -1:初始状态，0:豆瓣登录，1:微博登录，2:QQ登录

    private View.OnClickListener clickListener = new ClickHandler(this);

    /**
     * Shared by every server call: onSuccess hands the raw body to handleLoginResponse, and
     * onStatus handles two status codes itself, returning true for them and false for any other
     * status.
     */
    private SyncRequest.StatusHandler apiCallback = new SyncRequest.StatusHandler() {
        @Override
        public void onSuccess(String responseString, android.support.v4.app.DialogFragment dialog) {
            handleLoginResponse(responseString);
        }

        @Override
        public boolean onStatus(String status, String msg, android.support.v4.app.DialogFragment dialog) {
            // Status 10022 shows the user-already-exists message and 10039 the invalid-login
            // message; both close the dialog first.
            if (status.equals("10022")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.user_already_exists, Toast.LENGTH_LONG).show();
                return true;
            } else if (status.equals("10039")) {
                // 显示错误提示信息，取消Dialog
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.invalid_login, Toast.LENGTH_LONG).show();
                return true;
            }
            return false;
        }
    };

    /**
     * QQ login runs in two steps: qqListener receives the login result and requests the profile,
     * and qqUserInfoListener passes that profile to loginWithQq.
     */
    IUiListener qqListener = new QqLoginHandler(this);
    QqLoginListener qqUserInfoListener = new QqUserInfoHandler(this);

    /**
     * The mode is stored under "openmode" in the fragment arguments, so it is kept when the
     * fragment is recreated and read back in onCreateView.
     */
    public static AccountFragment2 newInstance(int openMode) {
        AccountFragment2 fm = new AccountFragment2();
        Bundle data = new Bundle();
        data.putInt("openmode", openMode);
        fm.setArguments(data);
        return fm;
    }

    /**
     * Shows the loading dialog, then asks the Weibo users API for the profile of the token's uid,
     * which is parsed as a long. A reply continues in loginWithWeibo; an error closes the dialog
     * and shows the failure toast.
     */
    private void fetchWeiboUser(Oauth2AccessToken token) {
        showLoadingDialog();
        new UsersAPI(getActivity(), "YOUR_WEIBO_APP_KEY", token).show(Long.parseLong(token.getUid()), new RequestListener() {
            @Override
            public void onComplete(String response) {
                loginWithWeibo(response);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                dismissProgress();
                Toast.makeText(getActivity(), R.string.login_fail_message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the open-login request with open_type 0, the Douban user id from doubanData and the
     * profile parsed from userData, then posts it with apiCallback. Any error inside the try is
     * ignored, so the request is still sent with whatever params were set before the failure.
     */
    private void loginWithDouban(String userData) {
        loginType = 0;

        Map<String, String> params = new HashMap<String, String>();
        params.put("dev_id", DeviceInfo.getDeviceUniqueId(getActivity()));
        params.put("open_type", "0");

        JSONObject data = UserInfoParser.parseUserFromJson(userData);
        try {
            params.put("open_id", doubanData.getString("open_id"));
            params.put("_openData", data.toString());
            openData.put("open_type", "0");
            openData.put("_openData", data);
        } catch (Exception e) {
        }
        // Device info is added outside the try, so it is present even when building the open data
        // failed.
        params.put("_data", DeviceInfo.buildDeviceInfo(getActivity()).toString());
        SyncRequest req = new SyncRequest(getActivity(), requestQueue);
        req.setMethod(Request.Method.POST);
        req.setDialog(progressDialog);
        req.setUrl("https://www.tasklist.example/api/v6/user/open");
        req.setCallback(apiCallback);
        req.setParams(params);
        req.sendRequest();
    }

    /**
     * Called from QqUserInfoHandler with the QQ profile. It sends open_type 2 with the Tencent
     * open id and puts token and expiry into a new openData for handleLoginResponse to store.
     * Parse errors are ignored and the request still goes out.
     */
    void loginWithQq(JSONObject data) {
        loginType = 2;

        Map<String, String> params = new HashMap<String, String>();
        params.put("dev_id", DeviceInfo.getDeviceUniqueId(getActivity()));
        params.put("open_type", "2");
        params.put("open_id", tencentClient.getOpenId());

        try {
            JSONObject userData = UserInfoParser.parseQqUser(data);
            params.put("_openData", userData.toString());

            openData = new JSONObject();
            openData.put("open_type", "2");
            openData.put("open_id", tencentClient.getOpenId());
            openData.put("token", tencentClient.getAccessToken());
            openData.put("expire", tencentClient.getExpiresIn());
            openData.put("_openData", userData);
        } catch (Exception e) {
        }
        params.put("_data", DeviceInfo.buildDeviceInfo(getActivity()).toString());
        SyncRequest req = new SyncRequest(getActivity(), requestQueue);
        req.setMethod(Request.Method.POST);
        req.setDialog(progressDialog);
        req.setUrl("https://www.tasklist.example/api/v6/user/open");
        req.setCallback(apiCallback);
        req.setParams(params);
        req.sendRequest();
    }

    /**
     * Last step after the worker thread has stored the account: closes the dialog, clears the
     * access password and, only while still attached to an activity, broadcasts the login locally
     * and asks AcLogAndReg to open the main screen.
     */
    private void onLoginSuccess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Cleared before the attachment check, so it is reset even when the fragment has already
        // left its activity.
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAccessPassword, "");

        if (getActivity() == null) {
            return;
        }

        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("net.renretix.fdtodolist.log_or_regi_in"));
        if (getActivity() instanceof AcLogAndReg) {
            ((AcLogAndReg) getActivity()).goToMain();
        }
    }

    /**
     * Unlike the Douban and QQ paths, a failure while parsing the Weibo profile stops here: the
     * dialog closes, a failure toast shows and nothing is sent. On success openData holds the uid,
     * token, expiry time and profile.
     */
    private void loginWithWeibo(String userData) {
        loginType = 1;

        Map<String, String> params = new HashMap<String, String>();
        params.put("dev_id", DeviceInfo.getDeviceUniqueId(getActivity()));
        params.put("open_type", "1");
        params.put("open_id", weiboToken.getUid());

        try {
            JSONObject data = UserInfoParser.parseWeiboUser(userData);
            params.put("_openData", data.toString());

            openData = new JSONObject();
            openData.put("open_type", "1");
            openData.put("open_id", weiboToken.getUid());
            openData.put("token", weiboToken.getToken());
            openData.put("expire", weiboToken.getExpiresTime());
            openData.put("_openData", data);
        } catch (Exception e) {
            dismissProgress();
            Toast.makeText(getActivity(), R.string.login_fail_message, Toast.LENGTH_LONG).show();
            return;
        }
        params.put("_data", DeviceInfo.buildDeviceInfo(getActivity()).toString());
        SyncRequest req = new SyncRequest(getActivity(), requestQueue);
        req.setMethod(Request.Method.POST);
        req.setDialog(progressDialog);
        req.setUrl("https://www.tasklist.example/api/v6/user/open");
        req.setCallback(apiCallback);
        req.setParams(params);
        req.sendRequest();
    }

    /**
     * Moves the storage work off the main thread. doInBackground returns null when everything was
     * saved, or a string resource id when anything threw. onPostExecute turns that into either
     * onLoginSuccess or a toast plus closing the dialog.
     */
    private void handleLoginResponse(String responseString) {
        new AsyncTask<String, Integer, Object>() {
            @Override
            protected Object doInBackground(String... params) {

                String responseString = params[0];

                try {
                    // optLong gives 0 when user_id is missing, which counts as a different user
                    // whenever one is already stored.
                    long userId = new JSONObject(responseString).optLong("user_id");

                    long oldUserId = AppPrefs.getInstance().getUserId();

                    // A stored id of -1 means nobody has logged in yet, so a first login keeps
                    // local data. Example: stored 17 and reply 17 keeps everything; stored 17 and
                    // reply 42 wipes all tables and settings.
                    if (oldUserId != -1L && userId != oldUserId) {
                        // 登录的用户发生改变, 清空所有数据
                        TodoDatabase.getInstance().clearAllTables();
                        AppPrefs.getInstance().resetSettings();
                    }

                    // 更新登录方式
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginAccountType, loginType);
                    // Email logins set loginType to -1, so openData is stored only after an open
                    // login.
                    if (loginType != -1 && openData != null) {
                        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyOpenAccountInfo, openData.toString());
                    }

                    // 记录用户的登录密码
                    String password = passwordField.getText().toString();
                    // Only a password of 6 or more characters, the minimum validateInput enforces,
                    // is stored; an empty field after an open login is skipped.
                    if (password.length() >= 6) {
                        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyPassword, passwordField.getText().toString());
                    }

                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginStatus, 0);
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyFirstOpen, 0);

                    UserTeamSync.applyServerData(responseString, false, false);

                    AppPrefs.getInstance().loadTeams(false);

                } catch (Exception e) {
                    String log = "the log error--------------------:"+e.toString();

                    // Registration (mode 2) shows the register error text; every other mode shows
                    // the login failure text.
                    int errId = openMode == 2 ? R.string.register_error_message : R.string.login_fail_message;
                    // 在主线程中显示错误提示
                    return errId;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // An Integer result is the error resource id from doInBackground; null means the
                // data was stored.
                if (o instanceof Integer) {
                    Toast.makeText(getActivity(), (Integer) o, Toast.LENGTH_LONG).show();
                    dismissProgress();
                    return;
                }
                onLoginSuccess();
            }
        }.execute(responseString);
    }

    /**
     * Receives the result of the Weibo authorization started by weiboLoginButton. A valid session
     * starts the profile fetch and saves the token through WeiboTokenStore; an invalid token, an
     * exception or a cancel only shows a toast.
     */
    private class WeiboLoginListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            weiboToken = Oauth2AccessToken.parseAccessToken(values);
            if (weiboToken != null && weiboToken.isSessionValid()) {
                // fetchWeiboUser shows the loading dialog and starts the request before the token
                // is written using the application context.
                fetchWeiboUser(weiboToken);
                WeiboTokenStore.writeAccessToken(getActivity().getApplicationContext(), weiboToken);
            } else {
                Toast.makeText(getActivity(), R.string.login_fail_message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getActivity(), R.string.login_fail_message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "取消授权", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks shared by both QQ callbacks: a null response, an empty JSON object, an error or a
     * cancel closes the dialog, with a failure toast in every case but cancel. Only a non-empty
     * JSONObject reaches handleUserData. As a non-static inner class, subclasses declared outside
     * the fragment build it with fragment.super().
     */
    abstract class QqLoginListener implements IUiListener {
        protected abstract void handleUserData(JSONObject data);

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                dismissProgress();
                Toast.makeText(getActivity(), R.string.login_fail_message, Toast.LENGTH_LONG).show();
                return;
            }
            // The response is cast to JSONObject, and an object with no keys counts as a failed
            // login.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                dismissProgress();
                Toast.makeText(getActivity(), R.string.login_fail_message, Toast.LENGTH_LONG).show();
                return;
            }
            handleUserData(jsonResponse);
        }

        @Override
        public void onError(UiError e) {
            dismissProgress();
            Toast.makeText(getActivity(), R.string.login_fail_message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            dismissProgress();
        }
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Replaces progressDialog with a new dialog shown under the tag "dialog" in the child fragment
     * manager.
     */
    private void showProgress(String message) {
        progressDialog = LoadingDialog.newInstance(message);
        progressDialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * GETs the authorized Douban user's profile with a Bearer header built from doubanData and
     * passes the body to loginWithDouban; a network error closes the dialog and shows a toast. The
     * request is queued before the dialog is shown.
     */
    private void fetchDoubanUser() {
        final StringRequest jsObjRequest = new StringRequest(Request.Method.GET, "https://api.douban.com/v2/user/~me",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String log = "dou ban user info is:" + response;
                        loginWithDouban(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        Toast.makeText(getActivity(), R.string.login_fail_message, Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // If reading the token fails, the exception is ignored and the header is sent
                // without a token.
                String accessToken = "";
                try {
                    accessToken = doubanData.getString("token");
                } catch (Exception e) {
                }
                headers.put("Authorization", "Bearer " + accessToken);
                return headers;
            }
        };
        requestQueue.add(jsObjRequest);
        showLoadingDialog();
    }

    /**
     * Email path: resets loginType to -1 so no open-account info is stored, picks the register
     * endpoint in mode 2 and the login endpoint otherwise, and posts the trimmed email, the
     * password and device data. Both callers run validateInput and the network check first.
     */
    final void submitLogin() {
        loginType = -1;
        String api;
        if (openMode == 2) {
            api = "https://www.tasklist.example/api/v6/user/base";
            showProgress(getActivity().getString(R.string.registering));
        } else {
            showProgress(getActivity().getString(R.string.logging_in));
            api = "https://www.tasklist.example/api/v6/user/login";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("email", emailField.getText().toString().trim());
        params.put("password", passwordField.getText().toString());
        params.put("dev_id", DeviceInfo.getDeviceUniqueId(getActivity()));
        params.put("_data", DeviceInfo.buildDeviceInfo(getActivity()).toString());
        SyncRequest req = new SyncRequest(getActivity(), requestQueue);
        req.setMethod(Request.Method.POST);
        req.setDialog(progressDialog);
        req.setUrl(api);
        req.setCallback(apiCallback);
        req.setParams(params);
        req.sendRequest();
    }

    /**
     * Used by the third-party paths; it always shows the logging-in text, even in register mode.
     */
    final void showLoadingDialog() {
        progressDialog = LoadingDialog.newInstance(getActivity().getString(R.string.logging_in));
        progressDialog.show(getChildFragmentManager(), "dialog");
    }

    /**
     * Checks in order and stops at the first problem, showing one toast. The order is: empty
     * email, empty password, then in register mode a missing or different confirmation, then email
     * format, then a password under 6 characters. For example, a valid email with "abc12" fails on
     * length.
     */
    final boolean validateInput() {
        int msgId = 0;
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        if (email.length() == 0) {
            msgId = R.string.prompt_for_email;
        } else if (password.length() == 0) {
            msgId = R.string.prompt_for_password;
        } else {
            if (openMode == 2) {
                String pwdConfirm = confirmField.getText().toString();
                if (pwdConfirm.length() == 0) {
                    msgId = R.string.please_confirm_password;
                } else if (!password.equals(pwdConfirm)) {
                    msgId = R.string.password_inconsistent;
                }
            }

            if (msgId == 0) {
                // 验证邮箱地址的正则表达式
                String EMAIL_ADDRESS_PATTERN = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
                if (!email.matches(EMAIL_ADDRESS_PATTERN)) {
                    msgId = R.string.invalid_email_address;
                } else if (password.length() < 6) {
                    msgId = R.string.password_too_short;
                } else {
                    return true;
                }
            }
        }
        Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Called from onActivityCreated once the view exists. It creates the request queue only once,
     * binds views and clicks, and sets up the Weibo and QQ clients. In modes 1 and 4 it fills in
     * saved credentials, and in mode 4 it submits them.
     */
    protected void initViews() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }

        emailField = (EditText) getView().findViewById(R.id.email);
        passwordField = (EditText) getView().findViewById(R.id.password);
        confirmField = (EditText) getView().findViewById(R.id.password_confirm);
        loginButton = (Button) getView().findViewById(R.id.login);
        registerButton = (Button) getView().findViewById(R.id.register);
        switchToLogin = (Button) getView().findViewById(R.id.login_mode);
        switchToRegister = (Button) getView().findViewById(R.id.register_mode);
        accountButton = (Button) getView().findViewById(R.id.more_account);
        qqLoginButton = (ImageButton) getView().findViewById(R.id.qq_login);
        doubanLoginButton = (ImageButton) getView().findViewById(R.id.douban_login);

        // These buttons get a listener only if the layout has them; the QQ, Douban and Weibo
        // buttons are used without a check.
        if (loginButton != null) loginButton.setOnClickListener(clickListener);
        if (registerButton != null) registerButton.setOnClickListener(clickListener);
        if (switchToLogin != null) switchToLogin.setOnClickListener(clickListener);
        if (switchToRegister != null) switchToRegister.setOnClickListener(clickListener);
        if (accountButton != null) accountButton.setOnClickListener(clickListener);
        qqLoginButton.setOnClickListener(clickListener);
        doubanLoginButton.setOnClickListener(clickListener);

        // 微博
        AuthInfo authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboLoginButton = (LoginButton) getView().findViewById(R.id.weibo_login);
        weiboLoginButton.setStyle(3);
        weiboLoginButton.setWeiboAuthInfo(authInfo, weiboListener);

        tencentClient = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());

        // The form is filled only when an email was saved; the password comes from
        // AppPrefs.getPassword.
        if ((openMode == 1 || openMode == 4)
                && !TextUtils.isEmpty(AppPrefs.getInstance().getString(AppPrefs.keyEmail))) {
            emailField.setText(AppPrefs.getInstance().getString(AppPrefs.keyEmail));
            passwordField.setText(AppPrefs.getInstance().getPassword());
        }

        // Auto-login uses the same validation and network check as a button press, so a stored
        // password under 6 characters stops with a toast instead of being sent.
        if (openMode == 4) {
            // 自动提交用户名与密码到服务器进行登录
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                if (validateInput()) {
                    if (SyncRequest.isNetworkAvailable(getActivity())) {
                        submitLogin();
                    } else {
                        Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Stops the Volley queue's dispatchers when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Every result is first passed to the Weibo button. Request code 100 is the Douban
     * authorization started by ClickHandler: its token, user id and expiry are copied into
     * doubanData and openData before the profile is fetched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weiboLoginButton != null) {
            weiboLoginButton.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            doubanData = new JSONObject();
            openData = new JSONObject();
            try {
                doubanData.put("token", data.getStringExtra("access_token"));
                doubanData.put("open_id", data.getStringExtra("douban_user_id"));
                doubanData.put("expire", data.getStringExtra("expires_in"));
                openData.put("token", data.getStringExtra("access_token"));
                openData.put("open_id", data.getStringExtra("douban_user_id"));
                openData.put("expire", data.getStringExtra("expires_in"));
            } catch (Exception e) {
                // On a JSON error doubanData is dropped, yet fetchDoubanUser still runs.
                doubanData = null;
            }
            fetchDoubanUser();
        }
    }

    /**
     * openMode is set here, before onActivityCreated, so initViews sees it; mode 2 inflates the
     * register layout and every other mode the login layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        openMode = args.getInt("openmode");
        int layout = (openMode == 2) ?
                R.layout.activity_register_registerpage : R.layout.activity_register_loginpage;
        return inflater.inflate(layout, null);
    }

    /**
     * Ends the analytics page named Login, Register or, for any other mode, LogAndReg; onResume
     * starts the same name.
     */
    @Override
    public void onPause() {
        super.onPause();
        String name;
        if (openMode == 1)
            name = "Login";
        else if (openMode == 2)
            name = "Register";
        else
            name = "LogAndReg";
        MobclickAgent.onPageEnd(name);
    }

    @Override
    public void onResume() {
        super.onResume();
        String name;
        if (openMode == 1)
            name = "Login";
        else if (openMode == 2)
            name = "Register";
        else
            name = "LogAndReg";
        MobclickAgent.onPageStart(name);
    }

}
