/*
 * Shows the common problems layout under the shared top bar, titled Problems.
 */
package com.cn.ralteza.more;

import com.cn.ralteza.R;

/**
 * 常见问题
 */
public class ProblemsActivity extends PageActivity {

    public ProblemsActivity() {
        super(R.layout.activity_problems, "Problems");
    }
}
