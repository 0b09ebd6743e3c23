/*
 * Lists search results with a space icon and a task name, wrapping each occurrence of the current
 * keyword in a coloured font tag. setKeyword builds the highlight markup once and redraws the
 * list; getView escapes each name, swaps in that markup and renders the result with Html.fromHtml.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

public class AdapterSearchResult extends ArrayAdapter<Map<String, String>> {
	private Context mContext;
	private int itemRes;
	private ArrayList<Map<String, String>> data;
	private String htmlPre = "<font color='#29b6f6' >";
	/**
	 * Built by setKeyword together with keyWord, so getView only reads it once a non-empty keyword
	 * has been set.
	 */
	private String htmlHlight;
	private String htmlTail = "</font>";
	private String keyWord;
	
	public AdapterSearchResult(Context context, int resource,
			List<Map<String, String>> objects) {
		super(context, resource, objects);
		mContext = context;
		data = (ArrayList<Map<String, String>>) objects;
		itemRes = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(itemRes, null);
			viewHolder = new ViewHolder();

			viewHolder.spaceMark = (SimpleSpaceMark) convertView.findViewById(R.id.spacemark);
			viewHolder.tkTvTask = (TextView) convertView.findViewById(R.id.tv_task);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> task = data.get(position);
		String spaceIcon = task.get("icon");
		viewHolder.spaceMark.setSpaceMarkUrl(spaceIcon);
		// Escaping first keeps the markup intact; for example "a<b" becomes "a&lt;b", and a
		// keyword "<" is escaped the same way so it still matches.
		String name = TextUtils.htmlEncode(task.get("name"));
		
		// Matching is case-sensitive. The name is escaped before it goes through Html.fromHtml,
		// so markup in a name shows as text.
		if(keyWord != null && keyWord.length() > 0){
			// highlight every literal occurrence of the keyword
			name = name.replace(TextUtils.htmlEncode(keyWord), htmlHlight);
		}
		viewHolder.tkTvTask.setText(Html.fromHtml(name));
		
		return convertView;
	}
	
	/**
	 * An empty keyword is ignored and the previous highlight stays in place; a null keyword throws
	 * on the length call.
	 */
	public void setKeyword(String keyword){
		if(keyword.length() > 0){
			keyWord = keyword;
			// The keyword is escaped here too so the replacement text matches what the escaped
			// name contains.
			htmlHlight = new StringBuilder(htmlPre).append(TextUtils.htmlEncode(keyWord)).append(htmlTail).toString();
			notifyDataSetChanged();
		}
	}
	
	static class ViewHolder {
		SimpleSpaceMark spaceMark;
		TextView tkTvTask;
	}
}
