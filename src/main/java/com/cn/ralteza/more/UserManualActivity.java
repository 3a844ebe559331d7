/*
 * Shows the user manual layout under the shared top bar, titled User Manual.
 */
package com.cn.ralteza.more;

import com.cn.ralteza.R;

/**
 * 使用说明
 */
public class UserManualActivity extends PageActivity {

    public UserManualActivity() {
        super(R.layout.activity_user_manual, "User Manual");
    }
}
