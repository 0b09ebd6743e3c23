/*
 * Lists the members of a space with avatar, nickname and remark, and a remove button per row whose
 * click goes to a caller-supplied listener. The button's tag holds the row position, so the
 * listener can find the member in the list this adapter shows. The member whose user_id equals
 * adminId gets an invisible remove button and an admin suffix on the name.
 */
package net.renretix.fdtodolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.renretix.fdtodolist.R;

/**
 * @ClassName: AdapterMemberManager
 */
public class AdapterMemberManager extends ArrayAdapter<Map<String, String>> {

	private Context mContext;
	private ArrayList<Map<String, String>> data;
	private int itemRes;
	private View.OnClickListener removeListener;
	private String adminId; //管理员id
	
	/**
	 * List Adapter
	 * 
	 * @param context
	 * @param resource
	 * @param list
	 *            - The list data
	 * 
	 */
	public AdapterMemberManager(Context context, int resource,
			List<Map<String, String>> list, String adminId, View.OnClickListener removeListener) {
		super(context, resource, list);
		mContext = context;
		data = (ArrayList<Map<String, String>>) list;
		itemRes = resource;
		this.removeListener = removeListener;
		this.adminId = adminId;
	}

	static class ViewHolder {
		TextView userName;
		TextView userJob;
		ImageButton ibtRemove;
		NetworkImageViewRound userAvatar;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(itemRes,
					null);

			viewHolder = new ViewHolder();

			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.username);
			viewHolder.userJob = (TextView) convertView
					.findViewById(R.id.job);
			viewHolder.ibtRemove = (ImageButton) convertView
					.findViewById(R.id.remove);
			viewHolder.userAvatar = (NetworkImageViewRound) convertView
					.findViewById(R.id.avatar);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String avatar_link = data.get(position).get("avatar");

		viewHolder.userName.setText(data.get(position).get("nickname"));
		viewHolder.userJob.setText(data.get(position).get("remark"));

		viewHolder.userAvatar.setDefaultImageResId(R.drawable.icon_avatar_default);
		viewHolder.userAvatar.setErrorImageResId(R.drawable.icon_avatar_default);
		/*如果图片加载出错（包括图片url错误或者网络错误），就使用出错时的图片*/
		/*注意，只有当前对应的View调用setImageUrl时，NetworkImageView才会自动释放请求，
		 否则，一个View会对应多个URL，被引用的URL会一直被缓存，无法释放。*/
		viewHolder.userAvatar.setImageUrl(avatar_link, ImageCacheManager.getInstance().getImageLoader());

		// With a null listener the button gets no tag or handler, but it is still shown or hidden
		// below.
		if (removeListener != null) {
			// The position is stored rather than the map, so the listener has to read the member
			// from the same list this adapter displays.
			viewHolder.ibtRemove.setTag(position);
			viewHolder.ibtRemove.setOnClickListener(removeListener);
		}

		//不允许删除管理员
		if (data.get(position).get("user_id").equals(adminId)) {
			// Every row needs a user_id. The name was set by setText earlier in this same bind, so
			// appending the admin label cannot stack across recycles. INVISIBLE keeps the button's
			// space, so the row's layout stays the same.
			viewHolder.ibtRemove.setVisibility(View.INVISIBLE);
			viewHolder.userName.append(" - " + getContext().getString(R.string.label_admin));
		} else {
			viewHolder.ibtRemove.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
