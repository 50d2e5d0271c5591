/*
 * Writes sync data to a content URI as a JSON array whose elements are the string forms of JSON
 * objects, the layout that JsonReaderHelper reads back. Callers call open, then appendJsonArray or
 * appendJsonObject any number of times, then close. The writer and descriptor are held as instance
 * state in between. Failures are logged and reported as false instead of being thrown.
 */
package com.heytap.cloud.sdk.sync;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import com.heytap.cloud.sdk.base.CloudLog;

import java.io.FileDescriptor;
import java.io.FileWriter;

public final class JsonWriterHelper {
    private static final String TAG = "JsonWriterHelper";
    private Context mContext = null;
    private Uri mUri = null;
    private ParcelFileDescriptor parcelFileDescriptor = null;
    private JsonWriter jsonWriter = null;

    public JsonWriterHelper(Context context){
        mContext = context;
    }

    /**
     * Returns true only once the descriptor is open and the opening bracket has been written; on
     * failure it closes whatever was opened.
     */
    public boolean open(Uri uri) {
        if (mContext == null) {
            CloudLog.e(TAG, "open context is null !");
            return false;
        }

        if (uri == null) {
            CloudLog.e(TAG, "open uri is null !");
            return false;
        }

        mUri = uri;

        try {
            // Mode "wa" appends, so a file that already holds data gets this session's array
            // written after it instead of replacing it.
            parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(mUri, "wa");

            if (parcelFileDescriptor != null) {
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                jsonWriter = new JsonWriter(new FileWriter(fd));
                jsonWriter.setLenient(true);
                jsonWriter.beginArray();
                return true;
            }

            CloudLog.e(TAG, "open, mPFD is null, uri = " + mUri);

        } catch (Exception e) {
            CloudLog.e(TAG, "open, exception uri = " + mUri + ", e = " + e);
        }

        close();

        return false;
    }

    /**
     * Returns false for a null array or when open has not succeeded. Elements written before a
     * failure remain in the writer.
     */
    public boolean appendJsonArray(JsonArray jsonArray) {
        if (jsonArray == null) {
            CloudLog.e(TAG, "appendJsonArrayToFile jsonArray is null, uri = " + mUri);
            return false;
        }

        if (jsonWriter == null) {
            CloudLog.e(TAG, "appendJsonArrayToFile mJsonWriter is null, uri = " + mUri);
            return false;
        }

        boolean isError = false;

        int size = jsonArray.size();

        CloudLog.i(TAG, "appendJsonArrayToFile, size = " + size);

        try {
            for (int i = 0; i < size; i++) {
                // An element that is not a JsonObject throws here; the loop stops and the method
                // returns false.
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);

                if (jsonObject != null) {
                    // Each object is stored as a string value, so {"id":1} becomes "{\"id\":1}" in
                    // the file, which nextJsonObject parses back.
                    jsonWriter.value(jsonObject.toString());
                } else {
                    CloudLog.e(TAG, "appendJsonArrayToFile jsonObject is null, i = " + i + ", uri = " + mUri);
                }
            }

            // Flushing pushes the batch to the descriptor now instead of leaving it buffered until
            // close.
            jsonWriter.flush();
        } catch (Exception e) {
            isError = true;
            CloudLog.e(TAG, "appendJsonArrayToFile e = " + e + ", uri = " + mUri);
        }

        return !isError;
    }

    public boolean appendJsonObject(JsonObject jsonObject) {
        if (jsonWriter == null) {
            CloudLog.e(TAG, "appendJsonObjectToFile mJsonWriter is null, uri = " + mUri);
            return false;
        }

        boolean isError = false;

        try {
            // A null jsonObject throws here, is caught, and gives false.
            jsonWriter.value(jsonObject.toString());
            jsonWriter.flush();
        } catch (Exception e) {
            isError = true;
            CloudLog.e(TAG, "appendJsonObjectToFile e = " + e + ", uri = " + mUri);
        }

        return !isError;
    }

    public void close() {
        if (jsonWriter != null) {
            try {
                // The closing bracket is written and flushed before the descriptor is closed, so
                // it reaches the file; without it the array would stay unterminated.
                jsonWriter.endArray();
                jsonWriter.flush();
            } catch (Exception e) {
                CloudLog.e(TAG, "close endArray, e = " + e + ", uri = " + mUri);
            }
        }

        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (Exception e) {
                CloudLog.e(TAG, "close mPFD Exception, e = " + e + ", uri = " + mUri);
            }
        }

        if (jsonWriter != null) {
            try {
                jsonWriter.close();
            } catch (Exception e) {
                CloudLog.e(TAG, "close mJsonWriter Exception, e = " + e + ", uri = " + mUri);
            }
        }

        // Clearing both makes a second close do nothing and lets the instance be opened again.
        jsonWriter = null;
        parcelFileDescriptor = null;
    }
}
