/*
 * Follows the app's start: the launcher activity hands over at once, and the splash screen, when
 * enabled, shows the version and opens home after at least two seconds of real time.
 */
package com.talrilio.wlp.gn1;

import android.content.Intent;
import android.widget.TextView;

import com.talrilio.lib.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    /**
     * The manifest's launcher must be BouncerActivity, which finishes during setup; the intent it
     * started is what each test inspects.
     */
    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BouncerActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(BouncerActivity.class, launcher).setup().get().isFinishing());
        return nextStarted();
    }

    @Test
    public void launcherOpensSplashByDefault() {
        assertEquals(SplashActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void launcherWithSplashOffOpensHome() {
        // The splash is on when nothing is stored, so this test turns it off explicitly.
        PreferenceUtil.saveBooleanInSharedPreferences(app, PreferenceUtil.KEY_SPLASH, false);
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void splashShowsVersionThenOpensHomeAfterTwoSeconds() throws Exception {
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.splashVersion)).getText().toString());
        assertNotNull(splash.findViewById(R.id.splashBackground).getBackground());
        // waitFor sleeps in real time, so the wall clock measured from before setup must reach
        // 2000 ms by the time the splash finishes.
        waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backDuringSplashOpensNothing() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // Back, then destroy, then 2.5 s of waiting, past the 2 s delay, shows the pending open
        // was dropped rather than fired late.
        splash.pause().stop().destroy();
        Thread.sleep(2500);
        assertNull(nextStarted());
    }
}
