/*
 * Each launch is a chain: set up the activity the intent names, give its posted work half a
 * second, print it, then poll for the next started intent; the chain ends when nothing starts
 * within the polling window. Both launches run in one test method, so the second sees the
 * preferences and files the first one left.
 */
package com.talrilio.wlp.gn1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric; not a test, it asserts nothing. It starts the stand-in
 * server, then launches the manifest's launcher activity twice, as a user does on a fresh install,
 * follows each activity that gets started, and prints each screen's activity and the texts it shows,
 * its dialogs' included.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        for (int launch = 1; launch <= 2; launch++) {
            System.out.println("# Launch " + launch);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            while (intent != null) {
                // Shown dialogs accumulate across screens, so the count taken before this screen
                // marks where its own dialogs begin.
                int dialogsBefore = ShadowDialog.getShownDialogs().size();
                // The intent must name an explicit component; its class is loaded by name and
                // driven through create, start and resume.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                // Advances the main looper's clock by 500 ms, running what the screen posted for
                // that window, before its views are read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                System.out.println("== " + activity.getClass().getSimpleName());
                print(activity.getWindow().getDecorView());
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                for (Dialog dialog : dialogs.subList(dialogsBefore, dialogs.size())) {
                    // Dialogs already dismissed stay in the list, so only those still showing are
                    // printed.
                    if (dialog.isShowing()) {
                        System.out.println("  [dialog]");
                        print(dialog.getWindow().getDecorView());
                    }
                }
                intent = nextStartedActivity();
            }
        }
    }

    /**
     * The next activity the app starts within 3 s, the splash screen's own delay included.
     */
    private static Intent nextStartedActivity() throws InterruptedException {
        // 30 rounds of 100 ms, 3 s in all: each sleeps in real time for work on other threads and
        // also advances the looper clock, so a delay counted on either clock can fire.
        for (int i = 0; i < 30; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /**
     * Depth-first walk; an invisible or gone view stops the walk for its whole subtree, and every
     * non-empty TextView, buttons and edit fields included, prints its text on its own line.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
