/*
 * Builds empty-state content inside a container the caller supplies: it replaces the container's
 * children with an inflated layout and fills in the tips and up to two button groups. The
 * resource-id overloads turn ids into strings and drawables, mapping EmptyRes to null, and then
 * delegate to the matching string/Drawable overload, which does all the view work. The
 * single-button forms call the two-button forms with the second button left empty. Every builder
 * returns the same container it was given.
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

/**
 * 通用的空视图视图封装
 * 
 */
public class CWEmptyView {
	/**
	 * Sentinel meaning "no resource"; the int overloads compare every id argument against it
	 * before loading anything.
	 */
	public static final int EmptyRes = -1;

	/**
	 * 使用资源id构建简单空视图
	 * 
	 * @param mainTipRes
	 *            主要提示字符串资源，EmptyRes表示不提示
	 * @param subTipRes
	 *            次要提示字符串资源，EmptyRes表示不提示
	 */
	public static ViewGroup buildSimpleEmptyView(ViewGroup base, int mainTipRes, int subTipRes) {
		// These stay null when the matching id is EmptyRes, and the string overload treats null as
		// "hide this tip".
		String mainTipStr = null;
		String subTipStr = null;

		if (mainTipRes != EmptyRes)
			mainTipStr = base.getContext().getString(mainTipRes);
		if (subTipRes != EmptyRes)
			subTipStr = base.getContext().getString(subTipRes);

		return buildSimpleEmptyView(base, mainTipStr, subTipStr);
	}

	/**
	 * 使用字符串构建简单空视图
	 * 
	 * @param mainTipStr
	 *            主要提示字符串，null表示不提示
	 * @param subTipStr
	 *            次要提示字符串，null表示不提示
	 */
	public static ViewGroup buildSimpleEmptyView(ViewGroup base, String mainTipStr, String subTipStr) {
		// Clearing first keeps repeated calls from stacking layouts, and makes the findViewById
		// lookups below hit only the freshly inflated views.
		base.removeAllViews();

		// Passing base as the root attaches the inflated children directly to base.
		LayoutInflater.from(base.getContext()).inflate(R.layout.ez_cw_empty_view_simple, base);

		TextView tvMainTip = (TextView) base.findViewById(R.id.tv_maintip);
		TextView tvSubTip = (TextView) base.findViewById(R.id.tv_subtip);

		// TextUtils.isEmpty covers both null and "", so an empty tip is hidden the same way as a
		// missing one.
		if (!TextUtils.isEmpty(mainTipStr)) {
			tvMainTip.setVisibility(View.VISIBLE);
			tvMainTip.setText(mainTipStr);
		} else {
			tvMainTip.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(subTipStr)) {
			tvSubTip.setVisibility(View.VISIBLE);
			tvSubTip.setText(subTipStr);
		} else {
			tvSubTip.setVisibility(View.GONE);
		}
		return base;
	}

	/**
	 * 使用资源id构建带有单个按钮组合的空视图
	 * 
	 * @param mainTipRes
	 *            主要提示字符串资源，EmptyRes表示不提示
	 * @param subTipRes
	 *            次要提示字符串资源，EmptyRes表示不提示
	 * @param opIconRes
	 *            按钮图标资源id
	 * @param opTipRes
	 *            按钮图标旁提示资源id
	 */
	public static ViewGroup buildCombinedEmptyViewSingleOp(ViewGroup base, int mainTipRes, int subTipRes,
			int opIconRes, int opTipRes, View.OnClickListener onOpClicklistener) {

		// EmptyRes for both second-button arguments leaves op2 with no tip and no icon. The
		// combined builder then hides op2 and the divider and centers op1.
		return buildCombinedEmptyView(base, mainTipRes, subTipRes, opIconRes, opTipRes, EmptyRes, EmptyRes,
				onOpClicklistener);
	}

	/**
	 * 使用字符串或图片构建带有单个按钮组合的空视图
	 * 
	 * @param mainTipStr
	 *            主要提示字符串，null表示不提示
	 * @param subTipStr
	 *            次要提示字符串，null表示不提示
	 * @param opIcon
	 *            按钮图标
	 * @param opTip
	 *            按钮图旁标提示
	 */
	public static ViewGroup buildCombinedEmptyViewSingleOp(ViewGroup base, String mainTipStr, String subTipStr,
			Drawable opIcon, String opTip, View.OnClickListener onOpClicklistener) {

		// A null icon and null tip for the second button hide that group, matching the EmptyRes
		// defaults of the int overload.
		return buildCombinedEmptyView(base, mainTipStr, subTipStr, opIcon, opTip, null, null, onOpClicklistener);
	}

	/**
	 * 使用资源id构建带有两个按钮组合的空视图
	 * 
	 * @param mainTipRes
	 *            主要提示字符串资源，EmptyRes表示不提示
	 * @param subTipRes
	 *            次要提示字符串资源，EmptyRes表示不提示
	 * @param op1IconRes
	 *            按钮1图标资源id
	 * @param op1TipRes
	 *            按钮1图标旁提示资源id
	 * @param op2IconRes
	 *            按钮2图标资源id
	 * @param op2TipRes
	 *            按钮2图标旁提示资源id
	 */
	public static ViewGroup buildCombinedEmptyView(ViewGroup base, int mainTipRes, int subTipRes, int op1IconRes,
			int op1TipRes, int op2IconRes, int op2TipRes, View.OnClickListener onOpClicklistener) {
		String mainTipStr = null;
		String subTipStr = null;
		if (mainTipRes != EmptyRes)
			mainTipStr = base.getContext().getString(mainTipRes);
		if (subTipRes != EmptyRes)
			subTipStr = base.getContext().getString(subTipRes);

		// Each of the four button values is loaded only when its id is not EmptyRes, so a group
		// can have an icon without text, or text without an icon.
		Drawable op1Icon = null;
		String op1Tip = null;
		Drawable op2Icon = null;
		String op2Tip = null;
		if (op1IconRes != EmptyRes)
			op1Icon = base.getContext().getResources().getDrawable(op1IconRes);
		if (op1TipRes != EmptyRes)
			op1Tip = base.getContext().getString(op1TipRes);
		if (op2IconRes != EmptyRes)
			op2Icon = base.getContext().getResources().getDrawable(op2IconRes);
		if (op2TipRes != EmptyRes)
			op2Tip = base.getContext().getString(op2TipRes);

		return buildCombinedEmptyView(base, mainTipStr, subTipStr, op1Icon, op1Tip, op2Icon, op2Tip, onOpClicklistener);
	}

	/**
	 * 使用字符串或图片构建带有两个按钮组合的空视图
	 * 
	 * @param mainTipStr
	 *            主要提示字符串，null表示不提示
	 * @param subTipStr
	 *            次要提示字符串，null表示不提示
	 * @param op1Icon
	 *            按钮1图标
	 * @param op1Tip
	 *            按钮1图标旁提示
	 * @param op2Icon
	 *            按钮2图标
	 * @param op2Tip
	 *            按钮2图标旁提示
	 * @param onOpClicklistener
	 *            按钮的点击监听
	 */
	public static ViewGroup buildCombinedEmptyView(ViewGroup base, String mainTipStr, String subTipStr,
			Drawable op1Icon, String op1Tip, Drawable op2Icon, String op2Tip, View.OnClickListener onOpClicklistener) {

		base.removeAllViews();

		LayoutInflater.from(base.getContext()).inflate(R.layout.ez_cw_empty_view_combined, base);

		TextView tvMainTip = (TextView) base.findViewById(R.id.tv_maintip);
		TextView tvSubTip = (TextView) base.findViewById(R.id.tv_subtip);
		LinearLayout lcOp1 = (LinearLayout) base.findViewById(R.id.lc_op1);
		LinearLayout lcOp2 = (LinearLayout) base.findViewById(R.id.lc_op2);
		LinearLayout lbtOp1 = (LinearLayout) base.findViewById(R.id.lbt_op1);
		LinearLayout lbtOp2 = (LinearLayout) base.findViewById(R.id.lbt_op2);
		TextView tvOp1 = (TextView) base.findViewById(R.id.tv_tip_op1);
		TextView tvOp2 = (TextView) base.findViewById(R.id.tv_tip_op2);
		ImageView ivOp1 = (ImageView) base.findViewById(R.id.iv_op1);
		ImageView ivOp2 = (ImageView) base.findViewById(R.id.iv_op2);
		LinearLayout lLine = (LinearLayout) base.findViewById(R.id.ll_vline);

		if (!TextUtils.isEmpty(mainTipStr)) {
			tvMainTip.setVisibility(View.VISIBLE);
			tvMainTip.setText(mainTipStr);
		} else {
			tvMainTip.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(subTipStr)) {
			tvSubTip.setVisibility(View.VISIBLE);
			tvSubTip.setText(subTipStr);
		} else {
			tvSubTip.setVisibility(View.GONE);
		}

		// One listener serves both buttons, so it has to tell them apart by the clicked view, for
		// example by its id.
		lbtOp1.setOnClickListener(onOpClicklistener);
		lbtOp2.setOnClickListener(onOpClicklistener);

		// A button group with neither text nor icon is removed entirely; the divider goes with it
		// and the other group is centered horizontally. If both groups are empty, both branches
		// run and nothing is shown below the tips.
		if (TextUtils.isEmpty(op1Tip) && (op1Icon == null)) {
			lcOp1.setVisibility(View.GONE);
			lLine.setVisibility(View.GONE);
			lcOp2.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			lcOp1.setVisibility(View.VISIBLE);
			// With only an icon, the text view is hidden and the icon alone fills the group.
			if (TextUtils.isEmpty(op1Tip)) {
				tvOp1.setVisibility(View.GONE);
			} else {
				tvOp1.setVisibility(View.VISIBLE);
				tvOp1.setText(op1Tip);
			}

			if (op1Icon == null) {
				ivOp1.setVisibility(View.GONE);
			} else {
				ivOp1.setImageDrawable(op1Icon);
			}
		}

		// Mirrors the first-group check; op1 is centered here when op2 is empty.
		if (TextUtils.isEmpty(op2Tip) && (op2Icon == null)) {
			lcOp2.setVisibility(View.GONE);
			lLine.setVisibility(View.GONE);
			lcOp1.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			lcOp2.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(op2Tip)) {
				tvOp2.setVisibility(View.GONE);
			} else {
				tvOp2.setVisibility(View.VISIBLE);
				tvOp2.setText(op2Tip);
			}

			if (op2Icon == null) {
				ivOp2.setVisibility(View.GONE);
			} else {
				ivOp2.setImageDrawable(op2Icon);
			}
		}

		// Returned so callers can chain calls or attach the container they passed in.
		return base;
	}
}
