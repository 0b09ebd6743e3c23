package net.renretix.fdtodolist;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.core.data.DatabaseHelper;
import app.core.data.TodoDatabase;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.appwidget.WidgetListFactory;
import net.renretix.fdtodolist.service.CoreService;
import net.renretix.fdtodolist.util.SyncHelper;
import net.renretix.fdtodolist.util.UserTeamSync;
import stubs.server.AppServer;

/**
 * Starts the program as the launcher does (Main, then the CoreService it starts after one second), from a fresh
 * app state, against the stand-in app server (stubs/server) that the setting fdtodolist.server points at.
 */
public final class AppStart {
    /** How long waitFor lets cross-thread work take: room for a loaded, shared machine. */
    private static final long WAIT_MILLIS = 60000;

    private static String server;

    private AppStart() {
    }

    /** The stand-in app server's base URL; started once per test run. */
    public static synchronized String server() {
        if (server == null) {
            try {
                server = AppServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("fdtodolist.server", server);
        }
        return server;
    }

    /** Forgets what an earlier test left in the app's singletons, as a new process would. */
    public static void reset() throws Exception {
        server();
        setStatic(TodoDatabase.class, "instance2", null);
        setStatic(DatabaseHelper.class, "instance", null);
        setStatic(CoreService.class, "running", false);
        setStatic(SyncHelper.class, "syncing", false);
        setStatic(WidgetListFactory.class, "liveFactories", 0);
        WidgetListFactory.items.clear();
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        // background work an earlier test left queued must not hold up this one's
        Constructor<?> serial = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredConstructor();
        serial.setAccessible(true);
        setStatic(AsyncTask.class, "sDefaultExecutor", serial.newInstance());
        ((Map<?, ?>) getStatic(AppPrefs.class, "settingsCache")).clear();
        ((List<?>) getStatic(AppPrefs.class, "teamList")).clear();
    }

    /** Signs a new account in as the login page does with the server's reply, before the program starts. */
    public static void signIn(String email) throws Exception {
        new TodoDatabase(RuntimeEnvironment.getApplication());
        String reply = post("/api/v6/user/base", "email=" + email + "&password=secret1&dev_id=robolectric&_data={}");
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginStatus, 0);
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyFirstOpen, 0);
        UserTeamSync.applyServerData(reply, false, false);
        AppPrefs.getInstance().loadTeams(false);
    }

    /** Posts a form to the stand-in server and returns its reply. */
    public static String post(String path, String form) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(server() + path).openConnection();
        con.setDoOutput(true);
        con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, for work that crosses threads (HTTP, AsyncTask). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    public static ActivityController<Main> launch() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        runStartedServices();
        return main;
    }

    /** Creates each service the app asked to start and hands it its intent. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (CoreService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer slide: it moves only while its window is drawn. */
    public static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(bitmap));
        }
    }

    /** Builds and shows the activity that the given one started last. */
    public static ActivityController<? extends Activity> started(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) {
            throw new AssertionError("no activity started");
        }
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup();
    }

    /** The texts a person sees in the activity's window, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Clicks the view that asks the gallery for a picture, then hands the picked image and the cropped picture
     * back to the activity as the host's gallery and crop pages would; returns the picture.
     */
    public static Bitmap pickPicture(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return picture;
    }

    /**
     * Whether an image view under the given one shows the picture, after a few frames: its middle pixel has the
     * picture's colour, which the grey placeholder has not.
     */
    public static boolean showsPicture(View under, Bitmap picture) {
        settle((Activity) under.getContext());
        return shows(under, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }

    private static boolean shows(View view, int colour) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            if (Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                    + Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), colour)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Checks that the URL serves the picture as the app uploads it (JPEG, quality 100). */
    public static void assertServes(String url, Bitmap picture) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(jpeg.toByteArray(), served.readAllBytes());
        }
    }
}
