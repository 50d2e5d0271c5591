/*
 * A pager adapter with exactly two pages, each inflated from the same layout with its own title,
 * description, button and looping video. VideoViews and "played once" flags are kept in arrays
 * indexed by page position. ProgressHandler drives updatePlayOverOnceFlag every 50 ms while a
 * page's video is playing and has not yet passed 98%. playVideo restarts the chosen page from the
 * start and pauses the other, pauseVideo pauses both and stops polling, and release stops
 * playback. Buttons report through OnButtonClickListener: false from the first page and true from
 * the second.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.oplus.widget.OplusPagerAdapter;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.util.StaticHandler;

public class MultiFingerPageAdapter extends OplusPagerAdapter {
    private static final String TAG = "MultiFingerPageAdapter";

    private static final int INVALIDATE_TIME = 50;
    private static final int MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG = 1000;

    private static final float _FLOAT_1 = 1f;

    private static final int GUIDE_PAGE_COUNT = 2;

    static final int GUIDE_PAGE_INDEX_MOVE_ICON = 0;
    /**
     * The second page is index 1.
     */
    static final int GUIDE_PAGE_INDEX_EDIT_MODE = GUIDE_PAGE_INDEX_MOVE_ICON + 1;

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Indexed by page position and filled in instantiateItem; an entry stays null until its page
     * is created and is not cleared by destroyItem.
     */
    private VideoView[] mVideoView;
    private ProgressHandler mProgressHandler;

    /**
     * Per-page flags, set once that page's video passes 98% and read by isPageVideoOverOnce.
     */
    private boolean[] mIsVideoPlayOverOnce;

    private OnButtonClickListener mOnButtonClickListener;

    MultiFingerPageAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mProgressHandler = new ProgressHandler(this);
        mVideoView = new VideoView[GUIDE_PAGE_COUNT];
        mIsVideoPlayOverOnce = new boolean[GUIDE_PAGE_COUNT];
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    @Override
    public int getCount() {
        return GUIDE_PAGE_COUNT;
    }

    @Override
    public int getItemPosition(@androidx.annotation.NonNull Object item) {
        return super.getItemPosition(item);
    }

    @Override
    public boolean isViewFromObject(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Object object) {
        // The object returned by instantiateItem is the inflated root view itself, so identity
        // decides the match.
        return view == object;
    }

    @Override
    public void destroyItem(@androidx.annotation.NonNull ViewGroup view, int position,
                            @androidx.annotation.NonNull Object object) {
        // Only the view is removed; its VideoView stays in mVideoView.
        if (object instanceof View) {
            view.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(@androidx.annotation.NonNull ViewGroup container, int position) {
        DebugLog.debug(TAG, "instantiateItem: position: " + position);
        // getCount is always 2, so this early return never fires.
        if (getCount() == 0) {
            return null;
        }

        View sourceLayout = mInflater.inflate(R.layout.guide_one_page, container, false);

        Button button = (Button) sourceLayout.findViewById(R.id.action_ok);
        TextView title = (TextView) sourceLayout.findViewById(R.id.title);
        TextView desc = (TextView) sourceLayout.findViewById(R.id.desc);

        // The move-icon video is the default for any position the switch does not handle.
        int videoResId = R.raw.move_icon;
        switch (position) {
            case GUIDE_PAGE_INDEX_MOVE_ICON: {
                videoResId = R.raw.move_icon;
                title.setText(R.string.move_icon_label);
                desc.setText(R.string.multipoint_operation_desc);
                button.setText(R.string.next_step);
                // The first page reports false, which the host treats as "go to the next page".
                button.setOnClickListener(view -> {
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.onButtonClick(false);
                    }
                });
            }
            break;
            case GUIDE_PAGE_INDEX_EDIT_MODE: {
                videoResId = R.raw.edit_mode;
                title.setText(R.string.edit_mode_label);
                desc.setText(R.string.double_finger_kneading_desc);
                button.setText(R.string.navigation_gestures_action_ok);
                // The second page reports true, which the host treats as finishing the guide.
                button.setOnClickListener(view -> {
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.onButtonClick(true);
                    }
                });
            }
            break;
            default:
                break;
        }

        String path = "android.resource://" + mContext.getPackageName() + "/" + videoResId;
        Uri uri = Uri.parse(path);

        VideoView videoView = sourceLayout.findViewById(R.id.video);
        videoView.setVideoURI(uri);
        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        // Hidden until the first frame renders; the info listener then sets alpha to 1.
        videoView.setAlpha(0f);
        videoView.seekTo(0);

        videoView.setOnPreparedListener(mp -> {
            mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                DebugLog.d(TAG, "onInfo: what: " + what);
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoView.setAlpha(_FLOAT_1);
                    updatePlayOverOnceFlag();
                }
                return true;
            });
            mp.setLooping(true);
            mp.setScreenOnWhilePlaying(false);
        });

        // Only the first page starts on its own, after 200 ms; the second page is just made
        // visible and waits for playVideo when it is selected.
        if (position == GUIDE_PAGE_INDEX_MOVE_ICON) {
            videoView.postDelayed(() -> {
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }, 200);
        } else {
            videoView.setVisibility(View.VISIBLE);
        }

        mVideoView[position] = videoView;
        // The position is stored as the page view's tag.
        sourceLayout.setTag(position);
        container.addView(sourceLayout);
        return sourceLayout;
    }

    /**
     * Positions outside 0..1 return false rather than indexing the array.
     */
    public boolean isPageVideoOverOnce(int position) {
        if (position >= 0 && position < GUIDE_PAGE_COUNT) {
            return mIsVideoPlayOverOnce[position];
        } else {
            return false;
        }
    }

    public void onPageSelected(int position) {
        playVideo(position);
    }

    /**
     * Positions outside 0..1 are ignored. The selected page is rewound and started, and the other
     * is paused. The final progress check restarts polling if the selected video is already
     * playing.
     */
    public void playVideo(int position) {
        if (position >= 0 && position < GUIDE_PAGE_COUNT) {
            DebugLog.debug(TAG, "playVideo: position: " + position);
            if (position == GUIDE_PAGE_INDEX_MOVE_ICON) {
                if (mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON] != null) {
                    mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON].seekTo(0);
                    mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON].start();
                }
                if (mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE] != null) {
                    mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE].pause();
                }
            } else {
                if (mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE] != null) {
                    mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE].seekTo(0);
                    mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE].start();
                }
                if (mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON] != null) {
                    mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON].pause();
                }
            }
            updatePlayOverOnceFlag();
        }
    }

    public void pauseVideo() {
        DebugLog.debug(TAG, "pauseVideo");
        if (mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE] != null) {
            mVideoView[GUIDE_PAGE_INDEX_EDIT_MODE].pause();
        }
        if (mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON] != null) {
            mVideoView[GUIDE_PAGE_INDEX_MOVE_ICON].pause();
        }
        // Cancelling the poll means no checks run while both videos are paused.
        mProgressHandler.removeMessages(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG);
    }

    /**
     * Both pages are stopped and lose their prepared listeners; the pending poll is cancelled
     * first so no check runs against stopped players.
     */
    private void stopVideo() {
        mProgressHandler.removeMessages(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG);
        for (int i = 0; i < GUIDE_PAGE_COUNT; i++) {
            if (mVideoView[i] != null) {
                mVideoView[i].stopPlayback();
                mVideoView[i].setOnPreparedListener(null);
            }
        }
    }

    public void release() {
        stopVideo();
    }

    /**
     * Both pages share one pending message. The check marks each playing page that is past 98%,
     * and sends a new message if any playing page is still below that. For example, with page 0
     * already marked and page 1 playing at 0.5, one more poll is queued. If page 1 is paused, none
     * is queued, and polling resumes only when playVideo or a render start calls this again.
     */
    private void updatePlayOverOnceFlag() {
        boolean sendMsg = false;
        for (int i = 0; i < GUIDE_PAGE_COUNT; i++) {
            if (!mIsVideoPlayOverOnce[i] && mVideoView[i] != null && mVideoView[i].isPlaying()) {
                float curProcess = (float) mVideoView[i].getCurrentPosition() / mVideoView[i].getDuration();
                if (curProcess > 0.98f) {
                    mIsVideoPlayOverOnce[i] = true;
                } else {
                    sendMsg = true;
                }
            }
        }
        if (sendMsg) {
            mProgressHandler.removeMessages(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG);
            mProgressHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIDEO_PLAY_OVER_ONCE_FLAG,
                    INVALIDATE_TIME);
        }
    }

    /**
     * Each message, whatever its code, reruns the check for both pages on the adapter passed in by
     * StaticHandler.
     */
    private static class ProgressHandler extends StaticHandler<MultiFingerPageAdapter> {
        ProgressHandler(MultiFingerPageAdapter context) {
            super(context);
        }

        @Override
        protected void handleMessage(Message msg, MultiFingerPageAdapter context) {
            super.handleMessage(msg, context);
            context.updatePlayOverOnceFlag();
        }
    }

    /**
     * Reports a tap on a page's button: true from the last page and false from the first.
     */
    public interface OnButtonClickListener {
        void onButtonClick(boolean isOk);
    }
}
