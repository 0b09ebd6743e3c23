/*
 * Team payment screen. It inflates its own layout, and in initUI, after the base has wired the
 * back button, it attaches onbtClick to the ok button.
 */
package net.renretix.fdtodolist.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import net.renretix.fdtodolist.R;

/**
 * 团队付费界面
 */
public class FgSpaceDetailPay extends FgSpaceDetail {

	public static FgSpaceDetailPay newInstance() {
		FgSpaceDetailPay fragment = new FgSpaceDetailPay();
		Bundle args = new Bundle();
		return fragment;
	}

	public FgSpaceDetailPay() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ez_fg_space_detail_pay, container, false);
	}

	@Override
	protected void initUI() {
		super.initUI();
		
		ImageButton ibtOk = (ImageButton)getView().findViewById(R.id.ok);
		// The layout must contain R.id.ok, because this lookup is not null-checked.
		ibtOk.setOnClickListener(onbtClick);
	}

	private View.OnClickListener onbtClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};
}
