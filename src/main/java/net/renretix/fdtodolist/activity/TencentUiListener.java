/*
 * Maps each of the three outcomes of the QQ zone share to its own short toast on the TestShare
 * activity; the response object and the error detail are not read.
 */
package net.renretix.fdtodolist.activity;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import net.renretix.fdtodolist.R;

/**
 * Reports the outcome of TestShare's QQ zone share with a toast.
 */
class TencentUiListener implements IUiListener {

	/**
	 * The activity serves as the toast context.
	 */
	private TestShare share;

	TencentUiListener(TestShare share) {
		this.share = share;
	}

	@Override
	public void onComplete(Object response) {
		Toast.makeText(share, R.string.tip_share_success, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(UiError e) {
		Toast.makeText(share, R.string.tip_share_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(share, R.string.tip_share_cancel, Toast.LENGTH_SHORT).show();
	}
}
