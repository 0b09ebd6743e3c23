/*
 * Follows a space through its life from the client's side. It creates the space through the API,
 * launches the app and waits for the first sync to load it and its members. It then posts a server
 * message about the space and triggers a manual sync. Finally it checks that the space's rows, its
 * member map and its cached preference entry are all gone.
 */
package net.renretix.fdtodolist.util;

import static net.renretix.fdtodolist.service.JobSupport.count;
import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.service.JobSupport;

/**
 * When a space comes or goes on the server, the sync hands the change to CoreService, which
 * loads the members, drops a closed space's data and reloads the space list for the drawer.
 */
public class TeamDataJobTest extends AppTestCase {

    @Before
    public void newProcess() throws Exception {
        // Starts each test with the service's state reset, so earlier broadcasts and jobs are not
        // counted.
        JobSupport.newProcess();
    }

    @Test
    public void closedSpaceIsCleanedAndTheListReloaded() throws Exception {
        AppStart.signIn("owner@example.com");
        String me = AppPrefs.getInstance().getString(AppPrefs.keyId);
        // Query-string credentials built from what signIn stored in the preferences; both later
        // POSTs reuse them.
        String auth = "user_id=" + me + "&login_id=" + AppPrefs.getInstance().getString(AppPrefs.keyLoginId)
                + "&token=" + AppPrefs.getInstance().getString(AppPrefs.keyToken);
        // The request creates a space named Garden, and its id is read from the team object in the
        // JSON reply.
        String garden = new JSONObject(AppStart.post("/api/v6/team/base",
                auth + "&name=Garden&total_size=5&price_type=1&_try=1&original_price=25")).getJSONObject("team").getString("id");
        AppStart.launch();
        // Both listeners collect every broadcast with their action. The test counts them, so the
        // second team change shows up as a size of 2.
        List<Intent> finished = JobSupport.listen("net.renretix.fdtodolist.team_data_change_finished");
        List<Intent> exits = JobSupport.listen("net.renretix.fdtodolist.sync_exit");
        // Waits for the first sync to finish, for the team-change job to report, and for exactly
        // one user row for the signed-in id.
        runUntil(() -> exits.size() >= 1 && finished.size() >= 1 && count("select * from user where user_id=?", me) == 1);
        assertEquals("Garden", AppPrefs.getInstance().getTeam(garden).get("name"));

        // Posts a message with event 17 whose data names the space, so the next sync picks it up.
        AppStart.post("/api/v6/message/base", auth + "&event=17&_data={\"id\":\"" + garden + "\"}");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("net.renretix.fdtodolist.sync_command_manual"));
        // The second finished broadcast means the change from the manual sync has been handled.
        runUntil(() -> finished.size() >= 2);

        assertEquals(0, count("select * from team where id=?", garden));
        assertEquals(0, count("select * from team_user_map where team_id=?", garden));
        // The cached space must also be dropped from the preferences, not only from the database.
        assertNull(AppPrefs.getInstance().getTeam(garden));
    }
}
