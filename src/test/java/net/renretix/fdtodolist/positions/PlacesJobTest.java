package net.renretix.fdtodolist.positions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.core.data.TodoDatabase;
import app.core.data.request.Position;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;

/**
 * J24: places from the drawer. Adding one needs a map fix or a geocode, which the map stand-ins can't
 * give here; a place already stored (as one synced from another device) is shown, mapped and deleted.
 */
public class PlacesJobTest extends AppTestCase {


    private static Activity started(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    private static ActivityController<Main> openPlaces() throws Exception {
        ActivityController<Main> main = AppStart.launch();
        main.get().findViewById(R.id.space9_mark).performClick();
        AppStart.settle(main.get());
        main.get().findViewById(R.id.linerPositions).performClick();
        AppStart.settle(main.get());
        return main;
    }

    private static long places() {
        return DatabaseUtils.queryNumEntries(TodoDatabase.getInstance().getDatabase(), "position");
    }

    @Test
    public void aPlaceIsNotSavedWithoutALocatedMap() throws Exception {
        AppStart.signIn("places1@example.com");
        Main main = openPlaces().get();
        main.findViewById(com.telly.floatingaction.R.id.add).performClick();
        Activity edit = started(main);
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) edit.findViewById(R.id.payment_category_edit)).setText("Office");
        edit.findViewById(R.id.payment_main_top_right_btn).performClick();
        assertEquals(edit.getString(R.string.place_no_located), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(0, places());
    }

    @Test
    public void showAPlaceOnItsMapsAndDeleteIt() throws Exception {
        AppStart.signIn("places2@example.com");
        Position synced = new Position(AppPrefs.getInstance().getCurrentTeamId());
        synced.putValue("name", "Library");
        synced.putValue("latitude", 39.9);
        synced.putValue("longitude", 116.4);
        synced.save();
        ActivityController<Main> main = openPlaces();
        ListView list = main.get().findViewById(2131231316);
        AppStart.waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getChildAt(0), 0, 0);
        FragmentActivity detail = (FragmentActivity) started(main.get());
        AppStart.waitFor(() -> detail.findViewById(R.id.leftButtonLayout) != null);
        assertEquals("Library", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        detail.findViewById(R.id.big_map).performClick();
        Activity map = started(detail);
        assertEquals("Library", ((TextView) map.findViewById(R.id.title)).getText().toString());
        map.findViewById(R.id.button_back).performClick();
        assertTrue(map.isFinishing());

        detail.findViewById(R.id.leftButtonLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().getFragments().get(0);
        confirm.getView().findViewById(R.id.leftButton).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(0, places());
        main.pause().resume();
        AppStart.waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
