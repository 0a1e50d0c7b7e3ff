/*
 * Opens a messaging app on a chosen chat, or its store page, by filling a ChannelType link
 * template and sending an ACTION_VIEW intent limited to that app's package. Install state comes
 * from the InstalledApps snapshot taken when this object is built, so an app installed later still
 * reads as missing here. Each open method returns false without starting anything when buildIntent
 * reports the app absent, and true after startActivity.
 */
package com.zalmevio.extapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

public class ZalmevioExtApp {

    private final Context context;
    private final InstalledApps installedApps;


    public ZalmevioExtApp(Context context) {
        this.context = context;
        installedApps = new InstalledApps(context);
    }

    public boolean openWhatsApp(String number, String message) {
        // The intent targets only the WAP package; if just the WAB app is present, buildIntent
        // returns null and this method returns false.
        final ChannelType channel = ChannelType.WAP;

        // Separators are dropped before the number goes into the link, e.g. "+1 (555) 010-2000"
        // becomes "+15550102000".
        number = PhoneNumberUtils.stripSeparators(number);
        String uri = channel.getUri().replace("${number}", number);
        // A null or empty message removes the whole "&text=${message}" part, so the link ends at
        // the phone number. The message goes in percent-encoded, so "&", "#" and "%" stay text.
        uri = (message != null && !message.equalsIgnoreCase(""))
                ? uri.replace("${message}", Uri.encode(message)) : uri.replace("&text=${message}", "");

        Intent intent = buildIntent(channel, uri);

        if (intent != null) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    public boolean openWhatsApp(String number) {
        return openWhatsApp(number, null);
    }

    public boolean openTelegram(String userId) {
        final ChannelType channel = ChannelType.TLG;
        // The user id is placed into the link as given, without percent-encoding.
        String uri = channel.getUri().replace("${userId}", userId);
        Intent intent = buildIntent(channel, uri);

        if (intent != null) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    public boolean openFacebookMessenger(String userId) {
        final ChannelType channel = ChannelType.FBM;
        String uri = channel.getUri().replace("${userId}", userId);
        Intent intent = buildIntent(channel, uri);

        if (intent != null) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    public boolean openSkype(String userName) {
        final ChannelType channel = ChannelType.SKP;
        String uri = channel.getUri().replace("${userName}", userName);
        Intent intent = buildIntent(channel, uri);

        if (intent != null) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    private void goToMarket(ChannelType channel)
    {
        Uri marketUri = Uri.parse("market://details?id="+channel.getPkg());
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void goToMarket(String channelName)
    {
        ChannelType channel;

        try {
            // valueOf matches the constant name exactly, so "TLG" works but "tlg" or "Telegram"
            // ends in the log branch below.
            channel = ChannelType.valueOf(channelName);
        } catch (IllegalArgumentException e) {
            // unknown channel name
            channel = null;
        }

        if (channel != null) {
            goToMarket(channel);
        } else {
            Log.i("ZalmevioExpApp", "Channel [" + channelName + "] is not available. Please check Android native implementation for valid values.");
        }
    }

    private Intent buildIntent(ChannelType channel, String uri) {
        // Returns null when the snapshot says the app is absent; every open method treats that
        // null as the signal to return false.
        if (!installedApps.isInstalled(channel)) {
            Log.i("ZalmevioExpApp", "Channel [" + channel.name() + "] is not installed.");
            return null;
        }

        Intent intent = new Intent();
        intent.setType("text/plain");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // Setting the package keeps the view link from being handed to a browser or another app.
        intent.setPackage(channel.getPkg());
        // The context may be the application context, and starting an activity from a non-activity
        // context needs this flag.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        return intent;
    }

    public boolean isWhatsAppInstalled() {
        // True when either the consumer or the business WhatsApp package is present in the
        // snapshot.
        return installedApps.getInstalledApps().get(ChannelType.WAP) || installedApps.getInstalledApps().get(ChannelType.WAB);
    }

    public boolean isTelegramInstalled() {
        return installedApps.getInstalledApps().get(ChannelType.TLG);
    }

    public boolean isFacebookMessengerInstalled() {
        return installedApps.getInstalledApps().get(ChannelType.FBM);
    }

    public boolean isSkypeInstalled() {
        return installedApps.getInstalledApps().get(ChannelType.SKP);
    }

}
