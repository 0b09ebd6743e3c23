/*
 * Screen for changing the account password. The submit button checks the three fields in turn,
 * then, if a network is available, sends the old and new passwords to the server through WebUtil
 * while a loading dialog is shown. On success the new password is saved to DUserInfo and the
 * screen closes through backToPre. The Volley queue is created with the view and is stopped and
 * cleared when the view is destroyed.
 */
package net.renretix.fdtodolist.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvefen.xsqlite.data.DUserInfo;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.fragment.FgLoaderDialog;
import net.renretix.fdtodolist.util.UserInfoUtil;
import net.renretix.fdtodolist.util.WebUtil;

import org.json.JSONObject;

public class FgChangePw extends FgAccountBase {
    private Context mContext;
    private FgLoaderDialog loaderDialog;

    private EditText etOldPw, etNewPw1, etNewPw2;
    private RequestQueue mQueue;

    public static FgChangePw newInstance() {
        FgChangePw container = new FgChangePw();
        Bundle b = new Bundle();
        return container;
    }

    public FgChangePw() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        // A fresh queue is made for each view instance; onDestroyView stops it and sets it to
        // null.
        mQueue = Volley.newRequestQueue(getActivity());
        return inflater.inflate(R.layout.ez_fg_account_change_pw, container,
                false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountPwEdit");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountPwEdit");
    }

    @Override
    protected void initUI() {
        super.initUI();

        TextView tvTitle = ((TextView) getView().findViewById(R.id.title));
        // Lets the title take focus, so none of the password fields holds focus when the screen
        // opens.
        tvTitle.setFocusable(true);
        tvTitle.setFocusableInTouchMode(true);
        tvTitle.requestFocus();

        etOldPw = (EditText) getView().findViewById(R.id.et_oldpw);
        etNewPw1 = (EditText) getView().findViewById(R.id.et_newpw1);
        etNewPw2 = (EditText) getView().findViewById(R.id.et_newpw2);
        Button btSubmit = (Button) getView().findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(onbtClick);
    }

    private void showLoader(String tip) {
        // Keeps the dialog in loaderDialog so that dismissLoader and the WebUtil request refer to
        // the same instance.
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

    private View.OnClickListener onbtClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String pw0 = etOldPw.getText().toString();
            String pw = etNewPw1.getText().toString();
            String pw2 = etNewPw2.getText().toString();

            // Checks run in a fixed order and stop at the first failure, showing one toast: old
            // password empty, new empty, repeat empty, new and repeat differ, then new shorter
            // than 6 characters. For example, "abc12" typed twice passes the equality check but
            // fails the length check.
            if (pw0.length() == 0) {
                Toast.makeText(getActivity(), R.string.hint_input_oldpw, Toast.LENGTH_SHORT)
                        .show();
            } else if (pw.length() == 0) {
                Toast.makeText(getActivity(), R.string.hint_input_newpw, Toast.LENGTH_SHORT)
                        .show();
            } else if (pw2.length() == 0) {
                Toast.makeText(getActivity(), R.string.hint_input_repeatnew, Toast.LENGTH_SHORT)
                        .show();
            } else if (!pw.equals(pw2)) {
                Toast.makeText(getActivity(), R.string.tip_pw_inconsistent, Toast.LENGTH_SHORT)
                        .show();
            } else if (pw.length() < 6) {
                Toast.makeText(getActivity(), R.string.pw_tooshort, Toast.LENGTH_SHORT).show();
            } else {
                // The network check comes only after all field checks pass, so no request is
                // prepared for invalid input.
                if (WebUtil.isNetworkConnected(getActivity())) {
                    sendModify();
                } else {
                    Toast.makeText(getActivity(),
                            R.string.net_not_find_please_set, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

    private WebUtil.WebCommListener submitListener = new WebUtil.WebCommListener() {

        @Override
        public void onSucess(String response, DialogFragment loader) {
            dismissLoader();
            // Reads the new password from the field again when the response arrives, so the
            // field's current text is what gets stored locally.
            DUserInfo.getInstance().setPassword(
                    etNewPw1.getText().toString());
            Toast.makeText(getActivity(), R.string.tip_modify_success,
                    Toast.LENGTH_SHORT).show();
            backToPre();
        }

        @Override
        public boolean onError(String errorCode, String msg, DialogFragment loader) {
            dismissLoader();
            // Returns false, unlike the sibling account screens, whose handlers return true after
            // showing their own toast for a specific error code.
            return false;
        }
    };

    private void sendModify() {
        showLoader(R.string.net_wait);

        // Starts from the user's base authority parameters and adds this request's fields to that
        // map.
        Map<String, String> params = UserInfoUtil
                .getUserBaseAuthorityData();
        // The request goes out as POST, and PUT travels as the _method form parameter.
        params.put("_method", "PUT");

        JSONObject data = new JSONObject();
        // Any exception while building the JSON is ignored, and whatever was already added is
        // still sent.
        try {
            data.put("password0", etOldPw.getText().toString());
            data.put("password", etNewPw1.getText().toString());
        } catch (Exception e) {
        }
        // The old and new passwords travel together as one JSON string in the _data parameter.
        params.put("_data", data.toString());
        new WebUtil(mContext, mQueue)
                .setMethod(Method.POST)
                .setLoader(loaderDialog)
                .setUrl("https://www.tasks-app.example/api/v6/user/base")
                .setWebCommListener(submitListener).setParams(params).startNetComm();
    }

}
