/*
 * Decodes one drawable resource into a Bitmap on first use and returns that same Bitmap on later
 * calls, through a lazily created holder-class singleton bound to the application context.
 */
package com.coloros.quickstep.privacy;

import android.app.AppGlobals;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.oppo.launcher.R;

public class PrivacyIconCache {
    private Bitmap mPrivacyIcon;
    private final Context mContext;

    private static final class PrivacyIconCacheHolder {
        public static final PrivacyIconCache sInstance = new PrivacyIconCache();
    }

    private PrivacyIconCache() {
        // Uses the application context taken when getInstance is first called, so the singleton
        // does not hold a shorter-lived context.
        this.mContext = AppGlobals.getInitialApplication().getApplicationContext();
    }

    public Bitmap loadIcon() {
        // Decoded only while the field is null; later calls return the cached object without
        // touching resources.
        if (this.mPrivacyIcon == null) {
            this.mPrivacyIcon = BitmapFactory.decodeResource(this.mContext.getResources(),
                R.drawable.oppo_encypt);
        }
        return this.mPrivacyIcon;
    }

    public static PrivacyIconCache getInstance() {
        return PrivacyIconCacheHolder.sInstance;
    }
}
