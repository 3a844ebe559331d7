/*
 * Hosts two bottom tabs, vehicle and more, as fragments that are added once and afterwards only
 * shown or hidden, so each keeps its state across switches. onCreate finds the radio buttons,
 * builds the parallel fragment and button lists, and shows the tab chosen by the personal_mode
 * extra. Later taps arrive through onCheckedChanged, which maps the checked id to an index and
 * calls switchBarItem. The activity also requests a set of runtime permissions on start and
 * toggles system UI visibility when the root layout is tapped. A second Back press within two
 * seconds exits the app.
 */
package com.cn.ralteza.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cn.ralteza.MyApplication;
import com.cn.ralteza.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "MainActivity";
    private RadioButton button_vehicle, button_more;
    private RadioGroup mRadio_group;
    /**
     * Rebuilt on every switchBarItem call, since a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction transaction;
    private List<Fragment> fragmentList;
    private List<RadioButton> tabButtonList;
    /**
     * Time of the last Back press that only showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long exittime;
    private LinearLayout rootview;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
    private boolean isFromConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        MyApplication.addActivity(this);
        rootview = (LinearLayout) findViewById(R.id.linearlyout);

        rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // each tap cycles: hidden navigation -> visible -> low profile -> hidden navigation
        rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole flag value is compared, so a state holding any other combination of
                // flags matches none of the branches and the tap leaves it unchanged.
                int uiFlags = rootview.getSystemUiVisibility();

                if (uiFlags == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else if (uiFlags == View.SYSTEM_UI_FLAG_VISIBLE) {
                    rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                } else if (uiFlags == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
                    rootview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                }
            }
        });

        // Only coarse location is checked, but when it is missing the whole list is requested at
        // once; grantResults[0] in onRequestPermissionsResult therefore refers to coarse location,
        // the first entry.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_TASKS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);

            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH);
        }

        button_vehicle = (RadioButton) findViewById(R.id.main_bottom_vehicle);
        button_more = (RadioButton) findViewById(R.id.main_bottom_more);

        mRadio_group = (RadioGroup) findViewById(R.id.main_bottom_group);
        mRadio_group.setOnCheckedChangeListener(this);

        // Must come after the two findViewById calls above, since it stores those button
        // references in tabButtonList.
        initializeFragments();

        Intent intent = getIntent();
        if (intent != null) {
            // A value of -1 marks a missing extra and falls back to tab 0. Any other value is
            // passed to switchBarItem unchanged: for example 2 matches no index, so no tab is
            // shown and any added fragments are hidden.
            int personalMode = intent.getIntExtra("personal_mode", -1);

            if (personalMode != -1) {
                switch (personalMode) {
                    case 0:
                        tabButtonList.get(0).setSelected(true);
                        tabButtonList.get(1).setSelected(false);
                        break;
                    case 1:
                        tabButtonList.get(0).setSelected(false);
                        tabButtonList.get(1).setSelected(true);
                        break;
                }

                switchBarItem(personalMode);
            } else {
                switchBarItem(0);
            }

        }
    }

    private void initializeFragments() {
        fragmentList = new ArrayList<>();

        // Positions in fragmentList and tabButtonList must match. Index 0 is the vehicle tab and
        // index 1 the more tab, which is what onCheckedChanged and switchBarItem rely on.
        fragmentList.add(new FragmentVehicle());
        fragmentList.add(new FragmentMore());

        tabButtonList = new ArrayList<RadioButton>(fragmentList.size());
        tabButtonList.add(button_vehicle);
        tabButtonList.add(button_more);

    }

    /**
     * Adds the chosen fragment on first use, or calls its onResume if it is already added, then
     * shows it and marks its button selected. Every other added fragment gets onPause, is hidden
     * and has its button unchecked. Fragments not yet added are left alone, so the first call adds
     * only the chosen one.
     */
    public void switchBarItem(int index) {
        transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);

            RadioButton radioButton = tabButtonList.get(i);

            if (index == i) {
                if (fragment.isAdded()) {
                    fragment.onResume();
                    radioButton.setSelected(true);
                } else {
                    transaction.add(R.id.fragment_container, fragment);
                    radioButton.setSelected(true);
                }

                transaction.show(fragment);
            } //the other fragmen has been added ,hidden this fragment
            else if (fragment.isAdded()) {
                fragment.onPause();
                transaction.hide(fragment);
                radioButton.setChecked(false);
            }

        }
        transaction.commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // Stays -1 for an unrecognised id, which the range check below turns into a no-op.
        int index = -1;
        switch (checkedId) {
            case R.id.main_bottom_vehicle:
                index = 0;
                tabButtonList.get(0).setSelected(true);
                tabButtonList.get(1).setSelected(false);
                break;
            case R.id.main_bottom_more:
                tabButtonList.get(0).setSelected(false);
                tabButtonList.get(1).setSelected(true);
                index = 1;
                break;
        }

        if (index > -1 && index < tabButtonList.size()) {
            tabButtonList.get(index).setSelected(true);
            switchBarItem(index);
        }

    }


    @Override
    public void onBackPressed() {
        // Example: with exittime 10000, a press at 11500 (1500 ms later) calls
        // MyApplication.exit(), while one at 12500 (2500 ms later) shows the toast again and
        // resets exittime.
        if (System.currentTimeMillis() - exittime > 2000) {
            Toast.makeText(this, R.string.toast_exit, Toast.LENGTH_SHORT).show();
            exittime = System.currentTimeMillis();
        } else {
            MyApplication.exit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "requestCode=" + requestCode);

        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION) {
            // An empty result array, which occurs when the request is interrupted, is ignored.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//权限请求成功
                    checkPermission();
                } else {//权限请求失败
                    Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                }
            }
        }
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }
    }

}
