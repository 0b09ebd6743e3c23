/*
 * A clickable sync button that swaps a static icon for a progress spinner while a sync runs.
 * startSync and stopSync change the syncing flag and the visibility of both children together, so
 * isSyncing matches what is on screen.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.renretix.fdtodolist.R;

public class CWLBtSync extends RelativeLayout {

	private ImageView syncIcon;
	private ProgressBar syncProgress;
	
	boolean syncing = false;

	public CWLBtSync(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public CWLBtSync(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CWLBtSync(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.lb_sync_view, this);

		syncIcon = (ImageView) findViewById(R.id.syncIcon);
		syncProgress = (ProgressBar) findViewById(R.id.syncProgress);
		syncing = false;
		// Making the whole layout clickable lets it receive taps and pressed state as one unit.
		setClickable(true);
	}
	
	public boolean isSyncing(){
		return syncing;
	}

	public void stopSync() {
		syncing = false;
		syncProgress.setVisibility(View.GONE);
		syncIcon.setVisibility(View.VISIBLE);
	}
	
	public void startSync() {
		syncing = true;
		syncProgress.setVisibility(View.VISIBLE);
		syncIcon.setVisibility(View.GONE);
	}
	
}
