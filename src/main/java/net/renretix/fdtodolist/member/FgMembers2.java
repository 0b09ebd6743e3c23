/*
 * Shows the members of the current team space in a pull-to-refresh list. updateData asks
 * MTeamUserMap for the stored user list, and its receSelectResult override keeps the rows and
 * calls updateUI to refill the adapter. Pulling down fetches the list from the server with Volley.
 * writeTeamUserData then stores the response in the local database in one transaction on a
 * background thread and calls updateData again, so the list is redrawn from the database, not from
 * the response. Tapping a row opens the member detail screen.
 */
package net.renretix.fdtodolist.member;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.GroupDB;
import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MTeamUserMap;
import cn.fenvefen.xsqlite.model.MUser;
import cn.fenvefen.xsqlite.util.BatchData;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.RoleMemberAdapter;
import net.renretix.fdtodolist.cates.CateBaseFg;
import net.renretix.fdtodolist.space.AcMemberDetail;
import net.renretix.fdtodolist.space.AcMembersInvite;
import net.renretix.fdtodolist.util.UserInfoUtil;
import net.renretix.fdtodolist.util.WebUtil;
import net.renretix.fdtodolist.widget.CWEmptyView;

import org.json.JSONObject;

/**
 * @Description 成员列表
 * 
 */
public class FgMembers2 extends CateBaseFg {

	private PullToRefreshListView list;
	private RoleMemberAdapter adapter;
	private MTeamUserMap mTeamUserMap;
	/**
	 * Rows handed over by the database callback; updateUI copies them into the adapter and then
	 * clears this list.
	 */
	private ArrayList<Map<String, String>> data = null;
	
	/**
	 * Created lazily on the first network refresh; it stays null until then, which is why
	 * onDestroy checks it before stopping it.
	 */
	private RequestQueue mQueue;
	
	public FgMembers2() {
	}

	public static FgMembers2 newInstance(Bundle args) {
		FgMembers2 fragment = new FgMembers2();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ez_fg_members, container, false);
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
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}
	
	@Override
	protected void init() {
		super.init();
		// Query results arrive through this override, which stores the rows and redraws the list.
		mTeamUserMap = new MTeamUserMap(spaceId){
			@Override
			public void receSelectResult(ArrayList<Map<String, String>> rsList,
					int searchID) {
				super.receSelectResult(rsList, searchID);
				FgMembers2.this.data = rsList;
				FgMembers2.this.updateUI();
			}
		};
		list = (PullToRefreshListView) getView().findViewById(R.id.memberlist);
		list.setScrollingWhileRefreshingEnabled(true);
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getSpaceUserList();
			}
		});
		
		adapter = new RoleMemberAdapter(getActivity(), R.layout.ez_at_members, new ArrayList<Map<String, String>>());
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(onListItemClick);
		
		// This first empty view shows loading text; updateUI replaces it with the "no members" tip
		// when the adapter ends up empty.
		list.setEmptyView(CWEmptyView.buildSimpleEmptyView(
				(LinearLayout) getView().findViewById(R.id.emptyview), null,
				getString(R.string.loading)));

		ImageButton ibtAdd = (ImageButton) getView().findViewById(R.id.add);
		ibtAdd.setOnClickListener(onibtAddClick);
		
		ibtAdd.setVisibility(View.GONE);
	}
	
	@Override
	public void updateData() {
		super.updateData();
		// Queries by the current space id from DUserInfo; the rows come back through
		// receSelectResult above.
		mTeamUserMap.getFullUserList(DUserInfo.getInstance().getCurSpaceId(), true);
	}
	@SuppressLint("NewApi")
	@Override
	public void updateUI() {
		super.updateUI();
		adapter.clear();
		if (data != null) {
			// addAll exists only from API 11, so older versions add the rows one at a time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				adapter.addAll(data);
			}else{
				for (Map<String, String> item : data) {
					adapter.add(item);
				}
			}
			data.clear();
		}
		if (adapter.getCount() == 0) {
			list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview),
					R.string.tip_member_list_empty_main, R.string.tip_member_list_empty_sub));
		}
	}

	@Override
	public int getDisplayContentType() {
		return R.id.lbt_member;
	}
	private View.OnClickListener onibtAddClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			Intent i = new Intent();
			i.setClass(getActivity(), AcMembersInvite.class);
			startActivity(i);

			getActivity().overridePendingTransition(R.anim.right_in,
					R.anim.stay);
		}
	};
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The pull-to-refresh list counts its header as row 0, so tapping the first member
			// gives position 1 and adapter item 0.
			Map<String, String> item = (Map<String, String>) adapter.getItem(position - 1);

			Intent i = new Intent();
			i.setClass(getActivity(), AcMemberDetail.class);
			Bundle b = new Bundle();
			b.putString("user_id", item.get("user_id"));
			i.putExtras(b);
			startActivity(i);

			getActivity().overridePendingTransition(R.anim.right_in,
					R.anim.stay);
		}
	};
	private void getSpaceUserList() {

		// With no network the refresh indicator is ended at once; otherwise it would keep
		// spinning.
		if (!WebUtil.isNetworkConnected(getActivity())) {
			list.onRefreshComplete();
			Toast.makeText(getActivity(), R.string.net_not_find_please_set,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The request queue is created on the first refresh and reused afterwards.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(getActivity());
		}
		// Request parameters are the base user authority data plus team_id set to the current
		// space.
		Map<String, String> params = UserInfoUtil.getUserBaseAuthorityData();
		params.put("team_id", DUserInfo.getInstance().getCurSpaceId());
		WebUtil webUtil = new WebUtil(getActivity(), mQueue);
		webUtil.setMethod(Request.Method.GET).setLoader(null)
				.setUrl("https://www.todoapp.example/api/v6/team/user")
				.setWebCommListener(spaceUserListListener).setParams(params)
				.startNetComm();
	}

	private WebUtil.WebCommListener spaceUserListListener = new WebUtil.WebCommListener() {

		@Override
		public void onSucess(String response, DialogFragment loader) {
			// The indicator is stopped before parsing, so a malformed response still ends the
			// refresh; parse errors are swallowed, and nothing is written then.
			list.onRefreshComplete();
			try {
				JSONObject jsonContent = new JSONObject(response);

				writeTeamUserData(jsonContent);

			} catch (Exception e) {
			}
		}

		@Override
		public boolean onError(String status, String response,
				DialogFragment loader) {
			list.onRefreshComplete();
			return false;
		}
	};

	private void writeTeamUserData(JSONObject users) {
		// The database writes run off the main thread; onPostExecute runs back on the main thread
		// to reload the list.
		AsyncTask<JSONObject, Integer, Integer> asyncWrite = new AsyncTask<JSONObject, Integer, Integer>() {
			
			@Override
			protected Integer doInBackground(JSONObject... params) {

				MTeamUserMap mTeamUserMap = new MTeamUserMap(spaceId);
				MUser mUser = new MUser();

				// The "data" object maps each uid key to one user record.
				JSONObject userData = params[0].optJSONObject("data");

				GroupDB.getInstance().getRawDb().beginTransaction();
				try {
					Iterator<String> iter = userData.keys();
					while (iter.hasNext()) {//用于更新、插入操作
						String key = iter.next();
						JSONObject jsonItem = userData.optJSONObject(key);
						BatchData.fromJsonToTargetModel(
								11, 
								mTeamUserMap, jsonItem, new String[0]);
						// The uid comes from the JSON key, not from the record fields.
						mTeamUserMap.setData("uid", key);
						
						// An existing row with the same user_id and team_id is updated and any
						// other is inserted, so repeated refreshes do not duplicate members.
						Condition c = new Condition();
						c.rawAdd("user_id", jsonItem.opt("user_id"))
						.rawAdd("team_id", spaceId);
						
						if( mTeamUserMap.find(c) != null )
						{
							mTeamUserMap.update(c);
						}
						else
						{
							mTeamUserMap.add();
						}
						
						// The same record also fills an MUser, which is added or replaced in the
						// user table.
						BatchData.fromJsonToTargetModel(
								101, 
								mUser, jsonItem, new String[0]);
						mUser.addOrReplace();
					}
					// Reached only when every record was written without an exception;
					// endTransaction in finally then commits, and it closes the transaction in
					// either case.
					GroupDB.getInstance().getRawDb().setTransactionSuccessful();
				} catch (Exception e) {
					// 写入失败时不提交，事务回滚
				} finally {
					GroupDB.getInstance().getRawDb().endTransaction();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				
				// Reloads from the database whatever the write outcome, so after a rollback the
				// list shows the earlier rows.
				updateData();
			}
		};
		asyncWrite.execute(users);
	}
}
