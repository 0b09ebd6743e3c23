package net.renretix.fdtodolist.activity;

/**
 * Authorization callback of TestShare's Weibo share: a returned token is stored for later shares,
 * as LoginAuthListener stores it.
 */
class WeiboShareRequestListener extends LoginAuthListener {

	WeiboShareRequestListener(TestShare share) {
		super(share);
	}
}
