package net.renretix.fdtodolist.nav;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

/**
 * Space item view for Horizontal Space list view of the left navigation.<br/>
 * Displays as a marker icon follow with a name text.
 */
public class SpaceItemView extends LinearLayout {

    private SimpleSpaceMark spaceMark;
    private TextView nameView;
    private LinearLayout.LayoutParams markParams;
    private LinearLayout.LayoutParams nameParams;

    private int smallSize; // small size of markview.
    private int largeSize; // large size of markview.
    private int strokeWidth; // stroke width of markview.

    private boolean selected = false; // current selection.

    public SpaceItemView(Context context) {
        super(context);

        initViews();
    }

    /**
     * compute the alpha level of a certain mark size.
     */
    private float computeAlpha(int markSize) {
        // Gives 1.0 at largeSize and falls off linearly: with smallSize half of largeSize, 0.5 *
        // 1.2 - 0.2 = 0.4. Sizes below a sixth of largeSize would give a negative alpha.
        return (float) markSize / largeSize * 1.2f - 1.2f + 1.0f;
    }

    private void initViews() {

        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        setBackgroundResource(R.drawable.list_selector_transparent_drawable);

        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.space_separator_height));

        smallSize = getResources().getDimensionPixelSize(R.dimen.space_icon_min_width);
        largeSize = getResources().getDimensionPixelSize(R.dimen.space_icon_max_width);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.space_icon_stroke_width);

        // add space mark
        spaceMark = new SimpleSpaceMark(getContext());
        // set initially in small size, and scale up later.
        markParams = new LinearLayout.LayoutParams(smallSize, smallSize);
        spaceMark.setLayoutParams(markParams);
        spaceMark.setHintStyle(Color.WHITE, strokeWidth, 0);
        ViewHelper.setAlpha(spaceMark, computeAlpha(smallSize));

        addView(spaceMark);

        // add name text view
        nameView = new TextView(getContext());
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.space_name_textsize));
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        ViewHelper.setAlpha(nameView, computeAlpha(smallSize));
        // The name is always largeSize wide, so its width stays the same while the mark grows or
        // shrinks.
        nameParams = new LinearLayout.LayoutParams(largeSize, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameView.setLayoutParams(nameParams);
        nameView.setPadding(getResources().getDimensionPixelSize(R.dimen.space_name_text_paddingleft),
                0,
                getResources().getDimensionPixelSize(R.dimen.space_name_text_paddingleft),
                0);

        addView(nameView);

    }

    /**
     * return the selection state of item.
     */
    public boolean getCurState() {
        return selected;
    }

    /**
     * set the selection state of item immediately.
     */
    public void setCurState(boolean value) {

        // The selection flag is updated even when the size already matches and the method returns
        // early.
        selected = value;
        setSelected(selected);

        // The current width stands for the mark's size; width and height are always set together.
        final int iCurrentWidth = markParams.width;
        final int iTargetSize = selected ? largeSize : smallSize;

        // scale to same value do nothing.
        if (iCurrentWidth == iTargetSize) {
            return;
        }

        markParams.height = iTargetSize;
        markParams.width = iTargetSize;

        spaceMark.requestLayout();

        ViewHelper.setAlpha(spaceMark, computeAlpha(iTargetSize));
        ViewHelper.setAlpha(nameView, computeAlpha(iTargetSize));

    }

    /**
     * set the selection state of item with animation.
     */
    public void setCurStateWithAni(boolean value) {

        selected = value;
        setSelected(selected);

        final int iCurrentWidth = markParams.width;
        final int iTargetSize = selected ? largeSize : smallSize;

        // scale to same value do nothing.
        if (iCurrentWidth == iTargetSize) {
            return;
        }

        // Starts from the current width, so a change that begins mid-way animates from the
        // in-between size. It runs 360 ms and slows down near the end.
        ValueAnimator animator = ValueAnimator.ofInt(iCurrentWidth, iTargetSize);
        animator.setDuration(360);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                markParams.height = (Integer) animation.getAnimatedValue();
                markParams.width = (Integer) animation.getAnimatedValue();

                spaceMark.requestLayout();

                // Alpha follows the animated size, so it is 1.0 only when the mark reaches
                // largeSize.
                ViewHelper.setAlpha(spaceMark, computeAlpha((Integer) animation.getAnimatedValue()));
                ViewHelper.setAlpha(nameView, computeAlpha((Integer) animation.getAnimatedValue()));
            }
        });
        animator.start();

    }

    /**
     * set the marker url.
     *
     * @param source url of the marker.
     */
    public void setSpaceMarkUrl(String source) {
        spaceMark.setSpaceMarkUrl(source);
    }

    /**
     * set the displayed space name.
     */
    public void setSpaceName(String name) {
        nameView.setText(name);
    }

}
