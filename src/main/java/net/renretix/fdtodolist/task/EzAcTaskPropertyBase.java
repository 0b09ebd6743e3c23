/*
 * Base screen for task property editors. initAc runs on every resume and wires the optional back,
 * action2 and footer buttons to one listener that dispatches by view id to overridable hooks. By
 * default back and the negative footer button close the screen, and the positive button goes
 * through finishAndPassSetting, which subclasses can override to pass a result. The layout must be
 * set before onResume for the wiring to find its views. The hardware back key also closes through
 * finishAc.
 */
package net.renretix.fdtodolist.task;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;

/**
 * 事项属性界面的基类
 * 
 * 
 */
public class EzAcTaskPropertyBase extends SwipeBackActivity {

	/**
	 * Ids other than the four listed are ignored.
	 */
	private View.OnClickListener onActionBtClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back) {
				ibtBackAction();
			} else if (v.getId() == R.id.action2) {
				ibtAction2Action();
			} else if (v.getId() == R.id.bt_negative) {
				footBtNegativeAction();
			} else if (v.getId() == R.id.bt_positive) {
				footBtPositiveAction();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume; setting the same listener again just replaces it.
		initAc();
	}

	/**
	 * Each view is optional here, and any one missing from the layout is skipped.
	 */
	private void initAc() {
		ImageButton ibtBack = (ImageButton) findViewById(R.id.back);
		if (ibtBack != null)
			ibtBack.setOnClickListener(onActionBtClick);

		ImageButton ibtAction2 = (ImageButton) findViewById(R.id.action2);
		if (ibtAction2 != null) {
			ibtAction2.setOnClickListener(onActionBtClick);
		}

		// foot
		CWButtonBar footBar = (CWButtonBar) findViewById(R.id.foot);
		if (footBar != null) {
			footBar.applyBarStyle().setButtonsClickListener(onActionBtClick);
		}
	}

	protected void ibtBackAction() {
		finishAc();
	}

	/**
	 * Does nothing by default; subclasses that show the action2 button override it.
	 */
	protected void ibtAction2Action() {

	}

	protected void footBtNegativeAction() {
		finishAc();
	}

	protected void footBtPositiveAction() {
		finishAndPassSetting();
	}

	protected void setWinTitle(String title) {
		TextView tvWintitle = (TextView) findViewById(R.id.wintitle);
		tvWintitle.setText(title);
	}

	protected void setWinTitle(int res) {
		TextView tvWintitle = (TextView) findViewById(R.id.wintitle);
		tvWintitle.setText(res);
	}

	/**
	 * Unlike initAc, this helper and the ones below assume the view exists and throw
	 * NullPointerException if the layout lacks it.
	 */
	protected void showAction2Bt(boolean show) {
		ImageButton ibtAction2 = (ImageButton) findViewById(R.id.action2);
		ibtAction2.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void showAction2Bt(int res) {
		ImageButton ibtAction2 = (ImageButton) findViewById(R.id.action2);
		ibtAction2.setVisibility(View.VISIBLE);
		ibtAction2.setImageResource(res);
	}

	protected void setFootBarLabel(int resNegative, int resPositive) {
		CWButtonBar footBar = (CWButtonBar) findViewById(R.id.foot);
		footBar.setButtonTexts(resNegative, resPositive);
	}

	protected void showFootBarButton(boolean bt1, boolean bt2) {
		CWButtonBar footBar = (CWButtonBar) findViewById(R.id.foot);
		footBar.setButtonsVisible(bt1, bt2);
	}

	protected View.OnClickListener onTitleBtClick() {
		return null;
	}

	protected void finishAndPassSetting() {
		finishAc();
	}

	protected void finishAc() {
		finish();
		// Called after finish so that closing plays the stay and right_out animations.
		overridePendingTransition(R.anim.stay, R.anim.right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press closes the screen, and returning true consumes it;
		// repeats from a held key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAc();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
