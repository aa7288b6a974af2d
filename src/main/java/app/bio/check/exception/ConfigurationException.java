/*
 * An unchecked exception that carries only a message, for a setup or use of the SDK that cannot
 * work.
 */
package app.bio.check.exception;

/**
 * Thrown when the SDK is set up or used in a way it cannot work with.
 */
public class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message) {
        super(message);
    }
}
