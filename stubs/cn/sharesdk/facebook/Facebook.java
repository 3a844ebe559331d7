/*
 * Stand-in for ShareSDK's Facebook platform, a sign-in service that is not rebuilt: it hands the
 * title and text to a plain-text send.
 */
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public static class ShareParams extends Platform.ShareParams {
    }

    public Facebook(Context context) {
        super(context);
    }
}
