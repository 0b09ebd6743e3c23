package net.renretix.fdtodolist.activity;

import android.view.View;

/**
 * Click listener of TestShare's share buttons: each opens the share chooser.
 */
class ShareClickListener implements View.OnClickListener {

	private TestShare share;

	ShareClickListener(TestShare share) {
		this.share = share;
	}

	@Override
	public void onClick(View v) {
		TestShare.showShareChooser(share);
	}
}
