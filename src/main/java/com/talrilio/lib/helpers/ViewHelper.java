/*
 * Shows Material dialogs and snackbars. The public dialog overloads resolve string resources and
 * fill in defaults, then all funnel into one private builder, so title, content, icon and button
 * are set in a single place.
 */
package com.talrilio.lib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talrilio.wlp.gn1.R;

/**
 * Dialogs and snacks shown to the user. Call them on the main thread.
 */
public class ViewHelper {

    /**
     * content is a string resource id, resolved here; the button then gets the platform's OK text.
     */
    public static void displayAlertDialog(Context context, int title, int content, int icon) {
        displayAlertDialog(context, title, context.getString(content), icon);
    }

    public static void displayAlertDialog(Context context, int title, String content, int icon) {
        displayAlertDialog(context, title, content, icon, android.R.string.ok);
    }

    /**
     * Same as the first overload, but the caller picks the button label resource.
     */
    public static void displayAlertDialog(Context context, int title, int content, int icon, int positiveText) {
        displayAlertDialog(context, title, context.getString(content), icon, positiveText);
    }

    private static void displayAlertDialog(Context context, int title, String content, int icon, int positiveText) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .iconRes(icon)
                .positiveText(positiveText)
                .show();
    }

    /**
     * Error dialogs always carry the error status icon and the OK button: displayErrorDialog(ctx,
     * t, c) ends in the private builder with getString(c), that icon and android.R.string.ok.
     */
    public static void displayErrorDialog(Context context, int title, int content) {
        displayAlertDialog(context, title, content, R.drawable.dialog_status_error);
    }

    /**
     * duration is a Snackbar length: 0 is Snackbar.LENGTH_LONG. With an actionText, the action shows
     * the home screen, where a new wallpaper is seen.
     */
    public static void displaySnack(final Activity activity, int message, String actionText, int duration) {
        // Anchored to the activity's content view, so the activity must already have set its
        // layout.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, duration);
        // A null actionText leaves the snackbar without a button.
        if (actionText != null) {
            snackbar.setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK lets the home screen start as its own task instead of on top of
                    // this activity.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(home);
                }
            });
        }
        snackbar.show();
    }
}
