package csdk.gluads.impl;

/**
 * Thrown during set-up when the config asks for a component that can't be built.
 */
public class IllegalConfigurationException extends RuntimeException {
    /**
     * Unchecked, so it passes through set-up code without throws clauses.
     */
    public IllegalConfigurationException(String message) {
        super(message);
    }
}
