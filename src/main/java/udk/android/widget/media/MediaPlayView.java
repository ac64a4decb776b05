/*
 * Wraps an Android MediaPlayer in a layout that can host a SurfaceView for video, and adds play
 * counts, A-B section repeat, volume fades and listener notifications. playMedia builds a fresh
 * player and prepares it. With no screen it prepares at once on the calling thread. With a screen
 * it waits on a SurfaceWaitThread until surfaceCreated marks the surface ready. onPrepared seeks,
 * starts playback, arms the fades and launches a PollThread that calls checkSectionRepeat while a
 * player exists. Errors, final completion and finished fade-outs all end in uiDeactivateMedia,
 * which uses the prepared and deactivateRequested flags to either release the player now or defer
 * release until preparation ends.
 */
package udk.android.widget.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;
import udk.android.util.Workable;

/**
 * Registers itself as every MediaPlayer and SurfaceHolder callback, so all events for the current
 * player and surface arrive in this one object.
 */
@SuppressWarnings("ALL")
public class MediaPlayView extends RelativeLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback {
    /**
     * Created lazily by playMedia for video and removed by uiDisposeScreen; SurfaceWaitThread
     * reads its holder once the surface is ready.
     */
    SurfaceView screenView;
    private MediaPlayer mediaPlayer;
    private Uri currentMedia;

    /**
     * True from onPrepared until the next playMedia. Until then, position and duration report 0
     * and seekTo refuses. Teardown uses it to choose between stopping the player and deferring
     * release.
     */
    private boolean prepared;

    /**
     * Set and cleared by the surface callbacks and polled by SurfaceWaitThread, which is why it is
     * not private.
     */
    boolean surfaceReady;
    private int startPosition;
    /**
     * Number of full plays before stopping; 0 means loop without limit, as onCompletion treats it.
     */
    private int playCount;
    private boolean preventTouch;

    /**
     * Section bounds in milliseconds; 0 means the bound is unset.
     */
    private int sectionRepeatStart = 0;
    private int sectionRepeatEnd = 0;

    /**
     * Set when checkSectionRepeat issues a seek and cleared in onSeekComplete, so the 500 ms poll
     * cannot issue a second seek while the first is in flight.
     */
    private boolean sectionSeekPending;

    /**
     * At most one is started, from onPrepared; teardown and the thread itself null it, so the next
     * prepared player can start a new one.
     */
    Thread pollThread;
    private boolean repeat;

    public MediaPlayView(Context context) {
        super(context);
        initListeners();
    }

    public MediaPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public MediaPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    /**
     * Records that teardown was asked for, or preparation failed, before the player was prepared.
     * onPrepared and uiDeactivateMedia read it to finish the release.
     */
    private boolean deactivateRequested;

    // region Listener 관리
    public interface Listener {
        void onActivated(MediaPlayView player);

        void onDeactivated(MediaPlayView player);

        /**
         * playPauseByThis is true when pauseMedia or resumeMedia changed playback, and false when
         * only the repeat or section settings changed.
         */
        void onPlayStateChanged(MediaPlayView player, boolean playPauseByThis);
    }

    private List<Listener> listeners;

    private void initListeners() {
        listeners = new ArrayList<>();
    }

    public void addListener(Listener listener) {
        synchronized (listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listener) {
            listeners.remove(listener);
        }
    }

    /**
     * Walks by index under the list lock and logs each listener's exception, so one failing
     * listener does not stop the rest from being notified.
     */
    public void fireActivated() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i) {
                try {
                    Listener l = listeners.get(i);
                    l.onActivated(this);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    public void fireDeactivated() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i) {
                try {
                    Listener l = listeners.get(i);
                    l.onDeactivated(this);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    public void firePlayStateChanged(boolean playPauseByThis) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); ++i) {
                try {
                    Listener l = listeners.get(i);
                    l.onPlayStateChanged(this, playPauseByThis);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    public Uri getCurrentMedia() {
        return currentMedia;
    }

    /**
     * Returns 0 instead of throwing when there is no prepared player or the player call fails.
     */
    public int getCurrentPosition() {
        try {
            return isMediaActivated() && prepared ? mediaPlayer.getCurrentPosition() : 0;
        } catch (Throwable t) {
            LogUtil.e(t);
            return 0;
        }
    }

    public int getDuration() {
        try {
            return isMediaActivated() && prepared ? mediaPlayer.getDuration() : 0;
        } catch (Throwable t) {
            LogUtil.e(t);
            return 0;
        }
    }

    public int getSectionRepeatEnd() {
        return sectionRepeatEnd;
    }

    public int getSectionRepeatStart() {
        return sectionRepeatStart;
    }

    public boolean hasScreen() {
        return screenView != null;
    }

    public boolean isMediaActivated() {
        return mediaPlayer != null;
    }

    public boolean isPlayCompletion() {
        return playCompletion;
    }

    public boolean isPlaying() {
        return isMediaActivated() && mediaPlayer.isPlaying();
    }

    public boolean isPreventTouch() {
        return preventTouch;
    }

    public boolean isRepeat() {
        return repeat;
    }
    // endregion Listener 관리

    // region 멀티미디어 기능
    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {

    }

    /**
     * Counts finished plays of the current media; playMedia and uiDeactivateMedia reset it.
     */
    private int completionCount;

    @Override
    public void onCompletion(MediaPlayer player) {
        // Example: with playCount 2, the first completion makes the count 1, which is below 2, so
        // playback restarts; the second makes it 2 and falls to the stop branch. repeat or a
        // playCount of 0 always restarts.
        ++completionCount;

        if (repeat || playCount == 0 || completionCount < playCount) {
            try {
                // Stops any running fade and restores full volume before restarting, then re-arms
                // the end-of-track fade check for the new pass.
                cancelFadeTimer();
                cancelFadeOutCheck();
                resetFadeLevel(false);
                player.start();
                startEffectFadeOutCheck();
            } catch (Throwable t) {
                LogUtil.e(t);
                uiDeactivateMedia(true);
                return;
            }
        } else {
            // If a section seek was issued, the player stays alive and onSeekComplete resumes
            // playback; otherwise the media is torn down without a fade.
            if (!checkSectionRepeat()) {
                uiDeactivateMedia(true);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        LogUtil.d("onError " + what + ", " + extra);
        // Setting the flag first makes teardown release even an unprepared player rather than
        // defer it.
        deactivateRequested = true;
        uiDeactivateMedia(true);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A player replaced by a newer playMedia call is released instead of started.
        if (player != mediaPlayer) {
            player.release();
            return;
        }
        // Teardown was requested while preparing. Because prepared is still false and the flag is
        // set, this call releases the player.
        if (deactivateRequested) {
            uiDeactivateMedia(true);
            return;
        }
        // A section start takes priority over the requested start position.
        player.seekTo(sectionRepeatStart > 0 ? sectionRepeatStart : startPosition);
        player.start();
        prepared = true;
        // Fade-in runs only when playback starts from the very beginning.
        if (sectionRepeatStart <= 0 && startPosition == 0) {
            startEffectFadeIn(effectFadeDuration);
        }
        startEffectFadeOutCheck();
        if (pollThread == null) {
            pollThread = new PollThread(this);
            pollThread.start();
        }
        fireActivated();
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Records where the seek actually landed as the new section start, so later checks measure
        // against the real position.
        if (sectionSeekPending) {
            sectionRepeatStart = mediaPlayer.getCurrentPosition();
            sectionSeekPending = false;
        }
        // Resumes after every completed seek, so a seek made while paused also restarts playback.
        resumeMedia();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (preventTouch) return true;
        return super.onTouchEvent(event);
    }

    public void pauseMedia() {
        try {
            if (isMediaActivated() && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                firePlayStateChanged(true);
            }
        } catch (Throwable t) {
            LogUtil.e(t);
        }
    }

    public void playMedia(Uri media, boolean hasScreen) {
        playMedia(media, hasScreen, 0);
    }

    public void playMedia(Uri media, boolean hasScreen, int startPosition) {
        playMedia(media, hasScreen, startPosition, 1);
    }

    public void playMedia(final Uri media, final boolean hasScreen, int startPosition, int playCount) {
        // Any current player is torn down without a fade before the new one replaces it.
        if (isMediaActivated()) {
            uiDeactivateMedia(true);
        }

        mediaPlayer = new MediaPlayer();
        currentMedia = media;
        this.startPosition = startPosition;
        this.playCount = playCount;
        // Resets per-media state so flags left by the previous player cannot affect this one.
        this.completionCount = 0;
        prepared = false;
        playCompletion = false;
        deactivateRequested = false;

        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // noinspection deprecation
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } else {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            }
        }

        // Attaches the display when there is a screen, then sets the source and prepares; any
        // failure flags and forces teardown.
        Workable<SurfaceHolder> workable = new Workable<SurfaceHolder>() {
            @Override
            public void work(SurfaceHolder holder) {
                try {
                    if (hasScreen) {
                        mediaPlayer.setScreenOnWhilePlaying(true);
                        mediaPlayer.setDisplay(holder);
                    }
                    mediaPlayer.setDataSource(getContext(), media);
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    LogUtil.e(e);
                    deactivateRequested = true;
                    uiDeactivateMedia(true);
                }
            }
        };

        if (hasScreen) {
            // Locks on this view, matching uiDisposeScreen, so only one surface is created or
            // removed at a time.
            synchronized (MediaPlayView.this) {
                if (screenView == null) {
                    screenView = new SurfaceView(getContext());
                    screenView.setZOrderMediaOverlay(true);
                    screenView.getHolder().addCallback(this);
                    screenView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    RelativeLayout.LayoutParams cameraViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(screenView, cameraViewLayout);
                }
            }
            // Preparation waits on a separate thread until surfaceCreated has run, because
            // setDisplay needs a live holder.
            new SurfaceWaitThread(this, workable).start();
        } else {
            // Audio-only playback drops any leftover surface and prepares synchronously on the
            // calling thread.
            uiDisposeScreen();
            workable.work(null);
        }
    }

    public void resumeMedia() {
        try {
            if (isMediaActivated() && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                firePlayStateChanged(true);
            }
        } catch (Throwable t) {
            LogUtil.e(t);
        }
    }

    public void seekBy(int msDiff) {
        // Out-of-range targets are dropped by seekTo; for example, position 3000 with a diff of
        // -5000 gives -2000, which is rejected.
        seekTo(getCurrentPosition() + msDiff);
    }

    public boolean seekTo(int msec) {
        // Accepts only 0..duration on a prepared player, and reports true once the target is
        // accepted even if the seek call itself throws.
        if (isMediaActivated() && prepared && msec >= 0 && msec <= mediaPlayer.getDuration()) {
            try {
                mediaPlayer.seekTo(msec);
            } catch (Throwable t) {
                LogUtil.e(t);
            }
            return true;
        }
        return false;
    }

    public void setPreventTouch(boolean preventTouch) {
        this.preventTouch = preventTouch;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
        firePlayStateChanged(false);
    }

    public void setSectionRepeatEnd(int msec, boolean seekToStart) {
        // The end must lie after the start; for example, with start 5000 a request of 4000 is
        // ignored.
        if (msec <= sectionRepeatStart) return;
        sectionRepeatEnd = msec;
        if (seekToStart) {
            checkSectionRepeat();
        }
        firePlayStateChanged(false);
    }

    public void setSectionRepeatStart(int msec, boolean seekToStart) {
        // The start must lie before a set end; when the end is 0, any start is accepted.
        if (msec >= sectionRepeatEnd && sectionRepeatEnd > 0) return;
        sectionRepeatStart = msec;
        if (seekToStart) {
            checkSectionRepeat();
        }
        firePlayStateChanged(false);
    }

    // 페이드 기능
    private boolean effectUseFadeIn = false;
    private boolean effectUseFadeOut = false;
    private boolean fadeInActive = false;
    private boolean fadeOutActive = false;

    private int effectFadeDuration = 0;

    /**
     * Runs from 0 (silent) to 100 (full volume), stepped by one per fade timer tick.
     */
    private int fadeLevel;

    private Timer fadeTimer = null;
    private CountDownTimer fadeOutCheckTimer;

    private boolean playCompletion = false;

    public boolean isMediaUseFadeOut() {
        return effectUseFadeOut;
    }

    public boolean isMediaInFadeOut() {
        return fadeOutActive;
    }

    public void setEffectFadeDuration(int msec) {
        effectFadeDuration = msec;
    }

    public void setEffectUseFadeIn(boolean useFadeIn) {
        effectUseFadeIn = useFadeIn;
    }

    public void setEffectUseFadeOut(boolean useFadeOut) {
        effectUseFadeOut = useFadeOut;
    }

    private void adjustVolume(int direction) {
        if (!isMediaActivated()) return;
        fadeLevel = fadeLevel + direction;
        if (fadeLevel < 0) {
            fadeLevel = 0;
        } else if (fadeLevel > 100) {
            fadeLevel = 100;
        }

        // Logarithmic curve. Level 0 gives 1 - log 100 / log 100 = 0. Level 50 gives about 1 -
        // 3.91 / 4.61 ≈ 0.15. Level 100 takes the log of 0, which is negative infinity, and the
        // clamp below turns the result into 1.
        float volumeLevel = 1.0f - (float) Math.log(100 - fadeLevel) / (float) Math.log(100);
        if (volumeLevel < 0.0f) {
            volumeLevel = 0.0f;
        } else if (volumeLevel > 1.0f) {
            volumeLevel = 1.0f;
        }

        mediaPlayer.setVolume(volumeLevel, volumeLevel);
    }

    private void resetFadeLevel(boolean fadeIn) {
        if (fadeIn) {
            fadeLevel = 0;
        } else {
            // A fade-out that interrupts an active fade-in keeps the level already reached instead
            // of jumping to full volume.
            if (effectUseFadeIn && fadeInActive) return;
            fadeLevel = 100;
        }

        fadeInActive = false;
        fadeOutActive = false;

        adjustVolume(0);
    }

    public boolean startEffectFadeIn(final int msec) {
        if (!effectUseFadeIn || msec <= 0) {
            return false;
        }
        LogUtil.d("startEffectFadeIn duration : " + msec);

        if (fadeInActive) return true;
        cancelFadeTimer();

        resetFadeLevel(true);

        fadeTimer = new Timer(true);
        TimerTask fadeInTask = new TimerTask() {
            @Override
            public void run() {
                if (!fadeInActive) return;

                adjustVolume(1);
                if (fadeLevel == 100) {
                    fadeInActive = false;
                    cancelFadeTimer();
                }
            }
        };

        // A hundred steps spread over msec; for example, 2000 ms gives a 20 ms period, and
        // anything under 100 ms is raised to a 1 ms period.
        int doDelay = msec / 100;
        if (doDelay == 0) doDelay = 1;
        fadeInActive = true;
        fadeTimer.schedule(fadeInTask, doDelay, doDelay);

        return true;
    }

    public boolean startEffectFadeOutCheck() {
        if (!effectUseFadeOut) {
            return false;
        }

        // Counts down the full media duration in 200 ms ticks, measured from when the timer
        // starts.
        fadeOutCheckTimer = new CountDownTimer(mediaPlayer.getDuration(), 200) {
            @Override
            public void onFinish() {

            }

            @Override
            public void onTick(long l) {
                // Example: with a fade duration of 3000, the fade-out begins once less than 3200
                // ms remain. Repeated ticks do nothing, because startEffectFadeOut returns early
                // while a fade-out is active.
                if (l < effectFadeDuration + 200) {
                    startEffectFadeOut(effectFadeDuration, false);
                }
            }
        };
        fadeOutCheckTimer.start();

        return true;
    }

    public boolean startEffectFadeOut(final int msec, final boolean completion) {
        if (!effectUseFadeOut || msec <= 0) {
            return false;
        }
        LogUtil.d("startEffectFadeOut duration : " + msec);

        if (fadeOutActive) return true;
        cancelFadeTimer();
        cancelFadeOutCheck();

        resetFadeLevel(false);

        fadeTimer = new Timer(true);
        TimerTask fadeOutTask = new TimerTask() {
            @Override
            public void run() {
                if (!fadeOutActive) return;

                adjustVolume(-1);
                if (fadeLevel == 0) {
                    // When completion is set, reaching silence tears the player down, and that
                    // teardown also cancels this timer.
                    if (completion) {
                        uiDeactivateMedia(true);
                    }
                    fadeOutActive = false;
                }
            }
        };

        int doDelay = msec / 100;
        if (doDelay == 0) doDelay = 1;
        fadeOutActive = true;
        fadeTimer.schedule(fadeOutTask, doDelay, doDelay);

        return true;
    }

    private void cancelFadeTimer() {
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer.purge();
            fadeTimer = null;
        }
    }

    private void cancelFadeOutCheck() {
        if (fadeOutCheckTimer != null) {
            fadeOutCheckTimer.cancel();
            fadeOutCheckTimer = null;
        }
    }

    // 재생 위치가 반복 구간을 500ms 넘게 벗어나면 구간 시작으로 이동
    final boolean checkSectionRepeat() {
        if (!isMediaActivated()) return false;

        // Returning true while a seek is pending stops onCompletion from tearing down the player
        // mid-seek.
        if (sectionSeekPending) return true;

        int currentPosition = getCurrentPosition();

        // Example: with a section of 10000 to 20000, position 9400 (below 9500) or 20600 (above
        // 20500) seeks back to 10000. An end with no start seeks to 0.
        if (sectionRepeatStart > 0 && (currentPosition < sectionRepeatStart - 500)) {
            if (seekTo(sectionRepeatStart)) {
                sectionSeekPending = true;
            }
            return true;
        } else if (sectionRepeatEnd > 0 && currentPosition > (sectionRepeatEnd + 500)) {
            if (seekTo(sectionRepeatStart)) {
                sectionSeekPending = true;
            }
            return true;
        }

        return false;
    }

    // 화면제어 기능
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public boolean uiDeactivateMedia() {
        return uiDeactivateMedia(false);
    }

    public boolean uiDeactivateMedia(boolean forced) {
        LogUtil.d("uiDeactivateMedia : " + forced);
        completionCount = 0;

        if (!isMediaActivated()) {
            return true;
        }

        // When a fade-out can run, teardown is deferred and the fade task finishes it at silence;
        // false tells the caller nothing was released yet.
        if (!forced && startEffectFadeOut(effectFadeDuration, true)) {
            LogUtil.d("uiDeactivateMedia start fade out");
            return false;
        }

        cancelFadeTimer();
        cancelFadeOutCheck();

        // Stopping within one second of the end counts as a completed play.
        if (prepared && (getCurrentPosition() + 1000) > getDuration()) {
            playCompletion = true;
        }

        try {
            if (mediaPlayer != null) {
                if (prepared) {
                    mediaPlayer.stop();
                } else if (!deactivateRequested) {
                    LogUtil.d("uiDeactivateMedia is not MediaPrepared");
                    deactivateRequested = true;
                    return true;
                }
                mediaPlayer.release();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        mediaPlayer = null;
        currentMedia = null;
        pollThread = null;

        // Fade timer and player callbacks can reach this point off the UI thread, so view removal
        // and listener notification go through the UI-thread helper.
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                uiDisposeScreen();
                fireDeactivated();
            }
        });
        return true;
    }

    public void uiDisposeScreen() {
        synchronized (MediaPlayView.this) {
            if (screenView != null) {
                removeView(screenView);
                screenView = null;
            }
        }
    }

    public void uiSetScreenVisibility(boolean visibility) {
        setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
