/*
 * Lets the user change their password. bindBackButton collects the three inputs and the submit
 * button, the submit click checks them locally, and submitPasswordChange sends the old and new
 * password with a loading dialog. On success the new password is stored in preferences and the
 * host is asked to go back; on a status error only the dialog is dismissed. The fragment owns a
 * Volley queue, made in onCreateView and stopped in onDestroyView.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import net.renretix.fdtodolist.R;

import java.util.Map;

import app.core.session.AppPrefs;

import com.umeng.analytics.MobclickAgent;

import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;

import org.json.JSONObject;

public class PasswordEditFragment extends AccountFragment {
	private Context context;
	
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	
	private RequestQueue requestQueue;
	private LoadingDialog progressDialog;
	
	public static PasswordEditFragment newInstance() {
		PasswordEditFragment f = new PasswordEditFragment();
		Bundle args = new Bundle();
		return f;
	}

	/**
	 * The dialog is shown through the child fragment manager and kept in progressDialog, so both
	 * callback paths can dismiss it.
	 */
	private void showProgressDialog(int msgLabel) {
		this.progressDialog = LoadingDialog.newInstance(this.getString(msgLabel));
		this.progressDialog.show(this.getChildFragmentManager(), "dialog");
	}
	
	private void dismissProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}
	
	/**
	 * POSTs with "_method" PUT and "_data" {"password0": old, "password": new}, reading the inputs
	 * again. The loading dialog is also handed to the request, and the reply goes to
	 * changePasswordCallback.
	 */
	private void submitPasswordChange() {
		showProgressDialog(2131558778);

		Map<String, String> params = UserInfoParser.buildUserParams();
		params.put("_method", "PUT");
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("password0", oldPasswordInput.getText().toString());
			jobj.put("password", newPasswordInput.getText().toString());
		} catch (Exception e) {
		}
		params.put("_data", jobj.toString());
		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(Request.Method.POST);
		request.setDialog(progressDialog);
		request.setUrl("https://www.service.example/api/v6/user/base");
		request.setCallback(changePasswordCallback);
		request.setParams(params);
		request.sendRequest();
	}

	/**
	 * The checks run in order and stop at the first failure, each with its own toast: old, new and
	 * confirm must be non-empty, new must equal confirm, new must have at least 6 characters, and
	 * the network must be up. Example: a new password "abc12" with a matching confirm passes the
	 * equality check but fails the length check, because 5 < 6.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String oldPassword = oldPasswordInput.getText().toString();
			String newPassword = newPasswordInput.getText().toString();
			String confirmPassword = confirmPasswordInput.getText().toString();
			
			if (oldPassword.length() == 0) {
				Toast.makeText(getActivity(), 2131558581, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (newPassword.length() == 0) {
				Toast.makeText(getActivity(), 2131558580, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (confirmPassword.length() == 0) {
				Toast.makeText(getActivity(), 2131558584, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!newPassword.equals(confirmPassword)) {
				Toast.makeText(getActivity(), 2131558992, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (newPassword.length() < 6) {
				Toast.makeText(getActivity(), 2131558829, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!SyncRequest.isNetworkAvailable(getActivity())) {
				Toast.makeText(getActivity(), 2131558777, Toast.LENGTH_SHORT).show();
				return;
			}
			submitPasswordChange();
		}
	};
	
    private SyncRequest.StatusHandler changePasswordCallback = new SyncRequest.StatusHandler() {
        @Override
        public void onSuccess(String data, DialogFragment dialog) {
        	dismissProgressDialog();

        	// Reads the new-password field again when the reply arrives and stores it, keeping the
        	// saved password in step with the server.
        	AppPrefs.getInstance().setPassword(newPasswordInput.getText().toString());
        	
        	Toast.makeText(getActivity(), 2131558919, Toast.LENGTH_SHORT).show();
            notifyBack();
        }

        @Override
        public boolean onStatus(String status, String message, DialogFragment dialog) {
        	dismissProgressDialog();
        	
        	return false;
        }
    };
	
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		TextView tv = (TextView)this.getView().findViewById(R.id.title);
		tv.setFocusable(true);
		tv.setFocusableInTouchMode(true);
		tv.requestFocus();
		
		oldPasswordInput = (EditText) (this.getView().findViewById(2131230956));
		newPasswordInput = (EditText) (this.getView().findViewById(2131230954));
		confirmPasswordInput = (EditText) (this.getView().findViewById(2131230955));
		((Button) this.getView().findViewById(2131230847)).setOnClickListener(submitClickListener);
			
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		requestQueue = Volley.newRequestQueue(getActivity());
		return inflater.inflate(2131361931, container, false);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    
	    MobclickAgent.onPageEnd("AccountPwEdit");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("AccountPwEdit");
	}
	
	@Override
	public void onDestroyView() {
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroyView();
	}
	
}
