/*
 * Plays the AIR runtime for one extension at a time. load instantiates the class, makes a context
 * and keeps its function map; call looks a function up, unwraps its result, then runs the main
 * looper and prints launched activities. command maps each script line to one of these or to a
 * device setup step. All output goes through print into lines, which await searches; both lock
 * lines, so it can be filled from another thread while being read.
 */
package com.zalmevio.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the AIR runtime's part on a Robolectric device: loads an extension, calls its functions
 * and prints what comes back, one line each ("return …", "event <code> <level>", "started …").
 */
public class AirHost {
    /**
     * Also handed to the shared AndroidActivityWrapper, which is where every context's getActivity
     * looks.
     */
    public final Activity activity;
    /**
     * Never cleared, so await also matches lines printed before it was called, including those
     * from earlier calls.
     */
    public final List<String> lines = new ArrayList<>();
    private FREExtension extension;
    private FREContext context;
    private Map<String, FREFunction> functions;

    public AirHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any load, so a context that asks for its activity while being created already
        // gets this one.
        AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);
    }

    public void print(String line) {
        synchronized (lines) {
            lines.add(line);
        }
        System.out.println(line);
    }

    /** Runs one script line. */
    public void command(String line) throws Exception {
        // At most three words, so the third keeps its spaces: "call f [1, 2]" gives call, f and
        // "[1, 2]".
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "extension": load(words[1]); break;
            // Without a JSON part the function gets no arguments.
            case "call": call(words[1], toArgs(new JSONArray(words.length > 2 ? words[2] : "[]"))); break;
            case "wait": waitFor(Double.parseDouble(words[1])); break;
            case "install": installPackage(words[1]); break;
            // WebSocket
            case "echo-server": com.zalmevio.stubs.websocket.EchoServer.start(Integer.parseInt(words[1])); break;
            // Singular, AppsFlyer
            case "link": activity.setIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(words[1]))); break;
            // Bugsnag
            case "meta-data": { // meta-data NAME [VALUE]: sets or (without VALUE) removes an entry of the app's meta-data
                android.os.Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
                // The value is always stored as a string.
                if (words.length > 2) metaData.putString(words[1], words[2]); else metaData.remove(words[1]);
                break;
            }
            // Utils
            case "click": UtilsDevice.clickDialogButton(words[1]); break;
            // The referrer command needs four words (referrer URL CLICK INSTALL), so the line is
            // split again without the limit of three.
            case "referrer": UtilsDevice.installReferrerService(line.trim().split("\\s+")); break;
            case "feature": UtilsDevice.addSystemFeature(words[1]); break;
            // Icons, Attest, SafetyNet
            case "background": RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN); break;
            case "launcher": for (android.content.pm.ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName()), 0)) print("launcher " + info.activityInfo.name); break;
            case "checkserver": print("checkserver " + com.zalmevio.stubs.safetynet.CheckServer.start(Integer.parseInt(words[1])).url()); break;
            // WebView
            case "page": WebViewPage.postMessage(this, words[1], new JSONArray(words[2])); break;
            // Image picker, Play Games, input
            case "property": setProperty(words[1], words.length > 2 ? words[2] : null); break;
            case "pick-image": pickImage(words[1]); break;
            // Shield
            case "shield-service": { // shield-service PORT SITE_ID SECRET: the Shield service on 127.0.0.1:PORT
                // The third word still holds both SITE_ID and SECRET, because the first split
                // stopped at three words.
                String[] site = words[2].split("\\s+");
                com.zalmevio.stubs.ShieldService.start(Integer.parseInt(words[1]), site[0], site[1]);
                System.setProperty(com.calveria.android.ShieldApplicationLifecycleCallbacks.SERVICE_URL_SETTING, "http://127.0.0.1:" + words[1]);
                break;
            }
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
        // Prints activities launched by any command, not only by call.
        printStartedActivities();
    }

    public void load(String extensionClass) throws Exception {
        // The old context is disposed before its extension, and the new one is built from scratch,
        // so anything read at context creation is read again.
        if (extension != null) {
            context.dispose();
            extension.dispose();
        }
        extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
        extension.initialize();
        // The context type is always the empty string.
        context = extension.createContext("");
        // Events are printed synchronously when dispatched, on whichever thread dispatches them.
        context.setStatusEventListener((code, level) -> print("event " + code + " " + level));
        functions = context.getFunctions();
    }

    /** Calls a function of the context; returns the plain value of what it returned. */
    public Object call(String name, FREObject... args) {
        // An unknown name gives null from the map and so a NullPointerException. A null result
        // prints "return null".
        FREObject result = functions.get(name).call(context, args);
        Object value = result == null ? null : result.getValue();
        print("return " + value);
        // Advances the main looper before collecting started activities, so work the function
        // posted to the main thread has run first.
        idle();
        printStartedActivities();
        return value;
    }

    /** JSON values as AIR hands them on: strings, numbers, booleans, arrays as FREArray. */
    public static FREObject[] toArgs(JSONArray json) throws Exception {
        // A JSON null leaves its slot null, and nested arrays become FREArray recursively. Integer
        // and Long go through intValue, so a Long beyond the int range is narrowed, while 2.5
        // stays a double.
        FREObject[] args = new FREObject[json.length()];
        for (int i = 0; i < args.length; i++) {
            Object value = json.get(i);
            if (value instanceof JSONArray) args[i] = new FREArray(toArgs((JSONArray) value));
            else if (value instanceof String) args[i] = FREObject.newObject((String) value);
            else if (value instanceof Boolean) args[i] = FREObject.newObject((Boolean) value);
            else if (value instanceof Integer || value instanceof Long) args[i] = FREObject.newObject(((Number) value).intValue());
            else if (value instanceof Number) args[i] = FREObject.newObject(((Number) value).doubleValue());
            else if (value != JSONObject.NULL) throw new IllegalArgumentException("not an argument: " + value);
        }
        return args;
    }

    /** Runs the main looper and lets other threads run for that long. */
    public void waitFor(double seconds) throws InterruptedException {
        // For example, 0.5 seconds puts the end 500,000,000 ns ahead. Each pass advances the
        // looper's clock by 20 ms and sleeps 20 ms of real time.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            idle();
            Thread.sleep(20);
        }
        // The final idle means waitFor(0) still runs the looper once.
        idle();
    }

    /** Waits up to the given seconds for a printed line holding the text; returns it, or null. */
    public String await(String text, double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        // The do-while makes at least one pass, so await(text, 0) checks exactly once.
        do {
            idle();
            synchronized (lines) {
                for (String line : lines) {
                    // Returns the earliest matching line, even one an earlier await already
                    // returned.
                    if (line.contains(text)) return line;
                }
            }
            Thread.sleep(20);
        } while (System.nanoTime() < end);
        return null;
    }

    private void idle() {
        // Moves Robolectric's main looper clock forward 20 ms and runs the tasks due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package name is set, so the package declares no activities or services.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A setting of a stand-in (a system property); without a value it is cleared. */
    public static void setProperty(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }

    /** Answers the activity started for a result with that image file, as the chooser would. */
    public void pickImage(String path) {
        // If nothing was started for a result, this is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers RESULT_OK with a file: URI through the wrapper, which hands it to every
        // registered result listener.
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(started.requestCode,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        idle();
    }

    public void printStartedActivities() {
        Intent intent;
        // Taking each intent off the application's queue means each launch is printed once, in the
        // toUri(0) form the tests match, such as "...#Intent;launchFlags=0x10000000;end".
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            print("started " + intent.toUri(0));
        }
    }
}
