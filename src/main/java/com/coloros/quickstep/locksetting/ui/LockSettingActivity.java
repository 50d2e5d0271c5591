/*
 * newIntent builds an explicit intent to this screen with FLAG_ACTIVITY_NEW_TASK, so it can be
 * started from a context that is not an activity. onCreate copies the highlight key extra into the
 * new fragment's arguments under the same key; a missing extra stores null.
 */
package com.coloros.quickstep.locksetting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen that lists the apps with their lock switches. It hosts {@link LockSettingFragment},
 * handing on the Settings search's highlight key in the fragment's arguments.
 */
public class LockSettingActivity extends AppCompatActivity {
    public static final String ACTION = "coloros.intent.action.quickstep.LOCK_SETTINGS";
    private static final String EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key";

    public static Intent newIntent(Context context) {
        return new Intent(context, LockSettingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, because after a recreation the fragment manager restores
        // the fragment and adding another would give two.
        if (savedInstanceState == null) {
            LockSettingFragment fragment = new LockSettingFragment();
            Bundle args = new Bundle();
            args.putString(EXTRA_FRAGMENT_ARG_KEY,
                    getIntent().getStringExtra(EXTRA_FRAGMENT_ARG_KEY));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
