/*
 * Shows a full-screen splash with a decoded background image, a custom font and a version label.
 * After a two-second wait on a background thread, it opens the welcome screen and closes itself.
 * The version label relies on ApplicationData's constructor having set CURRENT_VERSION, which the
 * instance created in onCreate ensures. onDestroy interrupts the waiting thread.
 */
package com.talrilio.wlp.gn1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity {

    private Intent welcomeActivity;
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstance) {
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_activity_splash);

        final ApplicationData appData = new ApplicationData(getApplicationContext());
        // The RGB_565 options halve memory per pixel compared with ARGB_8888, which matters for a
        // full-screen background.
        final Bitmap bitmapImage = BitmapFactory.decodeResource(getResources(), R.drawable.splash,
                appData.getBitmapOptions());
        RelativeLayout splashBackground = (RelativeLayout) findViewById(R.id.splashBackground);
        splashBackground.setBackground(new BitmapDrawable(getResources(), bitmapImage));
        TextView beauty = (TextView) findViewById(R.id.beauty);
        TextView appName = (TextView) findViewById(R.id.splashAppName);
        beauty.setTypeface(appData.getFont("fonts/metro.ttf"));
        appName.setTypeface(appData.getFont("fonts/metro.ttf"));
        TextView version = (TextView) findViewById(R.id.splashVersion);
        version.setText("v" + ApplicationData.CURRENT_VERSION);
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    welcomeActivity = new Intent(getBaseContext(), WelcomeActivity.class);
                    welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // An interrupt from onDestroy during this two-second wait throws here and
                    // skips straight to the catch.
                    sleep(2000);
                    startActivity(welcomeActivity);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    finish();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the wait, so a splash left by Back or a rotation opens no welcome screen.
        thread.interrupt();
    }
}
