/*
 * Shows the tag list of the current space and opens tag screens from it. init binds the list, the
 * add button and a Tag query object whose onListLoaded override stores the loaded rows in data and
 * calls updateUI. updateData starts a query through mTag, and updateUI moves the rows from data
 * into the adapter and picks the empty view. Tapping a row opens AcTagDetail with the tag name,
 * and the add button opens AcTagEdit. onResume and onPause report the "TagsList" page start and
 * end to MobclickAgent.
 */
package net.renretix.fdtodolist.tag;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.core.data.request.Tag;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcTagDetail;
import net.renretix.fdtodolist.activity.AcTagEdit;
import net.renretix.fdtodolist.adapter.TagAdapter;
import net.renretix.fdtodolist.cates.CateBaseFg;
import net.renretix.fdtodolist.widget.CWEmptyView;

/**
 * 标签列表
 * 
 */
public class FgTags extends CateBaseFg {

	private ListView list;
	/**
	 * Holds the last loaded rows only until updateUI copies them into the adapter; updateUI clears
	 * it afterwards.
	 */
	private ArrayList<Map<String, String>> data = null;
	private TagAdapter adapter;
	private Tag mTag;

	// 添加按钮的点击响应
	private View.OnClickListener onibtAddClick = new View.OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(getActivity(), AcTagEdit.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);
		}
	};

	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent i = new Intent();
			i.setClass(getActivity(), AcTagDetail.class);
			Bundle b = new Bundle();
			// Rows are the maps loaded by the Tag query, so the "tag_name" value is passed on as
			// the "name" extra.
			b.putString("name", adapter.getItem(position).get("tag_name"));
			i.putExtras(b);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);
		}
	};

	/**
	 * Instances come from newInstance, or from the system when it recreates the fragment;
	 * arguments are set only when a non-null bundle is given.
	 */
	public FgTags() {
	}

	public static FgTags newInstance(Bundle arguments) {
		FgTags f = new FgTags();
		if (arguments != null) {
			f.setArguments(arguments);
		}
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ez_fg_tags, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TagsList");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("TagsList");
	}

	@Override
	protected void init() {
		super.init();

		list = (ListView) getView().findViewById(R.id.fg_tags_list);
		// The adapter starts with its own empty list and is filled only in updateUI.
		adapter = new TagAdapter(getActivity(), R.layout.ez_at_tags, new ArrayList<Map<String, String>>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(onListItemClick);
		// Until a load finishes, the empty view shows the loading text; updateUI replaces it when
		// the list is still empty after a load.
		list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview), null, getString(R.string.loading)));

		ImageButton ibtAdd = (ImageButton) getView().findViewById(R.id.add);
		ibtAdd.setOnClickListener(onibtAddClick);

		// Query results arrive through onListLoaded, which hands the list to updateUI. mTag
		// must exist before updateData runs.
		mTag = new Tag(spaceId) {
			@Override
			public void onListLoaded(ArrayList<Map<String, String>> rsList, int searchID) {
				super.onListLoaded(rsList, searchID);

				data = rsList;
				updateUI();
			}
		};
	}

	@Override
	public void updateData() {
		super.updateData();
		// Nothing is returned here: the result comes back through the onListLoaded override set up
		// in init, which calls updateUI.
		mTag.getTags(spaceId, true);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// Clearing first makes each call show only the latest load instead of appending to earlier
		// rows.
		adapter.clear();
		if (data != null) {
			// addAll is used only from API level 11; older versions add the rows one at a time.
			if (Build.VERSION.SDK_INT >= 11) {
				adapter.addAll(data);
			} else {
				for (Map<String, String> item : data) {
					adapter.add(item);
				}
			}
			// The rows are already in the adapter, so the loaded list is emptied; a later updateUI
			// without a new load then shows an empty list.
			data.clear();
		}
		// With no rows after a load, the loading message is swapped for the empty-list tip.
		if (adapter.getCount() == 0) {
			list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout) getView().findViewById(R.id.emptyview), R.string.tip_tag_list_empty_main,
					R.string.tip_tag_list_empty_sub));
		}
	}

	public int getDisplayContentType() {
		return R.id.lbt_tag;
	}

}
