/*
 * Lets the user build a list of email fields for inviting members. The add button appends a
 * styled, email-type EditText to a container and focuses it, and the send button walks the
 * container's children in order and reads each one's text. The close button and the first Back
 * press both finish the screen with a custom animation.
 */
package net.renretix.fdtodolist.space;

import net.renretix.fdtodolist.R;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AcMembersInvite extends SwipeBackActivity {
    private Context context;
    /**
     * Holds only EditText rows. The send listener casts every child to EditText, so any other
     * child view would throw ClassCastException.
     */
    private LinearLayout emailContainer;

    private View.OnClickListener addEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click adds one new empty field below the existing ones, and focusing it moves
            // input there. This screen never removes fields.
            EditText edittext= new EditText(context);
            edittext.setHint("输入邮箱");
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(0, getResources().getDimensionPixelSize(2131099801), 0, 0);
            edittext.setLayoutParams(lParams);
            edittext.setBackgroundResource(R.drawable.sel_bg_et_onwhite_underline);
            edittext.setPadding(getResources().getDimensionPixelSize(2131099802),
                    getResources().getDimensionPixelSize(2131099802),
                    getResources().getDimensionPixelSize(2131099802),
                    getResources().getDimensionPixelSize(2131099802));
            edittext.setTextColor(getResources().getColor(2131034284));
            edittext.setHintTextColor(getResources().getColor(2131034283));
            edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimensionPixelSize(2131099814));
            edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // IME_ACTION_NEXT gives the keyboard a "next" action rather than one that closes it.
            edittext.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            emailContainer.addView(edittext);
            edittext.requestFocus();
        }
    };

    private View.OnClickListener sendInviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText tempEditText = null;
            // Reads the fields in the order they were added; an empty container gives no
            // iterations.
            for (int i=0; i < emailContainer.getChildCount(); i++) {
                tempEditText = (EditText)emailContainer.getChildAt(i);
                String text = "the email " + i + " is:" + tempEditText.getText().toString();
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitActivity();
        }
    };

    private void exitActivity() {
        finish();
        overridePendingTransition(2130837544, 2130837537);
    }

    private void initViews() {
        emailContainer = (LinearLayout)findViewById(2131230734);
        ((Button)findViewById(2131230731)).setOnClickListener(addEmailClickListener);
        ((Button)findViewById(2131230732)).setOnClickListener(sendInviteClickListener);
        ((ImageButton)findViewById(2131230778)).setOnClickListener(closeClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before initViews, and the add listener later uses it to build fields.
        setContentView(2131361839);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        context = this;

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled here; repeats and other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
            exitActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
