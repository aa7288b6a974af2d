/*
 * Marker interface with no methods; Authenticator casts it to AuthCallback.
 */
package app.callback;

public interface ResponseCallback {

}
