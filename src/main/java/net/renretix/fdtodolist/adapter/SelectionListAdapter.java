/*
 * Shows selectable rows labeled by each map's "name" while matching selections by "uid", so two
 * rows with the same name stay distinct. select adds the item if its uid is not yet in the
 * selection list, or in single-select mode replaces the list with it, then redraws. The adapter
 * has no removal method, and the list it uses is the caller's own.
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

public class SelectionListAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private boolean multiSelect;
	private int layoutRes;
	private ArrayList<Map<String, String>> selected;

	public SelectionListAdapter(Context c, int ResId,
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
				// Items are compared by their "uid" text, so the item must have a "uid" entry and
				// a different map with the same uid counts as already selected.
				if (item.get("uid").equals(getSelected().get(i).get("uid"))) {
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

	public boolean isMultiSelect() {
		return this.multiSelect;
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectionHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new SelectionHolder();

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.filter_layout);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.filter_text);

			convertView.setTag(holder);
		} else {
			holder = (SelectionHolder) convertView.getTag();
		}

		// Cleared first, because a recycled row may still show another item as selected.
		holder.layout.setSelected(false);
		if (selected.size() > 0) {
			int count = 1;

			// In single-select mode only the first selected entry is checked, so with [X, Y] only
			// X's row is marked.
			if (multiSelect) {
				count = selected.size();
			}

			for (int i = 0; i < count; i += 1) {
				if (items.get(position).get("uid")
						.equals(selected.get(i).get("uid"))) {
					holder.layout.setSelected(true);
				}
			}
		}

		holder.nameView.setText(items.get(position).get("name"));

		return convertView;
	}

	static class SelectionHolder {
		TextView nameView;
		LinearLayout layout;
	}
}
