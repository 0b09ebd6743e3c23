/*
 * A collapsible group header for one space: a title bar showing the space's icon and name above an
 * item board of shortcut buttons. Every constructor inflates the layout and starts folded. setData
 * binds a map whose "icon", "name", "type" and "id" entries drive the header and the getters.
 * expand and fold switch the board instantly, while expandAnim and foldAnim animate its height
 * through the shared itemBoardLP; the isFold flag lets whichever animation started last cancel the
 * other. Call setData before setBarClickListener, because the title bar's tag is whatever data is
 * bound at that moment.
 */
package net.renretix.fdtodolist.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Map;

import net.renretix.fdtodolist.R;

public class CWGroupBar extends LinearLayout {
	private Context mContext;

	// 本组信息
	private Map<String, String> data;

	/**
	 * Flipped at the start of each animated transition, not at its end, so animators still running
	 * can tell they were superseded.
	 */
	private boolean isFold; // 收起状态

	private ImageView ivStatusArrow; // 展开收缩状态箭头
	private LinearLayout itemBoard;
	/**
	 * The board's own LayoutParams object; writing its height and calling requestLayout resizes
	 * the board without creating new params.
	 */
	private LayoutParams itemBoardLP;
	/**
	 * Full board height in pixels, read from a dimension resource.
	 */
	private int expandHeight;
	private RelativeLayout rlbtTitleBar;

	private OnClickListener onBarClick;
	private OnClickListener onItemClick;

	@SuppressLint("NewApi")
	public CWGroupBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CWGroupBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CWGroupBar(Context context) {
		super(context);
		init(context);
	}

	public CWGroupBar(Context context, Map<String, String> data) {
		super(context);
		init(context);
		setData(data);
	}

	private void init(Context context) {
		mContext = context;
		setOrientation(VERTICAL);

		LayoutInflater.from(mContext).inflate(R.layout.ez_cw_groupbar, this);

		ivStatusArrow = (ImageView) findViewById(R.id.cw_groupbar_iv_arrow);
		itemBoard = (LinearLayout) findViewById(R.id.cw_groupbar_itemboard);
		itemBoardLP = (LayoutParams) itemBoard.getLayoutParams();

		expandHeight = getResources().getDimensionPixelSize(R.dimen.ez_g_spaceboard_h);
		rlbtTitleBar = (RelativeLayout) findViewById(R.id.cw_groupbar_rlbt_title);

		isFold = true;
	}

	/**
	 * 设置本组对应的spaceid等数据
	 * 
	 * @param data
	 *            map: {"id"=[id],"type"=[type],"icon"=[icon],"name"=[name]}
	 */
	public void setData(Map<String, String> data) {
		this.data = data;

		CWSpaceMark spaceMark = (CWSpaceMark) findViewById(R.id.spacemark);
		spaceMark.setSpaceMarkUrl(data.get("icon"));

		TextView tvTitle = (TextView) findViewById(R.id.cw_groupbar_tv_title);
		tvTitle.setText(data.get("name"));

		// parseInt throws NumberFormatException if "type" is missing or not numeric. For type 1
		// the member button is removed from the layout, while the memo button only becomes
		// invisible and keeps its space.
		if (Integer.parseInt(data.get("type")) == 1) {
			ImageButton memberBt = (ImageButton) findViewById(R.id.cw_groupbar_ibt_member_small);
			memberBt.setVisibility(View.GONE);
			ImageButton memoBt = (ImageButton) findViewById(R.id.cw_groupbar_ibt_memo_small);
			memoBt.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 监听标题栏的点击
	 */
	public void setBarClickListener(OnClickListener listener) {
		onBarClick = listener;

		rlbtTitleBar.setOnClickListener(onBarClick);
		// Tagging with the bound map lets the listener read the group's data from the clicked
		// view; the tag is null if setData has not run yet.
		rlbtTitleBar.setTag(data); // 本数据
	}

	/**
	 * 监听里面各个条目的点击
	 */
	public void setItemClickListener(OnClickListener listener) {
		onItemClick = listener;

		LinearLayout btTaskBig = (LinearLayout) findViewById(R.id.cw_groupbar_lbt_task_big);
		LinearLayout btMemoBig = (LinearLayout) findViewById(R.id.cw_groupbar_lbt_memo_big);
		LinearLayout btDiscoverBig = (LinearLayout) findViewById(R.id.cw_groupbar_lbt_discover_big);
		LinearLayout btProjectBig = (LinearLayout) findViewById(R.id.cw_groupbar_lbt_project_big);
		LinearLayout btNewsBig = (LinearLayout) findViewById(R.id.cw_groupbar_lbt_news_big);

		ImageButton btProjectSmall = (ImageButton) findViewById(R.id.cw_groupbar_ibt_project_small);
		ImageButton btPositionSmall = (ImageButton) findViewById(R.id.cw_groupbar_ibt_position_small);
		ImageButton btTagSmall = (ImageButton) findViewById(R.id.cw_groupbar_ibt_tag_small);
		ImageButton btMemberSmall = (ImageButton) findViewById(R.id.cw_groupbar_ibt_member_small);
		ImageButton btMemoSmall = (ImageButton) findViewById(R.id.cw_groupbar_ibt_memo_small);

		// All ten buttons share one listener, so the listener must tell them apart by view id.
		btTaskBig.setOnClickListener(onItemClick);
		btMemoBig.setOnClickListener(onItemClick);
		btDiscoverBig.setOnClickListener(onItemClick);
		btProjectBig.setOnClickListener(onItemClick);
		btNewsBig.setOnClickListener(onItemClick);

		btProjectSmall.setOnClickListener(onItemClick);
		btPositionSmall.setOnClickListener(onItemClick);
		btTagSmall.setOnClickListener(onItemClick);
		btMemberSmall.setOnClickListener(onItemClick);
		btMemoSmall.setOnClickListener(onItemClick);
	}

	/**
	 * 展开各个栏目
	 */
	public void expand() {
		// Instant counterpart of expandAnim; does nothing when the board is already expanded.
		if (isFold) {
			itemBoard.setVisibility(View.VISIBLE);
			itemBoardLP.height = expandHeight;
			itemBoard.requestLayout();

			ViewHelper.setRotation(ivStatusArrow, 180);
			isFold = false;
			rlbtTitleBar.setSelected(true);
		}
	}

	/**
	 * 收起各个栏目
	 */
	public void fold() {
		if (!isFold) {
			itemBoardLP.height = 0;
			itemBoard.setVisibility(View.GONE);
			itemBoard.requestLayout();

			ViewHelper.setRotation(ivStatusArrow, 0);

			isFold = true;
			rlbtTitleBar.setSelected(false);
		}
	}

	/**
	 * 返回本组对应的spaceid
	 * 
	 * @return 没有时返回null
	 */
	public String getSpaceId() {
		// Throws NullPointerException if no data has been bound.
		String result = data.get("id");
		return result;
	}

	/**
	 * 返回本组对应的spacetype
	 * 
	 * @return 没有时返回null
	 */
	public String getSpaceType() {
		String result = data.get("type");
		return result;
	}

	/**
	 * 返回绑定数据
	 */
	public Map<String, String> getData() {
		return data;
	}

	/**
	 * 切换展开折叠状态
	 */
	public void toggleFoldExpandAnim() {
		if (isFold) {
			expandAnim();
		} else {
			foldAnim();
		}
	}

	/**
	 * 展开的动画
	 */
	public void expandAnim() {
		if (isFold) {
			isFold = false;
			rlbtTitleBar.setSelected(true);
			ViewHelper.setRotation(ivStatusArrow, 180);
			itemBoard.setVisibility(View.VISIBLE);

			// The animation starts from the current height, so an expansion that interrupts a fold
			// at, say, 60px animates from 60 to expandHeight rather than from 0.
			ValueAnimator animatorP = ValueAnimator.ofInt(itemBoardLP.height, expandHeight);

			animatorP.addListener(new AnimatorListenerAdapter() {
				private boolean cancelled;

				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Cancelling also ends the animator, so this guard stops a superseded
					// expansion from resetting isFold.
					if (cancelled) {
						return;
					}
					isFold = false;
				}
			});

			animatorP.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					// If foldAnim ran in the meantime it has set isFold to true; this animator
					// then stops itself instead of fighting the fold over the height.
					if (isFold) {
						animator.cancel();
					} else {
						int value = (Integer) animator.getAnimatedValue();
						itemBoardLP.height = value;
						itemBoard.requestLayout();
					}
				}
			});

			animatorP.start();
		}
	}

	/**
	 * 收缩的动画
	 */
	public void foldAnim() {
		if (!isFold) {
			isFold = true;
			rlbtTitleBar.setSelected(false);
			// 把指向都转正
			ViewHelper.setRotation(ivStatusArrow, 0);

			// Example: with expandHeight 200 and an expansion at 120, foldAnim sets isFold and
			// animates from 120 to 0, and the expand animator cancels on its next frame.
			ValueAnimator animatorP = ValueAnimator.ofInt(itemBoardLP.height, 0);

			animatorP.addListener(new AnimatorListenerAdapter() {
				private boolean cancelled;

				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (cancelled) {
						return;
					}
					// The board is hidden only after a completed fold; a fold cut short by
					// expandAnim leaves it visible.
					itemBoard.setVisibility(View.GONE);
					isFold = true;
				}
			});

			animatorP.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					if (isFold) {
						int value = (Integer) animator.getAnimatedValue();
						itemBoardLP.height = value;
						itemBoard.requestLayout();
					} else {
						animator.cancel();
					}
				}
			});

			animatorP.start();
		}
	}

}
