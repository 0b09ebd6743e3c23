/*
 * Lists the positions of the current space in a plain ListView, using a Position request object.
 * initView builds the loader, adapter and click handlers, and onDataChanged asks the loader for
 * the space's positions. The loader's result is parked in pendingItems until onReset copies it
 * into the adapter. Tapping a row opens AcPositionDetail with that row's uid, and the add button
 * opens AcPositionEdit. initView must run before onDataChanged or onReset, which use the objects
 * it creates.
 */
package net.renretix.fdtodolist.positions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import app.core.data.request.Position;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.TaskGroupAdapter;
import net.renretix.fdtodolist.activity.AcPositionDetail;
import net.renretix.fdtodolist.activity.AcPositionEdit;
import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.widget.BottomBarUtils;

public class PositionsListFragment extends SpaceFragment {
	private TaskGroupAdapter adapter;
	private Position loader;
	private ListView listView;
	
	/**
	 * Arguments are attached only when the bundle is non-null.
	 */
	public static PositionsListFragment newInstance(Bundle args){
		PositionsListFragment fragment = new PositionsListFragment();
		
		if(args != null){
			fragment.setArguments(args);
		}
		
		return fragment;
	}
	
	@Override
	public int getPosition(){
		return R.id.linerPositions;
	}
	
	@Override
	protected void initView(){
		super.initView();
		// Each finished load stores its list and then refreshes the adapter through onReset.
		loader = new Position(spaceId){
			@Override 
			public void onListLoaded(ArrayList<Map<String, String>> parent, int updated){
				super.onListLoaded(parent, updated);
				pendingItems = parent;
				PositionsListFragment.this.onReset();
			}
		};
		listView = (ListView)getView().findViewById(2131231316);
		// The adapter starts empty; rows arrive only through onReset.
		adapter = new TaskGroupAdapter(getActivity(), R.layout.listitem_taskgroup, new ArrayList<Map<String, String>>());
		listView.setAdapter(adapter);
		
		LinearLayout emptyView = (LinearLayout)getView().findViewById(R.id.empty_view);
		// Placeholder text until a load finishes; onReset replaces it with the positions message
		// when nothing was loaded.
		BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.no_items));
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(itemClickListener);
		
		ImageButton addButton = (ImageButton)getView().findViewById(com.telly.floatingaction.R.id.add);
		addButton.setOnClickListener(addClickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(2131361946, container, false);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("PositionsList");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("PositionsList");
	}
	
	@Override
	public void onDataChanged(){
		super.onDataChanged();
		loader.loadPositions(spaceId, true);
	}
	
	/**
	 * Latest load result waiting for onReset; it is null until the first load.
	 */
	private ArrayList<Map<String, String>> pendingItems = null;
	@Override
	public void onReset(){
		super.onReset();
		// Clearing first makes each reset replace the rows instead of appending to them.
		adapter.clear();
		if(pendingItems != null){
			// ArrayAdapter.addAll exists only from API 11, so older devices add rows one by one.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				adapter.addAll(pendingItems);
			}else{
				for (Map<String, String> item : pendingItems) {
					adapter.add(item);
				}
			}
			// Emptied after copying, so a later onReset without a new load leaves the list empty.
			pendingItems.clear();
		}
		// With no rows, the empty view shows the no-positions text and the add hint.
		if(adapter.getCount() == 0){
			LinearLayout emptyView = (LinearLayout)getView().findViewById(R.id.empty_view);
			BottomBarUtils.showTextPairRes(emptyView, R.string.no_positions, R.string.add_positions_hint);
			listView.setEmptyView(emptyView);
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			String hint = "the item position is:"+arg2;
			
			Intent i = new Intent();
			
			i.setClass(getActivity(), AcPositionDetail.class);
			
		    Bundle bundle=new Bundle();
		    // The row's uid tells AcPositionDetail which position to show.
		    bundle.putString("uid", adapter.getItem(arg2).get("uid"));
		    i.putExtras(bundle);
		    
			startActivity(i);
			
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};
	
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();		    
			intent.setClass(getActivity(), AcPositionEdit.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};
}
