// Stand-in for the Weibo SDK's BaseResponse (not served by any registry): the result of a share, as one
// of WBConstants.ErrorCode.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
