/*
 * Plays a looping background track and a separate one-shot fever track through two MediaPlayer
 * instances, and fades either one out with a daemon Timer. Volume is kept as an integer step from
 * 0 to 100 and turned into a player volume with a log curve. playBgm cancels a running BGM fade
 * before it starts or resumes, and the mode field records PLAYING or STOPPED for callers. Both
 * players share idBgmBefore, the last resource id started.
 */
package jp.gardanex.dakar.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BgmManager {
    public enum BgmManagerState {
		PLAYING, STOP_REQUESTED, STOPPED;
    }

	/**
	 * Set by playBgm. STOP_REQUESTED is only set from outside, through setMode.
	 */
	private BgmManagerState mode = BgmManagerState.STOPPED;
	private Context c;
	private MediaPlayer bgmPlayer;
	private MediaPlayer feverPlayer;
	private Timer bgmFadeTimer;

	/**
	 * Resource id of the last track started by either player. It is -1 after a stop and 0 before
	 * any play.
	 */
	private int idBgmBefore;
	private static final int INT_VOLUME_MAX = 100;
	private static final int INT_VOLUME_MIN = 0;
	private static final float FLOAT_VOLUME_MAX = 1.0f;
	private static final float FLOAT_VOLUME_MIN = 0.0f;
	private int iBGMVolume;
	private int iFeverVolume;
	private static BgmManager bgmManager = new BgmManager();

	//	Constructor
	private BgmManager() {
	}

	public BgmManager(Context c) {
		this.c = c;
	}

	/**
	 * The static field is filled when the class loads, so this returns that instance and the given
	 * context is not stored. The play methods take their own Context.
	 */
	public static BgmManager getInstance(Context c) {
        if (bgmManager == null) {
            bgmManager = new BgmManager(c);
        }
		return bgmManager;
	}

    public BgmManagerState getMode() {
        return mode;
    }

	public void setMode(BgmManagerState mode) {
		this.mode = mode;
	}

	/**
	 * An id of -1 stops and releases the BGM player. A new id replaces the player with a looping
	 * one started from the beginning. The same id resumes the existing player at full volume.
	 */
	public void playBgm(Context c, int id) {
		if (id != -1) {
			// フェードアウト中なら止める
			if (bgmFadeTimer != null) {
				bgmFadeTimer.cancel();
			}
			if (idBgmBefore != id) {
				if (bgmPlayer != null) {
					bgmPlayer.pause();
					bgmPlayer.release();
				}
				bgmPlayer = null;
				bgmPlayer = MediaPlayer.create(c, id);
				bgmPlayer.setLooping(true);
				bgmPlayer.seekTo(0);
				bgmPlayer.start();
				idBgmBefore = id;
			} else {
				// 一時停止したBGMを元の音量で再開
				updateBGMVolume(INT_VOLUME_MAX);
				bgmPlayer.start();
			}
			mode = BgmManagerState.PLAYING;
		} else {
			if (bgmPlayer != null) {
				bgmPlayer.pause();
				bgmPlayer.release();
				bgmPlayer = null;
				// mode and the id only change when a player existed. With no player, a -1 call
				// does nothing.
				mode = BgmManagerState.STOPPED;
				idBgmBefore = -1;
			}
		}
	}

	/**
	 * With a positive duration, the volume starts at step 100 and drops one step every
	 * duration/100 ms until it reaches step 0. There the player is paused and the timer ends. For
	 * example, 2000 gives a 20 ms period and a fade of about two seconds, while 50 gives 0, which
	 * is raised to 1 ms. A duration of 0 or less silences the player at once without pausing it.
	 */
	public void pauseBGM(int fadeDuration) {
		if (fadeDuration > 0) {
			iBGMVolume =  INT_VOLUME_MAX;
		} else {
			iBGMVolume = INT_VOLUME_MIN;
		}
        //  fadeの下地作成
		updateBGMVolume(0);

		if (fadeDuration > 0) {
			final Timer timer = new Timer(true);
			// Kept so that playBgm can cancel this fade when the music starts again.
			bgmFadeTimer = timer;
            //  条件付きTimerTask
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
                    //  iBGMVolume 100 -> 99
					updateBGMVolume(-1);
					if (iBGMVolume == INT_VOLUME_MIN) {
						try {
							if (bgmPlayer != null) {
								if (bgmPlayer.isPlaying()) {
									bgmPlayer.pause();
								}
							}
							timer.cancel();
							timer.purge();
						} catch (Exception e) {
							Log.e("BGMManager : ", "pauseBGM error");
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
						}
					}
				}
			};

            // フェード1段階あたりのTimerのperiod
			int period = fadeDuration / INT_VOLUME_MAX;
			period = (period == 0) ? 1 : period; // 0に対処
            //  period期間のfade
			timer.schedule(tt, period, period);
		}
	}

	/**
	 * Adds iDelta to the step, clamps it to 0..100 and applies 1 - ln(100 - step)/ln(100) to both
	 * channels. Step 0 gives 0.0, step 90 gives 0.5 and step 50 about 0.15. At step 100 the log of
	 * zero is negative infinity, and the result is clamped to 1.0.
	 */
	private void updateBGMVolume(int iDelta) {
		iBGMVolume += iDelta;
		if (iBGMVolume < INT_VOLUME_MIN) {
			iBGMVolume = INT_VOLUME_MIN;
		} else if (iBGMVolume > INT_VOLUME_MAX) {
			iBGMVolume = INT_VOLUME_MAX;
		}
		//  対数カーブで音量を算出
		float fVolume = 1.0f
				- (float) Math.log(INT_VOLUME_MAX - iBGMVolume)/(float)Math.log(INT_VOLUME_MAX);
		if (fVolume < FLOAT_VOLUME_MIN) {
			fVolume = FLOAT_VOLUME_MIN;
		} else if (fVolume > FLOAT_VOLUME_MAX) {
			fVolume = FLOAT_VOLUME_MAX;
		}
		if (bgmPlayer != null) {
			bgmPlayer.setVolume(fVolume, fVolume);
		}
	}

	// ここからFeverのManager
	public void playFever(Context c, int id) {
		if (id != -1) {
			if (idBgmBefore != id) {
				if (feverPlayer != null) {
					feverPlayer.pause();
					feverPlayer.release();
				}
				feverPlayer = null;
				feverPlayer = MediaPlayer.create(c, id);
				feverPlayer.seekTo(0);
				feverPlayer.start();
				idBgmBefore = id;
			}
		} else {
			if (feverPlayer != null) {
				feverPlayer.pause();
				feverPlayer.release();
				feverPlayer = null;
				idBgmBefore = -1;
			}
		}
	}

	/**
	 * Same fade as pauseBGM, applied to the fever player. Its timer is not stored, so playBgm does
	 * not cancel it.
	 */
	public void pauseFever(int fadeDuration) {
		if (fadeDuration > 0) {
			iFeverVolume = INT_VOLUME_MAX;
		} else {
			iFeverVolume = INT_VOLUME_MIN;
		}
		updateFeverVolume(0);

		if (fadeDuration > 0) {
			final Timer timer = new Timer(true);
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					updateFeverVolume(-1);
					if (iFeverVolume == INT_VOLUME_MIN) {
						if (feverPlayer != null) {
							if (feverPlayer.isPlaying()) {
								feverPlayer.pause();
							}
						}
						timer.cancel();
						timer.purge();
					}
				}
			};
			int period = fadeDuration / INT_VOLUME_MAX;
			period = (period == 0) ? 1 : period; // 0に対処
			timer.schedule(tt, period, period);
		}
	}

	/**
	 * Same step-to-volume curve as updateBGMVolume, applied to the fever player.
	 */
	private void updateFeverVolume(int iDelta) {
		iFeverVolume += iDelta;
		if (iFeverVolume < INT_VOLUME_MIN) {
			iFeverVolume = INT_VOLUME_MIN;
		} else if (iBGMVolume > INT_VOLUME_MAX) {
			iFeverVolume = INT_VOLUME_MAX;
		}
		float fVolume = 1.0f
				- (float) Math.log(INT_VOLUME_MAX - iFeverVolume)/(float)Math.log(INT_VOLUME_MAX);
		if (fVolume < FLOAT_VOLUME_MIN) {
			fVolume = FLOAT_VOLUME_MIN;
		} else if (fVolume > FLOAT_VOLUME_MAX) {
			fVolume = FLOAT_VOLUME_MAX;
		}
		if (feverPlayer != null) {
			feverPlayer.setVolume(fVolume, fVolume);
		}
	}
}
