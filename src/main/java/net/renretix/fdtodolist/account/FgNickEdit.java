/*
 * Edits the user's nickname kept in DUserInfo and sends the change to the server. initUI fills a
 * field capped at 100 characters with the stored nickname and wires the OK button. The click
 * listener trims the input and chooses between sending, warning about empty input, or going back
 * when nothing changed. sendModify shows a loader and posts a JSON body through WebUtil on the
 * Volley queue built in initUI. webCommListener closes the loader and, only on success, stores
 * strContent and goes back.
 */
package net.renretix.fdtodolist.account;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvefen.xsqlite.data.DUserInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.common.MyInputLengthFilter;
import net.renretix.fdtodolist.fragment.FgLoaderDialog;
import net.renretix.fdtodolist.util.UserInfoUtil;
import net.renretix.fdtodolist.util.WebUtil;

import org.json.JSONObject;

public class FgNickEdit extends FgAccountBase {

    private EditText etContent;
    private FgLoaderDialog loaderDialog;

    /**
     * Set on each OK click to the trimmed input. The success callback writes this value, not the
     * live field, into DUserInfo.
     */
    private String strContent;

    /**
     * Built in initUI, then stopped and cleared in onDestroyView. A later initUI builds a fresh
     * queue.
     */
    private RequestQueue mQueue;

    private View.OnClickListener onbtClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            strContent = etContent.getText().toString();
            strContent = strContent.trim();
            // Checked in order: changed non-empty text is sent, empty text gets a hint toast, and
            // unchanged text just goes back. Example: stored "Ann", typed " Ann" trims to "Ann",
            // so no request is made.
            if (strContent.length() > 0 && !strContent.equals(DUserInfo.getInstance().getAsStr(DUserInfo.NICKNAME))) {
                if(WebUtil.isNetworkConnected(getActivity())) {
                    sendModify();
                } else {
                    // No request is made offline, and the typed nickname stays in the field.
                    Toast.makeText(getActivity(), R.string.net_not_find_please_set, Toast.LENGTH_SHORT).show();
                }
            } else if(TextUtils.isEmpty(strContent)) {
                Toast.makeText(getActivity(), R.string.hint_input_user_nick, Toast.LENGTH_SHORT).show();
            } else if (strContent.equals(DUserInfo.getInstance().getAsStr(DUserInfo.NICKNAME))) {
                backToPre();
            }
        }
    };

    public static FgNickEdit newInstance() {
        FgNickEdit fragment = new FgNickEdit();
        return fragment;
    }

    public FgNickEdit() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ez_fg_account_nick_edit, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountNickEdit");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountNickEdit");
    }

    @Override
    public void onDestroyView() {
        if (mQueue != null) {
            // Stopping halts the queue's dispatchers so queued requests are not processed once the
            // view is gone. Nulling it lets the queue be rebuilt by the next initUI.
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void initUI() {
        super.initUI();

        mQueue = Volley.newRequestQueue(getActivity());


        // The title takes focus first so the nickname field is not focused when the page opens.
        TextView tvTitle = (TextView) getView().findViewById(R.id.title);
        tvTitle.setFocusable(true);
        tvTitle.setFocusableInTouchMode(true);
        tvTitle.requestFocus();

        etContent = (EditText) getView().findViewById(R.id.et_usernick);
        etContent.setText(DUserInfo.getInstance().getAsStr(DUserInfo.NICKNAME));
        // 100 is both the filter cap and the value in the tip message, so keep them in step.
        InputFilter lengthFilter = new MyInputLengthFilter(getActivity(), getString(R.string.tip_user_nickname_max_length, 100), 100);
        etContent.setFilters(new InputFilter[] { lengthFilter });

        ImageButton ibtOk = (ImageButton) getView().findViewById(R.id.ok);

        ibtOk.setOnClickListener(onbtClick);
    }

    private void sendModify() {

        // The loader is shown in the child fragment manager and handed to WebUtil. Both callbacks
        // dismiss the DialogFragment they receive.
        loaderDialog = FgLoaderDialog.newInstance(getResources().getString(R.string.tip_modify_ing));
        loaderDialog.show(getChildFragmentManager(), "dialog");

        JSONObject jsonModify = new JSONObject();
        try {
            // Trimmed like strContent, so both hold the same text unless the field was edited
            // after the click.
            jsonModify.putOpt("nickname", etContent.getText().toString().trim());
        } catch (Exception e) {
        }
        final String URL_MODIFY = "https://www.app-service.example/api/v6/user/base";

        Map<String, String> params = UserInfoUtil.getUserBaseAuthorityData();

        // The request is a POST with _method set to PUT, and the JSON in _data, added to the
        // authority map from UserInfoUtil. Example: nickname "Ann" gives _data {"nickname":"Ann"}.
        params.put("_method", "PUT");
        params.put("_data", jsonModify.toString());

        new WebUtil(getActivity(), mQueue)
                .setMethod(Request.Method.POST)
                .setLoader(loaderDialog)
                .setUrl(URL_MODIFY)
                .setWebCommListener(webCommListener)
                .setParams(params)
                .startNetComm();
    }

    private WebUtil.WebCommListener webCommListener = new WebUtil.WebCommListener() {

        @Override
        public void onSucess(String response, DialogFragment loader) {
            if (loader != null) {
                loader.dismiss();
            }
            // Only a successful answer updates the local nickname. On error the loader closes and
            // the page stays open for another try.
            DUserInfo.getInstance().set(DUserInfo.NICKNAME, strContent);
            Toast.makeText(getActivity(), R.string.tip_modify_success, Toast.LENGTH_SHORT).show();
            backToPre();
        }

        @Override
        public boolean onError(String status, String response, DialogFragment loader) {
            if (loader != null) {
                loader.dismiss();
            }

            return false;
        }
    };
}
