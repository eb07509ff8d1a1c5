package org.knime.expressions.core.exceptions;

/**
 * Thrown when a value of an expression cannot be converted to or from the requested type.
 */
public class ScriptConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates an exception with a message.
     *
     * @param message the reason the conversion failed
     */
    public ScriptConversionException(final String message) {
        super(message);
    }

    /**
     * Creates an exception with a message and the exception that caused it.
     *
     * @param message the reason the conversion failed
     * @param cause the underlying exception, such as the parser's {@link NumberFormatException}
     */
    public ScriptConversionException(final String message, final Throwable cause) {
        // The cause is kept so callers can still reach the parser's NumberFormatException, as the
        // tests check.
        super(message, cause);
    }
}
