/*
 * Base fragment for the team detail screens. On attach it keeps the host activity as its
 * close-container callback when the activity implements FgActionListener, and builds a Volley
 * request queue that is stopped on detach. After the activity is created it runs initUI, which
 * subclasses override (calling super first) to wire their own views; the base only wires an
 * optional back button. Subclasses share mContext, mQueue, actionListener and the single progress
 * dialog held in loaderDialog.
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

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.fragment.FgLoaderDialog;

/**
 * 团队详情界面基类
 */
public class FgSpaceDetail extends Fragment {

	// 监听器
	public interface FgActionListener {
		public void finishContainer(); // 销毁当前页面
	};
	/**
	 * Null when the host activity does not implement FgActionListener, so every caller checks it
	 * before closing.
	 */
	protected FgActionListener actionListener = null;

	// 当前组件界面,-1标识为基类容器，不显示任何内容
	protected int layoutRes = -1;

	protected Context mContext;
	protected RequestQueue mQueue;
	protected FgLoaderDialog loaderDialog;

	/**
	 * The back button closes the whole container through the host; with no listener a click does
	 * nothing.
	 */
	private View.OnClickListener onBtBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (actionListener != null) {
				actionListener.finishContainer(); // 关闭容器
			}
		}
	};

	public FgSpaceDetail() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() in initUI returns the inflated layout.
		initUI();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface throws ClassCastException here, which
		// leaves the listener null.
		try {
			actionListener = (FgActionListener) activity;
		} catch (Exception e) {
			actionListener = null;
		}
		mContext = getActivity();
		// A new queue is made on each attach and stopped in onDetach.
		mQueue = Volley.newRequestQueue(mContext);
	}

	@Override
	public void onDetach() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void initUI() {
		ImageButton ibtBack = (ImageButton)getView().findViewById(R.id.back);
		// Layouts without R.id.back are left without a back handler.
		if (ibtBack != null) {
			ibtBack.setOnClickListener(onBtBackClick);
		}
	}

	public void showLoader(String tip) {
		// Each call replaces loaderDialog, so dismissLoader only dismisses the most recent dialog.
		loaderDialog = FgLoaderDialog.newInstance(tip);
		loaderDialog.show(getChildFragmentManager(), "dialog");
	}

	public void showLoader(int tipRes) {
		loaderDialog = FgLoaderDialog.newInstance(getString(tipRes));
		loaderDialog.show(getChildFragmentManager(), "dialog");
	}

	public void dismissLoader() {
		if (loaderDialog != null) {
			loaderDialog.dismiss();
		}
	}

	public int getDisplayContentType() {
		return layoutRes;
	}
	
}
