// Stand-in for the Weibo SDK's WeiboMultiMessage (not served by any registry): the text and picture of a share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
