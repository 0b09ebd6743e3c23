/*
 * Searches the user's tasks as the keyword is typed, lists the matches and opens a tapped task in
 * EzAcTask. Each text change calls searchKeyword, which trims the input, clears the list handed to
 * the adapter, and then either starts a search through MTask or restores the start hint. Results
 * come back in the overridden receSelectResult, which appends them to the adapter and shows a
 * no-result tip if nothing matched.
 */
package net.renretix.fdtodolist.navglobal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MTask;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.AdapterSearchResult;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.widget.CWEmptyView;

public class FgSearch extends FgNavGlobalBase {

	private ArrayList<Map<String, String>> data;
	private AdapterSearchResult adapter;
	private ListView list;
	private EditText etKeyWord;

	private MTask mTask;

	private String keyWord = "";

	public FgSearch() {
	}

	public static FgSearch newInstance() {
		FgSearch fragment = new FgSearch();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ez_fg_search, container, false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TaskSearch");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TaskSearch");
	}

	@Override
	protected void initUI() {
		super.initUI();

		// Created with the view, for the current user's id; its select callback is overridden so
		// that results land in this fragment's adapter.
		mTask = new MTask(DUserInfo.getInstance().getUserIdAsStr()) {
			@Override
			public void receSelectResult(ArrayList<Map<String, String>> rsList, int searchID) {
				super.receSelectResult(rsList, searchID);
				Log.d("ICY", "the result is:" + rsList);
				// 更新界面
				if (rsList != null) {
					// The keyword is read from the field when the results arrive, so it is the
					// latest trimmed text.
					adapter.setKeyword(keyWord);
					// addAll needs API 11, so older devices take the loop.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						adapter.addAll(rsList);
					else {
						for (Map<String, String> item : rsList) {
							adapter.add(item);
						}
					}
				}

				// Checked after adding, so a null result list also ends with the no-result tip.
				if (adapter.getCount() == 0) {
					list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview), getString(R.string.tip_tasksearch_list_noresult_main), null));
				}

			}
		};

		data = new ArrayList<Map<String, String>>();
		list = (ListView) getView().findViewById(R.id.fg_search_list_result);
		adapter = new AdapterSearchResult(getActivity(), R.layout.ez_at_task_search_list, data);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onListItemClick);
		// Before any typing, the empty view shows the start hint, which searchKeyword restores
		// whenever the keyword is cleared.
		list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview), R.string.tip_tasksearch_list_empty_main,
				R.string.tip_tasksearch_list_empty_sub));

		etKeyWord = (EditText) getView().findViewById(R.id.search_et_keyword);
		etKeyWord.addTextChangedListener(onKeywordChange);
	}

	@Override
	public void updateData(int mode) {
		// Only resets isDataPrepared, so search results are not reloaded on resume or on the sync
		// broadcast.
		super.updateData(mode);
	}

	@Override
	public void updateUI() {
		super.updateUI();

	}

	private TextWatcher onKeywordChange = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("ICY", "on text change");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d("ICY", "before text change");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("ICY", "after text change");
			// Every edit, deletions included, starts a new search for the whole field text.
			searchKeyword(etKeyWord.getText().toString());
		}
	};

	private void searchKeyword(String word) {
		// Trimming means input of only spaces counts as empty and takes the clearing branch.
		keyWord = word.trim();
		// Earlier results are dropped first, since receSelectResult only appends.
		data.clear();
		if (keyWord.length() > 0) {// 搜索
			list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview), null, getString(R.string.searching)));
			mTask.searchTask(keyWord, true);
		} else {// 清空
			// No search runs on this path, so the adapter is notified here to show the now-empty
			// list.
			adapter.notifyDataSetChanged();
			list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview), R.string.tip_tasksearch_list_empty_main,
					R.string.tip_tasksearch_list_empty_sub));
		}
	}

	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// skip to task content
			Map<String, String> item = adapter.getItem(position);
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("uid", item.get("uid"));
			b.putString("schedule_id", item.get("schedule_id"));
			i.putExtras(b);
			i.setClass(getActivity(), EzAcTask.class);
			startActivity(i);
			// Replaces the default transition: the task screen slides in from the right while this
			// one stays.
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);
		}
	};
}
