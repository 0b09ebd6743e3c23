/*
 * Lets the user edit their nickname and save it to the server. bindBackButton wires the views,
 * fills the field with the stored nickname and caps its length with a filter. A save click
 * validates the input, then uploadNickname posts a form that the server treats as a PUT through a
 * _method field, with a loading dialog shown meanwhile. requestCallback stores the new nickname
 * locally and goes back only on success. The request queue created in bindBackButton is stopped in
 * onDestroyView.
 */
package net.renretix.fdtodolist.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import com.umeng.analytics.MobclickAgent;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;

import app.core.session.AppPrefs;

import org.json.JSONObject;

/**
 * 昵称编辑窗口
 */
public class NickEditFragment extends AccountFragment {
	private LoadingDialog progressDialog;
	private RequestQueue requestQueue;
	private EditText nicknameEdit; //昵称
	/**
	 * Trimmed text captured at the save click; this is the value requestCallback writes to
	 * preferences on success.
	 */
	private String nickname;  //昵称
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			nickname = nicknameEdit.getText().toString();
			nickname = nickname.trim();
			// Trace: input "  Tom " trims to "Tom". If the stored nickname is also "Tom", no
			// request is made and the screen goes back; otherwise it uploads when online.
			if(nickname.length() > 0
					&& !nickname.equals(AppPrefs.getInstance().getString(AppPrefs.keyNickname))) {
				if(SyncRequest.isNetworkAvailable(getActivity())) {
					uploadNickname();  //上传到服务器
				} else {
					Toast.makeText(getActivity(), R.string.common_network_offline, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reached when the text is empty or unchanged: empty shows a toast and stays,
				// unchanged returns without a network call.
				if(!TextUtils.isEmpty(nickname)) {
					if(nickname.equals(AppPrefs.getInstance().getString(AppPrefs.keyNickname))) {
						notifyBack();
					}
				} else {
					Toast.makeText(getActivity(), R.string.nick_not_null, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 上传新昵称到服务器
	 */
	private void uploadNickname() {
		progressDialog = LoadingDialog.newInstance(getResources().getString(R.string.update_data));
		// Shown through the child fragment manager, then handed to SyncRequest, which passes it
		// back to the callback to dismiss.
		progressDialog.show(getChildFragmentManager(), "dialog");
		JSONObject jsonUser = new JSONObject();
		try {
			// Read again from the field and trimmed the same way as at the click, so it matches
			// the nickname field unless the text changed in between.
			jsonUser.putOpt("nickname", nicknameEdit.getText().toString().trim());
		} catch (Exception e) {
		}
		// The authentication parameters come first; _method and _data are added to the same map.
		Map<String, String> params = UserInfoParser.buildUserParams();   //用户验证相关的参数
		params.put("_method", "PUT");//以post方式发送put请求
		params.put("_data", jsonUser.toString());
		// Uses the queue created in bindBackButton, so this must run after that method and before
		// onDestroyView sets it to null.
		SyncRequest webUtil = new SyncRequest(getActivity(), requestQueue);
		webUtil.setMethod(1);
		webUtil.setDialog(progressDialog); //等待对话框
		webUtil.setUrl("https://www.service.example/api/v6/user/base");
		webUtil.setCallback(requestCallback); //处理请求返回
		webUtil.setParams(params);
		webUtil.sendRequest();//发送请求
	}

	/**
	 * 处理请求返回
	 */
	private SyncRequest.StatusHandler requestCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String json, DialogFragment dialog) {
			if(dialog != null) {
				dialog.dismiss();
			}
			// Preferences change only after the server reports success, so a failed request leaves
			// the old nickname in place.
			AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyNickname, nickname);
			Toast.makeText(getActivity(), R.string.account_nick_modify_success, Toast.LENGTH_SHORT).show();
			notifyBack();
		}

		@Override
		public boolean onStatus(String json, String errorMsg, DialogFragment dialog) {
			if(dialog != null) {
				dialog.dismiss();
			}
			// Any other status only closes the dialog; the screen stays open for another try.
			return false;
		}
	};

	public static NickEditFragment newInstance() {
		return new NickEditFragment();
	}

	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		// Created here, not at construction, because it needs the attached activity.
		requestQueue = Volley.newRequestQueue(getActivity());  //发送网路请求
		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setFocusable(true);  //消抢焦点，避免自动进入页面就打开输入法
		title.setFocusableInTouchMode(true);
		title.requestFocus();
		nicknameEdit = (EditText) getView().findViewById(R.id.nickname);
		nicknameEdit.setText(AppPrefs.getInstance().getString(AppPrefs.keyNickname));
		// Allows up to 100 characters; the limit message is built from the same number.
		LengthLimitFilter nicknameLengthFilter = new LengthLimitFilter(getActivity(), getString(R.string.common_limit_nums, 100), 100);
		nicknameEdit.setFilters(new InputFilter[] { nicknameLengthFilter });
		ImageButton saveButton = (ImageButton) getView().findViewById(R.id.btn_save);
		saveButton.setOnClickListener(saveClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_account_nickedit, container, false);
	}

	@Override
	public void onDestroyView() {
		if(requestQueue != null) {
			// Stopped and cleared here to pair with its creation in bindBackButton, so each view
			// lifetime owns one queue.
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountNickEdit");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccountNickEdit");
	}
}
