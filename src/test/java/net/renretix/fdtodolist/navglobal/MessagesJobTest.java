/*
 * End-to-end tests of the messages screen. The helpers create accounts, a team and join requests
 * by posting straight to the server API through AppStart.post. The tests then launch Main, open
 * the messages screen from the drawer, and drive its list and detail screens with clicks and
 * synthetic touch events. After each UI action, the server's state is read again through the same
 * API with inbox, so the assertions check what the app actually sent. Each click only records an
 * intent; the helper start then builds the activity from that intent. Because server replies
 * arrive asynchronously, every wait polls a condition with AppStart.waitFor.
 */
package net.renretix.fdtodolist.navglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcMsgContent;
import net.renretix.fdtodolist.nav.FgNav;
import net.renretix.fdtodolist.service.JobSupport;

/** Messages from the drawer's message button: list, detail, accept or refuse a join request, delete. */
public class MessagesJobTest extends AppTestCase {

    /** Logs in on the stand-in server as another device and returns the auth form fields. */
    private static String auth(String reply) throws Exception {
        // Parses a login or sign-up reply into form fields that later posts prepend, such as
        // user_id=...&login_id=...&token=...; getString throws JSONException if any of the three
        // keys is missing, which fails the calling test.
        JSONObject o = new JSONObject(reply);
        return "user_id=" + o.getString("user_id") + "&login_id=" + o.getString("login_id") + "&token=" + o.getString("token");
    }

    /** The owner's trial team space on the server; returns its id. */
    private static String ownerTeam(String ownerEmail) throws Exception {
        // Logs the owner in with dev_id=other, a device id distinct from the one the app itself
        // uses, and reuses the returned fields to create the team.
        String owner = auth(AppStart.post("/api/v6/user/login", "email=" + ownerEmail + "&password=secret1&dev_id=other"));
        // The team is named Crew, and the tests match row texts ending in "join team Crew", so the
        // name here and those strings must stay in step.
        JSONObject reply = new JSONObject(AppStart.post("/api/v6/team/base",
                owner + "&name=Crew&total_size=5&price_type=1&_try=1&original_price=25"));
        return reply.getJSONObject("team").getString("id");
    }

    /** A new account asks to join the team; returns its auth fields. */
    private static String askToJoin(String email, String teamId) throws Exception {
        // Registers the account through user/base, so each email should be unused on the server.
        // It then posts a message with type 1, event 11 and a _data JSON object that carries the
        // team id.
        String user = auth(AppStart.post("/api/v6/user/base", "email=" + email + "&password=secret1&dev_id=phone"));
        String reply = AppStart.post("/api/v6/message/base", user + "&type=1&event=11&_data={\"id\":\"" + teamId + "\"}");
        // The setup fails here, before any UI is touched, unless the server answers with status
        // "0".
        assertEquals("0", new JSONObject(reply).getString("status"));
        return user;
    }

    /** The messages the server holds for an account. */
    private static JSONArray inbox(String user) throws Exception {
        // Reads messages from the same endpoint used to send them, with _method=GET. Callers take
        // index 0 of the data array, so they rely on the order the server returns.
        return new JSONObject(AppStart.post("/api/v6/message/base", user + "&_method=GET")).getJSONArray("data");
    }

    /**
     * Reads the intent recorded by the last startActivity, loads its class by name and runs setup
     * (create, start, resume). If nothing was started, the intent is null and getComponent throws.
     * The unchecked cast trusts the caller's type argument.
     */
    private static <T extends Activity> ActivityController<T> start(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    /** Opens the messages screen from the drawer's message button. */
    private static ActivityController<AcNavGlobalContainer> openMessages(Main main) throws Exception {
        // Clicking button_help in the drawer fragment only records an intent; start turns that
        // intent into the messages activity.
        FgNav nav = (FgNav) main.getSupportFragmentManager().findFragmentById(R.id.nav_fragment_container);
        nav.getView().findViewById(R.id.button_help).performClick();
        return start(main);
    }

    /** Waits for the list to show rows from the server, then opens the row that shows the text. */
    private static AcMsgContent open(AcNavGlobalContainer screen, String text) throws Exception {
        // The pull-to-refresh view wraps a ListView whose adapter is a HeaderViewListAdapter, so
        // the wait counts only message rows on the wrapped adapter, not header or footer views.
        ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.ptl_msglist)).getRefreshableView();
        AppStart.waitFor(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Positions here come from the outer adapter, headers included, which is the numbering
        // performItemClick expects. getView with a null convertView builds a fresh row just to
        // read its texts.
        for (int pos = 0; pos < lv.getAdapter().getCount(); pos++) {
            View row = lv.getAdapter().getView(pos, null, lv);
            if (rowTexts(row).contains(text)) {
                lv.performItemClick(row, pos, pos);
                return MessagesJobTest.<AcMsgContent>start(screen).get();
            }
        }
        // Also reached when the wanted row exists on the server but is on a page not yet loaded.
        throw new AssertionError(text + " not listed");
    }

    /**
     * Depth-first walk that joins the text of every TextView, Buttons included, each followed by
     * '|'. For example, a row with "ann" and "ann asks to join team Crew" gives "ann|ann asks to
     * join team Crew|". Callers use contains, so a text can also match part of a longer one.
     */
    private static String rowTexts(View row) {
        StringBuilder b = new StringBuilder();
        if (row instanceof TextView) b.append(((TextView) row).getText()).append('|');
        if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) b.append(rowTexts(((ViewGroup) row).getChildAt(i)));
        }
        return b.toString();
    }

    /** Clicks the operate button with the text and waits for the screen to close. */
    private static void answer(AcMsgContent detail, int textId) throws Exception {
        // Buttons are found by their label, not their position. Every button whose label equals
        // the string is clicked; if none matches, nothing is clicked and the finishing wait below
        // is never met.
        LinearLayout buttons = (LinearLayout) detail.findViewById(R.id.operate_buttons);
        String text = detail.getString(textId);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // The cast requires every child of operate_buttons to be a Button; any other view
            // throws ClassCastException.
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(text)) b.performClick();
        }
        AppStart.waitFor(detail::isFinishing);
    }

    /** Drags the list up from near its bottom, as a finger pulling from the end does, and lets go. */
    private static void pullFromEnd(PullToRefreshListView view) {
        // A height of zero means layout has not run, and the coordinates below would be
        // meaningless.
        assertTrue(view.getHeight() > 0);
        // Starts 5 px above the bottom edge at the horizontal centre. On a 1000 px tall view, y
        // runs 995, 975, 965, 595, and the last value is repeated for ACTION_UP.
        float x = view.getWidth() / 2f, y = view.getHeight() - 5;
        float[] ys = {y, y - 20, y - 30, y - 400, y - 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All events share down time t and are spaced 10 ms apart in event time. Each event comes
        // from obtain's pool and is recycled once it has been dispatched.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** After a pull from the list's end, coming back to the list shows its first page again. */
    @Test
    public void returningAfterAPullFromTheEndShowsTheFirstPage() throws Exception {
        // dan's join request is in chief's inbox before Main launches, so the first load has at
        // least one row.
        AppStart.signIn("chief@example.com");
        askToJoin("dan@example.com", ownerTeam("chief@example.com"));
        Main main = AppStart.launch().get();
        ActivityController<AcNavGlobalContainer> list = openMessages(main);
        PullToRefreshListView view = (PullToRefreshListView) list.get().findViewById(R.id.ptl_msglist);
        ListAdapter rows = ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
        AppStart.waitFor(() -> rows.getCount() > 0);
        // The first page's row count is kept to compare against after the pull and after the
        // return.
        int shown = rows.getCount();

        pullFromEnd(view);
        // Checked straight after dispatch, so a drag that never started a refresh fails here
        // rather than passing the wait below.
        assertTrue(view.isRefreshing());
        AppStart.waitFor(() -> !view.isRefreshing());
        // With a single message there is nothing beyond the first page, so loading from the end
        // must leave the count unchanged.
        assertEquals(shown, rows.getCount());

        // Pause then resume stands for coming back to the screen. The count must settle at the
        // first page's size, with dan's request again in row 0.
        list.pause().resume();
        AppStart.waitFor(() -> rows.getCount() == shown);
        assertTrue(rowTexts(rows.getView(0, null, view.getRefreshableView())).contains("dan asks to join team Crew"));
    }

    /** A pull from the end that fails, on an expired token that can't be renewed, asks for the same page next time. */
    @Test
    public void aFailedPullFromTheEndAsksForTheSamePageAgain() throws Exception {
        // The loop runs 101 times, i from 0 to 100. The first load shows 100 rows, so one pull
        // from the end has exactly one more row to fetch.
        AppStart.signIn("host@example.com");
        String teamId = ownerTeam("host@example.com");
        for (int i = 0; i <= 100; i++) askToJoin("guest" + i + "@example.com", teamId);
        Main main = AppStart.launch().get();
        // the start's sync ends first, so its reload of page 1 can't replace the pages pulled here
        List<Intent> exits = JobSupport.listen("net.renretix.fdtodolist.sync_exit");
        // listen is registered before runUntil drives the jobs, so the first sync_exit broadcast
        // cannot be missed.
        JobSupport.runUntil(() -> exits.size() >= 1);
        AcNavGlobalContainer screen = openMessages(main).get();
        PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(R.id.ptl_msglist);
        ListAdapter rows = ((HeaderViewListAdapter) view.getRefreshableView().getAdapter()).getWrappedAdapter();
        AppStart.waitFor(() -> rows.getCount() == 100);
        // Scrolls until the last visible position is the list's last one, headers and footers
        // included, so the upward drag starts at the end of the list.
        ListView lv = view.getRefreshableView();
        while (lv.getLastVisiblePosition() < lv.getCount() - 1) lv.scrollListBy(lv.getHeight());

        // what the login page keeps for an email account signed in from this device, which a token renewal sends
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyLoginAccountType, -1);
        AppPrefs.getInstance().saveSettingSynced(AppPrefs.keyDevId, "robolectric");
        // The wrong password makes the renewal login fail, so the pull with the expired token
        // cannot recover and ends in an error toast.
        AppPrefs.getInstance().setPassword("wrong1");
        // The real token is kept so it can be put back after the failure.
        String token = AppPrefs.getInstance().getString(AppPrefs.keyToken);
        AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyToken, "expired");
        // The failure is detected by a new toast appearing, not by its text.
        int toasts = ShadowToast.shownToastCount();
        pullFromEnd(view);
        AppStart.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Lets the failed load's remaining main-thread work finish before the valid token is
        // restored.
        AppStart.settle(screen);

        // With the valid token back, the count reaches 101 only if this pull asks for the second
        // page, the same one the failed pull asked for.
        AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyToken, token);
        pullFromEnd(view);
        AppStart.waitFor(() -> rows.getCount() == 101);
    }

    /** Leaving the messages screen while its list is on the way shows no error from the closed screen. */
    @Test
    public void aReplyArrivingAfterTheScreenClosedIsDropped() throws Exception {
        // A fresh account with no team and no requests, so the inbox is empty.
        AppStart.signIn("quiet@example.com");
        Main main = AppStart.launch().get();
        List<Intent> exits = JobSupport.listen("net.renretix.fdtodolist.sync_exit");
        JobSupport.runUntil(() -> exits.size() >= 1);
        ActivityController<AcNavGlobalContainer> list = openMessages(main);
        // The test reads the fragment's dataLoaded and requestQueue fields directly.
        MessageListFragment shown = (MessageListFragment) list.get().getSupportFragmentManager().findFragmentById(R.id.layoutContent);
        // The first load must finish so that the listener below sees only the reload that resume
        // starts.
        AppStart.waitFor(() -> shown.dataLoaded);
        // the reload's reply for the empty inbox waits on the main thread while the screen closes
        AtomicBoolean posted = new AtomicBoolean();
        // Volley reports REQUEST_NETWORK_DISPATCH_FINISHED once the network dispatcher is done
        // with a request, so the flag means the reply now only awaits delivery.
        shown.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) posted.set(true);
        });
        int toasts = ShadowToast.shownToastCount();
        list.pause().resume();
        // A plain sleep loop, capped at 60000 ms by the assertion. It runs nothing on the main
        // thread while it waits, so the reply stays undelivered.
        long end = System.currentTimeMillis() + 60000;
        while (!posted.get()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The screen is destroyed while its reply is still pending. settle then lets the reply be
        // handled, and an unchanged toast count shows that no error was shown.
        list.pause().stop().destroy();
        AppStart.settle(main);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * ann and bob both ask to join. The owner accepts ann, refuses bob, reopens bob's answered
     * request and deletes it, and checks each step against the server.
     */
    @Test
    public void joinRequestsAreListedAnsweredAndDeleted() throws Exception {
        AppStart.signIn("owner@example.com");
        String teamId = ownerTeam("owner@example.com");
        String ann = askToJoin("ann@example.com", teamId);
        String bob = askToJoin("bob@example.com", teamId);
        Main main = AppStart.launch().get();

        ActivityController<AcNavGlobalContainer> list = openMessages(main);
        AcNavGlobalContainer screen = list.get();

        AcMsgContent detail = open(screen, "ann asks to join team Crew");
        // The detail must show the sender's nickname, the request text and both answer labels.
        assertTrue(AppStart.visibleTexts(detail).containsAll(java.util.Arrays.asList("ann", "ann asks to join team Crew",
                detail.getString(R.string.scr_agree_request), detail.getString(R.string.btn_refuse_request))));
        answer(detail, R.string.scr_agree_request);
        // Agreeing sends ann a reply with event 12 and operate 1. Refusing bob below must give
        // operate 2.
        JSONObject reply = inbox(ann).getJSONObject(0);
        assertEquals("12", reply.getString("event"));
        assertEquals(1, reply.getJSONObject("content").getInt("operate"));

        // Pause and resume reload the list, so the next detail is opened from fresh rows.
        list.pause().resume();
        detail = open(screen, "bob asks to join team Crew");
        answer(detail, R.string.btn_refuse_request);
        assertEquals(2, inbox(bob).getJSONObject(0).getJSONObject("content").getInt("operate"));

        list.pause().resume();
        detail = open(screen, "bob asks to join team Crew");
        // After the refusal, the reopened request shows scr_refused.
        assertTrue(AppStart.visibleTexts(detail).contains(detail.getString(R.string.scr_refused)));
        detail.findViewById(R.id.btn_delete).performClick();
        AppStart.waitFor(detail::isFinishing);
        // Logs in again as the owner on device other, to read the server's inbox after the delete.
        String owner = auth(AppStart.post("/api/v6/user/login", "email=owner@example.com&password=secret1&dev_id=other"));
        // One message left, and it is ann's, so the delete removed bob's request on the server and
        // nothing else.
        assertEquals(1, inbox(owner).length());
        assertTrue(inbox(owner).getJSONObject(0).getString("from_user_nickname").equals("ann"));
    }

    /** A push notification opens the message by its id: the detail is fetched from the server and marked read. */
    @Test
    public void messageOpenedByIdIsFetchedAndMarkedRead() throws Exception {
        AppStart.signIn("boss@example.com");
        String teamId = ownerTeam("boss@example.com");
        askToJoin("cat@example.com", teamId);
        // get is not called on the controller; the message already exists on the server before the
        // detail opens.
        AppStart.launch();
        String owner = auth(AppStart.post("/api/v6/user/login", "email=boss@example.com&password=secret1&dev_id=other"));
        JSONObject message = inbox(owner).getJSONObject(0);
        // Status "0" before opening; the test then waits for "1" as the read mark.
        assertEquals("0", message.getString("status"));

        // The detail is built straight from an intent that carries only msgid, so everything it
        // shows must come from fetching that id.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AcMsgContent.class);
        push.putExtra("msgid", message.getInt("message_id"));
        AcMsgContent detail = Robolectric.buildActivity(AcMsgContent.class, push).setup().get();
        AppStart.waitFor(() -> AppStart.visibleTexts(detail).contains("cat asks to join team Crew"));
        // inbox throws checked exceptions, so the condition wraps them in an unchecked one to fit
        // the waiting call.
        AppStart.waitFor(() -> {
            try {
                return inbox(owner).getJSONObject(0).getString("status").equals("1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
