/*
 * Keeps a view's layout height equal to the bottom edge of its window's visible display frame. It
 * re-checks after every global layout pass, so the view follows that edge as it moves. A separate
 * static helper reports whether a navigation bar is shown.
 */
package net.renretix.fdtodolist.util.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;

/**
 * 根据窗口可见区域的底部位置调整视图高度
 */
public class LayoutHeightFixer {
	/** The view. */
	private View view;

	/** The last height. */
	private int lastHeight;

	/**
	 * Instantiates a new layout height fixer.
	 * 
	 * @param view
	 *            the view
	 */
	private LayoutHeightFixer(View view) {
		this.view = view;
		// The listener is never removed, and attach keeps no reference, so the view tree observer
		// is what holds this instance.
		this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				adjustHeight();
			}
		});

		// Cached once; adjustHeight edits this object in place.
		this.layoutParams = this.view.getLayoutParams();
	}

	/**
	 * Gets the visible bottom.
	 * 
	 * @return the visible bottom
	 */
	private int getVisibleBottom() {
		Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);

		return r.bottom;
	}

	/** The layout params. */
	private ViewGroup.LayoutParams layoutParams;

	/**
	 * Attach.
	 * 
	 * @param view
	 *            the view
	 */
	public static void attach(View view) {
		new LayoutHeightFixer(view);
	}

	/**
	 * 是否显示导航栏，系统属性 qemu.hw.mainkeys 优先于资源配置
	 */
	public static boolean hasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		// The system property, read through reflection, overrides the resource: "1" means no bar
		// and "0" means a bar. Any other value, or a failed lookup, keeps the resource value.
		try {
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
		}
		
		return hasNavigationBar;
	}
	
	/**
	 * Adjust height.
	 */
	private void adjustHeight() {
		int visibleBottom = getVisibleBottom();
		// Comparing with the last applied value avoids requesting layout on every pass, since each
		// layout fires this listener again. For example, a bottom of 1920 followed by 1200 sets
		// the height to 1200 once.
		if (visibleBottom != lastHeight) {
			this.layoutParams.height = visibleBottom;
			view.requestLayout();

			lastHeight = visibleBottom;
		}

	}
}
