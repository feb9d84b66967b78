/*
 * Drives the app's home screen: a six-tile grid whose taps open the wallpaper list, this app's
 * store page, an other-apps page, a social page, an email draft to the developer, or close the
 * screen, plus a floating menu for settings and a newsletter signup dialog. onCreate wires
 * everything in order: window flags, layout, analytics tracker, first-run or update-check logic,
 * banner and delayed interstitial ads, then the grid and buttons. A screen-view hit is sent on
 * start and a session-ending hit on stop. Back must be pressed twice within two seconds to leave,
 * and destroying the screen outside a configuration change ends the process.
 */
package com.talrilio.wlp.gn1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.talrilio.lib.helpers.AdsHelper;
import com.talrilio.lib.helpers.NotificationHelper;
import com.talrilio.lib.helpers.ViewHelper;
import com.talrilio.lib.models.SubscribeModel;
import com.talrilio.lib.runnables.SubscribeRunnable;
import com.talrilio.lib.utils.PreferenceUtil;
import com.talrilio.lib.utils.Utilities;

import java.util.ArrayList;
import java.util.Map;

/**
 * WelcomeActivity home class
 */

public class WelcomeActivity extends AppCompatActivity {

    private Tracker mTracker;
    private ApplicationData appData;

    private AppCompatActivity mThis;

    /**
     * Time in milliseconds of the last back press that only showed the exit hint; it starts at 0,
     * so the first press never exits.
     */
    private long appExit;

    /**
     * Held as an array because Intent.EXTRA_EMAIL expects a String array of recipients.
     */
    private String[] devEmail;

    /**
     * Rebound to the views of the newest subscribe dialog each time subscribeUser builds one, and
     * read by that dialog's Subscribe callback.
     */
    private EditText subEmail, subFirstName, subLastName;

    private InterstitialAd adInterstitial;

    /**
     * Reused by each grid tap to hold the intent being launched; nothing else reads it.
     */
    private Intent gridOnClickIntent;

    /**
     * Icons in tile order; grid position i uses gridIcons[i], so the titles array from resources
     * must not hold more than these six entries.
     */
    private int[] gridIcons = {
            R.drawable.home_view_wallpapers,
            R.drawable.home_rate_this,
            R.drawable.home_view_other,
            R.drawable.home_join_facebook,
            R.drawable.home_email_dev,
            R.drawable.home_exit
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When Utilities.checkIsKitkat holds, the status bar is made translucent so the layout can
        // draw behind it.
        if (Utilities.checkIsKitkat()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.layout_activity_welcome);

        CommonApplication application = (CommonApplication) getApplication();
        mTracker = application.getDefaultTracker();

        appData = new ApplicationData(this);

        mThis = this;

        devEmail = new String[]{getString(R.string.dev_email)};

        // Runs before the ads and grid are set up; apart from the first-run dialog, its work is
        // posted with delays.
        isFirstRun();

        AdView adViewHome = (AdView) findViewById(R.id.adViewHome);
        adViewHome.setVisibility(View.VISIBLE);

        loadAds();

        String[] gridTitles = getResources().getStringArray(R.array.titles);
        String[] gridDescriptions = getResources().getStringArray(R.array.descriptions);
        String[] gridColors = getResources().getStringArray(R.array.title_background_colors);

        // The adapter's item count follows gridTitles; descriptions and icons are indexed by the
        // same position, and colors cycle by position % 4.
        GridAdapter gridAdapter = new GridAdapter(this, gridTitles, gridDescriptions, gridIcons, gridColors);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i follows the order of gridIcons and the resource arrays: 0 wallpapers,
                // 1 rate, 2 other apps, 3 social page, 4 email, 5 exit.
                if (i == 0) {

                    gridOnClickIntent = new Intent(WelcomeActivity.this, WallpapersActivity.class);
                    startActivity(gridOnClickIntent);

                } else if (i == 1) {

                    // The store URI prefix from resources gets the package name from appData
                    // appended, so the store opens this app's listing.
                    gridOnClickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_market_uri) + appData.getPackageName()));
                    startActivity(gridOnClickIntent);

                } else if (i == 2) {

                    gridOnClickIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.view_other_apps_uri)));
                    startActivity(gridOnClickIntent);

                } else if (i == 3) {

                    String fbUrl = getResources().getString(R.string.join_facebook_url);
                    String fbUri = getResources().getString(R.string.join_facebook_uri);

                    // Of the returned list, element 0 equal to 1 selects the installed-app branch,
                    // and element 1 is compared with a version threshold to pick the URI form.
                    ArrayList<Integer> fb = appData.isPackageExists("com.facebook.katana", true);

                    if (fb.get(0) == 1) {

                        // At or above 3002850 the newer URI prefix is used with the web URL
                        // appended; below it the older fixed URI from resources is used.
                        if (fb.get(1) >= 3002850) {

                            Uri uri = Uri.parse(getString(R.string.join_facebook_uri_new) + fbUrl);
                            gridOnClickIntent = new Intent(Intent.ACTION_VIEW).setData(uri);

                        } else {

                            Uri uri = Uri.parse(fbUri);
                            gridOnClickIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
                        }

                    } else {

                        // Without that app, the plain web URL is opened by whatever handles it,
                        // such as a browser.
                        gridOnClickIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(fbUrl));

                    }

                    startActivity(gridOnClickIntent);

                } else if (i == 4) {

                    Intent emailActivity = new Intent(Intent.ACTION_SEND);
                    emailActivity.putExtra(Intent.EXTRA_EMAIL, devEmail);
                    emailActivity.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The message/rfc822 type limits the chooser to apps that send email.
                    emailActivity.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailActivity, getString(R.string.app_complete_action)));

                } else if (i == 5) {

                    // Ends this screen; onDestroy then kills the process, because this is not a
                    // configuration change.
                    finish();

                }

            }
        });

        final FloatingActionMenu fabSettingsMenu = (FloatingActionMenu) findViewById(R.id.fabSettingsMenu);
        // VectorDrawableCompat inflates the vector icons on API levels without native vector
        // support.
        fabSettingsMenu.getMenuIconView().setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_menu, null));

        FloatingActionButton fabSettings = (FloatingActionButton) findViewById(R.id.fabSettings);
        fabSettings.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_settings, null));
        fabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(WelcomeActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        FloatingActionButton fabSubscribe = (FloatingActionButton) findViewById(R.id.fabSubscribe);
        fabSubscribe.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.fab_subscribe, null));
        fabSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribeUser();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent each time the screen becomes visible, so coming back from a tile's activity logs
        // another view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onStop() {
        super.onStop();

        Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
        // The &sc=end parameter tells Analytics to end the session with this hit.
        hit.put("&sc", "end");
        mTracker.send(hit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This ends the whole process when this activity is destroyed, except for a configuration
        // change. Any other activity, pending Handler callback or background thread in the same
        // process goes with it.
        if (!isChangingConfigurations()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onBackPressed() {

        // Exits only if the last hint-showing press was under 2000 ms ago: with a hint at t=10000,
        // a press at 11500 gives 12000 > 11500 and exits, while a press at 12500 shows the hint
        // again and resets appExit.
        if (appExit + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            Toast.makeText(WelcomeActivity.this, getString(R.string.app_exit_click), Toast.LENGTH_SHORT).show();
            appExit = System.currentTimeMillis();
        }
    }

    /**
     * Binds each tile's icon, title, title background color and description by position from
     * parallel arrays.
     */
    class GridAdapter extends ArrayAdapter<String> {

        Context context;
        String[] titles;
        String[] descriptions;
        int[] icons;
        String[] colors;

        LayoutInflater inflater;
        View row;
        ImageView icon;
        TextView title, description;

        GridAdapter(Context context, String[] titles, String[] descriptions, int[] icons, String[] colors) {

            // Passing titles and titleText makes getCount equal titles.length; getView below sets
            // all the text itself.
            super(context, R.layout.layout_item_card, R.id.titleText, titles);

            this.context = context;
            this.titles = titles;
            this.descriptions = descriptions;
            this.icons = icons;
            this.colors = colors;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            row = convertView;

            // A recycled row from convertView is reused, and only a missing row is inflated.
            if (row == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.layout_item_card, parent, false);
            }

            icon = (ImageView) row.findViewById(R.id.imageView);

            title = (TextView) row.findViewById(R.id.titleText);
            // Colors cycle every four tiles, so position 5 takes colors[1]; the array needs at
            // least four entries, and Color.parseColor throws IllegalArgumentException on a string
            // it cannot parse.
            title.setBackgroundColor(Color.parseColor(colors[position % 4]));

            description = (TextView) row.findViewById(R.id.descText);

            icon.setImageResource(icons[position]);
            title.setText(titles[position]);
            description.setText(descriptions[position]);

            return row;
        }
    }

    private void isFirstRun() {

        boolean firstRun = PreferenceUtil.readBooleanFromSharedPreferences(getApplicationContext(), PreferenceUtil.KEY_FIRST_TIME);

        // Created on the main thread, so both posted runnables run on the UI thread.
        final Handler handler = new Handler();

        if (firstRun) {

            ViewHelper.displayAlertDialog(mThis, R.string.first_run_title, R.string.first_run_desc, R.drawable.dialog_status_question, R.string.dialog_button_got_it);

            // Cleared right after the dialog is shown, so the welcome dialog and rating
            // notification happen only once while the preferences persist.
            PreferenceUtil.saveBooleanInSharedPreferences(getApplicationContext(), PreferenceUtil.KEY_FIRST_TIME, false);

            // Five seconds later a rating notification with id NOTIFICATION_ID_RATE is posted for
            // this package.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new NotificationHelper(getApplicationContext()).createNotification(ApplicationData.NOTIFICATION_ID_RATE, appData.getPackageName());
                }
            }, 5000L);

        } else {

            // On later runs the update check runs only when the update-notification preference is
            // on, two seconds after start.
            boolean checkUpdate = PreferenceUtil.readBooleanFromSharedPreferences(getApplicationContext(), PreferenceUtil.KEY_NOTIFY_APP_UPDATE);

            if (checkUpdate) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appData.checkUpdates(false);
                    }
                }, 2000L);

            }
        }

    }

    private void loadAds() {

        final AdsHelper adsHelper = new AdsHelper(this);
        // Loads the banner into the adViewHome view made visible in onCreate.
        adsHelper.loadBannerAd(R.id.adViewHome, "");

        final Handler handler = new Handler();
        // The interstitial load is delayed five seconds after onCreate, using the ad unit id from
        // resources.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adsHelper.loadInterstitialAd(getString(R.string.ad_unit_id_interstitial));
            }
        }, 5000L);
    }

    public void subscribeUser() {

        // autoDismiss(false) keeps the dialog open after a button press, so a failed check leaves
        // the typed input in place; Cancel dismisses it explicitly.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.sub_dialog_title))
                .customView(R.layout.layout_dialog_subscribe, true)
                .autoDismiss(false)
                .positiveText(getString(R.string.sub_dialog_subscribe))
                .negativeText(getString(R.string.sub_dialog_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // Checks run in order: first name, last name, then email. Only the first
                        // failure shows a toast, and nothing is sent.
                        if (subFirstName.getText().toString().trim().equals("")) {

                            Toast.makeText(WelcomeActivity.this, getString(R.string.sub_toast_first_name), Toast.LENGTH_LONG).show();

                        } else if (subLastName.getText().toString().trim().equals("")) {

                            Toast.makeText(WelcomeActivity.this, getString(R.string.sub_toast_last_name), Toast.LENGTH_LONG).show();

                        } else if (!Utilities.isValidEmail(subEmail.getText().toString().trim())) {

                            Toast.makeText(WelcomeActivity.this, getString(R.string.sub_toast_email), Toast.LENGTH_LONG).show();

                        } else {

                            SubscribeModel userDetails = new SubscribeModel();

                            userDetails.setFirstName(subFirstName.getText().toString().trim());
                            userDetails.setLastName(subLastName.getText().toString().trim());
                            userDetails.setEmail(subEmail.getText().toString().trim());

                            // The trimmed details and the dialog are handed to a started
                            // SubscribeRunnable; the dialog is not dismissed here.
                            new SubscribeRunnable(mThis, dialog).setUserData(userDetails).start();

                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();

        // The fields are bound after build but before show, so they are set before either button
        // callback can run.
        subEmail = (EditText) dialog.getCustomView().findViewById(R.id.subEmail);
        subFirstName = (EditText) dialog.getCustomView().findViewById(R.id.subFirstName);
        subLastName = (EditText) dialog.getCustomView().findViewById(R.id.subLastName);

        dialog.show();

    }

}
