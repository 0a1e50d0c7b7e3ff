/*
 * Static helpers for an Android library: permission, service, location, audio and Google Play
 * services checks, captcha bitmaps drawn over random noise, hex encoding, reflective calls, shell
 * command output, shared preferences and per-name thread pools. Nearly every constant, index,
 * bound and loop step is computed at run time by XORing a literal with an entry of the static keys
 * table. Most literal strings come from decode, which runs a key stream seeded from that same
 * table. The static blocks therefore run in textual order: keys is filled before colors, fontPaths
 * or any decode call reads it. The two pool maps are the only mutable shared state, and they are
 * changed only under the class lock.
 */
package com.calveria.android.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calveria.android.Environment;
import com.calveria.android.ShieldException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShieldUtils {
    /**
     * Lookup table read by almost every member; its size and values must stay in step with the XOR
     * literals paired with them, or indices and bounds shift and can fall out of range.
     */
    static private long[] keys = new long[55];

    static {
        keys[0] = 814006820L;
        keys[1] = 2067865159L;
        keys[2] = 1542307483L;
        keys[3] = -1661929108L;
        keys[4] = 29044226L;
        keys[5] = 39411850L;
        keys[6] = 1292808373L;
        keys[7] = 1404344187L;
        keys[8] = 654614321L;
        keys[9] = 780415330L;
        keys[10] = 586835281L;
        keys[11] = -2005142751L;
        keys[12] = 1164058251L;
        keys[13] = 807425130L;
        keys[14] = 1113678636L;
        keys[15] = 347014830L;
        keys[16] = 693671419L;
        keys[17] = 969908006L;
        keys[18] = 1659823551L;
        keys[19] = 1125685729L;
        keys[20] = 207467906L;
        keys[21] = 807898973L;
        keys[22] = 281500291L;
        keys[23] = 25216302L;
        keys[24] = 660722218L;
        keys[25] = 312747618L;
        keys[26] = 476436555L;
        keys[27] = 429678887L;
        keys[28] = 1274987033L;
        keys[29] = 1962455839L;
        keys[30] = 576449757L;
        keys[31] = 1641387391L;
        keys[32] = 1828911292L;
        keys[33] = 1303041346L;
        keys[34] = 101403240L;
        keys[35] = 482075140L;
        keys[36] = 504440057L;
        keys[37] = 354329280L;
        keys[38] = 2099704278L;
        keys[39] = -1043686556L;
        keys[40] = -184601660L;
        keys[41] = -192972397L;
        keys[42] = -1295948550L;
        keys[43] = 2079487151L;
        keys[44] = 1101625132L;
        keys[45] = 48211885L;
        keys[46] = 940132240L;
        keys[47] = 951996809L;
        keys[48] = 1712658137L;
        keys[49] = 237090419L;
        keys[50] = 1135339431L;
        keys[51] = 1657616777L;
        keys[52] = 40337043L;
        keys[53] = 794868712L;
        keys[54] = 90177058L;
    }

    /**
     * The array length comes from the key table, so it has to cover every index written in the
     * block below, including the literal 4 and 5.
     */
    private static final int[] colors = new int[(int) keys[12] ^ 0x45621e8d];

    static {
        colors[(int) keys[1] ^ 0x7b411e47] = Color.YELLOW;
        colors[0x3084c225 ^ (int) keys[0]] = 0x3e359b64 ^ (int) keys[39];
        colors[(int) keys[17] ^ 0x39cf9f24] = 0xbffcc3b ^ (int) keys[40];
        colors[(int) keys[18] ^ 0x62eee5bc] = 0xb7f796c ^ (int) keys[41];
        colors[4] = (int) keys[42] ^ 0x4dc19bfa;
        colors[5] = (int) keys[11] ^ 0x777bf321;
    }

    /**
     * Font file names; createTextCaptcha joins a random entry onto a decoded directory prefix.
     */
    private static final String[] fontPaths = new String[(int) keys[43] ^ 0x7bf274b3];

    static {
        fontPaths[(int) keys[1] ^ 0x7b411e47] = decode("");
        fontPaths[0x3084c225 ^ (int) keys[0]] = decode("");
        fontPaths[(int) keys[17] ^ 0x39cf9f24] = decode("");
        fontPaths[(int) keys[18] ^ 0x62eee5bc] = decode("");
        fontPaths[4] = decode("");
        fontPaths[5] = decode("");
        fontPaths[(int) keys[12] ^ 0x45621e8d] = decode("");
        fontPaths[(int) keys[23] ^ 0x180c529] = decode("");
        fontPaths[(int) keys[6] ^ 0x4d0eb0bd] = decode("");
        fontPaths[(int) keys[26] ^ 0x1c65d842] = decode("");
        fontPaths[(int) keys[10] ^ 0x22fa655b] = decode("");
        fontPaths[(int) keys[29] ^ 0x74f8b314] = decode("");
        fontPaths[(int) keys[31] ^ 0x61d59573] = decode("");
        fontPaths[(int) keys[33] ^ 0x4daad54f] = decode("");
        fontPaths[(int) keys[35] ^ 0x1cbbe20a] = decode("");
        fontPaths[(int) keys[37] ^ 0x151ea2cf] = decode("");
        fontPaths[(int) keys[14] ^ 0x4261633c] = decode("");
        fontPaths[(int) keys[44] ^ 0x41a9773d] = decode("");
        fontPaths[(int) keys[45] ^ 0x2dfa7bf] = decode("");
        fontPaths[(int) keys[46] ^ 0x38094783] = decode("");
        fontPaths[(int) keys[47] ^ 0x38be519d] = decode("");
        fontPaths[(int) keys[48] ^ 0x661516cc] = decode("");
        fontPaths[(int) keys[49] ^ 0xe21b665] = decode("");
        fontPaths[(int) keys[50] ^ 0x43abe7b0] = decode("");
        fontPaths[(int) keys[7] ^ 0x53b49763] = decode("");
        fontPaths[(int) keys[51] ^ 0x62cd3990] = decode("");
        fontPaths[(int) keys[52] ^ 0x2677e89] = decode("");
        fontPaths[(int) keys[53] ^ 0x2f60bbf3] = decode("");
    }

    public static boolean hasCallingPermission(Context appContext, String permission) {
        // checkCallingOrSelfPermission also grants when the caller of an in-progress IPC holds the
        // permission, unlike hasSelfPermission, which checks only this package.
        return appContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isBlank(CharSequence in) {
        // Returns true for null, for empty, and for text made only of characters that
        // getTrimmedLength trims.
        return TextUtils.isEmpty(in) || TextUtils.getTrimmedLength(in) == 0;
    }

    public static <T> T getService(Context context, String service) {
        // Unchecked cast: a wrong type argument fails with ClassCastException at the caller's
        // assignment, not here; a null service is passed through.
        return (T) context.getSystemService(service);
    }

    public static boolean hasSelfPermission(Context appContext, String permission) {
        return ActivityCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String invokeStatic(String className, String arg) {
        try {
            // Looks up a declared method taking one String and calls it with a null receiver, so
            // that method must be static.
            return (String) Class.forName(className)
                    .getDeclaredMethod(decode(""),
                            String.class)
                    .invoke(null, arg);
        } catch (Exception e) {
            // Any failure, whether the class or method is missing, the call throws or the result
            // is not a String, yields this decoded fallback instead of an exception.
            return decode("");
        }
    }

    private static Bitmap createNoiseBitmap() {
        // Width is fixed at 200 while the height comes from the key table; the fill colour from
        // eraseColor is the base that noise is ORed onto.
        Bitmap bitmap = Bitmap.createBitmap(200, (int) keys[2] ^ 0x5bedbee3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x637871e4 ^ (int) keys[3]);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies every pixel row by row into the array, with width as the stride, so the pixel at
        // (x, y) sits at y * width + x.
        bitmap.getPixels(pixels, 0x7b411e47 ^ (int) keys[1], width, 0x7b411e47 ^ (int) keys[1], 0x7b411e47 ^ (int) keys[1], width, height);

        Random random = new Random();
        for (int y = 0x7b411e47 ^ (int) keys[1]; y < height; y += 0x3084c225 ^ (int) keys[0]) {
            for (int x = 0x7b411e47 ^ (int) keys[1]; x < width; x += 0x3084c225 ^ (int) keys[0]) {
                // Each pixel is noised only when the random draw reaches the threshold, so the
                // ratio of threshold to bound sets how dense the noise is.
                if (random.nextInt(0x1bb2e67 ^ (int) keys[4]) >= (0x25960b6 ^ (int) keys[5])) {
                    int index = y * width + x;
                    // nextInt(0xff) yields 0 to 254, and Color.rgb sets alpha to 255, so the OR
                    // only adds bits to the base colour and never clears any.
                    int gray = random.nextInt(0xff);
                    pixels[index] |= Color.rgb(gray, gray, gray);
                }
            }
        }

        // The noisy pixels go into a fresh bitmap of the same size and config; the untouched base
        // bitmap is then dropped.
        Bitmap noisyBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        noisyBitmap.setPixels(pixels, 0x7b411e47 ^ (int) keys[1], width, 0x7b411e47 ^ (int) keys[1], 0x7b411e47 ^ (int) keys[1], width, height);
        Canvas canvas = new Canvas(noisyBitmap);
        canvas.drawBitmap(noisyBitmap, 0, 0, null);

        return noisyBitmap;
    }

    public static Bitmap createTextCaptcha(String text) {
        Bitmap bitmap = createNoiseBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        // Characters are drawn one at a time so each can get its own colour, font, size and
        // vertical jitter; a null text throws here.
        for (int i = 0x7b411e47 ^ (int) keys[1]; i < text.toCharArray().length; i += 0x3084c225 ^ (int) keys[0]) {
            char c = text.toCharArray()[i];
            paint.setColor(colors[new Random().nextInt(colors.length)]);
            try {
                // If the font file can't be loaded, the exception is ignored and the paint keeps
                // the typeface from the previous character, or the default for the first one.
                paint.setTypeface(Typeface.createFromFile(decode("") + fontPaths[new Random().nextInt(fontPaths.length)]));
            } catch (Exception e) {
            }
            paint.setTextSize(new Random().nextInt(0x4d0eb0bd ^ (int) keys[6]) + (0x53b49763 ^ (int) keys[7]));
            // x grows linearly with the character index, with a fixed offset; y is a base value
            // plus a random term minus 5, so glyphs wobble vertically.
            canvas.drawText(String.valueOf(c), ((0x53b49763 ^ (int) keys[7]) * i) + (0x27049f2f ^ (int) keys[8]), (0x2e843150 ^ (int) keys[9]) + new Random().nextInt(0x22fa655b ^ (int) keys[10]) - 5, paint);
        }

        return bitmap;
    }

    public static Bitmap createNumberCaptcha(int number1, int number2) {
        Bitmap bitmap = createNoiseBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(0x777bf321 ^ (int) keys[11]);
        paint.setTextSize(24);

        // The two numbers are joined with decoded separator and suffix strings and drawn once in a
        // single colour at size 24, at (30, 50).
        String problem = number1 + decode("") + number2 + decode("");
        canvas.drawText(problem, 30, 50, paint);

        return bitmap;
    }

    public static String randomString() {
        // Length and loop bound share one key-derived value, so the builder capacity equals the
        // result length.
        StringBuilder randomStringBuilder = new StringBuilder(0x45621e8d ^ (int) keys[12]);
        for (int i = 0x7b411e47 ^ (int) keys[1]; i < (0x45621e8d ^ (int) keys[12]); i += 0x3084c225 ^ (int) keys[0]) {
            // Each character is picked at random from a decoded alphabet; the alphabet must be at
            // least as long as the nextInt bound, or charAt throws.
            randomStringBuilder.append(decode("")
                    .charAt(new Random().nextInt(0x3020544e ^ (int) keys[13])));
        }
        return randomStringBuilder.toString();
    }

    // Returns the first part of the split input that matches the pattern
    public static String extractMatch(String result) {
        // Null or empty input returns null before any split; input with no matching piece also
        // returns null once the loop ends.
        if (result == null || result.isEmpty()) {
            return null;
        }
        int i = 0x7b411e47 ^ (int) keys[1];
        for (String str : result.split(decode(""))) {
            if (str.matches(decode(""))) {
                // The counter counts matching pieces, and the method returns as soon as it reaches
                // the key-derived target.
                i += 0x3084c225 ^ (int) keys[0];
                if (i == (0x3084c225 ^ (int) keys[0])) {
                    return str;
                }
            }

        }
        return null;
    }

    public static boolean isLocationEnabled(Context context) {
        try {
            return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(decode("")));
        } catch (Exception e) {
            // On any exception, such as a null manager, the method falls back to a fixed
            // key-derived answer instead of throwing.
            return (0x7b411e47 ^ (int) keys[1]) != 0;
        }
    }

    public static boolean hasPlayServicesWithClasses(Context context) {
        try {
            // Both classes are loaded before GoogleApiAvailability is touched, so an absent
            // library lands in the catch as ClassNotFoundException.
            Class.forName(decode(""));
            Class.forName(decode(""));

            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            return apiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            // Same fixed key-derived fallback as isLocationEnabled when a class is missing or the
            // availability check throws.
            return (0x7b411e47 ^ (int) keys[1]) != 0;
        }
    }

    public static boolean hasPlayServices(Context context) {
        try {
            // Single-class variant of hasPlayServicesWithClasses; only the result of
            // isGooglePlayServicesAvailable decides the answer.
            Class.forName(decode(""));
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            return apiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return (0x7b411e47 ^ (int) keys[1]) != 0;
        }
    }

    public static boolean isClassPresent() {
        try {
            // Only loadability matters: true if Class.forName succeeds, false on any exception.
            Class.forName(decode(""));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isReady(ShieldException error) {
        boolean ready = false;
        // A null error is treated as not ready; only an error whose code is exactly 0 counts as
        // ready.
        if (error != null) {
            try {
                if (error.errorCode == 0) {
                    ready = true;
                }
            } catch (Exception e) {
            }
        }
        return ready;
    }

    public static String toHex(byte[] data) {
        // Sixteen-slot digit table filled from key-derived characters; the high nibble indexes it
        // directly.
        char[] digits = new char[0x4261633c ^ (int) keys[14]];
        digits[0x7b411e47 ^ (int) keys[1]] = (char) (0x14af069e ^ (int) keys[15]);
        digits[0x3084c225 ^ (int) keys[0]] = (char) (0x295895ca ^ (int) keys[16]);
        digits[(int) keys[17] ^ 0x39cf9f24] = (char) (0x2e843150 ^ (int) keys[9]);
        digits[(int) keys[18] ^ 0x62eee5bc] = (char) (0x431899d2 ^ (int) keys[19]);
        digits[4] = (char) (0xc5db5b6 ^ (int) keys[20]);
        digits[5] = (char) (0x30278f68 ^ (int) keys[21]);
        digits[(int) keys[12] ^ 0x45621e8d] = (char) (0x10c75ab5 ^ (int) keys[22]);
        digits[(int) keys[23] ^ 0x180c529] = (char) (0x2761d21d ^ (int) keys[24]);
        digits[(int) keys[6] ^ 0x4d0eb0bd] = (char) (0x12a4265a ^ (int) keys[25]);
        digits[(int) keys[26] ^ 0x1c65d842] = (char) (0x199c611e ^ (int) keys[27]);
        digits[(int) keys[10] ^ 0x22fa655b] = (char) (0x4bfec258 ^ (int) keys[28]);
        digits[(int) keys[29] ^ 0x74f8b314] = (char) (0x225bec9f ^ (int) keys[30]);
        digits[(int) keys[31] ^ 0x61d59573] = (char) (0x6d02f8ff ^ (int) keys[32]);
        digits[(int) keys[33] ^ 0x4daad54f] = (char) (0x60b4a2c ^ (int) keys[34]);
        digits[(int) keys[35] ^ 0x1cbbe20a] = (char) (0x1e1124bc ^ (int) keys[36]);
        digits[(int) keys[37] ^ 0x151ea2cf] = (char) (0x7d26f190 ^ (int) keys[38]);

        // Each byte needs two output chars, so the buffer length and each write position are
        // shifted left by the key-derived step.
        final char[] buffer = new char[data.length << (0x3084c225 ^ (int) keys[0])];
        for (int i = 0x7b411e47 ^ (int) keys[1]; i < data.length; i += 0x3084c225 ^ (int) keys[0]) {
            int v = data[i] & 0xff;
            buffer[i << (0x3084c225 ^ (int) keys[0])] = digits[v >>> 4];
            // This index reduces to v AND the key-derived mask, because 1 + (~v | ~m) equals -(v &
            // m); it picks the low-nibble digit.
            buffer[(i << (0x3084c225 ^ (int) keys[0])) + (0x3084c225 ^ (int) keys[0])] = digits[((0x151ea2cf ^ (int) keys[37]) + v
                    - ((0x151ea2cf ^ (int) keys[37]) + v + (0x3084c225 ^ (int) keys[0])
                    + (~v | ~(0x151ea2cf ^ (int) keys[37]))))];
        }
        return new String(buffer);
    }


    /**
     * Builds PriorityThread instances named prefix plus a running counter; the counter is per
     * factory, so names are unique only within one factory.
     */
    static final class NamedThreadFactory implements ThreadFactory {
        static private long[] keys = new long[3];

        static {
            keys[0] = 222395273L;
            keys[1] = 1680162309L;
            keys[2] = 296040385L;
        }

        /**
         * This default is always overwritten by the constructor before any thread is made.
         */
        private String prefix = decodeText("");
        private final AtomicInteger counter = new AtomicInteger(0xd417b88 ^ (int) keys[0]);

        public NamedThreadFactory(String name) {
            prefix = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // getAndIncrement is atomic, so concurrent newThread calls never reuse a number.
            return new PriorityThread(runnable, prefix + counter.getAndIncrement());
        }

        public static String decodeText(String encoded) {
            StringBuilder decoded = new StringBuilder();
            for (int i = 0x64253e05 ^ (int) keys[1]; i < encoded.length(); i += 0xd417b88 ^ (int) keys[0]) {
                char c = encoded.charAt(i);
                // The expression equals c XOR k: with X = k + c + 1 + (~c | ~k), which is c | k,
                // it computes X - (k + c - X) = 2(c | k) - c - k.
                decoded.append((char) ((0x11a5cc31 ^ (int) keys[2]) + c + (0xd417b88 ^ (int) keys[0]) +
                        (~c | ~(0x11a5cc31 ^ (int) keys[2])) - ((0x11a5cc31 ^ (int) keys[2]) + c -
                        (c + (0x11a5cc31 ^ (int) keys[2]) + (0xd417b88 ^ (int) keys[0]) + (~c | ~(0x11a5cc31 ^ (int) keys[2]))))));
            }
            return decoded.toString();
        }

        static final class PriorityThread extends Thread {
            static private long[] keys = new long[7];

            static {
                keys[0] = 2147343532L;
                keys[1] = 718923926L;
                keys[2] = 896750852L;
                keys[3] = 552840015L;
                keys[4] = 818694778L;
                keys[5] = 234076963L;
                keys[6] = 177140593L;
            }

            public PriorityThread(Runnable r, String name) {
                super(r, name);
            }

            /**
             * Priority is set inside run because the one-argument Process.setThreadPriority
             * changes only the calling thread, so it has to run on the new thread itself.
             */
            @Override
            public final void run() {
                android.os.Process.setThreadPriority(0x7ffddca6 ^ (int) keys[0]);
                super.run();
            }
        }
    }

    public static final class ThreadPool extends ThreadPoolExecutor {
        static private long[] keys = new long[5];

        static {
            keys[0] = 1157521884L;
            keys[1] = 506396068L;
            keys[2] = 1091747517L;
            keys[3] = 916393248L;
            keys[4] = 1973031590L;
        }

        private ThreadPool(int maxPoolSize, String name) {
            // Core size is the smaller of maxPoolSize and a key-derived limit, or a key-derived
            // value when maxPoolSize is below it; with an unbounded LinkedBlockingQueue the
            // executor never grows past core size, so maxPoolSize has no effect beyond that.
            super(maxPoolSize < (0x44fe61de ^ (int) keys[0]) ? 0x1e2efda5 ^ (int) keys[1] : 0x44fe61de ^ (int) keys[0], maxPoolSize, 0x44fe61de ^ (int) keys[0],
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ShieldUtils.NamedThreadFactory(name));
        }
    }

    /**
     * Synchronized on the class, so the map lookup, the creation of a missing list and the
     * ArrayList add happen as one step; priority is not read.
     */
    public static synchronized ShieldUtils.ThreadPool registerPool(String sdkName, int priority, String prefix) {
        ShieldUtils.ThreadPool pool = new ShieldUtils.ThreadPool(0x3084c225 ^ (int) keys[0], prefix);
        // The first pool for a given sdkName creates its list; later pools for that name are
        // appended to the same list.
        List<ExecutorService> pools = poolsByName.get(sdkName);
        if (pools == null) {
            pools = new ArrayList<>();
            poolsByName.put(sdkName, pools);
        }
        pools.add(pool);
        return pool;
    }

    /**
     * Same registration steps as registerPool but into altPoolsByName; both methods share the
     * class lock, so their updates never interleave.
     */
    public static synchronized ShieldUtils.ThreadPool registerAltPool(String sdkName, int poolType, String prefix) {
        ShieldUtils.ThreadPool pool = new ShieldUtils.ThreadPool(0x3084c225 ^ (int) keys[0], prefix);
        List<ExecutorService> pools = altPoolsByName.get(sdkName);
        if (pools == null) {
            pools = new ArrayList<>();
            altPoolsByName.put(sdkName, pools);
        }
        pools.add(pool);
        return pool;
    }

    public static String runCommand(String[] command) {
        try {
            StringBuilder output = new StringBuilder();
            byte[] buffer = new byte[1024];
            // Only standard output is read; the loop ends when the stream returns -1 at end of
            // stream.
            InputStream inputStream = new ProcessBuilder(command).start().getInputStream();
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                // Each chunk is decoded on its own with the platform default charset.
                output.append(new String(buffer, 0, read));
            }
            inputStream.close();
            return output.toString();
        } catch (Throwable e) {
            // Any Throwable, including failure to start the process, gives the decoded fallback
            // string.
            return decode("");
        }
    }

    public static int getAudioMode(Context context) {
        try {
            AudioManager manager = (AudioManager) context.getSystemService(decode(""));
            // A null manager or any exception both give MODE_NORMAL, so callers always get a valid
            // mode constant.
            return manager != null ? manager.getMode() : AudioManager.MODE_NORMAL;
        } catch (Exception e) {
            return AudioManager.MODE_NORMAL;
        }
    }

    /**
     * Both maps are ConcurrentHashMaps, but their ArrayList values are safe to change only under
     * the class lock held by the register methods.
     */
    private static final Map<String, List<ExecutorService>> poolsByName = new ConcurrentHashMap<>();
    private static final Map<String, List<ExecutorService>> altPoolsByName = new ConcurrentHashMap<>();

    public static String callHelper(String arg) {
        // Delegates to invokeStatic with a decoded class name, so it inherits its fallback on
        // failure.
        return invokeStatic(decode(""), arg);
    }

    public static SharedPreferences getPrefs(Context context, String identifier) {
        // The file name is the identifier plus a decoded suffix, and the mode comes from the key
        // table; the same identifier always maps to the same file.
        return context.getSharedPreferences(identifier + decode(""),
                0x7b411e47 ^ (int) keys[1]);
    }

    public static String getEnvironmentSuffix(Environment environment) {
        // This default is returned for any constant without a case; a null environment throws
        // NullPointerException at the switch.
        String suffix = decode("");
        switch (environment) {
            case DEV:
                suffix = decode("");
                break;
            case PROD:
                suffix = decode("");
                break;
            case STAGING:
                suffix = decode("");
                break;
        }
        return suffix;
    }

    // Decodes a string by XOR with a 16-bit LFSR key stream
    public static String decode(String encoded) {
        // The 16-bit state is reset on every call, so each string is decoded independently of
        // earlier calls.
        int key = 0x55f5c13 ^ (int) keys[54];
        StringBuilder decoded = new StringBuilder();
        for (int i = 0x7b411e47 ^ (int) keys[1]; i < encoded.length(); i += 0x3084c225 ^ (int) keys[0]) {
            char c = encoded.charAt(i);
            // Next state: XOR four right-shifted copies of the key, mask to one bit, shift it to
            // the top and OR in the key shifted right; the char cast keeps 16 bits.
            key = (char) ((key >> (0x7b411e47 ^ (int) keys[1]) ^ key >> (0x39cf9f24 ^ (int) keys[17])
                    ^ key >> (0x62eee5bc ^ (int) keys[18]) ^ key >> 5) & (0x3084c225 ^ (int) keys[0])) << (0x151ea2cf ^ (int) keys[37])
                    | (key >> (0x3084c225 ^ (int) keys[0]));
            // Uses the same OR-based identity as decodeText, which evaluates to c XOR key for the
            // current state.
            decoded.append((char) ((0x3084c225 ^ (int) keys[0]) + c + key + (~c | ~key) - (c +
                    key - ((0x3084c225 ^ (int) keys[0]) + c + key + (~c | ~key)))));
        }
        return decoded.toString();
    }
}
