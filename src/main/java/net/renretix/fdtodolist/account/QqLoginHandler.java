/*
 * First QQ callback: once the login returns a non-empty result, it shows the loading dialog and
 * requests the QQ user profile, which is delivered to qqUserInfoListener.
 */
package net.renretix.fdtodolist.account;

import com.tencent.connect.UserInfo;

import org.json.JSONObject;

class QqLoginHandler extends AccountFragment2.QqLoginListener {
    final AccountFragment2 fragment;

    QqLoginHandler(AccountFragment2 fragment) {
        fragment.super();
        this.fragment = fragment;
    }
    @Override
    protected void handleUserData(JSONObject data) {
        String log = "the qq log:"+data.toString();

        fragment.showLoadingDialog();
        UserInfo info = new UserInfo(fragment.getActivity(), AccountFragment2.tencentClient.getQQToken());
        info.getUserInfo(fragment.qqUserInfoListener);
    }
}
