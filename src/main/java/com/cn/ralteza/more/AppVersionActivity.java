/*
 * Shows the installed app's version name under a title, with a back arrow that closes the page.
 * initView looks up this package's PackageInfo, and initEvent writes "RALTEZA V" followed by its
 * versionName into the version label. For that reason initView must run first.
 */
package com.cn.ralteza.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralteza.R;

/**
 * 版本信息
 */
public class AppVersionActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mImage_back;
    private TextView mText_title;
    private PackageInfo pi;//获取PackageInfo
    private PackageManager pm;//获取包管理
    private TextView mText_version;//版本号显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);
        // initEvent reads pi, which initView fills.
        initView();
        initEvent();
    }

    /**
     * 初始化布局控件
     */
    private void initView() {
        mImage_back = (ImageView) this.findViewById(R.id.top_action_bar_back);//返回
        mText_title = (TextView) this.findViewById(R.id.top_action_bar_title);//标题
        mText_version = (TextView) this.findViewById(R.id.version);
        pm = getPackageManager();//获取包管理
        try {
            // Looks up the running app's own package; the flag requests configuration info, though
            // only versionName is read later.
            pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);//获取
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mText_title.setText("App Version");
        // Only the back arrow gets a listener, so onClick needs to handle just that id.
        mImage_back.setOnClickListener(this);

        /**
         * 赋值显示版本号
         * 这里直接利用以上pi获取过-----显示时（前面加V）
         */
        mText_version.setText("RALTEZA V"+pi.versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.top_action_bar_back://返回
                finish();
                break;

            default:
                break;
        }
    }
}
