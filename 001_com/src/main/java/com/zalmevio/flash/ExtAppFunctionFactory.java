/*
 * Adapts ZalmevioExtApp to the runtime's FREFunction interface: each build method returns an
 * anonymous function that reads string arguments from the FREObject array by position, calls the
 * matching method and wraps its boolean outcome with FREObject.newObject. Conversion errors are
 * caught, printed and logged, and the function then returns null instead of a result, so the
 * calling side gets no value rather than false. The market function returns null in every case,
 * since its target has no result.
 */
package com.zalmevio.flash;

import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.zalmevio.extapp.ZalmevioExtApp;

/**
 * Wraps each ZalmevioExtApp call as an FREFunction. All functions built by one factory share one
 * ZalmevioExtApp and therefore one install snapshot.
 */
public class ExtAppFunctionFactory {

    /**
     * Built once per factory; creating it runs the package scan through InstalledApps.
     */
    private final ZalmevioExtApp extApp;

    public ExtAppFunctionFactory(Context context) {
        this.extApp = new ZalmevioExtApp(context);
    }

    /**
     * Expects args[0] as the phone number and args[1] as the message text; an empty message gives
     * a link with no text part.
     */
    public FREFunction buildOpenWhatsAppWithMessage() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                // Stays null if getAsString or newObject throws, and that null is what the caller
                // receives.
                FREObject result = null;

                try {
                    result = FREObject.newObject(
                            extApp.openWhatsApp(
                                    args[0].getAsString(),
                                    args[1].getAsString()
                            )
                    );
                } catch (FREWrongThreadException | FRETypeMismatchException | FREInvalidObjectException e) {
                    // The stack trace goes to standard error and the message to logcat under the
                    // class name tag.
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * Single-argument form: args[0] is the number, and the message part is removed from the link.
     */
    public FREFunction buildOpenWhatsApp() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                FREObject result = null;

                try {
                    result = FREObject.newObject(
                            extApp.openWhatsApp(
                                    args[0].getAsString()
                            )
                    );
                } catch (FREWrongThreadException | FRETypeMismatchException | FREInvalidObjectException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * args[0] is the Telegram user id placed into the telegram.me link; false comes back when the
     * app is not in the snapshot.
     */
    public FREFunction buildOpenTelegram() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                FREObject result = null;

                try {
                    result = FREObject.newObject(
                            extApp.openTelegram(
                                    args[0].getAsString()
                            )
                    );
                } catch (FREWrongThreadException | FRETypeMismatchException | FREInvalidObjectException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * args[0] is the Messenger user id placed into the fb-messenger link; false comes back when
     * the app is not in the snapshot.
     */
    public FREFunction buildOpenFacebookMessenger() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                FREObject result = null;

                try {
                    result = FREObject.newObject(
                            extApp.openFacebookMessenger(
                                    args[0].getAsString()
                            )
                    );
                } catch (FREWrongThreadException | FRETypeMismatchException | FREInvalidObjectException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * args[0] is the Skype user name placed into the skype link; false comes back when the app is
     * not in the snapshot.
     */
    public FREFunction buildOpenSkype() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                FREObject result = null;
                try {
                    result = FREObject.newObject(
                            extApp.openSkype(
                                    args[0].getAsString()
                            )
                    );
                } catch (FREWrongThreadException | FRETypeMismatchException | FREInvalidObjectException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * No arguments are read, and newObject(boolean) declares only FREWrongThreadException, so that
     * is the single exception caught.
     */
    public FREFunction buildIsWhatsAppInstalled() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                FREObject result = null;

                try {
                    // Reads the snapshot taken when this factory was built, so an install made
                    // after that is not seen.
                    result = FREObject.newObject(
                            extApp.isWhatsAppInstalled()
                    );
                } catch (FREWrongThreadException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * Same shape as the WhatsApp check, reading the Telegram entry of the snapshot.
     */
    public FREFunction buildIsTelegramInstalled() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                FREObject result = null;

                try {
                    result = FREObject.newObject(
                            extApp.isTelegramInstalled()
                    );
                } catch (FREWrongThreadException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * Same shape as the WhatsApp check, reading the Messenger entry of the snapshot.
     */
    public FREFunction buildIsFacebookMessengerInstalled() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                FREObject result = null;

                try {
                    result = FREObject.newObject(
                            extApp.isFacebookMessengerInstalled()
                    );
                } catch (FREWrongThreadException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * Same shape as the WhatsApp check, reading the Skype entry of the snapshot.
     */
    public FREFunction buildIsSkypeInstalled() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                FREObject result = null;

                try {
                    result = FREObject.newObject(
                            extApp.isSkypeInstalled()
                    );
                } catch (FREWrongThreadException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                return result;
            }
        };
    }

    /**
     * args[0] must be a ChannelType constant name such as "WAP"; an unknown name is only logged
     * and no store page opens.
     */
    public FREFunction buildGoToMarket() {

        return new FREFunction() {

            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                // No install check happens on this path, so the store page opens whether or not
                // the app is present.
                try {
                    extApp.goToMarket(
                            args[0].getAsString()
                    );
                } catch (FREWrongThreadException | FRETypeMismatchException | FREInvalidObjectException e) {
                    e.printStackTrace();

                    Log.i("ExtAppFunctionFactory", e.getMessage());
                }

                // Returns null whether or not the store page was started.
                return null;
            }
        };
    }

}
