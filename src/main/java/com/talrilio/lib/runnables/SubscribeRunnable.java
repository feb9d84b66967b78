/*
 * Subscribes a user to a mailing list through an authenticated JSON POST and reports the outcome
 * in dialogs. start() shows a non-cancelable progress dialog and runs run() on a new thread. run()
 * checks connectivity, then doSubscribe() builds the request body and callAPI() enqueues it. The
 * callbacks dismiss the progress dialog and map the outcome to a code that displayResultDialog()
 * handles on the UI thread. setUserData() has to be called before start(), because doSubscribe()
 * dereferences the stored model.
 */
package com.talrilio.lib.runnables;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talrilio.lib.helpers.AnalyticHelper;
import com.talrilio.lib.helpers.ConnectivityHelper;
import com.talrilio.lib.helpers.ViewHelper;
import com.talrilio.lib.models.SubscribeModel;
import com.talrilio.wlp.gn1.CommonApplication;
import com.talrilio.wlp.gn1.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable for subscribing a user to the mailing list
 */

public class SubscribeRunnable implements Runnable {

    private AppCompatActivity mActivity;
    /**
     * The form dialog that started the subscription; it is dismissed only on codes 1 and 2, so it
     * stays open after a failure.
     */
    private MaterialDialog subscribeDialog;
    /**
     * Assigned only by start(); if run() is called directly it stays null and dismissProgress()
     * does nothing.
     */
    private MaterialDialog progressDialog;
    private SubscribeModel subscribeUser;

    public SubscribeRunnable(AppCompatActivity activity, MaterialDialog dialog) {
        mActivity = activity;
        subscribeDialog = dialog;
    }

    /**
     * Returns this so that the call can be chained before start().
     */
    public SubscribeRunnable setUserData(SubscribeModel subscribeUser) {
        this.subscribeUser = subscribeUser;
        return this;
    }

    @Override
    public void run() {
        boolean isOnline = new ConnectivityHelper(mActivity).isNetworkConnected(true, true);
        if (!isOnline) {
            // When offline, only the progress dialog is closed; no result dialog is shown from
            // here.
            dismissProgress();
        } else {
            doSubscribe(mActivity, subscribeUser);
        }
    }

    public void start() {
        progressDialog = new MaterialDialog.Builder(mActivity)
                .content(R.string.mc_dialog_subscribing)
                .progress(true, 0)
                .cancelable(false)
                .show();
        new Thread(this).start();
    }

    private void doSubscribe(AppCompatActivity activity, SubscribeModel user) {
        final String key = activity.getString(R.string.mc_api_key);
        final String listId = activity.getString(R.string.mc_api_list_id);
        // The data-center part is everything after the first "-" in the key; a key with no "-"
        // gives indexOf -1, so the whole key is used.
        final String dataCenter = key.substring(key.indexOf("-") + 1);
        // The URL format string receives the data center first and the list id second, in that
        // order.
        String url = String.format(activity.getString(R.string.mc_api_list_url), dataCenter, listId);
        JSONObject requestObject = new JSONObject();
        JSONObject name = new JSONObject();
        try {
            requestObject.put("email_address", user.getEmail());
            requestObject.put("status", "subscribed");
            name.put("FNAME", user.getFirstName());
            name.put("LNAME", user.getLastName());
            requestObject.put("merge_fields", name);
            // Any JSONException while building the body skips the network call and goes to the
            // outer catch, which reports failure.
            callAPI(url, key, requestObject.toString(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Covers transport errors such as no connection or a timeout; HTTP error
                    // statuses arrive in onResponse instead.
                    dismissProgress();
                    displayResultDialog(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    dismissProgress();
                    // The body can be read only once, so it is kept as a string before being
                    // logged and parsed.
                    String responseStr = response.body().string();
                    Log.i("TAG", "onResponse: " + responseStr);
                    try {
                        JSONObject result = new JSONObject(responseStr);
                        // Only a "subscribed" status counts as success, and the analytics event is
                        // sent before the success dialog. A 400 counts as already subscribed only
                        // when its title is "Member Exists"; any other 400 is a failure.
                        if (result.getString("status").equals("subscribed")) {
                            CommonApplication application = (CommonApplication) mActivity.getApplication();
                            AnalyticHelper.hitAnEvent(application.getDefaultTracker(),
                                    mActivity.getString(R.string.event_category),
                                    mActivity.getString(R.string.event_action_subscribe),"");

                            displayResultDialog(1);
                        } else if (result.getString("status").equals("400")
                                && result.optString("title").equals("Member Exists")) {
                            displayResultDialog(2);
                        } else {
                            displayResultDialog(0);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON or has no "status" field ends up here and counts
                        // as a failure.
                        displayResultDialog(0);
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            dismissProgress();
            displayResultDialog(0);
            e.printStackTrace();
        }
    }

    private Call callAPI(String url, String key, String json, Callback callback) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // Basic authentication with a fixed user name and the API key as the password.
        String basicAuth = Credentials.basic("user", key);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .header("Accept", "application/json")
                .header("Authorization", basicAuth)
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        // enqueue is asynchronous, so the callbacks run on an OkHttp worker thread rather than the
        // UI thread.
        call.enqueue(callback);
        return call;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Code 0 shows the error dialog, 1 the subscribed dialog and 2 the already-a-member dialog;
     * any other value shows nothing.
     */
    private void displayResultDialog(final int code) {
        // The callers run on background threads, so the UI work is posted to the activity's main
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    ViewHelper.displayErrorDialog(mActivity, R.string.mc_dialog_title,
                            R.string.mc_dialog_subscribe_fail);
                } else if (code == 1) {
                    subscribeDialog.dismiss();
                    ViewHelper.displayAlertDialog(mActivity, R.string.mc_dialog_title,
                            R.string.mc_dialog_subscribed, R.drawable.dialog_status_success);
                } else if (code == 2) {
                    subscribeDialog.dismiss();
                    ViewHelper.displayAlertDialog(mActivity, R.string.mc_dialog_title,
                            R.string.mc_dialog_subscribe_exist, R.drawable.dialog_status_success);
                }
            }
        });
    }
}
