/*
 * Searches the local user's task schedules by name as the user types and lists the matches;
 * tapping one opens EzAcTask with its uid and schedule_id. Each edit runs performSearch, which
 * clears results, makes a new TaskScheduleQuery and stores it in searchTask. onListLoaded ignores
 * any reply whose query is no longer searchTask, so only the newest keyword fills the adapter. The
 * empty view switches between the search prompt, the searching text and the none-found text.
 */
package net.renretix.fdtodolist.navglobal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

import app.core.data.request.TaskScheduleQuery;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.SearchResultAdapter;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.widget.BottomBarUtils;

public class TaskSearchFragment extends BaseNavFragment {
	private ListView listView;
	private SearchResultAdapter adapter;
	private ArrayList<Map<String, String>> results;
	private EditText searchInput;
	/**
	 * Trimmed text of the latest search; it is handed to the adapter through setKeyword when its
	 * results arrive.
	 */
	private String keyword = "";

	/**
	 * Query of the newest search; replies from any other query are dropped in onListLoaded.
	 */
	private TaskScheduleQuery searchTask;

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Called after every edit, so each keystroke starts a new query and makes the previous
			// one stale.
			performSearch(searchInput.getText().toString());
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// This list gets no header view, so the click position indexes the adapter directly.
			Map<String, String> map = adapter.getItem(arg2);

			Intent intent = new Intent();
			Bundle params = new Bundle();
			params.putString("uid", map.get("uid"));
			params.putString("schedule_id", map.get("schedule_id"));
			intent.putExtras(params);
			intent.setClass(getActivity(), EzAcTask.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	};

	public static TaskSearchFragment newInstance() {
		TaskSearchFragment fragment = new TaskSearchFragment();
		return fragment;
	}

	@Override
	protected void initNavButton() {
		super.initNavButton();

		// results is created before the adapter that receives it, and performSearch clears this
		// same list.
		results = new ArrayList<Map<String, String>>();

		listView = (ListView) getView().findViewById(R.id.lv_searchresult);
		adapter = new SearchResultAdapter(getActivity(), R.layout.page_tasksearch_item, results);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		ListView t = listView;
		LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.pt_no_data);
		BottomBarUtils.showTextPairRes(emptyView, R.string.search_club, R.string.search_placeholder);
		t.setEmptyView(emptyView);

		searchInput = (EditText) getView().findViewById(R.id.edt_search);
		searchInput.addTextChangedListener(textWatcher);
	}

	@Override
	public void refreshData(int force) {
		// Nothing is reloaded on resume or sync; results change only when the search text changes.
		super.refreshData(force);
	}

	private TaskScheduleQuery newSearchTask() {
		return new TaskScheduleQuery(AppPrefs.getInstance().getLocalUserId()) {
			@Override
			public void onListLoaded(ArrayList<Map<String, String>> list, int top) {
				super.onListLoaded(list, top);

				// Only the query started by the latest search may fill the list.
				if (this != searchTask) {
					return;
				}

				String TAG = "the result is:";
				TAG += list;
				// A null list leaves the adapter untouched, and the none-found text then appears
				// if nothing is listed.
				if (list != null) {
					adapter.setKeyword(keyword);
					if (Build.VERSION.SDK_INT >= 11) {
						adapter.addAll(list);
					} else {
						for (Map<String, String> map : list) {
							adapter.add(map);
						}
					}
				}

				if (adapter.getCount() == 0) {
					ListView t = listView;
					LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.pt_no_data);
					BottomBarUtils.fillTextPair(emptyView, getString(R.string.search_none), null);
					t.setEmptyView(emptyView);
				}
			}
		};
	}

	private void performSearch(String word) {
		// Example: "  abc " becomes "abc" and is searched, while "   " becomes empty and only
		// restores the prompt.
		keyword = word.trim();
		results.clear();
		// A new query is made even for an empty keyword: after typing "a" and clearing it, the
		// late reply for "a" no longer matches searchTask and is ignored.
		searchTask = newSearchTask();

		if (keyword.length() > 0) {
			ListView t = listView;
			LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.pt_no_data);
			BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.searching));
			t.setEmptyView(emptyView);
			searchTask.searchTasksByName(keyword, true);
		} else {
			adapter.notifyDataSetChanged();

			ListView t = listView;
			LinearLayout emptyView = (LinearLayout) getView().findViewById(R.id.pt_no_data);
			BottomBarUtils.showTextPairRes(emptyView, R.string.search_club, R.string.search_placeholder);
			t.setEmptyView(emptyView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_nav_tasksearch, container, false);

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("TaskSearch");
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart("TaskSearch");
	}
}
