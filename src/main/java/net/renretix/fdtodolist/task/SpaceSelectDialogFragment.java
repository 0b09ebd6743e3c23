/*
 * Lists the teams from the app preferences and lets the user pick one as the current space.
 * bindViews builds a SelectableUserAdapter over the team list and the current space id. Tapping a
 * row stores that row's id in the adapter and closes the dialog. onDismiss then reports the
 * adapter's selected id to the host activity, so a row tap, the bar button and any other close all
 * go through the same comparison.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Map;

import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.adapter.SelectableUserAdapter;
import net.renretix.fdtodolist.widget.CWButtonBar;

import app.core.session.AppPrefs;

public class SpaceSelectDialogFragment extends DialogFragment {
    private SelectableUserAdapter adapter;

    /**
     * The id the dialog opened with; onDismiss compares against it to decide whether to report.
     */
    private String curSpace = "";

    public interface OnSpaceSelectedListener {
        void onSpaceSelected(String spaceId);
    }

    private OnSpaceSelectedListener listener = null;

    public static SpaceSelectDialogFragment newInstance(String currentSpace) {
        SpaceSelectDialogFragment frag = new SpaceSelectDialogFragment();
        Bundle                    bundle = new Bundle();
        bundle.putString("curspace", currentSpace);
        frag.setArguments(bundle);
        return frag;
    }

    private void bindViews(View v) {
        curSpace = getArguments().getString("curspace");
        CWButtonBar btnBar = (CWButtonBar) v.findViewById(R.id.bottom_panel);
        btnBar.applyBarStyle();
        // Only the first flag is true, and the bar's listener just closes the dialog, so no
        // selection is ever made from the bar.
        btnBar.setButtonsVisible(true, false);
        btnBar.setButtonTexts(R.string.cancel, R.string.submit);
        btnBar.setButtonsClickListener(cancelClickListener);
        ListView spaceList = (ListView) v.findViewById(R.id.list_view);
        // onDismiss calls equals on the adapter's selected id, so that id must be non-null
        // whenever a listener is attached.
        adapter = new SelectableUserAdapter(getActivity(), R.layout.user_item, AppPrefs.getInstance().getTeamList(),
                                            curSpace);
        spaceList.setAdapter(adapter);
        spaceList.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);
        try {
            listener = (OnSpaceSelectedListener) ac;
        } catch (Exception e) {
            listener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_spaceselect, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        bindViews(v);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // report the selection only when it differs from the space the dialog was opened with
        if (listener != null) {
            // Closing without a row tap reports nothing as long as the adapter's id still equals
            // curSpace; tapping the row that is already current also reports nothing.
            if (!adapter.getSelectedId().equals(curSpace)) {
                listener.onSpaceSelected(adapter.getSelectedId());
            }
        }
        super.onDismiss(dialog);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Highlights the tapped row's panel so it shows as chosen before the dialog closes.
            LinearLayout ly = (LinearLayout) view.findViewById(R.id.frame_panel);
            ly.setSelected(true);

            // Each adapter item is a map of string fields; its "id" entry is the value that gets
            // reported.
            Map<String, String> map = (Map<String, String>) adapter.getItem(position);
            adapter.setSelectedId((String) map.get("id"));

            // The report itself happens in onDismiss, not here.
            dismiss();

        }
    };
}
