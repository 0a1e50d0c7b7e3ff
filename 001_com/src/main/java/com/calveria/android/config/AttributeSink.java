/*
 * Declares a sink that can be started and stopped, accepts attribute maps, and reports a state and
 * a session ID.
 */
package com.calveria.android.config;

import java.util.Map;

public interface AttributeSink {
    void start();

    void sendAttributes(Map<String, String> attributes);

    int getState();

    void stop();

    String getSessionId();
}
