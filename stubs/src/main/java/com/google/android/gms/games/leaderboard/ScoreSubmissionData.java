// Stand-in for Play Games services (a sign-in service; not served). The player comes from the setting
// playgames.player="ID:NAME" (a system property); without it, sign-in is refused.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    private final String playerId;
    private final String leaderboardId;

    public ScoreSubmissionData(String playerId, String leaderboardId) {
        this.playerId = playerId;
        this.leaderboardId = leaderboardId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }
}
