/*
 * Dialog for rating a member with one of four fixed scores: 100, 80, 60 or 30. newInstance parses
 * the score text and stores it in the arguments with the id, avatar URL and name. initView shows
 * the avatar and the name and preselects the button that matches the score. A tap selects only
 * that button, maps it to its score, reports the score to a hosting ScoreListener only if it
 * differs from the starting one, and dismisses.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;

import net.renretix.fdtodolist.R;

/**
 * 弹出的成员评分框
 * 
 */
public class FgDialogMemberRate extends DialogFragment {

	private static final String Key_Id = "id";
	private static final String Key_Score = "score";
	private static final String Key_Avatar = "avatar";
	private static final String Key_Name = "name";

	private String id;
	private int score;

	private ArrayList<View> scoreBts;

	private ScoreListener listener;

	public static FgDialogMemberRate newInstance(String id, String avatarUrl, String name, String score) {
		FgDialogMemberRate fg = new FgDialogMemberRate();

		// Stays -1 when score is null or not an integer, since parseInt then throws; with "abc" no
		// button is preselected.
		int theScore = -1;
		try {
			theScore = Integer.parseInt(score);
		} catch (Exception e) {
			Log.e("ICY", "e----------------");
		}

		Bundle b = new Bundle();
		b.putString(Key_Id, id);
		b.putString(Key_Avatar, avatarUrl);
		b.putString(Key_Name, name);
		b.putInt(Key_Score, theScore);
		fg.setArguments(b);
		return fg;
	}

	public interface ScoreListener {
		public void onScore(String id, int score);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.ez_dfg_member_rate, container);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that doesn't implement ScoreListener leaves listener null, so taps only
			// dismiss.
			listener = (ScoreListener) activity;
		} catch (Exception e) {
			listener = null;
		}
	}

	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private void initView(View v) {
		NetworkImageViewRound memberPic = (NetworkImageViewRound) v.findViewById(R.id.avatar);
		TextView tvName = (TextView) v.findViewById(R.id.name);

		memberPic.setDefaultImageResId(R.drawable.icon_avatar_default);
		memberPic.setErrorImageResId(R.drawable.icon_avatar_default);
		memberPic.setImageUrl(this.getArguments().getString(Key_Avatar), ImageCacheManager.getInstance().getImageLoader());

		tvName.setText(this.getArguments().getString(Key_Name));

		id = getArguments().getString(Key_Id);
		score = getArguments().getInt(Key_Score);

		// Order matters: indices 0 to 3 stand for 100, 80, 60 and 30, both here and in
		// onScoresClick.
		scoreBts = new ArrayList<View>();
		scoreBts.add(v.findViewById(R.id.score_a));
		scoreBts.add(v.findViewById(R.id.score_b));
		scoreBts.add(v.findViewById(R.id.score_c));
		scoreBts.add(v.findViewById(R.id.score_d));
		
		// Only these exact values preselect a button, so a score such as 90 leaves all four
		// unselected.
		if(score == 100){
			scoreBts.get(0).setSelected(true);
		}else if(score == 80){
			scoreBts.get(1).setSelected(true);
		}else if(score == 60){
			scoreBts.get(2).setSelected(true);
		}else if(score == 30){
			scoreBts.get(3).setSelected(true);
		}
		for (int i = 0; i < scoreBts.size(); i++) {
			scoreBts.get(i).setOnClickListener(onScoresClick);
		}
	}
	
	private View.OnClickListener onScoresClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compares views by reference, so only the tapped button stays selected.
			for (int i = 0; i < scoreBts.size(); i++) {
				if (scoreBts.get(i) == v) {
					scoreBts.get(i).setSelected(true);
				} else {
					scoreBts.get(i).setSelected(false);
				}
			}
			// The listener is set only on the four score buttons, so one of them is always
			// selected and -1 is never reported.
			int newScore = -1;
			if (scoreBts.get(0).isSelected()) {
				newScore = 100;
			} else if (scoreBts.get(1).isSelected()) {
				newScore = 80;
			} else if (scoreBts.get(2).isSelected()) {
				newScore = 60;
			} else if (scoreBts.get(3).isSelected()) {
				newScore = 30;
			}

			// Tapping the current score reports nothing. If the score started at 80 and the third
			// button is tapped, 60 is reported; if it started at -1, any tap reports.
			if (newScore != score) {
				if (listener != null) {
					listener.onScore(id, newScore);
				}
			}

			// Dismisses after every tap, whether or not it reported a score.
			dismiss();
		}
	};
}
