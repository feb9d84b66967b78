/*
 * Binds two checkboxes to boolean preferences, reading each stored value at start and writing
 * every change straight back, and wires a button to a forced update check through ApplicationData.
 */
package com.talrilio.wlp.gn1;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrilio.lib.utils.PreferenceUtil;

/**
 * Turns the splash screen and the update notices on or off, and checks for updates on demand.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_settings);

        bindSetting(R.id.settingsSplash, PreferenceUtil.KEY_SPLASH);
        bindSetting(R.id.settingsNotifyUpdate, PreferenceUtil.KEY_NOTIFY_APP_UPDATE);

        // One ApplicationData serves every click on the button for the life of this activity.
        final ApplicationData appData = new ApplicationData(this);
        findViewById(R.id.settingsCheckUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true forces the check: it shows its progress and always reports the outcome.
                appData.checkUpdates(true);
            }
        });
    }

    private void bindSetting(int checkBoxId, final String key) {
        CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
        // The listener is attached only after this initial setChecked, so loading the stored value
        // does not write it back.
        checkBox.setChecked(PreferenceUtil.readBooleanFromSharedPreferences(getApplicationContext(), key));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.saveBooleanInSharedPreferences(getApplicationContext(), key, isChecked);
            }
        });
    }
}
