/*
 * Splash screen that fades the launcher image in over three seconds. When the fade ends it opens
 * either the first-launch introduction or the main screen, then finishes itself. The choice reads
 * a boolean from the SharedPreferences held by MyApplication, which onCreate stores in preferences
 * before onStart starts the animation.
 */
package com.cn.ralteza.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cn.ralteza.MyApplication;
import com.cn.ralteza.R;
import com.cn.ralteza.utils.Constants;

public class LauncherActivity extends AppCompatActivity {
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lancher);
        MyApplication.addActivity(this);

        preferences = MyApplication.preferences;


    }

    @Override
    protected void onStart() {
        super.onStart();
        ImageView image = (ImageView) findViewById(R.id.launcher_image);

        // Alpha runs from 0.1 to 1.0 over 3000 ms, so the image starts nearly transparent rather
        // than fully hidden.
        AlphaAnimation animation = new AlphaAnimation(0.1F, 1.0F);
        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        image.setAnimation(animation);
    }

    private void startMainActivity() {
        // Defaults to true, so when the key has never been written the welcome introduction is
        // shown.
        boolean firstLaunching = preferences.getBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, true);

        if (firstLaunching) {
            startActivity(new Intent(this, WelcomeIntroductionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Removes the splash from the back stack, so pressing Back on the next screen does not
        // return to it.
        finish();
    }
}
