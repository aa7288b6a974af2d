/*
 * Holds a reply's status code, status message and body, already parsed by Gson into the requested
 * type.
 */
package app.request;

public class HttpResult {

    public int statusCode;
    public String message;
    public Object body;

    public HttpResult(int statusCode, String message, Object body) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
    }
}
