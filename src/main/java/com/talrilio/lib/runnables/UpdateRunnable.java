/*
 * Checks whether the store lists a newer version of the app than the one built in, and offers to
 * open the store page. start() shows a progress dialog only when force is set, then runs run() on
 * a new thread. run() checks connectivity, and checkUpdates() throttles the check through a
 * timestamp kept in preferences. webUpdate() scrapes the version text, and the result is posted
 * through the handler, where the dialogs are shown. The progressDialog and updateAvailable fields
 * are written on the worker thread and read inside the posted runnable. force() and lightTheme()
 * are meant to be chained before start().
 */
package com.talrilio.lib.runnables;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talrilio.lib.helpers.ConnectivityHelper;
import com.talrilio.lib.helpers.ViewHelper;
import com.talrilio.lib.utils.PreferenceUtil;
import com.talrilio.wlp.gn1.ApplicationData;
import com.talrilio.wlp.gn1.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Runnable to check for New Version Available
 */

public class UpdateRunnable implements Runnable {
    /**
     * The time units are in milliseconds, so DAY, the default retry interval, is 86,400,000.
     */
    private static final long SEC = 1000;
    private static final long MIN = 60 * SEC;
    private static final long HOUR = 60 * MIN;
    private static final long DAY = 24 * HOUR;

    private final AppCompatActivity activity;
    private final Context context;

    private final Handler handler;
    private final String packageName;
    private final String currentVersion;
    /**
     * The minimum number of milliseconds between checks that are not forced.
     */
    private final long TIME_RETRY_TO_UPDATE;

    private MaterialDialog progressDialog;
    private boolean force = false;
    private boolean updateAvailable = false;
    private boolean lightTheme = false;

    public UpdateRunnable(final AppCompatActivity activity, Handler handler) {
        this(activity, handler, DAY);
    }

    public UpdateRunnable(final AppCompatActivity activity, Handler handler, long time_retry_to_update) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.handler = handler;
        packageName = context.getPackageName();
        currentVersion = ApplicationData.CURRENT_VERSION;
        this.TIME_RETRY_TO_UPDATE = time_retry_to_update;
    }

    public UpdateRunnable force(boolean force) {
        this.force = force;
        return this;
    }

    public UpdateRunnable lightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
        return this;
    }

    public void start() {
        if (force) {
            progressDialog = new MaterialDialog.Builder(activity)
                    .title(R.string.update_title)
                    .content(R.string.update_updating)
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }
        new Thread(this).start();
    }

    @Override
    public void run() {
        // force is passed through as the second argument, so forced and background checks may
        // handle a missing connection differently.
        boolean isOnline = new ConnectivityHelper(activity).isNetworkConnected(true, force);
        if (!isOnline) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            updateAvailable = checkUpdates();
            // The UI is updated on the handler's thread, because dialogs can't be shown from this
            // worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A background check that finds no update shows nothing; only a forced check
                    // confirms that the app is up to date.
                    if (updateAvailable) {
                        showUpdateAvailable();
                    } else if (force) {
                        ViewHelper.displayAlertDialog(activity, R.string.update_title,
                                R.string.update_updated, R.drawable.dialog_status_success);
                    }
                }
            });
        }
    }

    private boolean checkUpdates() {
        long last_update_checked_time = getLastTimeTriedUpdate(activity);
        // With the default interval and a stored time of 0, which is what a first run reads, 0 +
        // 86,400,000 <= now is true, so the page is checked; after that, non-forced checks are
        // skipped for a day.
        if (force || ((last_update_checked_time + TIME_RETRY_TO_UPDATE) <= System.currentTimeMillis())) {
            // The time is stored before fetching, so a fetch that fails still counts as an attempt
            // for the throttle.
            setLastTimeTriedUpdate(activity);
            return webUpdate();
        } else {
            return false;
        }
    }

    private boolean webUpdate() {
        try {
            Document doc = Jsoup
                    .connect(
                            "https://play.google.com/store/apps/details?id="
                                    + packageName + "&hl=it")
                    .timeout(30000)
                    .userAgent(
                            "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get();

            // The version is the own text of the first element whose itemprop is softwareVersion;
            // if there is none, first() yields null and the exception path returns false.
            Elements versionElement = doc.select("div[itemprop=softwareVersion]");

            return newerVersionAvailable(currentVersion, versionElement.first().ownText());
        } catch (Exception e) {
            // Network errors, parse errors and non-numeric version text all end here and count as
            // "no update".
            return false;
        }
    }

    private void showUpdateAvailable() {

        new MaterialDialog.Builder(activity)
                .title(R.string.update_title)
                .content(R.string.update_available)
                .iconRes(R.drawable.dialog_status_question)
                .cancelable(false)
                .positiveText(R.string.dialog_button_yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The store link is built from the app_market_uri resource followed
                        // directly by the package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                context.getString(R.string.app_market_uri) + packageName)));
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.dialog_button_no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                        dialog.dismiss();
                    }
                })
                .neutralText(R.string.dialog_button_dont_remind)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                        // Stores false under KEY_NOTIFY_APP_UPDATE; this class does not read that
                        // key itself.
                        setDontRemindUpdate(activity);
                        dialog.dismiss();
                    }
                }).show();
    }

    private static boolean newerVersionAvailable(String local_version_string, String online_version_string) {
        // The update check is true only when the online value is strictly greater, so equal
        // versions show no update.
        return value(local_version_string) < value(online_version_string);
    }

    /**
     * Turns a dotted version into one number in base 100, working from the last dot: "1.2.3" gives
     * value("1.2") * 100 + 3 = (1 * 100 + 2) * 100 + 3 = 10203, and "1.10" gives 110, which is
     * more than 109 for "1.9". A component that is not numeric makes Long.valueOf throw
     * NumberFormatException.
     */
    private static long value(String string) {
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100
                    + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }

    private void setDontRemindUpdate(Context context) {
        PreferenceUtil.saveBooleanInSharedPreferences(context,
                PreferenceUtil.KEY_NOTIFY_APP_UPDATE, false);

        ViewHelper.displayAlertDialog(activity, R.string.update_title, R.string.update_dont_remind,
                R.drawable.dialog_status_warning);
    }

    private static long getLastTimeTriedUpdate(Context context) {
        // Returns 0 when nothing has been stored yet, so the first non-forced check always runs.
        return PreferenceUtil.readLongFromSharedPreferences(context, PreferenceUtil.KEY_LAST_UPDATED);
    }

    private static void setLastTimeTriedUpdate(Context context) {
        PreferenceUtil.saveLongInSharedPreferences(context, PreferenceUtil.KEY_LAST_UPDATED,
                System.currentTimeMillis());
    }

    private static String getLastUpdateTestKey(Context context) {
        return PreferenceUtil.KEY_LAST_UPDATED;
    }
}
