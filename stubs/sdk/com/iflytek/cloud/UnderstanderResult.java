// Stand-in for the iFlytek speech SDK's UnderstanderResult (not served by any registry): the service's
// answer to a spoken sentence. The stand-in never gets one.
package com.iflytek.cloud;

public class UnderstanderResult {

	private String resultString;

	public String getResultString() {
		return resultString;
	}
}
