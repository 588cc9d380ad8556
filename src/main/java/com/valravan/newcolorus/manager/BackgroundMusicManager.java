/*
 * Wraps one CustomMediaPlayer, built for resource playback with this object as its listener, and
 * relays the player's callbacks to every registered MusicPlaybackListener in registration order.
 * Control calls go straight to the player. The repeat and shuffle flags live in the shared
 * MusicInfo singleton.
 */
package com.valravan.newcolorus.manager;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.KeyValueItem;
import com.valravan.newcolorus.info.MusicInfo;
import com.valravan.newcolorus.util.CustomMediaPlayer;

import java.util.ArrayList;

public class BackgroundMusicManager implements CustomMediaPlayer.PlaybackListener {
    /**
     * Some relayed names differ from the player's events: onTrackStop is sent when the player
     * reports a prepared track, and onPlayerEvent receives position and duration in its status and
     * extra slots.
     */
    public interface MusicPlaybackListener {
        public void onTrackStart(KeyValueItem track);
        public void onPlayerEvent(String command, int status, int extra, int count);
        public void onPlayingChanged(boolean repeat);
        public void onTrackStop(KeyValueItem track);

        public void onPaused();
        public void onStopped();
    }

    private CustomMediaPlayer player;

    /**
     * add does not filter duplicates, so a listener added twice is called twice. Callbacks walk
     * this ArrayList with for-each, so a listener that adds or removes itself during a callback
     * makes the iterator throw ConcurrentModificationException.
     */
    private ArrayList<MusicPlaybackListener> listeners = new ArrayList<MusicPlaybackListener>();

    public static BackgroundMusicManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public BackgroundMusicManager() {
        initPlayer();
    }

    private static class InstanceHolder {
        private static final BackgroundMusicManager INSTANCE = new BackgroundMusicManager();
    }

    @Override
    public void onTrackSelected(KeyValueItem item) {
        for (MusicPlaybackListener listener : listeners) {
            listener.onTrackStart(item);
        }
    }

    @Override
    public void onTrackPrepared(KeyValueItem item) {
        for (MusicPlaybackListener listener : listeners) {
            listener.onTrackStop(item);
        }
    }

    @Override
    public void onPaused() {
        for (MusicPlaybackListener listener : listeners) {
            listener.onPaused();
        }
    }

    /**
     * This callback notifies listeners through onStopped.
     */
    @Override
    public void onStopped() {
        for (MusicPlaybackListener listener : listeners) {
            listener.onStopped();
        }
    }

    @Override
    public void onProgress(String command, int position, int duration, int count) {
        for (MusicPlaybackListener listener : listeners) {
            listener.onPlayerEvent(command, position, duration, count);
        }
    }

    private void initPlayer() {
        if (player == null) {
            player = new CustomMediaPlayer.Builder(CustomMediaPlayer.Type.RESOURCE)
                    .setListener(this)
                    .build();
        }
    }

    public void stopPlayback() {
        if (player == null) return;
        player.stop();
    }

    public void pausePlayback() {
        if (player == null) return;
        player.pause();
    }

    public void startPlayback() {
        if (player == null) return;
        player.playSelected();
    }

    /**
     * Enabling sets the repeat flag before playSelected so it is in place when playback starts.
     * Disabling pauses first and then clears the flag. Without a player, neither the flag nor
     * playback changes.
     */
    public void setPlaybackEnabled(boolean repeat) {
        if (player == null) return;
        if (repeat) {
            MusicInfo.getInstance().setRepeat(true);
            player.playSelected();
        } else {
            player.pause();
            MusicInfo.getInstance().setRepeat(false);
        }
    }

    public void restartPlayer() {
        this.player.toggleCurrent();
    }

    public void seekTo(int progress) {
        this.player.selectTrack(progress);
    }

    /**
     * Flips the shuffle flag in MusicInfo and reports the new shuffle value through
     * onPlayingChanged; the player itself is not touched.
     */
    public void reloadTrack() {
        MusicInfo musicInfo = MusicInfo.getInstance();
        musicInfo.toggleShuffle();

        for (MusicPlaybackListener listener : listeners) {
            listener.onPlayingChanged(musicInfo.isShuffle());
        }
    }

    public void addListener(MusicPlaybackListener listener) {
        if (ObjectUtils.isNull(listener)) return;
        listeners.add(listener);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so a listener added twice
     * needs two calls.
     */
    public void removeListener(MusicPlaybackListener listener) {
        if (ObjectUtils.isNull(listener)) return;
        listeners.remove(listener);
    }
}
