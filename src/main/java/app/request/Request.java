/*
 * Describes one call: the HTTP method, a path appended to the service base, a JSON body, and the
 * class Gson parses the reply into. The params argument is not stored.
 */
package app.request;

import app.auth.PackageRequest;

public class Request<T> {

    public String method;
    public String path;
    public PackageRequest body;
    public Class<T> responseType;

    public Request(String method, String path, Object params, PackageRequest body, Class<T> responseType) {
        this.method = method;
        this.body = body;
        this.path = path;
        this.responseType = responseType;
    }
}
