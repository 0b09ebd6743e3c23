/*
 * Lays out a horizontal row of round member avatars that fits the container's width. When there
 * are more members than fit, the last cell becomes a count badge. setData stores the list and
 * renders it. onSizeChanged renders it again once a real width is known, because refreshAvatars
 * draws nothing while the width is zero. With no members, or no room for any cell, the row shows a
 * single prompt text instead, and memberList is cleared.
 */
package net.renretix.fdtodolist.task.propertywidget;

import net.renretix.fdtodolist.R;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.Map;

public class CWMemberContainer extends LinearLayout {

	public CWMemberContainer(Context context) {
		super(context);
	}

	public CWMemberContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CWMemberContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Rebuilds every child view from memberList and the current width. The cell size and margin
	 * come from dimension resources.
	 */
	private void refreshAvatars() {
		removeAllViews();
		
		int cellSize = getResources().getDimensionPixelSize(2131099808);
		int cellMargin = getResources().getDimensionPixelSize(2131099809);
		String s = "--------1:" + getWidth();
		
		// Before the first layout the width is 0, so nothing is drawn yet. onSizeChanged calls
		// this method again once the width is known.
		if(getWidth() <= 0) return;
		
		int cellCount = 0;
		boolean showBadge = false;
		if (memberList != null) {
		  // Each cell takes its size plus a left margin, and one extra margin is kept at the end.
		  // Example: width 500, size 40, margin 10 gives (500-10)/50 = 9 cells. With 12 members, 8
		  // avatars are drawn and the badge takes the ninth cell.
		  cellCount = (getWidth() - cellMargin) / (cellSize + cellMargin);
		  if (memberList.size() > cellCount) {
		    // The last cell is taken by the member count badge
		    showBadge = true;
		    cellCount--;
		  }
		}
		
		s = "--------2:" + cellCount + "," + (memberList == null ? 0 : memberList.size());
		
		// If memberList is null, cellCount stays 0, so the size() call is skipped by
		// short-circuiting.
		if (cellCount > 0 && memberList.size() > 0) {
			for(int i=0; i<cellCount && i<memberList.size(); i++) {
			  NetworkImageViewRound iv = new NetworkImageViewRound(getContext());
			  iv.setDefaultImageResId(R.drawable.icon_avatar_default);
			  iv.setErrorImageResId(R.drawable.icon_avatar_default);
				
			  iv.setImageUrl(memberList.get(i).get(PM_AVATAR), ImageCacheManager.getInstance().getImageLoader());
					
			  // Sets the layout parameters of the ImageView
			  android.widget.LinearLayout.LayoutParams ivLp = new android.widget.LinearLayout.LayoutParams(cellSize, cellSize);
			  ivLp.setMargins(cellMargin, 0, 0, 0);
			
			  addView(iv, ivLp);
			}
		} else {
			// The badge is cancelled because showAssignText replaces the whole row.
			showBadge = false;
			showAssignText();
		}
		
		if (showBadge) {
      LinearLayout ll = new LinearLayout(getContext());
      ll.setOrientation(LinearLayout.VERTICAL);
      ll.setGravity(Gravity.CENTER);
      
      TextView tv = new TextView(getContext());
      tv.setGravity(Gravity.CENTER_HORIZONTAL);
      tv.setBackgroundResource(R.drawable.bg_member_more);
      tv.setTextColor(0x55000000);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // A count of 100 or more is shown as "99+".
      tv.setText(memberList.size() < 100 ? memberList.size() + "" : "99+");
      ll.addView(tv, lp);
      
      ImageView iv = new ImageView(getContext());
      ll.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      
      // The badge is given two margins of width so it lines up with the avatar cells.
      lp = new LinearLayout.LayoutParams(cellSize + cellMargin*2, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.setMargins(0, 0, 0, 0);
      addView(ll, lp);
    }
	}
	
	/**
	 * Nulls memberList, so later size changes do not bring the avatars back until setData is
	 * called again.
	 */
	public void showAssignText() {
		memberList = null;
		removeAllViews();
		
    TextView tv = new TextView(getContext());
    tv.setTextColor(0x55000000);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    tv.setText("委派给他人");
    addView(tv, lp);
  }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Re-renders only when a list is present, so the prompt text survives a resize.
		if (w > 0 && memberList != null)
		  refreshAvatars();
	}
	
	private static final String PM_AVATAR = "avatar";
	private ArrayList<Map<String, String>> memberList = null;
	/**
	 * Keeps a reference to the caller's list and draws it at once. If the width is still 0, the
	 * drawing waits for onSizeChanged.
	 */
	public void setData(ArrayList<Map<String, String>> memberList) {
		this.memberList = memberList;
		refreshAvatars();
	}
}
