// Stand-in for Play Games services (a sign-in service; not served). The player comes from the setting
// playgames.player="ID:NAME" (a system property); without it, sign-in is refused.
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }
}
