/*
 * Shows the user's messages in a pull-to-refresh list, loaded page by page from the message API
 * through a Volley queue owned by the fragment. Pulling from the top reloads page 1 and replaces
 * the list, while pulling from the bottom requests the next page and appends it. updateData runs
 * on every resume and on the base class's sync broadcast; it clears the list and starts a page-1
 * load. The first successful reply goes through dataLoaded and updateUI, and later replies change
 * the adapter directly. Tapping a row opens that message's JSON in AcMsgContent.
 */
package net.renretix.fdtodolist.navglobal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcMsgContent;
import net.renretix.fdtodolist.adapter.AdapterMessages;
import net.renretix.fdtodolist.util.UserInfoUtil;
import net.renretix.fdtodolist.util.WebUtil;
import net.renretix.fdtodolist.widget.CWEmptyView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FgMessages extends FgNavGlobalBase {

	private PullToRefreshListView mMessageList;
	/**
	 * Direction of the pending request. refreshMessage reads it to choose between resetting and
	 * advancing curPage, and the success and error callbacks read it again.
	 */
	private PullToRefreshBase.Mode pullMode = PullToRefreshBase.Mode.PULL_FROM_START;
	/**
	 * Last page requested; 0 until the first load, which sets it to 1.
	 */
	private int curPage = 0;
	/**
	 * True until the first successful reply and never set back, so every later reply takes the
	 * direct-adapter path.
	 */
	private boolean isFirst = true;
	private AdapterMessages adapter;
	private ArrayList<JSONObject> dataLoaded;

	protected RequestQueue mQueue;

	/**
	 * 获取条数
	 */
	public static final int PageSize = 100;

	public static FgMessages newInstance() {
		FgMessages fragment = new FgMessages();
		Bundle args = new Bundle();
		return fragment;
	}

	public FgMessages() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ez_fg_messages, container, false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Messages");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Messages");
	}

	@Override
	protected void initUI() {
		super.initUI();

		// The queue is created with the view and stopped and dropped in onDestroyView.
		mQueue = Volley.newRequestQueue(getActivity());

		mMessageList = (PullToRefreshListView) getView().findViewById(R.id.message_list);
		mMessageList.setScrollingWhileRefreshingEnabled(true);
		// BOTH lets the user pull at either end; the listener below records which end was used.
		mMessageList.setMode(PullToRefreshBase.Mode.BOTH);
		mMessageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				Log.d("ICY", "the refresh direction :" + refreshView.getCurrentMode());
				// getCurrentMode reports which end this gesture pulled from, and refreshMessage
				// pages by it.
				pullMode = refreshView.getCurrentMode();

				refreshMessage();
			}

		});

		adapter = new AdapterMessages(getActivity(), R.layout.ez_at_messages, new ArrayList<JSONObject>());
		mMessageList.setAdapter(adapter);
		mMessageList.setOnItemClickListener(onListItemClick);
	}

	@Override
	public void updateData(int mode) {
		adapter.clear();
		// While the request runs, the empty view shows a loading text instead of the no-messages
		// tip.
		mMessageList.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview), null, getString(R.string.loading)));
		// Forced to page 1, so a refresh triggered by resume or a broadcast starts over rather
		// than appending.
		pullMode = PullToRefreshBase.Mode.PULL_FROM_START;
		refreshMessage();
	}

	@Override
	public void updateUI() {
		super.updateUI();

		adapter.clear();
		if (dataLoaded != null && dataLoaded.size() > 0) {
			// ArrayAdapter.addAll exists only from API 11, so older devices add the items one by
			// one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				adapter.addAll(dataLoaded);
			else {
				for (JSONObject item : dataLoaded)
					adapter.add(item);
			}
		} else {
			// A null or empty dataLoaded ends here with the no-messages tip, including a first
			// reply that could not be parsed.
			mMessageList.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview), getString(R.string.tip_msg_no_one), null));
		}
	}

	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d("ICY", "the position :" + position); // start with 1
			Intent i = new Intent();
			Bundle b = new Bundle();
			// The refreshable list counts its header row as position 0, so subtracting 1 gives the
			// adapter index. The message is passed on as its JSON string.
			b.putString("msg", adapter.getItem(position - 1).toString());
			i.putExtras(b);
			i.setClass(getActivity(), AcMsgContent.class);
			startActivity(i);
		}
	};

	/**
	 * 刷新消息
	 */
	private void refreshMessage() {
		// Without a network the pull spinner is stopped at once and curPage is left unchanged.
		if (!WebUtil.isNetworkConnected(getActivity())) {
			mMessageList.onRefreshComplete();
			mMessageList.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview),
					getString(R.string.net_not_find_please_set), null));
			return;
		}

		/**
		 * 网络刷新消息动作
		 */
		Map<String, String> params = UserInfoUtil.getUserBaseAuthorityData();
		// Example: after pages 1 and 2 have loaded, a pull from the end makes curPage 3, and a
		// pull from the start sets it back to 1.
		if (pullMode == PullToRefreshBase.Mode.PULL_FROM_START) {
			curPage = 1;
		} else {
			curPage++;
		}
		params.put("page", "" + curPage);
		params.put("page_size", "" + PageSize);

		// No loader dialog is passed, so the list's own refresh header is the only progress sign;
		// the reply arrives in onMessageLoaded.
		new WebUtil(getActivity(), mQueue).setMethod(0)
				.setLoader(null)
				.setUrl("https://www.gxtodo.com/api/v6/message/base")
				.setWebCommListener(onMessageLoaded)
				.setParams(params)
				.startNetComm();
	}

	private WebUtil.WebCommListener onMessageLoaded = new WebUtil.WebCommListener() {

		@Override
		public void onSucess(String response, DialogFragment loader) {
			// The refresh header is stopped before parsing, so it ends even when the reply cannot
			// be read.
			mMessageList.onRefreshComplete();
			if (isFirst) {
				isFirst = false;

				// Sets the base class flag once the first reply has arrived.
				isDataPrepared = true;

				JSONArray array;
				try {
					// optJSONArray gives null when data is missing. The length call below then
					// throws into the empty catch, leaving dataLoaded empty.
					array = new JSONObject(response).optJSONArray("data");
					dataLoaded = new ArrayList<JSONObject>();
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							dataLoaded.add(array.optJSONObject(i));
						}
					}
				} catch (Exception e) {
				}
				updateUI();
			} else {
				// A top pull replaces the list with page 1; a bottom pull appends the new page
				// after the rows already shown.
				if (pullMode == PullToRefreshBase.Mode.PULL_FROM_START) {
					adapter.clear();
					try {
						JSONArray array = new JSONObject(response).optJSONArray("data");
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								adapter.add(array.optJSONObject(i));
							}
						}
					} catch (Exception e) {
					}
				} else {
					try {
						JSONArray array = new JSONObject(response).optJSONArray("data");
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								adapter.add(array.optJSONObject(i));
							}
						}
					} catch (Exception e) {
					}
				}

				adapter.notifyDataSetChanged();
				// The tip appears only when the whole list is empty; an empty extra page leaves
				// the existing rows.
				if (adapter.getCount() == 0) {
					mMessageList.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview),
							getString(R.string.tip_msg_no_one), null));
				}
			}
		}

		@Override
		public boolean onError(String status, String response, DialogFragment loader) {
			mMessageList.onRefreshComplete();
			// Status 5 renews the token and resends the same page, so the page is kept for it.
			if (pullMode != PullToRefreshBase.Mode.PULL_FROM_START && !"5".equals(status)) {
				curPage--;
			}
			return false;
		}

	};

	@Override
	public void onDestroyView() {
		if (mQueue != null) {
			// A stopped queue still delivers a reply already on its way, so the requests are
			// cancelled first and no callback reaches the detached fragment.
			mQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroyView();
	}
}
