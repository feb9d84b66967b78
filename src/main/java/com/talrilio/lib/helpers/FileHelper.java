package com.talrilio.lib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.talrilio.wlp.gn1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers that copy raw image resources to external storage.
 */
public class FileHelper {

    /**
     * Helper method to save an image from
     * the resource directory to the
     * device picture gallery
     *
     * @param context Context
     * @param imageId int
     * @return boolean
     */
    public static boolean saveImageToGallery(Context context, int imageId) {
        // Define directory to save wallpaper
        String folder = "/Pictures/" + context.getResources().getString(R.string.app_name) + "/";

        // The folder is created here for the path shown in the dialog. The file itself goes to
        // getFileSaveLocation(context, null), which builds the same Pictures/<app name>/ path.
        File root = Environment.getExternalStorageDirectory();
        File direct = new File(root.getAbsolutePath() + folder);

        if (!direct.exists()) {
            direct.mkdirs();
        }

        // Format time stamp for suffix on file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());

        // Combine it with the formatted time stamp
        String fileName = "wallpaper_" + timeStamp + ".jpg";

        // Create new file for storing transfer
        // io data from inputStream
        File file = new File(getFileSaveLocation(context, null) + fileName);

        try {

            // Open the raw image resource
            InputStream in = context.getResources().openRawResource(imageId);
            OutputStream out = null;

            int bitSize = 0;

            // Create the target file
            file.createNewFile();

            // createNewFile's result is ignored and FileOutputStream truncates an existing file,
            // so two saves within the same second share a name and the later one overwrites.
            out = new FileOutputStream(file);

            // Read bytes and write to file
            byte buf[] = new byte[4096];
            int len;
            // read blocks until at least one byte arrives, so it only stops here at end of stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                bitSize += len;
            }

            // Close stream connections
            in.close();
            // The dialog path drops folder's leading slash, giving "Pictures/<app
            // name>/wallpaper_<timestamp>.jpg", and shows bitSize as the byte count.
            out.close();

            // Display dialog
            ViewHelper.displayAlertDialog(context,
                    R.string.save_wallpaper_title,
                    String.format(context.getString(R.string.save_wallpaper_message_saved),
                            folder.substring(1) + fileName, String.valueOf(bitSize)),
                    R.drawable.dialog_status_success);

            // Perform actual system Media Scanner
            // notification of file just saved
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);

            // Returns true only after the copy, dialog and scan request. Any exception shows the
            // fail dialog and returns false.
            return true;

        } catch (Exception e) {
            ViewHelper.displayAlertDialog(context,
                    R.string.save_wallpaper_title,
                    R.string.save_wallpaper_message_fail,
                    R.drawable.dialog_status_error);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Helper method to save an image from
     * the resource directory to the cache directory
     *
     * @param context Context
     * @param imageId int
     * @return String
     */
    public static String saveImageToCache(Context context, int imageId) {
        // Define cache file to save wallpaper
        File file = new File(context.getExternalCacheDir() + "/file-to-crop.jpg");

        // The file name is fixed, so each call overwrites the previous cache copy. The result is a
        // file URI string, or "" on any failure.
        try {

            // Open the raw image resource
            InputStream in = context.getResources().openRawResource(imageId);
            OutputStream out = null;

            int bitSize = 0;

            // Create the target file
            file.createNewFile();

            out = new FileOutputStream(file);

            // Read bytes and write to file
            byte buf[] = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                bitSize += buf.length;
            }

            // Close stream connections
            in.close();
            out.close();

            return Uri.fromFile(file).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Helper method to return file save location
     *
     * @param context Context
     * @param extraFolder String optional sub folder
     * @return String directory path
     */
    public static String getFileSaveLocation(Context context, String extraFolder) {

        File root = Environment.getExternalStorageDirectory();
        String root_sd = root.getAbsolutePath() + "/Pictures/" + context.getResources().getString(R.string.app_name) + "/";

        // extraFolder adds one level, so "sub" gives .../Pictures/<app name>/sub/. The returned
        // path always ends in "/", so callers append a file name directly.
        if (extraFolder != null) {
            root_sd = root.getAbsolutePath() + "/Pictures/" + context.getResources().getString(R.string.app_name) + "/" + extraFolder + "/";
        }

        File direct = new File(root_sd);
        if (!direct.exists()) {
            direct.mkdirs();
        }

        return root_sd;
    }

}
