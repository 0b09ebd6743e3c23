/*
 * Shared base for list adapters whose rows are string maps. It keeps the backing list, the row
 * layout, two click listeners and an edit-mode flag, and it loads title sizes and paddings once so
 * that subclasses can style each row in getView. Changing edit mode rebinds every visible row.
 */
package net.renretix.fdtodolist.fdlist;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseMapAdapter extends ArrayAdapter<Map<String, String>>{

	protected ArrayList<Map<String, String>> items;
	protected int layoutRes;
	protected int titleTextSizeEdit;
	protected int titleTextSize;
	protected android.view.View.OnClickListener primaryClickListener;
	protected android.view.View.OnClickListener secondaryClickListener;
	protected int verticalPaddingEdit;
	protected int verticalPadding;
	protected int horizontalPadding;
	protected Context context;
	protected boolean editMode = false;
	
	public BaseMapAdapter(Context context, int layoutRes, List<Map<String, String>> items) {
		super(context, layoutRes, items);
		this.context = context;
		// The list passed in must be an ArrayList, because it is cast here; subclasses read rows
		// from this field by position.
		this.items = (ArrayList<Map<String, String>>) items;
		this.layoutRes = layoutRes;
		
		// Subclasses apply these in sp: 18 while editing and 14 otherwise.
		this.titleTextSizeEdit = 18;
		this.titleTextSize = 14;
		
		// These are read once as pixel sizes. The edit vertical padding replaces the normal one
		// while editMode is true, and the horizontal padding is shared by both modes.
		this.verticalPaddingEdit = context.getResources().getDimensionPixelSize(2131099780);
		this.verticalPadding = context.getResources().getDimensionPixelSize(2131099782);
		this.horizontalPadding = context.getResources().getDimensionPixelSize(2131099781);
	}
		
    public void setPrimaryClickListener(View.OnClickListener listener){
	    primaryClickListener = listener;
	}
	
	/**
	 * notifyDataSetChanged makes the list call getView again, so rows are rebound with the new
	 * mode's size, padding, background and listener.
	 */
	public void setEditMode(boolean editMode){
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public void setSecondaryClickListener(View.OnClickListener listener){
		secondaryClickListener = listener;
	}
}
