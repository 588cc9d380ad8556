/*
 * Holds the single shared healing-music player state: the playlist built from bundled raw audio,
 * repeat and shuffle flags, the current track index, play status and playback position. The
 * constructor fills the playlist and restores repeat, shuffle and index from AppPreferences, and
 * the setters for those three write back to AppPreferences so the next load restores them. Status,
 * position and elapsed live only in memory, and stop() resets them.
 */
package com.valravan.newcolorus.info;

import android.content.Context;
import android.media.MediaPlayer;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.KeyValueItem;

import java.util.ArrayList;
import java.util.Locale;

/** 힐링 뮤직 정보 */
public class MusicInfo {

    /**
     * Each item uses the title as key, the formatted duration as value and the raw resource id as
     * count.
     */
    private ArrayList<KeyValueItem> playlist;
    private boolean repeat;
    private boolean shuffle;
    private int currentIndex;
    private Stats status;
    private int position;
    private int elapsed;
    
    public MusicInfo() {
        this.playlist = new ArrayList<KeyValueItem>();
        this.status = Stats.STOP;
        loadState();
    }

    /**
     * The holder class builds the instance on the first call, and class initialisation in the JVM
     * runs that construction only once.
     */
    public static MusicInfo getInstance() {
        return InstanceHolder.Instance;
    }

    /**
     * Parallel to trackTitles by index; each id is a raw resource name, and both arrays must keep
     * the same length and order.
     */
    public static String[] trackIds = {
            "tinkerbells_dance",
            "the_heart_sutra",
            "orithyia_by_moonlight",
            "lotus_blossom",
            "raindrops",
    };

    public static String[] trackTitles = {
            "The Fairy Garden",
            "The Heart Sutra",
            "Piano By The Sea",
            "Lotus Blossom",
            "Rain",
    };

    public ArrayList<KeyValueItem> getPlaylist() {
        return this.playlist;
    }

    public boolean isRepeat() {
        return this.repeat;
    }

    public boolean isShuffle() {
        return this.shuffle;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        AppPreferences.setHealingMusicPosition(currentIndex);
    }

    public Stats getStatus() {
        return this.status;
    }

    public void setStatus(Stats status) {
        this.status = status;
    }

    public boolean isPlaying() {
        return status == Stats.PLAY;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getElapsed() {
        return this.elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public void reload() {
        loadState();
    }

    public KeyValueItem getCurrentTrack() {
        if(!ObjectUtils.isNull(playlist)) {
            return playlist.get(this.currentIndex);
        }
        else {
            return new KeyValueItem("-", "--:--");
        }
    }

    public int getTrackCount() {
        if(!ObjectUtils.isNull(playlist)) {
            return this.playlist.size();
        }
        else {
            return 0;
        }
    }

    /**
     * With 5 tracks, index 4 gives 5 >= 5, so it is the last; an empty playlist always counts as
     * last.
     */
    public boolean isLastTrack() {
        return (currentIndex + 1) >= getTrackCount();
    }

    /**
     * Wraps to index 0 after the last track, and the new index is persisted by setCurrentIndex.
     */
    public void next() {
        if(isLastTrack()) {
            setCurrentIndex(0);
        }
        else {
            setCurrentIndex(currentIndex + 1);
        }
    }

    public void stop() {
        status = Stats.STOP;
        position = 0;
        elapsed = 0;
    }

    public void setRepeat(boolean value) {
        this.repeat = value;

        AppPreferences.setHealingMusic(value);
    }

    public void toggleShuffle() {
        // XOR with true flips the flag.
        this.shuffle ^= true;

        AppPreferences.setRepeatHealingMusic(shuffle);
    }

    private void loadState() {
        // Without the application context, the playlist stays empty and the flags keep their
        // defaults.
        if(ObjectUtils.isNull(GlobalApplication.getInstance())) {
            return;
        }

        this.repeat = AppPreferences.isHealingMusic();
        this.shuffle = AppPreferences.isRepeatHealingMusic();
        this.currentIndex = AppPreferences.getHealingMusicPosition();

        loadTracks(GlobalApplication.getInstance());
    }

    // 플레이 리스트에 리소스 아이디와 출력 문구 추가
    private void loadTracks(Context context) {
        playlist.clear();

        for(int i = 0; i < trackIds.length; i++) {
            // getIdentifier returns 0 when no raw resource has that name.
            int trackId = context.getResources().getIdentifier(trackIds[i], "raw", context.getPackageName());
            playlist.add(new KeyValueItem(trackTitles[i], formatDuration(context, trackId)).withCount(trackId).self());
        }
    }

    // 해당 음원 재생시간 출력
    private String formatDuration(Context context, int id) {
        if(ObjectUtils.isNull(context)) {
            return "";
        }

        // The player is created only to read the length and is released at once.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, id);

        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        // For 125400 ms: minutes 125400/60000 = 2, remainder 5400 rounds up to 6 seconds, giving
        // "2:06".
        String formattedDuration = String.format(Locale.KOREA, "%d:%02d", getMinutes(duration), getRoundedSeconds(duration % 60000));
        return formattedDuration;
    }

    private int getMinutes (int duration) {
        return (duration / 1000 / 60);
    }

    // 1초 미만은 올림
    private int getRoundedSeconds(int duration) {
        return duration % 1000 == 0 ? (duration / 1000) : ((duration / 1000) + 1);
    }

    private static class InstanceHolder {
        private static final MusicInfo Instance = new MusicInfo();
    }

    public enum Stats {
        PLAY, PAUSE, STOP
    }
}
