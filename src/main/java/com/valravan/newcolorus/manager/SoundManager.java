/*
 * Plays one background music track through a MediaPlayer and short effects through a SoundPool of
 * up to 10 streams, as a lazily created singleton. Effects are found by raw resource name, loaded
 * on first use and cached by resource id. The pool's load listener starts each sample once it has
 * loaded, looping only the result-progress sample. Effects and the result sound are skipped when
 * the effect preference is off; music is not gated here.
 */
package com.valravan.newcolorus.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.info.AppPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {

	/**
	 * Stream id of the looping result sound from the load listener, -1 before any; stopResultSound
	 * stops it.
	 */
	int loopStreamId = -1;
	/**
	 * Holds the sample id returned by SoundPool.load for result_progress, which the load listener
	 * compares with; -1 means none is pending.
	 */
	int resultStreamId = -1;

	private MediaPlayer bgmPlayer;
	private SoundPool soundPool;

	/**
	 * Maps a raw resource id to its loaded SoundPool sample id.
	 */
	private final Map<Integer, Integer> effectSampleIds = new HashMap<Integer, Integer>();

	/**
	 * True once the track has been set up; stopMusicPlayer clears it so the next play sets it up
	 * again.
	 */
	private boolean bgmPrepared;

	private static class InstanceHolder {
		private static final SoundManager instance = new SoundManager();
	}

	public static SoundManager getInstance() {
		return InstanceHolder.instance;
	}

	private SoundManager() {
		bgmPlayer = new MediaPlayer();
		// Builder on API 21 and later, the older constructor on the music stream otherwise.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool.Builder().setMaxStreams(10).build();
		} else {
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
		}
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
				// The result sample loops forever (loop -1) and its stream is kept for stopping;
				// every other sample, including effects loaded on first use, plays once.
				if (resultStreamId == sampleId) {
					loopStreamId = soundPool.play(sampleId, 1, 1, 1, -1, 1);
				} else {
					soundPool.play(sampleId, 1, 1, 1, 0, 1);
				}
			}
		});
	}

	public void playEpiphany() {
		// Quiet looping track at a fifth of full volume.
		playMusic("epiphany", 0.2f, true);
	}

	public void pauseBgm() {
		pauseMusicPlayer();
	}

	public void stopBgm() {
		stopMusicPlayer();
	}

	/**
	 * tutorial
	 */

	public void playTutorialPage() {
		playSound("tutorial_page_start");
	}

	public void playTutorialEnterGame() {
		playSound("tutorial_enter_game");
	}

	public void playTutorialEnterMain() {
		playSound("tutorial_enter_main");
	}

	public void playTutorialTalk() {
		playSound("tutorial_talk");
	}

	public void playTutorialChaIn(final long delayMillis) {
		// The delayed variants wait delayMillis before resolving and playing the sound.
		playSoundDelayed("tutorial_cha_in", delayMillis);
	}

	public void playTutorialChaOut(final long delayMillis) {
		playSoundDelayed("tutorial_cha_out", delayMillis);
	}

	public void playTutorialMagic01(final long delayMillis) {
		playSoundDelayed("tutorial_magic_01", delayMillis);
	}

	public void playTutorialMagic02(final long delayMillis) {
		playSoundDelayed("tutorial_magic_02", delayMillis);
	}

	public void playTutorialMagic03(final long delayMillis) {
		playSoundDelayed("tutorial_magic_03", delayMillis);
	}

	/**
	 * button tap
	 */

	public void playButtonTap() {
		playSound("button_tap");
	}


	/**
	 * library tap
	 */

	public void playLibraryTap() {
		playSound("library_tap_02");
	}

	/**
	 * dialog open
	 */

	public void playDialogOpen() {
		playSound("dialog_open");
	}

	/**
	 * result
	 */
	public void loadResultSound() {
		if (!AppPreferences.isEffect()) {
			return;
		}

		// Stops a previous looping result sound before loading again.
		if (resultStreamId != -1) {
			stopResultSound();
		}

		try {
			int soundId = GlobalApplication.getInstance().getResources().getIdentifier("result_progress", "raw", GlobalApplication.getInstance().getPackageName());
			resultStreamId = soundPool.load(GlobalApplication.getInstance(), soundId, 1);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void stopResultSound() {
		if (loopStreamId != -1) {
			soundPool.stop(loopStreamId);
		}

		// Resetting this means a load still pending for the old sample plays once instead of
		// looping.
		resultStreamId = -1;
	}

	public void playResultComplete() {
		playSound("result_complete");
	}

	/**
	 * sound
	 */

	private void playSound(final String name) {
		playSoundDelayed(name, 0);
	}

	/**
	 * The first call loads the raw resource and plays it when loading ends; later calls play the
	 * loaded sample. When the effect setting is off, nothing is scheduled.
	 */
	private void playSoundDelayed(final String name, final long delayMillis) {
		if (!AppPreferences.isEffect()) {
			return;
		}

		// new Handler() binds to the calling thread's Looper, so callers must be on a thread with
		// one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					int soundId = GlobalApplication.getInstance().getResources().getIdentifier(name, "raw", GlobalApplication.getInstance().getPackageName());
					Integer sampleId = effectSampleIds.get(soundId);
					if (sampleId != null) {
						soundPool.play(sampleId, 1, 1, 1, 0, 1);
					} else {
						effectSampleIds.put(soundId, soundPool.load(GlobalApplication.getInstance(), soundId, 1));
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, delayMillis);
	}

	/**
	 * music
	 */
	private void playMusic(final String name, final float volume, final boolean loop) {
		try {
			// The first call after construction or a stop loads the resource and prepares
			// synchronously before starting.
			if (!bgmPrepared) {
				bgmPrepared = true;

				int resId = GlobalApplication.getInstance().getResources().getIdentifier(name, "raw", GlobalApplication.getInstance().getPackageName());
				AssetFileDescriptor afd = GlobalApplication.getInstance().getResources().openRawResourceFd(resId);

				bgmPlayer.reset();
				bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				bgmPlayer.prepare();
				bgmPlayer.setVolume(volume, volume);
				bgmPlayer.setLooping(loop);
				bgmPlayer.start();
			} else {
				// Later calls resume a paused track, keeping the volume and looping set earlier.
				if (!bgmPlayer.isPlaying()) {
					bgmPrepared = true;
					bgmPlayer.start();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void pauseMusicPlayer() {
		if (ObjectUtils.isNull(bgmPlayer)) return;

		if (bgmPlayer.isPlaying()) {
			bgmPlayer.pause();
		}
	}

	private void stopMusicPlayer() {
		if (ObjectUtils.isNull(bgmPlayer)) return;

		// Cleared because a stopped MediaPlayer must be prepared again before it can start, which
		// the next playMusic does.
		bgmPrepared = false;
		bgmPlayer.stop();
	}
}
