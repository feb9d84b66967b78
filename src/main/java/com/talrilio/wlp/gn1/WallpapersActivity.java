/*
 * Runs a full-screen wallpaper browser in which a thumbnail pager drives a background loader that
 * decodes the matching full image into a zoomable view, and a floating menu acts on whichever page
 * is current. mThumbs and mImages are filled once from a string array and indexed by pager
 * position, so each action maps the current page to a raw resource. Apply and crop both feed an
 * InputStream into setBackgroundWallpaper; crop goes through a separate crop activity and returns
 * through onActivityResult. Save depends on wallpaperId, which only a successful decode sets, and
 * download builds file names and hands them to appData. A static progress dialog is shared between
 * the loader and the lifecycle callbacks that dismiss it.
 */
package com.talrilio.wlp.gn1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pixplicity.multiviewpager.MultiViewPager;
import com.talrilio.lib.fragments.ThumbFragment;
import com.talrilio.lib.helpers.AdsHelper;
import com.talrilio.lib.helpers.AnalyticHelper;
import com.talrilio.lib.helpers.FileHelper;
import com.talrilio.lib.helpers.PermissionHelper;
import com.talrilio.lib.helpers.ViewHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class WallpapersActivity extends AppCompatActivity {

    // private variables
    private Handler                         mHandler;
    /**
     * Holds the activity for the anonymous listeners and runnables below, where this would refer
     * to the listener instead.
     */
    private AppCompatActivity               mThis;
    /**
     * Parallel to mImages: index i of both lists belongs to the same wallpaper, and the pager
     * position is that index.
     */
    private ArrayList<Integer>              mThumbs;
    /**
     * Raw resource ids of the full-size images, in the same order as mThumbs.
     */
    private ArrayList<Integer>              mImages;
    /**
     * The most recently started loader; each page selection replaces it, and onDestroy cancels it
     * if unfinished.
     */
    private WallpaperLoader                 mLoader;
    private SubsamplingScaleImageView       mImageView;
    /**
     * Gate checked by setBackgroundWallpaper, which only applies a wallpaper while this is false;
     * onResume clears it each time the screen returns.
     */
    private boolean                         mIsWallpaperSet;
    private MultiViewPager                  thumbPager;
    /**
     * Volatile because the loader writes it on its worker thread and the save button reads it on
     * the main thread; 0 means no decode has succeeded yet, since getIdentifier never yields 0 for
     * an id it found.
     */
    private volatile int                    wallpaperId;
    private Tracker                         mTracker;
    private String                          TAG = "WallpapersActivity";
    /**
     * Static, so the loading dialog is shared by every instance of this activity; null means no
     * dialog is being tracked.
     */
    private static MaterialDialog           mProgressDialog;
    private ApplicationData                 appData;


    @Override public void onCreate(Bundle icicle) {
        // A window feature must be requested before content is added, which setContentView does
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_activity_wallpapers);

        // Obtain the shared Tracker instance
        // Get tracker.
        CommonApplication application = (CommonApplication) getApplication();
        mTracker = application.getDefaultTracker();

        //  initialize private properties
        appData = new ApplicationData(this);
        // Bound to the main looper so runnables posted from the loader's worker thread run on the
        // UI thread, where dialogs and views may be touched.
        mHandler = new Handler(Looper.getMainLooper());
        mThis = this;
        mImageView = (SubsamplingScaleImageView) findViewById(R.id.wallpaper);

        // list all images
        findWallpapers();

        // initialize our view page viewers
        setupGallery();

        // setup banner
        AdView adView = (AdView)findViewById(R.id.adViewWallpapers);
        adView.setVisibility(View.VISIBLE);
        loadAds();

        // get fab wallpaper menu
        FloatingActionMenu fabWallpaperMenu = (FloatingActionMenu) findViewById(R.id.fabWallpaperMenu);
        fabWallpaperMenu.getMenuIconView()
                .setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_menu,
                        null));

        // set crop button icon in menu
        FloatingActionButton fabSetCrop = (FloatingActionButton) findViewById(R.id.setCropWallpaper);
        fabSetCrop.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_crop,
                null));
        fabSetCrop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // does the user have Read permission?
                boolean hasPermission = PermissionHelper.isPermissionGrantedFor(mThis,
                        Manifest.permission.READ_EXTERNAL_STORAGE);

                // Without read permission an explanation dialog comes first; granting only shows a
                // confirmation in onRequestPermissionsResult, so the crop starts on the next tap.
                if (!hasPermission) {
                    new MaterialDialog.Builder(mThis)
                            .title(R.string.grant_crop_title)
                            .content(R.string.grant_crop_message)
                            .iconRes(R.drawable.dialog_status_question)
                            .cancelable(false)
                            .positiveText(R.string.dialog_button_yes)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // Must stay 101, because onRequestPermissionsResult uses this
                                    // code to tell the crop request apart from the save request.
                                    int REQUEST_PERMISSION_CODE = 101;
                                    PermissionHelper.askPermissionFor(mThis,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_PERMISSION_CODE);
                                }
                            })
                            .negativeText(R.string.dialog_button_no)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    ViewHelper.displayAlertDialog(mThis,
                                            R.string.grant_crop_title,
                                            R.string.grant_crop_no,
                                            R.drawable.dialog_status_error);
                                }
                            }).show();
                }
                else {
                    mHandler.post(new Runnable() {
                        @Override public void run() {
                            Resources res = getResources();
                            int resourceId = mImages.get(thumbPager.getCurrentItem());
                            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                                    + "://" + res.getResourcePackageName(resourceId)
                                    + '/' + res.getResourceTypeName(resourceId)
                                    + '/' + res.getResourceEntryName(resourceId));

                            // The cropped result comes back to onActivityResult under
                            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                            CropImage.activity(uri)
                                    .setGuidelines(CropImageView.Guidelines.ON)
                                    .start(mThis);
                        }
                    });
                }
            }
        });

        // set wallpaper button icon on menu
        FloatingActionButton fabSetWallpaper = (FloatingActionButton) findViewById(R.id.setWallpaper);
        fabSetWallpaper.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_apply,
                null));
        fabSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the raw stream of the current page; setBackgroundWallpaper is responsible
                // for closing it.
                setBackgroundWallpaper(getResources().openRawResource(mImages.get(thumbPager.getCurrentItem())));
            }
        });

        // save wallpaper button icon on menu
        final FloatingActionButton fabSaveWallpaper = (FloatingActionButton) findViewById(R.id.saveWallpaper);
        fabSaveWallpaper.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_save,
                null));
        fabSaveWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                boolean hasPermission = PermissionHelper.isPermissionGrantedFor(mThis,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!hasPermission) {
                    new MaterialDialog.Builder(mThis)
                            .title(R.string.grant_save_title)
                            .content(R.string.grant_save_message)
                            .iconRes(R.drawable.dialog_status_question)
                            .cancelable(false)
                            .positiveText(R.string.dialog_button_yes)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // Must stay 100, matching the save branch in
                                    // onRequestPermissionsResult.
                                    int REQUEST_PERMISSION_CODE = 100;
                                    PermissionHelper.askPermissionFor(mThis,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_PERMISSION_CODE);
                                }
                            })
                            .negativeText(R.string.dialog_button_no)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();

                                    ViewHelper.displayAlertDialog(mThis,
                                            R.string.grant_save_title,
                                            R.string.grant_save_no,
                                            R.drawable.dialog_status_error);
                                }
                            }).show();
                }
                else {
                    // Reads the volatile field once, so the zero check and the decision to show
                    // progress work on the same value.
                    int id = wallpaperId;

                    if (id == 0) {
                        ViewHelper.displayAlertDialog(mThis,
                                R.string.save_wallpaper_title,
                                R.string.save_wallpaper_message_fail,
                                R.drawable.dialog_status_error);
                    }
                    else {
                        final MaterialDialog saveProgress =
                                new MaterialDialog.Builder(mThis)
                                        .title(R.string.save_wallpaper_title)
                                        .content(R.string.save_wallpaper_message_saving)
                                        .progress(true, 0)
                                        .cancelable(false)
                                        .show();

                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                // Reads wallpaperId again when the runnable runs, one second
                                // later, so it saves whatever image was last decoded at that
                                // moment.
                                boolean saved = FileHelper.saveImageToGallery(mThis, wallpaperId);

                                if (saved) {
                                    saveProgress.dismiss();

                                    AnalyticHelper.hitAnEvent(mTracker,
                                            getString(R.string.event_category),
                                            getString(R.string.event_action_save),
                                            "");
                                }
                                else {
                                    // Dismisses only a dialog that is still on screen, because
                                    // onPause or onResume may already have closed the window.
                                    if ((saveProgress != null) && saveProgress.isShowing()) {
                                        saveProgress.dismiss();
                                    }
                                }
                            }
                        };

                        // The delay is taken on the main looper, so the save itself also runs on
                        // the UI thread.
                        mHandler.postDelayed(r, 1000);
                    }
                }
            }
        });

        // download 4K wallpaper button icon on menu
        FloatingActionButton fabDownload = (FloatingActionButton) findViewById(R.id.downloadWallpaper);
        fabDownload.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_download,
                null));
        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Passes the pager position, not a resource id; downloadWallpaper derives the file
                // names from it.
                downloadWallpaper(thumbPager.getCurrentItem());
            }
        });

        // back button icon on menu
        FloatingActionButton fabBack = (FloatingActionButton) findViewById(R.id.back);
        fabBack.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_back,
                null));
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();

        Map<String, String> map = new HitBuilders.ScreenViewBuilder().build();
        // Sets the Analytics session-control parameter to end, so this screen-view hit closes the
        // session that onStart's hit belongs to.
        map.put("&sc", "end");

        mTracker.send(map);
    }

    @Override public void onPause() {
        super.onPause();

        // Closes the shared loading dialog so it is not left attached to a window that is going to
        // the background.
        dismissProgress();
    }

    @Override protected void onResume() {
        super.onResume();

        // Reopens the gate so the apply, crop and set paths can set a wallpaper again after the
        // screen returns.
        mIsWallpaperSet = false;

        dismissProgress();
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Cancels with interruption only if the loader is still pending or running, then drops the
        // reference.
        if (mLoader != null && mLoader.getStatus() != AsyncTask.Status.FINISHED) {
            mLoader.cancel(true);
            mLoader = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each request asks for a single permission, so only the first result is checked; an empty
        // result array, as from an interrupted request, takes the denied branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // the permission has been granted, tell the user
            if (requestCode == 100) {
                ViewHelper.displayAlertDialog(mThis,R.string.grant_save_title,R.string.grant_save_yes,R.drawable.dialog_status_success);
            }
            else if (requestCode == 101) {
                ViewHelper.displayAlertDialog(mThis,R.string.grant_crop_title,R.string.grant_crop_yes,R.drawable.dialog_status_success);
            }
        }
        else {
            if (requestCode == 100) {
                ViewHelper.displayAlertDialog(mThis,R.string.grant_save_title,R.string.grant_save_no,R.drawable.dialog_status_error);
            }
            else if (requestCode == 101) {
                ViewHelper.displayAlertDialog(mThis,R.string.grant_crop_title,R.string.grant_crop_no,R.drawable.dialog_status_error);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a crop the user backed out of, takes the else branch and
        // shows the failure snack.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = result.getUri();

            try {
                // The cropped image is read back through the content resolver and passed on as a
                // stream; any exception opening or applying it shows the failure snack.
                setBackgroundWallpaper(getContentResolver().openInputStream(resultUri));
            } catch (Exception e) {
                ViewHelper.displaySnack(this, R.string.set_wallpaper_message_fail, null, 0);
                e.printStackTrace();
            }
        }
        else {
            ViewHelper.displaySnack(this, R.string.set_wallpaper_message_fail, null, 0);
        }
    }

    /**
     * Turns a zero-based pager position into a server file name and a local save path, then
     * downloads only after the user confirms.
     */
    private void downloadWallpaper(int id) {
        // check if id is valid
        if (id < 0) {
            ViewHelper.displayErrorDialog(mThis,R.string.download_wallpaper_title,R.string.dialog_message_error);
        }
        else {
            // get file name
            id++;

            // Keeps two digits with zero padding: position 4 gives id 5 and wallpaper_05_4K.jpg;
            // position 11 gives wallpaper_12_4K.jpg; position 99 gives id 100, so 100 % 100 = 0
            // and wallpaper_00_4K.jpg.
            int wallpaperNumber = id % 100;
            String wallpaperName = "wallpaper_" + (wallpaperNumber < 10 ? "0" : "") + String.format(Locale.ENGLISH, "%d", wallpaperNumber) + "_4K.jpg";

            if (wallpaperName.contains("?")) {
                ViewHelper.displayErrorDialog(mThis,R.string.download_wallpaper_title,R.string.dialog_message_error);
            }
            else {
                // Create an instance of SimpleDateFormat used for formatting
                // the string representation of date and time (yyyyMMdd_HHmmss)
                DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                // Get the current date using Calendar object.
                Date today = Calendar.getInstance().getTime();
                // Using DateFormat format method we can create a string
                // representation of a date with the defined format.
                String date = df.format(today);

                // The local name uses the unpadded id plus a yyyyMMdd_HHmmss timestamp, so
                // position 4 yields wallpaper_5_4K_<timestamp>.jpg under the folder FileHelper
                // returns for "4K", and repeated downloads get distinct names.
                String saveWallpaperTo = FileHelper.getFileSaveLocation(mThis, "4K") + "wallpaper_" + id + "_4K_" + date + ".jpg";

                // show confirmation
                new MaterialDialog.Builder(this)
                        .title(R.string.download_wallpaper_title)
                        .content(R.string.download_wallpaper_message)
                        .iconRes(R.drawable.dialog_status_question)
                        .cancelable(false)
                        .positiveText(R.string.dialog_button_yes)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();

                                // Nothing is fetched until the user confirms; the negative button
                                // only closes the dialog.
                                appData.downloadWallpaper(wallpaperName, saveWallpaperTo);

                                AnalyticHelper.hitAnEvent(mTracker,
                                        getString(R.string.event_category),
                                        getString(R.string.event_action_download),
                                        "");
                            }
                        })
                        .negativeText(R.string.dialog_button_no)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    private void loadAds() {
        AdsHelper ah = new AdsHelper(this);
        ah.loadBannerAd(R.id.adViewWallpapers,"");
    }

    /**
     * Only names that have both a raw image and a _small drawable are added, so the two lists
     * always stay the same length; for names a and b where b_small is missing, only a is kept and
     * position 0 maps to it.
     */
    private void findWallpapers() {
        mThumbs = new ArrayList<Integer>(24);
        mImages = new ArrayList<Integer>(24);

        // each name in the wallpapers array needs a raw image and a "_small" drawable thumbnail
        final Resources resources = getResources();
        final String packageName = getApplication().getPackageName();
        String[] extras = resources.getStringArray(R.array.wallpapers);
        for (String extra : extras) {
            int res = resources.getIdentifier(extra, "raw", packageName);
            // getIdentifier returns 0 when no resource has that name and type, so a zero result
            // skips the name.
            if (res != 0) {
                final int thumbRes = resources.getIdentifier(extra + "_small", "drawable", packageName);
                if (thumbRes != 0) {
                    mThumbs.add(thumbRes);
                    mImages.add(res);
                }
            }
        }
    }

    /**
     * Must run after findWallpapers, because the adapter count and the first loader both index the
     * lists it fills.
     */
    private void setupGallery() {
        thumbPager = (MultiViewPager) findViewById(R.id.pager);

        FragmentStatePagerAdapter thumbAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mThumbs.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page fragment gets its position and the whole thumbnail list.
                return ThumbFragment.create(position, mThumbs);
            }
        };

        thumbPager.setAdapter(thumbAdapter);
        thumbPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Cancels the previous unfinished loader before starting one for the new page;
            // AsyncTask.execute runs tasks one after another on a shared serial executor, so the
            // new one waits until the old one returns.
            @Override public void onPageSelected(int position) {
                if (mLoader != null && mLoader.getStatus() != AsyncTask.Status.FINISHED) {
                    mLoader.cancel();
                }
                mLoader = (WallpaperLoader) new WallpaperLoader().execute(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Reset before the first loader starts, so it cannot overwrite the id that loader stores.
        wallpaperId = 0;
        mLoader = (WallpaperLoader) new WallpaperLoader().execute(0);
    }

    /**
     * Applies the stream as the system wallpaper; once past the gate, the finally closes the
     * stream whether setting succeeded or not.
     */
    private void setBackgroundWallpaper(InputStream inputStream) {
        if (!mIsWallpaperSet) {
            try {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getBaseContext());
                myWallpaperManager.setStream(inputStream);
                ViewHelper.displaySnack(this, R.string.set_wallpaper_message_success, "View", 0);
                AnalyticHelper.hitAnEvent(mTracker, getString(R.string.event_category), getString(R.string.event_action_set), "");
            } catch (Exception e) {
                ViewHelper.displaySnack(this, R.string.set_wallpaper_message_fail, null, 0);
                // A failed set closes the activity after queuing the failure snack.
                finish();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // AsyncTask for loading our wallpapers
    private class WallpaperLoader extends AsyncTask<Integer, Void, ImageSource> {

        WallpaperLoader() {
        }

        @Override
        protected ImageSource doInBackground(Integer... params) {
            // A loader cancelled while still queued behind another skips the decode entirely.
            if (isCancelled()) {
                return null;
            }

            // show the loading dialog if it is not shown yet
            if (mProgressDialog == null) {
                // The null check runs on the worker thread, but creating and showing the dialog is
                // posted to the UI thread.
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        // A screen being left gets no new dialog to hold in the static field.
                        if (isFinishing()) {
                            return;
                        }
                        mProgressDialog =
                                new MaterialDialog.Builder(mThis)
                                        .title(R.string.chooser_loader_title)
                                        .content(R.string.chooser_loader_loading)
                                        .progress(true, 0)
                                        .cancelable(false)
                                        .show();
                    }
                });
            }

            try {
                int id = mImages.get(params[0]);
                // Decodes with options supplied by appData; an OutOfMemoryError returns null, so
                // no image is shown and wallpaperId keeps its previous value.
                Bitmap b = BitmapFactory.decodeResource(getResources(), id, appData.getBitmapOptions());
                // Written from the background thread once the decode has succeeded. The save
                // button and save runnable read this field on the main thread.
                wallpaperId = id;
                return ImageSource.bitmap(b);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ImageSource result) {
            // Posted rather than called directly, so it runs after any dialog-creation runnable
            // that doInBackground queued earlier on the same looper.
            mHandler.post(new Runnable() {
                @Override public void run() {
                    dismissProgress();
                }
            });

            // A null or cancelled result leaves the image view showing the previous wallpaper.
            if (result != null && !isCancelled()) {
                mImageView = (SubsamplingScaleImageView) findViewById(R.id.wallpaper);
                mImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                mImageView.setImage(result);
            }
        }

        /**
         * Cancels with interruption of the worker thread; a cancelled task gets onCancelled
         * instead of onPostExecute, so it never sets an image.
         */
        void cancel() {
            super.cancel(true);
        }
    }

    /**
     * Clears the static field after dismissing, so the next loader sees null and shows a fresh
     * dialog.
     */
    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
