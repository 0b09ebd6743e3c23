/*
 * Checks a fixed URL for version JSON and compares it with update codes in the app's manifest
 * meta-data and with the installed versionCode. It then shows a forced or an optional update
 * dialog. Confirming either dialog shows a progress dialog and starts DownloadThread, which
 * streams the APK into an external storage folder and posts progress, finish or failure to
 * messageHandler on the main thread. On finish, installApk opens the file through FileProvider.
 * checkMode 2 marks a user-started check, which adds a spinner and toasts. The UpdateCallback
 * hears when a forced update is turned down twice or its download ends without finishing.
 */
package net.renretix.fdtodolist.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcPermissionRequest;

import org.json.JSONObject;

public class UpdateChecker {

  public interface UpdateCallback {
    void onUpdateSkipped();
  }

  /**
   * Set from the download dialog's cancel button and read by the download thread after each chunk
   * it writes.
   */
  private boolean downloadCancelled = false;
  private ProgressDialog progressDialog;
  private Dialog updateDialog;
  private ProgressBar progressBar;

  /**
   * Mode 2 shows a spinner, toasts a missing network or an up-to-date result, and offers an update
   * when only version_code is newer. Other modes stay silent in those cases.
   */
  private int checkMode = 1;

  private Activity activity;

  private String updateInfo = null;
  private String apkUrl = null;
  private String apkDir;
  private String apkName = null;
  private RequestQueue requestQueue;
  private int updateType;   // 0:no, 1:optional, 2:force
  private boolean updateConfirmed = false;  // 对选择不升级时的确认

  private UpdateCallback callback;

  public UpdateChecker(Activity act){
    activity = act;
  }

  /**
   * Set before the download dialog is dismissed, so its dismiss listener can tell a finished
   * download from a cancelled one.
   */
  private boolean downloadFinished = false;
  /**
   * Percentage written by the download thread and read when message 1 arrives.
   */
  private int downloadProgress;
  private Handler handler = new Handler();
  /**
   * Reads checkMode when it runs, so the mode given to the last checkUpdateDelayed call is used.
   */
  private Runnable retryCheckTask = new Runnable() {
    @Override
    public void run() {
      checkUpdate(checkMode);
    }
  };

  /**
   * The no-argument Handler binds to the Looper of the thread that builds this object, so
   * UpdateChecker must be built on the main thread for these dialog and Toast calls. Message 1
   * updates the bar, 2 installs, 4 reports a failed download and 5 reports missing storage.
   */
  private Handler messageHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          progressBar.setProgress(downloadProgress);
          break;

        case 2: {
          downloadFinished = true;
          // The flag is set before dismiss, so the forced-update dismiss listener does not report
          // a skip.
          updateDialog.dismiss();
          installApk();
        }
        break;
        case 4:
          Toast.makeText(activity, R.string.t201608122156001, Toast.LENGTH_SHORT).show();
          downloadFinished = true;
          updateDialog.dismiss();
          break;
        case 5:
          Toast.makeText(activity, R.string.t201502220945001, Toast.LENGTH_SHORT).show();
          downloadFinished = true;
          updateDialog.dismiss();
          break;
      }
    }
  };

  /**
   * Runs off the main thread and talks to the UI only through messageHandler messages. It needs
   * apkUrl and apkName from parseVersionInfo and the progressBar from startDownload.
   */
  private class DownloadThread extends Thread{
      @Override
      public void run(){
          HttpURLConnection conn = null;
          InputStream is = null;
          FileOutputStream fos = null;
          try {
              if (Environment.getExternalStorageState().equals(
                      Environment.MEDIA_MOUNTED)) {

                  String sdCardDir = Environment.getExternalStorageDirectory()
                          + "/";
                  // installApk later reads apkDir, so it depends on this thread having reached
                  // this point.
                  apkDir = sdCardDir + "gxtodo/apk_update/";

                  URL url = new URL(ServerAddress.resolve(apkUrl));

                  conn = (HttpURLConnection) url
                          .openConnection();
                  conn.connect();
                  if (conn.getResponseCode() == 200) {
                      int length = (int) conn.getContentLength();
                      // Only bodies longer than 2,000,000 bytes are saved. A smaller or unknown
                      // length (getContentLength gives -1) is reported as a failure with message
                      // 4.
                      if (length > 2000000) {
                          is = conn.getInputStream();

                          File file = new File(apkDir);
                          if (!file.exists()) {
                              file.mkdirs();
                          }

                          File ApkFile = new File(apkDir, apkName);

                          fos = new FileOutputStream(ApkFile);

                          int count = 0;
                          byte[] buffer = new byte[1024];

                          while (true) {
                              int numread = is.read(buffer);
                              count += numread;

                              // For example, 1,000,000 bytes read of a 4,000,000 byte body gives
                              // (1,000,000 / 4,000,000) * 100 = 25.
                              downloadProgress = (int) (((float) count / length) * 100);
                              messageHandler.sendEmptyMessage(1);
                              // read returns -1 at end of stream, which posts message 2 so the
                              // main thread dismisses the dialog and installs.
                              if (numread <= 0) {
                                  messageHandler.sendEmptyMessage(2);
                                  break;
                              }
                              fos.write(buffer, 0, numread);
                              // A cancel ends the loop without message 2, so nothing is installed
                              // and the partial file stays in apkDir.
                              if (downloadCancelled) {
                                  break;
                              }
                          }
                          fos.close();
                          is.close();
                      } else {
                          messageHandler.sendEmptyMessage(4);
                      }
                  } else {
                      messageHandler.sendEmptyMessage(4);
                  }
              } else {
                  messageHandler.sendEmptyMessage(5);
              }
          } catch (Exception e) {
              closeQuietly(fos);
              closeQuietly(is);
              if (conn != null) {
                  conn.disconnect();
              }
              downloadFinished = true;
              messageHandler.sendEmptyMessage(4);
          }

      }
  }

  /**
   * Null is ignored and close errors are dropped, so cleanup inside the catch block cannot throw
   * again.
   */
  private static void closeQuietly(Closeable c) {
      if (c == null) return;
      try {
          c.close();
      } catch (Exception ignored) {
      }
  }

    /**
     * 请求后台或设置中获取的版本信息
     */
    private SyncRequest.StatusHandler versionListener = new SyncRequest.StatusHandler() {

        // Any dialog spinner is closed first, then the JSON is handed to parseVersionInfo on the
        // callback thread.
        @Override
        public void onSuccess(String json, android.support.v4.app.DialogFragment f) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            UpdateChecker.this.parseVersionInfo(json);
        }

        @Override
        public boolean onStatus(String status, String message, android.support.v4.app.DialogFragment f) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            return false;
        }
    };


  /**
   * The first matching rule decides: a higher force code shows the forced dialog in any mode; a
   * higher main code shows the optional dialog; a higher version_code shows it only in mode 2;
   * otherwise mode 2 toasts that the app is current. optInt gives 0 for a missing key, so a
   * missing code never beats a local 0.
   */
  private void parseVersionInfo(String json){
    try {
        JSONObject obj = new JSONObject(json);
        int forceCode = obj.optInt("force_update_code");
        int optionalCode = obj.optInt("main_update_code");
        int newVersion = obj.optInt("version_code");
        updateInfo = URLDecoder.decode(obj.optString("update_info"), "UTF-8");
        String strVersion = obj.optString("version_name");
        apkUrl = obj.optString("apk_url");
        // getName keeps only the last path segment, so the APK is always written directly inside
        // apkDir.
        apkName = new File(obj.optString("apk_name")).getName();

        int localForceUpdateCode = 0;
        int localOptionalUpdateCode = 0;
        try {
            // Bundle.getInt returns 0 for a missing meta-data key. A failure here leaves both
            // local codes at 0.
            ApplicationInfo localAppInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            localForceUpdateCode = localAppInfo.metaData.getInt("force_update_code");
            localOptionalUpdateCode = localAppInfo.metaData.getInt("main_update_code");
        } catch (Exception e) {
        }

        PackageInfo pi = activity.getPackageManager().getPackageInfo(
                activity.getPackageName(), 0);

        // For example, a server force_update_code of 3 against a manifest value of 2 shows the
        // forced dialog, even in a silent check.
        if (forceCode > localForceUpdateCode) {
          showForceUpdate();
        } else if(optionalCode > localOptionalUpdateCode) {
          showUpdateDialog();
        } else if(newVersion > pi.versionCode && checkMode == 2) {
          showUpdateDialog();
        } else if(checkMode == 2){
          Toast.makeText(activity, R.string.t201608122157001,Toast.LENGTH_SHORT).show();
        }
    } catch(Exception e) {
      String eString = "the update e:" + e.toString();
    }
  }

  /**
   * Returns with no dialog when the storage permission check fails. Otherwise it resets both flags
   * so an earlier run cannot affect this one.
   */
  private void startDownload(){
    if(!AcPermissionRequest.checkStoragePermissions(activity)) return;

    downloadFinished = false;
    downloadCancelled = false;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(activity.getString(R.string.t201502200906001));
    View view = LayoutInflater.from(activity).inflate(R.layout.dialog_download_progress, null);
    progressBar = (ProgressBar) view.findViewById(R.id.progress);
    builder.setView(view);

    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        downloadCancelled = true;
        dialogInterface.dismiss();
      }
    });

    updateDialog = builder.create();
    // Only a forced update reports a skip when the download dialog closes before the download has
    // finished, for example through the cancel button.
    updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if(!downloadFinished && updateType == 2){
          if(callback != null) {
            callback.onUpdateSkipped();
          }
        }
      }
    });

    updateDialog.show();

    // The thread starts after the dialog is shown, because message 1 writes to the progressBar
    // inflated above.
    Thread thread = new DownloadThread();
    thread.start();
  }

  /**
   * 安装apk
   */
  private void installApk() {
    File apkFile = new File(apkDir, apkName);
    if (!apkFile.exists()) {
      return;
    }

    Intent i = new Intent(Intent.ACTION_VIEW);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
    i.setDataAndType(contentUri, "application/vnd.android.package-archive");

    activity.startActivity(i);
  }

  /**
   * A second prompt after a forced update is turned down. Confirming starts the download; any
   * other way of closing it reports onUpdateSkipped.
   */
  private void showConfirmDialog(){
    updateConfirmed = false;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(activity.getString(R.string.t201502200904001));
    builder.setMessage(activity.getString(R.string.t201502200905001));
    builder.setPositiveButton(activity.getString(R.string.t201502211002001),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The flag is set before dismiss, because the dismiss listener checks it to decide
          // whether to report a skip.
          updateConfirmed = true;
          dialog.dismiss();
          startDownload();
        }
      });
    builder.setNegativeButton(activity.getString(R.string.t201502200909001),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          updateConfirmed = false;
          dialog.dismiss();
        }
      });
    final Dialog dialog = builder.create();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        if(!updateConfirmed){
          if(callback != null)
            callback.onUpdateSkipped();
        }
      }
    });
    dialog.show();
  }


  /**
   * An optional update: declining only closes the dialog, and no callback is made.
   */
  private void showUpdateDialog() {

    updateType = 1;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setTitle(activity.getString(R.string.t201502200908001));
    builder.setMessage(updateInfo);
    builder.setPositiveButton(activity.getString(R.string.t201502211002001),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          startDownload();
        }
      });
    builder.setNegativeButton(activity.getString(R.string.t201502211002002),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });

    Dialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Sets updateType 2, so a download started from here reports a skip if it does not finish.
   * Closing this dialog without confirming chains to showConfirmDialog.
   */
  public void showForceUpdate() {
      updateType = 2;
      updateConfirmed = false;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(activity.getString(R.string.t201502200904001));
      builder.setMessage(updateInfo);
      builder.setPositiveButton(activity.getString(R.string.t201502211002001),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateConfirmed = true;
                dialog.dismiss();
                startDownload();
            }
        });
      builder.setNegativeButton(activity.getString(R.string.t201502200902001),
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateConfirmed = false;
                dialog.dismiss();
            }
        });
      Dialog dialog = builder.create();
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
              if(!updateConfirmed) {
                showConfirmDialog();
              }
          }
      });
      dialog.show();
    }

  /**
   * 检查更新版本号
   */
  public void checkUpdate(int mode){
      // The mode is stored before any early return, so parseVersionInfo and the dismiss paths see
      // the mode of the latest check.
      checkMode = mode;
      if(!SyncRequest.isNetworkAvailable(activity)) {
          if(mode == 2)
              Toast.makeText(activity, R.string.t201502220950001, Toast.LENGTH_SHORT).show();
          return;
      }

      // Only mode 2 shows a spinner; versionListener closes it on success or on a status reply.
      if(mode == 2) {
          progressDialog = new ProgressDialog(activity);
          progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //设置进度条的形式为圆形转动的进度条
          progressDialog.setMessage(activity.getString(R.string.t201502200857001));
          progressDialog.setIndeterminate(false);//设置进度条是否为不明确
          progressDialog.show();
      }

      // Created on the first check and reused by later ones.
      if (requestQueue == null) {
          requestQueue = Volley.newRequestQueue(activity);
      }

      String url = "https://updates.example/intro/v.txt";
      HashMap<String, String> params = new HashMap<String, String>();
      SyncRequest request = new SyncRequest(activity, requestQueue);
      request.setMethod(Request.Method.GET);
      request.setDialog(null);
      request.setUrl(url);
      request.setCallback(versionListener);
      request.setParams(params);
      request.sendRequest();
  }


  /**
   * Each call posts the same Runnable again, so repeated calls queue more than one check.
   */
  public void checkUpdateDelayed(int mode, long millis) {
    checkMode = mode;
    handler.postDelayed(retryCheckTask, millis);
  }

  /**
   * Replaces any earlier callback; with null, skips are not reported.
   */
  public void setCallback(UpdateCallback cb){
    callback = cb;
  }
}
