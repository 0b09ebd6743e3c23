// Stand-in for SwipeBackLayout's SwipeBackLayout (not served by any registry): a frame around an
// activity's content that closes the activity when the content is dragged away from a tracked edge.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;

	private static final int STATE_IDLE = 0;
	private static final int STATE_DRAGGING = 1;
	private static final float SCROLL_THRESHOLD = 0.3f;
	private static final int EDGE_SIZE_DP = 20;

	public interface SwipeListener {
		void onScrollStateChange(int state, float scrollPercent);

		void onEdgeTouch(int edgeFlag);

		void onScrollOverThreshold();

		void onBeforeFinish();
	}

	private final List<SwipeListener> listeners = new ArrayList<>();
	private final int touchSlop;
	private final int edgeSize;
	private Activity activity;
	private View content;
	private int edgeFlags;
	private boolean tracking;
	private boolean dragging;
	private boolean overThreshold;
	private float downX;
	private float downY;
	private float scrollPercent;

	public SwipeBackLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		this.edgeFlags = edgeFlags;
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	/** Moves the activity's window content into this layout. */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down event has already passed through onInterceptTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) return tracking;
		return track(ev) || tracking;
	}

	// Follows one gesture; answers whether the content is being dragged.
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Only a touch near the left edge starts tracking. The library can also track the
			// right and bottom edges.
			tracking = (edgeFlags & EDGE_LEFT) != 0 && downX <= edgeSize;
			if (tracking) {
				for (SwipeListener l : listeners) l.onEdgeTouch(EDGE_LEFT);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (tracking && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				overThreshold = false;
			}
			if (dragging) scrollTo(Math.max(0, dx));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) release(ev.getActionMasked() == MotionEvent.ACTION_UP);
			tracking = false;
			dragging = false;
			break;
		}
		return dragging;
	}

	private void scrollTo(float x) {
		content.setTranslationX(x);
		scrollPercent = x / getWidth();
		for (SwipeListener l : listeners) l.onScrollStateChange(STATE_DRAGGING, scrollPercent);
		if (!overThreshold && scrollPercent >= SCROLL_THRESHOLD) {
			overThreshold = true;
			for (SwipeListener l : listeners) l.onScrollOverThreshold();
		}
	}

	private void release(boolean lifted) {
		// This stub closes the activity at once when the finger lifts past the threshold, and it
		// goes by distance alone. The library also counts a fling, and it slides the content off
		// the screen before finishing.
		if (lifted && scrollPercent >= SCROLL_THRESHOLD) {
			for (SwipeListener l : listeners) l.onScrollStateChange(STATE_IDLE, 1f);
			for (SwipeListener l : listeners) l.onBeforeFinish();
			activity.finish();
			activity.overridePendingTransition(0, 0);
		} else {
			content.setTranslationX(0);
			for (SwipeListener l : listeners) l.onScrollStateChange(STATE_IDLE, 0f);
		}
	}
}
