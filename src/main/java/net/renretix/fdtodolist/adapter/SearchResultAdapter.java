/*
 * Lists search results as icon and name rows, colouring each literal occurrence of the current
 * keyword in the name. setKeyword builds the colour markup once and redraws the list. getView
 * HTML-encodes the text around each match, inserts that markup in place of the match, and renders
 * the result with Html.fromHtml.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.SimpleSpaceMark;

/**
 * 关键字 Html 适配器。
 *
 */
public class SearchResultAdapter extends ArrayAdapter<Map<String, String>> {
	private String openTag = "<font color='#29b6f6' >";
	private String closeTag = "</font>";
	private String keyword, highLighted;
	private Context context;
	private ArrayList<Map<String, String>> items;
	private int layoutRes;

	/**
	 * 构造函数
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public SearchResultAdapter(Context context, int textViewResourceId, List<Map<String, String>> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = (ArrayList<Map<String, String>>)objects;
		this.layoutRes = textViewResourceId;
	}

	/**
	 * 设置关键字。
	 * @param keyword
	 */
	public void setKeyword(String keyword){
		// An empty keyword is ignored, leaving the previous keyword and highlight in place.
		if (keyword.length() > 0) {
			this.keyword = keyword;
			// The keyword is encoded before it goes inside the font tag, so characters such as <
			// in it show as plain text.
			this.highLighted = this.openTag + TextUtils.htmlEncode(this.keyword) + this.closeTag;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(this.layoutRes, null);
			holder = new SearchResultViewHolder();
			holder.iconView = (SimpleSpaceMark)convertView.findViewById(R.id.icon);

			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (SearchResultViewHolder)convertView.getTag();
		}

		Map<String, String> user = items.get(position);
		String avatarUrl = user.get("icon");
		holder.iconView.setSpaceMarkUrl(avatarUrl);
		String nameText = user.get("name");
		// Without a keyword, the whole name is only encoded and gets no highlight.
		String h = TextUtils.htmlEncode(nameText);
		if (this.keyword != null && this.keyword.length() > 0) {
			// 关键字按字面匹配，避免正则特殊字符出错
			Matcher m = Pattern.compile(Pattern.quote(this.keyword)).matcher(nameText);
			StringBuilder sb = new StringBuilder();
			int last = 0;
			// Example: the name abcab with keyword ab matches at 0–2 and 3–5, giving highlight, c,
			// highlight, then an empty tail. Matching is case-sensitive, so the inserted keyword
			// is always the same as the matched text.
			while (m.find()) {
				sb.append(TextUtils.htmlEncode(nameText.substring(last, m.start()))).append(this.highLighted);
				last = m.end();
			}
			sb.append(TextUtils.htmlEncode(nameText.substring(last)));
			h = sb.toString();
		}
		holder.nameView.setText(Html.fromHtml(h));

		return convertView;
	}

	static class SearchResultViewHolder {
		SimpleSpaceMark iconView;
		TextView nameView;
	}
}
