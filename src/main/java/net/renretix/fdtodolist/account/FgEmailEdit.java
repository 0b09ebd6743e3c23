/*
 * Screen for binding an email and password to the account. It prefills the email from DUserInfo,
 * and the OK button checks the network, validates the fields, then sends both values to the server
 * through WebUtil. On success the email and password are stored in DUserInfo and the screen
 * closes. One server error code is also handled here: the screen stores the email returned in the
 * error body and closes. The fields are looked up from the view again in each method rather than
 * held in members, so each step reads the text as it is at that moment.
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

import cn.fenvefen.xsqlite.data.DUserInfo;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.StringUtils;
import net.renretix.fdtodolist.fragment.FgLoaderDialog;
import net.renretix.fdtodolist.util.UserInfoUtil;
import net.renretix.fdtodolist.util.WebUtil;

import org.json.JSONObject;

public class FgEmailEdit extends FgAccountBase {
    private Context mContext;
    private FgLoaderDialog loaderDialog;

    private RequestQueue mQueue;

    public static FgEmailEdit newInstance() {
        FgEmailEdit container = new FgEmailEdit();
        Bundle b = new Bundle();
        return container;
    }

    public FgEmailEdit() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        // The queue lives with the view; onDestroyView stops it before the view is torn down.
        mQueue = Volley.newRequestQueue(mContext);
        return inflater.inflate(R.layout.ez_fg_account_email_edit, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountEmailEdit");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountEmailEdit");
    }

    @Override
    public void onDestroyView() {
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroyView();
    }

    @Override
    protected void initUI() {
        super.initUI();

        TextView tvTitle = ((TextView) getView().findViewById(R.id.title));
        // Lets the title take focus, so no input field holds focus when the screen opens.
        tvTitle.setFocusable(true);
        tvTitle.setFocusableInTouchMode(true);
        tvTitle.requestFocus();

        EditText etEmail = (EditText) getView().findViewById(R.id.et_email);
        // Prefills the field with the email currently stored for the user.
        etEmail.setText(DUserInfo.getInstance().getAsStr(DUserInfo.EMAIL));

        ImageButton ibtOk = (ImageButton) getView().findViewById(R.id.ok);
        ibtOk.setOnClickListener(onbtClick);
    }

    private void showLoader(String tip) {
        loaderDialog = FgLoaderDialog.newInstance(tip);
        loaderDialog.show(getChildFragmentManager(), "dialog");
    }

    private void showLoader(int tipRes) {
        loaderDialog = FgLoaderDialog.newInstance(getString(tipRes));
        loaderDialog.show(getChildFragmentManager(), "dialog");
    }

    private void dismissLoader() {
        if (loaderDialog != null) {
            loaderDialog.dismiss();
        }
    }
    
    /**
     * Returns at the first failed check, showing one toast, in this order: trimmed email empty,
     * first password empty, email format, the two passwords differ, password shorter than 6
     * characters. An empty second password is caught by the equality check, so "abcdef" and ""
     * fail there rather than at an empty check.
     */
    private boolean validateInfo(){
        EditText etEmail = (EditText) getView().findViewById(R.id.et_email);
        // The email is trimmed here and again wherever it is sent or stored from the field, so
        // surrounding spaces are not sent to the server.
        String email = etEmail.getText().toString().trim();
        EditText etPw1 = (EditText) getView().findViewById(R.id.et_pw1);
        EditText etPw2 = (EditText) getView().findViewById(R.id.et_pw2);
        String pw1 = etPw1.getText().toString();
        String pw2 = etPw2.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getActivity(), R.string.tip_input_account, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(pw1)) {
            Toast.makeText(getActivity(), R.string.tip_input_pw, Toast.LENGTH_SHORT).show();
            return false;
        }
        
        if (!StringUtils.isValidEmail(email)){
            Toast.makeText(getActivity(), R.string.tip_email_invalidate, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        
        if (!pw1.equals(pw2)){
            Toast.makeText(getActivity(), R.string.tip_pw_inconsistent, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        
        if (pw1.length() < 6){
            Toast.makeText(getActivity(), R.string.pw_tooshort, Toast.LENGTH_SHORT).show();
            return false;
        }
        
        return true;
    }

    private View.OnClickListener onbtClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Unlike the password screen, the network is checked before validation, so without a
            // network no field errors are shown.
            if (!WebUtil.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, R.string.net_not_find_please_set, Toast.LENGTH_SHORT).show();
                return;
            }
            
            if(!validateInfo()){
                return;
            }

            submitModify();
        }
    };
    
    private WebUtil.WebCommListener submitListener = new WebUtil.WebCommListener() {

        @Override
        public void onSucess(String response, DialogFragment loader) {
            dismissLoader();
            
            // The values are read from the view again when the response arrives, so any edit made
            // while the request was running is what gets stored.
            EditText etEmail = (EditText) getView().findViewById(R.id.et_email);
            String email = etEmail.getText().toString().trim();
            EditText etPw1 = (EditText) getView().findViewById(R.id.et_pw1);
            String pw1 = etPw1.getText().toString();
            
            DUserInfo.getInstance().set(DUserInfo.EMAIL, email);
            DUserInfo.getInstance().setPassword(pw1);
            
            Toast.makeText(mContext, R.string.tip_account_set_suceess, Toast.LENGTH_LONG).show();
            backToPre();
        }

        @Override
        public boolean onError(String errorCode, String msg, DialogFragment loader) {
            dismissLoader();
            
            // For this error code the handler shows its own toast, tries to store the email from
            // the error body's data object, closes the screen and returns true; any other code
            // returns false.
            if (errorCode.equals("10025")){
                // 邮箱已添加其他设备
                Toast.makeText(mContext, R.string.tip_bind_email_already, Toast.LENGTH_SHORT).show();
                
                try {
                    // Parses msg as JSON. If msg is not JSON or has no data object, the resulting
                    // exception is caught and the stored email stays unchanged, but the screen
                    // still closes.
                    JSONObject jsData = new JSONObject(msg);
                    JSONObject dataObj = jsData.optJSONObject("data");
                    String email = dataObj.optString("email");
                    DUserInfo.getInstance().set(DUserInfo.EMAIL, email);
                } catch (Exception e) {
                }
                backToPre();
                return true;
            }
            
            return false;
        }
    };

    private void submitModify() {
        showLoader(R.string.net_wait);
        
        EditText etEmail = (EditText) getView().findViewById(R.id.et_email);
        String email = etEmail.getText().toString().trim();
        EditText etPw1 = (EditText) getView().findViewById(R.id.et_pw1);
        String pw1 = etPw1.getText().toString();
        
        // Starts from the user's base authority parameters, then marks the request with _method
        // PUT while sending it as POST.
        Map<String, String> params = UserInfoUtil.getUserBaseAuthorityData();
        params.put("_method", "PUT");

        // The email and password go to the server as one JSON string in the _data parameter; a
        // failure while building it is ignored, and the JSON is sent as far as it was filled.
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            data.put("password", pw1);
        } catch (Exception e) {
        }
        params.put("_data", data.toString());

        new WebUtil(mContext, mQueue)
                .setMethod(Method.POST)
                .setLoader(loaderDialog)
                .setUrl("https://www.tasks-app.example/api/v6/user/base")
                .setWebCommListener(submitListener).setParams(params).startNetComm();
    }

}
