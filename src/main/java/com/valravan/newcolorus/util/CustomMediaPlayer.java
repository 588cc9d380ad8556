/*
 * Plays tracks whose selection and play state live in the shared MusicInfo singleton, loading them
 * from raw resources or file paths depending on Type. selectTrack and toggleCurrent choose between
 * pause, resume, switch and fresh start, then playSelected dispatches to playResource or playFile,
 * which prepare asynchronously. onPrepared starts playback and a progress polling loop, and
 * onCompletion advances MusicInfo unless shuffle is on and plays again. Polling runs on a
 * main-looper Handler, reporting position to the PlaybackListener and MusicInfo and moving a
 * SeekBar or ProgressBar when one is set.
 */
package com.valravan.newcolorus.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.dto.KeyValueItem;
import com.valravan.newcolorus.info.MusicInfo;

import java.util.Locale;

public class CustomMediaPlayer extends MediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private PlaybackListener listener;

    private Type type;
    private int duration;

    public static class Builder {
        private SeekBar seekBar;
        private ProgressBar progressBar;
        private PlaybackListener listener;
        private Type type;

        public Builder(Type type) {
            this.type = type;
        }

        public Builder setListener(PlaybackListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomMediaPlayer build() {
            return new CustomMediaPlayer(this);
        }
    }

    public enum Type {
        RESOURCE, FILE
    }

    public interface PlaybackListener {
        void onTrackSelected(KeyValueItem item);
        void onProgress(String positionText, int position, int duration, int countPos);
        void onPaused();
        void onTrackPrepared(KeyValueItem item);
        void onStopped();
    }

    private CustomMediaPlayer(Builder builder) {
        this.type = builder.type;
        this.seekBar = builder.seekBar;
        this.progressBar = builder.progressBar;
        this.listener = builder.listener;
        setOnPreparedListener(this);
        setOnBufferingUpdateListener(this);
        setOnCompletionListener(this);
        // Field initializers, including handler and touchListener, run before this constructor
        // body, so touchListener is already set when it is attached to the SeekBar.
        if (seekBar != null) {
            seekBar.setOnTouchListener(touchListener);
        }
    }

    /**
     * Caches the duration for progress math and seek positions. If MusicInfo no longer reports
     * playing when preparation finishes, the player is left prepared but not started and the
     * listener is not told.
     */
    public void onPrepared(MediaPlayer player) {
        this.duration = player.getDuration();

        if(!MusicInfo.getInstance().isPlaying()) return;

        player.start();
        startProgressUpdates();
        if (listener != null) listener.onTrackPrepared(MusicInfo.getInstance().getCurrentTrack());
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (seekBar != null) {
            seekBar.setSecondaryProgress(percent);
        } else if (progressBar != null) {
            progressBar.setSecondaryProgress(percent);
        }
    }

    /**
     * A completion is ignored while MusicInfo is in STOP. Otherwise the index advances only when
     * shuffle is off, and stop() resets the player to idle so playSelected can load the next
     * source.
     */
    public void onCompletion(MediaPlayer mp) {
        if(MusicInfo.getInstance().getStatus() == MusicInfo.Stats.STOP) return;

        if(!MusicInfo.getInstance().isShuffle()) MusicInfo.getInstance().next();

        stop();
        playSelected();
    }

    /**
     * Returns at once unless MusicInfo's repeat flag is set; selectTrack sets that flag before
     * starting or resuming and clears it when pausing the current track.
     */
    public void playSelected() {
        if(!MusicInfo.getInstance().isRepeat()) return;

        if(type == Type.RESOURCE) playResource();
        else if(type == Type.FILE) playFile();
    }

    /**
     * Three paths: if already playing, it only re-asserts PLAY and returns before notifying the
     * listener; in PAUSE, it resumes in place with start(); in any other state, it loads the
     * current track from scratch.
     */
    private void playResource() {
        if (isPlaying()) {
            MusicInfo.getInstance().setStatus(MusicInfo.Stats.PLAY);
            return;
        } else if(MusicInfo.getInstance().getStatus() == MusicInfo.Stats.PAUSE){
            MusicInfo.getInstance().setStatus(MusicInfo.Stats.PLAY);
            start();
            startProgressUpdates();
        } else {
            try {
                // stop() calls reset(), putting the MediaPlayer back into its idle state, which
                // setDataSource requires; PLAY is set afterwards so it overrides whatever
                // MusicInfo.stop() recorded.
                stop();

                MusicInfo.getInstance().setStatus(MusicInfo.Stats.PLAY);

                AssetFileDescriptor afd = GlobalApplication.getInstance().getResources().openRawResourceFd(MusicInfo.getInstance().getCurrentTrack().getCount());
                MediaPlayer created = create(GlobalApplication.getInstance(), MusicInfo.getInstance().getCurrentTrack().getCount());
                if (created != null) created.release();
                setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (listener != null) {
            listener.onTrackSelected(MusicInfo.getInstance().getCurrentTrack());
        }
    }

    /**
     * Same three paths as playResource, but the source is the file path held in the current
     * track's tag.
     */
    private void playFile() {
        if (isPlaying()) {
            MusicInfo.getInstance().setStatus(MusicInfo.Stats.PLAY);
            return;
        } else if(MusicInfo.getInstance().getStatus() == MusicInfo.Stats.PAUSE){
            MusicInfo.getInstance().setStatus(MusicInfo.Stats.PLAY);
            start();
            startProgressUpdates();
        } else {
            try {
                stop();
                MusicInfo.getInstance().setStatus(MusicInfo.Stats.PLAY);
                setDataSource(MusicInfo.getInstance().getCurrentTrack().getTag());

                prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (listener != null) {
            listener.onTrackSelected(MusicInfo.getInstance().getCurrentTrack());
        }
    }

    /**
     * Ignored unless the repeat flag is set. Pending progress polls are dropped first, and
     * super.pause() runs only while playing, because MediaPlayer rejects pause outside the started
     * and paused states.
     */
    public void pause() {
        if(!MusicInfo.getInstance().isRepeat()) return;
        handler.removeCallbacksAndMessages(null);
        MusicInfo.getInstance().setStatus(MusicInfo.Stats.PAUSE);
        if(isPlaying()) super.pause();
        if (listener != null) listener.onPaused();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        MusicInfo.getInstance().stop();
        super.stop();
        reset();
        if (listener != null) listener.onStopped();
    }

    public void toggleCurrent() {
        selectTrack(MusicInfo.getInstance().getCurrentIndex());
    }

    /**
     * Example with track 2 current. While playing, selecting 2 pauses and clears repeat, and
     * selecting 3 switches the index, stops and starts 3. While paused, selecting 2 resumes
     * through the PAUSE branch, and selecting 3 stops and prepares 3. In any other state, repeat
     * is set and the chosen track is loaded.
     */
    public void selectTrack(int position) {
        if(isPlaying() && MusicInfo.getInstance().getCurrentIndex() == position) {
            pause();
            MusicInfo.getInstance().setRepeat(false);
        } else if(isPlaying() && MusicInfo.getInstance().getCurrentIndex() != position) {
            MusicInfo.getInstance().setCurrentIndex(position);
            stop();
            playSelected();
        } else if(!isPlaying() && MusicInfo.getInstance().getStatus() == MusicInfo.Stats.PAUSE) {
            MusicInfo.getInstance().setRepeat(true);
            if(MusicInfo.getInstance().getCurrentIndex() == position) {
                playSelected();
            }else {
                MusicInfo.getInstance().setCurrentIndex(position);
                stop();
                playSelected();
            }
        } else {
            MusicInfo.getInstance().setRepeat(true);
            MusicInfo.getInstance().setCurrentIndex(position);
            playSelected();
        }
    }

    /**
     * Bound to the main looper so the polls touch views on the UI thread; each poll and stop calls
     * removeCallbacksAndMessages(null) before posting, so at most one poll is pending at a time.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void startProgressUpdates() {
        if (seekBar != null) {
            pollSeekBarProgress();
        } else if (progressBar != null) {
            pollProgressBar();
        } else {
            pollPlaybackTime();
        }
    }

    /**
     * Reports the position every 100 ms while playing and stops rescheduling once isPlaying() is
     * false, for example after a pause or a completion.
     */
    private void pollPlaybackTime() {
        final int pos = getCurrentPosition();

        if (listener != null) listener.onProgress(formatTime(pos), pos, duration, MusicInfo.getInstance().getCurrentIndex());
        MusicInfo.getInstance().setElapsed(duration);
        MusicInfo.getInstance().setPosition(pos);

        if (isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    pollPlaybackTime();
                }
            };
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(notification, 100);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void pollSeekBarProgress() {
        final int pos = getCurrentPosition();

        if (listener != null) listener.onProgress(formatTime(pos), pos, duration, MusicInfo.getInstance().getCurrentIndex());
        MusicInfo.getInstance().setElapsed(duration);
        MusicInfo.getInstance().setPosition(pos);

        // Example: pos 45000 with duration 180000 gives 0.25 × 100 = 25. When duration is 0,
        // isPastEnd(0, 0) is true, so the bar is set to 100 and the division is skipped.
        if (isPastEnd(pos, duration)) {
            seekBar.setProgress(100);
        } else {
            seekBar.setProgress((int) ((((float) pos) / (float) duration) * 100));
        }
        if (isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    pollSeekBarProgress();
                }
            };
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(notification, 1000);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void pollProgressBar() {
        final int pos = getCurrentPosition();

        if (listener != null) listener.onProgress(formatTime(pos), pos, duration, MusicInfo.getInstance().getCurrentIndex());
        MusicInfo.getInstance().setElapsed(duration);
        MusicInfo.getInstance().setPosition(pos);

        progressBar.setMax(duration);
        progressBar.setProgress(pos);

        if (isPastEnd(pos, duration)) {
            progressBar.setProgress(100);
        } else {
            progressBar.setProgress((int) ((((float) pos) / (float) duration) * 100));
        }

        if (isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    pollProgressBar();
                }
            };
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(notification, 1000);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Example: 125400 ms gives 125 % 60 = 5 seconds and 2 minutes, shown as "2:05". Minutes are
     * not folded into hours, so 3725000 ms gives "62:05".
     */
    private String formatTime(int duration) {
        long seconds = (duration / 1000) % 60;
        long minutes = duration / (1000 * 60);
        return String.format(Locale.KOREA, "%d:%02d", minutes, seconds);
    }

    /**
     * Clamps pos to at most duration and compares, so it is true exactly when pos >= duration; for
     * example, pos 181000 with duration 180000 clamps to 180000 and returns true.
     */
    private boolean isPastEnd(int pos, int duration) {
        return (pos > duration ? duration : pos) == duration;
    }

    /**
     * Touching the SeekBar pauses playback. On release, the progress percent is turned into
     * milliseconds, the player seeks there, and playSelected resumes from PAUSE. Returning false
     * lets the SeekBar handle the event too, so its thumb still follows the drag.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN : {
                    if(isPlaying()) {
                        CustomMediaPlayer.this.pause();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP : {
                    // The integer division comes first: duration 180000 and progress 40 give 1800
                    // × 40 = 72000 ms, while a duration of 1999 gives only 19 ms per percent, so
                    // the seek falls short of the end.
                    int playPositionInMillisecconds = (CustomMediaPlayer.this.duration / 100) * seekBar.getProgress();
                    CustomMediaPlayer.this.seekTo(playPositionInMillisecconds);
                    CustomMediaPlayer.this.playSelected();
                    break;
                }
            }
            return false;
        }
    };
}
