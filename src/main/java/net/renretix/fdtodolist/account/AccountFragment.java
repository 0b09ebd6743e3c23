/*
 * Base class for the account edit pages. It wires the back button once the activity is created and
 * reports a back request to the host activity through Listener, when the host implements it.
 * onPageResumed is an empty hook that onResume calls for subclasses.
 */
package net.renretix.fdtodolist.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

public class AccountFragment extends Fragment {
	protected Listener listener;
	
	public interface Listener {
		void onBack();  
	}
	
	public void notifyBack() {
		if (listener != null) {
			listener.onBack();
		}
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			notifyBack();
		}
	};
	
	/**
	 * Runs from onActivityCreated, when getView is available. Subclasses override it to bind their
	 * own views after calling super.
	 */
	protected void bindBackButton() {
		ImageButton btnBack = (ImageButton) (this.getView().findViewById(2131230778));
		if (btnBack != null) {
			btnBack.setOnClickListener(backClickListener);
		}
	}
	
	public void onPageResumed() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindBackButton();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (Listener) activity;
		} catch (Exception e) {
			listener = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		onPageResumed();
	}
}
