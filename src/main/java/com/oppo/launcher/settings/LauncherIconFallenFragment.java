/*
 * Settings screen with one switch that turns icon fallen on or off, shown with an animated
 * introduction preference. On create it reads the stored flag from the launcher shared
 * preferences. It then finds both preferences and sets the switch to match the flag. Clicks toggle
 * a field copy of the flag and write it back under PREF_KEY_ICON_FALLEN_SWITCH. In simple mode the
 * switch is shown off and disabled, but the stored value is left as it is. onDestroy stops the
 * introduction animation and drops the references.
 */
package com.oppo.launcher.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import androidx.preference.Preference;

import com.color.support.preference.ColorSwitchPreference;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;
import com.oppo.launcher.util.ClickUtils;

public class LauncherIconFallenFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener{
    private static final String TAG = "LauncherIconFallenFragment";
    private static final String KEY_LAUNCHER_ICON_FALLEN_SWITCH = "key_launcher_icon_fallen_switch";
    private static final String KEY_LAUNCHER_ICON_FALLEN_INTRODUCTION = "key_launcher_mode_introduction";
    /**
     * The flag's default value, used when nothing has been stored yet.
     */
    public static final Boolean ICON_FALLEN_DEFAULT_VALUE= false;
    /**
     * The shared preferences key where the flag is stored.
     */
    public static final String PREF_KEY_ICON_FALLEN_SWITCH= "sp_key_icon_fallen_switch";

    private ColorSwitchPreference mIconFallenSwitch;
    /**
     * An in-memory copy of the stored flag. Both click handlers flip it and then persist the new
     * value.
     */
    private boolean mIconFallenSwitchState;
    private LauncherIconFallenPreference mLauncherIconFallenPreference;
    private SharedPreferences mSharePf;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initPreference, which uses mIconFallenSwitchState to set the
        // switch, and before any click, which writes through mSharePf.
        initIconFallenAreaChoice(getContext());
        // This runs after super.onCreate, which inflates the XML through onCreatePreferences;
        // before that, findPreference would find nothing.
        initPreference();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.launcher_icon_fallen_settings);
    }

    private void initIconFallenAreaChoice(Context context){
        mSharePf = LauncherSharedPrefs.getLauncherPrefs(context.getApplicationContext());
        mIconFallenSwitchState = mSharePf.getBoolean(PREF_KEY_ICON_FALLEN_SWITCH,ICON_FALLEN_DEFAULT_VALUE);
    }

    private void initPreference() {
        mLauncherIconFallenPreference = (LauncherIconFallenPreference) findPreference(
                KEY_LAUNCHER_ICON_FALLEN_INTRODUCTION);


        mIconFallenSwitch =
                (ColorSwitchPreference) findPreference(KEY_LAUNCHER_ICON_FALLEN_SWITCH);
        mIconFallenSwitch.setOnPreferenceClickListener(this);

        // The switch starts from the stored flag; the simple mode check below can then override
        // what it shows.
        mIconFallenSwitch.setChecked(mIconFallenSwitchState);
        if(LauncherModeManager.getInstance().isInSimpleMode()){
            if (DebugLog.ASSERT_DEBUG) {
                DebugLog.w(TAG, "onControllerInterceptTouchEvent, isInSimpleMode return false");
            }
            // Only the displayed state is forced off. mIconFallenSwitchState and the stored value
            // keep their earlier value.
            mIconFallenSwitch.setChecked(false);
            mIconFallenSwitch.setEnabled(false);
        }
    }


    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Handles clicks that reach the preference tree. For the switch key it flips the flag and
        // stores it with a synchronous commit. Any other key returns false.
        ClickUtils.clickable();
        String key = preference.getKey();
        switch (key){
            case KEY_LAUNCHER_ICON_FALLEN_SWITCH:
                mIconFallenSwitchState = !mIconFallenSwitchState;
                LauncherSharedPrefs.putBooleanCommit(getContext(),PREF_KEY_ICON_FALLEN_SWITCH,mIconFallenSwitchState);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public String getTitle() {
        // The toolbar title is taken from the hosting activity's title.
        return getActivity().getTitle().toString();
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Flips the flag and stores it with an asynchronous apply on mSharePf. Returning true
        // marks the click as handled.
        if(KEY_LAUNCHER_ICON_FALLEN_SWITCH.equals(preference.getKey())){
            mIconFallenSwitchState = !mIconFallenSwitchState;
            mSharePf.edit().putBoolean(PREF_KEY_ICON_FALLEN_SWITCH,mIconFallenSwitchState).apply();
            return true;
        }
        return false;
    }


    @Override
    public void onDestroy(){
        if (mLauncherIconFallenPreference != null) {
            // Stops the looping introduction animation so it does not keep running after the
            // screen is gone.
            mLauncherIconFallenPreference.destroy();
        }
        mLauncherIconFallenPreference = null;
        mIconFallenSwitch = null;
        super.onDestroy();
    }
}
