/*
 * Shows the shared MediaPlayer held by ApplicationContext: a title taken from its current source
 * and one button that switches between pause and play. Playback starts as soon as the screen is
 * built, so a source must already be set on the player.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learn.cooking.oomo.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.common.MediaPlayer;
import com.wellaren.context.ApplicationContext;

/**
 * Plays the source that was set on the app's media player, with its title and a play/pause button.
 */
public class MediaPlayerActivity extends AppCompatActivity {
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediaPlayer = ((ApplicationContext) getApplicationContext()).mediaPlayer;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(mediaPlayer.getTitle());
		layout.addView(title);
		Button playPause = new Button(this);
		playPause.setText(R.string.play_pause);
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					// Resuming goes through play() so that a failure is logged instead of thrown
					// out of the click.
					play();
				}
			}
		});
		layout.addView(playPause);
		setContentView(layout);
		play();
	}

	private void play() {
		try {
			mediaPlayer.play();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
