package com.zalmevio.adsupport.common;

/**
 * Only onOfferwallAdCredited signals a credit change to reward. The other callbacks report
 * availability, opening, closing and failures.
 */
public interface ZalmevioOfferwallListener {

    /* invoked when there is an offerwall ad available. */
    void onOfferwallAvailable();

    /* invoked when the Offerwall got opened */
    void onOfferwallOpened();

    /* called if the Offerwall fails to be shown. */
    void onOfferwallShowFailed();

    /* use this callback to reward your user.
    It's called if the user's credit has been changed. */
    void onOfferwallAdCredited();

    /* invoked when the Offerwall credits request fails */
    void onGetOfferwallCreditsFailed();

    /* invoked when the Offerwall closed */
    void onOfferwallClosed();
}
