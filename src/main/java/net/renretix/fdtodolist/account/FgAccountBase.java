/*
 * Base fragment for the account screens. Once the activity is created it wires the back button
 * through initUI, and on every resume it calls the updateData hook. Back navigation asks the host
 * activity to close the container, but only if the host implements FgActionListener. Subclasses
 * override initUI and call super first, so the back button keeps its listener.
 */
package net.renretix.fdtodolist.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import net.renretix.fdtodolist.R;

public class FgAccountBase extends Fragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement the interface, the cast throws; the catch leaves the
            // listener null, and backToPre then does nothing.
            fgActionListener = (FgActionListener) activity;
        } catch (Exception e) {
            fgActionListener = null;
        }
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
        ImageButton ibtBack = (ImageButton) getView().findViewById(R.id.back);
        if (ibtBack != null) {
            ibtBack.setOnClickListener(onBtBackClick);
        }
    }

    protected FgActionListener fgActionListener;

    public static interface FgActionListener {
        public void finishContainer();
    }

    private View.OnClickListener onBtBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            backToPre();
        }
    };

    public int getDisplayContentType() {
        return -1;
    }

    public int getDisplayMode() {
        return -1;
    }

    public void restoreDisplay() {
    }

    public void backToPre() {
        if (fgActionListener != null) {
            fgActionListener.finishContainer();
        }
    }
}
