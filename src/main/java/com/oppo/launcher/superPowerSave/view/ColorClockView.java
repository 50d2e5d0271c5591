/*
 * Concrete clock that builds its time and date views in code and installs the factory in its
 * constructor. While attached, it keeps both views current. A broadcast receiver for date, locale,
 * time-set, tick and timezone actions posts a 500 ms delayed refresh, and replaces the Calendar on
 * a timezone change. A content observer on all System settings refreshes at once. Both hold the
 * view weakly; they are registered on attach and unregistered and cleared on detach, so each new
 * attach registers them again.
 */
package com.oppo.launcher.superPowerSave.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.superPowerSave.utils.SuperPowerSaveUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ColorClockView extends ClockView {
    private static final String TAG = "ColorClockView ";
    private static final String MYANMAR_LANGUAGE = "my";
    private static final int UPDATE_DATE_DELAY = 500;
    private BroadcastReceiver mIntentReceiver;
    private ContentObserver mFormatChangeObserver;
    private static final String ACTION_DATE_CHANGED = "android.intent.action.DATE_CHANGED";
    private static final String ACTION_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";
    private static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    private static final String ACTION_TIME_TICK = "android.intent.action.TIME_TICK";
    private static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";

    /**
     * Holds the clock strongly until it runs; on a timezone change, Calendar.getInstance gives a
     * calendar in the new default zone before updateTime.
     */
    private static class UpdateTimeRunnable implements Runnable {
        ColorClockView mClock;
        boolean mTimezoneChanged;

        UpdateTimeRunnable(ColorClockView clock, boolean timezoneChanged) {
            this.mClock = clock;
            this.mTimezoneChanged = timezoneChanged;
        }

        public void run() {
            if (this.mTimezoneChanged) {
                this.mClock.setCalendar(Calendar.getInstance());
            }
            this.mClock.updateTime();
        }
    }

    /**
     * Holds the view through a WeakReference, so the registration alone does not keep a detached
     * view alive.
     */
    private static class TimeChangedReceiver extends BroadcastReceiver {
        private WeakReference<ColorClockView> mClock;

        public TimeChangedReceiver(ColorClockView clock) {
            if (clock != null) {
                mClock = new WeakReference<ColorClockView>(clock);
            }
        }

        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                DebugLog.w(TAG,"ClockView onReceive: the intent is null");
                return;
            }
            // Only the timezone action swaps the calendar; tick, time set, date and locale changes
            // just refresh the text.
            boolean timezoneChanged = ACTION_TIMEZONE_CHANGED.equals(intent.getAction());
            ColorClockView clock = mClock.get();
            if (clock != null) {
                // Posting through the view runs the refresh on the UI thread after
                // UPDATE_DATE_DELAY, which is 500 ms.
                clock.postDelayed(new UpdateTimeRunnable(clock, timezoneChanged), UPDATE_DATE_DELAY);
            }
        }
    }

    private static class FormatChangeObserver extends ContentObserver {
        private WeakReference<ColorClockView> mClock;

        FormatChangeObserver(ColorClockView clock) {
            // A Handler made with no arguments binds to the constructing thread's Looper, so
            // onChange is delivered on that thread.
            super(new Handler());
            mClock = new WeakReference<ColorClockView>(clock);
        }

        /**
         * Because descendants are observed, any System setting change triggers a full refresh,
         * including a switch between 12-hour and 24-hour time.
         */
        public void onChange(boolean selfChange) {
            ColorClockView clock = mClock.get();
            if (clock != null) {
                clock.updateTime();
            }
        }
    }

    public ColorClockView(Context context) {
        this(context, null);
    }

    public ColorClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory is created before the views; mCalendar may still be null here and is filled
        // in by onFinishInflate or lazily by refreshTime.
        initFactory(context);
        initChildView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null checks stop a second registration while the fields are still set.
        if (null == mIntentReceiver) {
            mIntentReceiver = new TimeChangedReceiver(this);
            IntentFilter filter = new IntentFilter();
            if (getContext() != null) {
                filter.addAction(ACTION_DATE_CHANGED);
                filter.addAction(ACTION_LOCALE_CHANGED);
                filter.addAction(ACTION_TIME_SET);
                filter.addAction(ACTION_TIME_TICK);
                filter.addAction(ACTION_TIMEZONE_CHANGED);
                // With no permission and no handler given, broadcasts are delivered on the main
                // thread.
                getContext().registerReceiver(mIntentReceiver, filter, null, null);
            }
        }
        if (null != getContext() && null == mFormatChangeObserver) {
            mFormatChangeObserver = new FormatChangeObserver(this);
            try {
                getContext().getContentResolver().registerContentObserver(
                        Settings.System.CONTENT_URI, true, mFormatChangeObserver);
            } catch (SecurityException e) {
                DebugLog.e(TAG, Settings.System.CONTENT_URI + e.getMessage());
            }
        }
        // Refreshes immediately so the text is current before the first broadcast arrives.
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mIntentReceiver) {
            getContext().unregisterReceiver(mIntentReceiver);
        }
        if (null != mFormatChangeObserver) {
            getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        }
        // Clearing both fields lets the next onAttachedToWindow register fresh instances.
        mFormatChangeObserver = null;
        mIntentReceiver = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only runs when the view is inflated from XML; views built in code get their calendar
        // from refreshTime instead.
        setCalendar(Calendar.getInstance());
    }

    public void initChildView() {
        mTime = new TextView(getContext());
        mDate = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.super_power_save_time_text_size));
        mTime.setTextColor(getResources().getColor(R.color_2.white, null));
        mTime.setLayoutParams(layoutParams);
        // Uses the asset number font, with Typeface.DEFAULT as the fallback.
        mTime.setTypeface(SuperPowerSaveUtils.geTimeTypeface(mContext));

        String language = mContext.getResources().getConfiguration().getLocales().get(0).getLanguage();
        // Myanmar gets extra line spacing and vertical padding around the two-line time text.
        if (TextUtils.equals(language, MYANMAR_LANGUAGE)) { // 缅甸语
            mTime.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.super_power_save_time_text_line_spacing), 1.0f);
            mTime.setPadding(0, getResources().getDimensionPixelSize(R.dimen.super_power_save_time_text_padding_top),
                    0, getResources().getDimensionPixelSize(R.dimen.super_power_save_time_text_padding_bottom));
        }

        mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.super_power_save_date_text_size));
        mDate.setTextColor(getResources().getColor(R.color_2.white, null));
        // mDate gets its own copy of the LayoutParams, so this top margin does not affect mTime.
        layoutParams = new LayoutParams(layoutParams);
        // This top margin sets the gap between the time and the date.
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.super_power_save_date_margin_top), 0, 0);
        mDate.setLayoutParams(layoutParams);
        mDate.setTypeface(SuperPowerSaveUtils.getTextTypeface());

        // The time view is added before the date view.
        addView(mTime);
        addView(mDate);
    }

    public void updateTime() {
        if (mCalendar != null) {
            // Moves the calendar to now so the weekday is current; mFactory is always set by the
            // constructor, and the time refresh runs before the date refresh as the date needs
            // mCalendar.
            mCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        mFactory.refreshTime();
        mFactory.refreshDate();
    }
}
