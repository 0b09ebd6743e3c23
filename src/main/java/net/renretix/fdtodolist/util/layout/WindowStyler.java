/*
 * Static helpers that change an activity's window and decor view flags. Each one checks the
 * Android version and does nothing, or returns false, where its call is not available.
 * makeStatusBarTranslucent and setDarkStatusBarIcons change system UI flags on the same decor
 * view, and the latter keeps the bits the former set.
 */
package net.renretix.fdtodolist.util.layout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling for an activity's window.
 */
public class WindowStyler {

	public static void setRootFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
		// The first child of the content frame is the layout passed to setContentView; before that
		// call there is no child and nothing changes.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content != null && content.getChildCount() > 0) {
			content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
		}
	}

	/**
	 * Lets the content draw under a transparent status bar.
	 */
	public static void makeStatusBarTranslucent(Activity activity) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, the translucent flag is cleared so that the transparent color set
			// below takes effect, and the layout flags let the content extend under the bar.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// KitKat has only the translucent flag; older versions are left unchanged.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public static void setStatusBarColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The status bar color only takes effect with this flag set; below Lollipop the method
			// does nothing.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/**
	 * Returns false where the system cannot draw dark status bar icons (before Android 6.0).
	 */
	public static boolean setDarkStatusBarIcons(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		View decorView = activity.getWindow().getDecorView();
		int flags = decorView.getSystemUiVisibility();
		if (dark) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			// Only the light-status-bar bit changes, so other flags already set, such as the
			// layout flags, are kept.
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decorView.setSystemUiVisibility(flags);
		return true;
	}
}
