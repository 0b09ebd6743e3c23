/*
 * Screen for requesting password recovery by email. The submit button validates the address,
 * checks the network, shows a loading dialog and posts the address to the server through WebUtil.
 * The response listener dismisses the dialog it is handed and shows a toast; neither callback
 * closes the screen. The Volley queue is created in initUI, which the base class runs once the
 * activity is created, and is stopped when the view is destroyed.
 */
package net.renretix.fdtodolist.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.fragment.FgLoaderDialog;
import net.renretix.fdtodolist.util.WebUtil;

public class FgForgetPw extends FgAccountBase {

    private EditText etEmail;
    private FgLoaderDialog loaderDialog;

    private RequestQueue mQueue;

    public static FgForgetPw newInstance() {
        FgForgetPw container = new FgForgetPw();
        Bundle b = new Bundle();
        return container;
    }

    public FgForgetPw() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ez_fg_account_forget_pw, container,
                false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountFindPw");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountFindPw");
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
        // The queue is created here rather than in onCreateView, so it exists only once initUI has
        // run.
        mQueue = Volley.newRequestQueue(getActivity());

        TextView tvTitle = ((TextView)getView().findViewById(R.id.title));
        tvTitle.setFocusable(true);
        tvTitle.setFocusableInTouchMode(true);
        tvTitle.requestFocus();

        etEmail = (EditText) getView().findViewById(R.id.et_email);
        Button btSubmit = (Button) getView().findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
    }

    private boolean validateInput() {
        String strAccount = etEmail.getText().toString();
        // An address of only spaces counts as empty; the trimmed text is used for both the format
        // check and the request.
        if (strAccount.trim().length() == 0) {
            Toast.makeText(getActivity(),
                    R.string.hint_input_registered_email, Toast.LENGTH_SHORT)
                    .show();
            return false;

        }

        final String reg = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        if (!strAccount.trim().matches(reg)) {
            Toast.makeText(getActivity(), R.string.tip_email_invalidate,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void submitEmail() {
        // Validation runs before the network check, so input errors show even when offline.
        if (!validateInput())
            return;

        if (!WebUtil.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.net_not_find_please_set,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        loaderDialog = FgLoaderDialog.newInstance(getResources().getString(R.string.submit_findpw_request_ing));
        loaderDialog.show(getChildFragmentManager(), "dialog");
        // Only the trimmed address is sent; no user authority parameters are added to this
        // request.
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", etEmail.getText().toString().trim());
        new WebUtil(getActivity(), mQueue).setMethod(Method.POST).setLoader(loaderDialog)
                .setUrl("https://www.tasks-app.example/api/v6/user/mail").setWebCommListener(webCommListener)
                .setParams(map).startNetComm();
    }

    private WebUtil.WebCommListener webCommListener = new WebUtil.WebCommListener() {

        @Override
        public void onSucess(String response, DialogFragment loader) {
            // Uses the loader handed to the callback and checks it for null before dismissing it.
            if (loader != null) {
                loader.dismiss();
            }
            Toast.makeText(getActivity(),
                    R.string.submit_findpw_request_success, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public boolean onError(String errorCode, String msg, DialogFragment loader) {
            if (loader != null) {
                loader.dismiss();
            }
            // For this error code the screen shows its own toast and returns true; every other
            // code returns false.
            if (errorCode.equals("10024")) {
                Toast.makeText(getActivity(),
                        R.string.tip_findpw_email_not_registered,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        }
    };

}
