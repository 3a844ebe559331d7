/*
 * Plays the video whose address is stored in the video_url string resource, starting as soon as
 * the screen is created.
 */
package com.cn.ralteza.more;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cn.ralteza.R;

/**
 * 视频：播放介绍视频
 */
public class VideoActivity extends PageActivity {

    public VideoActivity() {
        super(R.layout.activity_video, "Video");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView mVideo = (VideoView) this.findViewById(R.id.video_view);
        // The MediaController gives the player standard play, pause and seek controls.
        mVideo.setMediaController(new MediaController(this));
        mVideo.setVideoURI(Uri.parse(getString(R.string.video_url)));
        mVideo.start();
    }
}
