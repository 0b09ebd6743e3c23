/*
 * Caps the text length of an edit field by trimming each insertion to the room left. It shows a
 * toast with the given tip whenever the input would overflow.
 */
package net.renretix.fdtodolist.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class MyInputLengthFilter implements InputFilter{
// 定义输入框字符限制
	private int mMax;
	private String tip;
	private Context context;
	
	public MyInputLengthFilter(Context context, String tip, int max) {
		this.context = context;
		this.tip = tip;
		this.mMax = max;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start,
			int end, Spanned dest, int dstart, int dend) {
		

		// The length after the edit is the inserted count plus the existing text minus the
		// replaced range. For example, with max 5, dest "abcd", nothing selected and "xyz" typed,
		// this gives 3+4=7, which is over the cap.
		if (end - start + (dest.length() - (dend - dstart)) > mMax) {
			// A failure to show the toast is swallowed so that trimming still runs.
			try {
				Toast.makeText(context,
						tip,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}

		// mMax - (dest.length() - (dend - dstart)) 输入框可以接受的还剩下的最大字符数
		// 0 已经满了；
		int keep = mMax - (dest.length() - (dend - dstart));

		CharSequence newText;

		// Continuing the example, keep is 1, so only "x" is inserted.
		if (keep <= 0) {
			newText = "";
		} else if (keep >= end - start) {
			// 返加null代表source接受所有新输入的字符，不加任何限制
			newText = null;
		} else {

			// This makes keep an absolute index into source. If the cut would leave a high
			// surrogate last, it backs off one char so a surrogate pair is never split, and it
			// returns empty if nothing remains.
			keep += start;
			if (Character.isHighSurrogate(source.charAt(keep - 1))) {
				--keep;
				if (keep == start) {
					newText = "";
				} else{
					newText = source.subSequence(start, keep);
				}
			} else{
				newText = source.subSequence(start, keep);
			}
		}
		return newText;
	}
}
