/*
 * Sends a password-reset email for an address the user types in. bindBackButton creates the Volley
 * queue, moves focus to the title and wires the send button to sendResetEmail. sendResetEmail
 * validates the address, checks the network, shows a loading dialog and posts the trimmed email.
 * resetCallback dismisses the dialog it is given and shows a sent message on success, or a
 * user-not-found message for status 10024. The queue is stopped in onDestroyView.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import net.renretix.fdtodolist.R;

import java.util.HashMap;
import java.util.Map;

import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.SyncRequest;

/**
 * 找回密码
 *
 */

public class FindPasswordFragment extends AccountFragment {
    private RequestQueue requestQueue;
    private EditText emailInput;
    private LoadingDialog loadingDialog;

    static public FindPasswordFragment newInstance() {
        FindPasswordFragment fragment = new FindPasswordFragment();
        new Bundle();
        return fragment;
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();

        // The queue is created each time the view is bound and stopped in onDestroyView, so its
        // lifetime matches the view's.
        requestQueue = Volley.newRequestQueue(getActivity());
        TextView title = (TextView) getView().findViewById(R.id.title);
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.requestFocus();

        emailInput = (EditText) getView().findViewById(R.id.email);
        Button sendBtn = (Button) getView().findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetEmail();
            }
        });
    }

    private void sendResetEmail() {
        // Validation comes before the network check, so input errors are reported even when the
        // device is offline.
        if (!validateEmail()) {
            return;
        }
        if (!SyncRequest.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog = LoadingDialog.newInstance(getResources().getString(R.string.account_password_sending));
        loadingDialog.show(getChildFragmentManager(), "dialog");

        // Only the email is sent; no user params are added, unlike the account edit requests.
        Map<String, String> params = new HashMap<>();
        params.put("email", emailInput.getText().toString().trim());

        final SyncRequest request = new SyncRequest(getActivity(), requestQueue);
        request.setMethod(Request.Method.POST);
        request.setDialog(loadingDialog);
        request.setUrl("https://www.tasks.example/api/v6/user/mail");
        request.setCallback(resetCallback);
        request.setParams(params);
        request.sendRequest();
    }

    private SyncRequest.StatusHandler resetCallback = new SyncRequest.StatusHandler() {
        @Override
        public void onSuccess(String tag, DialogFragment dialog) {
            // Dismisses the dialog that SyncRequest hands back, which is the one passed to
            // setDialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(getActivity(), R.string.account_password_sent, Toast.LENGTH_LONG).show();
        }

        @Override
        public boolean onStatus(String tag, String errStr, DialogFragment dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Returns true only for type 10024, after showing its message; any other status
            // returns false.
            if (tag.equals("10024")) {
                Toast.makeText(getActivity(), R.string.account_error_user_not_exist, Toast.LENGTH_SHORT).show();
                return true;
            }
            return false;
        }
    };

    /**
     * Has two stages. Text that is empty after trimming gets the account_email_invalid message;
     * anything else is then matched against the pattern.
     */
    private boolean validateEmail() {
        if (emailInput.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.account_email_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        if (!emailInput.getText().toString().trim().matches(emailPattern)) {
            Toast.makeText(getActivity(), R.string.email_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_findpassword, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stops any queued requests together with the view; nulling the field lets the next bind
        // create a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume starts under the same name.
        com.umeng.analytics.MobclickAgent.onPageEnd("AccountFindPw");
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("AccountFindPw");
    }
}// end of class FindPasswordFragment
