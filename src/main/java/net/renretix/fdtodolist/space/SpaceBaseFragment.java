/*
 * Provides the shared base for the team screens. In onAttach it keeps the host as a
 * SpaceActionListener when the host implements it, stores the context and creates a Volley queue.
 * onActivityCreated then calls bindBackButton, the hook that subclasses override to wire their
 * views after calling super. A back click is reported to the listener, and the queue stops on
 * detach.
 */
package net.renretix.fdtodolist.space;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.renretix.fdtodolist.d.LoadingDialog;

public class SpaceBaseFragment extends Fragment {
	protected RequestQueue requestQueue;
	protected Context context;
	/**
	 * Stays null when the host activity does not implement SpaceActionListener, so every call site
	 * checks it first.
	 */
	protected SpaceActionListener listener = null;
	protected LoadingDialog progressDialog;

	public interface SpaceActionListener {
		public void onAction();
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 触发界面动作
			if (listener != null) {
				listener.onAction();
			}
		}
	};

	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showDialog(int resID) {
		progressDialog = LoadingDialog.newInstance(getString(resID));
		// Uses the child fragment manager, so the dialog belongs to this fragment.
		progressDialog.show(this.getChildFragmentManager(), "dialog");
	}

	protected void bindBackButton() {
		ImageButton backButton = (ImageButton)getView().findViewById(2131230778);
		// Layouts without the back button are allowed; the listener is simply not attached.
		if (backButton != null) {
			backButton.setOnClickListener(backClickListener);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called here because the view from onCreateView already exists at this point.
		bindBackButton();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface throws ClassCastException, which leaves
			// listener null.
			listener = (SpaceActionListener)activity;
		} catch (Exception e) {
			listener = null;
		}
		context = this.getActivity();
		requestQueue = Volley.newRequestQueue(context);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		// Stops the queue created in onAttach.
		requestQueue.stop();
		super.onDetach();
	}
}
