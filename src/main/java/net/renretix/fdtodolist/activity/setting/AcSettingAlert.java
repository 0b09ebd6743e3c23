/*
 * Edits the alert preferences: a ring switch and a vibrate switch, an alarm ringtone chosen
 * through the system picker, and three reminder times set in a ReminderTimeDialog. All values live
 * in the AppPrefs singleton. initView loads them into the views on each resume, and each change is
 * written back with saveSettingSynced. The time dialog reports back through onTimeSelected, which
 * stores the value under the key the dialog was opened with, redraws the three labels and
 * reschedules the system alerts. The ringtone picker answers through onActivityResult under
 * request code 11.
 */
package net.renretix.fdtodolist.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import com.kyleduo.switchbutton.SwitchButton;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.d.b.ReminderTimeDialog;
import net.renretix.fdtodolist.util.AlertHelper;
import app.core.session.AppPrefs;

/**
 * 提醒设置
 */
public class AcSettingAlert extends SwipeBackActivity implements ReminderTimeDialog.ReminderTimeListener {

	private Context context;

	private TextView ringtoneNameView;
    /**
     * The three time labels show the values behind the st, nt and wt layouts, read through the
     * morning, night and week getters.
     */
    private TextView firstTimeView;
    private TextView secondTimeView;
    private TextView thirdTimeView;

    private SwitchButton alarmSwitch;
    private SwitchButton notifySwitch;

    /**
     * Kept so that a new tap can dismiss the dialog already open before showing another one. This
     * leaves at most one picker on screen.
     */
    private ReminderTimeDialog timePickerDialog;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_btn_back:
                    goBack();
                    break;
            }
        }
    };


    /**
     * Stores each switch as 1 or 0. switch_notify writes keyAlertRing and switch_alarm writes
     * keyAlertVibrate, which is the same pairing initView uses when it loads them.
     */
    private CompoundButton.OnCheckedChangeListener switchCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton.getId() == R.id.switch_notify) {
                if (isChecked) {
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAlertRing, 1);
                } else {
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAlertRing, 0);
                }
            } else if (compoundButton.getId() == R.id.switch_alarm) {
                if (isChecked) {
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAlertVibrate, 1);
                } else {
                    AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAlertVibrate, 0);
                }
            }
        }
    };

    private View.OnClickListener ringtonePickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Asks the system picker for alarm sounds only and hides the silent entry. If no
                // activity can handle the picker intent, the catch shows a toast.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.settings_dnd_ringtone_pick_title));
                // Request code 11 must match the check in onActivityResult, or the picked ringtone
                // is ignored.
                startActivityForResult(intent, 11);
            } catch (Exception ex) {
                Toast.makeText(context, getString(R.string.settings_ringtone_pick_failed), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The tapped layout chooses the pref key the dialog will edit and the stored time it starts
     * from. Any other view falls back to the morning setting.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyName;
            long savedTime;
            if (v.getId() == R.id.alert_st_layout) {
                keyName = AppPrefs.keyAlertMorningArrange;
                savedTime = AppPrefs.getInstance().getAlertMorningArrangeTime();
            } else if (v.getId() == R.id.alert_nt_layout) {
                keyName = AppPrefs.keyAlertNightReview;
                savedTime = AppPrefs.getInstance().getAlertNightReviewTime();
            } else if (v.getId() == R.id.alert_wt_layout) {
                keyName = AppPrefs.keyAlertWeekReview;
                savedTime = AppPrefs.getInstance().getAlertWeekReviewTime();
            } else {
                keyName = AppPrefs.keyAlertMorningArrange;
                savedTime = AppPrefs.getInstance().getAlertMorningArrangeTime();
            }
            if (timePickerDialog != null) {
                timePickerDialog.dismiss();
            }
            FragmentManager fm = getSupportFragmentManager();
            // The key goes into the dialog so it can be passed back unchanged to onTimeSelected,
            // which uses it as the save key.
            timePickerDialog = ReminderTimeDialog.newInstance(savedTime, keyName);
            timePickerDialog.show(fm, "");
        }
    };

    /**
     * Called on every resume, so the switches, the ringtone name and the time labels show the
     * prefs as they stand now.
     */
    private void initView() {
        View theBackImgBtn = findViewById(R.id.img_btn_back);
        theBackImgBtn.setOnClickListener(backListener);

        LinearLayout layoutRingtonePick = (LinearLayout) findViewById(R.id.alert_ringpick_layout);
        layoutRingtonePick.setOnClickListener(ringtonePickListener);

        LinearLayout layoutFirstTimePick = (LinearLayout) findViewById(R.id.alert_st_layout);
        LinearLayout layoutSecondTimePick = (LinearLayout) findViewById(R.id.alert_nt_layout);
        LinearLayout layoutThirdTimePick = (LinearLayout) findViewById(R.id.alert_wt_layout);
        layoutFirstTimePick.setOnClickListener(timeClickListener);
        layoutSecondTimePick.setOnClickListener(timeClickListener);
        layoutThirdTimePick.setOnClickListener(timeClickListener);

        alarmSwitch = (SwitchButton) findViewById(R.id.switch_alarm);
        notifySwitch = (SwitchButton) findViewById(R.id.switch_notify);
        ringtoneNameView = (TextView) findViewById(R.id.tv_ringtone_name);
        firstTimeView = (TextView) findViewById(R.id.tv_alert_st);
        secondTimeView = (TextView) findViewById(R.id.tv_alert_nt);
        thirdTimeView = (TextView) findViewById(R.id.tv_alert_wt);

        boolean alarmUseVibrate = AppPrefs.getInstance().getBoolean(AppPrefs.keyAlertVibrate);
        boolean alarmUseRing = AppPrefs.getInstance().getBoolean(AppPrefs.keyAlertRing);
        // On the first call the listeners are attached only after setChecked. Loading the stored
        // state therefore does not trigger a save.
        alarmSwitch.setChecked(alarmUseVibrate);
        notifySwitch.setChecked(alarmUseRing);
        alarmSwitch.setOnCheckedChangeListener(switchCheckListener);
        notifySwitch.setOnCheckedChangeListener(switchCheckListener);

        // Any failure is swallowed, such as an unparsable URI, a null Ringtone or a failed title
        // lookup, and the label keeps its previous text.
        try {
            Uri ringtoneUri = Uri.parse(AppPrefs.getInstance().getAlertRingUri());
            Ringtone selectedRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
            String ringtoneName = selectedRingtone.getTitle(context);
            ringtoneNameView.setText(ringtoneName);
        } catch (Exception ignored) {

        }

        refreshFirstTimeText();
        refreshSecondTimeText();
        refreshThirdTimeText();
    }

    /**
     * Splits the stored count with /60 and %60, so 510 gives 8 and 30 for the format. A negative
     * value shows the invalid text instead.
     */
    private void refreshFirstTimeText() {
        long savedTime = AppPrefs.getInstance().getAlertMorningArrangeTime();
        if (savedTime >= 0) {
            long hours = savedTime / 60;
            long minutes = savedTime % 60;
            firstTimeView.setText(getString(R.string.setting_alert_format, hours, minutes));
        } else {
            firstTimeView.setText(R.string.setting_alert_invalid);
        }
    }

    private void refreshSecondTimeText() {
        long savedTime = AppPrefs.getInstance().getAlertNightReviewTime();
        // Zero or a positive value is formatted. A negative value shows the invalid text.
        if (savedTime >= 0) {
            // Same split as the morning label: 1290 gives 21 and 30.
            long hours = savedTime / 60;
            long minutes = savedTime % 60;
            secondTimeView.setText(getString(R.string.setting_alert_format, hours, minutes));
        } else {
            secondTimeView.setText(R.string.setting_alert_invalid);
        }
    }

    /**
     * Uses the same /60 and %60 split but feeds the week format. A stored 125 passes 2 and 5 as
     * its two arguments.
     */
    private void refreshThirdTimeText() {
        long savedTime = AppPrefs.getInstance().getAlertWeekReviewTime();
        if (savedTime >= 0) {
            long days = savedTime / 60;
            long hours = savedTime % 60;
            thirdTimeView.setText(getString(R.string.setting_alert_scheme_week_format, days, hours));
        } else {
            thirdTimeView.setText(R.string.setting_alert_invalid);
        }
    }

    /**
     * ReminderTimeDialog calls this with the chosen value and the key it was created with. The key
     * is not checked here, so all three labels are redrawn. Rescheduling the system alerts
     * afterwards makes the new time take effect.
     */
    @Override
    public void onTimeSelected(long interval, String keyName) {
        AppPrefs.getInstance().saveSettingSynced(keyName, interval);
        refreshFirstTimeText();
        refreshSecondTimeText();
        refreshThirdTimeText();
        AlertHelper.scheduleSystemAlerts(context);
    }

    private void goBack() {
        finish();
        overridePendingTransition(R.anim.enter_pop_anim, R.anim.exit_pop_anim);
    }

    @Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_in_from_top,
				R.anim.push_out_to_bottom);
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the picker's request 11 with RESULT_OK is handled. A cancelled pick changes neither
        // the prefs nor the label.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            try {
                // A null data intent or a null picked URI throws before anything is saved. The
                // catch swallows it, leaving the prefs and the label unchanged.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                String title;

                // save picked ringtone
                AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyAlertRingType, uri.toString());

                // get title
                Ringtone ut = RingtoneManager.getRingtone(context, uri);
                title = ut.getTitle(context);
                ringtoneNameView.setText(title);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout and swipe-back are set up here. View wiring waits for onResume through
		// initView.
		setContentView(R.layout.ac_setting_alert);
		SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
		swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		context = this;
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page with the "SettingsAlert" tag, matching the onPageStart call in onResume.
        MobclickAgent.onPageEnd("SettingsAlert");
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
        initView();
        MobclickAgent.onPageStart("SettingsAlert");
        MobclickAgent.onResume(this);
	}

}
