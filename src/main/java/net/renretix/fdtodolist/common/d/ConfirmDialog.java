/*
 * Shows a yes/no confirmation whose title, message and two button labels come from the fragment
 * arguments. newInstance packs them into a Bundle, and once the activity exists bindViews reads
 * them back into the layout. A button click dismisses the dialog and then reports onPositive or
 * onNegative, with dialogId, to the host activity if that activity implements ConfirmListener.
 */
package net.renretix.fdtodolist.common.d;

import net.renretix.fdtodolist.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import net.renretix.fdtodolist.widget.CWButtonBar;

public class ConfirmDialog extends DialogFragment {
	
	public interface ConfirmListener{
		void onNegative(int dialogId);
		void onPositive(int dialogId);
	}
	
	private String title = null;
	private String content = null;
	private String positiveLabel = null;
	private String negativeLabel = null;
	
	/**
	 * Passed back unchanged in every callback, so a host showing several confirmations can tell
	 * which one was answered.
	 */
	private int dialogId;
	
	private ConfirmListener listener;
	
	private View.OnClickListener buttonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the callback runs, so the listener acts on a dialog
			// that is already closing.
			dismiss();
			if( v.getId() == R.id.rightButton ){
				onPositiveClick();
			}
			else if( v.getId() == R.id.leftButton ){
				onNegativeClick();
			}
		}
	};

	public static ConfirmDialog newInstance(int dialogid,String title,String content,String positiveLabel,String negativeLabel) {
		ConfirmDialog fragment = new ConfirmDialog();
		Bundle b = new Bundle();
		b.putInt("dialogid", dialogid);
		b.putString("title", title);
		b.putString("content", content);
		b.putString("positivelabel", positiveLabel);
		// This key spelling must match the one read in bindViews.
		b.putString("negtivelabel", negativeLabel);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Runs from onActivityCreated, after onCreateView, because getView is needed to find the
	 * views. Missing arguments leave the texts null and dialogId at 0.
	 */
	private void bindViews(){
		Bundle bd = getArguments();
		if( bd != null ){
			dialogId = bd.getInt("dialogid");
			title = bd.getString("title");
			content = bd.getString("content");
			positiveLabel = bd.getString("positivelabel");
			negativeLabel = bd.getString("negtivelabel");
		}
		TextView titleTextView = (TextView)getView().findViewById(2131231557);
		titleTextView.setText(this.title);
		TextView contentTextView = (TextView)getView().findViewById(2131231491);
		contentTextView.setText(this.content);
		//confirm ui
		CWButtonBar btnBar = (CWButtonBar)getView().findViewById(2131231084);
		btnBar.applyBarStyle();
		btnBar.setButtonsVisible(true, true);
		// The negative label goes on the left button and the positive label on the right, matching
		// the ids checked in buttonListener.
		btnBar.setButtonLabels(this.negativeLabel, this.positiveLabel);
		btnBar.setButtonsClickListener(buttonListener);
		
	}
	
	public void onNegativeClick(){
		if( listener != null ){
			listener.onNegative(dialogId);
		}
	}
	
	public void onPositiveClick(){
		if( listener != null ){
			listener.onPositive(dialogId);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// If the host activity does not implement ConfirmListener, the cast fails, listener
			// stays null and a click only dismisses the dialog.
			listener = (ConfirmListener)activity;
		}
		catch (Exception e) {
			listener = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the dialog's title bar; this has to be requested before the content is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(2131361927, container);
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
