/*
 * Builds a horizontal, scrollable row of space items from the team list in AppPrefs, followed by
 * an add button whose tag is add. initLayout must run before any other method, because it creates
 * spaceContainer, spaceItems and addButton and then calls rebuildSpaceItems to clear and refill
 * the row. Selection is shown through SpaceItemView state: setCurSpace matches items by tag id
 * without animation, and selectSpaceItem matches by view with optional animation. While a drawer
 * is set, touches inside the row ask the drawer not to intercept them until the finger lifts.
 */
package net.renretix.fdtodolist.nav;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.DashedHexagonBadge;

/**
 * Scrollable horizontal spaces list for left navigtion menu.
 */
public class NavSpaceList extends HorizontalScrollView {

    /**
     * Shared by every space item and the add button; setOnSpaceClickListener applies it to
     * existing views and rebuildSpaceItems to new ones.
     */
    private View.OnClickListener clickListener = null;
    /**
     * Parent drawer that is asked not to intercept touches while this row handles them; null turns
     * that off.
     */
    private ViewGroup drawer = null;
    private LinearLayout spaceContainer = null;
    private ArrayList<SpaceItemView> spaceItems = null;
    private LinearLayout addButton = null;

    public NavSpaceList(Context context) {
        super(context);
    }

    public NavSpaceList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavSpaceList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs spaceContainer and addButton from initLayout. Each rebuild makes new, unselected
     * SpaceItemViews, so callers mark the current space again afterward.
     */
    private void rebuildSpaceItems() {

        spaceItems.clear();
        spaceContainer.removeAllViews();

        final int iSpaceIconSize = getResources().getDimensionPixelSize(R.dimen.space_unit_width);

        LinearLayout.LayoutParams params;
        SpaceItemView view;

        try {
            // add exists spaces.
            for (int i = 0; i < AppPrefs.getInstance().getTeamList().size(); i++) {
                params = new LinearLayout.LayoutParams(iSpaceIconSize, LinearLayout.LayoutParams.MATCH_PARENT);
                view = new SpaceItemView(getContext());
                view.setLayoutParams(params);

                // space mark : using space url or resource.
                view.setSpaceMarkUrl(AppPrefs.getInstance().getTeamList().get(i).get("icon"));
                // space name.
                view.setSpaceName(AppPrefs.getInstance().getTeamList().get(i).get("name"));
                view.setOnClickListener(clickListener);
                // The tag holds the space id that setCurSpace matches and the space click handler
                // reads.
                view.setTag(AppPrefs.getInstance().getTeamList().get(i).get("id")); // space id.

                spaceContainer.addView(view);

                spaceItems.add(view);
            }
        } catch (Exception e) {
            Log.e("NavSpaceList", "Failed to read the team list while rebuilding spaces", e);
        }

        // add space button at last
        params = new LinearLayout.LayoutParams(iSpaceIconSize, LinearLayout.LayoutParams.MATCH_PARENT);
        // addButton is reused across rebuilds; removeAllViews above detaches it first, since
        // addView throws for a child that still has a parent.
        addButton.setLayoutParams(params);

        spaceContainer.addView(addButton);
        addButton.setOnClickListener(clickListener);
    }

    public void initLayout() {

        setHorizontalFadingEdgeEnabled(true);

        // HorizontalScrollView accepts only one direct child, so anything already added is removed
        // before the new container goes in.
        removeAllViews();

        spaceItems = new ArrayList<SpaceItemView>();

        // content container.
        spaceContainer = new LinearLayout(getContext());
        spaceContainer.setOrientation(LinearLayout.HORIZONTAL);
        spaceContainer.setGravity(Gravity.BOTTOM);

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.unit_height));
        addView(spaceContainer, frameParams);

        // add space button
        addButton = new LinearLayout(getContext());
        addButton.setOrientation(LinearLayout.VERTICAL);
        addButton.setClickable(true);
        addButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        addButton.setBackgroundResource(R.drawable.list_selector_transparent_drawable);

        addButton.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.space_separator_height));

        DashedHexagonBadge hexagonBadge = new DashedHexagonBadge(getContext());
        // Only the first color is opaque white; the other four have zero alpha.
        hexagonBadge.setColors(Color.WHITE, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF);
        ViewHelper.setAlpha(hexagonBadge, 0.8f);
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.space_icon_min_width),
                getResources().getDimensionPixelSize(R.dimen.space_icon_min_width));
        addButton.addView(hexagonBadge, btParams);

        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.space_name_textsize));
        // A one-space label gives the add button a text line like the one under each space item.
        textView.setText(" ");
        btParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addButton.addView(textView, btParams);

        // The space click handler recognizes the add button by this tag.
        addButton.setTag("add");

        // add exists spaces.
        rebuildSpaceItems();
    }

    /**
     * Only a SpaceItemView argument has any effect, so the add button is ignored; every other item
     * is deselected, then v is selected, each with or without animation.
     */
    public void selectSpaceItem(View v, boolean animated) {

        if (v instanceof SpaceItemView) {
            SpaceItemView _v = (SpaceItemView) v;

            for (int i = 0; i < spaceItems.size(); i++) {

                if (spaceItems.get(i) != _v) {
                    SpaceItemView _iv = spaceItems.get(i);
                    if (animated) {
                        _iv.setCurStateWithAni(false);
                    } else {
                        _iv.setCurState(false);
                    }
                }
            }

            if (animated) {
                _v.setCurStateWithAni(true);
            } else {
                _v.setCurState(true);
            }
        }
    }

    public void refreshSpaces() {
        rebuildSpaceItems();
    }

    /**
     * interfere the touch event when scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (drawer != null) {
            // Every event except ACTION_UP asks the drawer not to intercept, so horizontal drags
            // here are not taken as drawer swipes; ACTION_UP lets the drawer intercept again.
            drawer.requestDisallowInterceptTouchEvent(ev.getAction() == MotionEvent.ACTION_UP ? false : true);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setCurSpace(String spaceId) {
        // A null id leaves every item's state unchanged.
        if (spaceId == null) {
            return;
        }

        SpaceItemView view;
        for (int i = 0; i < spaceItems.size(); i++) {
            view = spaceItems.get(i);
            // Items whose tag differs are deselected, so an id that matches no item clears the
            // selection from all of them.
            if (view.getTag().toString().equals(spaceId)) {
                view.setCurState(true); // set selected without
                // animation.
            } else {
                view.setCurState(false);
            }
        }
    }

    public void setDrawer(ViewGroup drawer) {
        this.drawer = drawer;
    }

    /**
     * set click listener for every view.
     */
    public void setOnSpaceClickListener(View.OnClickListener listener) {
        // Needs initLayout first, since addButton and spaceItems are created there.
        clickListener = listener;
        for (int i = 0; i < spaceItems.size(); i++) {
            spaceItems.get(i).setOnClickListener(clickListener);
        }
        addButton.setOnClickListener(clickListener);
    }

}
