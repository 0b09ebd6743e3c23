/*
 * A horizontal bar with two buttons and a divider between them. Each constructor inflates the
 * layout into the bar itself, so the three child references are set before any setter runs.
 * Setters return this for chaining, and callers choose which buttons show either by label
 * (setButtonLabels) or by flags (setButtonsVisible).
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import net.renretix.fdtodolist.R;

public class CWButtonBar extends LinearLayout {

	private Button leftButton;
	private Button rightButton;
	private LinearLayout buttonDivider;

	public CWButtonBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public CWButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CWButtonBar(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Orientation and gravity are set on this LinearLayout, which becomes the direct parent of the
	 * inflated children.
	 */
	private void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		LayoutInflater mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.button_bar_view, this);

		leftButton = (Button) findViewById(R.id.leftButton);
		rightButton = (Button) findViewById(R.id.rightButton);
		buttonDivider = (LinearLayout) findViewById(R.id.buttonDivider);
	}

	public CWButtonBar applyBarStyle() {
		setBackgroundResource(R.drawable.button_bar_bg);
		// The 1-pixel top padding pushes the children down, leaving a strip of the background
		// drawable visible above the buttons.
		setPadding(0, 1, 0, 0);
		return this;
	}

	public CWButtonBar setButtonTexts(int leftBtResId, int rightBtnResId) {
		leftButton.setText(leftBtResId);
		rightButton.setText(rightBtnResId);
		return this;
	}

	public CWButtonBar setButtonsClickListener(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
		return this;
	}

	/**
	 * An empty or null label hides that button instead of showing blank text. Unlike
	 * setButtonsVisible, this method leaves the divider as it was.
	 */
	public CWButtonBar setButtonLabels(String leftBtLabel, String rightBtLabel) {

		if (!TextUtils.isEmpty(leftBtLabel)) {
			leftButton.setText(leftBtLabel);
			leftButton.setVisibility(VISIBLE);
		} else {
			leftButton.setVisibility(GONE);
		}

		if (!TextUtils.isEmpty(rightBtLabel)) {
			rightButton.setText(rightBtLabel);
			rightButton.setVisibility(VISIBLE);
		} else {
			rightButton.setVisibility(GONE);
		}

		return this;
	}

	public CWButtonBar setButtonsVisible(boolean leftBtVisible, boolean rightBtVisible) {
		leftButton.setVisibility(leftBtVisible ? VISIBLE : GONE);
		rightButton.setVisibility(rightBtVisible ? VISIBLE : GONE);

		// A divider belongs only between two buttons, so it shows only when both buttons are
		// visible.
		if (leftBtVisible && rightBtVisible) {
			buttonDivider.setVisibility(VISIBLE);
		} else {
			buttonDivider.setVisibility(GONE);
		}
		return this;
	}
}
