/*
 * Shows a three-page introduction in a ViewFlipper that the user pages through with horizontal
 * swipes, then moves on to MainActivity from the enjoy button. Each touch is tracked from down to
 * up to decide the swipe direction, and currentIndex keeps the page number within 1 to 3. Leaving
 * writes false under the first-launch preference key.
 */
package com.cn.ralteza.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.cn.ralteza.MyApplication;
import com.cn.ralteza.R;
import com.cn.ralteza.utils.Constants;

public class WelcomeIntroductionActivity extends AppCompatActivity implements View.OnTouchListener,View.OnClickListener {

    private ViewFlipper viewFlipper;
    private float touchDownX,touchUpX;
    /**
     * One-based page number. The bounds 1 and 3 stop showPrevious and showNext from wrapping
     * around the flipper.
     */
    private int currentIndex = 1;
    private Button mButton_enjoy;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_introduction);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }
    private void initEvent(){
        viewFlipper.setOnTouchListener(this);
        mButton_enjoy.setOnClickListener(this);
    }
    private void initView(){
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mButton_enjoy = (Button) findViewById(R.id.enjoy);
        preferences = MyApplication.preferences;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        // ACTION_DOWN must be consumed with true, or the later ACTION_UP would not reach this
        // listener.
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            touchDownX = event.getX();
            result = true;
        }else if (event.getAction()==MotionEvent.ACTION_UP){
            touchUpX = event.getX();
            result = true;
            // A swipe counts only beyond 100 pixels. For example, down at x=300 and up at x=450 is
            // a right swipe that goes back one page.
            if (touchUpX-touchDownX>100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
                if (currentIndex > 1) {
                    // 显示上一个屏幕
                    currentIndex--;
                    viewFlipper.showPrevious();
                }
            }
            // A leftward move of over 100 pixels goes forward, using this app's own slide
            // animations.
            if (touchDownX-touchUpX>100){
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                if (currentIndex < 3) {
                    // 显示下一个屏幕
                    currentIndex++;
                    viewFlipper.showNext();
                }
            }
        }
        return result;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.enjoy:
                Intent intent = new Intent(this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // The flag is still written after finish(), because finish only schedules the
                // activity to close.
                preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING,false).commit();
                break;
        }
    }
}
