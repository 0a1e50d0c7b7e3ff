// Stand-in for Play Games services (a sign-in service; not served). The player comes from the setting
// playgames.player="ID:NAME" (a system property); without it, sign-in is refused.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    /** The player of the setting, or null when sign-in is refused. */
    static Player settingPlayer() {
        String setting = System.getProperty("playgames.player");
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split(":", 2);
        return new Player(parts[0], parts.length > 1 ? parts[1] : parts[0]);
    }
}
