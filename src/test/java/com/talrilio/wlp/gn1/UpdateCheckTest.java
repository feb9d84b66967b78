/*
 * Checks the update check home runs on a later launch: it fetches the store page through the
 * server, offers a newer version in a dialog whose buttons open the store or silence notices,
 * shows nothing for the same version or when offline, and does not fetch again on a second
 * opening.
 */
package com.talrilio.wlp.gn1;

import com.afollestad.materialdialogs.DialogAction;
import com.talrilio.lib.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class UpdateCheckTest extends AppTestBase {

    @Before
    public void laterLaunch() {
        // Runs before each test, so every home opening here counts as a later launch.
        PreferenceUtil.saveBooleanInSharedPreferences(app, PreferenceUtil.KEY_FIRST_TIME, false);
    }

    /** Opens home and waits for its update check to fetch the store page. */
    private void openHomeAndCheck() throws InterruptedException {
        int fetched = server.hits("play.google.com");
        Robolectric.setupActivity(WelcomeActivity.class);
        // Advances the looper 2 s so any delayed work home posted can run before waiting on the
        // server.
        idleFor(2000);
        waitFor(() -> server.hits("play.google.com") > fetched);
        // The fetch is counted when the request arrives; the short real-time sleep lets the reply
        // be handled, and idleFor(0) runs what that handling posted.
        Thread.sleep(300);
        idleFor(0);
    }

    /** Publishes a newer version, waits for home's update dialog and answers it. */
    private void answerUpdate(String newerVersion, DialogAction answer) throws InterruptedException {
        server.publish(app.getPackageName(), newerVersion);
        openHomeAndCheck();
        waitFor(() -> shows(R.string.update_available));
        click(dialog(), answer);
    }

    @Test
    public void newerVersionOffersTheStorePage() throws Exception {
        answerUpdate("1.1", DialogAction.POSITIVE);
        assertEquals("market://details?id=com.talrilio.wlp.gn1", nextStarted().getDataString());
    }

    @Test
    public void dontRemindTurnsUpdateNoticesOff() throws Exception {
        // 1.0.1 is newer than the installed 1.0 only in its third part, which still draws the
        // dialog.
        answerUpdate("1.0.1", DialogAction.NEUTRAL);
        assertFalse(PreferenceUtil.readBooleanFromSharedPreferences(app, PreferenceUtil.KEY_NOTIFY_APP_UPDATE));
        waitFor(() -> shows(R.string.update_dont_remind));
    }

    @Test
    public void sameVersionShowsNothingAndChecksAtMostOnceADay() throws Exception {
        server.publish(app.getPackageName(), "1.0");
        openHomeAndCheck();
        assertNull(ShadowDialog.getLatestDialog());
        // Counted after the first check, so any fetch by the second home would show up.
        int fetched = server.hits("play.google.com");
        Robolectric.setupActivity(WelcomeActivity.class);
        idleFor(2000);
        Thread.sleep(500);
        assertEquals(fetched, server.hits("play.google.com"));
    }

    @Test
    public void offlineCheckShowsNothing() throws Exception {
        server.publish(app.getPackageName(), "2.0");
        goOffline();
        Robolectric.setupActivity(WelcomeActivity.class);
        idleFor(2000);
        Thread.sleep(300);
        idleFor(0);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
