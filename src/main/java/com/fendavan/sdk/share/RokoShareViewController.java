/*
 * Shows a dialog with one button per known share channel and ties the share's lifecycle to the
 * dialog: show calls shareBegin before the fragment is added, and onDismiss calls shareClose.
 * onCreateView builds the buttons at once from the share's existing scheme, or asks the share to
 * load one and adds the buttons on the UI thread when it arrives. A click sends through that
 * channel, runs the Instabot post action and dismisses, which reaches onDismiss and, if asked,
 * finishes the hosting activity.
 */
package com.fendavan.sdk.share;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.instabot.InstabotActivity;

/**
 * Share dialog: one button per channel of the share's scheme. The scheme is loaded when the share
 * holds none yet.
 */
public class RokoShareViewController extends DialogFragment {

    /**
     * Set only by showWithRokoShare, which is the way to create this dialog, since show,
     * onCreateView and onDismiss all use it.
     */
    private RokoShare share;
    /**
     * Set on each call of the three-argument show; the two-argument override passes false.
     */
    private boolean finishActivityOnDismiss;
    private LinearLayout channelsView;

    public static RokoShareViewController showWithRokoShare(RokoShare share) {
        RokoShareViewController viewController = new RokoShareViewController();
        viewController.share = share;
        return viewController;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager, tag, false);
    }

    public void show(FragmentManager manager, String tag, boolean finishActivityOnDismiss) {
        this.finishActivityOnDismiss = finishActivityOnDismiss;
        // shareBegin runs before the fragment transaction, pairing with the shareClose in
        // onDismiss.
        share.shareBegin();
        super.show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        channelsView = new LinearLayout(getActivity());
        channelsView.setOrientation(LinearLayout.VERTICAL);
        // With no scheme yet, the dialog shows an empty layout until the load returns, and the
        // buttons are then added through runOnUiThread.
        if (share.shareScheme == null) {
            share.loadSchemeFromPortal(new RokoShare.Callback() {
                @Override
                public void success(final RokoShareScheme scheme) {
                    // A null activity means the dialog is gone, so the result is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addChannelButtons(scheme);
                            }
                        });
                    }
                }
            });
        } else {
            addChannelButtons(share.shareScheme);
        }
        return channelsView;
    }

    /**
     * Channels of a type this SDK does not know get no button.
     */
    private void addChannelButtons(RokoShareScheme scheme) {
        if (scheme == null || scheme.channels == null) return;
        for (final RokoShareChannel channel : scheme.channels) {
            if (channel.getChannelType() == null) continue;
            Button button = new Button(getActivity());
            // Falls back to the raw type string, such as "mail", when the scheme gives no button
            // text.
            button.setText(channel.buttonText != null ? channel.buttonText : channel.type);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Send first, then the Instabot post action, then dismiss; dismissing leads to
                    // onDismiss, which closes the share.
                    share.send(channel.getChannelType());
                    InstabotActivity.doPostAction();
                    dismiss();
                }
            });
            channelsView.addView(button);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from a channel button or from cancelling the dialog.
        share.shareClose();
        // The null check skips finishing when the fragment is no longer attached to an activity.
        if (finishActivityOnDismiss && getActivity() != null) getActivity().finish();
    }
}
