/*
 * Declares a listener that receives an integer call state through one method.
 */
package com.calveria.android.config;

public interface CallStateListener {
    void onCallStateChanged(int state);
}
