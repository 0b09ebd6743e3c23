/*
 * Lets the signed-in user change the account email together with a new password. The save button,
 * wired in bindBackButton, first checks the network, then runs validateInput, then calls
 * sendEmailUpdate. That method shows a loading dialog and posts the email and password as one JSON
 * string with _method PUT. submitCallback dismisses that dialog; on success it stores the email
 * and password in AppPrefs, and on status 10025 it stores the email found in the response. Both of
 * those paths then call notifyBack. The Volley queue is created in onCreateView and stopped in
 * onDestroy.
 */
package net.renretix.fdtodolist.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.core.session.AppPrefs;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import net.renretix.fdtodolist.R;

import java.util.Map;

import net.renretix.fdtodolist.common.StringUtils;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;

import org.json.JSONObject;

/**
 * 邮箱修改
 *
 */

public class EmailEditFragment extends AccountFragment {
    /**
     * Set in onCreateView and used for toasts and the request, so it is null until the view has
     * been created.
     */
    private Context context;
    private RequestQueue requestQueue;
    private LoadingDialog loadingDialog;

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The network check comes before validation, so an offline user sees the network
            // message even when the input is also invalid.
            if (!SyncRequest.isNetworkAvailable(context)) {
                Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            if (validateInput()) {
                sendEmailUpdate();
            }
        }
    };

    private SyncRequest.StatusHandler submitCallback = new SyncRequest.StatusHandler() {
        @Override
        public void onSuccess(String type, DialogFragment dialog) {
            dismissLoadingDialog();

            // The values are read from the fields when the response arrives, not taken from the
            // ones sent in sendEmailUpdate; the two match only while the fields are unchanged.
            String email = ((EditText)getView().findViewById(R.id.email)).getText().toString().trim();
            String pw = ((EditText)getView().findViewById(R.id.new_password)).getText().toString();
            AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyEmail, email);
            AppPrefs.getInstance().setPassword(pw);

            Toast.makeText(context, R.string.account_email_reset_ok, Toast.LENGTH_LONG).show();
            notifyBack();
        }

        @Override
        public boolean onStatus(String type, String content, DialogFragment dialog) {
            dismissLoadingDialog();
            if (type.equals("10025")) {
                Toast.makeText(context, R.string.account_email_reset_email_used, Toast.LENGTH_SHORT).show();
                // If content is not JSON, or it has no data object, the exception is swallowed and
                // the stored email is left unchanged; notifyBack still runs. If data has no email
                // key, optString gives an empty string and that value is stored.
                try {
                    JSONObject obj = new JSONObject(content);
                    JSONObject data = obj.optJSONObject("data");
                    String email = data.optString("email");
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyEmail, email);
                } catch (Exception ignored) {
                }
                notifyBack();
                return true;
            }
            return false;
        }
    };

    /**
     * Each call replaces loadingDialog, so only the newest dialog is tracked for dismissal.
     */
    private void showLoadingDialog(int resId) {
        loadingDialog = LoadingDialog.newInstance(getString(resId));
        loadingDialog.show(getChildFragmentManager(), "dialog");
    }

    private void dismissLoadingDialog() {
        // Null until the first request has been sent.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void sendEmailUpdate() {
        showLoadingDialog(R.string.account_email_reset_submitting);

        String email = ((EditText)getView().findViewById(R.id.email)).getText().toString().trim();
        String pw = ((EditText)getView().findViewById(R.id.new_password)).getText().toString();

        Map<String, String> params = UserInfoParser.buildUserParams();
        params.put("_method", "PUT");

        JSONObject jsData = new JSONObject();
        try {
            jsData.put("email", email);
            jsData.put("password", pw);
        } catch (Exception ignored) {
        }
        params.put("_data", jsData.toString());

        final SyncRequest syncRequest = new SyncRequest(context, requestQueue);
        syncRequest.setMethod(Request.Method.POST);
        syncRequest.setDialog(loadingDialog);
        syncRequest.setUrl("https://www.tasks.example/api/v6/user/base");
        syncRequest.setCallback(submitCallback);
        syncRequest.setParams(params);
        syncRequest.sendRequest();
    }

    /**
     * Checks run in this order: empty email, empty password, email format, confirmation match,
     * then length. The first failure shows its own toast and returns false, so only one message
     * appears at a time. For example, "abc" typed in both password fields passes the match check
     * but fails the length check.
     */
    private boolean validateInput() {
        // The email is trimmed but the password is not, so spaces in a password count toward its
        // length and toward the match.
        String email = ((EditText)getView().findViewById(R.id.email)).getText().toString().trim();
        EditText etPw = (EditText) getView().findViewById(R.id.new_password);
        EditText etPwConfirm = (EditText) getView().findViewById(R.id.new_password_confirm);
        String pw = etPw.getText().toString();
        String pwConfirm = etPwConfirm.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), R.string.account_email_reset_email_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(pw)) {
            Toast.makeText(getActivity(), R.string.account_email_reset_password_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtils.isValidEmail(email)) {
            Toast.makeText(getActivity(), R.string.email_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!pw.equals(pwConfirm)) {
            Toast.makeText(getActivity(), R.string.password_not_match, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only the first field is measured; by this point it equals the confirmation.
        if (pw.length() < 6) {
            Toast.makeText(getActivity(), R.string.password_valid_length, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static EmailEditFragment newInstance() {
        EmailEditFragment fragment = new EmailEditFragment();
        new Bundle();
        return fragment;
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();
        // Giving the focusable title the focus keeps it off the email field when the screen opens.
        TextView title = (TextView) getView().findViewById(R.id.title);
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.requestFocus();

        ((EditText)getView().findViewById(R.id.email)).setText(AppPrefs.getInstance().getString(AppPrefs.keyEmail));
        ImageButton saveBtn = (ImageButton) getView().findViewById(R.id.save);
        saveBtn.setOnClickListener(submitClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The guard keeps the existing queue if the view is created again; onDestroy stops it and
        // clears it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return inflater.inflate(R.layout.fragment_account_email, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume starts under the same name.
        com.umeng.analytics.MobclickAgent.onPageEnd("AccountEmailEdit");
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("AccountEmailEdit");
    }

    @Override
    public void onDestroy() {
        // Stops pending Volley requests when the fragment is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}// end of class EmailEditFragment
