/*
 * Edits one text field of a team, chosen by a content key, with a title and original value passed
 * as arguments. bindBackButton fills the input, applies a 100-character filter for "name" or 500
 * for any other key, and wires the top-right button to save. save ends early on empty text and
 * just notifies the listener when nothing changed. Otherwise it sends the new value in a JSON
 * _data parameter. On success the returned team fields are written to the local Team store, and
 * the listener is notified. Analytics page names depend on the key.
 */
package net.renretix.fdtodolist.space;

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

import net.renretix.fdtodolist.R;

import app.core.data.WhereBuilder;
import app.core.data.request.Team;

import java.util.Map;

import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class SpaceEditFragment extends SpaceBaseFragment {
	private String teamId = null;
	/**
	 * The JSON key the edited value is sent under, and the key that picks the length limit and
	 * analytics name.
	 */
	private String fieldKey = null;
	private String originalValue = null;
	private String title = null;
	private EditText nameInput;
	/**
	 * Created in bindBackButton and used only by the save callback, so it exists before any save
	 * can run.
	 */
	private Team store;

	public static SpaceEditFragment newInstance(String groupid, String contentkey, String content, String title) {
		// 实例化
		SpaceEditFragment fragment = new SpaceEditFragment();
		// 携带参数
		Bundle args = new Bundle();
		args.putString("", groupid);
		args.putString("title", title);
		args.putString("content", content);
		args.putString("content_key", contentkey);
		fragment.setArguments(args);
		// 返回窗体
		return fragment;
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			save();
		}
	};

	private void save() {
		// 空验证
		if (nameInput.getText().toString().trim().length() == 0) {
			Toast.makeText(context, String.format(getString(2131558812), title), Toast.LENGTH_LONG).show();
			return;
		}
		// 内容没有变更
		if (nameInput.getText().toString().trim().equals(originalValue)) {
			if (listener != null) {
				listener.onAction();
			}
			return;
		}
		// 判断是否联网
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, 2131558777, Toast.LENGTH_LONG).show();
			return;
		}
		// 显示等待框
		this.showDialog(2131558778);
		// 准备参数列表
		Map<String, String> map = UserInfoParser.buildUserParams();
		map.put("team_id", teamId);
		// _method=PUT and the JSON-encoded _data are plain form parameters; the edited value
		// travels only inside _data.
		map.put("_method", "PUT");
		// 存储数据块
		JSONObject data = new JSONObject();
		try {
			data.put(fieldKey, nameInput.getText().toString().trim());
		} catch (Exception e) {}
		// For example, a key "notice" and input "Hi" produce _data {"notice":"Hi"}.
		map.put("_data", data.toString());
		// 发送请求
		SyncRequest request = new SyncRequest(context, requestQueue);
		request.setMethod(1);
		request.setDialog(progressDialog);
		request.setUrl("https://www.gxtodo.com/api/v6/team/base");
		request.setCallback(saveCallback);
		request.setParams(map);
		request.sendRequest();
	}

	private SyncRequest.StatusHandler saveCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			// 关闭等待框
			dismissDialog();
			// 提示保存成功
			Toast.makeText(context, 2131558760, Toast.LENGTH_LONG).show();
			try {
				JSONObject jsonObject = new JSONObject(response);
				// 群组数据
				JSONObject data = jsonObject.optJSONObject("data");
				// Copies nine team fields from the response as strings, numeric sizes included.
				store.putValue("name", data.optString("name"));
				store.putValue("icon", data.optString("icon"));
				store.putValue("intro", data.optString("intro"));
				store.putValue("notice", data.optString("notice"));
				store.putValue("type", data.optString("type"));
				store.putValue("total_size", data.optString("total_size"));
				store.putValue("real_size", data.optString("real_size"));
				store.putValue("user_id", data.optString("user_id"));
				store.putValue("status", data.optString("status"));
				// 更新群组数据
				WhereBuilder where = new WhereBuilder();
				where.whereEquals("", teamId);
				// Writes the copied values to the local Team rows matching teamId.
				store.update(where);
			} catch (Exception e) {}
			// 通知界面
			if (listener != null) {
				listener.onAction();
			}
		}
		@Override
		public boolean onStatus(String response, String code, DialogFragment dialog) {
			return false;
		}
	};

	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		// Created here rather than in a constructor, so it exists only after the view is bound.
		store = new Team();
		// 获得群组ID
		Bundle bundle = getArguments();
		if (bundle != null) {
			teamId = bundle.getString("");
			title = bundle.getString("title");
			originalValue = bundle.getString("content");
			fieldKey = bundle.getString("content_key");
		}
		// 修改文本
		TextView titleText = (TextView)getView().findViewById(R.id.title);
		titleText.setFocusable(true);
		titleText.setFocusableInTouchMode(true);
		// Moves initial focus to the title view instead of the text input.
		titleText.requestFocus();
		titleText.setText(title);
		// 填写目标
		nameInput = (EditText)getView().findViewById(2131230949);
		nameInput.setHint(String.format(getString(2131558812), title));
		nameInput.setText(originalValue);
		// "name" is capped at 100, and every other key at 500; each message is formatted with its
		// limit.
		if (fieldKey.equals("name")) {
			InputFilter nameFilter = new LengthLimitFilter(
					this.getActivity(),
					getString(2131559027, 100),
					100);
			nameInput.setFilters(new InputFilter[]{nameFilter});
		} else {
			InputFilter nameFilter = new LengthLimitFilter(
					this.getActivity(),
					getString(2131559025, 500),
					500);
			nameInput.setFilters(new InputFilter[]{nameFilter});
		}
		// 右上角点击事件
		ImageButton backButton = (ImageButton)getView().findViewById(2131231292);
		backButton.setOnClickListener(saveClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2131361952, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!TextUtils.isEmpty(fieldKey)
				&& !fieldKey.equals("name")
				&& !fieldKey.equals("notice")) {
			fieldKey.equals("intro");
		}
		MobclickAgent.onPageEnd("pageTag");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The default name applies when the key is empty or is not name, notice or intro.
		String analPageName = "Group_Name_Intro_Notice";
		if (TextUtils.isEmpty(fieldKey)) {
			analPageName = "Group_Name_Intro_Notice";
		} else {
			if (fieldKey.equals("name")) {
				analPageName = "GroupNameEdit";
			} else if (fieldKey.equals("notice")) {
				analPageName = "GroupNoticeEdit";
			} else if (fieldKey.equals("intro")) {
				analPageName = "GroupIntroEdit";
			}
		}
		MobclickAgent.onPageStart(analPageName);
	}
}
