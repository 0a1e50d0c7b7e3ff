// Stand-in for Play Games services (a sign-in service; not served). The player comes from the setting
// playgames.player="ID:NAME" (a system property); without it, sign-in is refused.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
