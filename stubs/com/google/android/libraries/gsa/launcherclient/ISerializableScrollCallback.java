// Stand-in for the launcher client library's scroll callback: the launcher side of the overlay,
// told how far the overlay shows, whether the overlay service is attached, and the overlay's
// persistent flags.
package com.google.android.libraries.gsa.launcherclient;

public interface ISerializableScrollCallback {
    void onOverlayScrollChanged(float progress);

    void onServiceStateChanged(boolean attached);

    void setPersistentFlags(int flags);
}
