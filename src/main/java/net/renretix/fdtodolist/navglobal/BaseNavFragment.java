/*
 * Base for screens shown inside AcNavGlobalContainer, whose subclasses override refreshData and
 * onDataLoaded (both empty here). Once the activity exists, it registers a local broadcast
 * receiver for the down-sync action and wires the nav button to close the container activity.
 * refreshData(1) runs on every resume and on each sync broadcast, so subclasses must have their
 * views ready by onActivityCreated.
 */
package net.renretix.fdtodolist.navglobal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;

import net.renretix.fdtodolist.R;

public class BaseNavFragment extends Fragment {
	protected ImageButton navButton;

	private LocalBroadcastManager broadcastManager;

	protected boolean dataLoaded;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData(1);
		}
	};

	private View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (getActivity() == null) return;

			if (getActivity() instanceof AcNavGlobalContainer) {
				((AcNavGlobalContainer) getActivity()).close();
			}
		}
	};

	protected void initNavButton() {
		// getView() is non-null here because this runs from onActivityCreated, after onCreateView
		// has returned the layout.
		navButton = (ImageButton) getView().findViewById(R.id.ib_nav);
		if (navButton != null) {
			navButton.setOnClickListener(navClickListener);
		}
	}

	public void refreshData(int force) {

	}

	public void onDataLoaded() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("net.renretix.fdtodolist.down_sync_new_data");

		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(receiver, filter);

		initNavButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// broadcastManager is still null if onActivityCreated never ran; the catch absorbs that,
		// as well as a second unregister.
		try {
			broadcastManager.unregisterReceiver(receiver);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData(1);
	}
}
