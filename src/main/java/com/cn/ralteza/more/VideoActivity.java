package com.cn.ralteza.more;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.cn.ralteza.R;

/**
 * 视频：播放介绍视频
 */
public class VideoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mImage_back;
    private TextView mText_title;
    private VideoView mVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) this.findViewById(R.id.top_action_bar_back);//返回
        mText_title = (TextView) this.findViewById(R.id.top_action_bar_title);//标题
        mVideo = (VideoView) this.findViewById(R.id.video_view);
    }

    private void initEvent() {
        mText_title.setText("Video");
        mImage_back.setOnClickListener(this);
        mVideo.setMediaController(new MediaController(this));
        mVideo.setVideoURI(Uri.parse(getString(R.string.video_url)));
        mVideo.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_action_bar_back://返回
                finish();
                break;

            default:
                break;
        }
    }
}
