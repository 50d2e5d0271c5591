/*
 * Forwards Launcher lifecycle callbacks, back and home key events and state saving to a set of
 * child observers that are collected when onCreate runs. onCreate requires the owner to be a
 * Launcher. It then registers the guide page, deep-protected apps, pull-down, download apps,
 * workspace and app guide observers in that order, and forwards onCreate to them. The other
 * lifecycle methods forward in the same order, each inside its own trace section. onDestroy
 * forwards and then empties the list, so children get no events until the next onCreate.
 */
package com.oppo.launcher;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import com.android.launcher3.util.TraceHelper;
import com.oppo.launcher.downloadApp.DownloadAppsManager;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.guide.appguide.AppGuideManager;

import java.util.ArrayList;
import java.util.List;

public class LauncherLifecycleObserver implements Launcher.ILauncherLifecycleObserver {
    /**
     * Filled only in onCreate and emptied only in onDestroy; the order of adding sets the dispatch
     * order for every event. Entries are not de-duplicated, so a second onCreate without an
     * onDestroy between them adds all six again and each child then gets every event twice.
     */
    private final List<Launcher.ILauncherLifecycleObserver> mLifecycleObservers = new ArrayList<>();

    LauncherLifecycleObserver() {
    }

    private void addToObserverList(Launcher.ILauncherLifecycleObserver observer) {
        mLifecycleObservers.add(observer);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // Runs before the cast on the next line, so a non-Launcher owner fails with an
        // IllegalArgumentException naming the owner rather than a ClassCastException. The other
        // lifecycle methods pass the owner through unchecked.
        checkActivity(owner);
        Launcher launcher = (Launcher) owner;
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        Object token = traceHelper.beginSection("LauncherLifecycleObserver-onCreate");
        // The guide page manager's init returns the observer to register, so that manager is
        // initialised before it joins the list.
        addToObserverList(launcher.getGuidePageManager().init(launcher));
        addToObserverList(DeepProtectedAppsManager.getInstance(launcher));
        addToObserverList(launcher.getPullDownDetectController());
        addToObserverList(DownloadAppsManager.getInstance(launcher));
        addToObserverList(launcher.getWorkspace());
        addToObserverList(AppGuideManager.getInstance());
        // Forwarding starts only after all six are registered, so every child, including the
        // first, receives this onCreate.
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onCreate(owner);
        }
        traceHelper.endSection(token);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        Object token = traceHelper.beginSection("LauncherLifecycleObserver-onStart");
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onStart(owner);
        }
        traceHelper.endSection(token);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        Object token = traceHelper.beginSection("LauncherLifecycleObserver-onResume");
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onResume(owner);
        }
        traceHelper.endSection(token);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        Object token = traceHelper.beginSection("LauncherLifecycleObserver-onPause");
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onPause(owner);
        }
        traceHelper.endSection(token);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        Object token = traceHelper.beginSection("LauncherLifecycleObserver-onStop");
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onStop(owner);
        }
        traceHelper.endSection(token);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        TraceHelper traceHelper = TraceHelper.INSTANCE;
        Object token = traceHelper.beginSection("LauncherLifecycleObserver-onDestroy");
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onDestroy(owner);
        }
        // Cleared after the loop so each child still receives onDestroy; from here until the next
        // onCreate, every forwarding method loops over nothing and onBackPressed returns false.
        mLifecycleObservers.clear();
        traceHelper.endSection(token);
    }

    private void checkActivity(LifecycleOwner owner) {
        if (!(owner instanceof Launcher)) {
            throw new IllegalArgumentException(
                    "This lifecycle owner: " + owner + " is not accepted!");
        }
    }

    @Override
    public boolean onBackPressed(Launcher launcher) {
        // Stops at the first child that returns true, and later children are not asked. Returns
        // false when no child consumes the press or the list is empty.
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            if (observer.onBackPressed(launcher)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onHomeKeyPressed(Launcher launcher) {
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onHomeKeyPressed(launcher);
        }
    }

    @Override
    public void onSaveInstanceState(Launcher launcher, Bundle outState) {
        // All children write into the same Bundle; if two use the same key, the later one in list
        // order overwrites the earlier value.
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onSaveInstanceState(launcher, outState);
        }
    }

    @Override
    public void onHomeKeyLongPressed(Launcher launcher) {
        for (Launcher.ILauncherLifecycleObserver observer : mLifecycleObservers) {
            observer.onHomeKeyLongPressed(launcher);
        }
    }
}
