/*
 * Shows a one-page guide with a title, a description and a looping video from the app's raw
 * resources, and only in the TOGGLE_BAR launcher state. The video stays transparent until its
 * first frame renders. From then on, ProgressHandler reruns updatePlayOverOnceFlag every 50 ms
 * until playback passes 98% of its length, and then sets a flag. Tapping OK ends the guide, turns
 * off its preference, asks SinglePageAlignManager for its hint and then hands off to the base
 * class. release() cancels the pending poll and stops playback.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.launcher3.LauncherState;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.util.SinglePageAlignManager;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.util.StaticHandler;

public class BatchProcessGuidePage extends AbsGuideView implements View.OnClickListener {
    private static final String TAG = "BatchProcessGuidePage";

    private static final int INVALIDATE_TIME = 50;
    private static final int MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG = 1000;

    private VideoView mVideoView;

    private ProgressHandler mProgressHandler;

    /**
     * Set once the video has passed 98% of its duration; nothing in this class resets it.
     */
    private boolean mIsVideoPlayOverOnce = false;

    public BatchProcessGuidePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatchProcessGuidePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressHandler = new ProgressHandler(this);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.action_ok).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.batch_process_label);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.batch_process_desc);

        // An android.resource URI built from the package name and the raw resource id lets the
        // VideoView play the bundled file.
        String path = "android.resource://" + mContext.getPackageName() + "/" +
                R.raw.batch_operation;
        Uri uri = Uri.parse(path);
        mVideoView = findViewById(R.id.video);
        mVideoView.setVideoURI(uri);
        mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        // Kept fully transparent so nothing shows before the first video frame is rendered; the
        // info listener below makes it opaque.
        mVideoView.setAlpha(0f);
        mVideoView.seekTo(0);
        mVideoView.setOnPreparedListener(mp -> {
            mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                DebugLog.d(TAG, "onInfo: what: " + what);
                // The first rendered frame both reveals the view and starts the progress polling.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (mVideoView != null) {
                        mVideoView.setAlpha(1f);
                        updatePlayOverOnceFlag();
                    }
                }
                return true;
            });
            mp.setLooping(true);
            mp.setScreenOnWhilePlaying(false);
        });
        // Playback starts 200 ms after the views are set up, not at once.
        mVideoView.postDelayed(() -> {
            mVideoView.setVisibility(VISIBLE);
            mVideoView.start();
        }, 200);
    }

    @Override
    public void onClick(View v) {
        finishGuide("click_ok_or_x");
    }

    @Override
    public void release() {
        // Dropping the pending poll stops the handler from calling updatePlayOverOnceFlag after
        // playback is stopped.
        mProgressHandler.removeMessages(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.setOnPreparedListener(null);
        }
    }

    @Override
    public boolean showInState(LauncherState state) {
        return state == ColorBaseLauncherState.TOGGLE_BAR;
    }

    @Override
    public void finishGuide(String reason) {
        // Only this reason turns the preference off, so the guide stays eligible to show again
        // when it ends for any other reason.
        if ("click_ok_or_x".equals(reason)) {
            GuidePrefUtils.setShowBatchProcessIconsGuide(getContext(), false);
        }
        SinglePageAlignManager.Companion.hintUserToAlignSinglePage(getContext());
        super.finishGuide(reason);
    }

    /**
     * Computes progress as position over duration; for example, 4900 of 5000 ms is 0.98, which is
     * not above the threshold, so another check is scheduled, while 4950 gives 0.99 and sets the
     * flag. Removing the message before sending keeps at most one poll pending. If the video is
     * not playing, no new message is sent and polling stops until this method is called again.
     */
    private void updatePlayOverOnceFlag() {
        if (!mIsVideoPlayOverOnce && mVideoView != null && mVideoView.isPlaying()) {
            float curProcess = (float) mVideoView.getCurrentPosition() / mVideoView.getDuration();
            if (curProcess > 0.98f) {
                mIsVideoPlayOverOnce = true;
            } else {
                mProgressHandler.removeMessages(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG);
                mProgressHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG,
                        INVALIDATE_TIME);
            }
        }
    }

    /**
     * Each message, whatever its code, reruns the progress check on the page passed in by
     * StaticHandler.
     */
    private static class ProgressHandler extends StaticHandler<BatchProcessGuidePage> {

        ProgressHandler(BatchProcessGuidePage context) {
            super(context);
        }

        @Override
        protected void handleMessage(Message msg, BatchProcessGuidePage context) {
            super.handleMessage(msg, context);
            context.updatePlayOverOnceFlag();
        }
    }
}
