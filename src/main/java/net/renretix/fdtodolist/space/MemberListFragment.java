/*
 * Shows the members of one team in a list. Once the view exists, the base class calls
 * bindBackButton, which reads the team and user ids from the arguments. It then attaches an empty
 * MemberListAdapter and starts a TeamUserMap loader. Each loaded batch replaces the adapter's
 * contents, and tapping a row opens a confirmation dialog.
 */
package net.renretix.fdtodolist.space;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.core.data.request.TeamUserMap;
import app.core.session.AppPrefs;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.adapter.MemberListAdapter;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.R;

/**
 * 功能：群组成员列表页
 */
public class MemberListFragment extends SpaceBaseFragment {
	private String teamId;
	private String userId;
	private ListView listView;
	private MemberListAdapter adapter;
	private TeamUserMap loader;



	/**
	 * Stores both ids as arguments, where bindBackButton reads them back.
	 */
	public static MemberListFragment newInstance(String groupid, String userid) {
		// 实例化
		MemberListFragment fragment = new MemberListFragment();
		// 携带参数
		Bundle args = new Bundle();
		args.putString("", groupid);
		args.putString("user_id", userid);
		fragment.setArguments(args);
		// 返回窗体
		return fragment;
	}

	/**
	 * Runs from the base class's onActivityCreated, after onCreateView, so getView is non-null
	 * here.
	 */
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		// 获得群组ID
		Bundle bundle = getArguments();
		if (bundle != null) {
			teamId = bundle.getString("");
			userId = bundle.getString("user_id");
		}
		listView = (ListView)getView().findViewById(2131231251);
		// The adapter starts with an empty list and receives the current user id and the row click
		// listener.
		adapter = new MemberListAdapter(this.getActivity(), 2131361888, new ArrayList<Map<String, String> >(), userId, itemClickListener);
		listView.setAdapter(adapter);
		// 加载数据
		loader = (new TeamUserMap(AppPrefs.getInstance().getCurrentTeamLongId()) {
			@Override
			public void onListLoaded(ArrayList<Map<String, String>> entries,
					int pageIndex) {
				super.onListLoaded(entries, pageIndex);
				// Clears before adding, so each onListLoaded call shows only that call's entries
				// rather than appending pages.
				adapter.clear();
				// ArrayAdapter.addAll exists only from API 11, so older devices add entries one by
				// one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					adapter.addAll(entries);
				} else {
					for (Map<String, String> entry : entries) {
						adapter.add(entry);
					}
				}
			}
		});
		loader.loadTeamUsers(teamId, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2131361840, container, false);
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer)v.getTag();
			// The row index comes from the clicked view's tag; a missing or negative tag is
			// ignored.
			if (position == null || position < 0) {
				return;
			}
			Map<String, String> m = adapter.getItem(position);
			FragmentManager fm = getChildFragmentManager();
			// Shows a confirm dialog with request code 1 on the child fragment manager.
			ConfirmDialog cs = ConfirmDialog.newInstance(1, getString(2131558730), getString(2131559031), getString(2131558482), getString(R.string.cancel));
			cs.show(fm, "");
		}
	};

	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			progressDialog = LoadingDialog.newInstance("");
			progressDialog.show(getChildFragmentManager(), "dialog");
		}
	};
}
