/*
 * Robolectric tests of PushReceiver. The first test feeds JSON messages to onMessage. Event 100
 * from this device's own login must not start a sync, while one from another login must start a
 * push sync. Event 11 must post a notification that opens the message. The second test feeds tag
 * lists to onListTags, and the session must become ready only when both the user tag and the space
 * tag are present.
 */
package net.renretix.fdtodolist.service;

import static net.renretix.fdtodolist.service.JobSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.session.AppPrefs;
import net.renretix.fdtodolist.AppStart;
import net.renretix.fdtodolist.AppTestCase;
import net.renretix.fdtodolist.activity.AcMsgContent;

/** A push message either starts a sync (data changed by another login) or shows a message notification. */
public class PushJobTest extends AppTestCase {

    @Before
    public void newProcess() throws Exception {
        JobSupport.newProcess();
    }

    @Test
    public void pushFromAnotherLoginSyncsAndMessagesAreNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("push@example.com");
        AppStart.launch();
        List<Intent> exits = JobSupport.listen("net.renretix.fdtodolist.sync_exit");
        // The launch sync must end first, so that the second exit counted below belongs to the
        // push.
        runUntil(() -> exits.size() >= 1);
        PushReceiver receiver = new PushReceiver();
        long ownLogin = AppPrefs.getInstance().getLong(AppPrefs.keyLoginId);

        List<Intent> pushSyncs = JobSupport.listen("net.renretix.fdtodolist.sync_command_from_push_msg");
        // The message carries this device's own login id, so no push-sync command may follow, even
        // after the main looper is idled.
        receiver.onMessage(app, "{\"event\":100,\"login_id\":" + ownLogin + "}", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pushSyncs.size());
        // A login id one higher is a different login, so the receiver starts a sync. The test
        // waits for that sync's exit before counting the commands.
        receiver.onMessage(app, "{\"event\":100,\"login_id\":" + (ownLogin + 1) + "}", null);
        runUntil(() -> exits.size() >= 2);
        assertEquals(1, pushSyncs.size());

        receiver.onMessage(app, "{\"event\":11,\"message_id\":42,\"name\":\"Garden club\",\"nickname\":\"Ann\"}", null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the message_id, 42, and its content intent opens the
        // message screen with 42 in "msgid".
        Notification n = shadowOf(nm).getNotification(42);
        assertNotNull(n);
        assertTrue(!TextUtils.isEmpty(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AcMsgContent.class.getName(), open.getComponent().getClassName());
        assertEquals(42, open.getIntExtra("msgid", 0));
    }

    @Test
    public void listedTagsCountAsDoneOnlyWhenTheyAreTheUserAndSpaceTags() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.signIn("tags@example.com");
        AppStart.launch();
        PushReceiver receiver = new PushReceiver();
        // The tags are "u" plus the local user id and "t" plus the current space id.
        String user = "u" + AppPrefs.getInstance().getLocalUserId();
        String team = "t" + AppPrefs.getInstance().getCurrentTeamId();

        // The user tag is right but "t999" is not the current space.
        receiver.onListTags(app, 0, new ArrayList<>(Arrays.asList(user, "t999")), null);
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        runUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(AppPrefs.getInstance().isSessionReady());

        receiver.onListTags(app, 0, new ArrayList<>(Arrays.asList(user, team)), null);
        // With both the user tag and the space tag listed, the session becomes ready, which is
        // polled while the clock runs.
        runUntil(() -> AppPrefs.getInstance().isSessionReady());
    }
}
