/*
 * Shares one piece of content, identified by contentId, through email, SMS, Facebook or Twitter,
 * or copies the user's referral code, and records analytics events along the way. Channel texts
 * and an optional preview file come from a share scheme fetched from one of two endpoints, chosen
 * by the referral flag. send looks up the channel in the scheme and dispatches on its type. Each
 * sender builds an Intent, hands it to RokoIntentUtil, and then logs a shared event through
 * shareCompleteForChannel. The show methods require a non-empty contentId and open
 * RokoShareViewController for this instance.
 */
package com.fendavan.sdk.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.base.RokoShareChannel;
import com.fendavan.sdk.http.Response;
import com.fendavan.sdk.http.ResponseCallback;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.tools.RokoIntentUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RokoShare {

    protected Context context;
    public  String contentId;
    public Uri image = null;
    public Uri pdfData = null;
    public Uri videoData = null;
    public String text = null;
    public String customSubjectText;
    /**
     * False unless set from within the package or a subclass. When true, it switches the settings
     * endpoint and makes the shared event report the user's referral code instead of contentId.
     */
    protected boolean referral=false;

    /**
     * Null until a portal load succeeds or a caller assigns it. send and setTextForShareChannel
     * dereference it, so it must be present before they run.
     */
    public RokoShareScheme shareScheme;
    private boolean loading = false;
    private static final  String ROKOPromoSharedEvent = "_ROKO.Promo.Shared";
    private static final  String ROKOShareOpenEvent = "_ROKO.Share.Open";
    private static final  String ROKOShareCloseEvent = "_ROKO.Share.Close";
    private static final  String ROKOShareSharedEvent = "_ROKO.Share.Shared";

    /**
     * Content type reported in the shared event for referral shares.
     */
    private static final  String ROKOShareReferralCodeTypeValue = "_ROKO.Referral";
    //our standard event parameters keys
    private static final String ROKOShareContentIdKey = "contentId";
    private static final String ROKOShareDeepLinkIdKey = "deepLinkId";
    private static final String ROKOShareContentTitleKey = "contentTitle";
    private static final String ROKOShareContentUrlKey = "contentURL";
    private static final String ROKOShareContentTypeKey = "contentType";
    private static final String ROKOShareChannelNameKey = "channelName";
    private static final String ROKOShareTimeSpentKey = "Time spent";


    public  String contentTitle;
    public  String contentType;
    public  String contentURL;
    public  String linkId;
    private long shareBeginTime;//time of share start

    /**
     * Channel types checked by addLink.
     */
    private Set<RokoShareChannelType> excludeChanelLink = new HashSet<>();
    private List<String> recipientsForEmail = new ArrayList<>();
    private List<String> recipientsForSms = new ArrayList<>();

    private static final String REFERRAL_SETTINGS_ENDPOINT = "/referrals/settings/share";
    private static final String SETTINGS_ENDPOINT = "/share/settings";

    protected interface Callback{
        void success(RokoShareScheme scheme);
    }

    public RokoShare(Context context, String contentId) {
        this.context = context;
        this.contentId = contentId;
    }

    /**
     * Loads the scheme first if none is held, then sends. If the load fails, the callback never
     * fires and nothing is sent.
     */
    private void shareWithChannelType(final RokoShareChannelType type){
        if (shareScheme == null){
            loadSchemeFromPortal(new Callback() {
                @Override
                public void success(RokoShareScheme shareScheme) {
                    send(type);
                }
            });
        }else{
            send(type);
        }
    }

    private void setTextForShareChannel(String text, RokoShareChannelType channelType){
       // Edits the channel object inside the scheme, so the new body text stays for every later
       // send on that channel.
       RokoShareChannel channel = shareScheme.getChannel(channelType.getTypeAsString());
        channel.bodyText = text;
    }

    private void excludeLinkForShareChannel(RokoShareChannelType type){
        excludeChanelLink.add(type);
    }

    /**
     * Replaces the list contents rather than appending. Types other than email and SMS are
     * ignored.
     */
    private void setRecipientsForChannel(Collection<String> recipients, RokoShareChannelType channelType){
        if (RokoShareChannelType.EMAIL.equals(channelType)) {
            recipientsForEmail.clear();
            recipientsForEmail.addAll(recipients);
        }else if (RokoShareChannelType.SMS.equals(channelType)){
            recipientsForSms.clear();
            recipientsForSms.addAll(recipients);
        }
    }

    /**
     * Returns the live list for email or SMS. Any other type gets a fresh empty list.
     */
    private List<String> recipientsForChannel(RokoShareChannelType channelType){
        if (RokoShareChannelType.EMAIL.equals(channelType)){
            return recipientsForEmail;
        }else if (RokoShareChannelType.SMS.equals(channelType)) {
            return recipientsForSms;
        }
        return new ArrayList<>();
    }

    /**
     * Stores the scheme without notifying anyone. The failure handler is empty, so on failure
     * shareScheme keeps its previous value.
     */
    protected void loadSchemeFromPortal(){
    // For example, with referral true the URL is apiUrl followed by /referrals/settings/share, and
    // otherwise apiUrl followed by /share/settings.
    String rokoShareUrl = RokoMobi.getSettings().apiUrl+(referral?REFERRAL_SETTINGS_ENDPOINT:SETTINGS_ENDPOINT);
        RokoHttp.GET(rokoShareUrl, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                Gson gson = new Gson();
                ShareSettingsWithApiStatus item = gson.fromJson(response.body, ShareSettingsWithApiStatus.class);
                shareScheme = item.data;
            }

            @Override
            public void failure(Response response) {
            }
            class ShareSettingsWithApiStatus{
                public String apiStatusCode;
                public RokoShareScheme data;
            }
        });
    }

    protected void loadSchemeFromPortal(final Callback callback){
        String rokoShareUrl = RokoMobi.getSettings().apiUrl+(referral? REFERRAL_SETTINGS_ENDPOINT :SETTINGS_ENDPOINT);
        RokoHttp.GET(rokoShareUrl, null, new ResponseCallback() {
            @Override
            public void success(Response response) {
                Gson gson = new Gson();
                ShareSettingsWithApiStatus item = gson.fromJson(response.body, ShareSettingsWithApiStatus.class);
                shareScheme = item.data;
                // The callback receives the scheme only after it is stored, so code it triggers,
                // such as send, can read the field.
                callback.success(shareScheme);
            }

            @Override
            public void failure(Response response) {
            }
            class ShareSettingsWithApiStatus{
                public String apiStatusCode;
                public RokoShareScheme data;
            }
        });
    }

    protected void shareBegin() {
        // Records the start time in milliseconds along with the open event.
        shareBeginTime = System.currentTimeMillis();
        Event event = new Event(ROKOShareOpenEvent);
        RokoLogger.addEvents(event);
    }

    protected void shareClose() {
        Event event = new Event(ROKOShareCloseEvent);
        RokoLogger.addEvents(event);
    }

    /**
     * Throws when contentId is null or empty, even for referral shares, where contentId itself is
     * not reported.
     */
    public void shareCompleteForChannel(RokoShareChannelType channelType) {
        if (TextUtils.isEmpty(contentId)) throw new RokoNoContentIdException("ContentId must be set to share content");
        Map<String, Object> parameters = new HashMap<>();

            parameters.put(ROKOShareChannelNameKey, channelType.getTypeAsString());

        // For referral shares, the contentId parameter carries the logged-in user's referral code
        // and the type is _ROKO.Referral.
        if (referral) {
            parameters.put(ROKOShareContentIdKey, RokoAccount.getLoginUser(context).referralCode);
            parameters.put(ROKOShareContentTypeKey, ROKOShareReferralCodeTypeValue);
        }else {
            parameters.put(ROKOShareContentIdKey, contentId);
            parameters.put(ROKOShareContentTypeKey, contentType);
        }

        // The title falls back to the URL. For example, with contentTitle null and contentURL "u",
        // both contentTitle and contentURL are reported as "u".
        if (contentTitle != null) {
            parameters.put(ROKOShareContentTitleKey, contentTitle);
        } else if (contentURL != null) {
            parameters.put(ROKOShareContentTitleKey, contentURL);
        }
        // Put even when linkId is null. HashMap accepts null values.
        parameters.put(ROKOShareDeepLinkIdKey, linkId);
        if (contentURL != null) {
            parameters.put(ROKOShareContentUrlKey, contentURL);
        }

        Event event = new Event(ROKOShareSharedEvent, parameters);
        RokoLogger.addEvents(event);
    }

    /**
     * Values are copied as they are, so any unset field is reported as null.
     */
    protected void promoSharedWithChannelType(RokoShareChannelType channelType) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(ROKOShareContentIdKey, contentId);
        parameters.put(ROKOShareContentTitleKey, contentTitle);
        parameters.put(ROKOShareContentTypeKey, contentType);
        parameters.put(ROKOShareChannelNameKey, channelType.getTypeAsString());

        Event event = new Event(ROKOPromoSharedEvent, parameters);
        RokoLogger.addEvents(event);
    }

    protected void send(RokoShareChannelType channelType) {

        // The channel is looked up before the switch. The copy case does not use it.
        RokoShareChannel channel = shareScheme.getChannel(channelType.getTypeAsString());
        switch (channelType){
            case EMAIL:
                sendMail(channel);
                break;
            case COPY:
                copyToClipboard();
                break;
            case FACEBOOK:
                sendFacebook(channel);
                break;
            case SMS:
                sendSMS(channel);
                break;
            case TWITTER:
                sendTwitter(channel);
                break;
            // Any other channel type does nothing and logs no event.
            default:
                break;
        }
    }

    private void sendMail(RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Uses customSubjectText when the channel says the subject comes from the source, and
        // otherwise the scheme's subject text.
        intent.putExtra(Intent.EXTRA_SUBJECT, channel.isSubjectFromSource?customSubjectText:channel.subjectText);//Subject

        // Order of parts: header, HTML-parsed body, extra text, link, newline, footer. For
        // example, header "Hi", no body, text "note", URL "u" and footer "Bye" give
        // "\nHi\nnote\nu\n\nBye\n".
        CharSequence text = "";
        if (channel.headerText != null) text = TextUtils.concat(text, channel.headerText + "\n");
        if (channel.bodyText != null) text = TextUtils.concat(text, Html.fromHtml(channel.bodyText));
        if (!TextUtils.isEmpty(this.text)) {
            text = TextUtils.concat(text, this.text, "\n");
        }
        text = addLink(text, channel.getChannelType());
        text = TextUtils.concat(text, "\n");
        if (channel.footerText != null) text = TextUtils.concat(text, channel.footerText + "\n");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (shareScheme.preview.fileUri !=null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareScheme.preview.fileUri);
        }

        // Same extra key as the preview above, so a set image replaces the preview file.
        if (this.image !=null) intent.putExtra(Intent.EXTRA_STREAM, this.image);

        String title = context.getResources().getString(R.string.sendMailTitle);

        RokoIntentUtil.shareViaEmail(context, title, intent);
        // The shared event is logged as soon as the intent is handed over. It does not wait for
        // any result from the chosen app.
        shareCompleteForChannel(channel.getChannelType());
    }

    private void sendSMS(RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        CharSequence smsBody = "";
        // Unlike email, the body is used as plain text, without HTML parsing.
        if (channel.headerText != null) smsBody = channel.headerText + "\n";
        if (channel.bodyText != null) smsBody = smsBody + channel.bodyText + "\n";
        if (!TextUtils.isEmpty(this.text)) {
            smsBody = TextUtils.concat(smsBody, text, "\n");
        }
        smsBody = addLink(smsBody, channel.getChannelType());

        intent.putExtra(Intent.EXTRA_TEXT, smsBody);
        // The same body is placed under both EXTRA_TEXT and the sms_body key, with an empty
        // subject.
        intent.putExtra("sms_body", smsBody);
        intent.putExtra("subject", "");

        RokoIntentUtil.shareViaSms(context, "Share on SMS", intent);
        shareCompleteForChannel(channel.getChannelType());
    }

    private void sendFacebook(RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String type = "text/plain";
        if (shareScheme.preview.fileUri !=null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareScheme.preview.fileUri);
            type = "image/*";
        } else {
            CharSequence text = channel.bodyText == null?"":channel.bodyText;

            if (!TextUtils.isEmpty(this.text)) {
                text = TextUtils.concat(text, "\n", this.text);
            }

            text = addLink(text, channel.getChannelType());
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        String title = context.getResources().getString(R.string.sendFaceBookTitle);
        RokoIntentUtil.shareViaFaceBook(context, title, intent, type);
        shareCompleteForChannel(channel.getChannelType());
    }

    private void sendTwitter(RokoShareChannel channel) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The subject is the channel body text, which may be null.
        intent.putExtra(Intent.EXTRA_SUBJECT, channel.bodyText);

        CharSequence text = channel.bodyText == null?"":channel.bodyText;
        if (!TextUtils.isEmpty(this.text)) {
            text = TextUtils.concat(text, "\n", this.text);
        }
        text = addLink(text, channel.getChannelType());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (shareScheme.preview.fileUri !=null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareScheme.preview.fileUri);
        }

        String title = context.getResources().getString(R.string.sendTwitterTitle);
        RokoIntentUtil.shareViaTwitter(context, title, intent);
        shareCompleteForChannel(channel.getChannelType());
    }



    /**
     * When contentURL is non-empty, the result is a newline, the text, the URL, and another
     * newline. Otherwise the text is returned unchanged.
     */
    private CharSequence addLink(CharSequence text, RokoShareChannelType channelType) {
        if (!TextUtils.isEmpty(contentURL)) {
            if (!excludeChanelLink.contains(channelType)) {
                text = TextUtils.concat("\n", text, contentURL, "\n");
            } else {
                text = TextUtils.concat("\n", text, contentURL, "\n");
            }
        }
        return text;
    }

    private void copyToClipboard(){
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the logged-in user's referral code, not the content text or link, and logs no
        // event.
        ClipData clip = ClipData.newPlainText("roko_referral_code", RokoAccount.getLoginUser(context).referralCode);
        cm.setPrimaryClip(clip);
    }

    /**
     * Requires contentId, then shows the share view for this instance under the tag roko_share.
     */
    public void show(Activity activity) {
        if (TextUtils.isEmpty(contentId)) throw new RokoNoContentIdException("ContentId must be set to share content");
        RokoShareViewController viewController = RokoShareViewController.showWithRokoShare(this);
        viewController.show(activity.getFragmentManager(), "roko_share");
    }

    public void show(Activity activity, boolean finishActivityOnDismiss) {
        if (TextUtils.isEmpty(contentId)) throw new RokoNoContentIdException("ContentId must be set to share content");
        RokoShareViewController viewController = RokoShareViewController.showWithRokoShare(this);
        // Passes the flag on to the view controller's show.
        viewController.show(activity.getFragmentManager(), "roko_share", finishActivityOnDismiss);
    }

}
