/*
 * Lists the members of one team. newInstance stores the team id and admin id as arguments. initUI
 * reads them, attaches an empty AdapterMemberManager, and asks an MTeamUserMap bound to the
 * current space for the team's full user list. The overridden receSelectResult then replaces the
 * adapter rows with the result. The remove handler reads a row position from the clicked view's
 * tag, looks up that member row and opens a confirmation dialog.
 */
package net.renretix.fdtodolist.space;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MTeamUserMap;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.AdapterMemberManager;
import net.renretix.fdtodolist.common.fg.FgDialogSimple;
import net.renretix.fdtodolist.fragment.FgLoaderDialog;

/**
 * 团队成员管理界面
 */
public class FgSpaceDetailMembers extends FgSpaceDetail {
	/**
	 * Dialog id handed to FgDialogSimple for the remove-member confirmation.
	 */
	private static final int DialogId_RemoveMember = 1;
	private ListView listView;// 成员列表项目
	private AdapterMemberManager adapter;
	private String teamId;
	private String adminId;
	private MTeamUserMap mTeamUserMap;

	public static FgSpaceDetailMembers newInstance(String teamId, String adminId) {
		FgSpaceDetailMembers fragment = new FgSpaceDetailMembers();
		Bundle args = new Bundle();
		// The keys "id" and "user_id" must match the ones initUI reads back.
		args.putString("id", teamId);
		args.putString("user_id", adminId);
		fragment.setArguments(args);
		return fragment;
	}

	public FgSpaceDetailMembers() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ez_ac_members_manage, container, false);
	}

	@Override
	protected void initUI() {
		super.initUI();
		Bundle b = getArguments();
		if (b != null) {
			teamId = b.getString("id");
			adminId = b.getString("user_id");
		}
		listView = (ListView)getView().findViewById(R.id.memberlist);
		// The list starts empty; rows arrive later through receSelectResult. The admin id and the
		// remove listener are handed to the adapter.
		adapter = new AdapterMemberManager(getActivity(),
				R.layout.ez_at_members_manage, new ArrayList<Map<String, String>>(), adminId, onbtRemoveClick);
		listView.setAdapter(adapter);

		// An anonymous subclass overrides the result callback so the query rows land in this
		// fragment's adapter.
		mTeamUserMap = new MTeamUserMap(DUserInfo.getInstance().getCurSpaceIdAsLong()) {

			@Override
			public void receSelectResult(ArrayList<Map<String, String>> rsList,
					int searchID) {
				super.receSelectResult(rsList, searchID);
				// Clearing first makes a repeated result replace the list instead of appending to
				// it.
				adapter.clear();
				// ArrayAdapter.addAll only exists from API level 11, so older devices add the rows
				// one at a time.
				if (Build.VERSION.SDK_INT >= 11) {
					adapter.addAll(rsList);
				} else {
					for (Map<String, String> map : rsList) {
						adapter.add(map);
					}
				}
			}

		};

		mTeamUserMap.getFullUserList(teamId, true); // 获取用户列表
	}

	private View.OnClickListener onbtClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loaderDialog = FgLoaderDialog.newInstance("正在修改...");
			loaderDialog.show(getChildFragmentManager(), "dialog");
		}
	};

	/**
	 * 删除成员按钮
	 */
	private View.OnClickListener onbtRemoveClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag should hold the row position; a missing or negative tag ignores the click.
			Integer position = (Integer)v.getTag();
			if (position == null || position < 0) {
				return;
			}
			final Map<String, String> mapMember = (Map<String, String>) adapter.getItem(position);

			FragmentManager fm = getChildFragmentManager();
			// The dialog uses the quit-space label, intro, confirm and cancel strings.
			FgDialogSimple fdsSplit = FgDialogSimple.newInstance(DialogId_RemoveMember,
					getString(R.string.label_space_quit),
					getString(R.string.tip_space_quit_intro),
					getString(R.string.btlabel_space_quit),
					getString(R.string.cancel));
			fdsSplit.show(fm, "");
		}
	};
}
