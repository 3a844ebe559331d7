/*
 * Stand-in for ShareSDK's Email platform, which no registry here serves: it opens a mail composer
 * with the title as subject and the text as body.
 */
package cn.sharesdk.system.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {
    public static final String NAME = "Email";

    public static class ShareParams extends Platform.ShareParams {
    }

    public Email(Context context) {
        super(context);
    }

    @Override
    protected Intent shareIntent(String title, String text) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text);
    }
}
