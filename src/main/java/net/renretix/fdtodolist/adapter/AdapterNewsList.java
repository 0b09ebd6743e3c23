/*
 * Renders a mixed list where each map is either a message row or a date header row, chosen by its
 * "isnews" value. Both kinds share one layout, and getView switches between them by showing the
 * date and day views or the time, type and content views. Row views are reused through a
 * ViewHolder stored in the view tag.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

public class AdapterNewsList extends ArrayAdapter<Map<String, String>> {

    private Context mContext;
    private int itemRes;
    private ArrayList<Map<String, String>> data;

    public AdapterNewsList(Context context, int resource, List<Map<String, String>> objects) {
        super(context, resource, objects);
        mContext = context;
        data = (ArrayList<Map<String, String>>) objects;
        itemRes = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Because views are recycled, each branch below sets the visibility of every view, so a
        // row never keeps views shown for the other kind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(itemRes, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.news_tv_time);
            viewHolder.lcNewstype = (LinearLayout) convertView.findViewById(R.id.news_type_lc);
            viewHolder.ivNewstype = (ImageView) convertView.findViewById(R.id.news_iv_type);
            viewHolder.tvNewsContent = (TextView) convertView.findViewById(R.id.news_tv_content);
            viewHolder.tvDay = (TextView) convertView.findViewById(R.id.news_day);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.news_date);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String,String> item = data.get(position);
        // Every map must carry "isnews", since a missing key makes this call throw; "1" selects a
        // message row.
        if(item.get("isnews").equals("1")){//是消息
            viewHolder.tvDate.setVisibility(View.GONE);
            viewHolder.tvDay.setVisibility(View.GONE);
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.lcNewstype.setVisibility(View.VISIBLE);
            viewHolder.tvNewsContent.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setText(item.get("time"));
            viewHolder.tvNewsContent.setText(item.get("content"));
            
        }else if(item.get("isnews").equals("0")){//时间
            viewHolder.tvDate.setVisibility(View.VISIBLE);
            viewHolder.tvDay.setVisibility(View.VISIBLE);
            viewHolder.tvTime.setVisibility(View.GONE);
            viewHolder.lcNewstype.setVisibility(View.GONE);
            viewHolder.tvNewsContent.setVisibility(View.GONE);
            viewHolder.tvDate.setText(item.get("date"));
            viewHolder.tvDay.setText(item.get("day"));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvDate;
        TextView tvDay;
        TextView tvTime;
        TextView tvNewsContent;
        LinearLayout lcNewstype;
        ImageView ivNewstype;
    }
}
