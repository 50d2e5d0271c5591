/*
 * Lifecycle contract for an overlay callback: create binds it to a LauncherClient and window, and
 * destroy releases it.
 */
package com.oppo.Overlay;

import android.view.Window;
import android.view.WindowManager;

import com.google.android.libraries.gsa.launcherclient.LauncherClient;

public interface IOverlayCallbackProxy {

    void create(LauncherClient callback, WindowManager windowManager, Window window);

    void destroy();

}
