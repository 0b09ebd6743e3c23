/*
 * Shows the current space's projects in a drag-sortable list, which a popup filter switches
 * between working (filterType 0) and finished (1) projects. onDataChanged loads projects with
 * counts for the active filter and the local user. The result goes into pendingItems and then
 * onReset, which is skipped when the fragment has no view. Reordering writes the new sequence into
 * the user's own ProjectUserMap record and creates that record if it is missing. The filter popup,
 * an overlay view and a rotated arrow open together, and the popup's dismiss listener undoes all
 * three.
 */
package net.renretix.fdtodolist.projects;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nineoldandroids.view.ViewHelper;

import com.umeng.analytics.MobclickAgent;
import app.core.data.WhereBuilder;
import app.core.data.request.Project;
import app.core.data.request.ProjectUserMap;
import app.core.session.AppPrefs;
import app.schedule.repeat.BitMask;
import app.schedule.repeat.TimeUtils;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.TaskProgressAdapter;
import net.renretix.fdtodolist.activity.AcProjectDetail;
import net.renretix.fdtodolist.activity.AcProjectEdit;
import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.widget.BottomBarUtils;

public class ProjectsListFragment extends SpaceFragment {
	/**
	 * Non-null only while the filter popup is open; the dismiss listener resets it to null.
	 */
	private PopupWindow popupWindow;
	private RelativeLayout filterAnchor;
	private TextView titleView;
	private ImageView arrowView;
	
	private TaskProgressAdapter adapter;
	private Project loader;
	private DragSortListView listView;
	private DragSortController dragController;
	private int dragInitMode = 2;
	/**
	 * Removal is off, so the drag controller is set up only to reorder projects.
	 */
	private boolean removeEnabled = false;
	private int removeMode = DragSortController.FLING_REMOVE;
	private boolean sortEnabled = true;
	private boolean dragEnabled = true;
	
	/**
	 * Arguments are attached only when the bundle is non-null.
	 */
	public static ProjectsListFragment newInstance(Bundle args){
		ProjectsListFragment fragment = new ProjectsListFragment();
		
		if(args != null){
			fragment.setArguments(args);
		}
		
		return fragment;
	}
	
	/**
	 * Marks the option that matches the current filter: option_1 for 0, and option_2 for any other
	 * value. A null content view is ignored.
	 */
	private void bindPopupOptions(View content){
		if(content == null){
			return;
		}
		
		LinearLayout button1 = (LinearLayout)content.findViewById(R.id.option_1);
		LinearLayout button2 = (LinearLayout)content.findViewById(R.id.option_2);
		
		if(filterType == 0){
			button1.setSelected(true);
		}else{
			button2.setSelected(true);
		}
		
		button1.setOnClickListener(filterOptionClickListener);
		button2.setOnClickListener(filterOptionClickListener);
	}
	
	private View.OnClickListener filterOptionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// option_1 maps to 0 and any other view to 1. The list reloads only when the choice
			// differs, so picking the current filter just closes the popup.
			int ftype = v.getId() == R.id.option_1 ? 0 : 1;
			if(ftype != filterType){
				filterType = ftype;
				onDataChanged();
			}
			
			// dismiss fires popupDismissListener, which clears the field, hides the overlay and
			// resets the arrow.
			if(popupWindow != null)
				popupWindow.dismiss();
			
			updateTitle(filterType);
		}
	};
	
	private void updateTitle(int fType){
		if(fType == 0){
			titleView.setText(R.string.title_working_projects);
		}else{
			titleView.setText(R.string.title_finished_projects);
		}
	}
	
	private View.OnClickListener filterButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on the anchor while the popup is showing acts as a close toggle.
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				return;
			}
			
			// A fresh popup is built for every opening, at full width below the anchor. Being
			// focusable and outside-touchable lets a touch outside it close it.
			View content = getActivity().getLayoutInflater().inflate(R.layout.popup_filteroptions, null, false);
			popupWindow = new PopupWindow(content, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(ProjectsListFragment.this.getResources().getDrawable(R.drawable.card_background));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(filterAnchor);
			popupWindow.setOnDismissListener(popupDismissListener);
			
			showOverlay();
			// Options are bound after showing, with the selection taken from the current
			// filterType.
			bindPopupOptions(content);
			// The arrow is flipped while the popup is open; the dismiss listener turns it back to
			// 0.
			ViewHelper.setRotation(arrowView, 180);
		}
	};
	
	private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Nulling the field means the next anchor tap builds a new popup instead of closing
			// one.
			popupWindow = null;
			hideOverlay();
			ViewHelper.setRotation(arrowView, 0);
		}
	};
	
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();		    
			intent.setClass(getActivity(), AcProjectEdit.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};
	
	@Override
	public int getPosition(){
		return R.id.linerProjects;
	}
	
	private void hideOverlay(){
		getView().findViewById(R.id.overlay).setVisibility(View.GONE);
	}
	
	private void showOverlay(){
		getView().findViewById(R.id.overlay).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void initView(){
		super.initView();
		// Every initView starts on working projects.
		filterType = 0;
		
		loader = new Project(spaceId){
			@Override 
			public void onListLoaded(ArrayList<Map<String, String>> parent, int updated){
				super.onListLoaded(parent, updated);
				pendingItems = parent;
				// the page may have been swapped out while the list loaded
				if (getView() == null) {
					return;
				}
				ProjectsListFragment.this.onReset();
			}
		};
		
		listView = (DragSortListView)getView().findViewById(2131231322);

		// The adapter starts empty; rows arrive only through onReset.
		adapter = new TaskProgressAdapter(getActivity(), R.layout.listitem_taskpair, new ArrayList<Map<String, String>>());
		listView.setAdapter(adapter);
		
		LinearLayout emptyView = (LinearLayout)getView().findViewById(R.id.empty_view);
		// Placeholder until a load finishes; onReset puts in a filter-specific message when the
		// list is empty.
		BottomBarUtils.fillTextPair(emptyView, null, getString(R.string.no_items));
		listView.setEmptyView(emptyView);
		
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

		listView.setDropListener(dropListener);
		listView.setOnItemClickListener(itemClickListener);
		
		filterAnchor = (RelativeLayout)getView().findViewById(R.id.filter_anchor);
		filterAnchor.setOnClickListener(filterButtonClickListener);
		ImageButton addButton = (ImageButton)getView().findViewById(com.telly.floatingaction.R.id.add);
		addButton.setOnClickListener(addClickListener);
		
		titleView = (TextView)getView().findViewById(com.astuetz.R.id.title);
		arrowView = (ImageView)getView().findViewById(R.id.arrow);
		
		// The title has to match filterType from the start, because it changes again only in the
		// option handler.
		updateTitle(filterType);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(2131361947, container, false);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("ProjectsList");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("ProjectsList");
	}
	
	@Override
	public void onDataChanged(){
		super.onDataChanged();
		// filterType is sent as the string "0" or "1", together with the local user id; the result
		// comes back in onListLoaded.
		loader.loadProjectsWithCounts(spaceId, "" + filterType, AppPrefs.getInstance().getLocalUserId(), true);
	}
	
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		
		@Override
		public void drop(int from, int to) {
			// Dropping on the same index writes nothing.
			if(from == to)
				return;
			
			Map<String, String> witem = adapter.getItem(from);
			// For a downward move, from 1 to 3, increament is +1 and items 3 and 4 are averaged.
			// For an upward move, from 4 to 2, it is -1 and items 2 and 1 are averaged.
			int increament = (from < to) ? 1 : -1;
			
			// new sequence lies between the neighbours at the drop position
			long sequence = 0;
			// The end positions have one neighbour, so the value comes from the target item's
			// sequence through TimeUtils.
			if(to == 0){
				sequence = TimeUtils.normalizeTicks(Long.parseLong(adapter.getItem(to).get("sequence")));
			}else if(to == adapter.getCount() - 1){
				sequence = TimeUtils.removeOffset(Long.parseLong(adapter.getItem(to).get("sequence")));
			}else{
				// Read before remove and insert, so the indexes refer to the unchanged list. For
				// example, 500 and 300 give 400, which places the moved row between them.
				sequence = (Long.parseLong(adapter.getItem(to + increament).get("sequence")) 
						+ Long.parseLong(adapter.getItem(to).get("sequence"))) / 2L;
			}
			
			witem.put("sequence", sequence + "");
			adapter.remove(witem);
			adapter.insert(witem, to);
			
			WhereBuilder builder = new WhereBuilder();
			// The key is the project uid plus user and team ids, so it selects the user's mapping
			// record, not the project row. Ordering is therefore stored per user.
			builder.whereEquals("project_id", witem.get("uid"));
			builder.whereEquals("user_id", AppPrefs.getInstance().getString(AppPrefs.keyId));
			builder.whereEquals("team_id", AppPrefs.getInstance().getCurrentTeamId());
			
			// update the user's own ordering record, or create it if missing
			ProjectUserMap userLoader = new ProjectUserMap(AppPrefs.getInstance().getCurrentTeamId());
			userLoader.setTransactional(true);
			// findOneSync looks the record up on the calling thread, and its result decides
			// between update and insert.
			if(userLoader.findOneSync(builder) != null){
				userLoader.putValue("sequence", sequence);
				userLoader.update(builder);
			}else{
				// A new record gets ROLE_MASK when the item's user_id equals the local user, and
				// PRIORITY_MASK otherwise. The item map must carry user_id, since equals is called
				// on it.
				int role = (witem.get("user_id").equals(AppPrefs.getInstance().getLocalUserId())) ? 
						BitMask.ROLE_MASK : 
						BitMask.PRIORITY_MASK;
				userLoader.putValue("role", role);
				userLoader.putValue("team_id", AppPrefs.getInstance().getCurrentTeamId());
				userLoader.putValue("user_id", AppPrefs.getInstance().getLocalUserId());
				userLoader.putValue("project_id", witem.get("uid"));
				userLoader.putValue("sequence", sequence);
				
				userLoader.save();
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Intent intent=new Intent();		    
			Bundle bundle =new Bundle();
			bundle.putString("uid", adapter.getItem(arg2).get("uid"));
			// The project name goes to AcProjectDetail along with the uid.
			bundle.putString("name", adapter.getItem(arg2).get("name"));
			intent.putExtras(bundle);
			intent.setClass(getActivity(), AcProjectDetail.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	};
	
	/**
	 * 0 means working projects and 1 means finished ones; it is set in the popup and sent to the
	 * loader as a string.
	 */
	private int filterType;
	/**
	 * Latest load result waiting for onReset; it is null before the first load.
	 */
	private ArrayList<Map<String, String>> pendingItems = null;
	@Override
	public void onReset(){
		super.onReset();
		// Clearing first makes each reset a full replace.
		adapter.clear();
		if(pendingItems != null){
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				adapter.addAll(pendingItems);
			}else{
				for (Map<String, String> item : pendingItems) {
					adapter.add(item);
				}
			}
			// Emptied after copying, so a reset without a new load shows an empty list.
			pendingItems.clear();
		}
		if(adapter.getCount() == 0){
			LinearLayout emptyView = (LinearLayout)getView().findViewById(R.id.empty_view);
			// The empty message follows the active filter.
			if(filterType == 0){
				BottomBarUtils.showTextPairRes(emptyView, R.string.no_working_projects, R.string.add_working_projects_hint);
			}else{
				BottomBarUtils.showTextPairRes(emptyView, R.string.no_finished_projects, R.string.add_finished_projects_hint);
			}
			listView.setEmptyView(emptyView);
		}
		adapter.notifyDataSetChanged();
	}
}
