/*
 * System settings screen with two choice rows and two switches. Each row opens a single-choice
 * dialog that stores the picked index in AppPrefs and redraws its label from the same string
 * array. The notification switch stores 1 or 0 and then starts CoreService with a settings action.
 * The password switch either opens AcSettingOpenPw or clears the stored password. Views are wired
 * in setupViews from every onResume, so returning from the password screen re-reads the switch
 * state from prefs.
 */
package net.renretix.fdtodolist.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import com.kyleduo.switchbutton.SwitchButton;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.service.CoreService;

import app.core.session.AppPrefs;

/**
 *@description : 系统设置
 */
public class AcSettingSystem extends SwipeBackActivity{

    /**
     * Set in onCreate; the listeners use it, and they are attached only in setupViews from
     * onResume, which runs after onCreate.
     */
    private Context hostContext;


    private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.op_btn_header_back){
				exitWithAnimation();
			}
		}
	};
	
	/**
	 * Handles taps on the two setting rows; each row opens the dialog that edits its preference.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btn_abstract){
				showAbstractDialog();
			}else if(v.getId()==R.id.btn_show_second){
				showSecondChoiceDialog();
			}
		}
	};
	
	
	/**
	 * Handles both switches, told apart by view id: each change is written to AppPrefs at once, so
	 * no separate save step exists.
	 */
	private CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId()==R.id.switch_abstract){
				AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyShowAbstractNotif,isChecked?1:0);
				// The service gets only the action string, so it must read the new value back from
				// AppPrefs.
				Intent svc=new Intent(hostContext,CoreService.class);
				svc.setAction("net.renretix.fdtodolist.noti_task_abstract_setting");
				hostContext.startService(svc);
			}else if(buttonView.getId()==R.id.switch_open_password){
				// Turning the switch on does not store anything here; the switch shows on only
				// after AcSettingOpenPw stores a password and refreshPasswordSwitch runs on the
				// next onResume.
				if(isChecked){
					Intent intent = new Intent();
					intent.setClass(hostContext, AcSettingOpenPw.class);
					startActivity(intent);
					overridePendingTransition(R.anim.come_in, R.anim.hold);
				}else{
					AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAccessPassword,"");
				}
			}
		}
	};
	
	/**
	 * Called after finish(), so this transition follows the one that finish() sets.
	 */
	private void exitWithAnimation() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.go_out_l);
    }
	
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(2130837516, 2130837519);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_setting_system);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);//只监听左侧边
		hostContext = this;
	}
	
	
	/**
     * 显示二级内容选项Dialog
     */
	private void showSecondChoiceDialog() {
		// The preselected item is the stored timeline order, so that value must be a valid index
		// into option_second_arr.
		new AlertDialog.Builder(hostContext).setTitle(getString(R.string.option_display_second))
		.setSingleChoiceItems(getResources().getStringArray(R.array.option_second_arr), AppPrefs.getInstance().getTimeLineOrder(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tapped index is stored as is and is the same index
						// refreshSecondLabel later uses, e.g. picking the third item stores 2.
						AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyTimeLineOrder,which);
						refreshSecondLabel();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * 顯示抽屉内容Dialog
	 */
	private void showAbstractDialog() {
		new AlertDialog.Builder(hostContext).setTitle(getString(R.string.drawer_abstract))
				.setSingleChoiceItems(getResources().getStringArray(R.array.drawer_abstract_arr), AppPrefs.getInstance().getMainInterfacePref(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyMainInterfacePref,which);
						String abstractStr = "the click ed :"+which;
						refreshAbstractLabel();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

    /**
     * Runs on every onResume, so the labels and switches always reflect the current prefs after
     * returning from another screen.
     */
    private void setupViews() {
		
		//headers
		((ImageButton)findViewById(R.id.op_btn_header_back)).setOnClickListener(backClickListener);
		
		//show abstract
		((LinearLayout)findViewById(R.id.btn_abstract)).setOnClickListener(itemClickListener);
		((LinearLayout)findViewById(R.id.btn_show_second)).setOnClickListener(itemClickListener);
		
		SwitchButton switch1 = (SwitchButton)findViewById(R.id.switch_abstract);
		switch1.setChecked(AppPrefs.getInstance().getBoolean(AppPrefs.keyShowAbstractNotif));
		switch1.setOnCheckedChangeListener(switchChangeListener);
		
		SwitchButton switch2 = (SwitchButton)findViewById(R.id.switch_open_password);
		// Sets the switch from the stored password before the listener is attached again.
		refreshPasswordSwitch();
		switch2.setOnCheckedChangeListener(switchChangeListener);
		
		refreshAbstractLabel();
		refreshSecondLabel();
	}

    /**
     * Looks up the label text by the stored index, so an index outside drawer_abstract_arr would
     * throw ArrayIndexOutOfBoundsException.
     */
    private void refreshAbstractLabel() {
	    String abstractStr = "the main face:"+AppPrefs.getInstance().getMainInterfacePref();
	    ((TextView)findViewById(R.id.label_abstract)).setText(getResources().getStringArray(R.array.drawer_abstract_arr)[AppPrefs.getInstance().getMainInterfacePref()]);
	}


	private void refreshPasswordSwitch() {
		SwitchButton switch2 = (SwitchButton)findViewById(R.id.switch_open_password);
		String pw = AppPrefs.getInstance().getString(AppPrefs.keyAccessPassword);
		// On only for a non-empty password of exactly four characters, e.g. "1234" turns it on
		// while "" or "12345" leave it off.
		switch2.setChecked(!TextUtils.isEmpty(pw) && pw.length()==4);
		String aa = "the pw is:"+pw;
		
	}


	private void refreshSecondLabel() {
		((TextView)findViewById(R.id.label_show_second)).setText(getResources().getStringArray(R.array.option_second_arr)[AppPrefs.getInstance().getTimeLineOrder()]);
	}

	/**
	 * Closes the page timing opened in onResume with the same page name.
	 */
	@Override
     protected void onPause() {
         super.onPause();
         MobclickAgent.onPageEnd("SettingsSysPreference");
         MobclickAgent.onPause(this);
     }

     @Override
     protected void onResume() {
         super.onResume();
         setupViews();
         MobclickAgent.onPageStart("SettingsSysPreference");
         MobclickAgent.onResume(this);
     }
}
