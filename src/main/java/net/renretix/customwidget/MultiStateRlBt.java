/*
 * Acts as a clickable layout that pairs a CircleStatusView with an icon and keeps an integer
 * status. Every touch event goes to the circle together with that status so the circle can show
 * pressed feedback. A rank from 1 to 4 selects a dark and a light color from RankColorRes, which
 * become the circle's off and on colors. setStatus updates the circle and shows the icon only for
 * status 1.
 */
package net.renretix.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MultiStateRlBt extends RelativeLayout {
    private CircleStatusView circleView;
    private int darkColor;
    private ImageView icon;
    private int lightColor;
    private int status;

    public MultiStateRlBt(Context context) {
        super(context);
        init(context);
    }

    public MultiStateRlBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiStateRlBt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Being clickable makes super.onTouchEvent return true, so the layout keeps receiving the
        // rest of the gesture after ACTION_DOWN.
        setClickable(true);
    }

    public int getStatus() {
        return this.status;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Feedback is forwarded only when a circle is attached; the event still goes to the
        // superclass so normal click handling runs.
        if (this.circleView != null) {
            this.circleView.handleTouch(this.status, event);
        }
        return super.onTouchEvent(event);
    }

    public void setRank(int index) {
        int resDark = 0;
        int resLight = 0;
        switch (index) {
            case 1:
                resDark = RankColorRes.lib_fd_r1_dark;
                resLight = RankColorRes.lib_fd_r1_light;
                break;
            case 2:
                resDark = RankColorRes.lib_fd_r2_dark;
                resLight = RankColorRes.lib_fd_r2_light;
                break;
            case 3:
                resDark = RankColorRes.lib_fd_r3_dark;
                resLight = RankColorRes.lib_fd_r3_light;
                break;
            case 4:
                resDark = RankColorRes.lib_fd_r4_dark;
                resLight = RankColorRes.lib_fd_r4_light;
                break;
        }
        this.darkColor = getResources().getColor(resDark);
        this.lightColor = getResources().getColor(resLight);
        if (this.circleView != null) {
            // Dark goes to the circle's off color and light to its on color, matching
            // setColors(off, on).
            this.circleView.setColors(this.darkColor, this.lightColor);
        }
    }

    /**
     * Status 1 makes the icon visible (0, VISIBLE). Any other value hides it but keeps its layout
     * space (4, INVISIBLE).
     */
    public void setStatus(int value) {
        this.status = value;
        this.circleView.setStatus(this.status);
        this.icon.setVisibility(this.status == 1 ? 0 : 4);
    }
}
