// Stand-in for the FloatingAction library (not served by any registry): a round action button put in a
// container of the activity, hidden while the list it listens to scrolls down and shown when it scrolls up.
package com.telly.floatingaction;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

public class FloatingAction {

	private static final int SIZE_DP = 56;

	private final View button;
	private int lastFirstVisible;

	private FloatingAction(View button, AbsListView listView) {
		this.button = button;
		if (listView != null) listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > lastFirstVisible) FloatingAction.this.button.setVisibility(View.GONE);
				else if (firstVisibleItem < lastFirstVisible) FloatingAction.this.button.setVisibility(View.VISIBLE);
				lastFirstVisible = firstVisibleItem;
			}
		});
	}

	public static Builder from(Activity activity) {
		return new Builder(activity);
	}

	public static class Builder {
		private final Activity activity;
		private AbsListView listView;
		private int colorResId;
		private int iconResId;
		private int containerId;
		private View.OnClickListener listener;

		private Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder listenTo(AbsListView listView) {
			this.listView = listView;
			return this;
		}

		public Builder colorResId(int colorResId) {
			this.colorResId = colorResId;
			return this;
		}

		public Builder icon(int iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public Builder in(int containerId) {
			this.containerId = containerId;
			return this;
		}

		public Builder listener(View.OnClickListener listener) {
			this.listener = listener;
			return this;
		}

		public FloatingAction build() {
			ImageButton button = new ImageButton(activity);
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			circle.getPaint().setColor(activity.getResources().getColor(colorResId));
			button.setBackground(circle);
			button.setImageResource(iconResId);
			button.setOnClickListener(listener);
			int size = (int) (SIZE_DP * activity.getResources().getDisplayMetrics().density);
			((ViewGroup) activity.findViewById(containerId)).addView(button, new ViewGroup.LayoutParams(size, size));
			return new FloatingAction(button, listView);
		}
	}
}
