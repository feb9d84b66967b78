package com.talrilio.lib.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.talrilio.wlp.gn1.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * With checkOnline set, isNetworkConnected makes a blocking HTTP request, so it must not be called
 * on the main thread.
 */
public class ConnectivityHelper {

    private AppCompatActivity mActivity;
    private Handler mHandler;

    public ConnectivityHelper(AppCompatActivity activity) {
        mActivity = activity;
        // Bound to the main looper so postAlertDialog can touch UI when called from a worker
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Check to see if the
     * device is online or not
     * @param checkOnline boolean checkOnline Check to see if the device is online
     * @param showAlert boolean showAlert Display an dialog alert to the user
     * @return boolean connectivity status
     */
    public boolean isNetworkConnected(boolean checkOnline, boolean showAlert) {

        // Setup default connection status
        boolean connected = true;

        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if ((networkInfo != null) && networkInfo.isConnected()) {

            // This portion will attempt to determine if
            // there is an actual connection to the internet
            // by attempting to access the url specified and
            // retrieve a 200 response message
            if (checkOnline) {

                // Once an interface is up and checkOnline is requested, the result defaults to
                // false, and only an HTTP 200 from the test URL makes it true. Without
                // checkOnline, any connected active network counts as online.
                connected = false;
                String testUrl = "http://www.google.com";

                try {
                    URL url = new URL(testUrl);
                    HttpURLConnection hurlc = (HttpURLConnection) url.openConnection();
                    hurlc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; " +
                            "WindowsNT 5.1; en-US; " +
                            "rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
                    hurlc.setRequestProperty("Connection", "close");
                    // These bound a dead link to seconds: up to 3 s to connect and 4 s per read.
                    hurlc.setConnectTimeout(3000);
                    hurlc.setReadTimeout(4000);
                    hurlc.connect();

                    // Check to see if response property is HTTP_OK
                    // or 200 response message to determine
                    // an actual return from the server
                    if (hurlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        connected = true;
                    } else {

                        if (showAlert) {
                            // Alert the user the device is not actually
                            // connected to the internet
                            postAlertDialog();
                        }

                    }
                    hurlc.disconnect();
                } catch (IOException e) {
                    if (showAlert) {
                        // Alert the user the device is not actually
                        // connected to the internet
                        postAlertDialog();
                    }
                }

            }
        } else {

            // Alert the user the device has
            // no network connection enabled
            if (showAlert)
                postAlertDialog();

            connected = false;
        }

        return connected;

    }

    /**
     * Post an alert dialog
     * to the user if the
     * device does not have
     * a valid internet connection
     */
    private void postAlertDialog() {

        // Posted asynchronously, so the dialog appears after isNetworkConnected has already
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewHelper.displayAlertDialog(mActivity,
                        R.string.online_status_title,
                        R.string.online_status_not_connected,
                        R.drawable.dialog_status_error);
            }
        });

    }

}
