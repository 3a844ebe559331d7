/*
 * Shows the introduction layout under the shared top bar, titled Introduction.
 */
package com.cn.ralteza.more;

import com.cn.ralteza.R;

/**
 * 介绍
 */
public class IntroductionActivity extends PageActivity {

    public IntroductionActivity() {
        super(R.layout.activity_introduction, "Introduction");
    }
}
