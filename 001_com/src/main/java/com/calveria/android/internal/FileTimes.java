/*
 * Collects the last-modified, last-access and creation times of two filesystem paths and exposes
 * them through six getters on a shared singleton. Every value lives in a static field, so all
 * callers see the same results. Each getter calls scanFiles while the scanned flag is unset, and
 * scanFiles sets that flag from a key-derived bit. A path that is missing or unreadable leaves its
 * three times at their default of zero.
 */
package com.calveria.android.internal;

import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

public final class FileTimes {
  public static final FileTimes instance = new FileTimes();
  private static long firstAccessed;
  private static long firstModified;
  private static long firstCreated;
  private static long secondAccessed;
  private static long secondModified;
  private static long secondCreated;
  private static boolean scanned;
  private static long[] keys = new long[8];
  static {
    keys[0] = 397471482L;
    keys[1] = 184365055L;
    keys[2] = 267876569L;
    keys[3] = 735870867L;
    keys[4] = 1015630773L;
    keys[5] = 362594378L;
    keys[6] = 265352869L;
    keys[7] = 1519749451L;
  }
  private FileTimes() {
  }

  // Reads the file times of two paths, in seconds.
  private static void scanFiles() {
    // The paths are decoded at each scan rather than stored in fields.
    String firstPath = decode("");
    String secondPath = decode("");
    // The array size and both slots come from key constants. The loop writes the first set of
    // fields for index 0 and the second set for any other index.
    String[] paths = new String[(int) keys[0] ^ 0x17b0eef8];
    paths[(int) keys[1] ^ 0xafd2fff] = firstPath;
    paths[(int) keys[2] ^ 0xff778d8] = secondPath;
    for (int i = 0; i < paths.length; i++) {
      String path = paths[i];
      // An exception for one path is swallowed, so the other path is still read. Fields written
      // before the failure keep their values.
      try {
        final File file = new File(path);
        if (file.exists()) {
          // At or above a key-derived SDK level, the NIO attributes give three separate times.
          // Below it, only File.lastModified is available, so that one value is copied into all
          // three fields.
          if (Build.VERSION.SDK_INT >= (0x2bdc7f89 ^ (int) keys[3])) {
            final BasicFileAttributes attributes = Files.readAttributes(Paths.get(path), BasicFileAttributes.class);
            if (i == 0) {
              // Each millisecond value is divided by the same key-derived divisor. Integer
              // division truncates any remainder.
              firstModified = (attributes.lastModifiedTime().toMillis() / (keys[4] ^ 0x3c89485dL));
              firstAccessed = (attributes.lastAccessTime().toMillis() / (keys[4] ^ 0x3c89485dL));
              firstCreated = (attributes.creationTime().toMillis() / (keys[4] ^ 0x3c89485dL));
            } else {
              secondModified = (attributes.lastModifiedTime().toMillis() / (keys[4] ^ 0x3c89485dL));
              secondAccessed = (attributes.lastAccessTime().toMillis() / (keys[4] ^ 0x3c89485dL));
              secondCreated = (attributes.creationTime().toMillis() / (keys[4] ^ 0x3c89485dL));
            }
          } else {
            long lastModified = (file.lastModified() / (keys[4] ^ 0x3c89485dL));
            if (i == 0) {
              firstModified = lastModified;
              firstAccessed = lastModified;
              firstCreated = lastModified;
            }else {
              secondModified = lastModified;
              secondAccessed = lastModified;
              secondCreated = lastModified;
            }
          }
        }
      } catch (Exception ignored) {}
    }
    // This takes bit 0 of a key-derived value. While scanned stays false, every getter call
    // rescans both paths.
    scanned = (((int) keys[2] ^ 0xff778d8) & 1) != 0;
  }

  public final long getFirstModified() {
    if (!scanned) {
      scanFiles();
    }
    return firstModified;
  }
  public final long getFirstAccessed() {
    if (!scanned) {
      scanFiles();
    }
    return firstAccessed;
  }

  public final long getFirstCreated() {
    if (!scanned) {
      scanFiles();
    }
    return firstCreated;
  }

  public final long getSecondModified() {
    if (!scanned) {
      scanFiles();
    }
    return secondModified;
  }
  public final long getSecondAccessed() {
    if (!scanned) {
      scanFiles();
    }
    return secondAccessed;
  }

  public final long getSecondCreated() {
    if (!scanned) {
      scanFiles();
    }
    return secondCreated;
  }

  // XORs each character with the next value of a 16-bit LFSR keystream.
  public static String decode(String enc) {
    // The seed is key-derived, and each step is cast to char to keep 16 bits. Bits 0, 2, 3 and 5
    // of the previous state feed bit 15. The output has the input's length, and empty input
    // returns immediately without stepping.
    int key = (int) keys[5] ^ 0x159c5ab7;
    StringBuilder dec = new StringBuilder();

    for (int i = 0; i < enc.length(); i += 1) {
      key = (char)(key >> 1 | (char)((key ^ key >> 2 ^ key >> 3 ^ key >> 5) & 1) << 15);
      dec.append((char)(enc.charAt(i) ^ key));
    }
    return dec.toString();
  }
}
