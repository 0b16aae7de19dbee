/*
 * Keeps one looping, prepared MediaPlayer for the current background track, with one volume shared
 * across tracks; every method synchronizes on the instance.
 */
package com.lanveria.made;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The background music player. A path starting with "/" is a file; any other is an asset.
 */
public class AppMusic {
	private final Context context;
	private MediaPlayer player;
	private String currentPath;
	private float volume = 1.0f;

	public AppMusic(Context context) {
		this.context = context;
	}

	public synchronized void preloadBackgroundMusic(String path) {
		// Asking again for the current track leaves it playing as it is.
		if (path.equals(currentPath)) {
			return;
		}
		// The old player is released before the new track loads, so a failed load leaves no
		// player.
		if (player != null) {
			player.release();
			player = null;
		}
		try {
			MediaPlayer mediaPlayer = new MediaPlayer();
			if (path.startsWith("/")) {
				mediaPlayer.setDataSource(path);
			} else {
				AssetFileDescriptor fd = context.getAssets().openFd(path);
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			mediaPlayer.setLooping(true);
			// A volume set earlier carries over to the new track.
			mediaPlayer.setVolume(volume, volume);
			mediaPlayer.prepare();
			player = mediaPlayer;
			currentPath = path;
		} catch (Exception e) {
			Log.e("AppMusic", "cannot load " + path, e);
		}
	}

	public synchronized void setBackgroundVolume(float volume) {
		this.volume = volume;
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}

	public synchronized float getBackgroundVolume() {
		return volume;
	}
}
