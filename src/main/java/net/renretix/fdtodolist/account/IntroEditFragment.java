/*
 * Edits the user's personal intro text, which a LengthLimitFilter caps at 500 characters. The save
 * listener trims the input and rejects empty text. It goes back without a request when the text
 * matches the stored intro. Otherwise it checks the network before saveIntro posts the text as a
 * JSON _data string with _method PUT. On success saveCallback stores the intro field in AppPrefs
 * and goes back; on any status it only dismisses the dialog. The Volley queue lives from
 * bindBackButton until onDestroyView.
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

import app.core.session.AppPrefs;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import net.renretix.fdtodolist.R;

import java.util.Map;

import net.renretix.fdtodolist.common.LengthLimitFilter;
import net.renretix.fdtodolist.d.LoadingDialog;
import net.renretix.fdtodolist.util.UserInfoParser;
import net.renretix.fdtodolist.util.SyncRequest;

import org.json.JSONObject;

/**
 * 个人说明修改
 *
 */

public class IntroEditFragment extends AccountFragment {
    private RequestQueue requestQueue;
    private EditText introInput;

    /**
     * Holds the trimmed text captured by the save listener; saveCallback stores this value rather
     * than reading the field again.
     */
    private String intro;
    private LoadingDialog loadingDialog;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            intro = introInput.getText().toString();
            intro = intro.trim();
            // One guard covers both no-request cases. Empty input shows a toast and stays on the
            // screen, while text equal to the stored intro goes back without a request. For
            // example, with "hi" stored, an input of " hi " trims to "hi" and simply leaves.
            if (intro.length() <= 0 || intro.equals(AppPrefs.getInstance().getString(AppPrefs.keyIntro))) {
                if (TextUtils.isEmpty(intro)) {
                    Toast.makeText(getActivity(), R.string.account_intro_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (intro.equals(AppPrefs.getInstance().getString(AppPrefs.keyIntro))) {
                    notifyBack();
                }
                return;
            }
            if (!SyncRequest.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            saveIntro();
        }
    };

    private void saveIntro() {
        loadingDialog = LoadingDialog.newInstance(getResources().getString(R.string.save_processing));
        loadingDialog.show(getChildFragmentManager(), "dialog");
        // This local shadows the intro field. The text is read and trimmed again for the request
        // body, so it matches the field only while the input is unchanged.
        String intro;
        JSONObject jsData = new JSONObject();
        try {
            intro = introInput.getText().toString().trim();
            // putOpt skips null values, but the trimmed string here is never null.
            jsData.putOpt("intro", intro);
        } catch (Exception ignored) {
        }

        // Builds on UserInfoParser's user params and sends a PUT through a POST using _method, as
        // the email edit does.
        Map<String, String> params = UserInfoParser.buildUserParams();
        params.put("_method", "PUT");
        params.put("_data", jsData.toString());
        SyncRequest syncRequest = new SyncRequest(getActivity(), requestQueue);
        syncRequest.setMethod(Request.Method.POST);
        syncRequest.setDialog(loadingDialog);
        syncRequest.setUrl("https://www.tasks.example/api/v6/user/base");
        syncRequest.setCallback(saveCallback);
        syncRequest.setParams(params);
        syncRequest.sendRequest();
    }

    private SyncRequest.StatusHandler saveCallback = new SyncRequest.StatusHandler() {
        @Override
        public void onSuccess(String tag, DialogFragment dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Saves the value captured by the save listener into AppPrefs, so the next compare in
            // the listener sees the new intro.
            AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyIntro, intro);

            Toast.makeText(getActivity(), R.string.member_info_update_done, Toast.LENGTH_SHORT).show();
            notifyBack();
        }

        @Override
        public boolean onStatus(String tag, String errStr, DialogFragment dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Returns false for every status, so nothing is handled here beyond dismissing the
            // dialog.
            return false;
        }
    };

    static public IntroEditFragment newInstance() {
        IntroEditFragment fragment = new IntroEditFragment();
        new Bundle();
        return fragment;
    }

    @Override
    protected void bindBackButton() {
        super.bindBackButton();

        // The queue is created on each bind and stopped in onDestroyView.
        requestQueue = Volley.newRequestQueue(getActivity());
        TextView title = (TextView) getView().findViewById(R.id.title);
        title.setFocusable(true);
        title.setFocusableInTouchMode(true);
        title.requestFocus();

        introInput = (EditText) getView().findViewById(R.id.intro);
        introInput.setText(AppPrefs.getInstance().getString(AppPrefs.keyIntro));

        // Limits input to 500 characters and formats the limit message with that same number.
        LengthLimitFilter filter = new LengthLimitFilter(getActivity(), getString(R.string.length_limit_max, 500),
                500);
        introInput.setFilters(new InputFilter[]{filter});

        ImageButton saveBtn = (ImageButton) getView().findViewById(R.id.save);
        saveBtn.setOnClickListener(saveClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_intro, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stops any pending save request together with the view.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume starts under the same name.
        com.umeng.analytics.MobclickAgent.onPageEnd("AccountIntroEdit");
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart("AccountIntroEdit");
    }
}// end of class IntroEditFragment
