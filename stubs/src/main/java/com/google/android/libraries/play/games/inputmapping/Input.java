// Stand-in for Play Games' input-mapping SDK (not served): keeps what it is given.
package com.google.android.libraries.play.games.inputmapping;

import android.content.Context;

public final class Input {
    private static final InputMappingClient CLIENT = new InputMappingClient();

    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Context context) {
        return CLIENT;
    }
}
