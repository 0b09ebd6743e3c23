/*
 * Base fragment for one space's screen. After the activity is created it resolves the space id and
 * wires the space mark to the host activity's OnSpaceClickListener; while resumed it listens for
 * the local sync broadcast and calls onDataChanged, which subclasses override along with onReset
 * and the position and level hooks.
 */
package net.renretix.fdtodolist.space2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

public class SpaceFragment
	extends Fragment
{
	protected String spaceId = null;

	private SimpleSpaceMark spaceMark = null;

	private OnSpaceClickListener clickListener = null;

	private LocalBroadcastManager localBroadcastManager;

	public int getPosition() {
		return -1;
	}

	public void setPosition( int position )
	{
	}

	public int getLevel() {
		return 0;
	}

	public String getSpaceId() {
		return spaceId;
	}

	protected void initView()
	{
		try {
			// With no arguments the exception path falls back to the current team id, but a bundle
			// lacking the key leaves spaceId null instead.
			spaceId = getArguments().getString( "spaceid" );
		}
		catch (Exception e) {
			spaceId = AppPrefs.getInstance().getCurrentTeamId();
		}

		// getView refers to the created layout because initView runs from onActivityCreated; a
		// layout without this view skips the mark setup.
		spaceMark = (SimpleSpaceMark) getView().findViewById( R.id.space9_mark );

		if (spaceMark != null) {
			spaceMark.setOnClickListener( spaceClickHandler );
			try {
				spaceMark.setSpaceMarkUrl( (String) AppPrefs.getInstance().getCurrentTeam().get( "icon" ) );
			}
			catch (Exception e) {
			}
		}

	}

	private View.OnClickListener spaceClickHandler = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			if (clickListener != null)
				clickListener.onSpaceClick();
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// ---- receiver for on-down-load message---- ---- //
		IntentFilter filter = new IntentFilter();
		filter.addAction( "net.renretix.fdtodolist.down_sync_new_data" );

		localBroadcastManager = LocalBroadcastManager.getInstance( getActivity() );
		localBroadcastManager.registerReceiver( syncReceiver, filter );

		// Refreshes on every resume, covering sync broadcasts missed while the fragment was
		// paused.
		onDataChanged();
	}

	@Override
	public void onPause() {
		localBroadcastManager.unregisterReceiver( syncReceiver );
		super.onPause();
	}

	@Override
	public void onActivityCreated( Bundle bundle )
	{
		super.onActivityCreated( bundle );
		initView();
	}

	public void onReset() {
	}

	public void onDataChanged() {
	}

	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		try {
			// A host that does not implement the interface throws here, leaving clicks on the mark
			// ignored.
			clickListener = (OnSpaceClickListener) activity;
		}
		catch (Exception e) {
			clickListener = null;
		}
	}

	// ---- on-down-load simple receiver ---- //
	private BroadcastReceiver syncReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			onDataChanged();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The catch covers the case where onResume never ran and localBroadcastManager is
			// still null.
			localBroadcastManager.unregisterReceiver( syncReceiver );
		}
		catch (Exception e) {
		}
	};

	public interface OnSpaceClickListener
	{
		public abstract void onSpaceClick();
	}

}
