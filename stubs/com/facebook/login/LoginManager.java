// Stand-in for the Facebook SDK's LoginManager (a sign-in service, which would reach Facebook's hosts).
// The app only signs the user out of it; no Facebook session is ever held here, so logOut has nothing
// to clear.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
