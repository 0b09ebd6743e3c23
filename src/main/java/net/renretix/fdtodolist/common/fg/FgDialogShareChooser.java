/*
 * Shows a bottom-anchored dialog of four share buttons and reports the chosen target through
 * ShareChooserListener. newInstance stores a share type in the arguments, and onAttach takes the
 * listener from the host activity. onCreateDialog inflates the layout, wires every button to one
 * click handler and styles the window. A click maps the button id to a ShareApp code, notifies the
 * listener if there is one, and then dismisses the dialog.
 */
package net.renretix.fdtodolist.common.fg;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import net.renretix.fdtodolist.R;

public class FgDialogShareChooser extends DialogFragment{
	private TextView tvTitle;
	public static final String Key_ShareType = "sharetype"; //分享类型
	public static final int ShareType_Achievement = 1;//分享成就
	public static final int ShareType_Recommend = 2;//推荐软件
	public static final int ShareApp_Weibo = 1;//分享微博
	public static final int ShareApp_QZone = 2;//分享腾讯空间
	public static final int ShareApp_Weixin = 3;//分享微信
	public static final int ShareApp_Other= 4;//分享到其它平台
	/*监听Fragment动作*/
	public static interface ShareChooserListener{
		public void onAppChoose(int app);
	}
	/**
	 * This field is public, so a caller could set it directly, but onAttach overwrites it with the
	 * activity or with null.
	 */
	public ShareChooserListener shareChooserListener = null;
	
	/**
	 * Use this factory instead of the constructor so that the share type survives fragment
	 * recreation through the arguments bundle.
	 */
	public static FgDialogShareChooser newInstance(int shareType){
		FgDialogShareChooser fg = new FgDialogShareChooser();
		Bundle b = new Bundle();
		b.putInt(Key_ShareType, shareType);
		fg.setArguments(b);
		return fg;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the root layout params from XML are not
		// applied; the window size is set explicitly below instead.
		View view = getActivity().getLayoutInflater().inflate(R.layout.ez_dfg_sharechooser, null);
		init(view);
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A fully transparent color, so that only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setWindowAnimations(R.style.fgd_bottom_ani);
		return dialog;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface throws ClassCastException here. The catch
		// leaves the listener null, and the buttons then only dismiss the dialog.
		try{
			shareChooserListener = (ShareChooserListener)activity;
		}catch(Exception e){
			shareChooserListener = null;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	private void init(View v){
		tvTitle = (TextView)v.findViewById(R.id.tv_title);
		tvTitle.setText("分享到");
		
		ImageButton ibtShareWeibo = (ImageButton)v.findViewById(R.id.ibt_share_weibo);
		ImageButton ibtShareQzone = (ImageButton)v.findViewById(R.id.ibt_share_qzone);
		ImageButton ibtShareWeixin = (ImageButton)v.findViewById(R.id.ibt_share_weixin);
		ImageButton ibtShareOther = (ImageButton)v.findViewById(R.id.ibt_share_other);
		
		ibtShareWeibo.setOnClickListener(onShareBtClick);
		ibtShareQzone.setOnClickListener(onShareBtClick);
		ibtShareWeixin.setOnClickListener(onShareBtClick);
		ibtShareOther.setOnClickListener(onShareBtClick);
	}
	
	private View.OnClickListener onShareBtClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This stays 0 for an id not in the switch, and 0 is then passed on unchanged.
			int app = 0;
			int id = v.getId();
			switch(id){
			case R.id.ibt_share_weibo:
				app = ShareApp_Weibo;
				break;
			case R.id.ibt_share_qzone:
				app = ShareApp_QZone;
				break;
			case R.id.ibt_share_weixin:
				app = ShareApp_Weixin;
				break;
			case R.id.ibt_share_other:
				app = ShareApp_Other;
				break;
			}
			// The listener runs before dismiss.
			if(shareChooserListener!=null)
				shareChooserListener.onAppChoose(app);
			dismiss();
		}
	};
	
	
}
