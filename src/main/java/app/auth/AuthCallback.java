/*
 * Carries the AuthSession through which Authenticator reaches the controller and its listener.
 */
package app.auth;

import app.callback.ResponseCallback;

public class AuthCallback implements ResponseCallback {

    public final AuthSession session;

    public AuthCallback(AuthSession session) {
        this.session = session;
    }
}
