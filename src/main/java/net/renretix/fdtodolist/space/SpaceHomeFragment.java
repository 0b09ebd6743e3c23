/*
 * Shows the team home layout; after the base class wires the back button, it also attaches a click
 * listener to the top-right button.
 */
package net.renretix.fdtodolist.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * 功能：群组详情主页
 */
public class SpaceHomeFragment extends SpaceBaseFragment {
	/**
	 * Takes no parameters, and the fragment is created without arguments.
	 */
	public static SpaceHomeFragment newInstance() {
		// 实例化
		SpaceHomeFragment fragment = new SpaceHomeFragment();
		Bundle args = new Bundle();
		// 返回实例
		return fragment;
	}
	@Override
	protected void bindBackButton() {
		super.bindBackButton();
		// 绑定右上角
		ImageButton upgradeButton = (ImageButton)getView().findViewById(2131231292);
		upgradeButton.setOnClickListener(backClickListener2);
	}

	private View.OnClickListener backClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2131361951, container, false);
	}
}
