/*
 * Checks the settings screen: it opens from home's settings button, its boxes show and store the
 * two preferences, and its check button reports the outcome of a forced update check against the
 * version the server publishes.
 */
package com.talrilio.wlp.gn1;

import android.widget.CheckBox;

import com.talrilio.lib.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    @Test
    public void settingsShowAndStoreSplashAndUpdateNotices() {
        clickView(Robolectric.setupActivity(WelcomeActivity.class), R.id.fabSettings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Stored before setup, so the box must read false from preferences; KEY_SPLASH is left
        // unset and reads true.
        PreferenceUtil.saveBooleanInSharedPreferences(app, PreferenceUtil.KEY_NOTIFY_APP_UPDATE, false);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        CheckBox splash = (CheckBox) settings.findViewById(R.id.settingsSplash);
        CheckBox notify = (CheckBox) settings.findViewById(R.id.settingsNotifyUpdate);
        assertTrue(splash.isChecked());
        assertFalse(notify.isChecked());
        // performClick toggles each box, which fires the listener that stores the new value.
        splash.performClick();
        notify.performClick();
        assertFalse(PreferenceUtil.readBooleanFromSharedPreferences(app, PreferenceUtil.KEY_SPLASH));
        assertTrue(PreferenceUtil.readBooleanFromSharedPreferences(app, PreferenceUtil.KEY_NOTIFY_APP_UPDATE));
    }

    @Test
    public void checkNowReportsUpToDateThenNewerVersion() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        server.publish(app.getPackageName(), "1.0");
        clickView(settings, R.id.settingsCheckUpdate);
        // The progress dialog is already showing when the click returns, before any result
        // arrives.
        assertTrue(shows(R.string.update_updating));
        waitFor(() -> shows(R.string.update_updated));
        // The installed version is 1.0, so a published 1.0 reads as up to date and 1.1 as newer.
        server.publish(app.getPackageName(), "1.1");
        clickView(settings, R.id.settingsCheckUpdate);
        waitFor(() -> shows(R.string.update_available));
    }

    @Test
    public void checkNowOfflineSaysNotConnected() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        goOffline();
        clickView(settings, R.id.settingsCheckUpdate);
        waitFor(() -> shows(R.string.online_status_not_connected));
    }
}
