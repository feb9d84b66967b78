/*
 * Posts one notification that, when tapped, opens a view intent for a market URI made of a
 * resource prefix followed by the given package id. The constructor only stores the context. Each
 * call to createNotification rebuilds the intent, icon and builder and posts under the caller's
 * id, so a repeated id replaces the earlier notification.
 */
package com.talrilio.lib.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.talrilio.wlp.gn1.R;

public class NotificationHelper {

    private Context mContext;
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotifyManager;
	private Bitmap largeIcon;
	private PendingIntent pi;

	public NotificationHelper(Context context) {
		mContext = context;
	}

	public void createNotification(int id, String PackageID) {

		// The id is appended with no separator: for package id "a.b", the URI is the resource
		// string immediately followed by "a.b".
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getResources().getString(R.string.app_market_uri) + PackageID));
		largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
        pi = PendingIntent.getActivity(mContext,0, intent,0);
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setAutoCancel(true);
        // Enables every default: sound, vibration and lights.
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // With ongoing set, the user cannot swipe it away, but auto-cancel removes it once it is
        // tapped.
        mBuilder.setOngoing(true);
        mBuilder.setTicker("Rate " + mContext.getResources().getString(R.string.app_name));
        mBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name))
        .setContentText(mContext.getResources().getString(R.string.notification_message))
        .setLargeIcon(largeIcon)
        .setSmallIcon(R.drawable.app_notification_rate);
        mBuilder.setContentIntent(pi);

        // Post notification
		mNotifyManager.notify(id, mBuilder.build());

	}


}
