/*
 * Activity that sets up a transparent status bar with dark icons and shows LauncherModelFragment
 * in its fragment container.
 */
package com.oppo.launcher.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oppo.launcher.R;
import com.oppo.launcher.util.ToolbarUtil;

public class LauncherModeSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        ToolbarUtil.setStatusBarTransparentAndBlackFont(this);
        // Uses replace, so a new LauncherModelFragment takes the place of whatever the container
        // holds.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new LauncherModelFragment())
                .commit();
    }
}
