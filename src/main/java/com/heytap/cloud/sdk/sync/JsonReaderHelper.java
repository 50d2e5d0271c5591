/*
 * Reads a sync data file from a content URI as one JSON array whose elements are strings, each
 * holding the text of a JSON object. Callers call open, then loop on hasNext and nextJsonObject,
 * then call close. The reader and file descriptor are held as instance state between these calls.
 * Failures are logged and turned into false or null instead of being thrown.
 */
package com.heytap.cloud.sdk.sync;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.heytap.cloud.sdk.base.CloudLog;

import java.io.FileDescriptor;
import java.io.FileReader;

public final class JsonReaderHelper {
    private static final String TAG = "JsonReaderHelper";
    private Context mContext = null;
    private Uri mUri = null;
    private ParcelFileDescriptor parcelFileDescriptor = null;
    /**
     * Both stay non-null only between a successful open and close.
     */
    private JsonReader jsonReader = null;

    public JsonReaderHelper(Context context){
        mContext = context;
    }

    /**
     * Returns true only after the descriptor is open and the opening bracket has been consumed; on
     * any failure it closes whatever was opened and returns false.
     */
    public boolean open(Uri uri) {
        CloudLog.d(TAG, "open uri = " + uri);
        if (uri == null) {
            CloudLog.e(TAG, "open uri is null!");
            return false;
        }

        if (mContext == null) {
            return false;
        }

        mUri = uri;

        try {
            parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(mUri, "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                jsonReader = new JsonReader(new FileReader(fd));
                jsonReader.setLenient(true);
                // A file whose first value is not an array throws here, and the catch below then
                // releases the descriptor.
                jsonReader.beginArray();
                return true;
            }

            CloudLog.e(TAG, "open, mPFD is null, uri = " + mUri);

        } catch (Exception e) {
            CloudLog.e(TAG, "open, exception uri = " + mUri + ", e = " + e);
            e.printStackTrace();
        }

        // Runs on both failure paths, a null descriptor and an exception, so a half-opened reader
        // is not left behind.
        close();

        return false;
    }

    public boolean hasNext() {
        if (jsonReader != null) {
            try {
                // Returns false at the closing bracket, on a read error, and also when open was
                // never called or failed.
                return jsonReader.hasNext();

            } catch (Exception e) {
                CloudLog.e(TAG, "hasNext e = " + e + ", uri = " + mUri);
                return false;
            }

        } else {
            CloudLog.e(TAG, "hasNext mJsonReader is null, uri = " + mUri);
        }

        return false;
    }

    private String readNextString() {
        if (jsonReader == null) {
            CloudLog.e(TAG, "readNextJsonObjectString mJsonReader is null, uri = " + mUri);
            return null;
        }

        String jsonObjectString = null;

        try {
            // In lenient mode, unquoted or numeric tokens are also returned as text; a read error
            // leaves the result null.
            jsonObjectString = jsonReader.nextString();
        } catch (Exception e) {
            CloudLog.e(TAG, "readNextJsonObjectString e = " + e + ", uri = " + mUri);
        }

        return jsonObjectString;
    }

    public JsonObject nextJsonObject() {
        String jsonObjectString = readNextString();

        // Null or empty strings skip parsing and give null, so callers cannot tell an empty
        // element from a read failure.
        if (!TextUtils.isEmpty(jsonObjectString)) {
            JsonParser jsonParser = new JsonParser();
            try {
                // Only JSON syntax errors are caught and turned into null.
                return (JsonObject) jsonParser.parse(jsonObjectString);
            } catch (JsonSyntaxException e) {
                CloudLog.e(TAG, "JsonSyntaxException JsonParser().parse(jsonObjectString) error");
            }
        }
        return null;
    }

    public void close() {
        if (jsonReader != null) {
            try {
                // endArray throws if elements are still unread; that is logged and the rest of
                // close still runs.
                jsonReader.endArray();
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

        if (jsonReader != null) {
            try {
                jsonReader.close();
            } catch (Exception e) {
                CloudLog.e(TAG, "close mJsonWriter Exception, e = " + e + ", uri = " + mUri);
            }
        }

        // Clearing both makes a second close do nothing and lets open be called again on the same
        // instance.
        jsonReader = null;
        parcelFileDescriptor = null;
    }
}
