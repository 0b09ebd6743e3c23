/*
 * Exercises team spaces and donation end to end. The app is signed in, launched and clicked
 * through, while helper methods post straight to the server API to act as other accounts and to
 * read the state on the server. follow moves from one screen to the next by building the activity
 * the previous one started, and await drives the main looper and clock until a condition holds.
 * Request forms are strings ending in '&', so more fields can be appended to them. Local rows are
 * read through Team and TeamUserMap so they can be compared with the server.
 */
package net.renretix.fdtodolist.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.core.data.WhereBuilder;
import app.core.data.request.Team;
import app.core.data.request.TeamUserMap;
import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.Main;
import net.renretix.fdtodolist.R;
import net.renretix.fdtodolist.activity.AcMsgContent;
import net.renretix.fdtodolist.activity.setting.AcSettingDonate;
import net.renretix.fdtodolist.navglobal.AcNavGlobalContainer;
import net.renretix.fdtodolist.navglobal.AcSettings;
import net.renretix.fdtodolist.util.UserInfoParser;

/** Team spaces and donation, reached from Main as a person does. */
public class SpacesJobTest extends AppTestCase {
    /** How long await lets the app's work take: room for a loaded, shared machine. */
    private static final long AWAIT_MILLIS = 60000;

    /**
     * Drains the looper first so that the click's startActivity has happened. It then takes the
     * next started intent, loads the class it names and runs setup, which creates, starts and
     * resumes the activity. If nothing was started the intent is null and this throws.
     */
    private static Activity follow(Activity from) throws Exception {
        await(() -> true);
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
    }

    /**
     * Runs the main looper until the condition holds: each round moves its clock by a step (frames, and the
     * sync the app schedules seconds ahead, need it) and runs at most 2000 due tasks, so a spinner that turns
     * while a dialog is up cannot keep the round from ending.
     */
    private static void await(BooleanSupplier condition, int stepMillis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The limit is wall-clock time, not the looper clock that advanceBy moves.
        long end = System.currentTimeMillis() + AWAIT_MILLIS;
        while (true) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
            // The cap of 2000 ends each round; tasks still due wait for the next round.
            for (int i = 0; i < 2000 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails once AWAIT_MILLIS of real time has passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Lets real time pass between rounds for work running off the main thread.
            Thread.sleep(10);
        }
    }

    /**
     * A 16 ms step per round, about one frame at 60 frames a second.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        await(condition, 16);
    }

    /** From the drawer's space list "add" item. */
    private static AcGroupList openGroupList(Main main) throws Exception {
        // The add entry is found by its tag, not by an id.
        main.findViewById(R.id.space_list).findViewWithTag("add").performClick();
        return (AcGroupList) follow(main);
    }

    private static void clickBar(Activity a, int barId) {
        // Each bar is pressed through its rightButton child.
        a.findViewById(barId).findViewById(R.id.rightButton).performClick();
    }

    /** Confirms the ConfirmDialog the activity shows. */
    private static void confirm(FragmentActivity a) throws Exception {
        // Drains the looper so that a dialog shown by the last click is attached. The first
        // DialogFragment whose view holds a rightButton is confirmed; if none is found the test
        // fails.
        await(() -> true);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.rightButton) != null) {
                f.getView().findViewById(R.id.rightButton).performClick();
                return;
            }
        }
        throw new AssertionError("no confirm dialog");
    }

    /** The signed-in user's id, login id and token, as the app sends them. */
    private static String me() {
        StringBuilder s = new StringBuilder();
        // Joins the entries as key=value& pairs, the same shape account returns, so either one can
        // prefix more fields.
        for (Map.Entry<String, String> e : UserInfoParser.buildUserParams().entrySet()) {
            s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return s.toString();
    }

    private static JSONObject server(String path, String form) throws Exception {
        return new JSONObject(AppStart.post(path, form));
    }

    /** Registers an account on the server, as from another phone; returns its request form. */
    private static String account(String email) throws Exception {
        // The reply's user_id, login_id and token become the form prefix; dev_id differs from the
        // one the device under test uses.
        JSONObject r = server("/api/v6/user/base", "email=" + email + "&password=secret1&dev_id=other&_data={}");
        return "user_id=" + r.getString("user_id") + "&login_id=" + r.getString("login_id") + "&token=" + r.getString("token") + "&";
    }

    private static String idOf(String account) {
        // Keeps only the digits after user_id=, so a form such as user_id=42&login_id=7&... gives
        // 42. If the pattern does not match, replaceAll returns the string unchanged.
        return account.replaceAll("user_id=(\\d+)&.*", "$1");
    }

    /** A five-member trial space made on the server for the account of the given form. */
    private static String trialSpace(String account, String name) throws Exception {
        // Asks for 5 seats with _try=1, and the reply must carry status 0 before the new team's id
        // is returned.
        JSONObject r = server("/api/v6/team/base", account + "name=" + name
                + "&total_size=5&price_type=1&_try=1&original_price=25");
        assertEquals("0", r.getString("status"));
        return r.getJSONObject("team").getString("id");
    }

    private static JSONArray messages(String account) throws Exception {
        // The _method parameter turns the post into a GET on the server.
        return server("/api/v6/message/base?_method=GET", account).getJSONArray("data");
    }

    /** The member asks to join and the owner accepts, both on the server. */
    private static void join(String member, String owner, String teamId) throws Exception {
        // operate is sent quoted here and bare in the acceptance below.
        String space = "{\"id\":\"" + teamId + "\",\"operate\":\"0\"}";
        assertEquals("0", server("/api/v6/message/base", member + "type=1&event=11&_data=" + space).getString("status"));
        // The owner's first message is taken as the request to accept.
        String id = messages(owner).getJSONObject(0).getString("message_id");
        assertEquals("0", server("/api/v6/message/base", owner + "type=1&event=12&message_id=" + id
                + "&_data={\"id\":\"" + teamId + "\",\"operate\":1}").getString("status"));
    }

    private static List<String> memberIds(String account, String teamId) throws Exception {
        JSONObject data = server("/api/v6/team/user?_method=GET", account + "team_id=" + teamId).getJSONObject("data");
        List<String> ids = new ArrayList<>();
        // Only each entry's user_id is collected; the keys of data are not used.
        for (java.util.Iterator<String> k = data.keys(); k.hasNext(); ) ids.add(data.getJSONObject(k.next()).getString("user_id"));
        return ids;
    }

    private static JSONObject serverSpace(String account, String teamId) throws Exception {
        JSONArray spaces = server("/api/v6/team/list", account).getJSONArray("data");
        for (int i = 0; i < spaces.length(); i++) {
            // Returns the matching space, or null when the account's list lacks it, which the
            // close test relies on.
            if (spaces.getJSONObject(i).getString("id").equals(teamId)) return spaces.getJSONObject(i);
        }
        return null;
    }

    private static Map<String, String> localSpace(String teamId) {
        WhereBuilder where = new WhereBuilder();
        where.whereEquals("id", teamId);
        return new Team().findOneSync(where);
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field. The listener is
        // read by reflection and onRefresh is called, after setRefreshing(true), so the spinner
        // state matches a real pull.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    private static int count(ListView list) {
        // Subtracts header and footer rows so that only data rows are counted.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Group list, pulled to refresh until it shows the given number of spaces, then the first one's detail. */
    private static AcSpaceDetail openSpaceDetail(Main main) throws Exception {
        AcGroupList groups = openGroupList(main);
        ListView list = groups.findViewById(R.id.list_projects);
        pullToRefresh(groups.findViewById(R.id.default_swipe_refresh_widget));
        await(() -> count(list) == 1);
        // Clicks position 1 with a null view and id 0.
        list.performItemClick(null, 1, 0);
        return (AcSpaceDetail) follow(groups);
    }

    /** Pays the order on AcSpacePay: the Alipay stand-in cannot pay, so the server still reports it unpaid. */
    private static void payStaysUnpaid(AcSpacePay pay, String account, String orderId) throws Exception {
        // Pressing the footer bar starts payment; the outcome is judged by the bottom info panel
        // appearing.
        clickBar(pay, R.id.footer_bar);
        View info = pay.findViewById(R.id.llytBottomInfo);
        await(() -> info.getVisibility() == View.VISIBLE);
        // The not-paid message must show, the screen must stay open and the server's order status
        // must read 1.
        assertTrue(AppStart.visibleTexts(pay).contains(pay.getString(R.string.msg_order_not_paid)));
        assertFalse(pay.isFinishing());
        JSONObject order = server("/api/v6/order/base?_method=GET", account + "order_id=" + orderId).getJSONObject("data");
        assertEquals(1, order.getInt("status"));
    }

    private static String orderId(Activity pay) throws Exception {
        // The order id comes from the orderinfo JSON extra the pay screen was started with.
        return new JSONObject(pay.getIntent().getStringExtra("orderinfo")).getString("id");
    }

    @Test
    public void groupListPullToRefreshShowsSpacesFromTheServer() throws Exception {
        AppStart.signIn("list@example.com");
        AcGroupList groups = openGroupList(AppStart.launch().get());
        ListView list = groups.findViewById(R.id.list_projects);
        // Waiting for the empty layout makes the zero count below follow the first load.
        await(() -> groups.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list));

        // The space is made on the server alone, so only the refresh can bring it in.
        trialSpace(me(), "Garden");
        SwipeRefreshLayout refresh = groups.findViewById(R.id.default_swipe_refresh_widget);
        pullToRefresh(refresh);
        await(() -> count(list) == 1);
        // The spinner must have stopped once the results show.
        assertFalse(refresh.isRefreshing());
        assertTrue(AppStart.visibleTexts(groups).contains("Garden"));
    }

    @Test
    public void trialSpaceWithIconIsCreatedInService() throws Exception {
        AppStart.signIn("trial@example.com");
        AcGroupList groups = openGroupList(AppStart.launch().get());
        groups.findViewById(R.id.btn_add).performClick();
        AcSpaceCreate create = (AcSpaceCreate) follow(groups);
        View trial = create.findViewById(R.id.order_trial);
        // The trial option becomes visible only after the screen has loaded.
        await(() -> trial.getVisibility() == View.VISIBLE);

        // The bitmap pickPicture returns is kept to compare with the uploaded icon.
        Bitmap icon = AppStart.pickPicture(create, R.id.team_space_mark);
        ((EditText) create.findViewById(R.id.span_name_edit)).setText("Kitchen");
        trial.performClick();
        clickBar(create, R.id.bar_layout);
        // A trial space ends by finishing the screen without starting another activity, as
        // asserted below.
        await(create::isFinishing);

        JSONArray spaces = server("/api/v6/team/list", me()).getJSONArray("data");
        // The new space is taken to be the last one in the server's list.
        JSONObject kitchen = spaces.getJSONObject(spaces.length() - 1);
        assertEquals("Kitchen", kitchen.getString("name"));
        assertEquals("0", kitchen.getString("status"));
        assertEquals("5", kitchen.getString("total_size"));
        assertEquals("Kitchen", localSpace(kitchen.getString("id")).get("name"));
        assertNull(shadowOf(create).getNextStartedActivity());
        // The icon address the server stored must serve the same picture.
        AppStart.assertServes(kitchen.getString("icon"), icon);
    }

    @Test
    public void paidSpaceRejectsPromoCodeAndStaysUnpaid() throws Exception {
        AppStart.signIn("paid@example.com");
        AcGroupList groups = openGroupList(AppStart.launch().get());
        groups.findViewById(R.id.btn_add).performClick();
        AcSpaceCreate create = (AcSpaceCreate) follow(groups);
        // The year option is selected once the screen has loaded.
        await(() -> create.findViewById(R.id.order_year).isSelected());

        create.findViewById(R.id.order_promo).performClick();
        AcPromocode promo = (AcPromocode) follow(create);
        ((EditText) promo.findViewById(R.id.promocode_textinput)).setText("FREESPACE");
        clickBar(promo, R.id.common_white_buttonbar);
        // The code is rejected with the 404 error toast and the promo screen stays open.
        await(() -> promo.getString(R.string.sync_error_promocode_404).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(promo.isFinishing());

        ((EditText) create.findViewById(R.id.span_name_edit)).setText("Office");
        ((EditText) create.findViewById(R.id.sapce_menber_number_edit)).setText("3");
        create.findViewById(R.id.order_month).performClick();
        clickBar(create, R.id.bar_layout);
        await(create::isFinishing);
        AcSpacePay pay = (AcSpacePay) follow(create);
        // Three members on the monthly option must show a total of 15, rendered through
        // Html.fromHtml as on the screen.
        assertTrue(AppStart.visibleTexts(pay).contains(Html.fromHtml(pay.getString(R.string.msg_total_pay_price, "15")).toString()));

        payStaysUnpaid(pay, me(), orderId(pay));
        String spaceId = pay.getIntent().getStringExtra("spaceid");
        // Unlike a trial space, the unpaid space's status is not 0, neither on the server nor
        // locally.
        assertNotEquals("0", serverSpace(me(), spaceId).getString("status"));
        assertNotEquals("0", localSpace(spaceId).get("status"));

        // Later the space's status row leads its owner back to the same order.
        ListView list = groups.findViewById(R.id.list_projects);
        pullToRefresh(groups.findViewById(R.id.default_swipe_refresh_widget));
        await(() -> count(list) == 1);
        list.performItemClick(null, 1, 0);
        AcSpaceDetail detail = (AcSpaceDetail) follow(groups);
        detail.findViewById(R.id.space_detail_item_status).performClick();
        AcSpaceCreate again = (AcSpaceCreate) follow(detail);
        EditText name = again.findViewById(R.id.span_name_edit);
        await(() -> name.getText().toString().equals("Office"));
        clickBar(again, R.id.bar_layout);
        await(again::isFinishing);
        // Opening the order again from the status row must reuse the first order's id.
        assertEquals(orderId(pay), orderId(follow(again)));
    }

    @Test
    public void joinRequestFromSearchReachesTheOwner() throws Exception {
        String owner = account("choirowner@example.com");
        String teamId = trialSpace(owner, "Madrigals");
        AppStart.signIn("singer@example.com");
        AcGroupList groups = openGroupList(AppStart.launch().get());
        groups.findViewById(R.id.btn_join_project).performClick();
        AcGroupSearch search = (AcGroupSearch) follow(groups);

        // with an expired token that can't be renewed the search fails; the same keyword can then be sent again
        String token = AppPrefs.getInstance().getString(AppPrefs.keyToken);
        AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyToken, "expired");
        // A wrong password keeps the app from renewing the expired token.
        AppPrefs.getInstance().setPassword("wrong1");
        // Toast count before the search, so any new toast marks the failure.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) search.findViewById(R.id.keyword)).setText("madrigal");
        search.findViewById(R.id.search_btn).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        // Only the token is restored; the same keyword is still in the field for the retry.
        AppPrefs.getInstance().saveSettingLocal(AppPrefs.keyToken, token);
        search.findViewById(R.id.search_btn).performClick();
        ListView results = search.findViewById(2131231244);
        await(() -> results.getAdapter().getCount() == 1);
        results.getAdapter().getView(0, null, results).findViewById(R.id.row_join_button).performClick();
        // After join is tapped, the latest toast must equal that string resource.
        await(() -> search.getString(2131558855).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject request = messages(owner).getJSONObject(0);
        // The owner's first message must be event 11, naming this team's id.
        assertEquals(11, request.getInt("event"));
        assertEquals(teamId, request.getJSONObject("content").getString("id"));
    }

    @Test
    public void ownerAcceptsJoinRequestFromMessages() throws Exception {
        String singer = account("singer2@example.com");
        AppStart.signIn("choirowner2@example.com");
        String teamId = trialSpace(me(), "Choir");
        // The request is made on the server before launch, so the message list has it on its first
        // load.
        server("/api/v6/message/base", singer + "type=1&event=11&_data={\"id\":\"" + teamId + "\",\"operate\":\"0\"}");
        Main main = AppStart.launch().get();
        main.findViewById(R.id.button_help).performClick();
        AcNavGlobalContainer messagesPage = (AcNavGlobalContainer) follow(main);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) messagesPage.findViewById(R.id.ptl_msglist))
                .getRefreshableView();
        await(() -> count(list) == 1);
        list.performItemClick(null, 1, 0);
        AcMsgContent message = (AcMsgContent) follow(messagesPage);

        ViewGroup buttons = message.findViewById(R.id.operate_buttons);
        // Presses the second child of operate_buttons; the toast checked below must be scr_agreed.
        buttons.getChildAt(1).performClick();
        await(message::isFinishing);
        assertEquals(message.getString(R.string.scr_agreed), ShadowToast.getTextOfLatestToast());
        assertTrue(memberIds(me(), teamId).contains(idOf(singer)));
    }

    @Test
    public void ownerEditsSpaceRemovesMemberAndClosesIt() throws Exception {
        String member = account("violin@example.com");
        String memberId = idOf(member);
        AppStart.signIn("studioowner@example.com");
        String teamId = trialSpace(me(), "Studio");
        join(member, me(), teamId);
        Main main = AppStart.launch().get();
        // Waits in 250 ms steps until the local members hold two rows and both carry a user_id.
        main.findViewById(R.id.button_sync).performClick();
        TeamUserMap members = new TeamUserMap(0L);
        await(() -> {
            List<Map<String, String>> rows = members.loadTeamUsers(teamId, false);
            return rows.size() == 2 && rows.get(0).get("user_id") != null && rows.get(1).get("user_id") != null;
        }, 250);

        AcSpaceDetail detail = openSpaceDetail(main);
        detail.findViewById(R.id.space_detail_item_name).performClick();
        AcSpaceFgDetailContainer edit = (AcSpaceFgDetailContainer) follow(detail);
        ((EditText) edit.findViewById(2131230949)).setText("Studio B");
        edit.findViewById(2131231292).performClick();
        await(edit::isFinishing);
        assertEquals("Studio B", serverSpace(me(), teamId).getString("name"));

        detail.findViewById(R.id.space_detail_item_members_manager).performClick();
        AcMembersManage manage = (AcMembersManage) follow(detail);
        ListView list = manage.findViewById(2131231251);
        await(() -> list.getAdapter().getCount() == 2);
        // The member's row is found by user_id rather than assumed to be at a fixed position.
        int row = ((Map<?, ?>) list.getAdapter().getItem(0)).get("user_id").equals(memberId) ? 0 : 1;
        list.getAdapter().getView(row, null, list).findViewById(R.id.row_action_button).performClick();
        confirm(manage);
        await(() -> list.getAdapter().getCount() == 1);
        // Only the owner remains a member on the server.
        assertEquals(List.of(UserInfoParser.buildUserParams().get("user_id")), memberIds(me(), teamId));

        detail.findViewById(R.id.space_detail_item_destory).performClick();
        confirm(detail);
        await(detail::isFinishing);
        // Closing the space removes it from the server list and leaves the user no local teams.
        assertNull(serverSpace(me(), teamId));
        assertTrue(new Team().loadTeams(AppPrefs.getInstance().getLocalUserId(), false).isEmpty());
    }

    @Test
    public void memberQuitsSpace() throws Exception {
        String owner = account("bandowner@example.com");
        String teamId = trialSpace(owner, "Band");
        AppStart.signIn("drummer@example.com");
        join(me(), owner, teamId);
        AcSpaceDetail detail = openSpaceDetail(AppStart.launch().get());
        // A member is not shown the item that closes the space.
        assertEquals(View.GONE, detail.findViewById(R.id.space_detail_item_destory).getVisibility());

        detail.findViewById(R.id.space_detail_item_quit).performClick();
        confirm(detail);
        await(detail::isFinishing);
        assertFalse(memberIds(owner, teamId).contains(UserInfoParser.buildUserParams().get("user_id")));
        assertTrue(new Team().loadTeams(AppPrefs.getInstance().getLocalUserId(), false).isEmpty());
    }

    @Test
    public void upgradeScreenShowsTheSpacesPrice() throws Exception {
        AppStart.signIn("upgrade@example.com");
        // The expiry time is read from the server before launch so it can be matched in the
        // formatted text.
        String expires = serverSpace(me(), trialSpace(me(), "Lab")).getString("service_expire_time");
        AcSpaceDetail detail = openSpaceDetail(AppStart.launch().get());

        detail.findViewById(R.id.space_detail_item_upgrade).performClick();
        AcSpaceUpgrade upgrade = (AcSpaceUpgrade) follow(detail);
        // The texts are compared to string resources formatted with 5 and the expiry time, and
        // with "5.0".
        await(() -> AppStart.visibleTexts(upgrade).contains(upgrade.getString(2131559089, 5, expires)));
        assertTrue(AppStart.visibleTexts(upgrade).contains(upgrade.getString(2131558752, "5.0")));
    }

    @Test
    public void renewalOrderStaysUnpaid() throws Exception {
        AppStart.signIn("renew@example.com");
        String teamId = trialSpace(me(), "Shop");
        String expires = serverSpace(me(), teamId).getString("service_expire_time");
        AcSpaceDetail detail = openSpaceDetail(AppStart.launch().get());

        detail.findViewById(R.id.space_detail_item_renewal).performClick();
        AcSpaceRenewal renewal = (AcSpaceRenewal) follow(detail);
        // Waits until 250.0 appears in any visible text.
        await(() -> AppStart.visibleTexts(renewal).toString().contains("250.0"));
        clickBar(renewal, R.id.footer_bar);
        await(renewal::isFinishing);
        AcSpacePay pay = (AcSpacePay) follow(renewal);
        // The pay screen must be started with ordertype 2.
        assertEquals(2, pay.getIntent().getIntExtra("ordertype", 0));
        payStaysUnpaid(pay, me(), orderId(pay));

        JSONObject shop = serverSpace(me(), teamId);
        assertEquals("5", shop.getString("total_size"));
        // The unpaid renewal leaves the seat count and expiry time unchanged.
        assertEquals(expires, shop.getString("service_expire_time"));
    }

    @Test
    public void donateWithoutAlipayClientOnlyAsksToInstallIt() throws Exception {
        AppStart.signIn("donate@example.com");
        Main main = AppStart.launch().get();
        main.findViewById(R.id.button_setting).performClick();
        AcSettings settings = (AcSettings) follow(main);
        settings.findViewById(R.id.layoutAppDonate).performClick();
        AcSettingDonate donate = (AcSettingDonate) follow(settings);

        donate.findViewById(R.id.tv_alipay_layout).performClick();
        // The exact toast text is compared, and no activity may be started.
        assertEquals("需要安装支付宝客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(donate).getNextStartedActivity());
    }
}
