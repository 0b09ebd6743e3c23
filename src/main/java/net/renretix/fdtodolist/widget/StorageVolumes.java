package net.renretix.fdtodolist.widget;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage roots for the backups: "sdCard" is the primary external storage, "externalSdCard" the
 * first writable removable volume named in SECONDARY_STORAGE. A key is absent when its volume is.
 */
public class StorageVolumes {
	public static final String SD_CARD = "sdCard";
	public static final String EXTERNAL_SD_CARD = "externalSdCard";

	public static Map<String, File> getStorageDirectories() {
		Map<String, File> map = new HashMap<String, File>();

		File primary = Environment.getExternalStorageDirectory();
		if (primary != null) {
			map.put(SD_CARD, primary);
		}

		String secondary = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(secondary)) {
			for (String path : secondary.split(File.pathSeparator)) {
				File dir = new File(path);
				if (dir.isDirectory() && dir.canWrite() && !dir.equals(primary)) {
					map.put(EXTERNAL_SD_CARD, dir);
					break;
				}
			}
		}
		return map;
	}
}
