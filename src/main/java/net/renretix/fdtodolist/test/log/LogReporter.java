/*
 * Appends one timestamped line per call to the file tag.log, creating the folder first if needed.
 * Failures are printed, not thrown.
 */
package net.renretix.fdtodolist.test.log;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.renretix.fdtodolist.common.SysConfig;

/**
 * Appends log lines to a file per tag under gxtodo/log/ on external storage.
 */
public class LogReporter {

	public static void saveLog(String tag, String info) {
		File folder = new File(Environment.getExternalStorageDirectory(), SysConfig.FileRoot + SysConfig.CrashInfo);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			// The true argument opens the file in append mode, so saveLog("sync", "done") adds a
			// line ending in "sync: done" to sync.log.
			writer = new FileWriter(new File(folder, tag + ".log"), true);
			writer.write(time + " " + tag + ": " + info + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
