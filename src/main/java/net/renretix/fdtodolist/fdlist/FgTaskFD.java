/*
 * Shows one day of tasks by hosting an FgFDCore child built from a begin/end range, and keeps a
 * date header in step with that range. initView starts on today, and shiftRange moves the range a
 * day at a time and rebuilds the child with a slide in the matching direction. The add button
 * opens the task editor with the current tab and day. A header popup can be toggled open and shut,
 * and page timing is reported to analytics on resume and pause.
 */
package net.renretix.fdtodolist.fdlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renretix.fdtodolist.R;
import com.nineoldandroids.view.ViewHelper;

import app.schedule.repeat.TimeUtil;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.task.EzAcTask;

public class FgTaskFD extends SpaceFragment{

	/**
	 * Range bounds in seconds since the epoch; refreshDateHeader multiplies by 1000 before handing
	 * them to Calendar.
	 */
	private long beginTime, endTime;
	private FgFDCore coreFragment;
	private int timeUnit;
	private ImageButton addButton;
	private TextView dayText, dateText;
	
	/**
	 * The beginTime of the last child shown, compared with the new one to pick the slide
	 * direction; starts at 0.
	 */
	private long lastBeginTime = 0;
    
    public FgTaskFD() {}
    
    public static FgTaskFD newInstance(Bundle bundle) {
        FgTaskFD fragment = new FgTaskFD();
        if (bundle != null){
            fragment.setArguments(bundle);        	
        }
        return fragment;
    }
    
    @Override
    public int getPosition() {
    	return R.id.linerTasksList;
    }
    
    /**
     * The argument is ignored; every call returns the child list to tab 0.
     */
    @Override
    public void setPosition(int position) {
    	if (coreFragment != null){
    		coreFragment.setCurrentTab(0);
    	}
    }
    
    @Override
    public int getLevel() {
    	return coreFragment.getCurrentTab();
    }
    
	@Override
	protected void initView() {
		super.initView();
        anchorView = getView().findViewById(2131230923);
        anchorView.setClickable(false);
    	arrowView = (ImageView) getView().findViewById(2131230922);
        popupContainer = (RelativeLayout) getView().findViewById(2131231247);
        
        dayText = (TextView) getView().findViewById(R.id.title);
        dateText = (TextView) getView().findViewById(2131231421); 
        
        addButton = (ImageButton) getView().findViewById(com.telly.floatingaction.R.id.add);
        addButton.setOnClickListener(addClickListener);
        
        // The view starts on today with time unit 1, and the first child is shown without
        // animation.
        timeUnit = 1;
        beginTime = TimeUtil.todayStart();
        endTime = TimeUtil.todayEnd();
        
        showFragment(false);
	}

    /**
     * Each call builds a fresh FgFDCore from the current range and replaces the previous child, so
     * the range fields must be set before calling it.
     */
    private void showFragment(boolean animate){
    	Bundle param = new Bundle();
    	param.putLong("begin_time", beginTime);
    	param.putLong("end_time", endTime);
    	param.putInt("time_unit", timeUnit);
    	coreFragment = FgFDCore.newInstance(param);
    	
    	FragmentTransaction ft= getChildFragmentManager().beginTransaction();
    	if (animate){
    		// Moving to an earlier or equal day uses the first animation pair and a later day uses
    		// the second. The comparison has to run before lastBeginTime is overwritten below.
    		if (lastBeginTime >= beginTime){
                ft.setCustomAnimations(2130837550, 2130837521);  	
    		} else {
                ft.setCustomAnimations(2130837520, 2130837551);  	
    		}
    	}
    	lastBeginTime = this.beginTime;
        ft.replace(2131231024, coreFragment);
        ft.commit();
        
        refreshDateHeader();
    }
    
    private void refreshDateHeader(){
    	dayText.setVisibility(View.VISIBLE);
    	dateText.setVisibility(View.VISIBLE);

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM");
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(beginTime * 1000L);
        
		// The day of month stands alone. dateText gets the abbreviated weekday and month on the
		// first line and the year-month pattern on the second.
		dayText.setText(""+cal.get(Calendar.DAY_OF_MONTH));
		
    	String dFormat  = DateUtils.formatDateTime(getActivity(), cal.getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_WEEKDAY);
    	String wFormat  = dayFormat.format(beginTime*1000L);
    	
    	dateText.setText(dFormat + "\n" + wFormat);
    }
    
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		View localView = paramLayoutInflater.inflate(2131361955, paramViewGroup, false);
		return localView;
	}
	
	@Override
	public void onDataChanged() {
		super.onDataChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TasksFD");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TasksFD");
	}
	
	
	private View anchorView;
	private ImageView arrowView;
	private RelativeLayout popupContainer;
	private View popupView;
	private PopupWindow popupWindow;
	/**
	 * Opens the task editor. rank is sent only when a tab other than 0 is selected, and start_at
	 * only when the shown day is not today; both are sent as strings.
	 */
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), EzAcTask.class);
			Bundle mBundle = new Bundle();
			if (coreFragment.getCurrentTab() != 0){
				mBundle.putString("rank", ""+coreFragment.getCurrentTab());
			}
			if (!TimeUtil.isToday(beginTime)){
				mBundle.putString("start_at", ""+TimeUtil.formatDate(beginTime));
			}
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			getActivity().overridePendingTransition(2130837536, 2130837544);
		}
	};
	
	/**
	 * Toggles a full-width, content-high dropdown under the header anchor. A click while the popup
	 * is showing dismisses it instead of opening a second one.
	 */
	private View.OnClickListener headerListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if ((popupWindow != null) && (popupWindow.isShowing())){
				popupWindow.dismiss();
				return;
			}
			popupView = getActivity().getLayoutInflater().inflate(2131361968, null, false);
			
			popupWindow = new PopupWindow(popupView, -1, -2);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_trans_black));
			// Being both outside-touchable and focusable lets a tap elsewhere close the popup,
			// which runs dismissListener.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.showAsDropDown(anchorView);
			popupWindow.setOnDismissListener(dismissListener);
			popupContainer.setVisibility(View.VISIBLE);
			ViewHelper.setRotation(arrowView, 180f);
			
			LinearLayout btnQuick = (LinearLayout) popupView.findViewById(2131231576);
			LinearLayout btnOther = (LinearLayout) popupView.findViewById(2131231581);
		}
	};
	/**
	 * Clearing popupWindow makes the next header click build a new popup; the overlay container
	 * and the arrow rotation return to their closed state.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			popupWindow = null;
			popupContainer.setVisibility(View.GONE);
			ViewHelper.setRotation(arrowView, 0f);
		}
	};
	
	private View.OnClickListener popupWinListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			popupWindow.dismiss();
		}
	};

	/**
	 * A positive move steps beginTime one day back, and zero or a negative move steps it one day
	 * forward. The end becomes nextDay of the new begin, and the child is rebuilt with a slide.
	 */
	public void shiftRange(int move){
		long newBegin = beginTime;
    	if (move > 0){
    		newBegin = TimeUtil.previousDay(newBegin);
    	} else {
    		newBegin = TimeUtil.nextDay(newBegin);
    	}
    	beginTime = newBegin;
    	endTime = TimeUtil.nextDay(beginTime);
    	
    	showFragment(true);
	}	
}
