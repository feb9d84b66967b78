/*
 * Sends a launch to the splash screen when the splash preference is set and straight to the
 * welcome screen otherwise, then finishes itself.
 */
package com.talrilio.wlp.gn1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talrilio.lib.utils.PreferenceUtil;

public class BouncerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // NEW_TASK with CLEAR_TASK starts the chosen screen as the root of a fresh task, so
        // neither this activity nor earlier screens stay reachable with Back, and NO_ANIMATION
        // hides the hand-off.
        Intent welcomeActivity = new Intent(getBaseContext(), WelcomeActivity.class);
        welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        welcomeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Intent splashActivity = new Intent(getBaseContext(), SplashActivity.class);
        splashActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        splashActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        splashActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (PreferenceUtil.readBooleanFromSharedPreferences(getApplicationContext(),
                PreferenceUtil.KEY_SPLASH)) {
            startActivity(splashActivity);
            finish();
        } else {
            startActivity(welcomeActivity);
            finish();
        }
    }
}
