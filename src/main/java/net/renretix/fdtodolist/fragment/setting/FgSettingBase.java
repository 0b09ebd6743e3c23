/*
 * Base fragment for settings screens. Once the activity is created it wires an optional back
 * button, and on each resume it calls updateData. Subclasses override updateData, updateUI and the
 * display hooks. Back clicks reach AcSettingContainer.goBack only when that activity is the host.
 */
package net.renretix.fdtodolist.fragment.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.setting.AcSettingContainer;

/**
 * @Description 对父容器UI的操作接口，用以给子fagment调用</br> 所有子容器需要继承此类
 */
public class FgSettingBase extends Fragment {
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateData();
	}
	
	public void updateData() {
		
	}
	
	public void updateUI() {
		
	}
	protected void initUI() {
		// The layout may lack a back button; the null check lets such screens share this base.
		ImageButton ibtBack = (ImageButton) getView().findViewById(R.id.back);
		if (ibtBack != null) {
			ibtBack.setOnClickListener(onBtBackClick);
		}
	}
	/**
	 * Both hooks return -1 unless a subclass overrides them.
	 */
	public int getDisplayContentType(){
		return -1;
	}
	public int getDisplayMode(){
		return -1;
	}
	public void restoreDisplay(){};
	
	private View.OnClickListener onBtBackClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			backToPre();
		}
	};
	
	public void backToPre(){
		// With any other host activity, a back click does nothing.
		if (getActivity() != null && getActivity() instanceof AcSettingContainer) {
			AcSettingContainer fca = (AcSettingContainer) getActivity();
			fca.goBack();
		}
	}
	
}
