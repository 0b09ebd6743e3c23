/*
 * Shows a modal spinner with an optional tip text, which newInstance stores in the arguments for
 * onCreateDialog to read.
 */
package net.renretix.fdtodolist.d;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import net.renretix.progresswheel.FDProgress;

public class LoadingDialog extends DialogFragment {

	public static LoadingDialog newInstance(String loaderTip) {
		LoadingDialog fragment = new LoadingDialog();
		Bundle b = new Bundle();
		b.putString("loadertip", loaderTip);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = new Dialog( getActivity(), 2131624338 );
		View v = getActivity().getLayoutInflater().inflate(2131361938, null, false);
		// Arguments must exist, so the dialog has to be created through newInstance. A null or
		// empty tip keeps the layout's own text.
		String tip = getArguments().getString("loadertip");
		if( tip != null && tip.length() > 0 ){
			TextView tView = (TextView)v.findViewById(2131231242);
			tView.setText(tip);
		} 
		FDProgress pb = (FDProgress)v.findViewById(2131231241);
		// The spinner is started first, and its speed is set afterwards.
		pb.spin();
		pb.setSpinSpeed(5);
		d.setContentView( v );
		// Touches outside the dialog do not close it.
		d.setCanceledOnTouchOutside(false);
		return d;
	}
}
