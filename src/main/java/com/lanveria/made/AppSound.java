/*
 * Caches SoundPool sample ids by path; the stored volume is only kept and returned here.
 */
package com.lanveria.made;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/** The effect player: each effect file is loaded once into a SoundPool. */
public class AppSound {
	/**
	 * At most 16 streams play at once.
	 */
	private final SoundPool soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
	private final HashMap<String, Integer> effects = new HashMap<String, Integer>();
	private float volume = 1.0f;

	public synchronized int preloadEffect(String path) {
		Integer id = effects.get(path);
		if (id == null) {
			// Later requests for the same path return this id without loading again.
			id = soundPool.load(path, 1);
			effects.put(path, id);
		}
		return id;
	}

	public synchronized boolean isPreloaded(String path) {
		return effects.containsKey(path);
	}

	public synchronized void setEffectsVolume(float volume) {
		this.volume = volume;
	}

	public synchronized float getEffectsVolume() {
		return volume;
	}
}
