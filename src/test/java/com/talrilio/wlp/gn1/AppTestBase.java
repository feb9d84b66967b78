/*
 * Gives every test class the same setup: one server per test class, the Robolectric application,
 * and helpers that read dialogs, snackbars, started activities and analytics hits. The waiting
 * helpers exist because the app posts work to its main looper and also works on other threads, so
 * a test has to let real time pass and run the looper in turn.
 */
package com.talrilio.wlp.gn1;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.Tracker;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server, the app, and waiting for what the app does on its
 * main looper and its own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** Runs the main looper while other threads work, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s: each round sleeps for other threads, then runs
        // what is due on the main looper. The final assert fails the test on timeout instead of
        // returning quietly.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Whether the newest dialog is showing with this content. */
    protected boolean shows(int content) {
        // The instanceof check yields false, not a ClassCastException, when there is no dialog or
        // the newest is not a MaterialDialog; dismissed dialogs count as not showing.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && dialog().isShowing()
                && dialog().getContentView().getText().toString().equals(app.getString(content));
    }

    protected static void click(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
    }

    protected static void clickView(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String snack(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // null while no snackbar has appeared, which the waiting lambdas compare against their
        // expected text.
        return text == null ? null : text.getText().toString();
    }

    protected Intent nextStarted() {
        // Takes the oldest recorded start off the queue, so a second call returns the next one or
        // null.
        return shadowOf(app).getNextStartedActivity();
    }

    protected void goOffline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    protected Map<String, String> lastHit() {
        Tracker tracker = ((CommonApplication) app).getDefaultTracker();
        // The newest hit; with none recorded the index works out to -1 and the lookup fails.
        return tracker.hits.get(tracker.hits.size() - 1);
    }

    protected byte[] raw(int id) throws Exception {
        // try-with-resources closes the stream even when the read throws.
        try (InputStream in = app.getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }
}
