/*
 * Shows the "more" menu and turns each tapped entry into an action: most entries open their own
 * activity, and the share entry opens a bottom dialog whose buttons share a fixed message through
 * ShareSDK platforms. onCreateView inflates the layout and keeps it in rootview. onViewCreated
 * then looks the entries up from that view and registers this fragment as their click listener, so
 * one onClick dispatches every tap by view id. The text field is the message body shared by all
 * four share handlers.
 */
package com.cn.ralteza.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.twitter.Twitter;

import com.cn.ralteza.R;
import com.cn.ralteza.more.AfterSaleActivity;
import com.cn.ralteza.more.AppVersionActivity;
import com.cn.ralteza.more.IntroductionActivity;
import com.cn.ralteza.more.ProblemsActivity;
import com.cn.ralteza.more.UserManualActivity;
import com.cn.ralteza.more.VideoActivity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * 更多
 */
public class FragmentMore extends Fragment implements View.OnClickListener {

    /**
     * Filled from rootview in initView; each is registered with this fragment as its click
     * listener, so the single onClick below handles all eight.
     */
    private TextView mText_account, mText_introduction, mText_manual, mText_video, mText_problems, mText_version, mText_service, mText_share;
    /**
     * Kept by onCreateView so initView can find the entries; it is null until onCreateView has
     * run.
     */
    private View rootview;
    /**
     * Message body used by all four share buttons, and by the Facebook link description, in
     * showShareDialog.
     */
    private String text = "Welcome to use RALTEZA App. Please click here to download：";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_more, container, false);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initEvent, because initEvent calls setOnClickListener on fields
        // that only initView fills and would throw a NullPointerException otherwise.
        initView();
        initEvent();
    }

    private void initEvent() {
        mText_account.setOnClickListener(this);
        mText_introduction.setOnClickListener(this);
        mText_manual.setOnClickListener(this);
        mText_video.setOnClickListener(this);
        mText_problems.setOnClickListener(this);
        mText_service.setOnClickListener(this);
        mText_version.setOnClickListener(this);
        mText_share.setOnClickListener(this);
    }

    private void initView() {

        mText_account = (TextView) rootview.findViewById(R.id.more_account);
        mText_introduction = (TextView) rootview.findViewById(R.id.more_introduction);
        mText_manual = (TextView) rootview.findViewById(R.id.more_user_manual);
        mText_video = (TextView) rootview.findViewById(R.id.more_video);
        mText_problems = (TextView) rootview.findViewById(R.id.more_problems);
        mText_version = (TextView) rootview.findViewById(R.id.more_version);
        mText_service = (TextView) rootview.findViewById(R.id.more_after_sale);
        mText_share = (TextView) rootview.findViewById(R.id.more_share);

    }

    @Override
    public void onClick(View view) {
        // Each navigation case adds FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already in the
        // task the activities above it are closed rather than another copy being stacked on top.
        // Ids with no case here fall to default and do nothing.
        switch (view.getId()) {
            case R.id.more_introduction:
                startActivity(new Intent(getActivity(), IntroductionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.more_user_manual:
                startActivity(new Intent(getActivity(), UserManualActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
            case R.id.more_video:
                startActivity(new Intent(getActivity(), VideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.more_problems:
                startActivity(new Intent(getActivity(), ProblemsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.more_after_sale:
                startActivity(new Intent(getActivity(), AfterSaleActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.more_version:
                startActivity(new Intent(getActivity(), AppVersionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.more_share:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a dialog from dialog_share, pins it to the bottom of the screen at full width, shows
     * it, then wires its buttons. Each platform button shares through its ShareSDK platform and
     * leaves the dialog open; only cancel dismisses it.
     */
    private void showShareDialog() {
        // ShareSDK is initialised here, before the platform lookups made by the button handlers
        // below.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.app_name));

        // Root is null because the AlertDialog, not a parent view, hosts the inflated layout.
        View view = View.inflate(getActivity(), R.layout.dialog_share, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        //set the style of window
        WindowManager.LayoutParams wl = window.getAttributes();
        // With no horizontal offset, y set to the full display height pushes the window down until
        // it rests against the bottom edge, and MATCH_PARENT width spans the screen.
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);

        // The listeners are attached after show(); this works because the view is already inflated
        // and the handlers only fire on later taps.
        dialog.show();

        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If ShareSDK already holds a valid Facebook authorisation it is removed first, so
                // every share starts with no stored account.
                Platform platform = ShareSDK.getPlatform(getActivity(), Facebook.NAME);
                Facebook.ShareParams shareParams = new Facebook.ShareParams();
                if (platform.isValid()) {
                    platform.removeAccount();
                }
                shareParams.setTitle(getString(R.string.app_name));
                shareParams.setText(text);
                shareParams.setSite(getString(R.string.app_name));
                platform.share(shareParams);

                //new shareDialog
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentDescription(text)
                        .build();
                // Besides the ShareSDK share above, the Facebook SDK share dialog is also opened
                // with the same text as its description, so one tap triggers both.
                ShareDialog.show(getActivity(), content);


            }
        });
        view.findViewById(R.id.share_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as Facebook, minus the site field and the second dialog: clear any
                // valid authorisation, then share the title and text.
                Platform platform = ShareSDK.getPlatform(getActivity(), Twitter.NAME);
                Twitter.ShareParams shareParams = new Twitter.ShareParams();
                if (platform.isValid()) {
                    platform.removeAccount();
                }
                shareParams.setTitle(getString(R.string.app_name));
                shareParams.setText(text);
                platform.share(shareParams);
            }
        });
        view.findViewById(R.id.share_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform platform = ShareSDK.getPlatform(getActivity(), Email.NAME);
                Email.ShareParams shareParams = new Email.ShareParams();
                if (platform.isValid()) {
                    platform.removeAccount();
                }
                // Email and SMS titles append " APP" to the app name, while Facebook and Twitter
                // use the bare app name.
                shareParams.setTitle(getString(R.string.app_name) + " APP");
                shareParams.setText(text);
                platform.share(shareParams);
            }
        });
        view.findViewById(R.id.share_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform platform = ShareSDK.getPlatform(getActivity(), ShortMessage.NAME);
                ShortMessage.ShareParams shareParams = new ShortMessage.ShareParams();
                if (platform.isValid()) {
                    platform.removeAccount();
                }
                shareParams.setTitle(getString(R.string.app_name) + " APP");
                shareParams.setText(text);
                platform.share(shareParams);
            }
        });
    }
}
