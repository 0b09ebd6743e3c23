/*
 * Presents a bottom sheet of four share buttons and reports which one was picked. Each button id
 * maps to a share type from 1 to 4, which the click handler sends to the host activity when it
 * implements ShareListener, and then it dismisses the dialog. onCreateDialog builds the window by
 * hand: no title, pinned to the bottom, full width, with a transparent background and its own
 * animation.
 */
package net.renretix.fdtodolist.common.d;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

public class ShareDialog extends DialogFragment {
	
	public interface ShareListener{
		void onTypeSelected(int shareType);
	}
	
	/**
	 * Public, but onAttach overwrites it, so any direct assignment has to happen after attach.
	 */
	public ShareListener listener = null;
	

	private TextView titleView;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Stays 0 for a view id that is not in the switch, and the listener is still called
			// with that 0.
			int type = 0;
			switch (id) {
			case 2131231125:
				type = 1;
				break;
			case 2131231124:
				type = 2;
				break;
			case 2131231126:
				type = 3;
				break;
			case 2131231123:
				type = 4;
				break;
			default:
				break;
			}
			
			// The callback runs before dismiss, so the host acts while the dialog is still
			// showing.
			if( listener != null ){
				listener.onTypeSelected(type);
			}
			
			dismiss();
		}
	};

	public static ShareDialog newInstance(int shareType) {
		ShareDialog fragment = new ShareDialog();
		Bundle b = new Bundle();
		b.putInt("sharetype", shareType);
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * All four buttons share one clickListener, which tells them apart by view id.
	 */
	private void initViews(View v){
		titleView = (TextView)v.findViewById(2131231557);
		titleView.setText("分享到");
		ImageButton weiboBtn = (ImageButton)v.findViewById(2131231125);
		ImageButton friendBtn = (ImageButton)v.findViewById(2131231124);
		ImageButton wechatBtn = (ImageButton)v.findViewById(2131231126);
		ImageButton qqBtn = (ImageButton)v.findViewById(2131231123);
		
		weiboBtn.setOnClickListener(clickListener);
		friendBtn.setOnClickListener(clickListener);
		wechatBtn.setOnClickListener(clickListener);
		qqBtn.setOnClickListener(clickListener);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated without a parent because the view goes into the Dialog built below, not into a
		// fragment container.
		View v = this.getActivity().getLayoutInflater().inflate(2131361926, null);
		initViews(v);
		final Dialog d = new Dialog( getActivity() );
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(v);
		d.getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		// MATCH_PARENT width with WRAP_CONTENT height makes the window span the screen and fit its
		// content. The transparent drawable on the next line lets the layout's own background show
		// through.
		d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		d.getWindow().setWindowAnimations(2131624413);
		return d;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			listener = (ShareListener)activity;
		}
		catch (Exception e) {
			listener = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
