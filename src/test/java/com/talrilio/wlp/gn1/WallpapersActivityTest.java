/*
 * Tests the wallpaper browser: a pager of thumbnails whose selection loads the full image, plus
 * buttons that set, crop, save and download it. AsyncTask work is held in a paused executor, so
 * each test decides when it runs and what the screen shows meanwhile, and settle runs it all. The
 * permission, crop and download helpers replay the user's steps through dialogs and activity
 * results for each case.
 */
package com.talrilio.wlp.gn1;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallpapersActivityTest extends AppTestBase {

    /**
     * Installed as AsyncTask's executor before the activity exists, so even the first image load
     * waits here until runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<WallpapersActivity> controller;
    private WallpapersActivity wallpapers;

    @Before
    public void holdBackgroundWork() {
        // The override must precede setup, or the load started for the first page would not be
        // held.
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller = Robolectric.buildActivity(WallpapersActivity.class).setup();
        wallpapers = controller.get();
    }

    /** Lets the app's background tasks and what they post to the main looper run to their end. */
    private void settle() {
        // A task's result posted to the looper may start another task, so the loop repeats until a
        // round finds nothing queued; the last idle runs what that final round posted.
        do {
            idleFor(1000);
        } while (background.runAll() > 0);
        idleFor(1000);
    }

    private void select(int page) {
        ((ViewPager) wallpapers.findViewById(R.id.pager)).setCurrentItem(page);
        settle();
    }

    private Bitmap systemWallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void browserShowsThumbnailsAndLoadsTheSelectedImage() {
        ViewPager pager = (ViewPager) wallpapers.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] thumbs = {R.drawable.wallpaper_01_small, R.drawable.wallpaper_02_small};
        for (int page = 0; page < thumbs.length; page++) {
            // Only pages 0 and 1 are checked: at page 0 the pager has built the current page and
            // its neighbour, not the third.
            assertEquals(thumbs[page], shadowOf(((ImageView) pager.getChildAt(page)).getDrawable()).getCreatedFromResId());
        }
        AdView banner = (AdView) wallpapers.findViewById(R.id.adViewWallpapers);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        // Runs the queued load, then one main-looper task, after which the loading dialog is
        // showing; settle then finishes the work, which dismisses it.
        background.runAll();
        shadowOf(wallpapers.getMainLooper()).runOneTask();
        assertTrue(shows(R.string.chooser_loader_loading));
        settle();
        assertFalse(dialog().isShowing());
        assertTrue(((SubsamplingScaleImageView) wallpapers.findViewById(R.id.wallpaper)).hasImage());
        pager.setCurrentItem(1);
        // Choosing another page queues a new load instead of reusing the first.
        assertTrue(background.hasQueuedTasks());
    }

    @Test
    public void setMakesTheCurrentImageTheWallpaper() throws Exception {
        // The image must be loaded before Set has anything to use.
        settle();
        clickView(wallpapers, R.id.setWallpaper);
        // The system wallpaper is already set when the click returns, 960 pixels high, while the
        // success snack comes later.
        assertEquals(960, systemWallpaper().getHeight());
        waitFor(() -> app.getString(R.string.set_wallpaper_message_success).equals(snack(wallpapers)));
        assertEquals(app.getString(R.string.event_action_set), lastHit().get("&ea"));
        clickView(wallpapers, android.support.design.R.id.snackbar_action);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Asks for the permission of one button: refused in the dialog, then granted, then denied. */
    private void assertPermissionPaths(int button, String permission, int requestCode, int granted, int denied) {
        // With no permission granted, the button first shows an explanation dialog; NEGATIVE skips
        // the request and shows the denied message.
        clickView(wallpapers, button);
        click(dialog(), DialogAction.NEGATIVE);
        assertTrue(shows(denied));
        clickView(wallpapers, button);
        click(dialog(), DialogAction.POSITIVE);
        // POSITIVE makes the real request, whose code and single permission are checked before
        // results are fed back.
        ShadowActivity.PermissionsRequest request = shadowOf(wallpapers).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // Results are delivered by hand, granted then denied, so one request covers both branches
        // of the activity's handler.
        wallpapers.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shows(granted));
        wallpapers.onRequestPermissionsResult(requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shows(denied));
    }

    @Test
    public void cropAsksForReadPermission() {
        // Read storage uses request code 101 and save's write storage uses 100, so each answer is
        // routed to its own handler.
        assertPermissionPaths(R.id.setCropWallpaper, Manifest.permission.READ_EXTERNAL_STORAGE, 101,
                R.string.grant_crop_yes, R.string.grant_crop_no);
    }

    @Test
    public void saveAsksForWritePermission() {
        assertPermissionPaths(R.id.saveWallpaper, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100,
                R.string.grant_save_yes, R.string.grant_save_no);
    }

    /** Opens the crop screen for the current image and leaves it by crop or by Back. */
    private void crop(boolean confirm) {
        // Granted up front, so the click skips the explanation dialog and starts the crop screen
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickView(wallpapers, R.id.setCropWallpaper);
        idleFor(0);
        ShadowActivity.IntentForResult started = shadowOf(wallpapers).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode);
        // Page 0 is current, so the crop source is the first raw wallpaper, addressed as an
        // android.resource URI.
        assertEquals(Uri.parse("android.resource://com.talrilio.wlp.gn1/raw/wallpaper_01"), started.intent.getData());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        if (confirm) {
            // Confirm clicks the second child of the crop screen's first content child, a position
            // set by the crop library's layout.
            ViewGroup screen = (ViewGroup) crop.findViewById(android.R.id.content);
            ((ViewGroup) screen.getChildAt(0)).getChildAt(1).performClick();
        } else {
            crop.onBackPressed();
        }
        // Hands the crop screen's result code and intent back to the browser, as a finished
        // activity's result would arrive.
        shadowOf(wallpapers).receiveResult(started.intent, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
    }

    @Test
    public void cropSetsTheCroppedImage() throws Exception {
        crop(true);
        // The wallpaper set from the crop is 540 wide and under 960 high, unlike the 960-high
        // image that a plain Set produces.
        assertEquals(540, systemWallpaper().getWidth());
        assertTrue(systemWallpaper().getHeight() < 960);
        waitFor(() -> app.getString(R.string.set_wallpaper_message_success).equals(snack(wallpapers)));
    }

    @Test
    public void cancelledCropShowsFailureSnack() throws Exception {
        // Back leaves a cancelled result, which the browser reports with the failure snack.
        crop(false);
        waitFor(() -> app.getString(R.string.set_wallpaper_message_fail).equals(snack(wallpapers)));
    }

    @Test
    public void saveCopiesTheSelectedImageToPictures() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Page 1 is selected and settled, so the saved file must match the second raw wallpaper.
        select(1);
        clickView(wallpapers, R.id.saveWallpaper);
        assertTrue(shows(R.string.save_wallpaper_message_saving));
        // Only looper time passes here and no background round is run, yet the file must exist
        // afterwards.
        idleFor(1000);
        // The name is wallpaper_ followed by eight digits, an underscore and six digits, and
        // exactly one such file must be present.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Wallpaper Gallery")
                .listFiles((dir, name) -> name.matches("wallpaper_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, saved.length);
        byte[] image = raw(R.raw.wallpaper_02);
        assertArrayEquals(image, Files.readAllBytes(saved[0].toPath()));
        // The saved dialog fills the path relative to external storage and the byte count into the
        // message's format.
        assertEquals(String.format(app.getString(R.string.save_wallpaper_message_saved),
                "Pictures/Wallpaper Gallery/" + saved[0].getName(), image.length),
                dialog().getContentView().getText().toString());
        // The first broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
        assertEquals(app.getString(R.string.event_action_save), lastHit().get("&ea"));
    }

    @Test
    public void saveBeforeAnImageLoadsFails() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No settle, so the first image is still held in the executor and Save has nothing to
        // write.
        clickView(wallpapers, R.id.saveWallpaper);
        assertTrue(shows(R.string.save_wallpaper_message_fail));
    }

    private void download() {
        // Download asks for confirmation first, then checks the connection before fetching, and
        // settle runs the fetch.
        clickView(wallpapers, R.id.downloadWallpaper);
        assertTrue(shows(R.string.download_wallpaper_message));
        click(dialog(), DialogAction.POSITIVE);
        assertTrue(shows(R.string.online_status_checking));
        settle();
    }

    @Test
    public void downloadSavesTheFourKFile() throws Exception {
        settle();
        download();
        // Page 0's file lands in a 4K subfolder, named with index 1, the 4K tag, and the same
        // digit pattern as saved files.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Wallpaper Gallery/4K")
                .listFiles((dir, name) -> name.matches("wallpaper_1_4K_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, saved.length);
        // Must equal, byte for byte, the 4K file read from the project's files.
        assertArrayEquals(Files.readAllBytes(new File(
                "stubs/server/files/wallpaper-gallery/wallpapers/wallpaper_01_4K.jpg").toPath()),
                Files.readAllBytes(saved[0].toPath()));
        // The message appends the full saved path to the success text.
        assertEquals(app.getString(R.string.download_wallpaper_success) + " to file " + saved[0].getPath(),
                dialog().getContentView().getText().toString());
        assertEquals(app.getString(R.string.event_action_download), lastHit().get("&ea"));
    }

    @Test
    public void downloadOfAMissingFileFailsAndOfflineSaysNotConnected() {
        // The third image has no 4K file to fetch, so the download reports an error.
        select(2);
        download();
        assertTrue(shows(R.string.download_wallpaper_error));
        // The same flow offline stops at the connection check.
        goOffline();
        download();
        assertTrue(shows(R.string.online_status_not_connected));
    }

    @Test
    public void backClosesAndEndsTheScreenView() {
        // Opening the screen sent a screenview hit.
        assertEquals("screenview", lastHit().get("&t"));
        clickView(wallpapers, R.id.back);
        assertTrue(wallpapers.isFinishing());
        // The end hit is sent once the activity stops, after Back has finished it; &sc is the
        // hit's session control field.
        controller.pause().stop();
        assertEquals("end", lastHit().get("&sc"));
    }
}
