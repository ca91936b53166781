/*
 * Plays one video from an address held in HPRuntimeModel, full screen with a media controller, and
 * reports the outcome through the activity result. A progress bar stays visible until the player
 * is prepared.
 */
package com.quabetro.izdorov.activity.other;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;

/**
 * Plays the video whose address is in HPRuntimeModel.getVideoUrl(). The screen closes with
 * RESULT_OK when the video ends or Back is pressed, and with RESULT_CANCELED when it cannot be
 * played.
 */
public class VideoPlayerActivity extends BaseActivity {

    private VideoView videoView;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_video_player);
        super.onCreate(savedInstanceState);
        // The action bar is hidden so the video fills the screen.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (HPApplication.getInstance().isHasBeenTerminated()) return;

        String url = HPRuntimeModel.getInstance().getVideoUrl();
        // A missing or empty address closes the screen at once as cancelled.
        if (url == null || url.length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    public void initComponents() {
        videoView = (VideoView) findViewById(R.id.video);
        progress = (ProgressBar) findViewById(R.id.progress);

        // The controller is anchored to the video view so its play and seek bar appear over the
        // video.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
    }

    @Override
    public void initListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback is ready, so the loading indicator goes away.
                progress.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setResult(RESULT_OK);
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener, which
                // would report RESULT_OK, is not called.
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses when the screen leaves the foreground.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        if (videoView != null) {
            // Stopping playback releases the player before the screen closes.
            videoView.stopPlayback();
        }
        setResult(RESULT_OK);
        finish();
    }
}
