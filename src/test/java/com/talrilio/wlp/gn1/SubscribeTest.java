/*
 * Drives home's subscribe dialog end to end: local field checks that toast the first bad field and
 * keep the dialog open, then requests to the mailing list through the server for a new address, a
 * known one, one the list refuses, a failed connection, and no network.
 */
package com.talrilio.wlp.gn1;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SubscribeTest extends AppTestBase {

    /**
     * Built per test instance, so every test starts with a fresh home screen.
     */
    private final WelcomeActivity home = Robolectric.setupActivity(WelcomeActivity.class);
    /**
     * nanoTime makes the address new on every run, since the server keeps its list across the
     * tests of the class.
     */
    private final String email = "reader" + System.nanoTime() + "@example.org";

    private MaterialDialog openSubscribe() {
        clickView(home, R.id.fabSubscribe);
        return dialog();
    }

    private void submit(MaterialDialog dialog, String firstName, String lastName, String email) {
        ((EditText) dialog.getCustomView().findViewById(R.id.subFirstName)).setText(firstName);
        ((EditText) dialog.getCustomView().findViewById(R.id.subLastName)).setText(lastName);
        ((EditText) dialog.getCustomView().findViewById(R.id.subEmail)).setText(email);
        // POSITIVE submits; the dialog stays open unless the subscribe succeeds or finds an
        // existing member, as the tests assert.
        click(dialog, DialogAction.POSITIVE);
    }

    @Test
    public void fieldChecksNameTheFirstBadField() {
        MaterialDialog dialog = openSubscribe();
        // A blank first name fails first; each later case corrects the earlier fields so exactly
        // one field is wrong at a time.
        submit(dialog, " ", "Doe", email);
        assertEquals(app.getString(R.string.sub_toast_first_name), ShadowToast.getTextOfLatestToast());
        submit(dialog, "Jo", "", email);
        assertEquals(app.getString(R.string.sub_toast_last_name), ShadowToast.getTextOfLatestToast());
        submit(dialog, "Jo", "Doe", "reader@");
        assertEquals(app.getString(R.string.sub_toast_email), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void newEmailSubscribesThenKnownEmailIsAMember() throws Exception {
        MaterialDialog dialog = openSubscribe();
        submit(dialog, "Jo", "Doe", email);
        waitFor(() -> shows(R.string.mc_dialog_subscribed));
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.event_action_subscribe), lastHit().get("&ea"));
        MaterialDialog again = openSubscribe();
        // Upper-cased, the same address still counts as a member, so the match ignores case.
        submit(again, "Jo", "Doe", email.toUpperCase());
        waitFor(() -> shows(R.string.mc_dialog_subscribe_exist));
        assertFalse(again.isShowing());
    }

    @Test
    public void addressTheListRefusesShowsErrorAndKeepsTheDialog() throws Exception {
        MaterialDialog dialog = openSubscribe();
        // This address passes the local check, since no toast results, but the list refuses it and
        // the dialog stays open for correction.
        submit(dialog, "Jo", "Doe", "reader@example.c0m");
        waitFor(() -> shows(R.string.mc_dialog_subscribe_fail));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void failedRequestShowsErrorAndKeepsTheDialog() throws Exception {
        String proxyPort = System.getProperty("https.proxyPort");
        // Binding port 0 gets a free port; closing it at once leaves a port nothing listens on, so
        // HTTPS traffic routed to it as a proxy fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            MaterialDialog dialog = openSubscribe();
            submit(dialog, "Jo", "Doe", email);
            waitFor(() -> shows(R.string.mc_dialog_subscribe_fail));
            assertTrue(dialog.isShowing());
        } finally {
            // Restored in finally so later tests reach the server again.
            System.setProperty("https.proxyPort", proxyPort);
        }
    }

    @Test
    public void offlineSaysNotConnected() throws Exception {
        goOffline();
        submit(openSubscribe(), "Jo", "Doe", email);
        waitFor(() -> shows(R.string.online_status_not_connected));
    }
}
