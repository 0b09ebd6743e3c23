/*
 * Extends ListView so that horizontal swipes go to a TimeLineTouchHandler while vertical moves
 * keep normal scrolling. onInterceptTouchEvent classifies each gesture using the system touch
 * slop. touchState is reset on each down and becomes 1 or 2 once movement passes the slop. In
 * state 1 every later event is handed to the handler.
 */
package net.renretix.fdtodolist.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class TimeLineListView extends ListView {
    private TimeLineTouchHandler touchHandler;
    private float lastX;
    private float lastY;
    private int touchSlop;
    private int touchState = 0; // 0 - unknown, 1 - left/right, 2 - vertical

    public TimeLineListView(Context context) {
        super(context);
        initTouchSlop();
    }

    public TimeLineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public TimeLineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }

    /**
     * Compares movement since the last recorded point against touchSlop, and when both axes pass,
     * vertical wins because it is checked last. With a slop of 8, dx 10 and dy 3 gives 1, while dx
     * 10 and dy 12 gives 2. The reference point moves only when a threshold is crossed.
     */
    private void detectDirection(float x, float y) {
        int i = (int) java.lang.Math.abs(x - this.lastX);
        int j = (int) java.lang.Math.abs(y - this.lastY);

        boolean horizontal = i > this.touchSlop;
        boolean vertical = j > this.touchSlop;
        if (horizontal) {
            touchState = 1;

            lastX = x;
            lastY = y;
        }
        if (vertical) {
            touchState = 2;

            lastX = x;
            lastY = y;
        }
    }

    private void initTouchSlop() {
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * State 1 can be left only through this method, because the early return in
     * onInterceptTouchEvent skips the reset done on a down event.
     */
    public void resetTouchState(){
        touchState = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Once the gesture is horizontal, the handler's return value decides interception for
        // every remaining event.
        if (touchState == 1) {
            return touchHandler.onTouch(this, event);
        }

        boolean result = false;

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                detectDirection(x, y);
                result = touchState == 2;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // The ListView still sees the down, so its own scrolling and clicks start
                // normally.
                super.onInterceptTouchEvent(event);
                this.touchHandler.onTouch(this, event);
                this.touchState = 0;
                this.lastX = x;
                this.lastY = y;
                result = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.touchHandler.onTouch(this, event);
                // The up is intercepted only when the gesture was vertical.
                result = touchState == 2;
                break;
            }
            default: {
                // 3 is MotionEvent.ACTION_CANCEL; a cancelled gesture resets the direction state.
                if (action == 3) {
                    this.touchState = 0;
                }
                return super.onInterceptTouchEvent(event);
            }
        }

        return result;
    }

    /**
     * Must be called before the first touch, since onInterceptTouchEvent calls touchHandler
     * without a null check.
     */
    public void setMytouchListener(TimeLineTouchHandler touchHandler) {
        this.touchHandler = touchHandler;
        setOnTouchListener(this.touchHandler);
        setOnScrollListener(this.touchHandler.createScrollListener());
    }
}
