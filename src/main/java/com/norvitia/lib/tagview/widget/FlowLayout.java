/*
 * onMeasure does the whole placement: it walks the visible children in order, measures each
 * against this view's specs minus padding, decides where lines break and stores each child's
 * offset in its LayoutParams. onLayout then only adds the padding to those offsets, so it relies
 * on the positions from the latest measure pass. The code works in "length" along a line and
 * "thickness" across lines, which lets one pass serve both orientations.
 */
package com.norvitia.lib.tagview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out one after another and starts a new line when the next child does not fit
 * the available width (or height, for the vertical orientation) or asks for a new line. Lines are
 * as thick as their thickest child. Spacings come from the FlowLayout attributes and can be
 * overridden per child with the FlowLayout_LayoutParams attributes.
 */
public class FlowLayout extends ViewGroup {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * Default spacings in pixels, used for any child whose LayoutParams leaves the matching
	 * spacing at NO_SPACING.
	 */
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	/**
	 * Any value other than HORIZONTAL is treated as vertical by the layout code.
	 */
	private int orientation = HORIZONTAL;
	private boolean debugDraw = false;

	private Paint debugPaint;

	public FlowLayout(Context context) {
		super(context);
		readStyleParameters(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readStyleParameters(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readStyleParameters(context, attrs);
	}

	private void readStyleParameters(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
			try {
				horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
				verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
				orientation = a.getInteger(R.styleable.FlowLayout_orientation, HORIZONTAL);
				debugDraw = a.getBoolean(R.styleable.FlowLayout_debugDraw, false);
			} finally {
				a.recycle();
			}
		}
		setWillNotDraw(!debugDraw);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		// "length" runs along a line, "thickness" across the lines.
		int size = orientation == HORIZONTAL ? sizeWidth : sizeHeight;
		int mode = orientation == HORIZONTAL ? modeWidth : modeHeight;

		int lineLength = 0;
		int lineThickness = 0;
		int lineStart = 0;
		int maxLength = 0;
		int totalThickness = 0;
		// Spacing along the line that belongs to the previous child; it is added only when another
		// child follows on the same line, so no spacing appears before the first or after the last
		// child of a line.
		int prevSpacing = 0;
		// Largest across-line spacing among the current line's children; it separates this line
		// from the next and is dropped after the last line.
		int lineGap = 0;
		boolean firstInLine = true;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));

			int childLength = orientation == HORIZONTAL ? child.getMeasuredWidth() : child.getMeasuredHeight();
			int childThickness = orientation == HORIZONTAL ? child.getMeasuredHeight() : child.getMeasuredWidth();
			int spacingLength = orientation == HORIZONTAL ? getHorizontalSpacing(lp) : getVerticalSpacing(lp);
			int spacingThickness = orientation == HORIZONTAL ? getVerticalSpacing(lp) : getHorizontalSpacing(lp);

			// The first child of a line never wraps, so a child longer than the available size
			// gets a line of its own instead of leaving an empty one; with an UNSPECIFIED spec
			// only newLine breaks lines. Example: horizontal, size 100, spacing 10, widths 40, 40,
			// 40: the second child sits at 50 and ends at 90, the third would end at 140, so it
			// starts a new line at 0.
			boolean newLine = !firstInLine && (lp.newLine
					|| (mode != MeasureSpec.UNSPECIFIED && lineLength + prevSpacing + childLength > size));
			if (newLine) {
				maxLength = Math.max(maxLength, lineLength);
				// The finished line ends at its start plus its thickest child; the next line
				// starts after the line gap.
				totalThickness = lineStart + lineThickness;
				lineStart = totalThickness + lineGap;
				lineLength = 0;
				lineThickness = 0;
				lineGap = 0;
				firstInLine = true;
			}

			int posLength = firstInLine ? 0 : lineLength + prevSpacing;
			lineLength = posLength + childLength;
			lineThickness = Math.max(lineThickness, childThickness);
			lineGap = Math.max(lineGap, spacingThickness);
			prevSpacing = spacingLength;
			firstInLine = false;

			if (orientation == HORIZONTAL) {
				lp.setPosition(posLength, lineStart);
			} else {
				lp.setPosition(lineStart, posLength);
			}
		}
		// Closes the last line; with no visible children both stay 0, so only the padding is
		// measured.
		maxLength = Math.max(maxLength, lineLength);
		totalThickness = lineStart + lineThickness;

		int contentWidth = orientation == HORIZONTAL ? maxLength : totalThickness;
		int contentHeight = orientation == HORIZONTAL ? totalThickness : maxLength;
		contentWidth += getPaddingLeft() + getPaddingRight();
		contentHeight += getPaddingTop() + getPaddingBottom();

		// resolveSize keeps an EXACTLY size and caps the content size at an AT_MOST size.
		setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec),
				resolveSize(contentHeight, heightMeasureSpec));
	}

	private int getHorizontalSpacing(LayoutParams lp) {
		// NO_SPACING is -1, so a per-child spacing of exactly -1 pixel falls back to the layout
		// default.
		return lp.horizontalSpacing != LayoutParams.NO_SPACING ? lp.horizontalSpacing : horizontalSpacing;
	}

	private int getVerticalSpacing(LayoutParams lp) {
		return lp.verticalSpacing != LayoutParams.NO_SPACING ? lp.verticalSpacing : verticalSpacing;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = getPaddingLeft() + lp.x;
			int top = getPaddingTop() + lp.y;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (debugDraw) {
			if (debugPaint == null) {
				debugPaint = new Paint();
				debugPaint.setColor(Color.RED);
				debugPaint.setStyle(Paint.Style.STROKE);
			}
			// One pixel is taken off the right and bottom so the red outline is drawn on the
			// child's last column and row.
			canvas.drawRect(child.getLeft(), child.getTop(), child.getRight() - 1, child.getBottom() - 1, debugPaint);
		}
		return more;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Parameters converted from another layout keep only width and height: no spacing
		// overrides and no forced line break.
		return new LayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		private static final int NO_SPACING = -1;

		/**
		 * Child offsets from the padded origin, written only in onMeasure through setPosition.
		 */
		private int x;
		private int y;
		private int horizontalSpacing = NO_SPACING;
		private int verticalSpacing = NO_SPACING;
		private boolean newLine = false;

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
			try {
				horizontalSpacing = a.getDimensionPixelSize(
						R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, NO_SPACING);
				verticalSpacing = a.getDimensionPixelSize(
						R.styleable.FlowLayout_LayoutParams_layout_verticalSpacing, NO_SPACING);
				// layout_newLine forces this child to start a line, unless it is already the first
				// of one.
				newLine = a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_newLine, false);
			} finally {
				a.recycle();
			}
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		private void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}
}
