// Stand-in for Play Games services (a sign-in service; not served). The player comes from the setting
// playgames.player="ID:NAME" (a system property); without it, sign-in is refused.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static Player signedIn;

    public Task<AuthenticationResult> isAuthenticated() {
        // Signed in while the device's account (the setting) is still the signed-in player.
        Player account = PlayGames.settingPlayer();
        return Tasks.forResult(new AuthenticationResult(signedIn != null && account != null
                && account.getPlayerId().equals(signedIn.getPlayerId())));
    }

    public Task<AuthenticationResult> signIn() {
        if (!PlayGamesSdk.initialized) {
            return Tasks.forException(new IllegalStateException("PlayGamesSdk.initialize was not called"));
        }
        signedIn = PlayGames.settingPlayer();
        if (signedIn == null) {
            return Tasks.forException(new IllegalStateException("sign-in refused"));
        }
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
