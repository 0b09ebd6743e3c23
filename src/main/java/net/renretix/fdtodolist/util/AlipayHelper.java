package net.renretix.fdtodolist.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay client: opening a pay code in the Alipay app (donation) and paying an order prepared by
 * the server.
 */
public class AlipayHelper {
	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	public static boolean hasAlipayClient(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openPayCode(Activity activity, String payCode) {
		String qrcode = Uri.encode("https://qr.alipay.com/" + payCode);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + qrcode));
		intent.setPackage(ALIPAY_PACKAGE);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Hands the server's pay info to the Alipay client. Blocks, so call it off the main thread. The
	 * client's answer is not trusted: the order only counts as paid once the server confirms it.
	 */
	public static void pay(Activity activity, String payInfo) {
		new PayTask(activity).payV2(payInfo, true);
	}
}
