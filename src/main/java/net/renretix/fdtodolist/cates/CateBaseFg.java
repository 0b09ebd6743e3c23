/*
 * Base fragment for space category screens. It works out which space to show, wires the space mark
 * to the host activity's menu callback, and calls updateData on resume and whenever a down-sync
 * local broadcast arrives. The other public methods are no-op defaults that subclasses can
 * override. The receiver is registered in onResume and unregistered in onPause, so sync-driven
 * refreshes happen only while the fragment is resumed.
 */
package net.renretix.fdtodolist.cates;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;

import cn.fenvefen.xsqlite.data.DUserInfo;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

public class CateBaseFg extends Fragment {

	public final static String Key_SpaceId = "spaceid";
	private LocalBroadcastManager mLocalBroadcastManager;
	
	protected String spaceId = null;
	private SimpleSpaceMark spaceMark = null;

	private OnMenuClickListener onMenuClickListener = null;

	
	private View.OnClickListener onMenuClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (onMenuClickListener != null) onMenuClickListener.onMenuClick();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement OnMenuClickListener, the cast fails and clicks on the
			// space mark are ignored.
			onMenuClickListener = (OnMenuClickListener) activity;
		} catch (Exception e) {
			onMenuClickListener = null;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.init();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.renretix.fdtodolist.down_sync_new_data");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mLocalBroadcastManager.registerReceiver(receiver, filter);
		this.updateData();
	}

	@Override
	public void onPause() {
		super.onPause();
		mLocalBroadcastManager.unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// mLocalBroadcastManager is null if onResume never ran, and the try swallows that and
			// any other failure.
			mLocalBroadcastManager.unregisterReceiver(receiver);
		}catch (Exception e){
			
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateData();
		}
	};

	protected void init() {
		try{
			// Missing arguments make getArguments() return null and throw, so the space falls back
			// to the user's current space.
			this.spaceId = getArguments().getString(Key_SpaceId);
		}catch (Exception e){
			this.spaceId = DUserInfo.getInstance().getCurSpaceId();
		}
		
		spaceMark = (SimpleSpaceMark) getView().findViewById(R.id.spacemark);
		if (spaceMark != null) {
			spaceMark.setOnClickListener(onMenuClick);
			try{
				// The icon always comes from the current space, even when spaceId came from the
				// arguments.
				spaceMark.setSpaceMarkUrl((String)DUserInfo.getInstance()
					.getCurSpace().get("icon"));
			}catch (Exception e){
				
			}
		}
	}
	
	public void updateData(){
		
	}

	public int getDisplayContentType(){
		return -1;
	}
	
	public String getSpaceId(){
		return this.spaceId;
	}

	public void updateUI() {

	}

	public interface OnMenuClickListener {
		public void onMenuClick();
	}

	public int getDisplayMode(){
		return 0;
	}
	
	public void setDisplayMode(int mode){

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent e){
		return false;
	}
}
