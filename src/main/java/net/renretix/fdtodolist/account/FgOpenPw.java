/*
 * Unlocks the app with a four-digit access code entered on an on-screen keypad. Digit keys append
 * to keysInput, the clear and back keys empty it or drop its last digit, and each change redraws
 * the four slots as asterisks. When the last slot fills, checkCode joins the digits and compares
 * them with DUserInfo's ACCESS_PASSWORD. A match asks the Main host to reset its fragments, while
 * a mismatch shows an error and clears the input. The footer's forget button routes to another
 * page of Main.
 */
package net.renretix.fdtodolist.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvefen.xsqlite.data.DUserInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.cates.CateBaseFg;
import net.renretix.fdtodolist.fragment.FgLoaderDialog;
import net.renretix.fdtodolist.widget.CWButtonBar;

public class FgOpenPw extends CateBaseFg {

    private FgLoaderDialog loaderDialog;

    private TextView tvPwTip;
    private TextView tvPw1;
    private TextView tvPw2;
    private TextView tvPw3;
    private TextView tvPw4;

    /**
     * Digits entered so far, in order. Its size never exceeds tvKeys.size().
     */
    private ArrayList<String> keysInput;
    /**
     * The four display slots, filled in init. Their count sets the code length, and before init
     * the list is empty, so no key is accepted.
     */
    private ArrayList<TextView> tvKeys;

    private RequestQueue mQueue;

    public FgOpenPw() {
        keysInput = new ArrayList<String>();
        tvKeys = new ArrayList<TextView>();
    }

    public static FgOpenPw newInstance() {
        FgOpenPw fragment = new FgOpenPw();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ez_fg_open_pw, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OpenProtect");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OpenProtect");
    }

    @Override
    public void onDestroyView() {
        // Stopping halts the queue's dispatchers, and nulling it lets the next init build a new
        // queue.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void init() {
        super.init();
        mQueue = Volley.newRequestQueue(getActivity());

        tvPwTip = (TextView) getView().findViewById(R.id.tv_pw_title);
        tvPwTip.setText(R.string.label_title_open_pw);
        tvPw1 = (TextView) getView().findViewById(R.id.tv_pw_1);
        tvPw2 = (TextView) getView().findViewById(R.id.tv_pw_2);
        tvPw3 = (TextView) getView().findViewById(R.id.tv_pw_3);
        tvPw4 = (TextView) getView().findViewById(R.id.tv_pw_4);
        tvKeys.add(tvPw1);
        tvKeys.add(tvPw2);
        tvKeys.add(tvPw3);
        tvKeys.add(tvPw4);

        // Both footer buttons are made visible, but only the first gets a label. onFootBarClick
        // reacts only to the view with id bt_negative.
        CWButtonBar footBar = (CWButtonBar) getView().findViewById(R.id.foot);
        footBar.applyBarStyle()
                .setButtonsVisible(true, true)
                .setButtonLabels(getString(R.string.label_forget_open_pw), null)
                .setButtonsClickListener(onFootBarClick);

        Button bt1 = (Button) getView().findViewById(R.id.bt_1);
        Button bt2 = (Button) getView().findViewById(R.id.bt_2);
        Button bt3 = (Button) getView().findViewById(R.id.bt_3);
        Button bt4 = (Button) getView().findViewById(R.id.bt_4);
        Button bt5 = (Button) getView().findViewById(R.id.bt_5);
        Button bt6 = (Button) getView().findViewById(R.id.bt_6);
        Button bt7 = (Button) getView().findViewById(R.id.bt_7);
        Button bt8 = (Button) getView().findViewById(R.id.bt_8);
        Button bt9 = (Button) getView().findViewById(R.id.bt_9);
        Button bt0 = (Button) getView().findViewById(R.id.bt_0);
        Button btc = (Button) getView().findViewById(R.id.bt_c);
        Button btb = (Button) getView().findViewById(R.id.bt_b);

        bt1.setOnClickListener(onKeyPadClick);
        bt2.setOnClickListener(onKeyPadClick);
        bt3.setOnClickListener(onKeyPadClick);
        bt4.setOnClickListener(onKeyPadClick);
        bt5.setOnClickListener(onKeyPadClick);
        bt6.setOnClickListener(onKeyPadClick);
        bt7.setOnClickListener(onKeyPadClick);
        bt8.setOnClickListener(onKeyPadClick);
        bt9.setOnClickListener(onKeyPadClick);
        bt0.setOnClickListener(onKeyPadClick);
        btc.setOnClickListener(onKeyPadClick);
        btb.setOnClickListener(onKeyPadClick);
    }

    private View.OnClickListener onFootBarClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.bt_negative:
                    forgetOpenPw();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener onKeyPadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Digit buttons add their digit, bt_c clears everything, and bt_b removes the last
            // digit. Any other id is ignored.
            switch (v.getId()) {
                case R.id.bt_1:
                    inputOneKey("1");
                    break;
                case R.id.bt_2:
                    inputOneKey("2");
                    break;
                case R.id.bt_3:
                    inputOneKey("3");
                    break;
                case R.id.bt_4:
                    inputOneKey("4");
                    break;
                case R.id.bt_5:
                    inputOneKey("5");
                    break;
                case R.id.bt_6:
                    inputOneKey("6");
                    break;
                case R.id.bt_7:
                    inputOneKey("7");
                    break;
                case R.id.bt_8:
                    inputOneKey("8");
                    break;
                case R.id.bt_9:
                    inputOneKey("9");
                    break;
                case R.id.bt_0:
                    inputOneKey("0");
                    break;
                case R.id.bt_c:
                    delAllKey();
                    break;
                case R.id.bt_b:
                    delOneKey();
                    break;
                default:
                    break;
            }
        }
    };

    private void forgetOpenPw() {
        // Only a Main host can open the page; with any other host or none, the click does nothing.
        if (getActivity() != null && getActivity() instanceof Main) {
            Main fca = (Main) getActivity();
            fca.openModePage3();
        }
    }

    private void inputOneKey(String key) {

        // A key is accepted only while a slot is free. Example: with three digits stored, a fourth
        // is added and triggers checkCode.
        if (keysInput.size() < tvKeys.size()) {
            keysInput.add(key);
            updateKeyDisplay();

            checkCode();
        }
    }

    private void delOneKey() {
        // Ignored when nothing is entered, so the back key on an empty code is harmless.
        if (keysInput.size() > 0) {
            keysInput.remove(keysInput.size() - 1);
            updateKeyDisplay();
        }
    }

    private void delAllKey() {
        keysInput.clear();
        updateKeyDisplay();
    }

    private void updateKeyDisplay() {

        // Slot i shows "*" when at least i+1 digits exist, otherwise it is blank. Example: two
        // digits give "*", "*", "", "".
        for (int i = 0; i < tvKeys.size(); i++) {

            if (keysInput.size() > i) {
                tvKeys.get(i).setText("*");
            } else {
                tvKeys.get(i).setText("");
            }
        }
    }

    private void checkCode() {
        // Runs only when every slot is filled, so partial codes are never compared.
        if (keysInput.size() == tvKeys.size()) {
            String userInput = "";
            // Digits are joined in entry order. Example: keys 1, 2, 3, 4 give "1234".
            for (int i = 0; i < keysInput.size(); i++) {
                userInput += keysInput.get(i);
            }

            if(DUserInfo.getInstance().getAsStr(DUserInfo.ACCESS_PASSWORD).equals(userInput)) {
                // With a matching code but no Main host, the method returns and the entered digits
                // stay in place.
                if (getActivity() == null || !(getActivity() instanceof Main)) {
                    return;
                }
                Main fca = (Main) getActivity();
                fca.resetFragments();
            } else {
                Toast.makeText(getActivity(), R.string.tip_open_pw_error, Toast.LENGTH_SHORT).show();

                // A wrong code is wiped so the next attempt starts from an empty first slot.
                delAllKey();
            }
        }
    }
}
