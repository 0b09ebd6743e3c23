/*
 * Base class for the task attribute screens. It wires the bottom button bar and the optional
 * header image buttons to overridable hooks, and closes with a slide-out transition. Listeners are
 * attached in onResume, after a subclass's onCreate has set its layout, and any view that is
 * missing is skipped. The first press of back closes without calling confirm, so no result is set.
 * Subclasses override confirm to set a result and then call super.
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

public class TaskBaseActivity extends SwipeBackActivity {
    /**
     * A lookup that returns null is skipped, so layouts without some of these buttons still work.
     */
    private void bindButtons() {
        ImageButton btn = (ImageButton) findViewById(R.id.ez_btn_left);
        if (btn != null) {
            btn.setOnClickListener(clickListener);
        }

        btn = (ImageButton) findViewById(R.id.ez_btn_right);
        if (btn != null) {
            btn.setOnClickListener(clickListener);
        }

        CWButtonBar cb = (CWButtonBar) findViewById(R.id.button_panel);
        if (cb != null) {
            cb.applyBarStyle();
            cb.setButtonsClickListener(clickListener);
        }
    }

    /**
     * Unlike bindButtons, this expects button_panel to exist.
     */
    protected void setBarText(int left, int right) {
        CWButtonBar cb = (CWButtonBar) findViewById(R.id.button_panel);
        cb.setButtonTexts(left, right);
    }

    protected void setRightButtonVisible(boolean visible) {
        ImageButton btn = (ImageButton) findViewById(R.id.ez_btn_right);
        btn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setBarState(boolean left, boolean right) {
        CWButtonBar cb = (CWButtonBar) findViewById(R.id.button_panel);
        cb.setButtonsVisible(left, right);
    }

    /**
     * Every exit path ends here: finish, then the slide-out animation.
     */
    protected void closeActivity() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_up_out);
    }

    protected void setTitleText(int titleResource) {
        TextView tv = (TextView) findViewById(R.id.text_title);
        tv.setText(titleResource);
    }

    /**
     * The default only closes; subclasses set their result before calling super.
     */
    protected void confirm() {
        closeActivity();
    }

    protected void onCancel() {
        closeActivity();
    }

    protected void onConfirm() {
        confirm();
    }


    protected void setRightIcon(int resId) {
        ImageButton btn = (ImageButton) findViewById(R.id.ez_btn_right);
        btn.setVisibility(View.VISIBLE);
        btn.setImageResource(resId);
    }

    protected void onLeftClicked() {
        closeActivity();
    }

    /**
     * Empty by default; subclasses with a right header button override it.
     */
    protected void onRightClicked() {

    }

    /**
     * The button bar's left button maps to cancel and its right button to confirm.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ez_btn_left) {
                onLeftClicked();
            } else if (v.getId() == R.id.ez_btn_right) {
                onRightClicked();
            } else if (v.getId() == R.id.leftButton) {
                onCancel();
            } else if (v.getId() == R.id.rightButton) {
                onConfirm();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindButtons();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 closes only once while back is held; returning true stops the
        // default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            closeActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
