/*
 * Shows the tasks attached to one tag of the current team, and lets the user open, check off or
 * add tasks and delete the tag. onCreate reads the tag name from the "name" extra, and initViews
 * wires a Tag loader whose overridden callbacks drive the screen. Each onResume, and each
 * "down_sync_new_data" local broadcast, runs syncTag. Its lookup lands in onMapLoaded, which sets
 * the title and requests the tagged tasks, and those land in onListLoaded. The tasks list is
 * shared with the timeline adapter and is cleared and refilled on every load, while check changes
 * from the toggle or from swipe steps go into the row map and out through ScheduleSync.
 */
package net.renretix.fdtodolist.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.core.data.WhereBuilder;
import app.core.data.request.Tag;
import app.core.session.AppPrefs;
import app.schedule.repeat.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.d.ConfirmDialog;
import net.renretix.fdtodolist.gesture.FlingCallback;
import net.renretix.fdtodolist.task.EzAcTask;
import net.renretix.fdtodolist.timeline.TimeLineAdapter;
import net.renretix.fdtodolist.timeline.TimeLineListView;
import net.renretix.fdtodolist.timeline.TimeLineTouchHandler;
import net.renretix.fdtodolist.timeline.TimeLineVisibleListener;
import net.renretix.fdtodolist.util.ScheduleSync;
import net.renretix.fdtodolist.util.SchedulePositionHelper;
import net.renretix.fdtodolist.widget.BottomBarUtils;

public class AcTagDetail extends SwipeBackActivity implements ConfirmDialog.ConfirmListener {
	private Context context;

	private String tagName;
	private String teamId;

	/**
	 * Rows behind the timeline adapter; final so the reference handed to the adapter stays the
	 * same while onListLoaded clears and refills it.
	 */
	private final ArrayList<Map<String, String>> tasks = new ArrayList<Map<String, String>>();
	/**
	 * Last row the touch handler reported as visible; after a reload onListLoaded passes it, with
	 * the current time, to scrollListToItem.
	 */
	private Map<String, String> selectedTask = null;

	private Tag tagLoader;
	/**
	 * Tag row found by syncTag; null until the first onMapLoaded, and its "user_id" decides which
	 * empty-view actions are offered.
	 */
	private Map<String, String> tagInfo;

	private LocalBroadcastManager broadcastManager;

	private RelativeLayout contentLayout;
	private FrameLayout headerFrame;
	private FrameLayout footerFrame;

	private TimeLineListView listView;
	private TimeLineAdapter timelineAdapter;
	private TimeLineTouchHandler timelineController;

	/**
	 * Handles the action pair of the empty view built in initEmptyView: the right action asks to
	 * confirm deleting the tag, and the left one opens the task screen with this tag's name.
	 */
	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rightButtonLayout) {
				FragmentManager fm = getSupportFragmentManager();

				// Request id 0 is not checked on return; the deletion itself runs in onNegative.
				ConfirmDialog d = ConfirmDialog.newInstance(0,
						getString(R.string.title_delete_tag),
						getString(R.string.prompt_tag_delete),
						getString(net.simonvt.datepicker.R.string.cancel),
						getString(R.string.delete));
				d.show(fm, "");

			} else if (v.getId() == R.id.leftButtonLayout) {
				Intent intent = new Intent();

				// 把标签名传给任务界面
				Bundle localBundle = new Bundle();
				localBundle.putString("tag_name", tagName);
				intent.putExtras(localBundle);

				intent.setClass(AcTagDetail.this, EzAcTask.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_center,
						R.anim.hold);
			}
		}
	};

	/**
	 * Toolbar clicks: the menu button leaves with the slide-out animation, and the floating add
	 * button opens EzAcTask with the same tag_name extra as the empty view's left action.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.menu) {
				closeActivity();
			} else if (id == com.telly.floatingaction.R.id.add) {
				Intent intent = new Intent();

				// 把标签名传给任务界面
				Bundle localBundle = new Bundle();
				localBundle.putString("tag_name", tagName);
				intent.putExtras(localBundle);

				intent.setClass(AcTagDetail.this, EzAcTask.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_center,
						R.anim.hold);
			}
		}
	};

	/**
	 * Opens a timeline row in EzAcTask, taking the row map from the clicked view's tag and
	 * ignoring rows without a "uid" key. The uid, schedule_id, start_at and end_at values are
	 * forwarded as string extras, null where the map lacks them.
	 */
	private View.OnClickListener taskClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) v.getTag();
			if (item != null && item.containsKey("uid")) {
				Intent intent = new Intent();

				Bundle b = new Bundle();
				b.putString("uid", item.get("uid"));
				b.putString("schedule_id", item.get("schedule_id"));
				b.putString("start_at", item.get("start_at"));
				b.putString("end_at", item.get("end_at"));

				intent.putExtras(b);
				intent.setClass(context, EzAcTask.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in_center,
						R.anim.hold);
			}
		}
	};

	/**
	 * Mirrors the toggle's new state into the row, checked as "1" and unchecked as "0", then
	 * submits the whole row for the current team and the local user.
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			@SuppressWarnings("unchecked")
			Map<String, String> item = (Map<String, String>) v.getTag();
			if (item != null && item.containsKey("uid")) {
				boolean checked = ((ToggleButton) v).isChecked();
				item.put("check_status", (checked ? 1 : 0) + "");
				ScheduleSync
						.submitSchedule(teamId, AppPrefs.getInstance()
								.getLocalUserId(), item, true);
			}
		}
	};

	/**
	 * Keeps selectedTask on the row the touch handler last reported visible, so a reload can
	 * scroll back to it.
	 */
	private TimeLineVisibleListener timelineListener = new TimeLineVisibleListener() {

		@Override
		public void onItemVisible(Map<String, String> item) {
			// 记录下当前的对象
			selectedTask = item;
		}
	};

	/**
	 * Flips a row's check status after a swipe step, ignoring pos outside 0..tasks.size()-1. A
	 * missing or unparsable "check_status" leaves st at -1, and then the swipe direction decides:
	 * offset 0.5 gives "1" and offset -0.5 gives "0". Otherwise the stored value is inverted, so
	 * "1" becomes "0", and "0" or any other number becomes "1". The changed row is then submitted
	 * the same way as a toggle click.
	 */
	private void updateCheckStatus(float offset, int pos) {
		if (pos >= 0 && pos < tasks.size()) {
			Map<String, String> item = tasks.get(pos);
			int st = -1;
			if (item.containsKey("check_status")) {
				try {
					st = Integer.parseInt(item.get("check_status"));
				} catch (Exception e) {
				}
			}
			boolean ret = true;
			if (st == -1) { // 没有状态时，按滑动方向决定
				ret = !(offset < 0);
			} else {
				ret = st != 1;
			}

			if (ret) {
				item.put("check_status", "1");
			} else {
				item.put("check_status", "0");
			}

			ScheduleSync.submitSchedule(teamId, AppPrefs.getInstance()
					.getLocalUserId(), item, true);
		}
	}

	/**
	 * Only onFlingStep and onFlingProgressChanged act. A step toggles the row at pos, using the
	 * fling direction as the offset, and each progress change redraws the list.
	 */
	private FlingCallback scrollListener = new FlingCallback() {
		@Override
		public void onFlingStateChanged(int state) {
		}

		@Override
		public void onFlingStart(float dir) {
		}

		@Override
		public void onFlingStep(float dir, int pos) {
			updateCheckStatus(dir, pos);
		}

		@Override
		public void onFlingEdgeReached(float dir) {
		}

		@Override
		public void onFlingOffsetChanged(float offset) {
		}

		@Override
		public void onFlingRatioChanged(float ratio) {
		}

		@Override
		public void onFlingProgressChanged(float progress) {
			timelineAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Finishes with the hold/slide-out transition; used by the back key, the menu button, a
	 * missing or deleted tag and a successful delete.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_center);
	}

	/**
	 * Replaces the loading placeholder after a load returns no rows. The tag's owner, matched by
	 * tagInfo "user_id" against the local user, gets both the create and delete actions, while
	 * anyone else gets -1 for the create icon and text. Reads tagInfo, so it must run after the
	 * tag row has been loaded.
	 */
	private void initEmptyView() {
		ListView lv = listView;
		LinearLayout emptyContainer = (LinearLayout) findViewById(R.id.emptyView);
		if (tagInfo.get("user_id").equals(
				AppPrefs.getInstance().getLocalUserId())) {
			BottomBarUtils.showActionPairResWithIcons(emptyContainer,
					R.string.prompt_title_tasks_empty,
					R.string.prompt_content_tasks_empty,
					R.drawable.ic_floating_add_default,
					R.string.prompt_create_tasks_empty, R.drawable.ic_del,
					R.string.prompt_delete_tasks_empty, actionClickListener);
			lv.setEmptyView(emptyContainer);
		} else {
			// 不是自己创建的标签，不显示创建按钮
			BottomBarUtils.showActionPairResWithIcons(emptyContainer,
					R.string.prompt_title_tasks_empty,
					R.string.prompt_content_tasks_empty, -1, -1,
					R.drawable.ic_del, R.string.prompt_delete_tasks_empty,
					actionClickListener);
			lv.setEmptyView(emptyContainer);
		}
	}

	private void initViews() {
		// The loader's callbacks form the loading chain: onMapLoaded receives the tag looked up by
		// syncTag, and onListLoaded receives its tasks.
		tagLoader = new Tag(teamId) {
			@Override
			public void onListLoaded(ArrayList<Map<String, String>> rows,
					int offset) {
				super.onListLoaded(rows, offset);

				// Clearing first means a null result also empties the list, which then shows the
				// empty view.
				tasks.clear();

				if (rows != null) {

					// Both branches copy every row into tasks in order.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						for (Map<String, String> item : rows) {
							tasks.add(item);
						}
					} else {
						tasks.addAll(rows);
					}
					// After refilling, scrolls toward the previously visible row, with the current
					// time in seconds as the other input.
					SchedulePositionHelper.scrollListToItem(listView, tasks,
							TimeUtil.nowSeconds(), selectedTask);
				}
				// A null result and an empty one both switch the empty view from the loading
				// prompt to the tag's action pair.
				if (rows == null || rows.size() == 0) {
					initEmptyView();
				}
				timelineAdapter.notifyDataSetChanged();
			}

			@Override
			public void onMapLoaded(Map<String, String> row, int pos) {
				super.onMapLoaded(row, pos);
				tagInfo = row;
				// A found tag refreshes the title and requests its tasks from offset 0, using the
				// name passed in rather than the loaded row's name. A null row means the tag no
				// longer exists, so the user is told and the screen closes.
				if (tagInfo != null) {
					showTagName();
					tagLoader.getTaggedTasks(AcTagDetail.this.teamId, AppPrefs.getInstance()
							.getLocalUserId(), tagName, 0, true);
				} else {
					Toast.makeText(context, R.string.notice_select_tag_is_gone,
							Toast.LENGTH_LONG).show();
					closeActivity();
				}
			}
		};

		ImageButton menuBtn = (ImageButton) findViewById(R.id.menu);
		ImageButton addBtn = (ImageButton) findViewById(com.telly.floatingaction.R.id.add);
		menuBtn.setOnClickListener(toolbarClickListener);
		addBtn.setOnClickListener(toolbarClickListener);

		// 初始化列表的头部和尾部
		RelativeLayout lv;
		LayoutInflater li = getLayoutInflater();

		// Header and footer layouts are inflated without a parent, and their frames and the
		// footer's main layout are set to zero height.
		lv = (RelativeLayout) li.inflate(R.layout.timeline_header, null);

		headerFrame = (FrameLayout) lv.findViewById(R.id.header_contanier);
		RelativeLayout.LayoutParams hp = (RelativeLayout.LayoutParams) headerFrame
				.getLayoutParams();
		hp.height = 0;
		headerFrame.requestLayout();

		lv = (RelativeLayout) li.inflate(R.layout.timeline_footer, null);

		footerFrame = (FrameLayout) lv.findViewById(R.id.footer_container);
		contentLayout = (RelativeLayout) lv
				.findViewById(R.id.footer_main_layout);

		hp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		hp.height = 0;
		contentLayout.requestLayout();

		hp = (RelativeLayout.LayoutParams) footerFrame.getLayoutParams();
		hp.height = 0;
		footerFrame.requestLayout();

		listView = (TimeLineListView) this.findViewById(R.id.timeline_list);

		// tasks goes to the adapter together with the row click handler, and the check toggles get
		// checkClickListener.
		timelineAdapter = new TimeLineAdapter(this, R.layout.timeline_row_item,
				tasks, taskClickListener);
		timelineAdapter.setCheckClickListener(checkClickListener);

		listView.setAdapter(timelineAdapter);

		// 初始化没有任何内容的界面
		ListView lv2 = listView;
		// Until the first load finishes, the empty view shows only a loading prompt.
		LinearLayout emptyLoading = (LinearLayout) this
				.findViewById(R.id.emptyView);
		BottomBarUtils.fillTextPair(emptyLoading, null,
				getString(R.string.prompt_loading_from_server));
		lv2.setEmptyView(emptyLoading);

		// The touch handler feeds swipe steps to scrollListener and visible rows to
		// timelineListener, loads its dimensions from the context and is installed as the list's
		// touch listener.
		timelineController = new TimeLineTouchHandler(listView);
		timelineController.setSwipeMode(0);
		timelineController.setSwipeActionListener(scrollListener);
		timelineController.setScrollListener(timelineListener);
		timelineController.loadDimens(context);
		listView.setMytouchListener(timelineController);
	}

	/**
	 * Looks up the tag by team_id and name, skipping the lookup when the name is empty. The result
	 * is handled by the onMapLoaded override from initViews, which closes the screen on null.
	 */
	private void syncTag() {
		if (!TextUtils.isEmpty(tagName)) {
			WhereBuilder where = new WhereBuilder();
			where.whereEquals("team_id", teamId);
			where.whereEquals("name", tagName);

			tagLoader.findOne(where, true);
		}

	}

	/**
	 * The title comes from the loaded row's "name" value.
	 */
	private void showTagName() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(tagInfo.get("name"));
	}

	/**
	 * Without a non-empty "name" extra the screen shows a notice and closes before initViews, so
	 * no loader or list is set up. teamId comes from the current team in AppPrefs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_tag_detail);

		getSwipeBackLayout().setEdgeTrackingEnabled(1);

		context = this;

		tagName = "";
		teamId = AppPrefs.getInstance().getCurrentTeamId();

		Bundle b = this.getIntent().getExtras();
		if (b != null && b.containsKey("name")) {
			tagName = b.getString("name");
		}

		if (TextUtils.isEmpty(tagName)) {
			Toast.makeText(this, R.string.notice_select_tag_must_exists,
					Toast.LENGTH_LONG).show();
			closeActivity();
			return;
		}

		initViews();
	}

	/**
	 * onPause has normally already unregistered the receiver. Any exception from unregistering
	 * again, or from broadcastManager still being null after onCreate closed early, is swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			broadcastManager.unregisterReceiver(syncReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Only the first back-key event closes the screen with the exit animation; repeats from a held
	 * key go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unregistering here means data-sync broadcasts are acted on only while the screen is in
	 * front.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("TasksTagView");
		MobclickAgent.onPause(this);
		broadcastManager.unregisterReceiver(syncReceiver);
	}

	/**
	 * Each resume re-registers for "down_sync_new_data" and reloads the tag and its tasks, so the
	 * list is refreshed whenever the screen returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		broadcastManager = LocalBroadcastManager.getInstance(context);

		IntentFilter intentFilter = new IntentFilter();

		// 有新的数据
		intentFilter.addAction("net.renretix.fdtodolist.down_sync_new_data");
		broadcastManager.registerReceiver(syncReceiver, intentFilter);

		// 刷新界面一次
		syncTag();

		MobclickAgent.onPageStart("TasksTagView");
		MobclickAgent.onResume(this);
	}

	/**
	 * Every new-data broadcast reruns the whole tag lookup and task load.
	 */
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			syncTag();
		}
	};

	/**
	 * The confirm dialog's positive result does nothing.
	 */
	@Override
	public void onPositive(int requestId) {

	}

	/**
	 * Deletes the tag when the confirm dialog from actionClickListener reports its negative
	 * result; requestId is not checked.
	 */
	@Override
	public void onNegative(int requestId) {
		// 删除标签
		WhereBuilder where = new WhereBuilder();
		where.whereEquals("team_id", teamId);
		where.whereEquals("name", tagName);

		// Deletes the rows matching the team and tag name. A count above 0 closes the screen; otherwise a
		// failure notice is shown and the screen stays open.
		int ret = tagLoader.deleteRows(where);
		if (ret > 0) {
			Toast.makeText(context, R.string.notice_tag_delete_success,
					Toast.LENGTH_SHORT).show();
			closeActivity();
		} else {
			Toast.makeText(context, R.string.notice_tag_delete_failure,
					Toast.LENGTH_SHORT).show();
		}
	}
}
