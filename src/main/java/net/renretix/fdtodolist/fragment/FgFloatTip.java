/*
 * A dialog fragment that shows a tip text above either a spinning FDProgress or a static icon.
 * newInstance stores the tip, the loading flag and the icon resource in the arguments Bundle, so
 * they survive re-creation. onCreateDialog reads them back and shows exactly one of the spinner or
 * the icon.
 */
package net.renretix.fdtodolist.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.renretix.fdtodolist.R;
import net.renretix.progresswheel.FDProgress;

/**
 * Floating tip dialog fragment showing a tip with either a loading spinner or an icon.
 */
public class FgFloatTip extends DialogFragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateDialog, which reads
     * them.
     */
    public static final String Key_Tip = "tip";
    public static final String Key_ShowLoading = "showloading";
    public static final String Key_Icon = "icon";
    private TextView tvTip;
    private ImageView ivIcon;
    private FDProgress fdPb;

    /**
     * resIcon is a drawable resource id; it is only shown when showLoading is false.
     */
    public static FgFloatTip newInstance(String tip, boolean showLoading, int resIcon) {
        FgFloatTip fgLoader = new FgFloatTip();
        Bundle b = new Bundle();
        b.putString(Key_Tip, tip);
        b.putBoolean(Key_ShowLoading, showLoading);
        b.putInt(Key_Icon, resIcon);
        fgLoader.setArguments(b);
        return fgLoader;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog takes its look from the ez_fg_loaderdialog style, the same style
        // FgLoaderDialog uses.
        Dialog dialog = new Dialog(getActivity(), R.style.ez_fg_loaderdialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated with no parent because the dialog window has none until
        // setContentView.
        View view = inflater.inflate(R.layout.ez_dfg_floattip, null);
        String tip = getArguments().getString(Key_Tip);
        boolean showLoading = getArguments().getBoolean(Key_ShowLoading);
        int iconRes = getArguments().getInt(Key_Icon);
        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        fdPb = (FDProgress) view.findViewById(R.id.fdpb);
        tvTip.setText(tip);
        // showLoading decides which view is visible: true hides the icon and starts the spinner at
        // speed 5, false stops and hides the spinner and shows iconRes.
        if (showLoading) {
            ivIcon.setVisibility(View.GONE);
            ivIcon.setImageResource(R.drawable.icon_logo);
            fdPb.setVisibility(View.VISIBLE);
            fdPb.spin();
            fdPb.setSpinSpeed(5);
        } else {
            fdPb.stopSpinning();
            fdPb.setVisibility(View.GONE);
            ivIcon.setVisibility(View.VISIBLE);
            // If the icon argument is missing, getInt returns 0 and that value is passed to
            // setImageResource.
            ivIcon.setImageResource(iconRes);
        }
        dialog.setContentView(view);
        return dialog;
    }

}
