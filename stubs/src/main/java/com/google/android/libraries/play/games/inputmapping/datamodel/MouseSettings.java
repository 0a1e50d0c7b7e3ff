// Stand-in for Play Games' input-mapping SDK (not served): keeps what it is given.
package com.google.android.libraries.play.games.inputmapping.datamodel;

public final class MouseSettings {
    public final boolean allowMouseSensitivityAdjustment;
    public final boolean invertMouseMovement;

    private MouseSettings(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        this.allowMouseSensitivityAdjustment = allowMouseSensitivityAdjustment;
        this.invertMouseMovement = invertMouseMovement;
    }

    public static MouseSettings create(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        return new MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement);
    }
}
