/*
 * Abstract Callable<Void> that holds the public fields a report job works with. copyFrom fills
 * them from a name/value pair and a SettingsSnapshot, and subclasses supply call().
 */
package com.calveria.android.internal;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

public abstract class ReportTask implements Callable<Void> {
  public String deviceId;
  public String packageName;
  public String sdkVersion;
  public String buildTime;
  public String installTime;
  public boolean emulator = false;
  public boolean debugMode = false;
  public boolean debugged = false;
  public boolean enabled;
  public boolean trackingEnabled;
  public String errorMessage;
  public String regionCode;
  public Set<String> knownHashes;
  public Set<String> blockedPackages;
  public Set<String> allowedPackages;
  /**
   * The pair's name becomes deviceId and its value becomes packageName. Numeric snapshot values
   * become strings through String.valueOf, so 3 becomes "3". The three sets are copied into new
   * HashSets, so later changes to the snapshot's sets do not show here. A null set would make the
   * HashSet constructor throw NullPointerException. errorMessage is left untouched.
   */
  public final void copyFrom(NameValuePair pair, SettingsSnapshot globalSettings)
  {
    this.deviceId = pair.getName();
    this.packageName = pair.getValue();
    this.emulator = globalSettings.isEmulator();
    this.debugged = globalSettings.isDebugged();
    this.enabled = globalSettings.isEnabled();
    this.sdkVersion = String.valueOf(globalSettings.getVersion());
    this.trackingEnabled = globalSettings.isTrackingEnabled();
    this.knownHashes = new HashSet<>(globalSettings.getKnownHashes());
    this.buildTime = String.valueOf(globalSettings.getBuildTime());
    this.installTime = String.valueOf(globalSettings.getInstallTime());
    this.regionCode = globalSettings.getRegionCode();
    this.debugMode = globalSettings.isDebugMode();
    this.blockedPackages = new HashSet<>(globalSettings.getBlockedPackages());
    this.allowedPackages = new HashSet<>(globalSettings.getAllowedPackages());
  }
}
