/*
 * Shows the after-sales page and wires its back arrow, call button and email row to one click
 * handler. Back closes the page. The call button checks the CALL_PHONE runtime permission and
 * either dials at once or asks for it, with onRequestPermissionsResult placing the call once the
 * permission is granted. The email row opens a mail composer and then closes the page.
 */
package com.cn.ralteza.more;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.ralteza.R;

/**
 * 售后服务页面设计
 */
public class AfterSaleActivity extends AppCompatActivity implements View.OnClickListener {
    //顶部
    private ImageView mImage_back;
    private TextView mText_title;
    //中间
    private ImageButton imageButton_call;
    private RelativeLayout mRl_email;
    //打开拨号界面
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale);
        // Order matters: initEvent sets listeners on fields that initView fills.
        initView();
        initEvent();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mText_title.setText("After-Sales Service");
        mImage_back.setOnClickListener(this);
        imageButton_call.setOnClickListener(this);
        mRl_email.setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        //顶部
        mImage_back = (ImageView) this.findViewById(R.id.top_action_bar_back);//返回
        mText_title = (TextView) this.findViewById(R.id.top_action_bar_title);//标题
        //中间-----带电话的
        imageButton_call = (ImageButton) this.findViewById(R.id.service_iv);
        mRl_email = (RelativeLayout) this.findViewById(R.id.rl_email);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_action_bar_back://返回
                finish();
                break;
            case R.id.service_iv://拨打电话
                // When the permission is missing, the call is not placed here but deferred to
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    callPhone();
                }
                break;
            case R.id.rl_email://发邮件
                // ACTION_SENDTO with a mailto URI targets only apps that handle email addresses.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:support@vendor.example"));
                try {
                    // With no matching app, startActivity throws ActivityNotFoundException, which
                    // is caught to show a toast; the page finishes in either case.
                    startActivity(data);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No mail app", Toast.LENGTH_SHORT).show();
                }
                // Closes this page right after handing off to the mail app.
                finish();

                break;

            default:
                break;
        }
    }//onClick

    /**
     * 拨打售后电话
     */
    public void callPhone() {
        // ACTION_CALL dials without a further confirmation step, which is why the CALL_PHONE
        // permission is required.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:0123456789");
        intent.setData(data);

        //if判断
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // Checked again here so that, without the permission, no call is started rather than
            // startActivity failing with a SecurityException.
            startActivity(intent);
        }
    }

    /**
     * 申请权限的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                //如果请求被取消，则结果数组是空的
                //请求权限被授予
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is read, matching the single permission requested; an
                    // empty array from a cancelled request falls through to the denial toast.
                    callPhone();
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Request codes not issued by this page are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
