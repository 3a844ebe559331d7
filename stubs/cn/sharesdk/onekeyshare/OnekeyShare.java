/*
 * Stand-in for ShareSDK's OnekeyShare, which no registry here serves: written from the app's own
 * calls, it keeps what they set. The app shows its own share dialog.
 */
package cn.sharesdk.onekeyshare;

public class OnekeyShare {
    private boolean ssoDisabled;
    private String title;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
