package com.zalmevio.adsupport.common;

/**
 * Network-neutral offerwall callbacks for the host app to implement.
 */
public interface ZalmevioOfferwallListener {

    void onOfferwallAvailable();

    void onOfferwallOpened();

    void onOfferwallShowFailed();

    void onOfferwallAdCredited();

    void onGetOfferwallCreditsFailed();

    void onOfferwallClosed();
}
