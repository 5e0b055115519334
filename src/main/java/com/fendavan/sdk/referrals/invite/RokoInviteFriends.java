/*
 * Shows a frameless, translucent referral invite dialog whose look comes from a scheme fetched
 * from the backend, and lets the user go on to a contacts invite dialog or a generic share flow.
 * onCreateView inflates the layout and wires the buttons. If no scheme is held yet, it requests
 * one over HTTP and applies it on the UI thread, but only while the fragment is still attached.
 * setReferralsScheme copies the scheme's colors, texts, font sizes and close-button mode into the
 * views, then makes the root view visible. Display is gated twice: the static show skips anonymous
 * users, and the overridden show skips users without a referral code.
 */
package com.fendavan.sdk.referrals.invite;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.http.ImageDownloadManager;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.tools.RokoColorUtils;

public class RokoInviteFriends extends DialogFragment {

    /**
     * Path appended to the configured API base URL to fetch the invite page settings.
     */
    private static final String INVITE_PAGE_SETTINGS = "/referrals/settings/invite";
    View view;
    ImageButton closeButton;
    TextView closeText;
    Button inviteButton;
    Button shareButton;
    TextView bannerText;
    TextView headlineText;
    private ImageDownloadManager fetcher;
    /**
     * Null until the portal request succeeds. It is written from the HTTP success callback and
     * read when the view is built and when the invite button is pressed.
     */
    private InviteFriendsScheme referralsScheme;

    /**
     * One shared listener, so the close image and the close text both just dismiss the dialog.
     */
    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent, title-less theme, so what the user sees comes from the
        // inflated layout and the colors the scheme applies.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // Created once per fragment instance and used only to load the close-button image in
        // setReferralsScheme.
        fetcher = new ImageDownloadManager(3);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.referrals_layout, container);

        closeButton = (ImageButton) view.findViewById(R.id.close_image_button);
        closeText = (TextView) view.findViewById(R.id.close_text);
        bannerText = (TextView) view.findViewById(R.id.banner_text);
        headlineText = (TextView) view.findViewById(R.id.headline_text);
        inviteButton = (Button) view.findViewById(R.id.invite_button);
        shareButton = (Button) view.findViewById(R.id.share_button);

        closeButton.setOnClickListener(onClick);
        closeText.setOnClickListener(onClick);

        inviteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes this dialog first, then opens the contacts invite dialog with whatever
                // scheme is held at this moment.
                dismiss();
                InviteFriendsContacts dialog = new InviteFriendsContacts(getActivity(), referralsScheme);
                dialog.show(getActivity().getFragmentManager(), "roko_referrals_share");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The share flow gets only the activity, not the scheme.
                dismiss();
                InviteFriendsShare.show(getActivity());
            }
        });

        // The first creation fetches the scheme. A re-created view reuses the stored one directly,
        // without another request.
        if (referralsScheme==null){
            loadInviteSchemeFromPortal(new InviteSchemeCallback() {
                @Override
                public void success(final InviteFriendsScheme referralsScheme) {
                    // The response can arrive after the fragment is detached. The scheme is then
                    // still stored in the field, but it is not applied to any view.
                    if (getActivity() != null) {
                        // runOnUiThread posts the view changes to the main thread, because Android
                        // allows view updates only there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The parameter shadows the field here, but it is the same object
                                // the success callback stored into the field.
                                setReferralsScheme(referralsScheme);
                            }
                        });
                    }
                }
            });
        }else{
            setReferralsScheme(referralsScheme);
        }
        return view;
    }

    /**
     * Called only after a successful parse. The failure path never calls it.
     */
    protected interface InviteSchemeCallback
    {
        void success(InviteFriendsScheme scheme);
    }

    protected void loadInviteSchemeFromPortal(final InviteSchemeCallback callback){
        // Built from the current apiUrl in Settings, which may be a saved override of the default.
        String inviteUrl = RokoMobi.getSettings().apiUrl+INVITE_PAGE_SETTINGS;
        RokoHttp.GET(inviteUrl, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                Log.i("loadInviteSchemeFromPortal", "success: "+response.body);
                Gson gson = new Gson();
                // Gson maps the JSON envelope onto the local class below. Only its data member is
                // used, and apiStatusCode is ignored.
                ReferralsInviteSettingsWithApiStatus item = gson.fromJson(response.body, ReferralsInviteSettingsWithApiStatus.class);
                // Stored before notifying, so a later onCreateView finds the scheme and skips the
                // request.
                referralsScheme = item.data;
                callback.success(referralsScheme);
            }

            @Override
            public void failure(Response response) {
                // Failure only logs the status code. The callback is not invoked, so
                // setReferralsScheme does not run.
                Log.i("loadInviteSchemeFromPortal", "failure: "+response.code);
            }

            class ReferralsInviteSettingsWithApiStatus{
                public String apiStatusCode;
                public InviteFriendsScheme data;
            }
        });
    }

    /**
     * A null scheme skips all styling, but the root view is still made visible at the end.
     */
    protected void setReferralsScheme(InviteFriendsScheme settings){
        if (settings!=null)
        {
            if (settings.backgroundColor!=null)
            {
                view.setBackgroundColor(RokoColorUtils.getColor(settings.backgroundColor));
            }

            // When the close button is disabled, neither close view's visibility is touched and
            // both keep their layout state. When it is enabled, exactly one of the text or the
            // image is shown.
            if (settings.actionButtons.closeButtonEnabled)
            {
                if (settings.actionButtons.useTextForCloseButton)
                {
                    closeButton.setVisibility(View.GONE);
                    closeText.setVisibility(View.VISIBLE);
                    closeText.setText(settings.actionButtons.closeButtonText);
                    closeText.setTextSize(settings.actionButtons.closeButtonTextFont.size);
                    closeText.setTextColor(RokoColorUtils.getColor(settings.actionButtons.closeButtonTextFont.color));
                }
                else
                {
                    closeText.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    // Loads the first URL of the image group into the image button through the
                    // downloader created in onCreate.
                    fetcher.loadImage(settings.actionButtons.closeButtonImageFileGroup.getFirstUrl(), closeButton);
                }
            }

            bannerText.setText(settings.navigation.bannerText);
            bannerText.setTextSize(settings.navigation.bannerTextFont.size);
            bannerText.setTextColor(RokoColorUtils.getColor(settings.navigation.bannerTextFont.color));

            headlineText.setText(settings.headline.headlineText);
            headlineText.setTextSize(settings.headline.headlineTextFont.size);
            headlineText.setTextColor(RokoColorUtils.getColor(settings.headline.headlineTextFont.color));

            inviteButton.setText(settings.actionButtons.inviteButtonText);
            inviteButton.setBackgroundColor(RokoColorUtils.getColor(settings.actionButtons.inviteButtonColor));
            inviteButton.setTextSize(settings.actionButtons.inviteButtonTextFont.size);
            inviteButton.setTextColor(RokoColorUtils.getColor(settings.actionButtons.inviteButtonTextFont.color));

            // The share button is styled and shown only when enabled. Otherwise it keeps whatever
            // visibility the layout gives it.
            if (settings.actionButtons.shareButtonEnabled)
            {
                shareButton.setText(settings.actionButtons.shareButtonText);
                shareButton.setBackgroundColor(RokoColorUtils.getColor(settings.actionButtons.shareButtonColor));
                shareButton.setTextSize(settings.actionButtons.shareButtonTextFont.size);
                shareButton.setTextColor(RokoColorUtils.getColor(settings.actionButtons.shareButtonTextFont.color));
                shareButton.setVisibility(View.VISIBLE);
            }
        }
        // Runs whether or not a scheme was applied.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Static entry point: anonymous users only get a log line, and no dialog is created.
     */
    public static void show(Activity context) {
        if (!RokoAccount.anonymous())
        {
            RokoInviteFriends dialog = new RokoInviteFriends();
            dialog.show(context.getFragmentManager(), "roko_referrals_invite");
        }else{
            Log.i("RokoInviteFriends.show", "current user is anonymous");
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Every show call passes through this check, including the one from the static show. The
        // login user is read through the application context, so the user needs a referral code
        // for the dialog to appear.
        if (RokoAccount.getLoginUser(RokoMobi.getInstance().getApplicationContext()).referralCode!=null){
            super.show(manager, tag);
        }else{
            Log.i(tag, "current user doesn't have referral code");
        }
    }
}
