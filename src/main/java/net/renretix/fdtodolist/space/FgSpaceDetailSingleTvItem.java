/*
 * Edits one text field of a team, named by contentKey (name, intro or notice), and saves it to the
 * server. newInstance packs the space id, field key, current value and title into arguments;
 * initUI reads them, fills the title and editor, and caps input at 100 characters for name or 500
 * otherwise. The ok button runs submitEdit, which rejects blank input and closes without a request
 * when the trimmed text equals the original. Otherwise it sends the field as JSON through WebUtil.
 * On success the returned team data overwrites the local team row with that id and the container
 * closes. onResume and onPause report analytics page start and end.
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

import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.model.MTeam;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.MyInputLengthFilter;
import net.renretix.fdtodolist.util.UserInfoUtil;
import net.renretix.fdtodolist.util.WebUtil;

import org.json.JSONObject;

/**
 * 编辑团队的单项文本内容（名称、简介、公告）
 */
public class FgSpaceDetailSingleTvItem extends FgSpaceDetail {
	/**
	 * These argument keys are shared by newInstance and initUI; the space id uses the plain key
	 * "id".
	 */
	public static final String Key_Title = "title";
	public static final String Key_Content = "content";
	public static final String Key_ContentKey = "content_key";

	private String spaceId = null;
	private String contentKey = null;
	private String content = null;
	private String title = null;
	/**
	 * Only used to write the server's reply into the local team row.
	 */
	private MTeam mTeam;

	private EditText etContent;

	public static FgSpaceDetailSingleTvItem newInstance(String spaceId, String contentKey,
			String content,String title) {
		FgSpaceDetailSingleTvItem fragment = new FgSpaceDetailSingleTvItem();
		Bundle args = new Bundle();
		args.putString("id", spaceId);
		args.putString(Key_Title, title);
		args.putString(Key_Content, content);
		args.putString(Key_ContentKey, contentKey);
		fragment.setArguments(args);
		return fragment;
	}

	public FgSpaceDetailSingleTvItem() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ez_fg_space_detail_singletv_item, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The default tag covers an empty key or any key other than name, notice or intro. onPause
		// repeats the same mapping so page start and end use the same tag; contentKey is already
		// set because initUI runs before onResume.
		String pageTag = "Group_Name_Intro_Notice";
		if(!TextUtils.isEmpty(contentKey)){
			if(contentKey.equals("name")) {
				pageTag = "GroupNameEdit";
			}else if(contentKey.equals("notice")){
				pageTag = "GroupNoticeEdit";
			}else if(contentKey.equals("intro")){
				pageTag = "GroupIntroEdit";
			}
		}
		MobclickAgent.onPageStart(pageTag);
	}
	@Override
	public void onPause() {
		super.onPause();
		String pageTag = "Group_Name_Intro_Notice";
		if(!TextUtils.isEmpty(contentKey)){
			if(contentKey.equals("name")){
				pageTag = "GroupNameEdit";
			}else if(contentKey.equals("notice")){
				pageTag = "GroupNoticeEdit";
			}else if(contentKey.equals("intro")){
				pageTag = "GroupIntroEdit";
			}
		}
		MobclickAgent.onPageEnd(pageTag);
	}

	@Override
	protected void initUI() {
		super.initUI();
		
		mTeam = new MTeam();
		Bundle b = getArguments();
		if (b != null) {
			spaceId = b.getString("id");
			title = b.getString(Key_Title);
			content = b.getString(Key_Content);
			contentKey = b.getString(Key_ContentKey);
		}

		TextView tvTitle = (TextView) getView().findViewById(R.id.title);
		// Giving focus to the title keeps the editor from taking initial focus.
		tvTitle.setFocusable(true);
		tvTitle.setFocusableInTouchMode(true);
		tvTitle.requestFocus();
		tvTitle.setText(title);// 标题
		etContent = (EditText) getView().findViewById(R.id.et_content);
		// The title is inserted into the format string, so the hint names the field being edited.
		etContent.setHint(String.format(getString(R.string.please_input_the_content),title));
		etContent.setText(content);
		// "name" gets a 100-character filter and any other key gets 500; the warning string
		// receives the same number.
		if (contentKey.equals("name")) {
			InputFilter lengthFilter = new MyInputLengthFilter(getActivity(), getString(R.string.tip_space_name_max_length, 100), 100);
			etContent.setFilters(new InputFilter[] { lengthFilter });
		} else {
			InputFilter lengthFilter = new MyInputLengthFilter(getActivity(), getString(R.string.tip_space_intro_notice_max_length, 500), 500);
			etContent.setFilters(new InputFilter[] { lengthFilter });
		}

		ImageButton ibtOk = (ImageButton)getView().findViewById(R.id.ok);
		ibtOk.setOnClickListener(onbtOkClick); // 修改按钮
	}

	/**
	 * 提交修改内容操作
	 */
	private View.OnClickListener onbtOkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitEdit();
		}
	};

	private void submitEdit() {
		// Example: "   " trims to empty, so a toast is shown and nothing is sent. "Team A " with
		// original "Team A" trims to an equal value, so the container closes without a request.
		if (etContent.getText().toString().trim().length() == 0) {
			Toast.makeText(mContext, String.format(getString(R.string.please_input_the_content),title),Toast.LENGTH_LONG).show();
			return; // 内容为空，不提交
		} else if (etContent.getText().toString().trim().equals(content)) {
			if (actionListener != null) {
				actionListener.finishContainer(); // 关闭容器
			}
			return;
		}

		if (!WebUtil.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, R.string.net_not_find_please_set, Toast.LENGTH_LONG).show();
			return;
		}

		// The dialog created here is the loaderDialog passed to WebUtil through setLoader below.
		showLoader(R.string.net_wait);
		Map<String, String> params = UserInfoUtil.getUserBaseAuthorityData(); // 用户验证信息
		params.put("team_id", spaceId);
		// The form carries the auth fields from UserInfoUtil, the team id, _method=PUT and the
		// JSON payload in _data.
		params.put("_method", "PUT");
		// 要修改的内容(JSON格式)
		JSONObject data = new JSONObject();
		try {
			// If put throws, the exception is swallowed and _data is sent as an empty object "{}".
			data.put(contentKey, etContent.getText().toString().trim());
		} catch (Exception e) {
		}
		params.put("_data", data.toString());

		WebUtil webUtil = new WebUtil(mContext, mQueue);
		webUtil.setMethod(1).setLoader(loaderDialog).
				setUrl("https://www.todo-service.example/api/v6/team/base").
				setWebCommListener(submitEditListener).setParams(params).startNetComm();
	}

	private WebUtil.WebCommListener submitEditListener = new WebUtil.WebCommListener() {
		@Override
		public void onSucess(String response, DialogFragment loader) {
			// The loader is dismissed before parsing, so it closes even if the parsing below
			// fails.
			dismissLoader();
			Toast.makeText(mContext, R.string.modify_sucess, Toast.LENGTH_LONG).show();
			// 用返回的数据更新本地团队信息
			try {
				// optString yields "" for missing keys. A response without a "data" object makes
				// jsonTeamData null; the resulting exception is swallowed, the local update is
				// skipped, and the container still closes.
				JSONObject jsonTeamData = new JSONObject(response).optJSONObject("data");
				mTeam.setData("name",jsonTeamData.optString("name"))
				.setData("icon",jsonTeamData.optString("icon"))
				.setData("intro",jsonTeamData.optString("intro"))
				.setData("notice",jsonTeamData.optString("notice"))
				.setData("type",jsonTeamData.optString("type"))
				.setData("total_size",jsonTeamData.optString("total_size"))
				.setData("real_size",jsonTeamData.optString("real_size"))
				.setData("user_id",jsonTeamData.optString("user_id"))
				.setData("status",jsonTeamData.optString("status"));
				Condition c = new Condition();
				// Limits the update to the team row whose id equals spaceId.
				c.rawAdd("id", spaceId);
					mTeam.update(c);
			} catch (Exception e) {
			}

			if (actionListener != null) {
				actionListener.finishContainer(); // 关闭容器
			}
		}

		@Override
		public boolean onError(String status, String response, DialogFragment loader) {
			return false;
		}
	};
}
