/*
 * Shows the user's messages in a pull-to-refresh list, fetched page by page with a GET through
 * SyncRequest. The base class's onActivityCreated calls initNavButton, which builds the Volley
 * queue, list and adapter; the base onResume then calls refreshData, which clears the list and
 * asks for page 1. A pull from the start reloads page 1 and a pull from the end asks for the next
 * page. apiCallback reads the shared refreshMode to decide between replacing and appending, except
 * on the very first reply, which goes through messages and onDataLoaded.
 */
package net.renretix.fdtodolist.navglobal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.MessageAdapter;
import net.renretix.fdtodolist.activity.AcMsgContent;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;
import net.renretix.fdtodolist.widget.BottomBarUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListFragment extends BaseNavFragment {
	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	private PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.PULL_FROM_START;
	protected RequestQueue requestQueue;
	/**
	 * Page of the last request: 1 after a pull from start, one higher per pull from end, stepped
	 * back when a pull from end fails.
	 */
	private int page = 0;
	/**
	 * True until the first successful reply, which fills messages and goes through onDataLoaded
	 * instead of straight into the adapter.
	 */
	private boolean firstLoad = true;
	private ArrayList<JSONObject> messages;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			String TAG = "the position :";
			TAG += arg2;

			Intent intent = new Intent();
			Bundle params = new Bundle();
			// the pull-to-refresh header occupies position 0
			params.putString("msg", adapter.getItem(arg2 - 1).toString());
			intent.putExtras(params);
			intent.setClass(getActivity(), AcMsgContent.class);
			startActivity(intent);
		}
	};

	private void requestMessages() {
		// With no network the spinner is stopped and the empty view shows the want_we_quit text;
		// page is untouched, so the next pull asks again for the same page.
		if (!SyncRequest.isNetworkAvailable(getActivity())) {
			listView.onRefreshComplete();
			PullToRefreshAdapterViewBase t = (PullToRefreshAdapterViewBase) listView;
			LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.pt_no_data);
			BottomBarUtils.fillTextPair(emptyView, getString(R.string.want_we_quit), null);
			t.setEmptyView(emptyView);
			return;
		}

		Map<String, String> params = UserInfoParser.buildUserParams();
		// Example: starting at page 1, two pulls from end request pages 2 and 3; a pull from start
		// sends page 1 again.
		if (refreshMode == PullToRefreshBase.Mode.PULL_FROM_START) {
			page = 1;
		} else {
			page++;
		}
		params.put("page", page + "");
		params.put("page_size", "100");

		SyncRequest syncRequest = new SyncRequest(getActivity(), requestQueue);
		syncRequest.setMethod(Request.Method.GET);
		syncRequest.setDialog(null);
		syncRequest.setUrl("https://www.app.example/api/v6/message/base");
		syncRequest.setCallback(apiCallback);
		syncRequest.setParams(params);
		syncRequest.sendRequest();
	}

	private SyncRequest.StatusHandler apiCallback = new SyncRequest.StatusHandler() {
		@Override
		public void onSuccess(String response, android.support.v4.app.DialogFragment activity) {
			// The spinner is stopped before parsing, so it ends even when the body cannot be
			// parsed.
			listView.onRefreshComplete();

			if (firstLoad) {
				firstLoad = false;
				dataLoaded = true;

				try {
					JSONObject obj = new JSONObject(response);
					// If "data" is missing, arr is null and arr.length() throws into the catch,
					// leaving messages empty; if the body is not JSON, messages keeps its earlier
					// value, null on the first load.
					JSONArray arr = obj.optJSONArray("data");

					messages = new ArrayList<JSONObject>();
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							messages.add(arr.optJSONObject(i));
						}
					}

				} catch (Exception e) {
				}

				onDataLoaded();
			} else {
				// A pull from start replaces the list; a pull from end appends the new page under
				// the rows already shown.
				if (refreshMode == PullToRefreshBase.Mode.PULL_FROM_START) {
					adapter.clear();

					try {
						JSONObject obj = new JSONObject(response);
						JSONArray arr = obj.optJSONArray("data");
						if (arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								adapter.add(arr.optJSONObject(i));
							}
						}
					} catch (Exception e) {
					}
				} else {
					try {
						JSONObject obj = new JSONObject(response);
						JSONArray arr = obj.optJSONArray("data");
						if (arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								adapter.add(arr.optJSONObject(i));
							}
						}
					} catch (Exception e) {
					}
				}

				adapter.notifyDataSetChanged();

				// Only when nothing at all is listed does the empty view switch to the
				// no_unread_msg text.
				if (adapter.getCount() == 0) {
					PullToRefreshAdapterViewBase t = (PullToRefreshAdapterViewBase) listView;
					LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.pt_no_data);
					BottomBarUtils.fillTextPair(emptyView, getString(R.string.no_unread_msg), null);
					t.setEmptyView(emptyView);
				}
			}
		}

		@Override
		public boolean onStatus(String type, String message, android.support.v4.app.DialogFragment activity) {
			listView.onRefreshComplete();
			// Status 5 renews the token and resends the same page, so the page is kept for it.
			if (refreshMode != PullToRefreshBase.Mode.PULL_FROM_START && !"5".equals(type)) {
				page--;
			}
			return false;
		}
	};

	public static MessageListFragment newInstance() {
		MessageListFragment fragment = new MessageListFragment();

		Bundle args = new Bundle();
		return fragment;
	}

	@Override
	protected void initNavButton() {
		super.initNavButton();

		// If the view is built again, the old queue is stopped before a new one replaces it.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		requestQueue = Volley.newRequestQueue(getActivity());

		listView = (PullToRefreshListView) getView().findViewById(R.id.ptl_msglist);
		listView.setScrollingWhileRefreshingEnabled(true);
		// BOTH enables pulls at the top, which reload, and at the bottom, which load the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 第一步：格式化当前时间
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 第二步：更新刷新标签
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 第三步：执行刷新操作
				String TAG = "the refresh direction :";
				TAG += refreshView.getCurrentMode();

				// The mode is stored before the request because requestMessages and apiCallback
				// both read it to pick reload or next page.
				refreshMode = refreshView.getCurrentMode();
				requestMessages();
			}
		});

		adapter = new MessageAdapter(getActivity(), R.layout.page_messages_item, new ArrayList<JSONObject>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void refreshData(int force) {
		// Runs on every resume and sync broadcast; it always starts over at page 1 and shows the
		// loading text while the list is empty.
		adapter.clear();

		PullToRefreshAdapterViewBase t = (PullToRefreshAdapterViewBase) listView;
		LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.pt_no_data);
		BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.loading_simple));
		t.setEmptyView(emptyView);

		refreshMode = PullToRefreshBase.Mode.PULL_FROM_START;
		requestMessages();
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();

		adapter.clear();
		if (messages != null && messages.size() > 0) {
			// ArrayAdapter.addAll exists only from API 11, so older systems add the rows one at a
			// time.
			if (Build.VERSION.SDK_INT >= 11) {
				adapter.addAll(messages);
			} else {
				for (JSONObject map : messages) {
					adapter.add(map);
				}
			}
		} else {
			// No stored messages, whether from an empty reply or unparsable JSON, leads to the
			// no_unread_msg text.
			PullToRefreshAdapterViewBase t = (PullToRefreshAdapterViewBase) listView;
			LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.pt_no_data);
			BottomBarUtils.fillTextPair(emptyView, getString(R.string.no_unread_msg), null);
			t.setEmptyView(emptyView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_nav_msglist, container, false);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("Messages");
	}

	@Override
	public void onResume() {
		// super.onResume already triggers refreshData(1), so the request starts before the
		// analytics page start is recorded.
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("Messages");
	}

	@Override
	public void onDestroy() {
		if (requestQueue != null) {
			// A stopped queue still delivers a reply already on its way, so the requests are
			// cancelled first and no callback reaches the closed screen.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			requestQueue.stop();
		}
		super.onDestroy();
	}
}
