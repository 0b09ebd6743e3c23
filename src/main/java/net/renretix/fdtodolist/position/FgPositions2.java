/*
 * Lists the current space's positions in a plain ListView backed by an MPosition model created in
 * init. updateData asks the model for the space's position list. The overridden receSelectResult
 * stores the rows in data and calls updateUI to refill the adapter. Tapping a row opens
 * AcPositionDetail with its uid, and the add button opens AcPositionEdit; both slide in from the
 * right.
 */
package net.renretix.fdtodolist.position;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.fenvefen.xsqlite.model.MPosition;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcPositionDetail;
import net.renretix.fdtodolist.activity.AcPositionEdit;
import net.renretix.fdtodolist.adapter.TaskGroupAdapter;
import net.renretix.fdtodolist.cates.CateBaseFg;
import net.renretix.fdtodolist.widget.CWEmptyView;

public class FgPositions2 extends CateBaseFg {

	private MPosition mPosition;
    private TaskGroupAdapter adapter;

	private ListView list;

	public FgPositions2() {}

	/**
	 * Arguments are set only when non-null.
	 */
	public static FgPositions2 newInstance(Bundle args) {
		FgPositions2 fragment = new FgPositions2();
		if (null != args) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.ez_fg_positions, container, false);
	}

	/**
	 * Page timing runs under "PositionsList"; the name in onPause must match.
	 */
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("PositionsList");
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("PositionsList");
	}

	/**
	 * Latest result from the model; null until the first one, and emptied by updateUI after
	 * copying.
	 */
	private ArrayList<Map<String,String>> data = null;

	@Override
	protected void init(){
		super.init();

		/* Init Data */
		mPosition = new MPosition(spaceId) {
			@Override
			public void receSelectResult(ArrayList<Map<String, String>> rsList,
					int searchID) {
				super.receSelectResult(rsList, searchID);

                // The rows are stored before refreshing because updateUI reads them from data.
                FgPositions2.this.data = rsList;
				FgPositions2.this.updateUI();
			}
		};

		/* Init UI */
		list = (ListView) getView().findViewById(R.id.positionlist);

        adapter = new TaskGroupAdapter(getActivity(), R.layout.ez_at_positions, new ArrayList<Map<String, String>>());
        list.setAdapter(adapter);

		// A loading message shows until a result arrives; updateUI swaps in the empty-list tips
		// when no rows come back.
		list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout)getView().findViewById(R.id.emptyview), null, getString(R.string.loading)));
		list.setOnItemClickListener(onListItemClick);

		// Add button
		final ImageButton ibtAdd = (ImageButton) getView().findViewById(R.id.add);
		ibtAdd.setOnClickListener(onibtAddClick);
	}

	@Override
	public void updateData(){
		super.updateData();
		// Rows come back through receSelectResult, not as a return value.
		mPosition.selecPositionList(spaceId, true);
	}

	@Override
	public void updateUI(){
		super.updateUI();
		/* Update List */
		adapter.clear();
		// addAll is used only from Honeycomb on, with row-by-row adds before that; data is then
		// emptied so each result is shown once.
		if (null != data){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                adapter.addAll(data);
            } else {
                for (Map<String, String> item : data) {
                    adapter.add(item);
                }
            }
			data.clear();
		}
		/* Update EmptyView*/
		if (0 == adapter.getCount())
			list.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout)getView().findViewById(R.id.emptyview), R.string.tip_tag_list_empty_main, R.string.tip_tag_list_empty_sub));
	}

	/**
	 * Basic operation
	 */
	private View.OnClickListener onibtAddClick = new View.OnClickListener(){
		// Opens AcPositionEdit with no extras.
		public void onClick(View v){
			Intent i = new Intent();
			i.setClass(getActivity(),AcPositionEdit.class);
			startActivity(i);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);
		}
	};

	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the uid from the tapped row and passes it to AcPositionDetail under "uid".
            Log.d("ICY", "the item position is:" + position);
			Intent i =new Intent();
			i.setClass(getActivity(),AcPositionDetail.class);
			Bundle b=new Bundle();
			b.putString("uid",((Map<String,String>)adapter.getItem(position)).get("uid"));
			i.putExtras(b);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);

		}
	};

	@Override
	public int getDisplayContentType(){
		return R.id.lbt_position;
	}
}
