package com.zalmevio.extapp;

/**
 * Each constant is a package name plus a link template. Its ${...} tokens are filled by plain text
 * replacement in ZalmevioExtApp, so their spelling must match there.
 */
public enum ChannelType {

    WAP ("com.whatsapp", "https://api.whatsapp.com/send?phone=${number}&text=${message}"),
    WAB ("com.whatsapp.w4b", "https://api.whatsapp.com/send?phone=${number}&text=${message}"),
    TLG ("org.telegram.messenger", "http://telegram.me/${userId}"),
    FBM ("com.facebook.orca", "fb-messenger://user/${userId}"),
    SKP ("com.skype.raider", "skype:${userName}?chat");

    private final String pkg;
    private final String uri;

    ChannelType(String pkg, String uri) {
        this.pkg = pkg;
        this.uri = uri;
    }

    public String getPkg() {
        return pkg;
    }

    public String getUri() {
        return uri;
    }

}
