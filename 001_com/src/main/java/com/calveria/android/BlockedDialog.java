/*
 * Holds a dialog's title and body text, both set once in the constructor and only read back
 * through the getters; the static key table is filled once when the class loads.
 */
package com.calveria.android;

public class BlockedDialog {
    private static long[] keys = new long[3];
    private final String title;
    private final String body;

    static {
        BlockedDialog.keys[0] = 809531256L;
        BlockedDialog.keys[1] = 1624403339L;
        BlockedDialog.keys[2] = 1513224865L;
    }

    public BlockedDialog(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
