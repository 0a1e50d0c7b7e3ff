// Stand-in for Play Games' input-mapping SDK (not served): keeps what it is given.
package com.google.android.libraries.play.games.inputmapping;

public class InputMappingClient {
    private InputMappingProvider provider;

    public void setInputMappingProvider(InputMappingProvider provider) {
        this.provider = provider;
    }

    public void clearInputMappingProvider() {
        provider = null;
    }

    /** The registered provider, or null. */
    public InputMappingProvider getInputMappingProvider() {
        return provider;
    }
}
