/*
 * Shows user rows with avatar and nickname and marks a row selected when its "user_id" matches an
 * entry in the selection list shared with the caller. select adds a user not yet present, or in
 * single-select mode replaces the whole list with that user. deselect removes every entry with the
 * user's id, but only in multi-select mode. Both end with notifyDataSetChanged so the visible rows
 * redraw their check state.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class UserSelectionAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private boolean multiSelect;
	private int layoutRes;
	/**
	 * The caller's list itself is kept, so selections made here are seen by whoever passed it in.
	 */
	private ArrayList<Map<String, String>> selected;

	public UserSelectionAdapter(Context c, int ResId,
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
				// Users are matched by their "user_id" text, not by map identity, so the item must
				// have that entry.
				if (item.get("user_id").equals(
						getSelected().get(i).get("user_id"))) {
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
		// In single-select mode the list is left unchanged and only the redraw happens.
		if (isMultiSelect()) {
			for (int i = 0; i < getSelected().size(); i++) {
				if (item.get("user_id").equals(
						getSelected().get(i).get("user_id"))) {
					getSelected().remove(i);
					// Decrementing i after a removal checks the element that moved into slot i, so
					// two adjacent entries with the same id are both dropped.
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
		UserSelectionHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new UserSelectionHolder();

			holder.avatarView = (NetworkImageViewRound) convertView
					.findViewById(R.id.row_avatar_image);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.row_nickname_text);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.row_check_layout);

			convertView.setTag(holder);
		} else {
			holder = (UserSelectionHolder) convertView.getTag();
		}

		// Reset first, because a recycled row may still be marked for another user.
		holder.layout.setSelected(false);
		if (selected.size() > 0) {
			int count = 1;

			// In single-select mode only the first selected entry is compared.
			if (multiSelect) {
				count = selected.size();
			}

			for (int i = 0; i < count; i += 1) {
				if (items.get(position).get("user_id")
						.equals(selected.get(i).get("user_id"))) {
					holder.layout.setSelected(true);
				}
			}
		}

		holder.avatarView.setDefaultImageResId(R.drawable.task_avatar);
		holder.avatarView.setErrorImageResId(R.drawable.task_avatar);
		holder.avatarView.setImageUrl(items.get(position).get("avatar"),
				ImageCacheManager.getInstance().getImageLoader());

		holder.nameView.setText(items.get(position).get("nickname"));

		return convertView;
	}

	/**
	 * Child views of one row, held in the row's tag for reuse.
	 */
	static class UserSelectionHolder {
		TextView nameView;
		NetworkImageViewRound avatarView;
		LinearLayout layout;
	}
}
