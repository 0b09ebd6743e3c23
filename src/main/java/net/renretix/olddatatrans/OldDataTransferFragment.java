/*
 * Screen that moves a user's old data to the current version. Each resume registers a local
 * broadcast receiver for two actions and binds the retry button. Retry checks the network, shows
 * progress and logs in again with the cached email and password; a status of 1 saves the token and
 * credentials and starts ServiceSync_oldData with the "type" argument. Broadcasts either finish
 * the transfer or, depending on an error code, show a toast, report failure, or open a confirm
 * dialog whose buttons either email support or post an ignore request that clears local data.
 * Results reach the host only when it is an OldDataAc.
 */
package net.renretix.olddatatrans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.olddatatrans.data.Model;
import net.renretix.olddatatrans.data.SessionCache;
import net.renretix.olddatatrans.data.SettingsCache;
import net.renretix.olddatatrans.data.UserColumns;

public class OldDataTransferFragment extends Fragment implements ConfirmDialog.ConfirmListener {

	/**
	 * Holds the most recently shown dialog; dismissProgress acts only on this one.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Created lazily in onNegative, reused after that, and stopped in onDestroy.
	 */
	private RequestQueue q;
	
	/**
	 * Stays null until the first onResume, which is why onDestroy unregisters inside a try.
	 */
	private LocalBroadcastManager localBroadcastManager;
	
	public OldDataTransferFragment(){
		
	}
	
	
	public static OldDataTransferFragment newInstance(String userSelected){
		OldDataTransferFragment f = new OldDataTransferFragment();
		Bundle args = new Bundle();
		// The "type" value is later forwarded to the sync service and to the ignore request.
		args.putString("type", userSelected);
		f.setArguments(args);
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.olddata_ac, container, false);

		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}
	
	private void dismissProgress(){
		if(progressDialog != null)
			progressDialog.dismiss();
	}
	
	
	/**
	 * clear local-old's data
	 */
	private void clearLocalData(){
		try{
			getActivity().deleteDatabase("");
		}catch(Exception e){
			
		}
		
		try{
			//reset the key
			AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyHaveV5Data, 0);
		}catch(Exception e1){
			
		}
	}
	
	private void showProgress(String message){
		progressDialog = LoadingDialog.newInstance(message);
		progressDialog.show(getChildFragmentManager(), "dialog");
	}
	
	
	
	private void registerSyncReceiver() {
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		String action = "com.qiancaishu.inten.action.olddata_TransFinished";
		intentFilter.addAction(action);
		action = "com.qiancaishu.inten.action.olddata_sync_error";
		intentFilter.addAction(action);
		// Unregistering first stops repeated onResume calls from registering the same receiver
		// twice.
		localBroadcastManager.unregisterReceiver(syncReceiver);
		localBroadcastManager.registerReceiver(syncReceiver, intentFilter);
	}
	
	
	private void bindRetryButton(){
		// getView is non-null here because onResume always runs after onCreateView.
		Button retryButton = (Button) this.getView().findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(retryClickListener);
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume and never on pause; it is removed only in onDestroy.
		registerSyncReceiver();
		bindRetryButton();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (q != null) {
			q.stop();
		}
		try{
			localBroadcastManager.unregisterReceiver(syncReceiver);
		}catch(Exception e){
			
		}
	}
	
	
	
	
	
	private void requestLogin(){
		Model user = SessionCache.getInstance().loadInfo(getActivity());
		// An id of "-1" means no cached user, so the method reports failure and sends no request.
		if(user.getString(UserColumns.idColumn).equals("-1")){
			//if not logged, login is necessary:
			dismissProgress();
			Toast.makeText(getActivity(), "您还没有登录", Toast.LENGTH_SHORT).show();
			notifyActivityFailed();
			return;
		}

		RequestBuilder builder = new RequestBuilder();
		builder.setStartCallback(noOpCallback);
		builder.setFailCallback(onFailureCallback);
		builder.setSuccessCallback(onErrorCallback);
		builder.setErrorCallback(loginCallback);
		 
		 
		 builder.setParser(responseParser);

			
		
		 RequestParams requestParams = new RequestParams();
		 requestParams.method = RequestParams.METHOD_POST;
		
		
		 // Sent as POST form fields built from the cached user record and device settings.
		 requestParams.addParam("email",user.getString(UserColumns.emailColumn));
		 requestParams.addParam("",user.getString(UserColumns.passwordColumn));
		 requestParams.addParam("dev_id", SettingsCache.getInstance().getDevId(getActivity()));
		 requestParams.addParam("dev_name",SettingsCache.getInstance().getSetting(getActivity(), "model"));
		 requestParams.addParam("dev_os",SettingsCache.getInstance().getSetting(getActivity(), ""));
		 
		 requestParams.url = "https://legacy.example/api/v5/user/login";
		 
		 builder.setRequest(requestParams);
			
		 builder.execute();
		
	}

	
	private ResponseParser responseParser = new ResponseParser(){
		
		@Override
		public ResponseData parse(String resp) {
			ResponseData responseData = new MapResponseData();
			// A null name reads the top-level object; an unparsable body gives an empty map, so a
			// later getInt("status") returns 0.
			Map map = JsonUtils.parseJsonMap(resp, null);
			responseData.setData(map);
			return responseData;
		}
		
	};
	
	
	
	
	private ResultCallback noOpCallback = new ResultCallback() {
		
		@Override
		public void onResult(Object data) {
			//nothing to do
		}
	};
	
	/**
	 * This callback and the next one do the same thing: close progress, show a toast and report
	 * failure.
	 */
	private ResultCallback onFailureCallback = new ResultCallback() {
		
		@Override
		public void onResult(Object data) {
			dismissProgress();
			Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
			notifyActivityFailed();
		}
		
	};
	private ResultCallback onErrorCallback = new ResultCallback() {
		
		@Override
		public void onResult(Object data) {
			dismissProgress();
			Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
			notifyActivityFailed();
		}
		
	};
	private ResultCallback loginCallback = new ResultCallback() {
		
		@Override
		public void onResult(Object data) {
			ResponseData response = (ResponseData) data;
			int statusCode = response.getInt("status");
			// Anything except 1 stops the migration, including the 0 that a missing or non-numeric
			// status gives.
			if(statusCode != 1){
				dismissProgress();
				Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
				notifyActivityFailed();
				return;
			}
			String token = response.getString("token");

			// The token is stored first so that the following loadInfo and credential saves run
			// against it.
			SessionCache.getInstance().setCurrentUserId(token);
			
			Model userModel = SessionCache.getInstance().loadInfo(getActivity());
			
			AppPrefs.getInstance().setPassword(userModel.getString(UserColumns.passwordColumn));
			
			AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyEmail, userModel.getString(UserColumns.emailColumn));
			
			// Starts the service only after the password and email are saved.
			startSyncService();
			 				
		}
		
	};
	
	
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		
		
		
		@Override
		public void onClick(View v) {
			//check network
			if(!SyncRequest.isNetworkAvailable(getActivity())){
				Toast.makeText(getActivity(), 2131558777, Toast.LENGTH_SHORT).show();
				return;
			}
			showProgress("正在迁移数据，请稍后...");
			//begin retry
			requestLogin();
		}
	};

	
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Any broadcast closes the progress dialog before its action is checked.
			dismissProgress();
			//get event type,
			String action = null;
			try {
				action = intent.getAction();
			} catch (Exception e) {

			}
			
			String logMessage = "in trans receiver, action:" + action;

			if (!TextUtils.isEmpty(action)) {
				if (action.equals("com.qiancaishu.inten.action.olddata_TransFinished")) {
					notifyActivityFinished();
				} else if (action.equals("com.qiancaishu.inten.action.olddata_sync_error")) {
					
					// Stays -1 when the extras or the "errorcode" key are missing, which leads to
					// the confirm dialog branch.
					int errorCode = -1;
					Bundle b = intent.getExtras();
					if (b != null) {
						if (b.containsKey("errorcode"))
							errorCode = b.getInt("errorcode");
					}

					// Codes 5, 1 and 6 report failure to the activity; 0 and 7 only show a toast;
					// any other code opens the confirm dialog.
					if (errorCode == 5
							|| errorCode == 1
							|| errorCode == 6) {
						Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
						notifyActivityFailed();
					} else if (errorCode == 0) {
						Toast.makeText(getActivity(), 2131558777, Toast.LENGTH_SHORT).show();
					} else if (errorCode == 7) {
						Toast.makeText(getActivity(), 2131558775, Toast.LENGTH_SHORT).show();
					} else {
						showSyncErrorDialog();
					}
				}
			}
		}
	};
	
	
	/**
	 * notify the activity that the transfer failed
	 */
	private void notifyActivityFailed(){
		// getActivity is null once the fragment is detached, so a late callback does nothing.
		if (this.getActivity() == null)
			return;
		
		if(getActivity() instanceof OldDataAc){
			((OldDataAc)getActivity()).onTransferFailed();
		}
		
	}
	
	
	/**
	 * show a dialog offering to contact support or to ignore the old data
	 */
	private void showSyncErrorDialog() {
		FragmentManager fm = this.getChildFragmentManager();
		ConfirmDialog dialog = ConfirmDialog.newInstance(0, "迁移数据出现异常", "迁移数据过程中出现了异常，您可以选择向我们的客服寻求帮助，或者忽略旧数据，继续使用新版本。注意: 如果选择忽略旧数据有可能造成您的原有数据丢失!", "", "");
		dialog.show(fm, "");
	}

	
	private void startSyncService(){
		
		// Requires arguments set by newInstance, because null arguments would throw; a missing
		// "type" is forwarded as "".
		Bundle arguments = this.getArguments();
		String type = "";
		if (arguments.containsKey("type")) {
			type = arguments.getString("type");
		}
		
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), ServiceSync_oldData.class);
		Bundle extras = new Bundle();
		extras.putString("type", type);
		intent.putExtras(extras);
		this.getActivity().startService(intent);
	}
	
	/**
	 * 
	 * notify the activity to finish, and activity know what to do
	 */
	private void notifyActivityFinished(){
		
		if (this.getActivity() == null)
			return;

		if (getActivity() instanceof OldDataAc) {
			((OldDataAc) getActivity()).onTransferFinished();
		}
	}

	@Override
	public void onNegative(int result) {
		// Posts the user id and type to give up the old data, using a Volley queue that is created
		// once and kept.
		Map<String, String> params = new HashMap<>();
		
		Model userModel = SessionCache.getInstance().loadInfo(getActivity());

		params.put("user_id", userModel.getString(UserColumns.idColumn));
		String type = "";
		try{
			type = getArguments().getString("type");
		}catch(Exception e){
			
		}
		
		String logMessage = "ingnore old data,type:" + type;
		params.put("type", type);
		if (q == null) {
			q = Volley.newRequestQueue(getActivity());
		}
		SyncRequest web = new SyncRequest(getActivity(), q);
		web.setMethod(Request.Method.POST);
		// No progress dialog is passed to SyncRequest.
		web.setDialog((DialogFragment)null);
		
		web.setUrl("https://service.example/api/v6/open/move");//ignore requst
		
		web.setCallback(migrationListener);
		web.setParams(params);
		web.sendRequest();
	}


	@Override
	public void onPositive(int result) {
		Model user = SessionCache.getInstance().loadInfo(getActivity());
		// Opens a mail composer to the feedback address, with the account email in the body; with
		// no mail app, a toast is shown instead.
		Uri uri = Uri.parse("mailto:" + getString(R.string.user_feedback));
		try{
			Intent sendEmail = new Intent(Intent.ACTION_SENDTO, uri);
			sendEmail.putExtra(Intent.EXTRA_SUBJECT, "数据迁移出现错误");
			sendEmail.putExtra(Intent.EXTRA_TEXT, "我的数据迁移出现了错误，我的账号是：" + user.getString(UserColumns.emailColumn));
			startActivity(sendEmail);
		}catch(Exception e){
			Toast.makeText(getActivity(), R.string.sys_error_cant_find_email_app, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Both the success and the status paths clear local data and finish the transfer.
	 */
	private SyncRequest.StatusHandler migrationListener = new SyncRequest.StatusHandler() {

		@Override
		public void onSuccess(String data, DialogFragment dialog) {
			if (dialog != null) {
				dialog.dismiss();
			}
			
			clearLocalData();
			
			notifyActivityFinished();
		}
		
		@Override
		public boolean onStatus(String status, String data, DialogFragment dialog) {
			if (dialog != null ) {
				dialog.dismiss();
			}

			clearLocalData();
			notifyActivityFinished();
			
			return false;
		}

	};
	

}
