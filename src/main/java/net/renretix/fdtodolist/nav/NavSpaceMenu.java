/*
 * A vertical menu whose items are the direct children of menu_container, inflated from
 * nav_space_menu by every constructor. It keeps one selected menu id, marking the child with that
 * view id as selected, and one click listener shared by all children. setSpaceType hides the
 * overview entry for type 1 and shows it for any other type.
 */
package net.renretix.fdtodolist.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import net.renretix.fdtodolist.R;

/**
 * A vertical scroll menu for navigation
 */
public class NavSpaceMenu extends ScrollView {

    private OnClickListener itemClickListener = null;
    /**
     * -1 until setSelectedMenu is first called.
     */
    private int selectedMenuId = -1;
    private LinearLayout menuContainer = null;
    private int spaceType;

    public NavSpaceMenu(Context context) {
        super(context);
        inflateMenu(context);
    }

    public NavSpaceMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateMenu(context);
    }

    public NavSpaceMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateMenu(context);
    }

    private void inflateMenu(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nav_space_menu, this);
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
    }

    public int getSelectedMenuId() {
        return selectedMenuId;
    }

    public int getSpaceType() {
        return this.spaceType;
    }

    /**
     * Only direct children of menu_container get the listener, and it is set on each of them.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
        View item;
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            item = menuContainer.getChildAt(i);
            item.setOnClickListener(itemClickListener);
        }
    }

    /**
     * The id is stored even when it matches no child, in which case every item is shown
     * unselected.
     */
    public void setSelectedMenu(int menuId) {
        selectedMenuId = menuId;

        View item;
        for (int i = 0; i < menuContainer.getChildCount(); i++) {
            item = menuContainer.getChildAt(i);
            if (item.getId() == menuId) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }

    }

    public void setSpaceType(int spaceType) {
        this.spaceType = spaceType;
        // The overview entry is found by id anywhere under this view, not only among
        // menu_container's children.
        final LinearLayout invitation = (LinearLayout) findViewById(R.id.space_menu_overview);
        invitation.setVisibility(spaceType == 1 ? View.GONE : View.VISIBLE);
    }

}
