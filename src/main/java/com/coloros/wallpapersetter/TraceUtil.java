package com.coloros.wallpapersetter;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Buffers trace lines in memory. stopTrace appends them to files/wallpaper_setter_cache/log_trace,
 * rotating the file into log_trace1 once it grows too large.
 */
public class TraceUtil {

    private static final String TAG = "TraceUtil";
    private static final boolean DEBUG_VERBOSE = false;
    public static final String CACHE_DIR = "wallpaper_setter_cache";
    private static final String DIVIDE_STRING = "******************************";
    public static final String TRACE_FILE = "log_trace";  // file, which used to keep trace.
    public static final int MAX_TRACE_FILE_BYTE = 1024 * 512;  // max size of file(byte)
    public static final int MAX_TRACE_FILE_COUNT = 2;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TraceUtil sInstance = null;

    private Context mContext = null;
    private SimpleDateFormat mSimpleDateFormat =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     *  Trace level, used to mark the level of the message.
     */
    public enum TraceLevel {
        INFO, ERROR
    }

    /** Used to cache the logs in memory. */
    private StringBuilder mStateTrace;
    /** Used to count the number trace has been generated. */
    public int mTraceStateCacheCount = 0;

    public static TraceUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TraceUtil.class) {
                if (sInstance == null) {
                    sInstance = new TraceUtil(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the application context so the singleton doesn't hold on to an Activity. A null
     * context throws.
     */
    private TraceUtil(Context context) {
        /* Context can not be null */
        if (context == null) {
            throw new RuntimeException("TraceUtil, context is null!");
        }
        mContext = context.getApplicationContext();
    }

    /**
     * Used for stop log trace,
     * and write cache logs to file.
     */
    public void stopTrace() {
        Log.d(TAG, "stopTrace.");
        writeLogsToFile();
    }

    /**
     * Appends an info line to the in-memory trace.
     * @param tag
     * @param message
     */
    public void logI(String tag, String message) {
        if (mStateTrace == null) {
            mStateTrace = new StringBuilder();
        }
        // Line format: "<MM-dd HH:mm:ss.SSS> I <tag>: <message>". Locale.US keeps the digits
        // ASCII.
        mStateTrace.append(mSimpleDateFormat.format(new Date()) + " " + getLabelForTraceLevel(TraceLevel.INFO) + " " + tag + ": " + message + "\n");
    }

    /**
     * Appends an error line to the in-memory trace.
     * @param tag
     * @param message
     */
    public void logE(String tag, String message) {
        if (mStateTrace == null) {
            mStateTrace = new StringBuilder();
        }
        mStateTrace.append(mSimpleDateFormat.format(new Date()) + " " + getLabelForTraceLevel(TraceLevel.ERROR) + " " + tag + ": " + message + "\n");
    }

    /**
     * 1 Rotate old log files if necessary;
     * 2 Append recorded logs to file;
     * 3 Reset state trace cache(set to null);
     */
    private void writeLogsToFile() {
        // If nothing has been logged since the last successful write, no file is touched and no
        // rotation happens.
        if (mStateTrace == null) {
            Log.i(TAG, "writeLogsToFile. The mStateTrace is null!");
            return;
        }

        if (mContext == null) {
            Log.e(TAG, "writeLogsToFile. The mContext is null!");
            return;
        }

        OutputStreamWriter output = null;
        try {
            /* Delete old file if necessary */
            deleteLogsFileIfNecessary();

            File dir = new File(mContext.getFilesDir(), CACHE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File traceFile = new File(dir, TRACE_FILE);

            if (!traceFile.exists()) {
                traceFile.createNewFile();
            }
            /* Parameter set append to true. */
            FileOutputStream outputStream = new FileOutputStream(traceFile, true);
            // The file is written as GBK, not the platform default.
            output = new OutputStreamWriter(outputStream, Charset.forName("gbk"));

            output.write(mStateTrace.toString());
            output.flush();

            // Reset state trace cache.
            mStateTrace = null;
            mTraceStateCacheCount = 0;
            Log.d(TAG, "writeLogsToFile success.");
        } catch (Exception e) {
            Log.e(TAG, "writeLogsToFile. e is " + e);
        } finally {

            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Called with writeLogsToFile.
     * used for control the file num,
     *  and max size of every file is 512k;
     *  Max file num is 2;
     */
    private void deleteLogsFileIfNecessary() {
        if (mContext == null) {
            Log.e(TAG, "deleteLogsFileIfNecessary. The mContext is null!");
            return;
        }

        File logsDir = new File(mContext.getFilesDir(), CACHE_DIR);
        if (!logsDir.exists()) {
            return;
        }

        File logTraceFile = new File(logsDir, TRACE_FILE);
        if (!logTraceFile.exists()) {
            return;
        }

        if (logTraceFile.length() >= MAX_TRACE_FILE_BYTE) {
            // Runs from the highest index down: log_trace1 is deleted before log_trace is renamed
            // to take its name.
            for (int i = MAX_TRACE_FILE_COUNT - 1; i >= 0; i--) {
                File file = i == 0 ? new File(logsDir, TRACE_FILE) : new File(logsDir,
                        TRACE_FILE + i);
                if (file.exists()) {
                    /* Find the last file, and delete it. */
                    if (i == MAX_TRACE_FILE_COUNT - 1) {
                        if (! file.delete()) {
                            Log.w(TAG, "deleteLogsFileIfNecessary. Delete launcher state trace file fail! The file is " + file);
                        }
                    }
                    /* Rename other file to the next one. */
                    else {
                        if (! file.renameTo(new File(logsDir, TRACE_FILE + (i + 1)))) {
                            Log.w(TAG, "deleteLogsFileIfNecessary. Rename launcher state trace file fail! The file is " + file);
                        }
                    }
                } else {
                    Log.d(TAG, "deleteLogsFileIfNecessary. The launcher state trace file is not exist. The file is " + file);
                }
            }
        }
    }

    private String getLabelForTraceLevel(TraceLevel level) {
        String label = "";
        switch (level) {
            case INFO:
                label = "I";
                break;
            case ERROR:
                label = "E";
                break;
            // Unreachable for the current levels; any new level would get an empty label.
            default:
                break;
        }
        return label;
    }
}
