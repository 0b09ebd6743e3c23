/*
 * Sends clicks from the account fragment's buttons by view id. Login and register validate input,
 * check the network and call submitLogin. The two mode buttons ask AcLogAndReg to switch pages,
 * and more-account opens AcAccountFgContainer with the clicked id as "fgtypetag". QQ starts the
 * Tencent login with qqListener, and Douban starts DoubanOAuth for request code 100.
 */
package net.renretix.fdtodolist.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.opensocial.douban.DoubanOAuth;
import net.renretix.fdtodolist.util.SyncRequest;

class ClickHandler implements View.OnClickListener {
    private final AccountFragment2 fragment;

    ClickHandler(AccountFragment2 fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Login and register share one path; submitLogin picks the endpoint from the fragment's
        // openMode, not from which button was pressed.
        if (v.getId() == R.id.login || v.getId() == R.id.register) {
            if (!fragment.validateInput()) {
                return;
            }
            if (!SyncRequest.isNetworkAvailable(fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            fragment.submitLogin();
        } else if (v.getId() == R.id.register_mode) {
            if (fragment.getActivity() == null)
                return;
            if (fragment.getActivity() instanceof AcLogAndReg) {
                AcLogAndReg lr = (AcLogAndReg) fragment.getActivity();
                lr.showRegister();
            }
        } else if (v.getId() == R.id.login_mode) {
            if (fragment.getActivity() == null) {
                return;
            }
            if (fragment.getActivity() instanceof AcLogAndReg) {
                AcLogAndReg lr = (AcLogAndReg) fragment.getActivity();
                lr.showLogin();
            }
        } else if (v.getId() == R.id.more_account) {
            Intent intent = new Intent();
            Bundle bd = new Bundle();
            bd.putInt("fgtypetag", v.getId());
            intent.putExtras(bd);
            intent.setClass(fragment.getActivity(), AcAccountFgContainer.class);
            fragment.getActivity().startActivity(intent);
            fragment.getActivity().overridePendingTransition(R.anim.right_in, R.anim.rotate_out);
        } else if (v.getId() == R.id.qq_login) {
            AccountFragment2.tencentClient.login(fragment.getActivity(),
                    "all", fragment.qqListener);
        } else if (v.getId() == R.id.douban_login) {
            Intent oauthIntent = new Intent();
            oauthIntent.setClass(fragment.getActivity(), DoubanOAuth.class);
            // Started from the fragment, so the result returns to the fragment's onActivityResult
            // with request code 100.
            fragment.startActivityForResult(oauthIntent, 100);
        }
    }
}
