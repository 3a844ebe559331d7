/*
 * Stand-in for ShareSDK's ShortMessage platform, which no registry here serves: it opens an SMS
 * composer with the text.
 */
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    public static class ShareParams extends Platform.ShareParams {
    }

    public ShortMessage(Context context) {
        super(context);
    }

    @Override
    protected Intent shareIntent(String title, String text) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text);
    }
}
