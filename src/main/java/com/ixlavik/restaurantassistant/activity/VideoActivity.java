/*
 * Streams a video URL from the intent in the layout's VideoView with playback controls, and shows
 * a toast on a playback error.
 */
package com.ixlavik.restaurantassistant.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.util.MyUtil;

/**
 * Plays the "videoURL" extra in a VideoView with media controls; an empty URL shows a message.
 */
public class VideoActivity extends FrmBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        String url = getIntent().getStringExtra("videoURL");
        // MainActivity sends an empty URL.
        if (MyUtil.isEmpty(url)) {
            toast(getString(R.string.misc_no_video));
            return;
        }
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoView.setOnErrorListener((mp, what, extra) -> {
            toast(getString(R.string.misc_play_fail));
            return true;
        });
        videoView.setVideoURI(Uri.parse(url));
        // Calling start before the stream is prepared is allowed: VideoView begins playback once
        // it is ready.
        videoView.start();
    }
}
