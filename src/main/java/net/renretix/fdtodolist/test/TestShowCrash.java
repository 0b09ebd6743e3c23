/*
 * Reads every file in the log folder on the main thread and shows each file's name followed by its
 * text in one scrolling TextView.
 */
package net.renretix.fdtodolist.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ScrollView;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;

import java.io.File;

import net.renretix.fdtodolist.common.SysConfig;

/**
 * Debug screen that shows the crash and test logs kept under gxtodo/log/ on external storage.
 */
public class TestShowCrash extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StringBuilder text = new StringBuilder();
		File folder = new File(Environment.getExternalStorageDirectory(), SysConfig.FileRoot + SysConfig.CrashInfo);
		File[] files = folder.listFiles();
		// listFiles returns null when the folder does not exist or cannot be read, which leaves
		// the screen empty; files appear in whatever order listFiles gives.
		if (files != null) {
			for (File file : files) {
				text.append(file.getName()).append('\n');
				try {
					text.append(FileUtils.readFileToString(file, "UTF-8")).append('\n');
				} catch (Exception e) {
					// A file that cannot be read shows the exception text in place of its
					// contents.
					text.append(e.toString()).append('\n');
				}
			}
		}

		TextView textView = new TextView(this);
		textView.setText(text);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}
}
