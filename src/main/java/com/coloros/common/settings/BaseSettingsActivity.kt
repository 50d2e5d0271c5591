/*
 * Base settings screen that inflates a shared layout, sets up the theme and status bar, and lets
 * subclasses show a fragment in its main content container.
 */
package com.coloros.common.settings

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.coloros.common.R
import com.coloros.common.settings.others.ThemeBundleUtils
import com.coloros.common.util.StatusBarUtils

abstract class BaseSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_settings_activity)
        ThemeBundleUtils.init(this)
        StatusBarUtils.setStatusBarVisibility(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button closes the activity, but super still runs, so the return value comes
        // from the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    protected fun switchToFragment(fragment: Fragment) {
        // replace drops any fragment already in main_content; commit is asynchronous, so the new
        // fragment appears once the transaction runs.
        supportFragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit()
    }
}
