/*
 * A base screen that takes a layout and a title in its constructor and inflates the layout in
 * onCreate. It then finds the shared top bar's back icon and title text, sets the title and makes
 * the back icon finish the screen. Every layout passed in must contain both top bar views, or
 * initEvent throws a NullPointerException.
 */
package com.cn.ralteza.more;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralteza.R;

/**
 * 带公共顶栏的页面：布局、标题与返回键
 */
public class PageActivity extends AppCompatActivity implements View.OnClickListener {
    private final int layoutId;
    private final String title;
    private ImageView mImage_back;
    private TextView mText_title;

    protected PageActivity(int layoutId, String title) {
        this.layoutId = layoutId;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initView, because findViewById searches it.
        setContentView(layoutId);
        initView();
        initEvent();
    }

    private void initView() {
        mImage_back = (ImageView) this.findViewById(R.id.top_action_bar_back);//返回
        mText_title = (TextView) this.findViewById(R.id.top_action_bar_title);//标题
    }

    private void initEvent() {
        mText_title.setText(title);
        mImage_back.setOnClickListener(this);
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
