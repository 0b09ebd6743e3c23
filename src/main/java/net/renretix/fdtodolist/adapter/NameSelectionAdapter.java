/*
 * Shows a list of names and marks a row selected when its "name" entry matches one in a selection
 * list shared with the caller. select and deselect change that list and then call
 * notifyDataSetChanged so the visible rows redraw. In single-select mode select replaces the whole
 * list with the one item, and deselect leaves the list as it is.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class NameSelectionAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private boolean multiSelect;
	private int layoutRes;
	/**
	 * The caller's own list, not a copy, so changes made here are seen through the caller's
	 * reference and the other way round.
	 */
	private ArrayList<Map<String, String>> selected;

	public NameSelectionAdapter(Context c, int ResId,
			List<Map<String, String>> items, boolean multiSelect,
			ArrayList<Map<String, String>> selected) {
		super(c, ResId, items);
		this.context = c;
		this.items = (ArrayList<Map<String, String>>) items;
		this.layoutRes = ResId;
		this.multiSelect = multiSelect;
		this.selected = selected;
	}

	public ArrayList<Map<String, String>> getSelected() {
		return this.selected;
	}

	public void select(Map<String, String> item) {
		if (isMultiSelect()) {
			boolean exist = false;
			for (int i = 0; i < getSelected().size(); i++) {
				// Matching is by the "name" text, not by map identity, so a different map with an
				// equal name counts as already selected.
				if (item.get("name").equals(getSelected().get(i).get("name"))) {
					exist = true;
				}
			}

			if (!exist) {
				getSelected().add(item);
			}
		} else {
			getSelected().clear();
			getSelected().add(item);
		}

		refresh();
	}

	public void deselect(Map<String, String> item) {
		if (isMultiSelect()) {
			for (int i = 0; i < getSelected().size(); i++) {
				if (item.get("name").equals(getSelected().get(i).get("name"))) {
					// Stepping i back after a removal checks the element that shifted into index
					// i, so every entry with that name is removed.
					getSelected().remove(i);
					i -= 1;
				}
			}
		}

		refresh();
	}

	public boolean isMultiSelect() {
		return this.multiSelect;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NameSelectionHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new NameSelectionHolder();

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.filter_layout);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.filter_text);

			convertView.setTag(holder);
		} else {
			holder = (NameSelectionHolder) convertView.getTag();
		}

		// Reset first, because a recycled row may still carry another item's selected state.
		holder.layout.setSelected(false);
		if (selected.size() > 0) {
			int count = 1;

			// In single-select mode only the first selected entry is compared, e.g. with selected
			// [A, B] and multiSelect false only A's row is marked.
			if (multiSelect) {
				count = selected.size();
			}

			for (int i = 0; i < count; i += 1) {
				if (items.get(position).get("name")
						.equals(selected.get(i).get("name"))) {
					holder.layout.setSelected(true);
				}
			}
		}

		holder.nameView.setText(items.get(position).get("name"));

		return convertView;
	}

	static class NameSelectionHolder {
		TextView nameView;
		LinearLayout layout;
	}
}
