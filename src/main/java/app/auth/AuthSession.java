/*
 * Pairs an Android Context with the AuthController whose listener receives authentication results.
 */
package app.auth;

import android.content.Context;

public class AuthSession {

    public Context context;
    public AuthController controller;

    public AuthSession(Context context, AuthController controller) {
        this.context = context;
        this.controller = controller;
    }
}
