/*
 * Sets the password needed to open the app, using a keypad and four digit boxes. The user types
 * four digits, then types them again, and the password goes to AppPrefs only if both entries
 * match. Typed digits collect in inputDigits, refreshDigits mirrors them into the boxes, and
 * checkPassword runs each time the list fills. The first full entry moves into savedPassword and
 * the input is cleared. The second entry is compared with it, and a mismatch clears both so the
 * user starts over.
 */
package net.renretix.fdtodolist.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;
import app.core.session.AppPrefs;

/**
 * 设置软件打开密码
 */

public class AcSettingOpenPw extends SwipeBackActivity {

    private Context context;
    private TextView titleView;
    /**
     * Digits in the order typed. appendDigit keeps the list no longer than digitViews.
     */
    private ArrayList<String> inputDigits = new ArrayList<String>();
    /**
     * Rebuilt in initView with the four boxes. Its size sets the password length used by
     * appendDigit, checkPassword and refreshDigits.
     */
    private ArrayList<TextView> digitViews = new ArrayList<TextView>();
    private TextView digitView1;
    private TextView digitView2;
    private TextView digitView3;
    private TextView digitView4;
    /**
     * While empty, the screen is waiting for the first entry. Once filled, it holds the first
     * entry while the second one is typed.
     */
    private String savedPassword = "";

    /**
     * Taps are ignored once every box is full. Otherwise the digit is added, the boxes are redrawn
     * and then checked, so the fourth digit triggers the comparison.
     */
    private void appendDigit(String digit) {
        if (inputDigits.size() < digitViews
                .size()) {
            inputDigits
                    .add(digit);
            refreshDigits();
            checkPassword();
        }

    }


    /**
     * The button bar's left button only leaves the screen. Nothing is saved.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_left:
                    // 取消
                    goBack();
                    break;
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_btn_back:
                    // 返回
                    goBack();
                    break;
            }
        }
    };

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.enter_pop_anim, R.anim.exit_pop_anim);
    }

    private View.OnClickListener keypadListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Digit buttons append their own character. del removes the last digit and clear
            // empties the whole entry.
            switch (view.getId()) {
                case R.id.btn_del:
                    // 删除
                    deleteDigit();
                    break;
                case R.id.btn_clear:
                    clearInput();
                    break;
                case R.id.btn_1:
                    appendDigit("1");
                    break;
                case R.id.btn_2:
                    appendDigit("2");
                    break;
                case R.id.btn_3:
                    appendDigit("3");
                    break;
                case R.id.btn_4:
                    appendDigit("4");
                    break;
                case R.id.btn_5:
                    appendDigit("5");
                    break;
                case R.id.btn_6:
                    appendDigit("6");
                    break;
                case R.id.btn_7:
                    appendDigit("7");
                    break;
                case R.id.btn_8:
                    appendDigit("8");
                    break;
                case R.id.btn_9:
                    appendDigit("9");
                    break;
                case R.id.btn_0:
                    appendDigit("0");
                    break;
            }
        }
    };

    /**
     * Acts only when the list is full. If the first entry is 1,2,3,4, savedPassword becomes "1234"
     * and the title asks again. Typing 1,2,3,4 again saves "1234" under keyAccessPassword and
     * closes the screen. Typing 1,2,3,5 instead resets savedPassword and returns the title to the
     * first prompt.
     */
    private void checkPassword() {
        if (inputDigits.size() == digitViews.size()) {
            if (TextUtils.isEmpty(savedPassword)) {
                // 这是已输入的第一个密码

                for (int i = 0; i < digitViews.size(); ++i) {
                    savedPassword += inputDigits.get(i);
                }
                clearInput();
                Toast.makeText(context, R.string.setting_openpw_enter_again, Toast.LENGTH_SHORT).show();
                titleView.setText(R.string.setting_openpw_enter_again);
            } else {
                // 这是第二次输入的密码，要与第一次保持一致
                String theStr = "";
                for (int i = 0; i < digitViews.size(); ++i) {
                    theStr += inputDigits.get(i);
                }
                if (theStr.equals(savedPassword)) {
                    // 输入正确
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAccessPassword, savedPassword);
                    Toast.makeText(context, R.string.setting_openpw_saved, Toast.LENGTH_SHORT).show();
                    goBack();
                } else {
                    // 两次密码不一致
                    titleView.setText(R.string.setting_openpw_enter);
                    Toast.makeText(context, R.string.setting_openpw_not_match, Toast.LENGTH_SHORT).show();
                    savedPassword = "";
                    clearInput();
                }
            }
        }
    }

    private void clearInput() {
        inputDigits.clear();
        refreshDigits();
    }

    /**
     * An empty list is left as is, so pressing delete with no input does nothing.
     */
    private void deleteDigit() {
        if (inputDigits.size() > 0) {
            inputDigits.remove(inputDigits.size() - 1);
            refreshDigits();
        }
    }

    /**
     * Called from every onResume. It sets the title back to the first prompt and wires the keypad
     * and the button bar.
     */
    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.img_btn_back);
        backBtn.setOnClickListener(backListener);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.setting_openpw_enter);

        digitView1 = (TextView) findViewById(R.id.digit_1);
        digitView2 = (TextView) findViewById(R.id.digit_2);
        digitView3 = (TextView) findViewById(R.id.digit_3);
        digitView4 = (TextView) findViewById(R.id.digit_4);
        // Cleared before re-adding so that repeated resumes still leave exactly four boxes.
        digitViews.clear();
        digitViews.add(digitView1);
        digitViews.add(digitView2);
        digitViews.add(digitView3);
        digitViews.add(digitView4);

        CWButtonBar buttonBar = (CWButtonBar) findViewById(R.id.buttonbar);
        buttonBar.applyBarStyle();
        buttonBar.setButtonsVisible(true, true);
        // Only the left button gets a label. The right label is passed as null.
        buttonBar.setButtonLabels(getString(net.simonvt.datepicker.R.string.cancel), null);
        buttonBar.setButtonsClickListener(cancelListener);

        Button num1Button = (Button) findViewById(R.id.btn_1);
        Button num2Button = (Button) findViewById(R.id.btn_2);
        Button num3Button = (Button) findViewById(R.id.btn_3);
        Button num4Button = (Button) findViewById(R.id.btn_4);
        Button num5Button = (Button) findViewById(R.id.btn_5);
        Button num6Button = (Button) findViewById(R.id.btn_6);
        Button num7Button = (Button) findViewById(R.id.btn_7);
        Button num8Button = (Button) findViewById(R.id.btn_8);
        Button num9Button = (Button) findViewById(R.id.btn_9);
        Button num0Button = (Button) findViewById(R.id.btn_0);

        Button clearButton = (Button) findViewById(R.id.btn_clear);
        Button delButton = (Button) findViewById(R.id.btn_del);

        num1Button.setOnClickListener(keypadListener);
        num2Button.setOnClickListener(keypadListener);
        num3Button.setOnClickListener(keypadListener);
        num4Button.setOnClickListener(keypadListener);
        num5Button.setOnClickListener(keypadListener);
        num6Button.setOnClickListener(keypadListener);
        num7Button.setOnClickListener(keypadListener);
        num8Button.setOnClickListener(keypadListener);
        num9Button.setOnClickListener(keypadListener);
        num0Button.setOnClickListener(keypadListener);
        clearButton.setOnClickListener(keypadListener);
        delButton.setOnClickListener(keypadListener);
    }

    /**
     * Writes digit i into box i and blanks the rest. With two digits typed, boxes one and two show
     * them and boxes three and four are empty.
     */
    private void refreshDigits() {
        for (int i = 0; i < digitViews.size(); ++i) {
            if (inputDigits.size() > i) {
                digitViews.get(i).setText(inputDigits.get(i));
            } else {
                digitViews.get(i).setText("");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ay_setting_openpw);
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key-down is handled, and it goes to goBack. Held-key repeats fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
