/*
 * Stand-in for ShareSDK's Platform, which no registry here serves: written from the app's own
 * calls. It signs no account in; each platform shares through an Android intent.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

public abstract class Platform {

    public static class ShareParams {
        private String title;
        private String text;
        private String site;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setSite(String site) {
            this.site = site;
        }
    }

    private final Context context;

    protected Platform(Context context) {
        this.context = context;
    }

    /**
     * No account is ever signed in here.
     */
    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }

    public void share(ShareParams params) {
        context.startActivity(shareIntent(params.title, params.text));
    }

    /**
     * A plain-text send: what the sign-in platforms, which are not rebuilt, fall back to.
     */
    protected Intent shareIntent(String title, String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text);
    }
}
