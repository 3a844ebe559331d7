/*
 * Stand-in for ShareSDK's Twitter platform, a sign-in service that is not rebuilt: it hands the
 * title and text to a plain-text send.
 */
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {
    public static final String NAME = "Twitter";

    public static class ShareParams extends Platform.ShareParams {
    }

    public Twitter(Context context) {
        super(context);
    }
}
