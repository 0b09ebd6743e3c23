// Stand-in for SwipeBackLayout's SwipeBackActivity (not served by any registry): a FragmentActivity
// whose content sits in a SwipeBackLayout, so a drag from a tracked edge closes it.
package me.imid.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {

	private SwipeBackLayout swipeBackLayout;

	public SwipeBackLayout getSwipeBackLayout() {
		if (swipeBackLayout == null) swipeBackLayout = new SwipeBackLayout(this);
		return swipeBackLayout;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getSwipeBackLayout().attachToActivity(this);
	}
}
