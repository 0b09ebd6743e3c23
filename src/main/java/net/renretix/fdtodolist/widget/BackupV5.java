/*
 * Copies the app's private databases and shared_prefs directories into a per-package folder on
 * external storage, and copies them back on restore. The constructor resolves every source and
 * target path once. doBackup and doRestore each run two copies through copyDir in a fixed order
 * and stop at the first failure.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class BackupV5 {
	public static final String Action_BackUp = "backup";
	public static final String Action_Restore = "restore";

	private Context mContext;

	private String APP_PATH;
	private String SHARED_PREFS;
	private String DATABASES;

	private String BACKUP_PATH;
	private String BACKUP_DATABASES;
	private String BACKUP_SHARED_PREFS;

	public BackupV5(Context context) {
		String sdPath= "";
		Map<String, File> externalLocations = StorageVolumes.getStorageDirectories();
		// A missing "sdCard" entry makes getPath throw; the exception is swallowed and sdPath
		// keeps its earlier value.
		try {
			File sdCard = externalLocations.get("sdCard");
			sdPath = sdCard.getPath();
		} catch (Exception e) {
			
		}
		// This lookup runs second, so an "externalSdCard" entry, when present, replaces the
		// "sdCard" path.
		try {
			File externalSdCard = externalLocations.get("externalSdCard");
			sdPath = externalSdCard.getPath();
		} catch (Exception e) {
			
		}

		mContext = context;
		APP_PATH = context.getFilesDir().getParent();
		SHARED_PREFS = APP_PATH + "/shared_prefs";
		DATABASES = APP_PATH + "/databases";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			BACKUP_PATH = sdPath + "/" + "gxtodo/" + "backup/";
		} else {
			BACKUP_PATH = sdPath + "/" + "gxtodo/" + "backup/";
		}
		// With sdPath "/x", the backup root becomes "/x/gxtodo/backup/" followed by the package
		// name.
		BACKUP_PATH = BACKUP_PATH + mContext.getPackageName();
		BACKUP_DATABASES = BACKUP_PATH + "/database";
		BACKUP_SHARED_PREFS = BACKUP_PATH + "/shared_prefs";
	}

	public boolean doBackup() {
		// The && short-circuits, so a failed database copy skips the preferences copy.
		return (backupDB() && backupSharePrefs());
	}

	private boolean backupDB() {
		return copyDir(DATABASES, BACKUP_DATABASES,
				"备份数据库文件成功:" + BACKUP_DATABASES, "备份数据库文件失败");
	}

	private boolean backupSharePrefs() {
		return copyDir(SHARED_PREFS, BACKUP_SHARED_PREFS, "备份配置文件成功:"
				+ BACKUP_SHARED_PREFS, "备份配置文件失败");
	}

	public boolean doRestore() {
		return (restoreDB() && restoreSharePrefs());
	}

	private boolean restoreDB() {
		return copyDir(BACKUP_DATABASES, DATABASES, "恢复数据库文件成功", "恢复数据库文件失败");
	}

	private boolean restoreSharePrefs() {
		return copyDir(BACKUP_SHARED_PREFS, SHARED_PREFS, "恢复配置文件成功",
				"恢复配置文件失败");
	}

	private final boolean copyDir(String srcDir, String destDir,
			String successMsg, String failedMsg) {
		boolean done = false;

		// Reports success only when copyDirectory finishes without an IOException.
		try {
			FileUtils.copyDirectory(new File(srcDir),
					new File(destDir));
			done = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return done;
	}
}
