/*
 * Shows a title, a message and two buttons built from the values passed to newInstance. It reports
 * a click back to the host activity, tagged with the caller's dialog id. Arguments are read in
 * onActivityCreated, once the view exists, and applied to the layout's text views and button bar.
 * Each button first dismisses the dialog and then calls the listener, which is null when the
 * activity does not implement FgDialogSimpleListener.
 */
package net.renretix.fdtodolist.common.fg;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.widget.CWButtonBar;

/* 这个Dislog主要的作用是很底层，很底层的反馈
 * 本Dlg的特点：
 * 1） 有标题，有内容
 * 2） 有俩个按钮，第一个按钮在左，第二个按钮在右
 */
public class FgDialogSimple extends DialogFragment {
	/**
	 * These bundle keys are private to the class: only newInstance writes them and only initView
	 * reads them.
	 */
	private static final String Key_Title = "title";
	private static final String Key_Content = "content";
	private static final String Key_DialogId = "dialogid";
	private static final String Key_PositveLabel = "positivelabel";
	private static final String Key_NegtiveLabel = "negtivelabel";
	
	private FgDialogSimpleListener listener;
	
	private String title = null;
	private String content = null;
	private String positiveLabel = null;
	private String negtiveLabel = null;
	
	/**
	 * The id is echoed back in each callback so that one activity hosting several of these dialogs
	 * can tell which one was answered.
	 */
	private int dialogId;
	
	public static interface FgDialogSimpleListener{
		public void onPositiveClick(int dialogId);
		public void onNegtiveClick(int dialogId);
	}
	
	public static FgDialogSimple newInstance(int dialogId, String title,
			String content, String positiveLabel, String negtiveLabel) {
		FgDialogSimple fg = new FgDialogSimple();
		Bundle b = new Bundle();
		b.putInt(Key_DialogId, dialogId);
		b.putString(Key_Title, title);
		b.putString(Key_Content, content);
		b.putString(Key_PositveLabel, positiveLabel);
		b.putString(Key_NegtiveLabel, negtiveLabel);
		fg.setArguments(b);
		return fg;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			listener = (FgDialogSimpleListener)activity;
		}catch(Exception ex){
			listener = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This must run before the dialog's content is set, which is why it sits in onCreateView
		// ahead of inflation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.ez_dfg_simple, container);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		initView();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	private void initView(){
		Bundle b = getArguments();
		// Without arguments, every field keeps its default: null texts and id 0.
		if(b!=null){
			dialogId = b.getInt(Key_DialogId);
			title = b.getString(Key_Title);
			content = b.getString(Key_Content);
			positiveLabel = b.getString(Key_PositveLabel);
			negtiveLabel = b.getString(Key_NegtiveLabel);
		}
		
		TextView tvTitle = (TextView)getView().findViewById(R.id.tv_title);
		tvTitle.setText(title);
		
		TextView tvContent = (TextView)getView().findViewById(R.id.tv_content);
		tvContent.setText(content);
		
		CWButtonBar footBar = (CWButtonBar)getView().findViewById(R.id.foot);
		// Labels are passed negative first, then positive. The same handler serves both buttons
		// and tells them apart by id.
		footBar.applyBarStyle().setButtonsVisible(true, true).setButtonLabels(negtiveLabel, positiveLabel)
			.setButtonsClickListener(onFootBarClick);
	}
	
	private View.OnClickListener onFootBarClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the callback, and a click on any other view id only
			// dismisses it.
			dismiss();
			if(v.getId() == R.id.bt_positive){
				onPositionClick();
			}else if(v.getId() == R.id.bt_negative){
				onNegtiveClick();
			}
		}
	};
	
	/**
	 * These methods are public, so code holding the fragment can trigger the same callbacks
	 * without a click.
	 */
	public void onPositionClick(){
		if(listener!=null)
			listener.onPositiveClick(dialogId);
	}
	
	public void onNegtiveClick(){
		if(listener!=null)
			listener.onNegtiveClick(dialogId);
	}
}
