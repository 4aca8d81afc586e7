/*
 * Holds one platform player, built lazily for the current source. setSource drops any player, the
 * next play() creates and prepares a new one, and later calls resume it.
 */
package com.wellaren.common;

import java.io.IOException;

/**
 * The app's audio and video player: one source at a time, played with android.media.MediaPlayer.
 */
public class MediaPlayer {
	private android.media.MediaPlayer player;
	private String source;
	private String title;
	private boolean video;

	public void setSource(String url, String title) {
		// Releasing here makes the next play() build a player for the new URL instead of resuming
		// the old one.
		release();
		this.source = url;
		this.title = title;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}

	public String getTitle() {
		return title;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void play() throws IOException {
		if (player == null) {
			player = new android.media.MediaPlayer();
			player.setDataSource(source);
			player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(android.media.MediaPlayer mp) {
					mp.start();
				}
			});
			// Preparation is asynchronous, so isPlaying() stays false until onPrepared starts
			// playback.
			player.prepareAsync();
		} else {
			player.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
