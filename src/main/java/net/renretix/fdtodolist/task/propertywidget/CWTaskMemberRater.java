/*
 * A horizontal layout with one full-width, centered TextView that shows a letter grade for a
 * member score. setScore turns exact scores into letters, and any other value clears the text so
 * the hint shows instead.
 */
package net.renretix.fdtodolist.task.propertywidget;

import net.renretix.fdtodolist.R;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CWTaskMemberRater extends LinearLayout {

    private TextView scoreText;

    public CWTaskMemberRater(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CWTaskMemberRater(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CWTaskMemberRater(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        this.setOrientation(LinearLayout.HORIZONTAL);

        scoreText = new TextView(this.getContext());
        // The text copies the layout's pressed and selected state, so its selector background
        // follows the whole rater.
        scoreText.setDuplicateParentStateEnabled(true);
        scoreText.setBackgroundResource(R.drawable.sel_bg_member_rate_tv);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        scoreText.setHint(2131558874);
        // 0x33000000 is black at alpha 0x33, roughly 20 percent opacity.
        scoreText.setHintTextColor(0x33000000);
        scoreText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(scoreText, params);
    }

    public void setScore(int n) {
        // Only exact values match: 100→A, 80→B, 60→C, 30→D. A score such as 90 gives empty text.
        String text = "";
        if (n == 100)
            text = "A";
        else if (n == 80)
            text = "B";
        else if (n == 60)
            text = "C";
        else if (n == 30)
            text = "D";
        scoreText.setText(text);
    }
}
