/*
 * Watches content through Android's ContentObserver and, on each change that comes with a URI,
 * passes the owner, context, URI and listener to a static ProviderWatcher method. The Handler
 * given to the constructor decides which thread onChange runs on.
 */
package com.calveria.android;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.calveria.android.config.AttributeSink;

final class ProviderWatcher$1 extends ContentObserver {
    private ProviderWatcher owner;
    private Context context;
    private AttributeSink listener;
    private static long[] keys = new long[3];

    static {
        ProviderWatcher$1.keys[0] = 1461418519L;
        ProviderWatcher$1.keys[1] = 819860980L;
        ProviderWatcher$1.keys[2] = 448159284L;
    }

    ProviderWatcher$1(final ProviderWatcher owner, final Handler handler, final Context context, final AttributeSink listener) {
        super(handler);
        this.owner = owner;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onChange(final boolean selfChange, final Uri uri) {
        super.onChange(selfChange, uri);
        // Changes delivered without a URI are ignored here.
        if (uri != null) {
            // Any exception from the handling is swallowed, so a failure never leaves onChange on
            // the Handler's thread.
            try {
                ProviderWatcher.access$23200(this.owner, this.context, uri, this.listener);
            }
            catch (Exception ex) {}
        }
    }
}
