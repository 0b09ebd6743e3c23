/*
 * Hosts one settings fragment in ay_container_layout, with swipe-back from the left edge. onCreate
 * reads the int extra "settingtag", which stays 0 when it is absent, and then calls showFragment.
 * showFragment replaces the container's contents with currentFragment in a committed transaction.
 * The first press of the back key goes to goBack, so the exit plays the pop animations.
 */
package net.renretix.fdtodolist.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;

/**
 * 设置项目的容器
 */
public class AcSettingContainer extends SwipeBackActivity {

	private Fragment currentFragment;
	private int settingTag;

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.enter_pop_anim, R.anim.exit_pop_anim);
	}

	private void showFragment(int fragTag) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.ay_container_layout, currentFragment);
		transaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ay_setting_container);
		SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        Bundle settingContainerArgs = getIntent().getExtras();
        if (settingContainerArgs != null && settingContainerArgs.containsKey("settingtag")) {
            settingTag = settingContainerArgs.getInt("settingtag");
        }

		showFragment(settingTag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled. Repeats from a held back key fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
