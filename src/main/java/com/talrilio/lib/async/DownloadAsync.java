/*
 * Runs a download in two stages. First it checks off the UI thread whether the device can really
 * reach the internet, while a dialog that cannot be dismissed is shown. Only if that check passes
 * does it start an inner task that streams the URL's bytes into the target path and shows a
 * cancelable percentage dialog. The outer fields carry the URL, the path and the check result from
 * the constructor to onPostExecute, where the inner task is created. The inner task ends by
 * requesting a media scan and showing a success or error alert.
 */
package com.talrilio.lib.async;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talrilio.lib.helpers.ConnectivityHelper;
import com.talrilio.lib.helpers.ViewHelper;
import com.talrilio.wlp.gn1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsync extends AsyncTask<Void, Void, Void> {

    private boolean isConnected;
    private String downloadUrl;
    private String saveFileTo;
    private AppCompatActivity mActivity;
    private Resources mResources;
    private MaterialDialog connectivityProgress;

    /**
     * Caches the activity's Resources so the inner task can build its success message from them;
     * url and saveTo are passed through unchanged.
     */
    public DownloadAsync(AppCompatActivity activity, String url, String saveTo) {
        mActivity = activity;
        isConnected = false ;
        downloadUrl = url;
        saveFileTo = saveTo;
        mResources = activity.getResources();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Indeterminate because the check reports no amount, and not cancelable, so it stays up
        // until onPostExecute dismisses it.
        connectivityProgress = new MaterialDialog.Builder(mActivity)
                .title(R.string.online_status_title)
                .content(R.string.online_status_checking)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Passing true, true also makes a live HTTP request and lets the helper post its own alert
        // on failure, so no alert is needed here when the check fails.
        isConnected = new ConnectivityHelper(mActivity).isNetworkConnected(true, true);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Dismiss connectivity check progress bar
        if (connectivityProgress.isShowing())
            connectivityProgress.dismiss();

        // When false, nothing further runs and the task simply ends.
        if (isConnected){
            // Execute the download task when connected online
            new DownloadTask(mActivity, saveFileTo).execute(downloadUrl);
        }
    }

    /**
     * Internal class to handle actual
     * download AsyncTask for handling
     * the file download task.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private AppCompatActivity mActivity;
        private Resources mResources;
        private MaterialDialog downloadProgress;

        private String mTargetFile;

        /**
         * The dialog is built here but shown in onPreExecute. Its maximum of 100 matches the
         * percentages published by doInBackground, and cancelling it, for example with the back
         * button, cancels this task with interruption.
         */
        public DownloadTask(AppCompatActivity activity, String targetFile) {
            mActivity = activity;
            mTargetFile = targetFile;
            mResources = DownloadAsync.this.mResources;

            downloadProgress = new MaterialDialog.Builder(mActivity)
                    .title(R.string.download_wallpaper_title)
                    .content(R.string.download_wallpaper_downloading)
                    .progress(false, 100, true)
                    .cancelable(true)
                    .build();

            // Inside the anonymous listener, this would refer to the listener, so the task is
            // captured in a final local first.
            final DownloadTask task = this;
            downloadProgress.setOnCancelListener(new MaterialDialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... sURL) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first argument is read; the outer task passes exactly one URL.
                URL url = new URL(sURL[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status is returned as a message, and any non-null result makes
                    // onPostExecute show the error alert.
                    return   "Server returned HTTP " + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(mTargetFile);

                // Copies in 4096-byte chunks; total is long so total * 100 cannot overflow for
                // large files. For example, with fileLength 8000, the first chunk gives 4096 * 100
                // / 8000 = 51 percent.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        // The chunk just read is dropped unwritten. Because the task is cancelled,
                        // onPostExecute is not called for this result.
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O error, becomes its toString and
                // so a non-null result.
                return e.toString();
            } finally {
                // An IOException from either close is swallowed, and the connection is still
                // disconnected afterwards.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // A null result signals success to onPostExecute.
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadProgress.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is the only value published, a percent from 0 to 100.
            downloadProgress.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            // Dismiss the progress dialog
            downloadProgress.dismiss();

            // Perform actual system Media Scanner
            // notification of file just saved
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan request is sent before the result is checked, so it goes out for both
            // outcomes.
            Uri contentUri = Uri.fromFile(new File(mTargetFile));
            mediaScanIntent.setData(contentUri);
            mActivity.sendBroadcast(mediaScanIntent);

            // The returned text is not shown; every non-null result gives the same generic error
            // message.
            if (result != null) {
                ViewHelper.displayAlertDialog(mActivity,
                        R.string.download_wallpaper_title,
                        R.string.download_wallpaper_error,
                        R.drawable.dialog_status_error);
            } else {
                // The message appends the outer saveFileTo, which is the same path the inner task
                // wrote to as mTargetFile.
                ViewHelper.displayAlertDialog(mActivity,
                        R.string.download_wallpaper_title,
                        mResources.getString(R.string.download_wallpaper_success) + " to file " + saveFileTo,
                        R.drawable.dialog_status_success);
            }
        }
    }

}
