/*
 * Base fragment for the global navigation screens: it wires an optional back button and reloads
 * data on each resume and whenever the local sync broadcast arrives. Subclasses do the actual
 * loading and drawing in initUI, updateData and updateUI. The receiver is registered in
 * onActivityCreated just before initUI and unregistered in onDestroy, so broadcasts reach the
 * fragment even while it is not visible.
 */
package net.renretix.fdtodolist.navglobal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import net.renretix.fdtodolist.R;

/**
 * 每个Fragment的基类
 * 
 * 需要重写initUI() 和updateUI() 即可
 * 
 */
public class FgNavGlobalBase extends Fragment {

	protected boolean isDataPrepared = false;// 标记位,数据是是否准备
	protected ArrayList newData = null;
	protected ImageButton ibtBack;

	public static final int UpdateMode_Clear = 1;
	public static final int UpdateMode_Add = 2;

	// BroadcastReceiver and LocalBroadcastManager
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each sync broadcast means a full reload, so the clear mode is always passed.
			updateData(UpdateMode_Clear);
		}
	};
	private LocalBroadcastManager mLocalBroadcastManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("net.renretix.fdtodolist.down_sync_new_data");
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mLocalBroadcastManager.registerReceiver(receiver, filter);

		// Called here because getView() is available by onActivityCreated, and initUI looks up
		// views through it.
		initUI();
	}

	protected void initUI() {
		ibtBack = (ImageButton) getView().findViewById(R.id.ibt_back);
		// Layouts without a back button simply skip the listener.
		if (ibtBack != null) {
			ibtBack.setOnClickListener(onBackClick);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateData(UpdateMode_Clear);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The catch covers a null manager when onActivityCreated never ran.
		try {
			mLocalBroadcastManager.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	public void updateData(int mode) {
		Log.d("ICY", "update data");
		isDataPrepared = false;
	}

	public void updateUI() {
		Log.d("ICY", "update ui");
	}

	private View.OnClickListener onBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				// Only the container activity is closed; in any other host the button does
				// nothing.
				if (getActivity() instanceof AcNavGlobalContainer) {
					AcNavGlobalContainer container = (AcNavGlobalContainer) getActivity();
					container.close();
				}
			}
		}
	};

	/**
	 * 返回显示的内容的编号,需要重写
	 */
	public int getDisplayContentType() {
		return -1;
	}

	/**
	 * 显示模式,需要重写
	 */
	public int getDisplayMode() {
		return -1;
	}

	/**
	 * 恢复显示，例如切换按钮滑块恢复
	 */
	public void restoreDisplay() {

	}

}
