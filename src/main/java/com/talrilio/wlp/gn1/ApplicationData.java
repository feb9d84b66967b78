/*
 * Collects app-wide helpers around one Context: package and version lookups, asset fonts, a shared
 * bitmap decode setup, update checks and wallpaper downloads. The constructor caches the package
 * name and download host, and the first construction fills the static CURRENT_VERSION, which
 * SplashActivity reads right after creating an instance. The update and download calls cast the
 * stored Context to AppCompatActivity, so they need an activity context.
 */
package com.talrilio.wlp.gn1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talrilio.lib.async.DownloadAsync;
import com.talrilio.lib.runnables.UpdateRunnable;

import java.util.ArrayList;

public class ApplicationData {
    public static final boolean ADS = true;
    public static final int NOTIFICATION_ID_RATE = 89752;
    /**
     * Static and filled only by the first instance; later instances keep that value, even when it
     * was the fallback "0".
     */
    public static String CURRENT_VERSION;
    private final String TAG = "ApplicationData";
    private Context mContext;
    private String packageName;
    private BitmapFactory.Options bitmapOptions;
    private String wallpaperDownloadUrl;

    ApplicationData(Context context) {
        this.mContext = context;
        this.bitmapOptions = new BitmapFactory.Options();
        this.packageName = context.getPackageName();
        this.wallpaperDownloadUrl = mContext.getString(R.string.download_wallpaper_host_url);
        if (CURRENT_VERSION == null) {
            CURRENT_VERSION = getVersionName();
        }
    }

    private String getVersionName() {
        String version;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to "0" when the app's own package cannot be found, so the splash then
            // shows "v0".
            version = "0";
        }
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    // First entry is 1 if the package is installed, 0 otherwise; the version code follows when requested.
    public ArrayList<Integer> isPackageExists(String targetPackage, boolean getVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        try {
            // A failed lookup yields [0], and a found package yields [1] or, with getVersion, [1,
            // versionCode], so callers must check the size before reading index 1.
            PackageInfo packageInfo = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            result.add(1);
            if (getVersion) {
                result.add(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            result.add(0);
        }
        return result;
    }

    public Typeface getFont(String typeFacePath) {
        return Typeface.createFromAsset(mContext.getAssets(), typeFacePath);
    }

    public BitmapFactory.Options getBitmapOptions() {
        // Resets these fields on every call on the same shared object; RGB_565 uses two bytes per
        // pixel with no alpha, and inScaled false stops density scaling.
        bitmapOptions.inDither = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inScaled = false;
        return bitmapOptions;
    }

    public void checkUpdates(boolean silent) {
        new UpdateRunnable((AppCompatActivity) mContext, new Handler()).force(silent).start();
    }

    public String getDownloadUrl() {
        String downloadUrl = wallpaperDownloadUrl;
        // Builds host + slug + "/wallpapers/": an app_name of "My App" appends
        // "my-app/wallpapers/", so the host string must end with its own separator.
        downloadUrl += mContext.getResources().getString(R.string.app_name)
                .replace(" ", "-").toLowerCase() + "/wallpapers/";
        return downloadUrl;
    }

    public void downloadWallpaper(String imageName, String destination) {
        String imageUrl = getDownloadUrl() + imageName;
        Log.i(TAG, "Downloading 4K image from  " + imageUrl);
        DownloadAsync downloadAsync = new DownloadAsync((AppCompatActivity) mContext, imageUrl, destination);
        downloadAsync.execute();
    }
}
