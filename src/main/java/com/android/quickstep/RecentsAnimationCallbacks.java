package com.android.quickstep;

import static com.android.launcher3.util.Executors.MAIN_EXECUTOR;

import android.graphics.Rect;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Takes the window manager's calls about one recents animation and hands them, on the main thread,
 * to the gesture's listeners.
 */
public class RecentsAnimationCallbacks implements
        com.android.systemui.shared.system.RecentsAnimationListener {

    private final Set<RecentsAnimationListener> mListeners = new CopyOnWriteArraySet<>();
    private RecentsAnimationController mController;
    private boolean mCancelled;

    public void addListener(RecentsAnimationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(RecentsAnimationListener listener) {
        mListeners.remove(listener);
    }


    /** Tells the listeners that the animation was cancelled from the launcher's side. */
    public void notifyAnimationCanceled() {
        mCancelled = true;
        onAnimationCanceled(null);
    }

    @Override
    public final void onAnimationStart(RecentsAnimationControllerCompat animationController,
            RemoteAnimationTargetCompat[] appTargets, Rect homeContentInsets,
            Rect minimizedHomeBounds) {
        RecentsAnimationTargets targets = new RecentsAnimationTargets(appTargets,
                homeContentInsets, minimizedHomeBounds);
        mController = new RecentsAnimationController(animationController,
                this::onAnimationFinished);
        if (mCancelled) {
            MAIN_EXECUTOR.execute(() -> mController.finish(false, null));
            return;
        }
        MAIN_EXECUTOR.execute(() -> {
            for (RecentsAnimationListener listener : getListeners()) {
                listener.onRecentsAnimationStart(mController, targets);
            }
        });
    }

    @Override
    public final void onAnimationCanceled(ThumbnailData thumbnailData) {
        MAIN_EXECUTOR.execute(() -> {
            for (RecentsAnimationListener listener : getListeners()) {
                listener.onRecentsAnimationCanceled(thumbnailData);
            }
        });
    }

    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat app) {
        MAIN_EXECUTOR.execute(() -> {
            for (RecentsAnimationListener listener : getListeners()) {
                listener.onTaskAppeared(app);
            }
        });
    }

    private void onAnimationFinished(RecentsAnimationController controller) {
        for (RecentsAnimationListener listener : getListeners()) {
            listener.onRecentsAnimationFinished(controller);
        }
    }

    private ArrayList<RecentsAnimationListener> getListeners() {
        return new ArrayList<>(mListeners);
    }

    /** Hears about a recents animation. */
    public interface RecentsAnimationListener {
        default void onRecentsAnimationStart(RecentsAnimationController controller,
                RecentsAnimationTargets targets) { }

        /** The animation was cancelled, with the snapshot of the task on top, if any. */
        default void onRecentsAnimationCanceled(ThumbnailData thumbnailData) { }

        /** The animation was finished, to the launcher or back to the app. */
        default void onRecentsAnimationFinished(RecentsAnimationController controller) { }

        /** A task was started while the animation ran. */
        default void onTaskAppeared(RemoteAnimationTargetCompat appearedTaskTarget) { }
    }
}
