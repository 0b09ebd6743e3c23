/*
 * Shows one row per map with its "updated_at" text and its "name", caching the two text views in
 * an UpdateHolder kept in the row's tag so a reused row skips the view lookup.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class UpdateListAdapter extends ArrayAdapter<Map<String, String>> {

	private Context context;
	private ArrayList<Map<String, String>> items;
	private int layoutRes;

	public UpdateListAdapter(Context c, int ResId,
			List<Map<String, String>> items) {
		super(c, ResId, items);
		this.context = c;
		this.items = (ArrayList<Map<String, String>>) items;
		this.layoutRes = ResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UpdateHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, null);
			holder = new UpdateHolder();

			holder.timeView = (TextView) convertView
					.findViewById(R.id.row_update_time_text);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.row_update_name_text);

			convertView.setTag(holder);
		} else {
			holder = (UpdateHolder) convertView.getTag();
		}

		// Both values are set on every call so a recycled row shows only the current item; a
		// missing key gives null, which a TextView shows as empty text.
		holder.timeView.setText(items.get(position).get("updated_at"));
		holder.nameView.setText(items.get(position).get("name"));

		return convertView;
	}

	static class UpdateHolder {
		TextView timeView;
		TextView nameView;
	}
}
