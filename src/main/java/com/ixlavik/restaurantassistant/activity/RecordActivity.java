/*
 * Records camera video with sound into a new timestamped mp4, starting on one button press and
 * stopping on the next. A non-null recorder marks a recording in progress: onClick starts when it
 * is null and otherwise stops, releases and shows the saved path. release() frees the recorder and
 * then the camera, and resets the button. It runs after a failed start, after a stop and in
 * onDestroy. Permissions are requested in onCreate without waiting for their result.
 */
package com.ixlavik.restaurantassistant.activity;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlavik.restaurantassistant.R;
import com.ixlavik.restaurantassistant.base.FrmBaseActivity;
import com.ixlavik.restaurantassistant.util.permission.PermissionUtil;

import java.io.File;

/**
 * Records video from the camera with MediaRecorder into an mp4 in the app's own folder; the button
 * starts and stops.
 */
public class RecordActivity extends FrmBaseActivity implements View.OnClickListener {
    private Camera camera;
    /**
     * Non-null only while recording; onClick uses it to choose between start and stop.
     */
    private MediaRecorder recorder;
    /**
     * Set by each start and kept after stopping so that the saved path can be shown.
     */
    private File file;
    private Button btnRecord;
    private TextView tvRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        btnRecord = (Button) findViewById(R.id.btnRecord);
        tvRecord = (TextView) findViewById(R.id.tvRecord);
        btnRecord.setOnClickListener(this);
        PermissionUtil.getPermission(this, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            start();
        } else {
            recorder.stop();
            release();
            tvRecord.setText(getString(R.string.misc_saved, file.getPath()));
        }
    }

    private void start() {
        File dir = getExternalFilesDir(null);
        // Falls back to internal storage when the external files folder is unavailable. Each start
        // makes a new name from the current millisecond, for example record_123456.mp4.
        file = new File(dir != null ? dir : getFilesDir(), "record_" + System.currentTimeMillis() + ".mp4");
        try {
            camera = Camera.open();
            // The camera must be unlocked before MediaRecorder can use it; release() locks it
            // again before freeing it.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs its sources set before the output format, and the encoders and
            // output file after it, all before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(file.getPath());
            recorder.setPreviewDisplay(((SurfaceView) findViewById(R.id.svPreview)).getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            btnRecord.setText(R.string.misc_stop);
            tvRecord.setText(getString(R.string.misc_recording, file.getPath()));
        } catch (Exception e) {
            // Frees whatever part was already set up, so recorder ends up null and the next click
            // tries a fresh start.
            release();
            toast(getString(R.string.misc_record_fail));
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Relocks the camera that start unlocked, then releases it.
            camera.lock();
            camera.release();
            camera = null;
        }
        btnRecord.setText(R.string.misc_record);
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
