/*
 * Shows a person's avatar and name with four score options and reports a newly chosen score for a
 * task. newInstance turns the score text into an int, using -1 when it is not a number, and stores
 * it with the task id, avatar URL and name. bindViews loads those into the views and preselects
 * the option that matches the current score. A click on an option selects it alone and maps it
 * back to a score. If that score differs from the current one, the task id and score go to the
 * host activity before the dialog closes.
 */
package net.renretix.fdtodolist.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageViewRound;
import com.captechconsulting.captechbuzz.model.images.ImageCacheManager;

import java.util.ArrayList;

import net.renretix.fdtodolist.R;

public class ScoreDialogFragment extends DialogFragment {
    private String taskId;
    /**
     * The score the dialog opened with, or -1. It is used both to preselect an option and to
     * suppress the callback when the same option is picked again.
     */
    private int    score;
    private ArrayList<View> optionViews;

    public interface OnScoreSelectedListener {
        void onScoreSelected(String tid, int score);
    }

    private OnScoreSelectedListener listener;

    public static ScoreDialogFragment newInstance(String id, String avatar, String name, String score) {
        ScoreDialogFragment frag = new ScoreDialogFragment();
        int grade = -1;
        try {
            // Any parse failure, such as null or "abc", leaves -1, which matches no option, so
            // nothing starts selected.
            grade = Integer.parseInt(score);
        } catch (Exception ex) {
            grade = -1;
        }
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("avatar", avatar);
        bundle.putString("name", name);
        bundle.putInt("score", grade);
        frag.setArguments(bundle);
        return frag;
    }

    private void bindViews(View v) {
        NetworkImageViewRound    avatarView = (NetworkImageViewRound) v.findViewById(R.id.avatar_view);
        TextView                 nameText   = (TextView) v.findViewById(R.id.name_text);
        avatarView.setDefaultImageResId(R.drawable.account_icon);
        avatarView.setErrorImageResId(R.drawable.account_icon);
        // Default and error images are set first, so the placeholder shows while loading and stays
        // if the URL fails.
        avatarView.setImageUrl(getArguments().getString("avatar"), ImageCacheManager.b().a());
        nameText.setText(getArguments().getString("name"));
        taskId = getArguments().getString("id");
        score = getArguments().getInt("score");
        optionViews = new ArrayList<View>();
        optionViews.add(v.findViewById(R.id.option1));
        optionViews.add(v.findViewById(R.id.option2));
        optionViews.add(v.findViewById(R.id.option3));
        optionViews.add(v.findViewById(R.id.option4));
        // options map to the scores 100, 80, 60 and 30
        if (score == 100) {
            optionViews.get(0).setSelected(true);
        } else if (score == 80) {
            optionViews.get(1).setSelected(true);
        } else if (score == 60) {
            optionViews.get(2).setSelected(true);
        } else if (score == 30) {
            optionViews.get(3).setSelected(true);
        }
        for (int i = 0; i < optionViews.size(); i++) {
            optionViews.get(i).setOnClickListener(optionClickListener);
        }
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        try {
            listener = (OnScoreSelectedListener) ac;
        } catch (Exception e) {
            listener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_selectscore, container);
        bindViews(v);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compared by identity against the clicked view, so exactly one option ends up
            // selected; listeners are attached only to these four views.
            for (int i = 0; i < optionViews.size(); i++) {
                if (optionViews.get(i) == v) {
                    optionViews.get(i).setSelected(true);
                } else {
                    optionViews.get(i).setSelected(false);
                }
            }
            // The loop above always selects the clicked option, so one branch below matches and -1
            // stays only as the starting value.
            int selectedscore = -1;
            if (optionViews.get(0).isSelected()) {
                selectedscore = 100;
            } else if (optionViews.get(1).isSelected()) {
                selectedscore = 80;
            } else if (optionViews.get(2).isSelected()) {
                selectedscore = 60;
            } else if (optionViews.get(3).isSelected()) {
                selectedscore = 30;
            }
            // Re-picking the preselected option, say 80 when the dialog opened with "80", just
            // closes without a callback.
            if (selectedscore != score && listener != null) {
                listener.onScoreSelected(taskId, selectedscore);
            }
            dismiss();
        }
    };

}
