/*
 * Builds and sends a report for a module launch. call fills the owner's shared payload with the
 * device id, the module URL, the package name and the SDK version. If the module name is not in
 * knownHashes and the Activity is still reachable, it asks the module for context. When that
 * context arrives, a job on the owner's executor merges it with the extra text and hands the
 * payload to the owner's sender. Every failure is swallowed, and call always returns null.
 */
package com.calveria.android.prefs;

import android.app.Activity;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.ReportTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class LaunchTask extends ReportTask {

    private ShieldControllerImpl owner;
    private ShieldModule module;
    /**
     * Held weakly so the queued task does not keep the Activity alive; it may be cleared before
     * the task runs.
     */
    private WeakReference reference;
    /**
     * Goes into the context map that is added to the payload just before sending.
     */
    private String extra;

    LaunchTask(ShieldControllerImpl owner, ShieldModule module, WeakReference reference, String extra) {
        super();
        this.owner = owner;
        this.module = module;
        this.reference = reference;
        this.extra = extra;
    }

    /**
     * Read only by unscramble; every entry is XORed with a fixed constant before use.
     */
    private static long[] keys = new long[]{535506704L, 249969906L, 332472458L, 790831079L};

    // Decodes an obfuscated string constant.
    public static String unscramble(String enc) {
        StringBuilder sb = new StringBuilder();
        long step;
        int notIndex;
        for (int index = (int) keys[0] ^ 0x1feb2f10; index < enc.length(); index = index + ((int) step ^ 0x13d1208b)
                + ((int) step ^ 0x13d1208b) + (~((int) step ^ 0x13d1208b) | notIndex) + (((int) step ^ 0x13d1208b) + index
                - (((int) step ^ 0x13d1208b) + index + ((int) step ^ 0x13d1208b) + (~((int) step ^ 0x13d1208b) | notIndex)))) {
            char c = enc.charAt(index);
            long[] table = keys;
            long shift = table[1];
            long offset = table[2];
            int notChar = ~c;
            sb.append((char) (index % (0x2f23e018 ^ (int) table[3]) ^ ((int) shift ^ 0xee650b3) + c
                    + ((int) offset ^ 0x13d1208b) + (~((int) shift ^ 0xee650b3) | notChar) - (((int) shift ^ 0xee650b3) + c
                    - (c + ((int) shift ^ 0xee650b3) + ((int) offset ^ 0x13d1208b) + (~((int) shift ^ 0xee650b3) | notChar)))));
            // The loop's update expression reads step and notIndex, so they are set at the end of
            // each pass, before the first update runs.
            step = keys[2];
            notIndex = ~index;
        }

        return sb.toString();
    }

    @Override
    public final Object call() throws Exception {
        return submitReport();
    }

    /**
     * Each step is wrapped in try blocks that ignore exceptions, so a failure at any point
     * silently ends the report without telling the caller.
     */
    private Void submitReport() {
        try {
            owner.payload.setDeviceId(deviceId);
            owner.payload.setUrl(module.getUrl());
            owner.payload.setPackageName(packageName);
            HashMap params = new HashMap();
            params.put(unscramble(""), sdkVersion);
            owner.payload.addParams(params);
            // A module whose name is in knownHashes gets its payload fields set, but no context is
            // fetched and nothing is sent.
            if (!knownHashes.contains(module.getModuleName())) {
                Activity activity = (Activity) reference.get();
                // Once the Activity has been collected, the method stops here, after the payload
                // fields above have already been written.
                if (activity != null) {
                    module.getContext(reference, moduleContext -> {
                        try {
                            // Sending is moved onto the owner's executor rather than run on
                            // whatever thread delivers the module context.
                            owner.executor.submit(() -> {
                                try {
                                    HashMap context = new HashMap();
                                    context.put(unscramble(""), extra);
                                    // Applied after the extra entry, so a module context entry
                                    // with the same key replaces it.
                                    context.putAll(moduleContext);
                                    owner.payload.addContext(context);
                                    owner.getSender().send(owner.payload);
                                } catch (Exception ignored) {

                                }
                            });
                        } catch (Exception ignored) {

                        }
                    });
                }
            }
        } catch (Exception ignored) {

        }
        return null;
    }
}
