package net.renretix.fdtodolist.activity;

import android.os.Bundle;

/**
 * Shares TestShare's bundle to QQ zone; skipped while the Tencent instance is not created.
 */
class QzoneShareRunnable implements Runnable {

	private TestShare share;
	private Bundle bundle;

	QzoneShareRunnable(TestShare share, Bundle bundle) {
		this.share = share;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		if (TestShare.tencent != null) {
			TestShare.tencent.shareToQzone(share, bundle, share.uiListener);
		}
	}
}
