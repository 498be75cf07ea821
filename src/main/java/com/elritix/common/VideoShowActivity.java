/*
 * Plays one video in a VideoView with the standard play, pause and seek controls, under a title
 * bar whose back button closes the screen.
 */
package com.elritix.common;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dbysmg.base.view.BaseActivity;
import com.elritix.R;
import com.elritix.base.AppHelper;

/**
 * 视频播放: extra "name" is the title, "entity" the video's address.
 */
public class VideoShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_video);
        Bundle b = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_title)).setText(b.getString("name"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // The "entity" value is passed through AppHelper.getMediaUrl before playback; start() is
        // called at once, and VideoView begins playing when the source is prepared.
        videoView.setVideoPath(AppHelper.getMediaUrl(b.getString("entity")));
        videoView.start();
    }
}
