/*
 * A modal loading dialog that shows a spinning FDProgress with an optional tip text. The tip
 * travels in the arguments Bundle from newInstance to onCreateDialog.
 */
package net.renretix.fdtodolist.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.renretix.fdtodolist.R;
import net.renretix.progresswheel.FDProgress;

/**
 * App module's loader dialog fragment.
 */
public class FgLoaderDialog extends DialogFragment {
    public static final String Key_LoaderTip = "loadertip";
    
    /**
     * title is stored under Key_LoaderTip and later shown as the tip text below the spinner.
     */
    public static FgLoaderDialog newInstance(String title) {
        FgLoaderDialog fgLoader = new FgLoaderDialog();
        Bundle b = new Bundle();
        b.putString(Key_LoaderTip, title);
        fgLoader.setArguments(b);
        return fgLoader;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.ez_fg_loaderdialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.ez_fg_loader, null, false);
        String tip = getArguments().getString(Key_LoaderTip);
        // When the tip is null or empty, the TextView is left untouched and keeps whatever text
        // the layout gives it.
        if (tip != null && tip.length() > 0) {
            TextView tvTip = (TextView) view.findViewById(R.id.loader_tv_tip);
            tvTip.setText(tip);
        }
        FDProgress fdPb = (FDProgress) view.findViewById(R.id.loader_pb);
        // Spinning starts as the dialog is built, at speed 5, the same speed FgFloatTip uses.
        fdPb.spin();
        fdPb.setSpinSpeed(5);
        dialog.setContentView(view);
        // Touching outside the dialog does not close it; the back key can still cancel it unless
        // the fragment is made non-cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
