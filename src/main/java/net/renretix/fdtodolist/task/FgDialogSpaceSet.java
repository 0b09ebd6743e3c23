/*
 * Shows a title-less dialog listing the user's task spaces from DUserInfo and reports a newly
 * chosen space back to the hosting activity. newInstance stores the current space id in the
 * arguments. initView reads that id and builds AdapterSpaceChooser with it preselected. Tapping a
 * row records that row's "id" in the adapter and dismisses. onDismiss then compares the adapter's
 * selection with the starting id and calls the activity's listener only when they differ, so
 * cancelling or re-picking the same space sends nothing.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.fenvefen.xsqlite.data.DUserInfo;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.AdapterSpaceChooser;
import net.renretix.fdtodolist.widget.CWButtonBar;

/**
 * 任务空间设置界面
 *
 */
public class FgDialogSpaceSet extends DialogFragment {
	/**
	 * Argument key under which newInstance passes the starting space id to initView.
	 */
	private static final String Key_CurSpace = "curspace";
	private AdapterSpaceChooser adapter;

	/**
	 * Space id at the time the dialog opened; onDismiss compares the adapter's selection against
	 * it to decide whether a change happened.
	 */
	private String curSpaceId = "";

	private FgDialogSpaceSetChangeListener spaceChangedListener = null;

	public static FgDialogSpaceSet newInstance(String curSpaceId) {
		FgDialogSpaceSet fg = new FgDialogSpaceSet();
		Bundle b = new Bundle();
		b.putString(Key_CurSpace, curSpaceId);
		fg.setArguments(b);
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ez_dfg_space_set, container);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that doesn't implement the listener makes the cast fail; the field
			// stays null and onDismiss then skips the callback.
			spaceChangedListener = (FgDialogSpaceSetChangeListener) activity;
		} catch (Exception e) {
			spaceChangedListener = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal, whether from a row tap or the footer button, and relies on
		// initView having run so that adapter is set.
		if (spaceChangedListener != null
				&& !adapter.getCurSelectedSpace().equals(curSpaceId)) {
			spaceChangedListener.spaceSetChanged(adapter.getCurSelectedSpace());
		}
		super.onDismiss(dialog);
	}

	private void initView(View v) {
		curSpaceId = getArguments().getString(Key_CurSpace);
		CWButtonBar footBar = (CWButtonBar) v.findViewById(R.id.foot);
		footBar.applyBarStyle().setButtonsVisible(true, false)
				.setButtonTexts(R.string.cancel, R.string.ok)
				.setButtonsClickListener(onFootBarClick);
		// list
		ListView list = (ListView) v.findViewById(R.id.list);
		adapter = new AdapterSpaceChooser(getActivity(),
				R.layout.ez_at_space_chooser, DUserInfo.getInstance()
						.getSpaceList(), curSpaceId);
		list.setAdapter(adapter);
		list.setOnItemClickListener(onItemClick);
	}

	/**
	 * Footer buttons only close the dialog; since the selection is unchanged, onDismiss sends no
	 * callback.
	 */
	private View.OnClickListener onFootBarClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			LinearLayout lc = (LinearLayout) view
					.findViewById(R.id.ez_at_chooser_lc_checker);
			lc.setSelected(true);
			// The selection must be stored before dismiss() so that onDismiss reads the tapped
			// row's id rather than the old one.
			adapter.setSelectedSpace((String) ((Map<String, String>) adapter
					.getItem(position)).get("id"));
			dismiss();
		}
	};

	/**
	 * 任务空间改变回调
	 * <p>
	 * 如果在响应的Activity中实现了该接口，则触发。
	 * 
	 */
	public interface FgDialogSpaceSetChangeListener {
		/**
		 * 任务空间改变回调
		 * 
		 * @param spaceId
		 */
		void spaceSetChanged(String spaceId);
	}
}
