/*
 * Drives WelcomeActivity's home screen under Robolectric and checks its six-tile grid, where each
 * tile leads, the two-press back exit, process teardown, the first-run dialog and delayed rate
 * notification, the ads and the analytics hits. JUnit builds a new test object per test, so the
 * field initialisers give every test a freshly resumed activity and its grid. clickTile taps a
 * tile built by the grid's own adapter and hands back what nextStarted() yields afterwards. Timed
 * behaviour is checked on both sides of the five-second mark by idling 4900 ms and then 200 ms
 * more.
 */
package com.talrilio.wlp.gn1;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.ads.AdView;
import com.talrilio.lib.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeActivityTest extends AppTestBase {

    /**
     * setupActivity runs the activity through to resumed before any test body runs, so the grid
     * lookup on the next field already finds the inflated layout.
     */
    private final WelcomeActivity home = Robolectric.setupActivity(WelcomeActivity.class);
    private final GridView grid = (GridView) home.findViewById(R.id.gridView);

    private Intent clickTile(int position) {
        // A fresh tile view from the adapter stands in for the on-screen child, and the position
        // doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return nextStarted();
    }

    @Test
    public void gridShowsSixTilesWithColoursCyclingEveryFour() {
        assertEquals(6, grid.getAdapter().getCount());
        // Tile 4 expects colour entry 0, so the title colours restart after four tiles while
        // titles and descriptions keep following the position.
        View tile = grid.getAdapter().getView(4, null, grid);
        TextView title = (TextView) tile.findViewById(R.id.titleText);
        assertEquals(app.getResources().getStringArray(R.array.titles)[4], title.getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.descriptions)[4],
                ((TextView) tile.findViewById(R.id.descText)).getText().toString());
        assertEquals(Color.parseColor(app.getResources().getStringArray(R.array.title_background_colors)[0]),
                ((ColorDrawable) title.getBackground()).getColor());
        // getCreatedFromResId tells which drawable resource the image came from, which a Drawable
        // doesn't record by itself.
        assertEquals(R.drawable.home_email_dev,
                shadowOf(((ImageView) tile.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tilesOpenWallpapersStoreOtherAppsEmailAndExit() {
        assertEquals(WallpapersActivity.class.getName(), clickTile(0).getComponent().getClassName());
        // The store link uses the market scheme with the app's own package name.
        assertEquals("market://details?id=com.talrilio.wlp.gn1", clickTile(1).getDataString());
        assertEquals(app.getString(R.string.view_other_apps_uri), clickTile(2).getDataString());
        // The email tile starts a chooser, so the actual send intent sits in the chooser's
        // EXTRA_INTENT.
        Intent email = clickTile(4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{app.getString(R.string.dev_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Checked before tile 5 so that the later isFinishing result is known to come from that
        // tap.
        assertFalse(home.isFinishing());
        // Tile 5 finishes the activity instead of starting anything, so its returned intent is
        // ignored.
        clickTile(5);
        assertTrue(home.isFinishing());
    }

    @Test
    public void facebookTileOpensPageNewAppOrOldApp() {
        String page = app.getString(R.string.join_facebook_url);
        assertEquals(page, clickTile(3).getDataString());
        // With no package installed the tile opens the plain page URL; version 3002850 gets the
        // newer URI prefix followed by that URL, and 3002849, one lower, the older fixed URI.
        installFacebook(3002850);
        assertEquals(app.getString(R.string.join_facebook_uri_new) + page, clickTile(3).getDataString());
        installFacebook(3002849);
        assertEquals(app.getString(R.string.join_facebook_uri), clickTile(3).getDataString());
    }

    /**
     * Registering the package with the shadow package manager lets the activity look it up by name
     * and read this versionCode.
     */
    private void installFacebook(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void backShowsToastThenExitsOnSecondPress() {
        // The first press only shows the exit hint; the activity must still be running until the
        // second press.
        home.onBackPressed();
        assertEquals(app.getString(R.string.app_exit_click), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rotationRecreatesHomeWithoutEndingTheApp() {
        // recreate() mimics a rotation: the process must survive it, and only the later finish()
        // followed by destroy must kill it.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void firstRunShowsWelcomeOnceThenRateNotification() {
        assertTrue(shows(R.string.first_run_desc));
        assertEquals(app.getString(R.string.dialog_button_got_it),
                dialog().getActionButton(DialogAction.POSITIVE).getText().toString());
        // The first-run flag is already cleared while the dialog is still showing, which is why
        // the second activity at the end shows no dialog.
        assertFalse(PreferenceUtil.readBooleanFromSharedPreferences(app, PreferenceUtil.KEY_FIRST_TIME));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Idling 4900 ms must not yet post the notification and 200 ms more must, pinning its
        // delay between those two totals.
        idleFor(4900);
        assertNull(shadowOf(notifications).getNotification(ApplicationData.NOTIFICATION_ID_RATE));
        idleFor(200);
        Notification rate = shadowOf(notifications).getNotification(ApplicationData.NOTIFICATION_ID_RATE);
        // The notification's content intent opens the same store page as the store tile.
        assertEquals("market://details?id=com.talrilio.wlp.gn1",
                shadowOf(rate.contentIntent).getSavedIntent().getDataString());
        Robolectric.setupActivity(WelcomeActivity.class);
        assertFalse(shows(R.string.first_run_desc));
    }

    @Test
    public void bannerShowsAndInterstitialFollowsFiveSecondsLater() {
        AdView banner = (AdView) home.findViewById(R.id.adViewHome);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // One child is the placeholder that loadAd puts into the banner.
        assertEquals(1, banner.getChildCount());
        Dialog welcome = ShadowDialog.getLatestDialog();
        idleFor(4900);
        // Until the five-second mark the welcome dialog stays the latest one; just after it, a new
        // showing dialog, the interstitial, replaces it.
        assertSame(welcome, ShadowDialog.getLatestDialog());
        idleFor(200);
        assertNotSame(welcome, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenViewOnStartAndSessionEndOnStop() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals("screenview", lastHit().get("&t"));
        // A screen-view hit carries no session-control key; stopping the activity must then send a
        // hit whose "&sc" is "end".
        assertNull(lastHit().get("&sc"));
        controller.pause().stop();
        assertEquals("end", lastHit().get("&sc"));
    }
}
