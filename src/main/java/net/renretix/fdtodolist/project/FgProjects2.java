/*
 * Shows the current space's projects, either active or archived, in a list that can be reordered
 * by dragging. init builds an MProject whose select callback stores the rows in data and calls
 * updateUI; updateData runs the query for the current displayMode, so init must run first. Tapping
 * the header opens a popup for switching mode, and while it is open a mask dims the content and
 * the arrow is flipped. Dropping a dragged row computes a new sequence from its neighbours and
 * saves it in the current user's project-user map row, creating that row if none exists.
 */
package net.renretix.fdtodolist.project;

import android.content.Intent;
import android.os.Build;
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

import cn.fenvefen.xsqlite.Condition;
import cn.fenvefen.xsqlite.data.DUserInfo;
import cn.fenvefen.xsqlite.model.MProject;
import cn.fenvefen.xsqlite.model.MProjectUserMap;
import cn.fenvefen.xsqlite.util.Access;
import cn.fenvefen.xsqlite.util.MySquence;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcProjectDetail;
import net.renretix.fdtodolist.activity.AcProjectEdit;
import net.renretix.fdtodolist.adapter.AdapterProjects;
import net.renretix.fdtodolist.cates.CateBaseFg;
import net.renretix.fdtodolist.widget.CWEmptyView;

/**
 * 项目列表
 */
public class FgProjects2 extends CateBaseFg {

	private DragSortListView mDslv;
	private DragSortController mController;

	/**
	 * These flags are passed to the DragSortController in init, so dragging starts on long press
	 * and the controller does not remove rows.
	 */
	private int dragStartMode = DragSortController.ON_LONG_PRESS;
	private boolean removeEnabled = false;
	private int removeMode = DragSortController.FLING_REMOVE;
	private boolean sortEnabled = true;
	private boolean dragEnabled = true;
	
	private PopupWindow popwinProjectType;
	
	private AdapterProjects adapter;
	private MProject mProject;
	/**
	 * Filled by MProject's select callback, then emptied by updateUI once the adapter has the
	 * rows, so it holds no rows between loads.
	 */
	private ArrayList<Map<String, String>> data = null;

	/**
	 * Sent as a string filter to the project query, and also chooses the title and the empty-view
	 * text.
	 */
	private int displayMode = 0;// 0:active, 1:archive
	
	private RelativeLayout rlbtHeadDrop;
	private TextView winTitle;
	private ImageView dropArrow;
	
	/**
	 * Callers should make new instances through newInstance.
	 */
	public FgProjects2() {
	}
	
	/**
	 * A null args leaves the fragment without arguments.
	 */
	public static FgProjects2 newInstance(Bundle args) {
		FgProjects2 fragment = new FgProjects2();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ez_fg_projects, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProjectsList");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProjectsList");
	}

	@Override
	protected void init() {
		super.init();

		displayMode = 0;
		// The override sends every select result into data and redraws the list, so loading
		// finishes through this callback rather than through updateData's return.
		mProject = new MProject(spaceId) {
			public void receSelectResult(ArrayList<Map<String, String>> rsList,
					int searchID) {
				super.receSelectResult(rsList, searchID);
				data = rsList;
				updateUI();
			};
		};
		
		mDslv = (DragSortListView) getView()
				.findViewById(R.id.projectlist);
		adapter = new AdapterProjects(getActivity(),
				R.layout.ez_at_projects,
				new ArrayList<Map<String, String>>());
		mDslv.setAdapter(adapter);

		// A loading placeholder shows until the first result arrives and updateUI swaps in a
		// mode-specific message.
		mDslv.setEmptyView(CWEmptyView.buildSimpleEmptyView(((LinearLayout)getView().findViewById(R.id.emptyview)), null, getString(R.string.loading)));

		// drag & delete controller
		mController = new DragSortController(mDslv);
		mController.setDragHandleId(R.id.drag_handle);
		mController.setClickRemoveId(R.id.click_remove);
		mController.setRemoveEnabled(removeEnabled);
		mController.setSortEnabled(sortEnabled);
		mController.setDragInitMode(dragStartMode);
		mController.setRemoveMode(removeMode);
		// The controller acts as both float-view manager and touch listener; the drag-handle and
		// long-press settings above only take effect through these two calls.
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);
		mDslv.setDropListener(onDrop);

		mDslv.setOnItemClickListener(onListItemClick);

		rlbtHeadDrop = (RelativeLayout) getView().findViewById(R.id.lbt_headdrop);
		rlbtHeadDrop.setOnClickListener(onlbtHeadDropClick);
		
		ImageButton ibtAdd = (ImageButton) getView().findViewById(R.id.add);
		ibtAdd.setOnClickListener(onibtAddClick);

		winTitle = (TextView) getView().findViewById(R.id.title);
		dropArrow = (ImageView) getView().findViewById(R.id.drop_arrow);
		// displayMode was reset to 0 above, so the title starts on the active list.
		updateWinTitle(displayMode);
	}

	@Override
	public void updateData() {
		super.updateData();
		
		// The rows come back through receSelectResult on mProject, which sets data and calls
		// updateUI.
		mProject.selectProjectListWithDetail(spaceId,
				"" + displayMode,
				DUserInfo.getInstance().getUserIdAsStr(), true);
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// Clearing first makes each result replace the list instead of adding to it.
		adapter.clear();
		if (data != null) {
			// addAll is used only on API 11 and above; older devices add the rows one at a time.
			if (Build.VERSION.SDK_INT >= 11) {
				adapter.addAll(data);
			} else {
				for (Map<String, String> item : data) {
					adapter.add(item);
				}
			}
			// Because data is emptied here, a later updateUI call with no new result clears the
			// adapter and leaves the list empty.
			data.clear();
		}

		// The empty view changes only when nothing was loaded, which replaces the loading
		// placeholder with the active or archive hint.
		if(adapter.getCount() == 0) {
			if(displayMode == 0) {
				mDslv.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout)getView().findViewById(R.id.emptyview), R.string.tip_project_active_list_empty_main, R.string.tip_project_active_list_empty_sub));
			} else {
				mDslv.setEmptyView(CWEmptyView.buildSimpleEmptyView((LinearLayout)getView().findViewById(R.id.emptyview), R.string.tip_project_archive_list_empty_main, R.string.tip_project_archive_list_empty_sub));
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public int getDisplayContentType() {
		return R.id.lbt_project;
	}
	
	/**
	 * With a null view nothing happens; otherwise the row for the current mode is marked selected
	 * and both rows lead to onpopwinTypeChose.
	 */
	private void buildPopwin(View v) {
		if (v != null) {
			LinearLayout lbtActivite = (LinearLayout) v
					.findViewById(R.id.popwin_projecttype_lbt_active);
			LinearLayout lbtArchive = (LinearLayout) v
					.findViewById(R.id.popwin_projecttype_lbt_archive);

			if (displayMode == 0)
				lbtActivite.setSelected(true);
			else
				lbtArchive.setSelected(true);

			lbtActivite.setOnClickListener(onpopwinTypeChose);
			lbtArchive.setOnClickListener(onpopwinTypeChose);
		}
	}

	/**
	 * 显示mask
	 */
	private void showMask() {
		// The mask stays visible while the popup is open; onpopwinDismiss hides it.
		getView().findViewById(R.id.mask).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏mask
	 */
	private void hideMask() {
		getView().findViewById(R.id.mask).setVisibility(View.GONE);
	}
	
	/**
	 * 更新标题
	 * 
	 * @param mode
	 *            0 活动项目，1 归档项目
	 */
	private void updateWinTitle(int mode) {
		// Any mode other than 0 gets the archive title.
		if (mode == 0)
			winTitle.setText(R.string.wintitle_project_active_list);
		else
			winTitle.setText(R.string.wintitle_project_archive_list);
	}
	
	private View.OnClickListener onibtAddClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(getActivity(), AcProjectEdit.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);
		}
	};

	private View.OnClickListener onlbtHeadDropClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A second tap on the header closes the open popup; otherwise a new popup is built
			// each time it opens.
			if (popwinProjectType != null && popwinProjectType.isShowing()) {
				popwinProjectType.dismiss();
			} else {
				View customView = getActivity().getLayoutInflater().inflate(
						R.layout.ez_it_popwin_projecttype, null, false);
				popwinProjectType = new PopupWindow(customView,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The background drawable and outside-touchable setting let a tap outside the
				// popup close it.
				popwinProjectType.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.bg_trans_black));
				popwinProjectType.setOutsideTouchable(true);
				popwinProjectType.setTouchable(true);
				popwinProjectType.setFocusable(true);
				popwinProjectType.showAsDropDown(rlbtHeadDrop);
				// The dismiss listener handles every way of closing, so the mask and arrow are
				// always restored the same way.
				popwinProjectType.setOnDismissListener(onpopwinDismiss);
				
				// mask
				showMask();
		
				buildPopwin(customView);

				ViewHelper.setRotation(dropArrow, 180.0f);
			}
		}
	};

	private PopupWindow.OnDismissListener onpopwinDismiss = new PopupWindow.OnDismissListener() {
		
		@Override
		public void onDismiss() {

			// Clearing the reference makes the next header tap build a new popup instead of trying
			// to dismiss this one.
			popwinProjectType = null;

			// hide mask
			hideMask();

			ViewHelper.setRotation(dropArrow, 0.0f);
		}
	};

	private View.OnClickListener onpopwinTypeChose = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Defaults to 1, so a click from any other view id switches to archive mode.
			int newMode = 1;
			if (v.getId() == R.id.popwin_projecttype_lbt_active)
				newMode = 0;
			else if (v.getId() == R.id.popwin_projecttype_lbt_archive)
				newMode = 1;

			// Data is reloaded only when the mode really changes, but the title below is updated
			// either way.
			if (newMode != displayMode) {
				displayMode = newMode;
				updateData();
			}

			if (popwinProjectType != null) {
				popwinProjectType.dismiss();
			}

			// 标题
			updateWinTitle(displayMode);
		}
	};
	
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Intent i = new Intent();

			Bundle b = new Bundle();
			// The uid and name of the tapped row are handed to the detail screen.
			b.putString("uid", (String) adapter.getItem(position).get("uid"));
			b.putString("name", (String) adapter.getItem(position).get("name"));
			i.putExtras(b);
			
			i.setClass(getActivity(), AcProjectDetail.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);
		}
	};

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {

			// Dropping a row back where it started changes nothing and writes nothing.
			if (from == to)
				return;
			Map<String, String> item = (Map<String, String>) adapter
					.getItem(from);
			// The indices refer to the list before the move; r picks the second neighbour, which
			// is to+1 when moving down and to-1 when moving up.
			int r = 1;
			if (from > to)
				r = -1;
			long newSequence;
			// At either end only one neighbour exists, so MySquence supplies a value before the
			// first row or after the last one.
			if (to == 0)
				newSequence = MySquence.getSequenceBefore(Long
						.parseLong(adapter.getItem(to).get("sequence")));
			else if (to == (adapter.getCount() - 1))
				newSequence = MySquence.getSequenceAfter(Long
						.parseLong(adapter.getItem(to).get("sequence")));
			else {
				long pre = Long.parseLong(adapter.getItem(to + r)
						.get("sequence"));
				long nex = Long
						.parseLong(adapter.getItem(to).get("sequence"));
				// Example: with sequences 100,200,300,400, dragging index 0 to 2 gives r=1,
				// pre=400 and nex=300, so the new value is 350, and the order becomes
				// 200,300,350,400.
				newSequence = (pre + nex) / 2;
			}

			// The map is updated before it is reinserted, so the row in the adapter already
			// carries its new sequence.
			item.put("sequence", "" + newSequence);

			// Removing and then inserting at index to moves the row; when to is the last index,
			// the insert adds it at the end of the shortened list.
			adapter.remove(item);
			adapter.insert(item, to);

			// These three keys find the current user's map row for this project in the current
			// space.
			Condition c = new Condition();
			c.rawAdd("project_id", item.get("uid"))
					.rawAdd("user_id",
							DUserInfo.getInstance().getAsStr(DUserInfo.ID))
					.rawAdd("team_id", DUserInfo.getInstance().getCurSpaceId());

			MProjectUserMap mProjectUserMap = new MProjectUserMap(DUserInfo
					.getInstance().getCurSpaceId());
			mProjectUserMap.setSync(true);
			// An existing row gets only its new sequence; otherwise a row is added with the admin
			// role when the project's user_id is the current user, and the member role when it is
			// not.
			if (mProjectUserMap.find(c) != null) {
				mProjectUserMap.setData("sequence", newSequence).update(c);
			} else {
				if (item.get("user_id").equals(
						DUserInfo.getInstance().getUserIdAsStr())) {
					mProjectUserMap.setData("role", Access.ROLE_BASE_ADMIN);
				} else {
					mProjectUserMap.setData("role", Access.ROLE_BASE_MEMBER);
				}
				mProjectUserMap
						.setData("team_id",
								DUserInfo.getInstance().getCurSpaceId())
						.setData("user_id",
								DUserInfo.getInstance().getUserIdAsStr())
						.setData("project_id", item.get("uid"))
						.setData("sequence", newSequence).add();
			}
		}
	};
}
