/*
 * Builds the animator that opens or closes a folder view by fading it and scaling it about itself.
 * The constructor reads the folder's content, icon, launcher and the icon's background once.
 * getAnimator then plays alpha and X/Y scale together for 300 ms, in one direction or the other by
 * mIsOpening.
 */
package com.android.launcher3.folder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.android.launcher3.Launcher;

/**
 * Makes the animation that opens or closes a folder: the folder fades and scales from its icon.
 */
public class FolderAnimationManager {

    private static final int DURATION = 300;

    protected final Folder mFolder;
    protected final FolderPagedView mContent;
    protected final FolderIcon mFolderIcon;
    protected final Launcher mLauncher;
    protected final boolean mIsOpening;
    protected final PreviewBackground mPreviewBackground;

    FolderAnimationManager(Folder folder, boolean isOpening) {
        mFolder = folder;
        mContent = folder.mContent;
        mFolderIcon = folder.mFolderIcon;
        mLauncher = folder.mLauncher;
        mIsOpening = isOpening;
        // A folder without an icon has no preview background, so this stays null.
        mPreviewBackground = mFolderIcon == null ? null : mFolderIcon.getFolderBackground();
    }

    /**
     * Prepares the Folder for animating between open / closed states.
     */
    public AnimatorSet getAnimator() {
        AnimatorSet a = new AnimatorSet();
        // Opening runs alpha 0 to 1 and scale 0.8 to 1; closing runs the same ranges backwards.
        float from = mIsOpening ? 0f : 1f;
        float to = mIsOpening ? 1f : 0f;
        float fromScale = mIsOpening ? 0.8f : 1f;
        float toScale = mIsOpening ? 1f : 0.8f;
        View v = mFolder;
        // Sets the start alpha at once, so the view does not show at its old alpha before the
        // first frame.
        v.setAlpha(from);
        a.play(ObjectAnimator.ofFloat(v, View.ALPHA, from, to));
        a.play(ObjectAnimator.ofFloat(v, View.SCALE_X, fromScale, toScale));
        a.play(ObjectAnimator.ofFloat(v, View.SCALE_Y, fromScale, toScale));
        // A duration set on the AnimatorSet applies to each of its animators.
        a.setDuration(DURATION);
        return a;
    }
}
