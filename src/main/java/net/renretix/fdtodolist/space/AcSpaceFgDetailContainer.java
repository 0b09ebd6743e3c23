/*
 * Hosts one of several space-detail fragments in a swipe-back activity, choosing which one from
 * the "fg_content" int in the intent extras. onCreate reads that value with "id" and "user_id",
 * and showFragment maps it to a fragment and swaps it into the container. The value goes into
 * saved state and comes back in onRestoreInstanceState, which calls showFragment again. The back
 * key and a fragment's onAction both close the screen with the zoom transition.
 */
package net.renretix.fdtodolist.space;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.d.ConfirmDialog;

import com.umeng.analytics.MobclickAgent;

public class AcSpaceFgDetailContainer extends SwipeBackActivity implements
		SpaceBaseFragment.SpaceActionListener, ConfirmDialog.ConfirmListener {
	/**
	 * Fragment last placed by showFragment; onSaveInstanceState writes fgContent only while this
	 * is non-null.
	 */
	private SpaceBaseFragment fragment = null;
	private Bundle arguments = null;
	/**
	 * View id that selects the fragment; stays 0 when the extras lack "fg_content".
	 */
	private int fgContent = 0;
	private String spaceId = null;
	private String userId = null;
	private Context context = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_fg_detail_container);
		// Only a drag from the left edge starts the swipe-back gesture.
		getSwipeBackLayout().setEdgeTrackingEnabled(
				SwipeBackLayout.EDGE_LEFT);
		context = this;

		// Kept as a field because showFragment later reads "content_key" and "content" from it for
		// the edit fragments.
		arguments = this.getIntent().getExtras();
		if (arguments != null && arguments.containsKey("fg_content")) {
			fgContent = arguments.getInt("fg_content");
			spaceId = arguments.getString("id");
			userId = arguments.getString("user_id");
		}
		showFragment(fgContent);
	}

	private void finishWithAnimation() {
		this.finish();
		this.overridePendingTransition(R.anim.space_zoom_in,
				R.anim.space_zoom_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here, not auto-repeats; returning true consumes it so
		// the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishWithAnimation();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPositive(int arg0) {
	}

	@Override
	public void onNegative(int arg0) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already re-read the intent extras, so spaceId, userId and arguments are set
		// before showFragment runs again.
		fgContent = savedInstanceState.getInt("fg_content");
		showFragment(fgContent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (fragment != null) {
			outState.putInt("fg_content", fgContent);
		}
		super.onSaveInstanceState(outState);
	}

	private void showFragment(int layoutId) {
		String title = "";
		// The three edit cases all build a SpaceEditFragment and differ only in the title string.
		switch (layoutId) {
		case R.id.space_detail_item_intro:
			title = this.getString(2131559108);
			fragment = SpaceEditFragment.newInstance(spaceId,
					arguments.getString("content_key"),
					arguments.getString("content"), title);
			break;
		case R.id.space_detail_item_name:
			title = this.getString(2131559110);
			fragment = SpaceEditFragment.newInstance(spaceId,
					arguments.getString("content_key"),
					arguments.getString("content"), title);
			break;
		case R.id.space_detail_item_notice:
			title = this.getString(2131559111);
			fragment = SpaceEditFragment.newInstance(spaceId,
					arguments.getString("content_key"),
					arguments.getString("content"), title);
			break;
		case R.id.btnMembers:
			fragment = MemberListFragment.newInstance(spaceId, userId);
			break;
		case R.id.tvwItemHome:
			fragment = SpaceHomeFragment.newInstance();
			break;
		default:
			break;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		final int containerId = R.id.spaceDetailContainer;
		// replace removes whatever fragment is already in the container, so a repeated call leaves
		// a single fragment there.
		transaction.replace(containerId, fragment);

		transaction.commit();
	}

	@Override
	public void onAction() {
		this.finishWithAnimation();
	}
}
