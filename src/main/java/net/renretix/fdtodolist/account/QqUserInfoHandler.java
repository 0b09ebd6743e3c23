/*
 * Second QQ callback: passes the fetched user profile to loginWithQq, which sends the open login
 * to the server.
 */
package net.renretix.fdtodolist.account;

import org.json.JSONObject;

class QqUserInfoHandler extends AccountFragment2.QqLoginListener {
    final AccountFragment2 fragment;

    QqUserInfoHandler(AccountFragment2 fragment) {
        fragment.super();
        this.fragment = fragment;
    }
    @Override
    protected void handleUserData(JSONObject data) {

        String log = "the qq user info:"+data;

        fragment.loginWithQq(data);
    }
}
