/*
 * isEmpty counts null as empty, and isValidEmail rejects null before matching.
 */
package net.renretix.fdtodolist.common;

public class StringUtils {

	private static final String EMAIL_ADDRESS_PATTERN = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isValidEmail(String email) {
		// matches needs the whole string to fit the pattern.
		return email != null && email.matches(EMAIL_ADDRESS_PATTERN);
	}
}
