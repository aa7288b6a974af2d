/*
 * An unchecked exception that carries only a message, for a capture screen started without the
 * data it needs.
 */
package sdk.internal.core.error;

/**
 * Thrown when a capture screen is started without the data it needs.
 */
public class SdkException extends RuntimeException {

    public SdkException(String message) {
        super(message);
    }
}
