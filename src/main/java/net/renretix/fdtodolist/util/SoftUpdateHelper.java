/*
 * Fetches a JSON version file, compares its force, main and version codes with the installed app,
 * and shows a normal or forced update dialog. Control runs from checkUpdate through a WebUtil GET
 * to versionInfoListener, checkCurVersion, the dialogs, beginLoadApk, a download thread, mHandler
 * messages and finally installApk. Fields set by checkCurVersion (updateInfo, apkUrl, apkName) are
 * read later by the dialogs and the download, while progress, cancelUpdate, isLoadFinished and
 * mSavePath are shared between the download thread and the handler. Both handlers attach to the
 * constructing thread's Looper, so the helper must be built on a thread that has one, normally the
 * main thread. On a forced update every way of declining ends in the ForceUpdateQuit callback.
 */
package net.renretix.fdtodolist.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.renretix.fdtodolist.R;

import org.json.JSONObject;

public class SoftUpdateHelper {

	/**
	 * Silent checks show dialogs only for force or main code increases; manual checks also show a
	 * spinner, toasts, and offer versionCode updates.
	 */
	public static final int CheckType_Silent_MainUpdateAlert = 1;
	public static final int CheckType_Manual_VersionCodeAlert = 2;

	public static final int UpdateType_NormalUpdate = 1;
	public static final int UpdateType_ForceUpdate = 2;

	/**
	 * Milliseconds, as the delay argument of checkUpdate(int, long).
	 */
	public static final long MainInterfaceCheckDelay = 1600;

	/**
	 * Records which dialog started the download; beginLoadApk's dismiss listener quits the app
	 * only for UpdateType_ForceUpdate.
	 */
	private int updateTye;

	/**
	 * The force and main keys are read both from the remote JSON and from the app's manifest
	 * meta-data.
	 */
	private static final String Key_ForceUpdate_Code = "force_update_code";
	private static final String Key_MainUpdate_Code = "main_update_code";
	private static final String Key_VersionUpdate_Code = "version_code";
	private static final String Key_Update_Info = "update_info";
	private static final String Key_Version_Name = "version_name";
	private static final String Key_Apk_Url = "apk_url";
	private static final String Key_Apk_Name = "apk_name";

	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_NET_ERROR = 4;
	private static final int DOWNLOAD_SDCARD_ERROR = 5;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	/**
	 * Overwritten by each checkUpdate call and read when the delayed runnable runs and in
	 * checkCurVersion, so a later call changes the type of an earlier pending check.
	 */
	private int checkType = CheckType_Silent_MainUpdateAlert;

	private Context mContext;
	/* 更新进度条 */
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private RequestQueue mQueue;
	private ProgressDialog pd;

	private String updateInfo = null;
	private String versionName = null;
	private String apkUrl = null;
	private String apkName = null;

	/**
	 * Tells a dismissal through the Update button apart from any other dismissal of the force
	 * dialogs, such as Quit or the back key.
	 */
	private boolean gotoUpdate = false;
	/**
	 * Set before the download dialog is dismissed on purpose, so its dismiss listener does not
	 * quit the app.
	 */
	private boolean isLoadFinished = false;

	public SoftUpdateHelper(Context context) {
		mContext = context;
	}

	public interface ForceUpdateQuit {
		public void quitAppWithOutUpdate();
	}

	private ForceUpdateQuit forceUpdateQuitListener;

	public void setForceQuitListener(ForceUpdateQuit quit) {
		forceUpdateQuitListener = quit;
	}

	private Handler delayHandler = new Handler();

	private Runnable checkRunnable = new Runnable() {
		public void run() {
			checkUpdate(checkType);
		}
	};

	/**
	 * Each call posts another run of checkRunnable; calls are not merged.
	 */
	public void checkUpdate(int checktype, long delay) {
		checkType = checktype;
		delayHandler.postDelayed(checkRunnable, delay);
	}

	/**
	 * Without a network the check stops, silently unless it is manual.
	 */
	public void checkUpdate(int checktype) {
		checkType = checktype;
		if (!WebUtil.isNetworkConnected(mContext)) {
			if (checkType == CheckType_Manual_VersionCodeAlert) {
				Toast.makeText(mContext, R.string.net_not_find_please_set,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (checkType == CheckType_Manual_VersionCodeAlert) {
			pd = new ProgressDialog(mContext);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(mContext.getString(R.string.tip_update_checking));
			pd.setIndeterminate(false);
			pd.show();
		}
		// One queue is created lazily and reused by later checks.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext);
		}

		Map<String, String> params = new HashMap<String, String>();

		WebUtil webUtil = new WebUtil(mContext, mQueue);
		webUtil.setMethod(com.android.volley.Request.Method.GET).setLoader(null)
				.setUrl("https://www.update.example/intro/v.txt").setWebCommListener(versionInfoListener)
				.setParams(params).startNetComm();
	}

	private WebUtil.WebCommListener versionInfoListener = new WebUtil.WebCommListener() {

		@Override
		public void onSucess(String result, DialogFragment loader) {
			if (pd != null) {
				pd.dismiss();
			}
			checkCurVersion(result);
		}

		@Override
		public boolean onError(String code, String result, DialogFragment loader) {
			if (pd != null) {
				pd.dismiss();
			}
			return false;
		}
	};

	/**
	 * optInt returns 0 for a missing key, so a code absent from the JSON never triggers an update.
	 * Manifest codes stay 0 when the meta-data or its key is missing. Precedence is force, then
	 * main, then versionCode for manual checks only: remote main_update_code 3 against manifest 2
	 * shows showUpdate even in silent mode.
	 */
	private void checkCurVersion(String baseResult) {
		try {
			JSONObject jsonResult = new JSONObject(baseResult);
			int newForceUpdateCode = jsonResult.optInt(Key_ForceUpdate_Code);
			int newMainUpdateCode = jsonResult.optInt(Key_MainUpdate_Code);
			int newVersionCode = jsonResult.optInt(Key_VersionUpdate_Code);
			// URL-decodes the notes, so "+" and %-escapes become plain text.
			updateInfo = URLDecoder.decode(jsonResult.optString(Key_Update_Info), "UTF-8");
			versionName = jsonResult.optString(Key_Version_Name);
			apkUrl = jsonResult.optString(Key_Apk_Url);
			apkName = jsonResult.optString(Key_Apk_Name);

			int curForceUpdateCode = 0;
			int curMainUpdateCode = 0;
			try {
				ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
						mContext.getPackageName(), PackageManager.GET_META_DATA);
				curForceUpdateCode = appInfo.metaData.getInt(Key_ForceUpdate_Code);
				curMainUpdateCode = appInfo.metaData.getInt(Key_MainUpdate_Code);
			} catch (Exception e) {

			}

			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			int curVersionCode = info.versionCode;

			if (newForceUpdateCode > curForceUpdateCode) {
				showForceUpdate();
			} else if (newMainUpdateCode > curMainUpdateCode) {
				showUpdate();
			} else if (newVersionCode > curVersionCode && checkType == CheckType_Manual_VersionCodeAlert) {
				showUpdate();
			} else if (checkType == CheckType_Manual_VersionCodeAlert) {
				Toast.makeText(mContext, R.string.tip_update_cur_is_new, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any failure, including invalid JSON, is only logged; a manual check then shows no
			// toast.
			Log.d("ICY", "the update e:" + e.toString());
		}
	}

	/**
	 * Leaving this dialog any way other than Update leads, through the dismiss listener, to
	 * showQuitAlert.
	 */
	public void showForceUpdate() {
		updateTye = UpdateType_ForceUpdate;
		gotoUpdate = false;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.dt_force_update));
		builder.setMessage(updateInfo);
		builder.setPositiveButton(mContext.getString(R.string.label_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set before dismiss because dismiss fires the listener at once and reads this
				// flag.
				gotoUpdate = true;
				dialog.dismiss();
				beginLoadApk();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.label_quit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoUpdate = false;
				dialog.dismiss();
			}
		});

		Dialog noticeDialog = builder.create();

		noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!gotoUpdate) {
					showQuitAlert();
				}
			}
		});

		noticeDialog.show();
	}

	/**
	 * Has no dismiss listener, so Later or the back key just close it and nothing follows.
	 */
	private void showUpdate() {
		updateTye = UpdateType_NormalUpdate;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.dt_update));
		builder.setMessage(updateInfo);
		builder.setPositiveButton(mContext.getString(R.string.label_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				beginLoadApk();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.label_update_later),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Last chance on a forced update; dismissing it without Update calls quitAppWithOutUpdate when
	 * a listener is set.
	 */
	private void showQuitAlert() {
		gotoUpdate = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.dt_force_update));
		builder.setMessage(mContext.getString(R.string.label_force_update_quit_alert));
		builder.setPositiveButton(mContext.getString(R.string.label_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoUpdate = true;
				dialog.dismiss();
				beginLoadApk();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.label_quit_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoUpdate = false;
				dialog.dismiss();
			}
		});

		Dialog noticeDialog = builder.create();
		noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!gotoUpdate && forceUpdateQuitListener != null) {
					forceUpdateQuitListener.quitAppWithOutUpdate();
				}
			}
		});
		noticeDialog.show();
	}

	/**
	 * 更新软件显示下载进度对话框
	 */
	private void beginLoadApk() {
		// Flags are reset because the same helper can start more than one download. Cancel sets
		// cancelUpdate, which the thread checks after each written block.
		isLoadFinished = false;
		cancelUpdate = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.dt_update_loading));
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.ez_it_dialog_loadapk, null);
		mProgress = (ProgressBar) v.findViewById(R.id.pb);
		builder.setView(v);
		builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelUpdate = true;
				dialog.dismiss();
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isLoadFinished && updateTye == UpdateType_ForceUpdate && forceUpdateQuitListener != null) {
					forceUpdateQuitListener.quitAppWithOutUpdate();
				}
			}
		});
		mDownloadDialog.show();

		// Started after the dialog exists, so mProgress is set before the first DOWNLOAD message
		// is handled.
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 * 
	 * 
	 */
	private class downloadApkThread extends Thread {
		/**
		 * Runs off the UI thread and reaches the UI only through mHandler messages.
		 */
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					// Saved in a fixed folder under external storage; installApk rebuilds the same
					// path from mSavePath and apkName.
					mSavePath = sdpath + "gxtodo/" + "apk_update/";
					URL url = new URL(apkUrl);
					// 创建链接
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					if (conn.getResponseCode() == 200) {
						int length = conn.getContentLength();
						// A length of 2,000,000 bytes or less, including -1 for an unknown length,
						// is reported as a network error.
						if (length <= 2000000) {
							mHandler.sendEmptyMessage(DOWNLOAD_NET_ERROR);
						} else {
							InputStream is = conn.getInputStream();

							File file = new File(mSavePath);
							// 判断文件目录是否存在
							if (!file.exists()) {
								file.mkdirs();
							}
							File apkFile = new File(mSavePath, apkName);
							// Rejects an apkName whose canonical path leaves the save folder, such
							// as "../x.apk"; the stream is closed first and the catch below
							// reports a network error.
							if (!apkFile.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
								is.close();
								throw new IOException("invalid apk name");
							}
							FileOutputStream fos = new FileOutputStream(apkFile);
							try {
							int count = 0;
							// 缓存
							byte buf[] = new byte[1024];
							// 写入到文件中
							do {
								// Progress is count over length as a percentage: 1,500,000 of
								// 3,000,000 bytes gives 50.
								int numread = is.read(buf);
								count += numread;
								// 计算进度条位置
								progress = (int) (((float) count / length) * 100);
								// 更新进度
								mHandler.sendEmptyMessage(DOWNLOAD);
								// read returns -1 at end of stream, which ends the loop with
								// DOWNLOAD_FINISH; a cancelled loop ends without it.
								if (numread <= 0) {
									// 下载完成通知安装
									mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
									break;
								}
								fos.write(buf, 0, numread);
							} while (!cancelUpdate);// 点击取消就停止下载.
							} finally {
								// Closes both streams whether the loop ended by finishing,
								// cancelling or an exception.
								fos.close();
								is.close();
							}
						}
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_NET_ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(DOWNLOAD_SDCARD_ERROR);
				}
			} catch (Exception e) {
				// Covers errors such as a bad URL or I/O failure; isLoadFinished stops the
				// dismissal from quitting the app.
				isLoadFinished = true;
				mHandler.sendEmptyMessage(DOWNLOAD_NET_ERROR);
			}
		}
	};

	/**
	 * 更新UI
	 */
	private Handler mHandler = new Handler() {
		// Each terminal message sets isLoadFinished before dismissing the dialog, so a forced
		// update that finished or failed does not fire the quit listener.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				isLoadFinished = true;
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_NET_ERROR:
				Toast.makeText(mContext, R.string.net_exception_try_again, Toast.LENGTH_SHORT).show();
				isLoadFinished = true;
				mDownloadDialog.dismiss();
				break;
			case DOWNLOAD_SDCARD_ERROR:
				Toast.makeText(mContext, R.string.error_no_sd_card, Toast.LENGTH_SHORT).show();
				isLoadFinished = true;
				mDownloadDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// A missing file is ignored; a file not signed like this app is deleted, and a toast is
		// shown.
		File apkfile = new File(mSavePath, apkName);
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			Toast.makeText(mContext, R.string.net_exception_try_again, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * Accepts only an archive with this app's package name and the same set of signing
	 * certificates, order ignored; any exception yields false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

}
