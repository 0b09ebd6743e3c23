/*
 * Builds a vertical navigation entry: a round space mark above a single-line white name label,
 * both faded by the same size-based alpha. init creates and adds both children in code, so the
 * constructors need no layout file. setCurState and setCurStateWithAni both cancel any running
 * size animation, record the selection and move the mark between the small and big dimensions. The
 * first jumps straight there; the second animates over 360 ms. Both read the current size from the
 * width of the mark's shared LayoutParams, so a cancelled animation resumes from wherever it
 * stopped.
 */
package net.renretix.fdtodolist.nav;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

public class NavSpaceItem extends LinearLayout {

	private SimpleSpaceMark spaceMark;

	private int strokeWidth;
	private boolean isSelected = false;
	private int smallSize;
	private int bigSize;
	private LinearLayout.LayoutParams markLP;
	private TextView tvSpaceName;
	private LinearLayout.LayoutParams nameLP;
	private ValueAnimator sizeAnimator;

	public NavSpaceItem(Context context) {
		super(context);
		init();
	}

	public NavSpaceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setClickable(true);
		this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// setSelected in the two state methods toggles the selected state that this background
		// selector reacts to.
		this.setBackgroundResource(R.drawable.sel_bg_nav_space_item);
		this.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.nav_spacelist_item_padding_bottom));

		smallSize = getResources().getDimensionPixelSize(R.dimen.nav_spacelist_mark_size_small);
		bigSize = getResources().getDimensionPixelSize(R.dimen.nav_spacelist_mark_size_big);
		strokeWidth = getResources().getDimensionPixelSize(R.dimen.nav_spacelist_item_stroke_width);
		this.spaceMark = new SimpleSpaceMark(getContext());
		// The mark starts at the small size, matching isSelected = false. markLP stays referenced,
		// so later size changes mutate it in place and then request layout.
		markLP = new LayoutParams(smallSize, smallSize);
		spaceMark.setLayoutParams(markLP);
		spaceMark.setHintStyle(Color.WHITE, strokeWidth, Color.TRANSPARENT);

		ViewHelper.setAlpha(spaceMark, calculateAlpha(smallSize));
		this.addView(spaceMark);

		tvSpaceName = new TextView(getContext());
		tvSpaceName.setTextColor(Color.WHITE);
		tvSpaceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nav_spacelist_item_tv_size));
		tvSpaceName.setGravity(Gravity.CENTER);
		tvSpaceName.setSingleLine(true);
		tvSpaceName.setEllipsize(TextUtils.TruncateAt.END);
		ViewHelper.setAlpha(tvSpaceName, calculateAlpha(smallSize));
		// The label is fixed at the big mark width, so its ellipsized text keeps one width while
		// the mark grows or shrinks.
		nameLP = new LayoutParams(bigSize, LayoutParams.WRAP_CONTENT);
		tvSpaceName.setLayoutParams(nameLP);
		tvSpaceName.setPadding(getResources().getDimensionPixelSize(R.dimen.nav_spacelist_item_tv_padding_right_left), 0, getResources()
				.getDimensionPixelSize(R.dimen.nav_spacelist_item_tv_padding_right_left), 0);
		this.addView(tvSpaceName);

	}
	
	public boolean getCurState(){
		return isSelected;
	}

	public void setSpaceMarkUrl(String url) {
		spaceMark.setSpaceMarkUrl(url);
	}

	public void setSpaceName(String spaceName) {
		tvSpaceName.setText(spaceName);
	}

	public void setCurState(boolean isCurSpace) {
		// Cancelling first stops an unfinished animation from writing its later frames over the
		// size set here.
		if (sizeAnimator != null) {
			sizeAnimator.cancel();
		}
		this.isSelected = isCurSpace;
		this.setSelected(isCurSpace);

		// The current width is the starting point, which may be a mid-animation value after the
		// cancel above.
		int fromSize = markLP.width;
		int toSize = isCurSpace ? bigSize : smallSize;
		// Equal sizes skip the layout pass and the alpha update entirely.
		if (fromSize != toSize) {
			markLP.height = toSize;
			markLP.width = toSize;
			spaceMark.requestLayout();

			ViewHelper.setAlpha(spaceMark, calculateAlpha(toSize));
			ViewHelper.setAlpha(tvSpaceName, calculateAlpha(toSize));
		}
	}

	public void setCurStateWithAni(boolean isCurSpace) {
		if (sizeAnimator != null) {
			sizeAnimator.cancel();
		}
		this.isSelected = isCurSpace;
		this.setSelected(isCurSpace);

		int fromSize = markLP.width;
		int toSize = isCurSpace ? bigSize : smallSize;
		if (fromSize != toSize) {
			// Each frame writes the animated int into both dimensions of the shared LayoutParams
			// and recomputes both alphas from it, so size and fade stay in step.
			ValueAnimator animatorP = ValueAnimator.ofInt(fromSize, toSize);
			animatorP.setDuration(360);
			animatorP.setInterpolator(new DecelerateInterpolator());
			animatorP.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {

				}
			});
			animatorP.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					markLP.height = (Integer) valueAnimator.getAnimatedValue();
					markLP.width = (Integer) valueAnimator.getAnimatedValue();
					spaceMark.requestLayout();

					ViewHelper.setAlpha(spaceMark, calculateAlpha((Integer) valueAnimator.getAnimatedValue()));
					ViewHelper.setAlpha(tvSpaceName, calculateAlpha((Integer) valueAnimator.getAnimatedValue()));
				}
			});
			// Kept so that a later call to either state method can cancel it.
			sizeAnimator = animatorP;
			animatorP.start();
		}
	}

	/**
	 * Maps a mark size to an alpha of 1.2 * (size / bigSize) - 0.2. The big size gives 1.0; with
	 * small at 40 px and big at 60 px, the small size gives 1.2 * 0.667 - 0.2 = 0.6. Sizes below
	 * one sixth of bigSize give a negative value.
	 */
	private float calculateAlpha(int curSize) {
		float result = (float) curSize / bigSize;
		result = 1.2f * result - 1.2f + 1.0f;
		return result;
	}

}
