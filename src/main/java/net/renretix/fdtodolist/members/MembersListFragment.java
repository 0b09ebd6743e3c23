/*
 * Shows the current team's members in a pull-to-refresh list. A pull sends a GET request through
 * SyncRequest. A successful response is written to the database in a background transaction, and
 * onDataChanged then asks a TeamUserMap loader to read the members back. The loader's callback
 * stashes the rows in pendingItems and calls onReset, which refills the adapter or shows the empty
 * view. initView must run first, because it creates the loader, list and adapter that the later
 * steps use.
 */
package net.renretix.fdtodolist.members;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import net.renretix.fdtodolist.R;

import app.core.data.BaseModel;
import app.core.data.TodoDatabase;
import app.core.data.WhereBuilder;
import app.schedule.repeat.DbHelper;
import app.core.data.request.TeamUserMap;
import app.core.data.request.User;
import app.core.session.AppPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import net.renretix.fdtodolist.adapter.RoleMemberAdapter;
import net.renretix.fdtodolist.space.AcMemberDetail;
import net.renretix.fdtodolist.space.AcMembersInvite;
import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.BottomBarUtils;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class MembersListFragment extends SpaceFragment {

	private PullToRefreshListView listView;
	private RoleMemberAdapter adapter;
	private RequestQueue requestQueue;
	/**
	 * Rows handed from the loader callback to onReset. The field is null until the first load and
	 * is emptied after each copy into the adapter.
	 */
	private ArrayList<Map<String, String>> pendingItems = null;
	private TeamUserMap dataLoader;

	public static MembersListFragment newInstance(Bundle bundle) {
		MembersListFragment fragment = new MembersListFragment();
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public int getPosition() {
		return R.id.linerMembers;
	}

	private View.OnClickListener inviteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AcMembersInvite.class);
			startActivity(intent);
			getActivity().overridePendingTransition(2130837536,
					2130837544);
		}
	};

	@Override
	protected void initView() {
		super.initView();

		// The subclass sends loaded rows through onReset rather than straight to the adapter, so
		// that all list filling happens in one place.
		dataLoader = new TeamUserMap(spaceId) {
			@Override
			public void onListLoaded(
					ArrayList<Map<String, String>> extractInfo, int queryId) {
				super.onListLoaded(extractInfo, queryId);
				pendingItems = extractInfo;
				onReset();
			}
		};

		listView = (PullToRefreshListView) getView().findViewById(
				R.id.list_view);
		listView.setScrollingWhileRefreshingEnabled(true);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh header with the current date and time before starting the
				// network fetch.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				fetchMembers();
			}
		});

		ArrayList<Map<String, String>> users = new ArrayList<Map<String, String>>();
		// Starts empty; rows arrive only through onReset.
		adapter = new RoleMemberAdapter(getActivity(),
				2131361887, users);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(itemClickListener);

		BottomBarUtils.fillTextPair((LinearLayout) getView().findViewById(
				R.id.ly_empty), null, getString(2131558754));
		listView.setEmptyView((LinearLayout) getView().findViewById(
				R.id.ly_empty));

		ImageButton addBtn = (ImageButton) getView().findViewById(R.id.add);
		addBtn.setOnClickListener(inviteClickListener);
		addBtn.setVisibility(View.GONE);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is reduced by one for the header row that the pull-to-refresh
			// list places ahead of the adapter's items.
			Map<String, String> member = adapter
					.getItem(position - 1);

			Intent intent = new Intent();
			intent.setClass(getActivity(), AcMemberDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("user_id", member.get("user_id"));
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().overridePendingTransition(2130837536,
					2130837544);
		}
	};

	/**
	 * When the device is offline, the refresh indicator is stopped at once and a toast is shown,
	 * and no request is sent.
	 */
	private void fetchMembers() {
		if (!SyncRequest.isNetworkAvailable(getActivity())) {
			listView.onRefreshComplete();
			Toast.makeText(getActivity(), 2131558777,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Created on the first refresh and reused afterwards; onDestroy stops it and clears the
		// field.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getActivity());
		}

		Map<String, String> params = UserInfoParser.buildUserParams();
		// The team id is added to the standard user parameters so that the server returns that
		// team's members.
		params.put("team_id", AppPrefs.getInstance().getCurrentTeamId());

		SyncRequest request = new SyncRequest(getActivity(), requestQueue);
		request.setMethod(Request.Method.GET);
		request.setDialog(null);
		request.setUrl("https://www.service.example/api/v6/team/user");
		request.setCallback(responseListener);
		request.setParams(params);
		request.sendRequest();
	}

	/**
	 * Parses and stores members off the main thread, then triggers a reload on completion.
	 */
	private void storeMembers(final JSONObject response) {
		new AsyncTask<JSONObject, Integer, Integer>() {
			@Override
			protected Integer doInBackground(JSONObject... responses) {
				BaseModel model = new TeamUserMap(spaceId);
				BaseModel userModel = new User();

				JSONObject responseObj = responses[0];
				JSONObject usersObj;
				usersObj = responseObj.optJSONObject("data");

				TodoDatabase.getInstance().getDatabase().beginTransaction();
				try {
					String id;
					JSONObject item;
					@SuppressWarnings("unchecked")
					Iterator<String> keys = usersObj.keys();
					// Each key of the "data" object becomes the row's uid. The member row is
					// updated if one with the same user_id and team_id exists, and saved as new
					// otherwise, so repeated refreshes do not duplicate members.
					while (keys.hasNext()) {
						id = keys.next();
						item = usersObj.optJSONObject(id);
						DbHelper.fillValues(11, model, item);
						model.putValue("uid", id);
						WhereBuilder where = new WhereBuilder();
						where.whereEquals("user_id", item.opt("user_id"));
						where.whereEquals("team_id", spaceId);
						if (model.findOneSync(where) != null) {
							model.update(where);
						} else {
							model.save();
						}
						
						DbHelper.fillValues(101, userModel, item);
						// Saved without its own transaction because it already runs inside the
						// transaction opened above.
						userModel.saveWithoutTransaction();
					}
					// Reached only if every entry was stored without an exception.
					TodoDatabase.getInstance().getDatabase().setTransactionSuccessful();
				} catch (Exception e) {
					// a malformed response leaves the stored members unchanged
				} finally {
					TodoDatabase.getInstance().getDatabase().endTransaction();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Runs on the main thread, so the reload it starts can update the list.
				onDataChanged();
			}
		}.execute(response);
	}

	private SyncRequest.StatusHandler responseListener = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, android.support.v4.app.DialogFragment dialog) {
			// The indicator is stopped before parsing, so it stops even if the body is not valid
			// JSON.
			listView.onRefreshComplete();

			JSONObject json = null;
			try {
				json = new JSONObject(response);
				storeMembers(json);
			} catch (Exception e) {
			}
		}

		@Override
		public boolean onStatus(String status, String error, android.support.v4.app.DialogFragment dialog) {
			// Status replies also end the refresh so the spinner does not stay visible.
			listView.onRefreshComplete();
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2131361940, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MembersList");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MembersList");
	}

	@Override
	public void onDestroy() {
		// Stops pending network work so that no callbacks reach the fragment after it is
		// destroyed.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDataChanged() {
		super.onDataChanged();

		// 加载数据
		dataLoader.loadTeamUsers(AppPrefs.getInstance().getCurrentTeamId(),
				true);
	}

	@Override
	public void onReset() {
		super.onReset();

		// The adapter is cleared first, so a reset with no pending rows leaves the list empty.
		adapter.clear();

		if (pendingItems != null) {
			// ArrayAdapter.addAll only exists from API 11, so older devices add the rows one at a
			// time.
			if (Build.VERSION.SDK_INT >= 11) {
				adapter.addAll(pendingItems);
			} else {
				for (Map<String, String> item : pendingItems) {
					adapter.add(item);
				}
			}
			pendingItems.clear();
		}

		int size = adapter.getCount();
		// When nothing is loaded, the empty layout is filled with its message text and set again
		// as the list's empty view.
		if (size == 0) {
			BottomBarUtils.showTextPairRes(
					(LinearLayout) getView().findViewById(R.id.ly_empty),
					2131558913, 2131558914);
			listView.setEmptyView((LinearLayout) getView().findViewById(
					R.id.ly_empty));
		}
	}
}
