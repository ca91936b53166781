/*
 * Decides how to show one video address from HPRuntimeModel. Bare ids become full watch addresses.
 * Addresses whose path ends in a known media file extension play in the screen's own VideoView.
 * All others open in whatever app handles ACTION_VIEW, and this screen closes.
 */
package com.quabetro.izdorov.activity.other;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;

/**
 * Plays the shop video given in HPRuntimeModel.getYoutubeVideoUrl(). A direct media file is
 * played here in a VideoView; a video page or a bare video id is handed to the system viewer.
 */
public class YouTubePlayerActivity extends BaseActivity {

    /**
     * Prefix that turns a bare video id into a full watch address.
     */
    private static final String WATCH_URL = "https://www.youtube.com/watch?v=";
    /**
     * Path suffixes in lowercase that mark an address as a directly playable file.
     */
    private static final String[] MEDIA_EXTENSIONS = {".mp4", ".3gp", ".webm", ".mkv", ".m3u8"};

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_youtube_player);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            play(HPRuntimeModel.getInstance().getYoutubeVideoUrl());
        }
    }

    private void play(String video) {
        // A null or blank value closes the screen without playing anything.
        if (video == null || video.trim().length() == 0) {
            finish();
            return;
        }
        String url = video.trim();
        // A value without a scheme is a video id.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // For an id "abc" the address becomes WATCH_URL followed by "abc", which has no file
            // extension and so goes to the system viewer.
            url = WATCH_URL + url;
        }
        if (isMediaFile(url)) {
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } else {
            try {
                // With no app to handle the address the error is only logged; the screen closes
                // either way.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    private boolean isMediaFile(String url) {
        // Only the path is checked, so a query string is ignored and case does not matter: a path
        // ending in "/clip.MP4" followed by "?x=1" counts as a media file.
        String path = Uri.parse(url).getPath();
        if (path != null) {
            path = path.toLowerCase();
            for (String extension : MEDIA_EXTENSIONS) {
                if (path.endsWith(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void initComponents() {
        videoView = (VideoView) findViewById(R.id.youtubeplayer);
    }

    @Override
    public void initListeners() {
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
        finish();
    }
}
