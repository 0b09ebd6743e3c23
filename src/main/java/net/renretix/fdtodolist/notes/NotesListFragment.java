/*
 * Shows the notes of the current space in a drag-sortable list. A Note request object loads them
 * for this space and the signed-in user, ordered by sequence descending. Each load result is
 * parked in pendingItems, and onReset copies it into the adapter. Dragging a row works out a new
 * sequence from its neighbours at the drop index, moves the row in the adapter and writes that
 * value back by uid. initView must run before onDataChanged or onReset, because it creates the
 * loader, list and adapter they use.
 */
package net.renretix.fdtodolist.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.telly.floatingaction.FloatingAction;

import com.umeng.analytics.MobclickAgent;
import app.core.data.WhereBuilder;
import app.core.data.request.Note;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.UpdateListAdapter;
import net.renretix.fdtodolist.activity.AcNoteEdit;
import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.widget.BottomBarUtils;

public class NotesListFragment extends SpaceFragment {
	private UpdateListAdapter adapter;
	private Note loader;
	private DragSortListView listView;
	private DragSortController dragController;
	private int dragInitMode = 2;
	/**
	 * Removal is off, so the drag controller is set up to reorder rows, not to remove them.
	 */
	private boolean removeEnabled = false;
	private int removeMode = DragSortController.FLING_REMOVE;
	private boolean sortEnabled = true;
	private boolean dragEnabled = true;
	
	/**
	 * Arguments are attached only when the bundle is non-null, so a null bundle leaves the
	 * fragment with no arguments.
	 */
	public static NotesListFragment newInstance(Bundle args){
		NotesListFragment fragment = new NotesListFragment();
		
		if(args != null){
			fragment.setArguments(args);
		}
		
		return fragment;
	}
	
	@Override
	public int getPosition(){
		return R.id.linerNotes;
	}
	
	@Override
	protected void initView(){
		super.initView();
		// The anonymous subclass sends each finished query to pendingItems and then to onReset,
		// which is the only place the adapter is refilled.
		loader = new Note(spaceId){
			@Override 
			public void onListLoaded(ArrayList<Map<String, String>> parent, int updated){
				super.onListLoaded(parent, updated);
				pendingItems = parent;
				NotesListFragment.this.onReset();
			}
		};
		loader.setTransactional(true);
		
		listView = (DragSortListView)getView().findViewById(2131231285);
		
		// The one controller serves as both float view manager and touch listener, so drags start
		// from each row's drag_handle view.
		dragController = new DragSortController(listView);
		dragController.setDragHandleId(R.id.drag_handle);
		dragController.setClickRemoveId(R.id.click_remove);
		dragController.setRemoveEnabled(removeEnabled);
		dragController.setSortEnabled(sortEnabled);
		dragController.setDragInitMode(dragInitMode);
		dragController.setRemoveMode(removeMode);
		
		listView.setFloatViewManager(dragController);
		listView.setOnTouchListener(dragController);
		listView.setDragEnabled(dragEnabled);
		
		// The adapter starts empty; rows arrive only through onReset after a load.
		adapter = new UpdateListAdapter(getActivity(), R.layout.listitem_updatepair, new ArrayList<Map<String, String>>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setDropListener(dropListener);
		LinearLayout emptyView = (LinearLayout)getView().findViewById(R.id.empty_view);
		// Generic placeholder text until the first load; onReset puts in the notes-specific
		// message when the result is empty.
		BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.no_items));
		listView.setEmptyView(emptyView);
		
		ImageButton addButton = (ImageButton)getView().findViewById(com.telly.floatingaction.R.id.add);
		addButton.setOnClickListener(addClickListener);
		
		// The floating add button is attached to the list and shares addClickListener with the
		// layout's plain add button.
		FloatingAction.from(getActivity())
		.listenTo(listView)
		.colorResId(R.color.add_btn_color)
		.icon(R.drawable.ic_action_add)
		.in(R.id.floaty)
		.listener(addClickListener)
		.build();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(2131361944, container, false);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Page end here pairs with page start in onResume, so the analytics count the time this
		// list is in front.
		MobclickAgent.onPageEnd("NotesList");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("NotesList");
	}
	
	@Override
	public void onDataChanged(){
		super.onDataChanged();
		new WhereBuilder();
		// Limits the query to this space and to the user id stored in AppPrefs; the result comes
		// back through loader.onListLoaded.
		WhereBuilder builder = new WhereBuilder();
		builder.whereEquals("team_id", spaceId);
		builder.whereEquals("user_id", AppPrefs.getInstance().getString(AppPrefs.keyId));
		loader.setOrderBy("sequence desc");
		loader.queryList(builder, true);
	}
	
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// A drop on the same index changes nothing, so no sequence is written.
			if(from == to)
				return;
			
			Map<String, String> witem = adapter.getItem(from);
			// increament picks the neighbour on the far side of the target. Moving from 1 to 3
			// gives +1, so items 3 and 4 are averaged; moving from 4 to 2 gives -1, so items 2 and
			// 1 are averaged.
			int increament = (from < to) ? 1 : -1;
			
			// new sequence lies between the neighbours at the drop position
			long sequence = 0;
			// The first and last positions have only one neighbour, so the value comes from the
			// target item's own sequence through TimeUtils instead of an average.
			if(to == 0){
				sequence = TimeUtils.normalizeTicks(Long.parseLong(adapter.getItem(to).get("sequence")));
			}else if(to == adapter.getCount() - 1){
				sequence = TimeUtils.removeOffset(Long.parseLong(adapter.getItem(to).get("sequence")));
			}else{
				// Read before remove and insert, so the indexes still point into the unchanged
				// list. For example, sequences 500 and 300 give 400, and after reinsertion at to
				// the row sits between those two.
				sequence = (Long.parseLong(adapter.getItem(to + increament).get("sequence")) 
						+ Long.parseLong(adapter.getItem(to).get("sequence"))) / 2L;
			}
			
			witem.put("sequence", sequence + "");
			// The same map object is moved, so the row on screen and the stored row carry the same
			// sequence.
			adapter.remove(witem);
			adapter.insert(witem, to);
			
			WhereBuilder builder = new WhereBuilder();
			// Only the dragged note's row is rewritten; every other row keeps its sequence.
			builder.whereEquals("uid", witem.get("uid"));
			
			loader.putValue("sequence", sequence);
			loader.update(builder);
		}
	};
	
	/**
	 * Holds the latest load result until onReset copies it; it is null before the first load.
	 */
	private ArrayList<Map<String, String>> pendingItems = null;
	@Override
	public void onReset(){
		super.onReset();
		// Clearing first makes each reset a full replace rather than an append.
		adapter.clear();
		if(pendingItems != null){
			// ArrayAdapter.addAll exists only from API 11, so older devices add rows one at a
			// time.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				adapter.addAll(pendingItems);
			}else{
				for (Map<String, String> item : pendingItems) {
					adapter.add(item);
				}
			}
			// The loaded list is emptied after copying, so a later onReset without a fresh load
			// leaves the list empty.
			pendingItems.clear();
		}
		// An empty result swaps the placeholder for the no-notes message and its hint.
		if(adapter.getCount() == 0){
			LinearLayout emptyView = (LinearLayout)getView().findViewById(R.id.empty_view);
			BottomBarUtils.showTextPairRes(emptyView, R.string.no_notes, R.string.add_notes_hint);
			listView.setEmptyView(emptyView);
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent=new Intent();		    
			Bundle bundle =new Bundle();
			// The tapped row's uid tells AcNoteEdit which note to open; the add button starts it
			// without a uid.
			bundle.putString("uid", adapter.getItem(arg2).get("uid"));
			intent.putExtras(bundle);
			intent.setClass(getActivity(), AcNoteEdit.class);
			startActivity(intent);
			getActivity().overridePendingTransition(2130837520, R.anim.slide_out_to_left);
		}
	};
	
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();		    
			intent.setClass(getActivity(), AcNoteEdit.class);
			startActivity(intent);
			getActivity().overridePendingTransition(2130837520, R.anim.slide_out_to_left);
		}
	};
}
