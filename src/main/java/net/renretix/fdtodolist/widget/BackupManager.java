/*
 * Copies the app's private databases and shared-preferences directories into a backup folder on
 * external storage. The constructor works out every source and target path once, from the storage
 * map and the Context, and later backup calls reuse those paths. backupAll copies the databases
 * first and copies the preferences only if that copy succeeds.
 */
package net.renretix.fdtodolist.widget;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class BackupManager {

    //表示数据文件目录
    private String dataDir;

    //表示备份根目录
    private String backupRootDir;

    //表示配置文件目录
    private String prefsDir;

    //表示数据库目录
    private String databaseDir;

    //表示备份到的数据目录
    private String backupDatabaseDir;

    //表示备份到的配置目录
    private String backupPrefsDir;

    private Context context;

    public BackupManager(Context context) {
        // Both lookups run in order, so an "externalSdCard" entry overrides "sdCard". If a key
        // yields no File, the cast or getPath throws, the catch swallows it, and sdPath keeps its
        // previous value; it stays "" when neither lookup works.
        Map sdCardMap = StorageVolumes.getStorageDirectories();
        String sdPath = "";

        try {
            sdPath = ((File)sdCardMap.get("sdCard")).getPath();
        } catch (Exception e) {
        }

        try {
            sdPath = ((File)sdCardMap.get("externalSdCard")).getPath();
        } catch (Exception e) {
        }

        this.context = context;
        // The parent of the files directory is the app's data directory, which holds the
        // shared_prefs and databases folders used below.
        this.dataDir = this.context.getFilesDir().getParent();
        this.prefsDir = this.dataDir + "/shared_prefs";
        this.databaseDir = this.dataDir + "/databases";
        String state = Environment.getExternalStorageState();
        if("mounted".equals(state)) {
            this.backupRootDir = "" + sdPath + "/" + "gxtodo/" + "backup/";
        } else {
            this.backupRootDir = "" + sdPath + "/" + "gxtodo/" + "backup/";
        }

        // Example: sdPath "/storage/x" and package "a.b" give "/storage/x/gxtodo/backup/a.b", with
        // the database and shared_prefs folders beneath it.
        this.backupRootDir += this.context.getPackageName();
        this.backupDatabaseDir = this.backupRootDir + "/database";
        this.backupPrefsDir = this.backupRootDir + "/shared_prefs";
    }

    /**
     * Returns true once FileUtils finishes the recursive copy, and false after printing the stack
     * trace of an IOException.
     */
    private final boolean copyDirectory(String sourcePath, String destPath, String succMessage, String failMessage) {
        try
        {
            FileUtils.copyDirectory(new File(sourcePath), new File(destPath));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean backupDatabase() {
        return copyDirectory(this.databaseDir, this.backupDatabaseDir, "备份数据库文件成功:" + this.backupDatabaseDir, "备份数据库文件失败");
    }

    private boolean backupPreferences() {
        return copyDirectory(this.prefsDir, this.backupPrefsDir, "备份配置文件成功:" + this.backupPrefsDir, "备份配置文件失败");
    }

    public boolean backupAll() {
        // Because && short-circuits, the preferences are not copied when the database copy fails.
        return (backupDatabase()) && (backupPreferences());
    }
}
