// Stand-in for the Tencent QQ SDK's UiError (not served by any registry): why a QQ call failed.
package com.tencent.tauth;

public class UiError {

	public final String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
