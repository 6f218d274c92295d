/*
 * Plays one audio URL from the intent with a MediaPlayer that lives as long as this screen.
 * onCreate prepares the player asynchronously. The prepared callback enables the button and calls
 * onClick itself to start playback, and later clicks toggle between pause and resume. onDestroy
 * releases the player only if one was created.
 */
package com.ixlavik.restaurantassistant.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.util.MyUtil;

/**
 * Plays the "musicURL" extra with MediaPlayer; once prepared it starts, and the button pauses and
 * resumes it.
 */
public class MusicActivity extends FrmBaseActivity implements View.OnClickListener {
    /**
     * Stays null when no URL was given, which is why onDestroy checks it.
     */
    private MediaPlayer player;
    private Button btnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);
        String url = getIntent().getStringExtra("musicURL");
        ((TextView) findViewById(R.id.tvMusic)).setText(url);
        // MainActivity opens this screen without a URL.
        if (MyUtil.isEmpty(url)) {
            toast(getString(R.string.misc_no_music));
            // Returns before a player is created, so player remains null.
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            btnPlay.setEnabled(true);
            // Reuses the toggle: the player is not playing yet, so this starts it and sets the
            // label to pause.
            onClick(btnPlay);
        });
        // At the end of the track the label goes back to play, and the next click calls start
        // again.
        player.setOnCompletionListener(mp -> btnPlay.setText(R.string.misc_play));
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // If the data source fails, preparation never runs, so the prepared callback never
            // enables the button.
            toast(getString(R.string.misc_play_fail));
        }
    }

    /**
     * The button is enabled only once the player is prepared.
     */
    @Override
    public void onClick(View v) {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // The label is read from the player's state after the call rather than flipped, so it
        // always matches what the player is doing.
        btnPlay.setText(player.isPlaying() ? R.string.misc_pause : R.string.misc_play);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
