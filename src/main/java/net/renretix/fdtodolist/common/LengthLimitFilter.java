/*
 * Caps a field at maxLength chars, measuring each edit against the room left once the replaced
 * span is gone, toasting on overflow and cutting the insert without splitting a surrogate pair.
 */
package net.renretix.fdtodolist.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public class LengthLimitFilter
	implements InputFilter
{
	private int maxLength;
	private Context context;
	private String message;

	public LengthLimitFilter( Context context, String message, int maxLen ) {
		this.context = context;
		this.message = message;
		maxLength = maxLen;
	}

	@Override
	public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend ) {
		int inputing = end - start;
		int savedCount = dest.length();
		int deleting = dend - dstart;
		// E.g. max 10, field holds 8, 2 selected chars are replaced: left = 10 - 6 = 4, so pasting
		// 6 chars toasts and keeps the first 4.
		int left = maxLength - (savedCount - deleting);

		if (inputing > left) {
			try {
				Toast.makeText( context, message, Toast.LENGTH_SHORT ).show();
			}
			catch (Exception e) {
			}
		}

		left = maxLength - (dest.length() - deleting);
		if (left <= 0) {
			return "";
		}
		else if (left >= inputing) {
			// Null keeps the source as typed, while the empty string above rejects it entirely.
			return null;
		}
		else {
			int pos = start + left;
			// do not split a surrogate pair
			if (Character.isHighSurrogate( source.charAt( pos - 1 ) )) {
				pos--;
				if (pos == start) {
					return "";
				}
			}
			return source.subSequence( start, pos );
		}
	}
}
