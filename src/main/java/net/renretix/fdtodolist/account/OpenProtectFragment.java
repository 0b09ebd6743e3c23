/*
 * Shows a four-digit PIN lock with an on-screen keypad. Keypad presses call appendDigit,
 * deleteDigit or clearDigits, which edit enteredDigits and then redraw the masked boxes through
 * refreshPinViews; appendDigit also runs checkPin. Once the list holds as many digits as there are
 * boxes, checkPin joins them and compares the result with the stored access password. A match has
 * Main reset its fragments; a mismatch shows a toast and clears the entry. The bar's left button
 * calls openLoginPage instead.
 */
package net.renretix.fdtodolist.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import app.core.session.AppPrefs;
import com.umeng.analytics.MobclickAgent;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.space2.SpaceFragment;
import net.renretix.fdtodolist.widget.CWButtonBar;

/**
 * 访问保护卫
 *
 */
public class OpenProtectFragment extends SpaceFragment {
	/**
	 * Holds one single-character string per key press, never more than pinViews.size(); it is
	 * emptied after a wrong PIN.
	 */
	private ArrayList<String> enteredDigits = new ArrayList<String>();   //当前输入的密码
	private TextView titleView;   //标题
	private TextView pinDigit1;  // 文本框1
	private TextView pinDigit2;  // 文本框2
	private TextView pinDigit3;  // 文本框3
	private TextView pinDigit4;  // 文本框4
	/**
	 * Filled in initView in on-screen order; its size sets the PIN length that appendDigit and
	 * checkPin use.
	 */
	private ArrayList<TextView> pinViews = new ArrayList<TextView>();  //文本框组件，目前4个

	/**
	 * 输入了1个密码，添加到enteredDigits中，并检查是否正确
	 * @param digit
	 */
	private void appendDigit(String digit) {
		//最多输入4个
		if(enteredDigits.size() < pinViews.size()) {
			// Presses past the limit are ignored, so a fifth digit never lands. Because the check
			// runs after every add, it completes exactly when the fourth digit arrives.
			enteredDigits.add(digit);
			refreshPinViews();
			checkPin();
		}
	}

	/**
	 * 检查密码是否正确，然后打开主页面
	 */
	private void checkPin() {
		// With fewer digits than boxes the input is incomplete and nothing happens.
		if(enteredDigits.size() == pinViews.size()) {
			//组成密码的字符串
			String pwd = "";
			// Joins the digits in press order, so presses 1, 2, 3, 4 become "1234".
			for(int i = 0; i < enteredDigits.size(); i++) {
				pwd += enteredDigits.get(i);
			}
			//保存的密码
			String savedPwd = AppPrefs.getInstance().getString(AppPrefs.keyAccessPassword);
			// Plain string equality, so the stored value must be the same digit string; a value of
			// a different length never matches.
			if(savedPwd.equals(pwd)) {   //密码正确
				if(getActivity() == null) return;
				if(getActivity() instanceof Main) {
					((Main) getActivity()).resetFragments();
				}
			} else {  //密码不正确
				Toast.makeText(getActivity(), R.string.share_input_old_pwd_tip, Toast.LENGTH_SHORT).show();
				// Clearing redraws every box empty, so the next press starts a new attempt.
				clearDigits();  //清除刚输入的密码
			}
		} 
	}

	/**
	 * 清除输入的密码
	 */
	private void clearDigits() {
		enteredDigits.clear();
		refreshPinViews();
	}

	/**
	 * 清除最后输入的密码
	 */
	private void deleteDigit() {
		if(enteredDigits.size() > 0) {
			// Removes only the most recent digit; on an empty list, delete does nothing.
			enteredDigits.remove(enteredDigits.size() - 1);
			refreshPinViews();
		}
	}

	/**
	 * 打开主页面
	 */
	private void openLoginPage() {
		if(getActivity() == null) return;
		if(getActivity() instanceof Main) {
			((Main) getActivity()).openModePage3();
		}
	}

	/**
	 * 显示输入的密码
	 */
	private void refreshPinViews() {
		// Box i shows a star once at least i+1 digits are entered. With two digits, boxes 0 and 1
		// show stars and boxes 2 and 3 are blank.
		for(int i = 0; i < pinViews.size(); i++) {
			if(enteredDigits.size() > i) {
				pinViews.get(i).setText("*");
			} else {
				pinViews.get(i).setText("");
			}
		}
	}

	/*页面顶部按钮事件*/
	private View.OnClickListener toolbarListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the left bar button is handled; clicks from any other id do nothing.
			switch (view.getId()) {
			case R.id.leftButton:
				// The left bar button leaves the lock for the login page, without checking the pin.
				openLoginPage();
				break;
			}
		}
	};
	/*密码键盘事件*/
	private View.OnClickListener keypadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each digit key appends its own string; cancel clears the whole entry and delete
			// removes one digit.
			case R.id.btn_option_1: {
				appendDigit("1");
				break;
			}
			case R.id.btn_option_2: {
				appendDigit("2");
				break;
			}
			case R.id.btn_option_3: {
				appendDigit("3");
				break;
			}
			case R.id.btn_option_4: {
				appendDigit("4");
				break;
			}
			case R.id.btn_option_5: {
				appendDigit("5");
				break;
			}
			case R.id.btn_option_6: {
				appendDigit("6");
				break;
			}
			case R.id.btn_option_7: {
				appendDigit("7");
				break;
			}
			case R.id.btn_option_8: {
				appendDigit("8");
				break;
			}
			case R.id.btn_option_9: {
				appendDigit("9");
				break;
			}
			case R.id.btn_option_0: {
				appendDigit("0");
				break;
			}
			case R.id.btn_option_cancel: {
				clearDigits();
				break;
			}
			case R.id.btn_option_delete: {
				deleteDigit();
				break;
			}
			}
		}
	};

	public static OpenProtectFragment newInstance() {
		return new OpenProtectFragment();
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void initView() {
		super.initView();
		Volley.newRequestQueue(getActivity()).stop();
		titleView = (TextView) getView().findViewById(R.id.protect_title);
		titleView.setText(R.string.main_screen_password);
		pinDigit1 = (TextView) getView().findViewById(R.id.pin_digit_1);
		pinDigit2 = (TextView) getView().findViewById(R.id.pin_digit_2);
		pinDigit3 = (TextView) getView().findViewById(R.id.pin_digit_3);
		pinDigit4 = (TextView) getView().findViewById(R.id.pin_digit_4);
		// Added in on-screen order because refreshPinViews fills the boxes by list index.
		pinViews.add(pinDigit1);
		pinViews.add(pinDigit2);
		pinViews.add(pinDigit3);
		pinViews.add(pinDigit4);
		/*页面顶部按钮事件*/
		CWButtonBar buttonBar = (CWButtonBar) getView().findViewById(R.id.cw_button_bar);
		buttonBar.applyBarStyle();
		// Both bar buttons are made visible, but a label text is given only as the first argument,
		// and toolbarListener reacts only to leftButton.
		buttonBar.setButtonsVisible(true, true);
		buttonBar.setButtonLabels(getString(R.string.share_access_protect_confirm), null);
		buttonBar.setButtonsClickListener(toolbarListener);
		/*密码键盘事件*/
		Button digitButton1 = (Button) getView().findViewById(R.id.btn_option_1);
		Button digitButton2 = (Button) getView().findViewById(R.id.btn_option_2);
		Button digitButton3 = (Button) getView().findViewById(R.id.btn_option_3);
		Button digitButton4 = (Button) getView().findViewById(R.id.btn_option_4);
		Button digitButton5 = (Button) getView().findViewById(R.id.btn_option_5);
		Button digitButton6 = (Button) getView().findViewById(R.id.btn_option_6);
		Button digitButton7 = (Button) getView().findViewById(R.id.btn_option_7);
		Button digitButton8 = (Button) getView().findViewById(R.id.btn_option_8);
		Button digitButton9 = (Button) getView().findViewById(R.id.btn_option_9);
		Button digitButton0 = (Button) getView().findViewById(R.id.btn_option_0);
		Button cancelButton = (Button) getView().findViewById(R.id.btn_option_cancel);
		Button deleteButton = (Button) getView().findViewById(R.id.btn_option_delete);
		digitButton1.setOnClickListener(keypadListener);
		digitButton2.setOnClickListener(keypadListener);
		digitButton3.setOnClickListener(keypadListener);
		digitButton4.setOnClickListener(keypadListener);
		digitButton5.setOnClickListener(keypadListener);
		digitButton6.setOnClickListener(keypadListener);
		digitButton7.setOnClickListener(keypadListener);
		digitButton8.setOnClickListener(keypadListener);
		digitButton9.setOnClickListener(keypadListener);
		digitButton0.setOnClickListener(keypadListener);
		cancelButton.setOnClickListener(keypadListener);
		deleteButton.setOnClickListener(keypadListener);
	}

	/**
	 * 显示保护卫界面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_open_protect, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume so the analytics agent records the time spent on the
		// lock screen.
		MobclickAgent.onPageEnd("OpenProtect");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OpenProtect");
	}
}
