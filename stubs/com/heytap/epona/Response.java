// Stand-in for the Epona IPC SDK's Response: success and the result bundle.
package com.heytap.epona;

import android.os.Bundle;

public final class Response {
    private final boolean mSuccessful;
    private final Bundle mBundle;
    private final String mMessage;

    private Response(boolean successful, Bundle bundle, String message) {
        mSuccessful = successful;
        mBundle = bundle == null ? new Bundle() : bundle;
        mMessage = message;
    }

    public static Response newResponse(Bundle bundle) {
        return new Response(true, bundle, null);
    }

    public static Response errorResponse(String message) {
        return new Response(false, null, message);
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getMessage() {
        return mMessage;
    }
}
