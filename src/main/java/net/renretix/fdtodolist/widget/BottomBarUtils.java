/*
 * Builds the content of a bottom bar inside a ViewGroup the caller supplies: either a title and
 * subtitle pair, or that pair plus left and right action buttons. The *Res methods turn resource
 * ids into strings and drawables, leave a value null when its id is -1, and pass the results to
 * fillTextPair or fillActionPair. Each fill method clears the group, inflates a layout into it,
 * and hides every part whose text is empty or whose icon is null. Every method returns the same
 * ViewGroup so calls can be chained.
 */
package net.renretix.fdtodolist.widget;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.renretix.fdtodolist.R;

public class BottomBarUtils {

	/**
	 * An id of -1 leaves that line null, and fillTextPair then hides it.
	 */
	public static ViewGroup showTextPairRes(ViewGroup vg, int titleRes,
			int subTitleRes) {
		String title = null;
		String subTitle = null;

		if (titleRes != -1) {
			title = vg.getContext().getString(titleRes);
		}
		if (subTitleRes != -1) {
			subTitle = vg.getContext().getString(subTitleRes);
		}
		fillTextPair(vg, title, subTitle);
		return vg;
	}

	/**
	 * Delegates with -1 for both right-side ids, so fillActionPair always hides the right side and
	 * centres the left one.
	 */
	public static ViewGroup showActionPairRes(ViewGroup vg, int titleRes,
			int subTitleRes, int leftButtonRes, int leftTextRes,
			View.OnClickListener listener) {

		showActionPairResWithIcons(vg, titleRes, subTitleRes, leftButtonRes,
				leftTextRes, -1, -1, listener);
		return vg;
	}

	public static ViewGroup showActionPairResWithIcons(ViewGroup vg,
			int titleRes, int subTitleRes, int leftButtonRes, int leftTextRes,
			int rightButtonRes, int rightTextRes, View.OnClickListener listener) {
		String title = null;
		String subTitle = null;

		Drawable leftButton = null;
		Drawable rightButton = null;
		String leftText = null;
		String rightText = null;

		if (titleRes != -1) {
			title = vg.getContext().getString(titleRes);
		}
		if (subTitleRes != -1) {
			subTitle = vg.getContext().getString(subTitleRes);
		}

		if (leftButtonRes != -1) {
			leftButton = vg.getContext().getResources()
					.getDrawable(leftButtonRes);
		}
		if (leftTextRes != -1) {
			leftText = vg.getContext().getString(leftTextRes);
		}

		if (rightButtonRes != -1) {
			rightButton = vg.getContext().getResources()
					.getDrawable(rightButtonRes);
		}
		if (rightTextRes != -1) {
			rightText = vg.getContext().getString(rightTextRes);
		}

		fillActionPair(vg, title, subTitle, leftButton, leftText, rightButton,
				rightText, listener);
		return vg;
	}

	public static ViewGroup fillTextPair(ViewGroup vg, String title,
			String subTitle) {
		// Clearing first stops repeated calls from stacking inflated layouts, so the findViewById
		// lookups below find the newly inflated children.
		vg.removeAllViews();

		LayoutInflater mInflater = LayoutInflater.from(vg.getContext());
		mInflater.inflate(R.layout.bottom_text_view, vg);

		TextView titleView = (TextView) vg.findViewById(R.id.tv1st);
		TextView subTitleView = (TextView) vg.findViewById(R.id.tvSub);

		// TextUtils.isEmpty treats null and "" alike, so both an id of -1 and an empty string hide
		// the view.
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(subTitle)) {
			subTitleView.setVisibility(View.VISIBLE);
			subTitleView.setText(subTitle);
		} else {
			subTitleView.setVisibility(View.GONE);
		}

		return vg;
	}

	public static ViewGroup fillActionPair(ViewGroup vg, String title,
			String subTitle, Drawable leftButton, String leftText,
			Drawable rightButton, String rightText, View.OnClickListener listener) {
		// Clears and re-inflates for the same reason as fillTextPair, so each call starts from the
		// layout's default visibility.
		vg.removeAllViews();

		LayoutInflater mInflater = LayoutInflater.from(vg.getContext());
		mInflater.inflate(R.layout.bottom_pair_view, vg);

		TextView titleView = (TextView) vg.findViewById(R.id.tv1st);
		TextView subTitleView = (TextView) vg.findViewById(R.id.tvSub);
		LinearLayout leftLayout = (LinearLayout) vg.findViewById(R.id.leftLayout);
		LinearLayout rightLayout = (LinearLayout) vg.findViewById(R.id.rightLayout);
		LinearLayout leftButtonLayout = (LinearLayout) vg.findViewById(R.id.leftButtonLayout);
		LinearLayout rightButtonLayout = (LinearLayout) vg.findViewById(R.id.rightButtonLayout);
		TextView leftTextView = (TextView) vg.findViewById(R.id.leftText);
		TextView rightTextView = (TextView) vg.findViewById(R.id.rightText);
		ImageView leftIconView = (ImageView) vg.findViewById(R.id.leftIcon);
		ImageView rightIconView = (ImageView) vg.findViewById(R.id.rightIcon);
		LinearLayout buttonDivider = (LinearLayout) vg.findViewById(R.id.pairDivider);

		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(subTitle)) {
			subTitleView.setVisibility(View.VISIBLE);
			subTitleView.setText(subTitle);
		} else {
			subTitleView.setVisibility(View.GONE);
		}

		// One listener serves both sides, so it has to tell them apart by the clicked view, either
		// leftButtonLayout or rightButtonLayout.
		leftButtonLayout.setOnClickListener(listener);
		rightButtonLayout.setOnClickListener(listener);

		// A side with neither text nor icon is hidden together with the divider, and the opposite
		// side is centred horizontally. When both sides are empty, both are hidden.
		if(TextUtils.isEmpty(leftText) && leftButton == null){
			leftLayout.setVisibility(View.GONE);
			buttonDivider.setVisibility(View.GONE);
			rightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}else{
			leftLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(leftText)) {
				leftTextView.setVisibility(View.GONE);
			} else {
				leftTextView.setVisibility(View.VISIBLE);
				leftTextView.setText(leftText);
			}
			if (leftButton == null) {
				leftIconView.setVisibility(View.GONE);
			} else {
				// Visibility is not set here, so the icon keeps whatever visibility the freshly
				// inflated layout gives it.
				leftIconView.setImageDrawable(leftButton);
			}
		}
		
		
		// Mirrors the left-side rule. showActionPairRes always takes this branch, because it
		// passes -1 for both right-side ids.
		if(TextUtils.isEmpty(rightText) && rightButton == null){
			rightLayout.setVisibility(View.GONE);
			buttonDivider.setVisibility(View.GONE);
			leftLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}else{
			rightLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(rightText)) {
				rightTextView.setVisibility(View.GONE);
			} else {
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText(rightText);
			}
			if (rightButton == null) {
				rightIconView.setVisibility(View.GONE);
			} else {
				rightIconView.setImageDrawable(rightButton);
			}
		}

		return vg;
	}

}
