/*
 * Robolectric test of the places screen, reached through Main's drawer. The test sets the location
 * that the system location service reports and the address that the editor's geocoder returns.
 * Then it adds one place by locating and one by an address search. It checks the stored latitudes
 * with SQL, then opens a listed place, its full map, and finally deletes it. The helpers share the
 * running Main, and each editor is taken from the starts that Main records, in order.
 */
package net.renretix.fdtodolist.positions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.search.geocode.GeoCoder;

import app.core.data.TodoDatabase;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcPositionEdit;

/**
 * Places from the drawer. The test plays the host, whose position and geocoder the location and geocoder
 * stand-ins hand on to: a place is added by locating and one by an address search, both are listed, and one is
 * shown, mapped and deleted.
 */
public class PlacesJobTest extends AppTestCase {

    /**
     * This helper does not sign in, so the caller must do that first.
     */
    private static ActivityController<Main> openPlaces() throws Exception {
        ActivityController<Main> main = AppStart.launch();
        main.get().findViewById(R.id.space9_mark).performClick();
        AppStart.settle(main.get());
        main.get().findViewById(R.id.linerPositions).performClick();
        AppStart.settle(main.get());
        return main;
    }

    /**
     * Taps "+" as on a phone, in touch mode; the host's window reports the view tree's own focus, as the
     * window manager would.
     */
    private static AcPositionEdit newPlace(Main main) throws Exception {
        // Touch mode is set before the click, so the editor is created in it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        main.findViewById(com.telly.floatingaction.R.id.add).performClick();
        AcPositionEdit edit = (AcPositionEdit) AppStart.started(main).get();
        shadowOf(edit).setCurrentFocus(edit.getWindow().getDecorView().findFocus());
        return edit;
    }

    /** The host's geocoder answers the editor's map with this address. */
    private static void geocoderFinds(AcPositionEdit edit, String line, double latitude, double longitude)
            throws Exception {
        // The editor keeps its map-library GeoCoder in a private field, and that object wraps a
        // platform Geocoder. Reflection reaches the inner one, so its shadow can be given the
        // answer.
        Field coder = AcPositionEdit.class.getDeclaredField("geoCoder");
        Field platform = GeoCoder.class.getDeclaredField("geocoder");
        coder.setAccessible(true);
        platform.setAccessible(true);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Every lookup of this Geocoder now returns this single address, whatever coordinates or
        // text it is asked about.
        shadowOf((Geocoder) platform.get(coder.get(edit))).setFromLocation(List.of(address));
    }

    /**
     * This returns the first column of the first row as text, so numbers come back in their string
     * form, such as "39.91".
     */
    private static String query(String sql) {
        return DatabaseUtils.stringForQuery(TodoDatabase.getInstance().getDatabase(), sql, null);
    }

    @Test
    public void addsAPlaceByLocatingAndOneBySearchThenShowsMapsAndDeletesOne() throws Exception {
        AppStart.signIn("places@example.com");
        ActivityController<Main> main = openPlaces();
        AcPositionEdit edit = newPlace(main.get());
        EditText field = edit.findViewById(R.id.payment_category_edit);
        field.setText("Office");
        edit.findViewById(R.id.payment_main_top_right_btn).performClick();
        // Saving with a name but no position is refused with a toast and writes no row.
        assertEquals(edit.getString(R.string.place_no_located), ShadowToast.getTextOfLatestToast());
        assertEquals("0", query("select count(*) from position"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.39);
        // The shadow LocationManager now returns this fix as the last known GPS location.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        geocoderFinds(edit, "1 East Chang'an Avenue", 39.91, 116.39);
        // After the locate click and an idle of the main looper, the found address shows as the
        // name field's hint. The typed name "Office" stays as the text.
        edit.findViewById(R.id.payment_financial_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 East Chang'an Avenue", field.getHint().toString());
        edit.findViewById(R.id.payment_main_top_right_btn).performClick();
        assertTrue(edit.isFinishing());

        edit = newPlace(main.get());
        field = edit.findViewById(R.id.payment_category_edit);
        // The geocoder answer is set before the search, so the search resolves to these
        // coordinates.
        geocoderFinds(edit, "33 Zhongguancun Street", 39.98, 116.31);
        field.setText("Library");
        edit.findViewById(R.id.payment_category_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.payment_main_top_right_btn).performClick();
        assertTrue(edit.isFinishing());
        // Each place keeps the latitude of its own lookup: the located fix for the first and the
        // search result for the second.
        assertEquals("39.91", query("select latitude from position where name='Office'"));
        assertEquals("39.98", query("select latitude from position where name='Library'"));

        ListView list = main.get().findViewById(2131231316);
        // The list is refreshed through a pause and resume, then polled until it shows both
        // places.
        main.pause().resume();
        AppStart.waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(AppStart.visibleTexts(main.get()).containsAll(List.of("Office", "Library")));
        // The order of the rows is not fixed, so the name is read from the first adapter item, a
        // map with a "name" key. The screens that follow are checked against it.
        String name = ((Map<?, ?>) list.getAdapter().getItem(0)).get("name").toString();
        list.performItemClick(list.getChildAt(0), 0, 0);
        FragmentActivity detail = (FragmentActivity) AppStart.started(main.get()).get();
        // The detail screen is polled until its delete button exists, then its title must equal
        // the clicked place's name.
        AppStart.waitFor(() -> detail.findViewById(R.id.leftButtonLayout) != null);
        assertEquals(name, ((TextView) detail.findViewById(R.id.title)).getText().toString());

        detail.findViewById(R.id.big_map).performClick();
        Activity map = AppStart.started(detail).get();
        assertEquals(name, ((TextView) map.findViewById(R.id.title)).getText().toString());
        // Pressing the map's back button finishes only the map, so the detail stays open for the
        // delete.
        map.findViewById(R.id.button_back).performClick();
        assertTrue(map.isFinishing());

        detail.findViewById(R.id.leftButtonLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment is taken as the confirmation dialog, and its left button confirms the
        // delete.
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().getFragments().get(0);
        confirm.getView().findViewById(R.id.leftButton).performClick();
        assertTrue(detail.isFinishing());
        // One of the two rows remains. Main's list drops to one only after another refresh.
        assertEquals("1", query("select count(*) from position"));
        main.pause().resume();
        AppStart.waitFor(() -> list.getAdapter().getCount() == 1);
    }
}
