/*
 * Base clock layout that owns a time TextView, a date TextView and a Calendar; an inner factory
 * writes formatted text into them. refreshTime formats the current time, keeps only the digits in
 * 12-hour mode and swaps the separator for a newline so hours sit above minutes. refreshDate
 * writes month and day with a weekday, using resource weekday names for Chinese. Subclasses must
 * create mTime and mDate and call initFactory; refreshDate reads mCalendar without a null check,
 * so it must be set first, either directly or by refreshTime.
 */
package com.oppo.launcher.superPowerSave.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClockView extends LinearLayout {
    protected Factory mFactory;
    /**
     * The zone of this calendar decides the displayed wall time, and its day of week supplies the
     * Chinese weekday name.
     */
    protected Calendar mCalendar;
    protected TextView mTime;
    protected TextView mDate;

    private static final boolean DEBUG = DebugLog.ASSERT_DEBUG;

    public interface Factory {
        public void refreshTime();
        public void refreshDate();
    }

    /**
     * A non-static inner class, so it reads and writes the enclosing view's mCalendar, mTime and
     * mDate directly.
     */
    private class ColorClockFactroy implements Factory {
        private static final String TAG = "ColorClockFactroy ";
        protected Context mContext;

        ColorClockFactroy(Context context) {
            mContext = context;
        }

        @Override
        public void refreshTime() {
            String timeStr = "";
            // Creates the calendar lazily so that getTimeString, and later getDateString, can read
            // its time zone.
            if (mCalendar == null) {
                mCalendar = Calendar.getInstance();
            }
            timeStr = getTimeString();

            // On an empty result the previous text stays on screen.
            if (TextUtils.isEmpty(timeStr)) {
                DebugLog.e(TAG, "getTime error");
                return;
            }
            if (null != mTime) {
                mTime.setText(timeStr);
            }
        }

        private String getTimeString() {

            //get time zone.
            String currentTimeString = "";
            TimeZone currentTimeZone = mCalendar.getTimeZone();
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeZone != null) {
                // DateUtils formats in the default zone, so this adds the calendar zone's offset
                // minus the default offset: a UTC+9 calendar under a UTC+8 default adds one hour,
                // and equal zones add nothing.
                currentTimeMillis += currentTimeZone.getOffset(currentTimeMillis) - TimeZone.getDefault().getOffset(currentTimeMillis);
            }

            String sysTimeStr = DateUtils.formatDateTime(mContext, currentTimeMillis,
                    DateUtils.FORMAT_SHOW_TIME);
            if (!DateFormat.is24HourFormat(mContext)) { // 12小时制时只保留数字部分
                // Skips leading non-digits and keeps digits, one character and digits, so "3:05
                // PM" or "PM 3:05" both become "3:05".
                Pattern pattern = Pattern.compile("\\D*(\\d+.\\d+).*");
                Matcher matcher = pattern.matcher(sysTimeStr);
                if (matcher.find()) {
                    sysTimeStr = matcher.group(1);
                }
            }

            // A colon is checked before a dot: "3:05" becomes "3\n05". Text with neither separator
            // is kept as it is and logged.
            if (sysTimeStr.contains(":")) {
                sysTimeStr = sysTimeStr.replace(':','\n');
            } else if (sysTimeStr.contains(".")) {
                sysTimeStr = sysTimeStr.replace('.','\n');
            } else {
                DebugLog.e(TAG, "getTime error, result = " + sysTimeStr);
            }

            currentTimeString = sysTimeStr;
            if (DEBUG) {
                DebugLog.i(TAG, "ColorClockFactroy getTime: sysTimeStr is " + sysTimeStr);
            }
            return currentTimeString;
        }

        private String getDateString() {
            String dateString;
            // mCalendar is dereferenced here without a check, so refreshDate depends on
            // refreshTime or setCalendar having run first.
            TimeZone currentTimeZone = mCalendar.getTimeZone();
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeZone != null) {
                currentTimeMillis += currentTimeZone.getOffset(currentTimeMillis) - TimeZone.getDefault().getOffset(currentTimeMillis);
            }
            String language = mContext.getResources().getConfiguration().getLocales().get(0).getLanguage();
            // Locale.CHINA's language is "zh", so any Chinese locale, whatever its region, takes
            // this branch.
            if (language != null && language.equals(Locale.CHINA.getLanguage())) {
                dateString = DateUtils.formatDateTime(mContext, currentTimeMillis,
                        DateUtils.FORMAT_NO_YEAR|DateUtils.FORMAT_SHOW_DATE|
                                DateUtils.FORMAT_ABBREV_MONTH);
                // The weekday comes from mCalendar, not from the shifted millis, and is joined
                // with two spaces.
                dateString = dateString + "  " + formatCNWeek(mContext, mCalendar);
            } else {
                dateString = DateUtils.formatDateTime(mContext, currentTimeMillis,
                        DateUtils.FORMAT_SHOW_WEEKDAY|DateUtils.FORMAT_NO_YEAR|DateUtils.FORMAT_SHOW_DATE|
                                DateUtils.FORMAT_ABBREV_WEEKDAY|DateUtils.FORMAT_ABBREV_MONTH);
            }
            if (DEBUG) {
                DebugLog.i(TAG, "ColorClockFactroy getDateString: date is " + (dateString));
            }
            return dateString;
        }

        private String formatCNWeek(Context context, Calendar calendar) {
            String week = "";
            // An unexpected DAY_OF_WEEK value falls to the default branch and gives "".
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    week = context.getResources().getString(R.string.super_power_save_cn_sunday);
                    break;
                case Calendar.MONDAY:
                    week = context.getResources().getString(R.string.super_power_save_cn_monday);
                    break;
                case Calendar.TUESDAY:
                    week = context.getResources().getString(R.string.super_power_save_cn_tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    week = context.getResources().getString(R.string.super_power_save_cn_wednesday);
                    break;
                case Calendar.THURSDAY:
                    week = context.getResources().getString(R.string.super_power_save_cn_thursday);
                    break;
                case Calendar.FRIDAY:
                    week = context.getResources().getString(R.string.super_power_save_cn_friday);
                    break;
                case Calendar.SATURDAY:
                    week = context.getResources().getString(R.string.super_power_save_cn_saturday);
                    break;
                default:
                    break;
            }
            return week;
        }

        @Override
        public void refreshDate() {
            if (mDate == null) {
                DebugLog.e(TAG, "refreshDate fail mDateView is null");
                return;
            }
            String dateString = getDateString();
            mDate.setText(dateString);
        }
    }

    protected void initFactory(Context context) {
        // Only the first call creates a factory; later calls keep the existing one.
        if (mFactory == null) {
            mFactory = new ColorClockFactroy(context);
        }
    }

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the shared calendar; the factory picks up the new zone on its next refresh.
     */
    public void setCalendar(Calendar calendar) {
        mCalendar = calendar;
    }
}
