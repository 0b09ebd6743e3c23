/*
 * Shows the current user's teams in a pull-to-refresh list. A header row holds the join and create
 * buttons, and tapping a team opens its detail screen. Each resume, and each local down-sync
 * broadcast, asks teamDao to reload the user's teams. The onListLoaded override refills the
 * adapter and toggles the empty view. A pull-to-refresh posts the user params to the server. The
 * team array in the response is then written into the team and team-user tables on a background
 * task, and the list is reloaded from the local store afterwards.
 */
package net.renretix.fdtodolist.space;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.core.data.BaseModel;
import app.core.data.WhereBuilder;
import app.schedule.repeat.DbHelper;
import app.core.data.request.Team;
import app.core.data.request.TeamUserMap;
import app.core.session.AppPrefs;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.TaskListAdapter;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;

public class AcGroupList extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
	/**
	 * Set to the activity itself in onCreate and used for toasts, intents and requests.
	 */
	private Context context;
	private TaskListAdapter teamAdapter;
	private ListView listView;
	/**
	 * One model instance reused as a field buffer for every team row written in saveTeams; it also
	 * serves list reloads.
	 */
	private Team teamDao;
	private TeamUserMap memberDao;
	private SwipeRefreshLayout refreshLayout;
	protected RequestQueue requestQueue;
	/**
	 * Obtained in onResume, so it is null until the first resume.
	 */
	private LocalBroadcastManager broadcastFilterReceiver;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header view added in initViews sits at position 0, so subtracting 1 gives the
			// adapter index; a header tap yields -1 and is ignored.
			position -= 1;//header offset
			if (position >= 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Map<String, String> info = (Map<String, String>)teamAdapter.getItem(position);
				bundle.putString("id", info.get("id"));
				intent.putExtras(bundle);
				intent.setClass(context, AcSpaceDetail.class);
				startActivity(intent);
				overridePendingTransition(2130837536, 2130837544);
			}
		}
	};
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				exitPage();
				break;
			case R.id.btn_add:
				openCreateSpace();
				break;
			
			case R.id.btn_join_project:
				openGroupSearch();
				break;
				
			default:
			}
		}
	};
	
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			fetchTeamList();
		}
	};
	
	private SyncRequest.StatusHandler teamListCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, DialogFragment dialog) {
			// The spinner is stopped before parsing so it ends even when the body is not valid
			// JSON.
			refreshLayout.setRefreshing(false);
			try {
				JSONObject rsp = new JSONObject(response);
				// optJSONArray gives null when "data" is missing or not an array, and saveTeams
				// then returns without a reload.
				JSONArray list = rsp.optJSONArray("data");
				saveTeams(list);
			}
			catch (Exception e) {
			}
		}

		@Override
		public boolean onStatus(String event, String data, DialogFragment dialog) { 
			return false;
		}
	};
	
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered only between onResume and onPause, so broadcasts while paused are missed;
			// onResume reloads anyway.
			reloadTeams();
		}
	};
	
	private void saveTeams(JSONArray teams) {
		if (teams == null)
			return;
		if (teams.length() == 0)
			return;
		
		// Database writes run off the UI thread; onPostExecute runs on the UI thread once every
		// row is written and reloads the list.
		new AsyncTask<JSONArray, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(JSONArray... params) {
				JSONArray teams = params[0];
				for (int i = 0; i < teams.length(); i++) {
					JSONObject team = teams.optJSONObject(i);
					// Copies the JSON team's fields into teamDao's buffer before the upsert below.
					DbHelper.fillValues(12, teamDao, team, new String[0]);
					WhereBuilder where = new WhereBuilder();
					where.whereEquals("id", team.optString("id"));
					// Upsert keyed by "id": an existing row is updated, otherwise a new one is
					// saved, so a team already stored is not duplicated.
					if (teamDao.findOneSync(where) != null)
						teamDao.update(where);
					else
						teamDao.save();
					BaseModel member = memberDao;
					member.putValue("role", team.optString("id"));
					member.putValue("status", 0);
					member.putValue("team_id", team.optString("id"));
					member.putValue("role", team.optString("role"));
					// The membership row is keyed by the pair of team_id and the local user id and
					// upserted the same way.
					member.putValue("user_id", AppPrefs.getInstance().getLocalUserId());
					where = new WhereBuilder();
					where.whereEquals("team_id", team.optString("id"));
					where.whereEquals("user_id", AppPrefs.getInstance().getLocalUserId());
					if (memberDao.findOneSync(where) != null)
						memberDao.update(where);
					else
						memberDao.save();
				}
				// The result is never inspected; onPostExecute only reloads.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				reloadTeams();
			}
		}.execute(teams);
	}
	
	private void exitPage() {
		finish();
		overridePendingTransition(2130837544, 2130837537);
	}
	
	private void fetchTeamList() {
		// When offline, the spinner that onRefresh started is cleared here, since no callback will
		// arrive.
		if (!SyncRequest.isNetworkAvailable(context)) {
			Toast.makeText(context, 2131558777, Toast.LENGTH_SHORT).show();
			refreshLayout.setRefreshing(false);
			return;
		}
		Map<String, String> params = UserInfoParser.buildUserParams();
		SyncRequest req = new SyncRequest(context, requestQueue);
		req.setMethod(Request.Method.POST);
		req.setUrl("https://www.app-backend.example/api/v6/team/list");
		req.setCallback(teamListCallback);
		req.setParams(params);
		req.sendRequest();
	}
	
	private void initViews() {
		// Header with the join and create buttons; adding it to the list is what shifts item
		// positions by one.
		LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(2131361965,null);
		LinearLayout join_project = (LinearLayout)layout.findViewById(R.id.btn_join_project);
		LinearLayout add_space = (LinearLayout)layout.findViewById(R.id.btn_add);
		join_project.setOnClickListener(buttonClickListener);
		add_space.setOnClickListener(buttonClickListener);
		listView = (ListView)findViewById(R.id.list_projects);
		listView.addHeaderView(layout);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.default_swipe_refresh_widget);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorScheme(2131034218, 2131034222, 2131034226, 2131034230);
		((ImageButton)findViewById(R.id.btn_back)).setOnClickListener(buttonClickListener);
		((ImageButton)findViewById(com.telly.floatingaction.R.id.add)).setOnClickListener(buttonClickListener);
		((ImageButton)findViewById(2131231360)).setOnClickListener(buttonClickListener);
		// The adapter starts empty with the empty view shown until onListLoaded fills it.
		teamAdapter = new TaskListAdapter(this, 2131361885, new ArrayList<Map<String, String>>());
		listView.setAdapter(teamAdapter);
		(findViewById(R.id.layout_empty)).setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private void openCreateSpace(){
		Intent intent = new Intent();
		intent.setClass(context, AcSpaceCreate.class);
		startActivity(intent);
		overridePendingTransition(2130837536, 2130837544);
	}

	private void openGroupSearch(){
		Intent intent = new Intent();
		intent.setClass(context, AcGroupSearch.class);
		startActivity(intent);
		overridePendingTransition(2130837536, 2130837544);
	}
	
	private void reloadTeams() {
		teamDao.loadTeams(AppPrefs.getInstance().getLocalUserId(), true);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(2130837516, 2130837519);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361833);
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		context = this;
		requestQueue = Volley.newRequestQueue(this);
		// Anonymous Team bound to the current team id; its onListLoaded override replaces the
		// adapter contents with each loaded list.
		teamDao = new Team(AppPrefs.getInstance().getCurrentTeamLongId()) {
			@Override
			public void onListLoaded(ArrayList<Map<String, String>> list, int tag) {
				super.onListLoaded(list, tag);
				// Clearing first makes each load a full replace; addAll exists from Honeycomb,
				// older versions add one item at a time.
				teamAdapter.clear();
				if (list != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						teamAdapter.addAll(list);
					else {
						for (Map<String, String> item : list)
							teamAdapter.add(item);
					}
					(findViewById(R.id.layout_empty)).setVisibility(View.GONE);
					teamAdapter.notifyDataSetChanged();
				}
				// Covers both a null list and an empty non-null list, so the empty view returns
				// whenever nothing was added.
				if (teamAdapter.getCount() == 0)
					(findViewById(R.id.layout_empty)).setVisibility(View.VISIBLE);
			}
		};
		memberDao = new TeamUserMap(0L);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		try {
			// onPause has already unregistered the receiver, so this second unregister is wrapped
			// in a catch that ignores any exception.
			broadcastFilterReceiver.unregisterReceiver(syncReceiver);
		}
		catch (Exception e) {
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupsList");
		MobclickAgent.onPause(this);
		// Pairs with the registration in onResume.
		broadcastFilterReceiver.unregisterReceiver(syncReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		broadcastFilterReceiver = LocalBroadcastManager.getInstance(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.renretix.fdtodolist.down_sync_new_data");
		broadcastFilterReceiver.registerReceiver(syncReceiver, filter);
		// Reloading on every resume picks up teams created or joined in the screens this one
		// opens.
		reloadTeams();
		MobclickAgent.onPageStart("GroupsList");
		MobclickAgent.onResume(this);
	}
}
