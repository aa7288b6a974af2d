/*
 * Runs an authentication request synchronously and turns its HTTP result into a success or an
 * error on the listener behind the callback. For status 100 to 399 it checks the reply's error
 * first, then the token. On success the token is stored on the listener before onSuccess fires.
 * Every other outcome becomes an ApiError passed to the listener's callback.onError.
 */
package app.request;

import app.auth.AuthCallback;
import app.auth.AuthController;
import app.auth.AuthResponse;
import app.callback.ResponseCallback;
import app.bio.check.BiometricCheck;
import app.error.ApiError;

import java.util.concurrent.ExecutionException;

public class Authenticator {
    public final String baseUrl;
    public final String apiKey;

    public Authenticator(final String baseUrl, final String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    /**
     * Blocks the calling thread until the task finishes through get(). The callback must be an
     * AuthCallback, and its controller's listener a BiometricCheck, or the casts throw.
     */
    public <T> void authenticate(Request<T> request, final ResponseCallback callback)
            throws ExecutionException, InterruptedException {
        // RequestTask returns null when the request's method or path is null, so both must be set
        // before calling. No Authorization value is passed here.
        final HttpResult result = new RequestTask(baseUrl, apiKey, null).execute(request).get();
        final int statusCode = result.statusCode;

        // This is the same range that readResponseBody treats as success. A connection that never
        // answers leaves status 0 and goes to the else branch.
        if (statusCode >= 100 && statusCode <= 399) {
            AuthCallback authCallback = (AuthCallback) callback;
            // An empty body holds no token, so it is read as a reply without one.
            AuthResponse response = result.body != null ? (AuthResponse) result.body : new AuthResponse();
            if (response.getError() == null) {
                // Example: a 200 reply with body {"Token":""} ends at 4003, and one with no Token
                // key ends at 4004.
                if (response.getToken() != null) {
                    if (!response.getToken().isEmpty()) {
                        AuthController controller = authCallback.session.controller;
                        BiometricCheck owner = (BiometricCheck) controller.listener;
                        // The token is stored before onSuccess fires, so it is already in place
                        // when the callback runs.
                        owner.valhallaToken = response.getToken();
                        owner.callback.onSuccess();
                    } else {
                        AuthController controller = authCallback.session.controller;
                        ApiError error = new ApiError(4003, "Autentica\u00e7\u00e3o - Token est\u00e1 vazio.");
                        ((BiometricCheck) controller.listener).callback.onError(error);
                    }
                } else {
                    AuthController controller = authCallback.session.controller;
                    ApiError error = new ApiError(4004, "Autentica\u00e7\u00e3o - Token est\u00e1 nulo.");
                    ((BiometricCheck) controller.listener).callback.onError(error);
                }
            } else {
                // A server-sent error is forwarded unchanged.
                authCallback.session.controller.notifyError(response.getError());
            }
        } else {
            AuthCallback authCallback = (AuthCallback) callback;
            AuthResponse response = (AuthResponse) result.body;
            // Status 0 from a failed connection, or an error status with no body, parses to null
            // and is reported as 4001.
            if (response == null) {
                AuthController controller = authCallback.session.controller;
                ApiError error = new ApiError(4001, "Autentica\u00e7\u00e3o - Erro desconhecido");
                ((BiometricCheck) controller.listener).callback.onError(error);
            } else if (response.getError() != null && response.getError().getCode() == 10506) {
                AuthController controller = authCallback.session.controller;
                ApiError error = new ApiError(statusCode, "Autentica\u00e7\u00e3o falhou");
                ((BiometricCheck) controller.listener).callback.onError(error);
            } else {
                AuthController controller = authCallback.session.controller;
                ApiError error = new ApiError(4001, "Autentica\u00e7\u00e3o - Erro desconhecido");
                ((BiometricCheck) controller.listener).callback.onError(error);
            }
        }
    }
}
